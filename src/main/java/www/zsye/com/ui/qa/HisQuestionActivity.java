/*
 * Shows one user's questions as a paged, pull-to-refresh list, using the baby record passed in the
 * intent under "data" to fill the request. getQuesList sends the current page through
 * BaseAsyncTask, and onSuccess either replaces the list (page 1) or appends to it (later pages).
 * Pull-down resets the page to 1 and pull-up advances it; onFail steps a failed later page back.
 * The list and adapter built in findView must exist before any response arrives, and every outcome
 * ends the refresh indicator through onCancel.
 */
package www.zsye.com.ui.qa;

import android.view.View;
import android.widget.AdapterView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.QAAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.QuestionObj;

public class HisQuestionActivity extends BaseInteractActivity {

	private BabyListObj mObj;

	private QAAdapter adapter;
	private ArrayList<QuestionObj> list;
	private PullToRefreshListView pl_quick_qa;

	/**
	 * One-based page number sent with each request; pull-up raises it and onFail lowers it again
	 * when it is above 1.
	 */
	private int page = 1;

	public HisQuestionActivity() {
		super(R.layout.act_his_question);
	}

	@Override
	protected void getData() {
		mObj = (BabyListObj) getIntent().getSerializableExtra("data");

		getQuesList();
	}

	@Override
	protected void findView() {
		pl_quick_qa = (PullToRefreshListView) findViewById(R.id.pl_quick_qa);

		list = new ArrayList<>();
		adapter = new QAAdapter(getApplicationContext(), list, "0");
		pl_quick_qa.setAdapter(adapter);
		pl_quick_qa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header rows in position, so they are
				// subtracted; with one header, a tap on position 1 reads list index 0.
				int i = position - pl_quick_qa.getRefreshableView().getHeaderViewsCount();
				QuestionObj QObj = list.get(i);
				QObj.setIsapp("1");
				startActivity(QuestionDetailActivity.class, QObj);
			}
		});
		pl_quick_qa.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				getQuesList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				getQuesList();
			}
		});
	}

	@Override
	protected void refreshView() {
		tv_title.setText("TA的问答");
		tv_left.setText("返回");
	}

	@Override
	public void onSuccess(BaseModel res) {
		// The refresh indicator is ended before the result is handled, whatever the interface
		// code.
		onCancel(res);
		switch (res.getInfCode()) {
			case InterfaceFinals.INF_GET_MY_QUESTION_LIST:
				// On page 1 the old rows are dropped, so a pull-down replaces the list instead of
				// appending duplicates.
				if (page == 1)
					list.clear();
				ArrayList<QuestionObj> list_temp = (ArrayList<QuestionObj>) res.getResult();
				// A null or empty page leaves the rows unchanged, but the adapter is still
				// notified.
				if (list_temp != null && !list_temp.isEmpty()) {
					list.addAll(list_temp);
				}
				adapter.notifyDataSetChanged();
				break;
		}
	}

	private void getQuesList() {

		// Builds the runtime type ArrayList<QuestionObj> that the task is given for its result,
		// since a generic class literal cannot carry the element type.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, QuestionObj.class);
		BaseAsyncTask<ArrayList<QuestionObj>> task = new BaseAsyncTask<>(this, t, InterfaceFinals.INF_GET_MY_QUESTION_LIST);
		HashMap<String, String> value = new HashMap<>();
		value.put("page", page + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyquestionhttpservice");
		value.put("methodName", "getMyQuestionList");
		// mObj comes from the intent in getData and must be non-null here, or building the request
		// throws.
		value.put("userid", mObj.getUserid());
		value.put("babyid", mObj.getBabyid());

		task.execute(value);
	}

	@Override
	public void onFail(BaseModel res) {
		super.onFail(res);
		// A failed later page is asked for again by the next pull-up.
		if (page > 1)
			page--;
		onCancel(res);
	}

	@Override
	public void onCancel(BaseModel res) {
		pl_quick_qa.onRefreshComplete();
	}
}
