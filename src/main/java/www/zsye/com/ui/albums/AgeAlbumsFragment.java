/*
 * Shows a baby's photos as a list of groups, in one of two modes chosen by the "flag" argument
 * from newInstance. FRAG_AGE loads photos by age and shows a baby header; FRAG_CHOOSE loads
 * featured photos and shows an empty panel when there are none. refreshView and the pull gestures
 * set page and call getListData, and onSuccess clears the adapter on page 1 before appending. The
 * state value taken from MyAlbumsFragment decides whether a tap toggles selection or opens a
 * viewer. getSelectPhotoIds and notifyDeletePhoto then read and prune the selected photos.
 */
package www.zsye.com.ui.albums;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.adapter.MyImageYearAdapter;
import www.zsye.com.adapter.OnAlbumListener;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.AlbumsObj;
import www.zsye.com.obj.AlbumsyearObj;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.MyAlbumsObj;
import www.zsye.com.ui.personal.PPTActivity;

public class AgeAlbumsFragment extends BaseInteractFragment {
	private PullToRefreshListView lv_ablums;
	/**
	 * FRAG_AGE and FRAG_CHOOSE are the values stored under "flag". Any other value gets a
	 * CHOOSE-mode adapter, but getListData then sends no request.
	 */
	public static final int FRAG_AGE = 1;
	public static final int FRAG_CHOOSE = 2;
	private int type;
	/**
	 * The outer list holds one entry per group and the inner lists hold that group's photos; the
	 * outer list is handed to the adapter when it is built.
	 */
	private ArrayList<ArrayList<AlbumsyearObj>> abList;
	private LinearLayout ll_none;
	private MyImageYearAdapter adapter;
	/**
	 * A 1-based page number. onFail steps it back so the next pull-up asks for the failed page
	 * again.
	 */
	private int page = 1;
	/**
	 * In STATE_CHOOSE, taps toggle photo selection. In STATE_CANCEL, taps open a viewer.
	 */
	private int state = MyAlbumsFragment.STATE_CANCEL;
	private View head;
	private ImageView iv_head;
	private TextView tv_head;

	public AgeAlbumsFragment() {
		super(R.layout.frag_albums_chose);
	}

