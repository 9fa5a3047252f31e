package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;

/**
 * Grid of question pictures (relative paths) in a dynamic-feed row.
 */
public class InformationQaAdapter extends BaseListAdapter<String> {

    public InformationQaAdapter(Context context, ArrayList<String> list) {
        super(context, list, -1);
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
        ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + mList.get(position),
                viewHolder.iv_baby, options);
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_baby;
    }
}
