/*
 * Binds album folders to list rows for an image picker, each row showing a cover thumbnail, the
 * album name and how many images the album holds. getView reuses the ViewHolder tagged on a
 * recycled row when one is passed in, otherwise inflates item_photofolder and caches its three
 * views, then fills them from the AlbumInfo at that position.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.ui.qa.AlbumInfo;
import www.zsye.com.util.ThumbnailsUtil;

/**
 * 选择图片 文件夹列表的适配器
 * 
 */
public class PhotoFolderAdapter extends BaseListAdapter<AlbumInfo>{

	/**
	 * Passes the list and a drawable resource to the base adapter; mInflater, mList and options
	 * used in getView come from that base class.
	 */
	public PhotoFolderAdapter(Context context,ArrayList<AlbumInfo> list) {
		super(context, list,R.drawable.def_big_ordinary_users);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder  = null;
        if (convertView == null) { 
            holder  = new ViewHolder(); 
            // Inflating with a null parent is why the InflateParams lint warning is suppressed;
            // the root's layout_* attributes from the XML are ignored in this case.
            convertView = mInflater.inflate(R.layout.item_photofolder, null);
            holder.iv_local_head = (ImageView) convertView.findViewById(R.id.iv_local_head);
            holder.tv_local_name = (TextView) convertView.findViewById(R.id.tv_local_name); 
            holder.tv_local_num = (TextView) convertView.findViewById(R.id.tv_local_num); 
            convertView.setTag(holder);    
        }else { 
	        holder = (ViewHolder) convertView.getTag(); 
        } 
        
        AlbumInfo obj = mList.get(position);
        
        // ThumbnailsUtil.MapgetHashValue turns the album's image id and file path into the URI
        // handed to the image loader, which fills the recycled ImageView with the display options.
        ImageLoader.getInstance().displayImage(ThumbnailsUtil.MapgetHashValue(obj.getImage_id(),obj.getPath_file()), holder.iv_local_head,options);
        
        holder.tv_local_name.setText(obj.getName_album());
        // The count is the size of the album's image list in parentheses, so an album holding 12
        // images shows "(12)".
        holder.tv_local_num.setText("("+mList.get(position).getList().size()+")");
        
		return convertView;
	}
	
	/**
	 * Keeps the row's views so findViewById runs only once per inflated row.
	 */
	public class ViewHolder{
		
		public ImageView iv_local_head;
		public TextView tv_local_name;
		public TextView tv_local_num;
	}
}
