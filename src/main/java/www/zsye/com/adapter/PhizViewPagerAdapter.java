/*
 * Splits the full expression list into pages of 24, each page a grid backed by
 * PhizGridViewAdapter. A cell click reports the clicked view, the page index and the cell position
 * within the page. Page times 24 plus cell position gives the item's index in the full list.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import www.zsye.com.R;

public class PhizViewPagerAdapter extends BaseVPAdapter<String>{
	private OnAlbumListener itemListener;
	private PhizGridViewAdapter adapter;

	public PhizViewPagerAdapter(Context context, ArrayList<String> list) {
		super(list, context, 0);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View page = mInflater.inflate(R.layout.vp_phiz, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.gv_custom = (GridView) page.findViewById(R.id.gv_custom);
		ArrayList<String> tagList = new ArrayList<String>();
		// Each page holds at most 24 items and stops at the end of the list. Example: with 50
		// items, page 2 starts at 48 and ends at min(72, 50) = 50, so it holds 2 cells.
		int length = (position + 1) * 24 < mList.size() ? 
				((position + 1) * 24) : mList.size();
		for (int i = position * 24; i < length; i++) {
			tagList.add(mList.get(i));
		}
		// The field is replaced on every page build, so it only holds the adapter of the page
		// created most recently.
		adapter = new PhizGridViewAdapter(mContext, tagList, position);
		viewHolder.gv_custom.setAdapter(adapter);
		viewHolder.gv_custom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				if (itemListener != null) {
					itemListener.onAlbumerListener(view, position, pos);
				}
			}
		});
		container.addView(page);
		return page;
	}
	

	@Override
	public int getCount() {
		// Rounds the division up, so a partial last page still counts. Examples: 50 items give 73
		// / 24 = 3 pages, 48 give 2, and 0 give 0.
		return mList == null ? 0 : (mList.size() + 23) / 24;
	}
	public void setOnItemClickListener(OnAlbumListener itemListener) {
		this.itemListener = itemListener;
	}

	private class ViewHolder {
		GridView gv_custom;
	}
}
