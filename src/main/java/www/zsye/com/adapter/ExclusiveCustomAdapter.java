/*
 * Shows each tag as a grid cell whose text is the tag name and whose selected state follows the
 * tag's chosen flag. Cell views are reused through a ViewHolder kept in the view's tag.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.obj.DetailsTagObj;

/**
 * 独有自定义适配器
 * 
 */
public class ExclusiveCustomAdapter extends BaseListAdapter<DetailsTagObj> {

	public ExclusiveCustomAdapter(Context context, ArrayList<DetailsTagObj> beans) {
		super(context, beans, 0);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new cell is inflated only when there is no view to reuse. Its holder is stored in the
		// tag so reused cells skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gv_exclusive_custom, null);
			viewHolder.tv_biaoqian = (TextView) convertView.findViewById(R.id.tv_biaoqian);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DetailsTagObj mObj = mList.get(position);
		viewHolder.tv_biaoqian.setText(mObj.getTagname());
		// Only the exact string "1" selects the cell; null or any other value clears it. The
		// explicit false branch matters because a reused view may still be selected from an
		// earlier tag.
		if ("1".equals(mObj.getIschoose())) {
			viewHolder.tv_biaoqian.setSelected(true);
		} else {
			viewHolder.tv_biaoqian.setSelected(false);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_biaoqian;
	}
}
