/*
 * Lists membership purchase options, each showing its description, its price formatted as "RMB
 * <price>元" and a buy button. Tapping the buy button hands the clicked view and row position to
 * the listener held by the base adapter, and the caller decides what a purchase does.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.obj.TempObj;

public class MemberRightAdapter extends BaseListAdapter<TempObj> {

	public MemberRightAdapter(Context context, ArrayList<TempObj> list) {
		super(context, list, 0);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_member, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);	
			viewHolder.tv_buy_one = (TextView) convertView.findViewById(R.id.tv_buy_one);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TempObj obj = mList.get(position);
		viewHolder.tv_name.setText(obj.getBuyvipInfo());
		viewHolder.tv_money.setText("RMB "+obj.getBuyvipPrice()+"元");
		// A new listener is attached on every bind, so a recycled row always reports its current
		// position rather than the one it was first built for.
		viewHolder.tv_buy_one.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With no listener registered, taps on the button do nothing.
				if (MemberRightAdapter.this.listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_name, tv_money,tv_buy_one;
	}

}
