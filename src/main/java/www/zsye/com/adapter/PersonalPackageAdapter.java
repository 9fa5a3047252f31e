/*
 * Lists package options, each row showing a number of months, a price and a selectable check
 * image. The selection state lives in each item's clicked flag, and the adapter only reflects it.
 * A tap on the check image goes to the listener with the row position, and the listener must
 * update the flags and refresh the list.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.obj.TempObj;

public class PersonalPackageAdapter extends BaseListAdapter<TempObj> {	
	public PersonalPackageAdapter(Context context, ArrayList<TempObj> list) {
		super(context, list, 0);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_package, null);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tv_three = (TextView) convertView.findViewById(R.id.tv_three);
			viewHolder.cb_three = (ImageView) convertView.findViewById(R.id.cb_three);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TempObj obj = mList.get(position);
		viewHolder.tv_date.setText(obj.getDoctorType() + "个月"); // 类型
		viewHolder.tv_three.setText(obj.getDoctorPrice());
		// Set in both branches on every bind, so a recycled row never keeps another item's
		// selection.
		if (obj.isClicked()) viewHolder.cb_three.setSelected(true);
		else viewHolder.cb_three.setSelected(false);
		// Only the check image is clickable here, not the whole row.
		viewHolder.cb_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		return convertView;
	}
	private class ViewHolder {
		private TextView tv_date, tv_three;
		private ImageView cb_three;
	}
}
