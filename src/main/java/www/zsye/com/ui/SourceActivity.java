/*
 * Shows a paged list of reading items for one source or tag, which arrives as the intent's "data"
 * extra. getData picks the request by the extra's type; pull-down resets page to 1 and pull-up
 * increments it before requesting again. onSuccess clears the list only for page 1 and then
 * appends, while onFail swaps the list for a retry panel whose click repeats the same request.
 * onCancel stops the refresh animation and runs first in both callbacks.
 */
package www.zsye.com.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.SourceAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.DetailsTodayObj;
import www.zsye.com.obj.HomeDataListObj;
import www.zsye.com.obj.SourceObj;
import www.zsye.com.obj.SourceReadObj;

public class SourceActivity extends BaseInteractActivity {
	/**
	 * Set in getData and read by every request, by the refresh and retry handlers, and by
	 * refreshView for the title.
	 */
	private DetailsTodayObj source;
	private PullToRefreshListView lv_source;
	private ArrayList<SourceReadObj> mList;
	private SourceAdapter mAdapter;
	private View headView;
	private TextView tv_head;
	/**
	 * A 1-based page number. A failed load leaves it unchanged, so the retry button asks for the
	 * same page again.
	 */
	private int page = 1;
	private TextView tv_reload;
	private LinearLayout ll_failed;

	public SourceActivity() {
		super(R.layout.act_source);
	}

	@Override
	protected void getData() {
		source = (DetailsTodayObj) getIntent().getSerializableExtra("data");
		// Type "1" loads by source (INF_GET_READ_LIST_BY_SOURCE); anything else loads by tag
		// (INF_GET_READ_LIST_BY_TAG). The refresh and reload handlers repeat the same branch.
		if ("1".equals(source.getType())) {
			getReadListBySource();
		} else {
			getReadListByTag();
		}
	}

	@Override
	protected void findView() {
		lv_source = (PullToRefreshListView) findViewById(R.id.lv_source);
		mList = new ArrayList<SourceReadObj>();
		mAdapter = new SourceAdapter(SourceActivity.this, mList);
		headView = LayoutInflater.from(SourceActivity.this).inflate(
				R.layout.lv_head_source, null);
		// The header is added before the adapter is set, which ListView required before Android
		// 4.4.
		lv_source.getRefreshableView().addHeaderView(headView);
		lv_source.setAdapter(mAdapter);
		lv_source.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// positions 0 and 1 are the pull-to-refresh header and the source header
				if (position > 1) {
					// So the first data row, at position 2, maps to mList index 0.
					SourceReadObj mObj = mList.get(position - 2);
					HomeDataListObj itemObj = new HomeDataListObj();
					// Only the item's evereadid is carried, as dataid, so the details screen opens
					// from the id alone.
					itemObj.setDataid(mObj.getEvereadid());
					startActivity(DetailsTodayActivity.class, itemObj);
				}
			}
		});
		lv_source
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Resetting to 1 makes onSuccess clear the old rows instead of appending
						// to them.
						page = 1;
						if ("1".equals(source.getType())) {
							getReadListBySource();
						} else {
							getReadListByTag();
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// For example, after page 1 is shown, a pull-up requests page 2 and its
						// rows are appended below.
						page++;
						if ("1".equals(source.getType())) {
							getReadListBySource();
						} else {
							getReadListByTag();
						}
					}
				});
		tv_head = (TextView) headView.findViewById(R.id.tv_head);
		tv_reload = (TextView) findViewById(R.id.tv_reload);
		ll_failed = (LinearLayout) findViewById(R.id.ll_failed);
	}

	@Override
	protected void refreshView() {
		tv_left.setText("返回");
		tv_title.setText(source.getSourcename());
	}

	@Override
	public void onSuccess(BaseModel res) {
		// Stops the pull-to-refresh animation before any branch, so it ends even for unhandled
		// codes.
		onCancel(res);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_READ_LIST_BY_SOURCE:
			SourceObj result = (SourceObj) res.getResult();
			// Only the first page replaces the contents; later pages append.
			if (page == 1) {
				mList.clear();
			}
			// A null result only shows a toast, and the header keeps its previous text; the
			// failure panel is still hidden below.
			if (result == null) {
				showToast(getString(R.string.err_none));
			} else {
				mList.addAll(result.getReadList());
				tv_head.setText(result.getSource());
			}
			lv_source.setVisibility(View.VISIBLE);
			ll_failed.setVisibility(View.GONE);
			// Drops the retry handler so the hidden reload view no longer repeats the request.
			tv_reload.setOnClickListener(null);
			mAdapter.notifyDataSetChanged();
			break;
		case InterfaceFinals.INF_GET_READ_LIST_BY_TAG:
			ArrayList<SourceReadObj> results = (ArrayList<SourceReadObj>) res
					.getResult();
			if (page == 1) {
				mList.clear();
			}
			// Tag responses are a bare list, so an empty list also counts as no data.
			if (results == null || results.isEmpty()) {
				showToast(getString(R.string.err_none));
			} else {
				mList.addAll(results);
			}
			// Only the text view is hidden; the header view stays in the list, so the position
			// offset of 2 in the item click still holds.
			tv_head.setVisibility(View.GONE);
			lv_source.setVisibility(View.VISIBLE);
			ll_failed.setVisibility(View.GONE);
			tv_reload.setOnClickListener(null);
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	@Override
	public void onFail(BaseModel res) {
		onCancel(res);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_READ_LIST_BY_SOURCE:
		case InterfaceFinals.INF_GET_READ_LIST_BY_TAG:
			// Failure hides the list, and the reload click repeats the request for whatever page
			// is current.
			lv_source.setVisibility(View.GONE);
			ll_failed.setVisibility(View.VISIBLE);
			tv_reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("1".equals(source.getType())) {
						getReadListBySource();
					} else {
						getReadListByTag();
					}
				}
			});
			break;

		default:
			break;
		}
	}

	public void getReadListByTag() {
		// Builds the generic type ArrayList<SourceReadObj> so the task can parse a list; the
		// source request only needs SourceObj.class.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
				SourceReadObj.class);
		BaseAsyncTask<ArrayList<SourceReadObj>> task = new BaseAsyncTask<ArrayList<SourceReadObj>>(SourceActivity.this,
				t, InterfaceFinals.INF_GET_READ_LIST_BY_TAG);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyreadhttpservice");
		value.put("methodName", "getReadListByTag");
		// userid and babyid are sent only when a user is stored; otherwise the request goes out
		// without them.
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		value.put("tagdetailid", source.getSourceid());
		task.execute(value);
	}

	public void getReadListBySource() {
		Type t = SourceObj.class;
		BaseAsyncTask<SourceObj> task = new BaseAsyncTask<SourceObj>(SourceActivity.this, t,
				InterfaceFinals.INF_GET_READ_LIST_BY_SOURCE);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyreadhttpservice");
		value.put("methodName", "getReadListBySource");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		// The by-source request also sends readtype, which the tag request does not.
		value.put("sourceid", source.getSourceid());
		value.put("readtype", source.getReadtype());
		task.execute(value);
	}

	@Override
	public void onCancel(BaseModel res) {
		// Called at the start of onSuccess and onFail, so every finished request ends the refresh
		// state.
		lv_source.onRefreshComplete();
	}

}
