/*
 * Shows album photos in sections, each row holding a header label and a grid of that section's
 * photos. addAll groups incoming photos in arrival order. In AGE mode it groups by the baby's age
 * in months at each photo's date, which it computes and stores on the photo. In CHOOSE mode it
 * groups by the photo's add date. Only the last existing section is compared, so input must be
 * sorted by the grouping key for equal keys to land together. getView labels each section from its
 * first photo.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.obj.AlbumsyearObj;
import www.zsye.com.util.DateUtil;
import www.zsye.com.widget.NoScrollGridView;

public class MyImageYearAdapter extends BaseAdapter {
	private Context mContext;
	private String currDate, babyDate;
	private int type;
	private OnAlbumListener mlistener;
	public static final int AGE = 1;
	public static final int CHOOSE = 2;
	private LayoutInflater mInflater;
	private ArrayList<ArrayList<AlbumsyearObj>> mList;

	/**
	 * The caller's list is used directly: addAll and clear change it, and getAll returns the same
	 * object.
	 */
	public MyImageYearAdapter(Context context, ArrayList<ArrayList<AlbumsyearObj>> list, 
				String babyDate, int type) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		mContext = context;
		// Fixed when the adapter is built, so the "今天" label is matched against the date on which
		// the adapter was created.
		currDate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
		this.babyDate = babyDate;
		this.type = type;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int parentPos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_album_year, null);
			viewHolder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
			viewHolder.ngv_albums_year = (NoScrollGridView) convertView.findViewById(R.id.ngv_albums_year);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ArrayList<AlbumsyearObj> group = mList.get(parentPos); // 获取每一组的数据
		// The header comes from the section's first photo, which always exists because addAll
		// opens each section with one photo. AGE shows the stored month text. CHOOSE shows "今天"
		// for the current date, and otherwise the date reformatted to month and day.
		if (type == AGE) {
			viewHolder.tv_year.setText(group.get(0).getMonth());
		} else {
			if (currDate.equals(group.get(0).getAdddate())) {
				viewHolder.tv_year.setText("今天");
			} else {
				viewHolder.tv_year.setText(DateUtil.format(group.get(0).getAdddate()
						, "yyyy-MM-dd", "MM月dd日"));
			}
		}
		AlbumGridYearAdapter adapter = new AlbumGridYearAdapter(mContext, group);
		viewHolder.ngv_albums_year.setAdapter(adapter);
		// A click reports the grid, the section index and the photo index within that section.
		viewHolder.ngv_albums_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mlistener != null) {
					mlistener.onAlbumerListener(parent, parentPos, position);
				}
			}
		});
		return convertView;
	}
	
	public void clear() {
		if (mList != null)
			mList.clear();
	}
	@Override
	public boolean isEmpty() {
		// Unlike getCount, this needs mList to be non-null.
		return mList.isEmpty();
	}
	public void addAll(ArrayList<AlbumsyearObj> list) {
		// Null or empty input is ignored. The adapter is never notified here, so the caller must
		// refresh the view after adding.
		if (list == null || list.isEmpty()) return;
		for (int i = 0; i < list.size(); i++) {
			// Example in CHOOSE mode: photos dated A, A, B, A give the sections [A, A], [B], [A].
			// The final A is only compared with the B section, so it opens a new one.
			int group = mList.size();
			AlbumsyearObj obj = list.get(i);
			// The month is written before the comparison below, which in AGE mode reads getMonth
			// on both photos.
			if (type == AGE) {
				obj.setMonth(DateUtil.calculateAgeMonth(babyDate, obj.getAdddate(), 
						"yyyy-MM-dd", "yyyy-MM-dd"));
			}
			if (group == 0) {
				ArrayList<AlbumsyearObj> temp = new ArrayList<AlbumsyearObj>();
				temp.add(obj);
				mList.add(temp);
			} else {
				ArrayList<AlbumsyearObj> temp = mList.get(group - 1);
				if ((type == AGE && temp.get(0).getMonth().equals(obj.getMonth()))
						|| (type == CHOOSE && temp.get(0).getAdddate().equals(obj.getAdddate()))) {
					temp.add(obj);
				} else {
					ArrayList<AlbumsyearObj> another = new ArrayList<AlbumsyearObj>();
					another.add(obj);
					mList.add(another);
				}
			}
		}
	}
	public ArrayList<ArrayList<AlbumsyearObj>> getAll() {
		return this.mList;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mList == null ? null : mList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	public void setOnAlbumListener(OnAlbumListener mlistener) {
		this.mlistener = mlistener;
	}


	private class ViewHolder {
		private TextView tv_year;
		private NoScrollGridView ngv_albums_year;
	}
}
