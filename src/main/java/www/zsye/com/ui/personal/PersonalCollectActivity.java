/*
 * Shows the user's favourites in two tabs, saved reading items and featured photo albums, each in
 * its own pull-to-refresh list with its own page counter. getCollect and getfeaturedList send
 * paged requests, and onSuccess routes each response by its interface code. A first page replaces
 * a list's content and later pages append to it, after which the empty-state view is set for the
 * visible tab. onFail rolls back the page counter, and onCancel ends the refresh animation of the
 * list that made the request. onClick changes tab only when moving away from the current one,
 * updating isPhoto and datatype, and datatype decides which list refreshView shows.
 */
package www.zsye.com.ui.personal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.MyImageYearAdapter;
import www.zsye.com.adapter.OnAlbumListener;
import www.zsye.com.adapter.SourceAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.AlbumsObj;
import www.zsye.com.obj.AlbumsyearObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.HomeDataListObj;
import www.zsye.com.obj.SourceReadObj;
import www.zsye.com.ui.DetailsTodayActivity;
import www.zsye.com.ui.ExpertsAdviseActivity;

/**
 * 描述：个人中心下收藏相关页面
 */
public class PersonalCollectActivity extends BaseInteractActivity implements
		View.OnClickListener {
	private PullToRefreshListView lv_today;
	private SourceAdapter adapter_today;
	private MyImageYearAdapter adapter_photo;
	private PullToRefreshListView lv_photo;
	private ArrayList<SourceReadObj> mList_today;
	private ArrayList<ArrayList<AlbumsyearObj>> mList_photo;
	/**
	 * Page counters start at 1. A pull down resets a counter to 1, a pull up raises it before the
	 * request, and a failed request lowers it again.
	 */
	private int page_today = 1;
	private int page_photo = 1;
	private TextView tv_must_read;
	private TextView tv_smart_album;
	private TextView tv_line_read;
	private TextView tv_line_album;
	private LinearLayout ll_none;
	/**
	 * "1" means the reading tab is shown and "2" the photo tab. isPhoto tracks the same choice as
	 * a boolean.
	 */
	private String datatype = "1";
	private boolean isPhoto = false;

	public PersonalCollectActivity() {
		super(R.layout.act_collect_smart_album);
	}

	@Override
	protected void getData() {
		getCollect();
	}

	/**
	 * 描述：今日导读收藏获取接口
	 */
	public void getCollect() {
		HashMap<String, String> value = new HashMap<>();
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "MyCollections");
		// userid and babyid are sent only when user data exists; otherwise the request goes out
		// without them.
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		// The request always asks for datatype "1", whatever the datatype field holds.
		value.put("datatype", "1");
		value.put("page", page_today + "");
		// Builds the runtime type ArrayList<SourceReadObj> so the task can parse the response body
		// into a typed list.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null,
				ArrayList.class, SourceReadObj.class);
		BaseAsyncTask<ArrayList<SourceReadObj>> task = new BaseAsyncTask<>(
				PersonalCollectActivity.this, t, InterfaceFinals.INF_GET_MY_COLEECT_LIST,
				false);
		task.execute(value);
	}

	/**
	 * 请求精选图集
	 */
	public void getfeaturedList() {
		// Same approach as getCollect, but the response is parsed as ArrayList<AlbumsyearObj>.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null,
				ArrayList.class, AlbumsyearObj.class);
		BaseAsyncTask<ArrayList<AlbumsyearObj>> task = new BaseAsyncTask<>(
				PersonalCollectActivity.this, t, InterfaceFinals.INF_GET_FEATURED,
				false);

		HashMap<String, String> value = new HashMap<>();
		value.put("page", page_photo + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "getGoodPhotoList");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		task.execute(value);

	}

	@Override
	protected void findView() {
		ll_none = (LinearLayout) findViewById(R.id.ll_none);
		tv_must_read = (TextView) findViewById(R.id.tv_must_read);
		tv_must_read.setOnClickListener(this);
		tv_smart_album = (TextView) findViewById(R.id.tv_smart_album);
		tv_smart_album.setOnClickListener(this);
		tv_line_read = (TextView) findViewById(R.id.tv_line_read);
		tv_line_album = (TextView) findViewById(R.id.tv_line_album);
		lv_today = (PullToRefreshListView) findViewById(R.id.lv_today);
		mList_today = new ArrayList<>();
		adapter_today = new SourceAdapter(this, mList_today);
		lv_today.setAdapter(adapter_today);
		lv_today
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page_today = 1;
						getCollect();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page_today++;
						getCollect();
					}
				});
		lv_today.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// The list's header rows count in the click position, so they are subtracted to
				// index mList_today. With one header, tapping row 3 reads item 2.
				position = position
						- lv_today.getRefreshableView()
								.getHeaderViewsCount();
				HomeDataListObj itemObj = new HomeDataListObj();
				itemObj.setDataid(mList_today.get(position).getEvereadid());
				// Items with readtype "3" open the expert page, started in the app ("1"). All other
				// items open the detail page for their evereadid.
				if ("3".equals(mList_today.get(position).getReadtype())) {
					startActivity(ExpertsAdviseActivity.class, "1");
				} else {
					startActivity(DetailsTodayActivity.class, itemObj);
				}
			}
		});
		lv_photo = (PullToRefreshListView) findViewById(R.id.lv_photo);
		mList_photo = new ArrayList<>();
		// mList_photo is the list given to this adapter, and the album click below also passes it
		// to PPTActivity as the grouped photo list.
		adapter_photo = new MyImageYearAdapter(this, mList_photo,
				getBabyOneData().getBabydate(), 2);
		lv_photo.setAdapter(adapter_photo);
		lv_photo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page_photo = 1;
				getfeaturedList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page_photo++;
				getfeaturedList();
			}
		});
		adapter_photo.setOnAlbumListener(new OnAlbumListener() {

			// parentPos selects the group and position the photo within it. PPTActivity turns this
			// pair into a flat slide index.
			@Override
			public void onAlbumerListener(View v, int parentPos, int position) {
				AlbumsObj obj = new AlbumsObj();
				obj.setPosition(parentPos);
				obj.setIndex(position);
				obj.setPptList(mList_photo);
				startActivity(PPTActivity.class, obj);
			}
		});
		// The screen opens on the reading tab, which matches the initial datatype "1" and isPhoto
		// false.
		Topswitch(0);

	}

	@Override
	protected void refreshView() {
		tv_left.setText("返回");
		tv_title.setText("收藏");
		if ("1".equals(datatype)) {
			lv_photo.setVisibility(View.GONE);
			lv_today.setVisibility(View.VISIBLE);
		} else if ("2".equals(datatype)) {
			lv_photo.setVisibility(View.VISIBLE);
			lv_today.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(BaseModel res) {
		// The refresh animation for the responding list is ended first, whichever branch runs
		// below.
		onCancel(res);
		ArrayList<SourceReadObj> readList = null;
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_MY_COLEECT_LIST:
			readList = (ArrayList<SourceReadObj>) res.getResult();
			// Page 1 replaces the content. Later pages append to it, and a null or empty result
			// leaves the current content unchanged.
			if (page_today == 1) {
				mList_today.clear();
			}
			if (readList != null && !readList.isEmpty()) {
				mList_today.addAll(readList);
			}
			adapter_today.notifyDataSetChanged();
			refreshView();
			break;

		case InterfaceFinals.INF_GET_FEATURED: // 精选图集列表
			ArrayList<AlbumsyearObj> tmpList = (ArrayList<AlbumsyearObj>) res
					.getResult();
			if (page_photo == 1) {
				adapter_photo.clear();
			}
			if (tmpList != null && !tmpList.isEmpty()) {
				adapter_photo.addAll(tmpList);
			}
			adapter_photo.notifyDataSetChanged();
			refreshView();
			break;
		}
		// The empty view follows the tab now visible, not the list that just answered.
		if ("1".equals(datatype)) {
			if ((mList_today != null && !mList_today.isEmpty())) {
				ll_none.setVisibility(View.GONE);
			} else {
				ll_none.setVisibility(View.VISIBLE);
			}
		} else if ("2".equals(datatype)) {
			if (mList_photo != null && !mList_photo.isEmpty()) {
				ll_none.setVisibility(View.GONE);
			} else {
				ll_none.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onFail(BaseModel res) {
		if (res.getInfCode() == InterfaceFinals.INF_GET_MY_COLEECT_LIST) {
			// Rolls the counter back so the next pull up requests the same page again. If page 3
			// fails the counter returns to 2, and if page 1 fails it drops to 0, so a pull up asks
			// for 1 again. The counter never goes below 0.
			page_today = page_today > 0 ? page_today - 1 : 0;
			onCancel(res);
		} else if (res.getInfCode() == InterfaceFinals.INF_GET_FEATURED) {
			page_photo = page_photo > 0 ? page_photo - 1 : 0;
			onCancel(res);
		}
		super.onFail(res);
	}

	@Override
	public void onCancel(BaseModel res) {
		// Only the list that belongs to the response's interface code stops its refresh animation;
		// other codes go straight to the superclass.
		if (res.getInfCode() == InterfaceFinals.INF_GET_MY_COLEECT_LIST) {
			lv_today.onRefreshComplete();
		} else if (res.getInfCode() == InterfaceFinals.INF_GET_FEATURED) {
			lv_photo.onRefreshComplete();
		}
		super.onCancel(res);
	}

	/**
	 * 描述：头部切换
	 */
	public void Topswitch(int type) {
		// All four tab views are cleared first, so exactly one label and underline pair ends up
		// selected: 0 selects the reading pair and any other value the album pair.
		tv_must_read.setSelected(false);
		tv_line_read.setSelected(false);
		tv_smart_album.setSelected(false);
		tv_line_album.setSelected(false);

		if (type == 0) {
			tv_must_read.setSelected(true);
			tv_line_read.setSelected(true);
		} else {
			tv_smart_album.setSelected(true);
			tv_line_album.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_must_read:
			// Acts only when switching away from the photo tab. A repeat tap on the active tab
			// does nothing, and each switch reloads page 1 of the newly chosen list.
			if (isPhoto) {
				Topswitch(0);
				datatype = "1";
				page_today = 1;
				getCollect();
				isPhoto = isPhoto ? false : true;
			}
			break;
		case R.id.tv_smart_album:
			if (!isPhoto) {
				Topswitch(1);
				datatype = "2";
				page_photo = 1;
				getfeaturedList();
				isPhoto = isPhoto ? false : true;
			}
			break;

		}

	}

}
