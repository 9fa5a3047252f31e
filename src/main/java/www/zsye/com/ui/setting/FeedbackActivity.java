/*
 * Runs a chat screen in one of two modes, chosen by the type of the ChatObj passed as the "data"
 * extra: type "1" uses the customer-service endpoints and any other type uses the user-message
 * endpoints. Each request goes through a BaseAsyncTask, and its result returns to onSuccess, keyed
 * by interface code. positiveList keeps messages newest first, since new sends are inserted at
 * index 0. showChatData copies that list reversed into mList, the adapter's list, so the oldest
 * message is at the top. Pulling down fetches the next older page, and the comment fragment's send
 * button posts a message that is appended at the bottom.
 */
package www.zsye.com.ui.setting;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.chatAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.ChatObj;
import www.zsye.com.ui.LoadingActivity;
import www.zsye.com.ui.albums.CommentFragment;

public class FeedbackActivity extends BaseInteractActivity {
	/**
	 * Page to request; onNewIntent resets it to 1 and each pull-down raises it.
	 */
	private int pagenum = 1;
	private PullToRefreshListView lv_feed_back;
	/**
	 * positiveList holds all loaded messages newest first, invertedList is its reverse, and mList,
	 * the adapter's backing list, is a copy of invertedList.
	 */
	private ArrayList<ChatObj> mList;

	private ArrayList<ChatObj> positiveList, invertedList;

	private chatAdapter mAdapter;

	/**
	 * adddate of the oldest loaded message, sent with each list request as the paging anchor; it
	 * is empty for the first page.
	 */
	private String adddate = "";

	private ChatObj cObj;

	/**
	 * "1" selects customer-service feedback; other values select the user-to-user message
	 * endpoints.
	 */
	private String type = "1";
	private CommentFragment commFra;// 评论
	/**
	 * When this is not "1", leaving the screen starts LoadingActivity before finishing.
	 */
	private String isApp = "1";

