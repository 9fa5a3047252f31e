/*
 * Splits a flat tag list into pages of 16, each page a GridView backed by its own
 * ExclusiveCustomAdapter. A cell click is reported through OnAlbumListener with the page index and
 * the index inside that page. getCount and instantiateItem both depend on the page size of 16.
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
import www.zsye.com.obj.DetailsTagObj;

/**
 * viewPager独有展示
 * 
 */
public class ExclusiveViewPagerAdapter extends BaseVPAdapter<DetailsTagObj> {

	/**
	 * Read at click time, so it can be set after pages exist; while null, clicks are ignored.
	 */
	private OnAlbumListener itemListener;
	/**
	 * Replaced on every instantiateItem call, so it refers to the most recently built page, not
	 * necessarily the visible one.
	 */
	private ExclusiveCustomAdapter adapter;

	public ExclusiveViewPagerAdapter(Context context, ArrayList<DetailsTagObj> list) {
		super(list, context, 0);
	}

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		View page = mInflater.inflate(R.layout.vp_custom, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.gv_custom = (GridView) page.findViewById(R.id.gv_custom);
		ArrayList<DetailsTagObj> tagLists = new ArrayList<DetailsTagObj>();
		int number = 0;
		// The slice ends at the next page boundary or at the list end. With 40 tags, page 1 gets
		// 32 < 40 → indices 16..31, and page 2 gets 48 ≥ 40 → indices 32..39.
		if ((position + 1) * 16 < mList.size()) {
			number = (position + 1) * 16;
		} else {
			number = mList.size();
		}
		for (int i = position * 16; i < number; i++) {
			tagLists.add(mList.get(i));
		}
		adapter = new ExclusiveCustomAdapter(mContext, tagLists);
		viewHolder.gv_custom.setAdapter(adapter);
		viewHolder.gv_custom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
				if (itemListener != null) {
					// The page index comes from the enclosing call; the absolute list index is
					// position * 16 + positions.
					itemListener.onAlbumerListener(view, position, positions);
				}
			}
		});
		container.addView(page);
		return page;
	}

	/**
	 * With POSITION_NONE, notifyDataSetChanged recreates every page, so the slices are recomputed
	 * from the current list.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	private class ViewHolder {
		GridView gv_custom;
	}

	@Override
	public int getCount() {
		// Ceiling division: 40 tags give 55 / 16 = 3 pages, 16 give 1 page, 0 give 0 pages.
		return mList == null ? 0 : (mList.size() + 15) / 16;
	}

	public void setOnItemClickListener(OnAlbumListener itemListener) {
		this.itemListener = itemListener;
	}
}
