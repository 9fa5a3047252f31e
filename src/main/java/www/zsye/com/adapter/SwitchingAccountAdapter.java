/*
 * Lists babies for account switching, one lv_item_account row each, showing the name, an age
 * computed against today and a check mark for the selected baby. Rows reuse a ViewHolder stored as
 * the view tag. Both branches of the selection test set every state, so a recycled row does not
 * carry a mark over.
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
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.util.DateUtil;

public class SwitchingAccountAdapter extends BaseListAdapter<BabyListObj> {

	/**
	 * Today's date is formatted once, when the adapter is created, and reused for every row's age,
	 * so ages stay computed against that day for as long as the adapter lives.
	 */
	private String currTime = DateUtil.format(System.currentTimeMillis(),
			"yyyy-MM-dd");

	public SwitchingAccountAdapter(Context context,
			ArrayList<BabyListObj> babyList) {
		super(context, babyList, -1);
	}

	private class ViewHolder {
		ImageView iv_choose;
		TextView tv_switch_name, tv_switch_age;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_account, null);
			holder.iv_choose = (ImageView) convertView
					.findViewById(R.id.iv_choose);
			holder.tv_switch_name = (TextView) convertView
					.findViewById(R.id.tv_switch_name);
			holder.tv_switch_age = (TextView) convertView
					.findViewById(R.id.tv_switch_age);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BabyListObj mObj = mList.get(position);
		holder.tv_switch_name.setText(mObj.getBabyname());
		holder.tv_switch_age.setText(DateUtil.calculateAgeWithBeginDate(
				mObj.getBabydate(), currTime, 1));
		if ("1".equals(mObj.getIsselect())) {
			holder.iv_choose.setVisibility(View.VISIBLE);
			holder.tv_switch_name.setSelected(true);
			holder.tv_switch_age.setSelected(true);
		} else {
			// INVISIBLE rather than GONE keeps the check mark's space in the layout, so rows keep
			// the same layout whether or not they are selected.
			holder.iv_choose.setVisibility(View.INVISIBLE);
			holder.tv_switch_name.setSelected(false);
			holder.tv_switch_age.setSelected(false);
		}
		return convertView;
	}
}
