/*
 * Searches the home feed by keyword. The keyboard's search action or a pull-down refresh resets
 * paging and calls requestHomeList. That method builds request parameters from the selected baby,
 * the user and the paging state, then runs a BaseAsyncTask. The response reaches onSuccess, which
 * saves the paging cursor and passes rows to showHomeData; that method sets a count on each row
 * and appends it to dataList, the list given to the adapter. keyword, page, lastId and reqDate are
 * fields shared by the request builder and the response handler. Tapping a row opens the detail
 * screen, and on return the day or night colours are applied again.
 */
package www.zsye.com.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.HomeFragmentAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.DetailsTagObj;
import www.zsye.com.obj.HomeCountObj;
import www.zsye.com.obj.HomeDataListObj;
import www.zsye.com.obj.HomeDataObj;

public class SearchActivity extends BaseInteractActivity implements View.OnClickListener {

	public HomeFragmentAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Created once in findView and passed to the adapter. Later code only clears it or appends to
	 * it, then notifies the adapter.
	 */
	ArrayList<HomeDataListObj> dataList;
	EditText searchInput;
	String keyword = "";
	/**
	 * Sent as "page". Refresh and search reset it to 1. On page 1 the list is cleared, the result
	 * is cached and reqDate is set to today.
	 */
	int page = 1;
	/**
	 * Sent as "lastid". It is null for a fresh search or refresh and then taken from each response
	 * that has a data list.
	 */
	String lastId = null;
	private TextView cancelView;
	private LinearLayout mainLayout;
	private RelativeLayout headLayout;
	private TextView emptyView;
	
	public SearchActivity() {
		super(R.layout.act_search, false);
	}

