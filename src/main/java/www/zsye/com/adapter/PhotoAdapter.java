/*
 * Shows local photos for selection, each cell a thumbnail with a check mark. The check mark
 * reflects each PhotoInfo's choose flag. The thumbnail address comes from
 * ThumbnailsUtil.MapgetHashValue, given the image id and the file path, and is loaded with the
 * display options held by the base class.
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
import www.zsye.com.ui.qa.PhotoInfo;
import www.zsye.com.util.ThumbnailsUtil;

public class PhotoAdapter extends BaseListAdapter<PhotoInfo> {

	public PhotoAdapter(Context context, ArrayList<PhotoInfo> list) {
		super(context, list, R.drawable.def_big_ordinary_users);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 初始化对象
			convertView = mInflater.inflate(R.layout.item_selectphoto, null);
			viewHolder.iv_select_src = (ImageView) convertView
					.findViewById(R.id.iv_select_src);
			viewHolder.iv_select_gou = (ImageView) convertView
					.findViewById(R.id.iv_select_gou);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PhotoInfo photoInfo = mList.get(position);
		// Set on every bind so a recycled cell never keeps another photo's check state. The caller
		// changes choose and refreshes the list to update it.
		viewHolder.iv_select_gou.setSelected(photoInfo.isChoose());
		// The image id and the file path are both passed in, and the returned address is handed to
		// the loader.
		ImageLoader.getInstance().displayImage(
				ThumbnailsUtil.MapgetHashValue(photoInfo
						.getImage_id(), photoInfo.getPath_file()),
				viewHolder.iv_select_src, options);
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv_select_src;
		public ImageView iv_select_gou;
	}

}
