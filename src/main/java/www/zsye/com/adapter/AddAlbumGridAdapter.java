package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;

/**
 * Grid of picked local pictures; an empty path is the "add picture" cell.
 */
public class AddAlbumGridAdapter extends BaseListAdapter<String> {

    public AddAlbumGridAdapter(Context context, ArrayList<String> list) {
        super(context, list, R.drawable.def_big_ordinary_users);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gv_item_baby, null);
            viewHolder.iv_baby = (ImageView) convertView.findViewById(R.id.iv_baby);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String path = mList.get(position);
        if (TextUtils.isEmpty(path)) {
            // Cancels a load still pending for a recycled cell, so it cannot replace the icon.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_baby);
            viewHolder.iv_baby.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.iv_baby.setImageResource(android.R.drawable.ic_menu_add);
        } else {
            viewHolder.iv_baby.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage("file://" + path, viewHolder.iv_baby, options);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_baby;
    }
}
