/*
 * Fills a grid of baby images. Each cell holds one ImageView that is recycled through a ViewHolder
 * tag. Its picture is loaded asynchronously by Universal Image Loader from SERVER, then "/zhangy",
 * then the item's bpicurl, using the display options from the base adapter.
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

public class InformationBabyAdapter  extends BaseListAdapter<AlbumsyearObj>{

	public InformationBabyAdapter(Context context, ArrayList<AlbumsyearObj> list) {
		super(context, list, -1);
		
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gv_item_baby, null);
            viewHolder.iv_baby = (ImageView) convertView.findViewById(R.id.iv_baby);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AlbumsyearObj obj = mList.get(position);	
		// Rebinding a recycled cell starts a new load into the same ImageView, which replaces the
		// image of the item it showed before.
		ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + obj.getBpicurl(), viewHolder.iv_baby,options);
		
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_baby;
	}

}
