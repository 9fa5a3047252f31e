/*
 * Shows the signed-in user's questions and answers as two pull-to-refresh lists behind two tabs.
 * setSelect switches the visible list, sets type ("0" questions, "1" answers), resets the page and
 * fetches; refreshView opens the question tab, which makes the first request. getMyQuestionList
 * picks the interface code and service method from type and sends the user and baby ids when
 * available. onSuccess routes each response to the question or answer list by its interface code,
 * clearing that list on page 1. Both tabs share one page counter.
 */
package www.zsye.com.ui.qa;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.adapter.QAAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.obj.UserObj;

public class MyQuestionFragment extends BaseInteractFragment implements View.OnClickListener {

	private LinearLayout ll_question, ll_answer;
	private PullToRefreshListView lv_question, lv_answer;

	private QAAdapter adapter, AAdapter;
	private ArrayList<QuestionObj> list, AList;

	/**
	 * One page counter for both tabs; switching tabs resets it to 1, so each tab reloads from the
	 * start.
	 */
	private int page = 1;
	/**
	 * Read when a request is built, choosing the interface code and method name.
	 */
	private String type = "0";

	public MyQuestionFragment() {
		super(R.layout.act_my_question);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void findView(View v) {
		ll_question = (LinearLayout) v.findViewById(R.id.ll_question);
		ll_question.setOnClickListener(this);
		ll_answer = (LinearLayout) v.findViewById(R.id.ll_answer);
		ll_answer.setOnClickListener(this);

		lv_question = (PullToRefreshListView) v.findViewById(R.id.lv_question);

		list = new ArrayList<>();
		adapter = new QAAdapter(mActivity.getApplicationContext(), list, "0");
		lv_question.setAdapter(adapter);
		lv_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int i = position - lv_question.getRefreshableView().getHeaderViewsCount();
				QuestionObj QObj = list.get(i);
				QObj.setIsapp("1");
				startActivity(QuestionDetailActivity.class, QObj);
			}
		});
		lv_question.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				getMyQuestionList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				getMyQuestionList();
			}
		});

		lv_answer = (PullToRefreshListView) v.findViewById(R.id.lv_answer);

		AList = new ArrayList<>();
		AAdapter = new QAAdapter(mActivity.getApplicationContext(), AList, "1");
		lv_answer.setAdapter(AAdapter);
		lv_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int i = position - lv_answer.getRefreshableView().getHeaderViewsCount();
				QuestionObj QObj = AList.get(i);
				QObj.setIsapp("1");
				startActivity(QuestionDetailActivity.class, QObj);
			}
		});
		lv_answer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				getMyQuestionList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				getMyQuestionList();
			}
		});

	}

	@Override
	protected void refreshView() {
		// Opening the question tab here also sends the first request.
		setSelect(0);
	}

	@Override
	public void onSuccess(BaseModel res) {
		// Both lists' refresh indicators are ended before the result is handled.
		onCancel(res);
		switch (res.getInfCode()) {
			case InterfaceFinals.INF_GET_MY_QUESTION_LIST:
			case 75:
				// The target list is chosen by the tab that sent the request (74 questions, 75
				// answers), not by the one selected when the response arrives.
				if (page == 1) {
					if (res.getInfCode() == InterfaceFinals.INF_GET_MY_QUESTION_LIST) {
						list.clear();
					} else {
						AList.clear();
					}
				}
				ArrayList<QuestionObj> list_temp = (ArrayList<QuestionObj>) res.getResult();
				if (list_temp != null && !list_temp.isEmpty()) {
					if (res.getInfCode() == InterfaceFinals.INF_GET_MY_QUESTION_LIST) {
						list.addAll(list_temp);
					} else {
						AList.addAll(list_temp);
					}
				} else {
					// The toast also shows when a pull-up reaches past the last page; the page
					// counter is not stepped back.
					showToast("还没有相关记录哦");
				}
				if (res.getInfCode() == InterfaceFinals.INF_GET_MY_QUESTION_LIST) {
					adapter.notifyDataSetChanged();
				} else {
					AAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	public void getMyQuestionList() {
		UserObj user = getUserData();
		BabyListObj baby = getBabyOneData();
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, QuestionObj.class);
		// The code chosen here is what onSuccess later uses to decide which list gets the rows.
		BaseAsyncTask<ArrayList<QuestionObj>> task = new BaseAsyncTask<>(mActivity, t, "0".equals(type) ? InterfaceFinals.INF_GET_MY_QUESTION_LIST : 75);
		HashMap<String, String> value = new HashMap<>();
		value.put("page", page + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyquestionhttpservice");
		if ("0".equals(type)) {
			value.put("methodName", "getMyQuestionList");
		} else {
			value.put("methodName", "getMyAnswerList");
		}
		// A missing user or baby leaves that parameter out of the request rather than failing.
		if (user != null)
			value.put("userid", user.getUserid());
		if (baby != null)
			value.put("babyid", baby.getBabyid());

		task.setFragment(this);
		task.execute(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_question:
				setSelect(0);
				break;
			case R.id.ll_answer:
				setSelect(1);
				break;
		}
	}

	/**
	 * Every call, including a tap on the tab already open, resets the page and refetches, so the
	 * list is cleared when page 1 returns.
	 */
	public void setSelect(int number) {
		ll_answer.setSelected(false);
		ll_question.setSelected(false);
		lv_question.setVisibility(View.GONE);
		lv_answer.setVisibility(View.GONE);

		if (number == 1) {
			ll_answer.setSelected(true);
			type = "1";
			lv_answer.setVisibility(View.VISIBLE);
		} else {
			ll_question.setSelected(true);
			type = "0";
			lv_question.setVisibility(View.VISIBLE);
		}
		page = 1;
		getMyQuestionList();
	}

	@Override
	public void onFail(BaseModel res) {
		super.onFail(res);
		onCancel(res);
	}

	@Override
	public void onCancel(BaseModel res) {
		// Which list started the refresh is not recorded, so both indicators are ended.
		lv_question.onRefreshComplete();
		lv_answer.onRefreshComplete();
	}

}
