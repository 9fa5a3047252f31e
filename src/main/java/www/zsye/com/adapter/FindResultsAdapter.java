/*
 * Lists baby search results: an avatar loaded from the server, the name, the city and a second
 * line whose content depends on the property code given at construction. With code "0", that line
 * shows a sex label and the age counted up to today, and a marker line shows same-city and
 * same-age flags. With any other code, it shows the raw birth date and clears the marker line.
 * Rows are reused through a ViewHolder kept in the view's tag.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.util.DateUtil;

/**
 * 查找结果列表适配器
 * 
 */
public class FindResultsAdapter extends BaseListAdapter<BabyListObj> {

	/**
	 * Always overwritten by the constructor, which may pass null; null takes the else branch
	 * because "0".equals(null) is false.
	 */
	protected String mProperty = "1";

	public FindResultsAdapter(Context context, ArrayList<BabyListObj> beans, String property) {
		super(context, beans, R.drawable.def_ordinary_users, 10);
		this.mProperty = property;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_results, null);
			viewHolder.iv_my_head = (ImageView) convertView.findViewById(R.id.iv_my_head);
			viewHolder.tv_my_name = (TextView) convertView.findViewById(R.id.tv_my_name);
			viewHolder.tv_my_birthday = (TextView) convertView.findViewById(R.id.tv_my_birthday);
			viewHolder.tv_my_from = (TextView) convertView.findViewById(R.id.tv_my_from);
			viewHolder.tv_property = (TextView) convertView.findViewById(R.id.tv_property);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BabyListObj obj = mList.get(position);
		// The image address is the server constant, then "/app", then the relative path from the
		// item; options comes from the base class.
		ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/app" + obj.getSpicurl(), viewHolder.iv_my_head, options);
		viewHolder.tv_my_name.setText(obj.getBabyname());
		viewHolder.tv_my_from.setText("来自 " + obj.getCity());
		if ("0".equals(mProperty)) {
			String sex = "";
			// Only the codes "1", "0" and "2" map to a label; any other value leaves the sex text
			// empty.
			if ("1".equals(obj.getBabysex())) {
				sex = "王子";
			} else if ("0".equals(obj.getBabysex())) {
				sex = "公主";
			} else if ("2".equals(obj.getBabysex())) {
				sex = "未知";
			}
			// Today is formatted as yyyy-MM-dd to serve as the end date for DateUtil's age
			// calculation from the birth date.
			String reqdate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
			SpannableStringBuilder age = DateUtil.calculateAgeWithBeginDate(obj.getBabydate(), reqdate, 1);
			viewHolder.tv_my_birthday.setText(sex + "   " + age);
			// Each marker adds a leading space: both flags give " 同城 同龄", neither gives an empty
			// string, which still overwrites text left on a reused row.
			String propertyType = "";
			if ("1".equals(obj.getIscity())) {
				propertyType = propertyType + " 同城";
			}
			if ("1".equals(obj.getIsage())) {
				propertyType = propertyType + " 同龄";
			}
			viewHolder.tv_property.setText(propertyType);
		} else {
			// The marker text is cleared explicitly so a reused row shows nothing there.
			viewHolder.tv_my_birthday.setText("生日 " + obj.getBabydate());
			viewHolder.tv_property.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_my_name, tv_my_birthday, tv_my_from, tv_property;
		ImageView iv_my_head;
	}

}