	@Override
	public void onSuccess(BaseModel bm) {
		// Stops the pull-to-refresh spinner first, whatever the interface code.
		onCancel(bm);
		switch (bm.getInfCode()) {
		case InterfaceFinals.INF_GET_HOME_LIST:
			listView.onRefreshComplete();
			HomeDataObj obj = (HomeDataObj) bm.getResult();
			// On page 1 the old results are dropped, so a new keyword shows only its own rows.
			if (page == 1) {
				dataList.clear();
			}
			// Only a response with a data list replaces homeData and the paging cursor. Otherwise
			// homeData is cleared, so no earlier rows are added again below.
			if (obj != null && obj.getDataList() != null) {
				lastId = obj.getLastid();
				reqDate = obj.getReqdate();
				if (page == 1) {
					// Only first-page results are cached under KEY_HOME.
					PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_HOME, obj);
				}
				homeData = obj;
			} else {
				homeData = null;
				showToast(bm.getError_msg());
			}
			// When homeData is null, showHomeData shows the empty view on page 1 and appends
			// nothing on later pages.
			showHomeData(homeData);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(BaseModel bm) {
		listView.onRefreshComplete();
	}

	@Override
	protected void getData() {
		
	}

	private String reqDate = "";
	/**
	 * Gives each row the count of the countList entry with the same reqdate, or "-1" when none
	 * matches; if several match, the last one wins. Example: rows dated A and B with only A in
	 * countList get A's count and "-1". It then appends the rows to the field list and chooses
	 * between the list and the empty view.
	 */
	public void showHomeData(HomeDataObj obj) {
		// This local shadows the field; this.dataList below is the adapter's list.
		ArrayList<HomeDataListObj> dataList;
		if (obj != null) {
			dataList = obj.getDataList();
			ArrayList<HomeCountObj> countList = obj.getCountList();
			for (int i= 0;  i< dataList.size(); i++) {
				dataList.get(i).setCount("-1");
				String reqdate = dataList.get(i).getReqdate();
				for (int j= 0; j< countList.size(); j++) {
					if(countList.get(j).getReqdate().equals(reqdate)){
						dataList.get(i).setCount(countList.get(j).getCount());
					}
				}
			}
		}else {
			dataList = new ArrayList<HomeDataListObj>();
		}
		
		// On pages after the first an empty result keeps the list visible. Only page 1 with no
		// rows shows the empty view.
		if(dataList != null && (dataList.size() != 0 || page != 1)){
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			this.dataList.addAll(dataList);
			adapter.notifyDataSetChanged();
		}else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}
	private HomeDataObj homeData = null;
	/**
	 * Builds the getHomeList parameters from the current keyword, page, lastId and reqDate and
	 * runs the task. isShowDialog is passed straight to the task.
	 */
	public void requestHomeList(boolean isShowDialog) {
		// Joins the baby's tag detail ids with commas: ids 3 and 7 give "3,7", and no tags give
		// "".
		String tagids = "";
		ArrayList<DetailsTagObj> tagObjs = getBabyOneData().getTagList();
		if (tagObjs != null) {
			for (int i = 0; i < tagObjs.size(); i++) {
				if (i == 0) {
					tagids += tagObjs.get(i).getTagdetailid();
				} else {
					tagids += "," + tagObjs.get(i).getTagdetailid();
				}
			}
		}
		BabyListObj babyListObj = getBabyOneData();
		BaseAsyncTask<HomeDataObj> task = new BaseAsyncTask<HomeDataObj>(this, HomeDataObj.class, InterfaceFinals.INF_GET_HOME_LIST, isShowDialog);
		HashMap<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("beanName", "zhangyreadhttpservice");
		paramMap.put("methodName", "getHomeList");
		if (babyListObj != null) {
			paramMap.put("babydate", babyListObj.getBabydate());
			paramMap.put("babysex", babyListObj.getBabysex());
			paramMap.put("babyid", babyListObj.getBabyid());
		}
		// userid, ishy and advertiseflag are sent only when user data exists.
		if (getUserData() != null) {
			paramMap.put("userid", getUserData().getUserid() );
			paramMap.put("ishy", getUserData().getIshy() );
			// Members ("1") send the baby's advertiseflag; everyone else sends "0".
			if ("1".equals(getUserData().getIshy())) {
				paramMap.put("advertiseflag", babyListObj.getAdvertiseflag() );
			}else {
				paramMap.put("advertiseflag", "0" );
			}
		}
		paramMap.put("page", page + "");
		paramMap.put("keyword", keyword);
		paramMap.put("pagesize", OtherFinals.PAGE_SIZE);
		
		// Page 1 uses today's date in yyyy-MM-dd form. Later pages reuse the reqdate saved from
		// the previous response.
		if (page == 1) {
			reqDate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
		}
		paramMap.put("reqdate", reqDate);
		paramMap.put("tagids", tagids);
		// On a fresh search lastId is null and is put into the map as null.
		paramMap.put("lastid", lastId);
		task.execute(paramMap);

	}

	@Override
	protected void findView() {
		// The colour pattern is read once here; onActivityResult reads it again after the detail
		// screen returns.
		String patternStr = getPattern();
		mainLayout = (LinearLayout) findViewById(R.id.search_main);
		listView = (PullToRefreshListView) findViewById(R.id.search_list);
		searchInput = (EditText) findViewById(R.id.search_input);
		cancelView = (TextView) findViewById(R.id.search_cancal);
		headLayout = (RelativeLayout) findViewById(R.id.search_head);
		cancelView.setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.search_empty);
		dataList = new ArrayList<HomeDataListObj>();

		adapter = new HomeFragmentAdapter(this, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带下拉头，位置需减一
				// Request code 2 is what onActivityResult checks before re-applying the day or
				// night colours.
				startActivityForResult(DetailsTodayActivity.class, dataList.get(position - 1), 2);
			}
		});

		// A pull-down starts over from the first page with the current keyword.
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				lastId = null;
				requestHomeList(false);
			}
		});
		// Shows a search action key on the soft keyboard. The listener below waits for that
		// action.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Saves the typed text as the keyword, resets paging and requests page 1, then
				// hides the keyboard. An empty input is sent as-is.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = searchInput.getText().toString();
					page = 1;
					lastId = null;
					requestHomeList(false);
					hideKeyboard();
					return true;
				} else
					return false;
			}
		});
		// getPattern never returns empty. Any value other than these two strings leaves the
		// layout's own colours.
		if ("日间模式".equals(patternStr)) {
			headLayout.setBackgroundColor(getResources().getColor(R.color.search));
			mainLayout.setBackgroundResource(R.drawable.search_bg);
		} else if ("夜间模式".equals(patternStr)) {
			headLayout.setBackgroundColor(getResources().getColor(R.color.t212025));
			mainLayout.setBackgroundColor(getResources().getColor(R.color.t292929));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only when the detail screen opened with request code 2 finishes with RESULT_OK. It
		// applies the header and background colours again and notifies the adapter so the rows
		// redraw.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			String patternStr = getPattern();
			if (TextUtils.isEmpty(patternStr)) {
				headLayout.setBackgroundColor(getResources().getColor(R.color.search));
			} else if ("日间模式".equals(patternStr)) {
				headLayout.setBackgroundColor(getResources().getColor(R.color.search));
				mainLayout.setBackgroundResource(R.drawable.search_bg);
			} else if ("夜间模式".equals(patternStr)) {
				headLayout.setBackgroundColor(getResources().getColor(R.color.t212025));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.t292929));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void refreshView() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the keyboard before closing so it does not stay on screen over the previous
		// activity.
		case R.id.search_cancal:
			hideKeyboard();
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reads the "patern" preference. An unset or empty value counts as day mode ("日间模式").
	 */
	private String getPattern() {
		String patternStr = PreferencesUtil.getStringPreferences(this, "patern");
		return TextUtils.isEmpty(patternStr) ? "日间模式" : patternStr;
	}

	/**
	 * Uses the search field's window token, so it works only while searchInput is attached to a
	 * window.
	 */
	final void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);  
	} 

}