	public static AgeAlbumsFragment newInstance(int type) {
		AgeAlbumsFragment f = new AgeAlbumsFragment();
		Bundle args = new Bundle();
		args.putInt("flag", type);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void getData() {
		type = getArguments().getInt("flag");
	}

	@SuppressLint("InflateParams")
	@Override
	protected void findView(View v) {
		ll_none = (LinearLayout) v.findViewById(R.id.ll_none);
		lv_ablums = (PullToRefreshListView) v.findViewById(R.id.lv_ablums);
		abList = new ArrayList<ArrayList<AlbumsyearObj>>();
		if (type == FRAG_AGE) {
			head = mActivity.getLayoutInflater().inflate(R.layout.v_albums_age_title, null);
			iv_head = (ImageView) head.findViewById(R.id.iv_portrait);
			tv_head = (TextView) head.findViewById(R.id.tv_name);
			// abList was created empty just above, so this always removes the header here. The
			// header is added only once loaded data is present.
			if (abList == null || abList.isEmpty()) {
				lv_ablums.getRefreshableView().removeHeaderView(head);
			} else {
				lv_ablums.getRefreshableView().addHeaderView(head);
			}
			adapter = new MyImageYearAdapter(mActivity, abList, getBabyOneData().getBabydate(), MyImageYearAdapter.AGE);
		} else {
			adapter = new MyImageYearAdapter(mActivity, abList, getBabyOneData().getBabydate(), MyImageYearAdapter.CHOOSE);
		}
		lv_ablums.setAdapter(adapter);
		lv_ablums.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getListData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				getListData();
			}
		});
		adapter.setOnAlbumListener(new OnAlbumListener() {
			@Override
			public void onAlbumerListener(View v, int parentPos, int position) {
				// In choose mode a tap flips the photo's selected flag and redraws the list.
				if (state == MyAlbumsFragment.STATE_CHOOSE) {
					boolean select = abList.get(parentPos).get(position).isSelected();
					abList.get(parentPos).get(position).setSelected(!select);
					adapter.notifyDataSetInvalidated();
				} else {
					if (type == FRAG_AGE) {
						// Every group is wrapped in a MyAlbumsObj so the viewer can move through
						// all photos, starting from the tapped group and index.
						AlbumsObj objs = new AlbumsObj();
						objs.setDetail(false);
						objs.setPosition(parentPos);
						objs.setIndex(position);
						objs.setClick(true);
						ArrayList<MyAlbumsObj> list = new ArrayList<MyAlbumsObj>();
						for (int i = 0; i < abList.size(); i++) {
							MyAlbumsObj obj = new MyAlbumsObj();
							obj.setPhotoList(abList.get(i));
							list.add(obj);
						}
						objs.setAlbumslist(list);
						startActivity(BigPhotoActivity.class, objs);
					} else if (type == FRAG_CHOOSE) {
						AlbumsObj objs = new AlbumsObj();
						objs.setPosition(parentPos);
						objs.setIndex(position);
						// PPTActivity receives the whole nested list together with the tapped
						// position.
						objs.setPptList(abList);
						startActivity(PPTActivity.class, objs);
					}
				}
			}
		});
	}

	public void setState(int state) {
		// Only leaving choose mode clears all selections, so the next choose session starts with
		// nothing selected; any other change just stores the new state.
		if (this.state == MyAlbumsFragment.STATE_CHOOSE && state == MyAlbumsFragment.STATE_CANCEL) {
			for (int i = 0; i < abList.size(); i++) {
				ArrayList<AlbumsyearObj> list = abList.get(i);
				for (int j = 0; j < list.size(); j++) {
					list.get(j).setSelected(false);
				}
			}
			adapter.notifyDataSetChanged();
		}
		this.state = state;
	}

	public void notifyDeletePhoto() {
		// With no groups there is nothing to prune, so only the age header is taken away.
		if (abList.isEmpty()) {
			if (type == FRAG_AGE) {
				lv_ablums.getRefreshableView().removeHeaderView(head);
			}
		} else {
			if (type == FRAG_AGE) {
				lv_ablums.getRefreshableView().addHeaderView(head);
			}
			// Copies the outer list, then rebuilds abList with the unselected photos and drops
			// groups that end up empty. For example, groups [a*, b] and [c*] with starred photos
			// selected become [b].
			ArrayList<ArrayList<AlbumsyearObj>> backup = new ArrayList<ArrayList<AlbumsyearObj>>();
			backup.addAll(abList);
			abList.clear();
			for (int i = 0; i < backup.size(); i++) {
				ArrayList<AlbumsyearObj> list = backup.get(i);
				ArrayList<AlbumsyearObj> res = new ArrayList<AlbumsyearObj>();
				for (int j = 0; j < list.size(); j++) {
					if (!list.get(j).isSelected()) {
						res.add(list.get(j));
					}
				}
				if (!res.isEmpty()) {
					abList.add(res);
				}
			}
			if (type == FRAG_AGE) {
				if (adapter.getAll() == null || adapter.getAll().isEmpty()) {
					lv_ablums.getRefreshableView().removeHeaderView(head);
				} else {
					// Removing before adding keeps a single header; removeHeaderView simply
					// returns false when the header is absent.
					lv_ablums.getRefreshableView().removeHeaderView(head);
					lv_ablums.getRefreshableView().addHeaderView(head);
				}
			}
			adapter.notifyDataSetChanged();
			showEmptyView();
		}
	}

	/**
	 * Joins the acskey of each selected photo with a trailing comma. For example, keys 5 and 9
	 * give "5,9,", and no selection gives an empty string.
	 */
	public String getSelectPhotoIds() {
		String ids = "";
		for (int i = 0; i < abList.size(); i++) {
			ArrayList<AlbumsyearObj> list = abList.get(i);
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).isSelected()) {
					ids += list.get(j).getAcskey() + ",";
				}
			}
		}
		return ids;
	}

	@Override
	protected void refreshView() {
		// Every refresh restarts at page 1, then fills the age header from the current baby.
		page = 1;
		getListData();
		if (type == FRAG_AGE) {
			BabyListObj baby = getBabyOneData();
			if (baby != null) {
				// The image URL is built as InterfaceFinals.SERVER + "/zhangy" + the baby's
				// spicurl.
				ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + baby.getSpicurl(), iv_head);
				tv_head.setText(baby.getBabyname());
			}
		}
	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_MY_ALBUMS_YEAR:
		// Both album requests return the same list type and are handled the same way.
		case InterfaceFinals.INF_GET_FEATURED:
			lv_ablums.onRefreshComplete();
			ArrayList<AlbumsyearObj> tmpList = (ArrayList<AlbumsyearObj>) res.getResult();
			// The first page replaces the adapter contents; a null or empty later page adds
			// nothing.
			if (page == 1) {
				adapter.clear();
			}
			if (tmpList != null && !tmpList.isEmpty()) {
				adapter.addAll(tmpList);
			}
			if (type == FRAG_AGE) {
				if (adapter.getAll() == null || adapter.getAll().isEmpty()) {
					lv_ablums.getRefreshableView().removeHeaderView(head);
				} else {
					lv_ablums.getRefreshableView().removeHeaderView(head);
					lv_ablums.getRefreshableView().addHeaderView(head);
				}
			}
			adapter.notifyDataSetChanged();
			showEmptyView();
			break;
		default:
			break;
		}
	}

	private void showEmptyView() {
		// The empty panel appears only in choose mode; in age mode an empty list is instead marked
		// by the header being removed.
		if (adapter.isEmpty() && FRAG_CHOOSE == type) {
			ll_none.setVisibility(View.VISIBLE);
		} else {
			ll_none.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFail(BaseModel res) {
		super.onFail(res);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_MY_ALBUMS_YEAR:
		case InterfaceFinals.INF_GET_FEATURED:
			lv_ablums.onRefreshComplete();
			// Pre-decrements and then clamps. A failed page 3 leaves page at 2, while a failed
			// page 1 drops to 0 and is set back to 1.
			page = --page >= 1 ? page : 1;
			break;
		default:
			break;
		}
	}

	private void getListData() {
		if (type == FRAG_AGE) {
			getAlbumsAgeList();
		} else if (type == FRAG_CHOOSE) {
			getfeaturedList();
		}
	}

	public void getAlbumsAgeList() {
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, AlbumsyearObj.class);
		BaseAsyncTask<ArrayList<AlbumsyearObj>> task = new BaseAsyncTask<ArrayList<AlbumsyearObj>>(mActivity, t,
				InterfaceFinals.INF_GET_MY_ALBUMS_YEAR);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page + "");
		// The age request uses a fixed page size of 16, while the featured request uses
		// OtherFinals.PAGE_SIZE.
		value.put("pagesize", "16");
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "getPhotoListByAge");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		task.execute(value);
	}

	public void getfeaturedList() {
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, AlbumsyearObj.class);
		BaseAsyncTask<ArrayList<AlbumsyearObj>> task = new BaseAsyncTask<ArrayList<AlbumsyearObj>>(mActivity, t,
				InterfaceFinals.INF_GET_FEATURED);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "getGoodPhotoList");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		task.execute(value);
	}

}
