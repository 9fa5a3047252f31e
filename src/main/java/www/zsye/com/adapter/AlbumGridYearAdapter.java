/*
 * Shows album pictures as grid cells, each with a hook image marking whether that picture is
 * selected. getView reuses cells through a ViewHolder and builds each picture's address from the
 * server base plus the item's path.
 */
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
import www.zsye.com.obj.AlbumsyearObj;

/**
 * 相册分年显示数据适配器
 */
public class AlbumGridYearAdapter extends BaseListAdapter<AlbumsyearObj> {

    /**
     * 有参构造
     * @param context 上下文
     * @param list    数据集合
     */
    public AlbumGridYearAdapter(Context context, ArrayList<AlbumsyearObj> list) {
        // Passes -1 as the drawable resource to the base adapter, unlike the other adapters, which
        // pass a drawable.
        super(context, list, -1);
    }
    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Child views are looked up only when a cell is first inflated; recycled cells get them
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gv_album, null);
            viewHolder.iv_grid_alnum = (ImageView) convertView.findViewById(R.id.iv_grid_alnum);
            viewHolder.iv_hook_a = (ImageView) convertView.findViewById(R.id.iv_hook_a);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AlbumsyearObj obj = mList.get(position);
        
        // 网络图片
        ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + obj.getSpicurl(),viewHolder.iv_grid_alnum, options);
        // Both branches set visibility, so a recycled cell never keeps the hook from a previously
        // selected picture.
        if (obj.isSelected()) {
        	viewHolder.iv_hook_a.setVisibility(View.VISIBLE);
		}else {
			viewHolder.iv_hook_a.setVisibility(View.GONE);
		}
       
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_grid_alnum, iv_hook_a;

    }

}
