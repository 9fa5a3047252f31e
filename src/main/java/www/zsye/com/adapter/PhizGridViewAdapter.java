/*
 * Fills one page of the expression picker grid. Each cell draws its expression from a global index
 * built from the page number and the cell position. The strings in the list are not read here;
 * they only hold the page's cells.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.util.EmojiUtil;

public class PhizGridViewAdapter extends BaseListAdapter<String> {
	private int page;
	
	public PhizGridViewAdapter(Context context, ArrayList<String> list, int page) {
		super(context, list, -1);
		this.page = page;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gv_phiz, null);
			viewHolder.tv_item_phiz = (TextView) convertView.findViewById(R.id.tv_item_phiz);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The page size of 24 must match PhizViewPagerAdapter. Example: page 2, cell 5 gives 2 *
		// 24 + 5 = 53.
		int id = page * 24 + position;
		// The text is cleared before appending, because a recycled cell would otherwise collect
		// several expressions.
		viewHolder.tv_item_phiz.setText(null);
		viewHolder.tv_item_phiz.append(EmojiUtil.getGifBiaoqing(mContext, id, viewHolder.tv_item_phiz));
		return convertView;
	}

	private class ViewHolder {
		TextView tv_item_phiz;
	}
}
