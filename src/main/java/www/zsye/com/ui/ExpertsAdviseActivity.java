/*
 * Shows a paged list of expert reminders fetched from a remote service, with pull-down to reload
 * from page one and pull-up to append the next page. getData stamps today's date as the request
 * date, reads the "data" extra, then calls getRemindList. Each request carries page, lastid and
 * reqdate, and onSuccess stores the lastid and reqdate the response returns so the next request
 * continues from them. Leaving by the back key or the left title button opens LoadingActivity
 * first unless the extra equals "1". onCancel stops the refresh indicator and runs after both
 * success and failure.
 */
package www.zsye.com.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.ExpertsAdviseAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.AdviseObj;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.HomeDataListObj;
import www.zsye.com.util.DateUtil;

/**
 * @describe:专家提醒页
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ExpertsAdviseActivity extends BaseInteractActivity{
	private PullToRefreshListView lv_advise;
	private ExpertsAdviseAdapter mAdapter;
	private int page=1;
	private ArrayList<HomeDataListObj> mList;
	private String reqdate = "",lastid = "";
	/**
	 * Any value other than "1" makes leaving this screen open LoadingActivity before finishing.
	 */
	private String isApp = "1";
	
	public ExpertsAdviseActivity() {
		super(R.layout.act_ecperts_advise);
	}
	@Override
	protected void getData() {
		reqdate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
		// Overwrites the default "1" with the caller's "data" extra.
		isApp = getIntent().getExtras().getString("data");
		getRemindList();
	}
	@Override
	protected void findView() {
		lv_advise = (PullToRefreshListView) findViewById(R.id.lv_advise);
		mList = new ArrayList<HomeDataListObj>();
		mAdapter = new ExpertsAdviseAdapter(this, mList);
		lv_advise.setAdapter(mAdapter);
		lv_advise.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets page, cursor and date so the request starts fresh; page 1 also
                // makes onSuccess clear the old rows.
                page = 1;
                lastid = "";
    			reqdate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
				getRemindList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Bumps the page before the request so it asks for the next slice, sent with the
                // stored lastid.
                page++;
				getRemindList();
            }
        });
	}
	@Override
	protected void refreshView() {
		tv_left.setText("返回");
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!"1".equals(isApp)){
					startActivity(LoadingActivity.class);
				}
				finish();
			}
		});
		tv_title.setText("专家提醒");
	}
	@Override
	public void onSuccess(BaseModel res) {
		// Ends the refresh animation first, whatever interface answered.
		onCancel(res);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_REMIND_LIST://提醒列表
			AdviseObj result = (AdviseObj) res.getResult();
			// Only a first-page response replaces the list; later pages append to it.
			if(page==1){
				mList.clear();
			}
			// On an empty or missing list the cursor values stay as they were and a toast is
			// shown; on page 1 the list stays cleared.
			if(result!=null&&result.getDataList()!=null&&!result.getDataList().isEmpty()){
				lastid = result.getLastid();
				reqdate = result.getReqdate();
				mList.addAll(result.getDataList());
			}else{
				showToast(getString(R.string.err_none));
			}
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * 手机键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(!"1".equals(isApp)){
				startActivity(LoadingActivity.class);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 获得专家提醒列表
	 */
	public void getRemindList(){
		BabyListObj mBaby = getBabyOneData();
		// 数据请求
		BaseAsyncTask<AdviseObj> task = new BaseAsyncTask<AdviseObj>(this,
				AdviseObj.class, InterfaceFinals.INF_GET_REMIND_LIST, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page+"");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyreadhttpservice");
		value.put("methodName", "getRemindList");
		value.put("babydate", mBaby.getBabydate());
		value.put("babysex", mBaby.getBabysex());
		value.put("reqdate", reqdate);
		value.put("tagids", "");
		// userid is sent only when user data is present.
		if(getUserData()!=null){
			value.put("userid", getUserData().getUserid());
		}
		if(getBabyOneData()!=null){
			value.put("babyid",  mBaby.getBabyid());
		}
		// Empty on the first request and after a pull-down reset.
		value.put("lastid", lastid);
		task.execute(value);
	}
	@Override
	public void onFail(BaseModel res) {
		super.onFail(res);
		onCancel(res);
	}
	@Override
	public void onCancel(BaseModel res) {
		// Called from both onSuccess and onFail so the pull indicator never stays spinning.
		lv_advise.onRefreshComplete();
	}
}
