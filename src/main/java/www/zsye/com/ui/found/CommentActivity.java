/*
 * Shows a paged comment list with pull-to-refresh: pulling down reloads from page 1 and pulling up
 * asks for the next page. Each reply replaces or extends mList, which the adapter shares. The
 * write button opens the writing screen for logged-in users and reloads page 1 when it returns
 * RESULT_OK; other users are sent to login.
 */
package www.zsye.com.ui.found;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.CommentAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.CommentObj;
import www.zsye.com.ui.signin.LogModifyActivity;

public class CommentActivity extends BaseInteractActivity implements
		View.OnClickListener {

	private PullToRefreshListView lv_comment;

	private TextView tv_comment;

	private CommentAdapter adapter;

	private ArrayList<CommentObj> mList;

	/**
	 * 1-based page index sent with each request; a reply arriving while it is 1 replaces the list
	 * instead of appending to it.
	 */
	private int page = 1;

	public CommentActivity() {
		super(R.layout.act_comment_list);
	}

	@Override
	protected void getData() {
		getCommentList();
	}

	@Override
	protected void findView() {
		lv_comment = (PullToRefreshListView) findViewById(R.id.lv_comment);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_comment.setOnClickListener(this);
		// The adapter holds this same list, so later changes only need notifyDataSetChanged.
		mList = new ArrayList<CommentObj>();
		adapter = new CommentAdapter(this, mList);
		lv_comment.setAdapter(adapter);
		lv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 1;
				getCommentList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Incremented before the request and not rolled back on failure or on an empty
				// page, so the next pull-up asks for the page after it.
				page++;
				getCommentList();
			}
		});
	}

	@Override
	protected void refreshView() {
		tv_title.setText("\u8bc4\u8bba");
		tv_left.setText("\u8fd4\u56de");
	}

	public void getCommentList() {
		// Builds the runtime type ArrayList<CommentObj> for the reply to be parsed into a typed
		// list.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null,
				ArrayList.class, CommentObj.class);
		BaseAsyncTask<ArrayList<CommentObj>> task = new BaseAsyncTask<ArrayList<CommentObj>>(
				this, t, InterfaceFinals.INF_GET_COMMENT_LIST, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangydoctorhttpservice");
		value.put("methodName", "getCommentList");
		// The list is still requested without a login; user and baby ids are added only when a
		// user is present.
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		task.execute(value);
	}

	@Override
	public void onSuccess(BaseModel res) {
		// Ends the pull indicator first, whatever the reply.
		onCancel(res);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_COMMENT_LIST:
			ArrayList<CommentObj> comment = (ArrayList<CommentObj>) res
					.getResult();
			// Example: a page 1 reply clears old rows before adding; an empty page 3 reply keeps
			// pages 1 and 2 and only shows the none toast.
			if (page == 1)
				mList.clear();
			if (comment == null || comment.isEmpty())
				showToast(getString(R.string.err_none));
			else
				mList.addAll(comment);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(BaseModel res) {
		super.onFail(res);
		onCancel(res);
	}

	/**
	 * Reached from both onSuccess and onFail, so the pull indicator ends on either outcome.
	 */
	@Override
	public void onCancel(BaseModel res) {
		lv_comment.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			page = 1;
			getCommentList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_comment:
			if (getUserData() != null)
				startActivityForResult(WriteCommentActivity.class, null, 1);
			else {
				showToast("\u8bf7\u5148\u767b\u5f55");
				startActivity(LogModifyActivity.class);
			}
			break;
		default:
			break;
		}
	}
}