	public FeedbackActivity() {
		super(R.layout.act_feed_back);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Restarts paging from the first page; positiveList is cleared when that page's response
		// arrives.
		pagenum = 1;
		adddate = "";
		if ("1".equals(type)) {
			getLatestCustomerServiceList();
		} else {
			getMessageListByUser();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void getData() {
		// The "data" extra must be present, because its type and isapp fields choose the endpoints
		// and the back behaviour.
		cObj = (ChatObj) getIntent().getSerializableExtra("data");
		type = cObj.getType();
		isApp = cObj.getIsapp();
		
		if ("1".equals(type)) {
			getLatestCustomerServiceList();
		} else {
			getMessageListByUser();
		}
	}

	@Override
	protected void findView() {

		lv_feed_back = (PullToRefreshListView) findViewById(R.id.lv_feed_back);
		mList = new ArrayList<ChatObj>();
		positiveList = new ArrayList<ChatObj>();
		invertedList = new ArrayList<ChatObj>();
		mAdapter = new chatAdapter(this, mList, type);
		lv_feed_back.setAdapter(mAdapter);
		lv_feed_back.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pulling down loads the next older page, anchored at adddate.
				pagenum++;
				if ("1".equals(type)) {// 意见反馈
					getLatestCustomerServiceList();
				} else {
					getMessageListByUser();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});

		// Attaches the comment input fragment at startup with parent position 0 and position -1.
		showCommentKeyboard("我想说", 0, -1);
	}

	@Override
	protected void refreshView() {
		tv_left.setText("返回");
		tv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!"1".equals(isApp)) {
					startActivity(LoadingActivity.class);
				}
				finish();
			}
		});
		
		if ("1".equals(type)) {
			tv_title.setText("意见反馈");
		} else {
			tv_title.setText(cObj.getBabyname());
		}
	}

	@Override
	public void onSuccess(BaseModel res) {
		// Stops the pull-to-refresh indicator before any result is handled.
		onCancel(res);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_COMMIT_CUSTOMER_SERVICE:// 反馈聊天
		case InterfaceFinals.INF_SEND_MESSAGE:// 申请置顶聊天
			ChatObj obj = (ChatObj) res.getResult();

			// A sent message is the newest one: it goes first in positiveList and last in the
			// displayed lists, so the list then scrolls to the bottom.
			positiveList.add(0, obj);
			invertedList.add(obj);
			mList.add(obj);
			mAdapter.notifyDataSetChanged();
			lv_feed_back.getRefreshableView().setSelection(mList.size() + 2);
			break;

		case InterfaceFinals.INF_LATEST_CUSTOMER_SERVICE:// 反馈列表
		case InterfaceFinals.INF_GET_MESSAGE_LIST_BY_USER:// 申请置顶列表
			@SuppressWarnings("unchecked")
			ArrayList<ChatObj> cList = (ArrayList<ChatObj>) res.getResult();

			// Page 1 replaces the history; later pages append older messages to positiveList.
			if (pagenum == 1) {
				positiveList.clear();
			}
			if (cList != null && !cList.isEmpty()) {
				positiveList.addAll(cList);
				showChatData();
			}

			mAdapter.notifyDataSetChanged();
			// Only the first page scrolls to the bottom; older pages keep the current position.
			if (pagenum == 1) {
				lv_feed_back.getRefreshableView().setSelection(mList.size() + 2);
			}
			break;
		}
	}

	public void showChatData() {
		// The last element of positiveList is the oldest loaded message, so its adddate anchors
		// the next page; the method is called only with a non-empty list.
		adddate = positiveList.get(positiveList.size() - 1).getAdddate();

		invertedList.clear();
		for (int i = positiveList.size() - 1; i >= 0; i--) {
			invertedList.add(positiveList.get(i));
		}

		mList.clear();
		mList.addAll(invertedList);
	}

	/**
	 * 申请置顶
	 */
	public void sendMessage(String content) {
		BabyListObj mBaby = getBabyOneData();

		BaseAsyncTask<ChatObj> bat = new BaseAsyncTask<ChatObj>(this,
				ChatObj.class, InterfaceFinals.INF_SEND_MESSAGE, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangymessagehttpservice");
		value.put("methodName", "sendMessage");
		// Sender ids come from the signed-in user and the selected baby; receiver ids come from
		// cObj.
		if (getUserData() != null) {
			value.put("useraid", getUserData().getUserid());
			value.put("babyaid", mBaby.getBabyid());
		}
		value.put("userbid", cObj.getUseraid());
		value.put("babybid", cObj.getBabyaid());
		value.put("content", content);

		bat.execute(value);
	}

	/**
	 * 申请置顶列表
	 */
	public void getMessageListByUser() {
		BabyListObj mBaby = getBabyOneData();

		// Builds the ArrayList<ChatObj> type so the task can deserialize a list response.
		BaseAsyncTask<ArrayList<ChatObj>> bat = new BaseAsyncTask<ArrayList<ChatObj>>(
				this, $Gson$Types.newParameterizedTypeWithOwner(null,
						ArrayList.class, ChatObj.class),
				InterfaceFinals.INF_GET_MESSAGE_LIST_BY_USER, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "" + pagenum);
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangymessagehttpservice");
		value.put("methodName", "getMessageListByUser");
		value.put("adddate", adddate);

		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", mBaby.getBabyid());
		}
		value.put("useraid", cObj.getUseraid());
		value.put("babyaid", cObj.getBabyaid());
		bat.execute(value);
	}

	/**
	 * 反馈列表
	 */
	public void getLatestCustomerServiceList() {
		BabyListObj mBaby = getBabyOneData();

		BaseAsyncTask<ArrayList<ChatObj>> bat = new BaseAsyncTask<ArrayList<ChatObj>>(
				this, $Gson$Types.newParameterizedTypeWithOwner(null,
						ArrayList.class, ChatObj.class),
				InterfaceFinals.INF_LATEST_CUSTOMER_SERVICE, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "" + pagenum);
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangycustomerhttpservice");
		value.put("methodName", "getLatestCustomerServiceList");
		value.put("adddate", adddate);

		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", mBaby.getBabyid());
		}

		bat.execute(value);
	}

	/**
	 * 提交反馈
	 */
	public void commitCustomerService(String content) {
		BabyListObj mBaby = getBabyOneData();

		BaseAsyncTask<ChatObj> bat = new BaseAsyncTask<ChatObj>(this,
				ChatObj.class, InterfaceFinals.INF_COMMIT_CUSTOMER_SERVICE, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangycustomerhttpservice");
		value.put("methodName", "commitCustomerService");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", mBaby.getBabyid());
		}
		value.put("content", content);

		bat.execute(value);
	}

	@Override
	public void onFail(BaseModel res) {
		super.onFail(res);
		onCancel(res);
	}

	@Override
	public void onCancel(BaseModel res) {
		lv_feed_back.onRefreshComplete();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!"1".equals(isApp)) {
				startActivity(LoadingActivity.class);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On the first call, creates the fragment and adds it to fl_comment; later calls only reset
	 * its hint and show it. Sent text goes to commitCustomerService or sendMessage, depending on
	 * type.
	 */
	private void showCommentKeyboard(String hint, final int parentPos,
			final int position) {
		FragmentManager cfm = getSupportFragmentManager();
		FragmentTransaction ft = cfm.beginTransaction();
		if (commFra == null) {
			commFra = CommentFragment.newInstance(hint, parentPos, position);
			commFra.setOnSendClickListener(new CommentFragment.OnSendClickListener() {
				@Override
				public void onSendClickListener(String msg, int parentPos,
						int position) {
					if ("1".equals(type)) {
						commitCustomerService(msg);
					} else {
						sendMessage(msg);
					}
					commFra.hideKeyBoardEmoji();
				}
			});
			ft.add(R.id.fl_comment, commFra);
		} else {
			commFra.setInputText(hint, parentPos, position);
			ft.show(commFra);
		}
		ft.commit();
	}
}
