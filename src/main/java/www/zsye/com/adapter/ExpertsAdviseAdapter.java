/*
 * Lists advice entries, each showing a short date, its tag names and its content, with a connector
 * line above every row but the first. The per-row tag layout is always hidden. Rows are reused
 * through a ViewHolder kept in the view's tag, so every field is set on each call.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.obj.HomeDataListObj;

public class ExpertsAdviseAdapter extends BaseListAdapter<HomeDataListObj> {

	public ExpertsAdviseAdapter(Context context, ArrayList<HomeDataListObj> beans) {
		super(context, beans, -1);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_advise, null);
			viewHolder.iv_line = (ImageView) convertView.findViewById(R.id.iv_line);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_biaoqian = (TextView) convertView.findViewById(R.id.tv_biaoqian);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.ll_biaoqian = (LinearLayout) convertView.findViewById(R.id.ll_biaoqian);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// INVISIBLE keeps the line's space on the first row. Both branches are needed because a
		// reused view may arrive with either state.
		if (position == 0) {
			viewHolder.iv_line.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.iv_line.setVisibility(View.VISIBLE);
		}
		HomeDataListObj dataObj = mList.get(position);
		// Takes characters 5 to 9; for a "yyyy-MM-dd…" string this yields "MM-dd". A null value or
		// one shorter than 10 characters makes this line throw.
		String time = dataObj.getReqdate().substring(5, 10);
		viewHolder.tv_time.setText(time);
		viewHolder.tv_biaoqian.setText(dataObj.getTagnames());
		viewHolder.tv_content.setText(dataObj.getContent());
		// Hidden on every row whatever the data holds.
		viewHolder.ll_biaoqian.setVisibility(View.GONE);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_line;
		TextView tv_time, tv_biaoqian, tv_content;
		LinearLayout ll_biaoqian;
	}
}
