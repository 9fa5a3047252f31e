/*
 * Displays one daily-read article and its comments, with collecting, tagging, sharing and
 * replying. getData reads the article from the intent and calls getDetails. The article reply
 * stores detailobj, fills the header and WebView through showTagData, and requests the current
 * comment page. Every request is a BaseAsyncTask tagged with an interface code, and onSuccess and
 * onFail switch on that code. Collect, comment and delete replies adjust the counters shown in the
 * header. Leaving through the back key or the left button returns those counters to the caller.
 */
package www.zsye.com.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.DetailsTodayAdapter;
import www.zsye.com.adapter.OnCustomListener;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.DetailCommentsObj;
import www.zsye.com.obj.DetailsTagObj;
import www.zsye.com.obj.DetailsTodayObj;
import www.zsye.com.obj.HomeDataListObj;
import www.zsye.com.obj.ShareObj;
import www.zsye.com.ui.albums.CommentFragment;
import www.zsye.com.ui.personal.HisInformationActivity;
import www.zsye.com.ui.share.ShareOptionDialog;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.StrParseUtil;

/**
 * 今日必读详情界面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class DetailsTodayActivity extends BaseInteractActivity implements
		View.OnClickListener {

	private View headview;
	private TextView tv_head_title;
	private TextView tv_from;// 来源
	private TextView tv_head_collect;
	private TextView tv_comments;
	private TextView tv_number;
	private TextView tv_reload;
	private TextView tv_biaoqian;
	protected ProgressDialog proDialog;
	protected DisplayImageOptions options;
	/**
	 * Starts from the article's iscollect flag in showTagData, flips on each successful collect or
	 * cancel reply, and is returned to the caller as "1" or "0".
	 */
	private boolean isCollect = false;
	private PullToRefreshListView lv_detail;
	private ArrayList<DetailCommentsObj> mList;
	private DetailsTodayAdapter mAdapter;
	private CommentFragment commFra;
	private WebView wv_handbooks;
	private LinearLayout ll_all_contents;
	private LinearLayout ll_failed;

	private HomeDataListObj mObj;
	private String evereadid;

	private String reqdate;

	/**
	 * One-based comment page. When page is 1, the comment reply replaces mList; any other page
	 * appends to it.
	 */
	private int page = 1;
	/**
	 * Index into mList of the comment whose delete was last confirmed; -1 means no delete has been
	 * confirmed yet.
	 */
	private int RelpyPosition = -1;
	/**
	 * Null until the article reply arrives; the share button checks for this before building its
	 * ShareObj.
	 */
	DetailsTodayObj detailobj;
	private LinearLayout ll_collect;
	private ImageView iv_head_collect;
	/**
	 * Collect count parsed from the article reply, then moved by one on each collect or cancel
	 * success.
	 */
	private long number;
	/**
	 * Single ShareObj reused by every share click; fields set by an earlier click stay unless
	 * overwritten.
	 */
	private ShareObj data;

	public DetailsTodayActivity() {
		super(R.layout.act_details_today);
	}

	@Override
	protected void getData() {
		mObj = (HomeDataListObj) getIntent().getSerializableExtra("data");

		evereadid = mObj.getDataid();

		reqdate = mObj.getReqdate();

		getDetails();
	}

	@SuppressLint("InflateParams")
	@Override
	protected void findView() {
		data = new ShareObj();

		tv_left.setText("返回");
		tv_left.setOnClickListener(this);

		tv_title.setText("今日必读");
		tv_right.setVisibility(View.GONE);

		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.ic_share_button);
		iv_right.setOnClickListener(this);

		// Inflated with no parent; it becomes the second row of the list, after the
		// pull-to-refresh header.
		headview = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.lv_head_details, null);

		lv_detail = (PullToRefreshListView) findViewById(R.id.lv_detail);
		lv_detail.getRefreshableView().addHeaderView(headview);
		mList = new ArrayList<DetailCommentsObj>();
		mAdapter = new DetailsTodayAdapter(this, mList);
		wv_handbooks = (WebView) findViewById(R.id.wv_handbooks);
		lv_detail.setAdapter(mAdapter);
		// Tapping a comment row starts a reply to that comment, passing the raw list position as
		// the target. For example, tapping position 5 gives mList index 3, so the hint names
		// comment 3's baby. When the reply is sent, submitComment(msg, 5) reads mList.get(3) as
		// the reply target.
		lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表前两项是刷新头和详情头，不对应评论
				if (position < 2 || position - 2 >= mList.size()) {
					return;
				}
				String hint = "回复" + mList.get(position - 2).getBabyaname();
				commFra.setInputText(hint, 0, position);
			}
		});

		// Unlike the row click, pos here is already an index into mList, so it is used without the
		// two-row offset.
		mAdapter.setOnCustomListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, final int pos) {
				switch (v.getId()) {
				case R.id.tv_item_delete:

					Dialog alertDialog = new AlertDialog.Builder(
							DetailsTodayActivity.this).setMessage("确认删除吗？")
							.setPositiveButton("删除", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the request is sent here. The row is removed in the
									// INF_DELETE_COMMENT branch of onSuccess, using the
									// RelpyPosition recorded on the next line.
									deleteComment(mList.get(pos).getAcskey());

									RelpyPosition = pos;
								}
							}).setNegativeButton("取消", null).create();
					alertDialog.show();
					break;
				// The "a" fields of a comment identify its author, so this opens the author's
				// profile page.
				case R.id.ll_material:
					BabyListObj huifuaObj = new BabyListObj();
					huifuaObj.setUserid(mList.get(pos).getUseraid());
					huifuaObj.setBabyid(mList.get(pos).getBabyaid());
					huifuaObj.setIsapp("1");
					startActivity(HisInformationActivity.class, huifuaObj);
					break;
				// The "b" fields identify the user the comment replied to, so this opens that
				// user's profile.
				case R.id.tv_be_reply:
					BabyListObj huifubObj = new BabyListObj();
					huifubObj.setUserid(mList.get(pos).getUserbid());
					huifubObj.setBabyid(mList.get(pos).getBabybid());
					huifubObj.setIsapp("1");
					startActivity(HisInformationActivity.class, huifubObj);
					break;

				default:
					break;
				}
			}
		});

		lv_detail
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down reloads from page 1, which clears mList when the reply
						// arrives. Pulling up asks for the next page, whose results are appended.
						page = 1;
						getCommentsList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						getCommentsList();
					}
				});

		tv_biaoqian = (TextView) findViewById(R.id.tv_biaoqian);
		tv_head_title = (TextView) headview.findViewById(R.id.tv_head_title);
		tv_from = (TextView) headview.findViewById(R.id.tv_from);
		tv_from.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				detailobj.setType("1");// 1是来源，2是标签
				startActivity(SourceActivity.class, detailobj);
			}
		});

		tv_head_collect = (TextView) headview.findViewById(R.id.tv_head_collect);
		tv_comments = (TextView) headview.findViewById(R.id.tv_comments);
		tv_number = (TextView) headview.findViewById(R.id.tv_number);

		tv_reload = (TextView) findViewById(R.id.tv_reload);
		iv_head_collect = (ImageView) headview
				.findViewById(R.id.iv_head_collect);
		ll_all_contents = (LinearLayout) findViewById(R.id.ll_all_contents);
		ll_failed = (LinearLayout) findViewById(R.id.ll_failed);
		ll_collect = (LinearLayout) headview.findViewById(R.id.ll_collect);

		// Collecting requires a logged-in user. isCollect decides whether this tap collects or
		// cancels; the flag itself changes only when the server reply succeeds.
		ll_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getUserData() != null) {
					if (!isCollect) {
						collectReadInfo();
					} else {
						cancelCollectReadInfo();
					}
				}else {
					showToast("请先登录");
					startActivity(LogModifyActivity.class);
				}
				
			}
		});

		// Passing position -1 sets up a top-level comment, so submitComment sends commenttype "1"
		// unless a row tap later sets a reply target.
		showCommentKeyboard("请输入评论", 0, -1);
	}

	/**
	 * Creates a new dialog on each call; closeDialog dismisses only the most recent one. The
	 * custom layout is set after show() and replaces the default progress content.
	 */
	public void showDialog() {
		proDialog = new ProgressDialog(this);
		proDialog.setCanceledOnTouchOutside(false);
		proDialog.show();
		proDialog.setContentView(R.layout.dia_progress);
	}

	/**
	 * Nulls the field after dismissing, so the second call from onFail or a later 100% progress
	 * event does nothing.
	 */
	private void closeDialog() {
		try {
			if (proDialog != null) {
				proDialog.dismiss();
				proDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void refreshView() {
		// The content stays hidden until showTagData or a comment reply makes it visible.
		ll_all_contents.setVisibility(View.GONE);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.build();

		WebSettings settings = wv_handbooks.getSettings();
		wv_handbooks.getSettings().setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		wv_handbooks.setClickable(false);
		// Reaching 100% load progress closes the dialog opened by getDetails.
		wv_handbooks.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					closeDialog();
				}
			}
		});

		// While a finger is down or moving, the list is told not to intercept touches, so the
		// WebView receives its own scroll gestures. ACTION_UP hands control back to the list.
		// Returning false lets the WebView still process every event.
		wv_handbooks.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lv_detail.requestDisallowInterceptTouchEvent(false);
				} else {
					lv_detail.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

	}

	// 给标签设置事件
	private class NoLineClickSpan extends ClickableSpan {
		DetailsTagObj mTag;

		public NoLineClickSpan(DetailsTagObj mTag) {

			this.mTag = mTag;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false); // 去掉下划线
		}

		@Override
		public void onClick(View widget) {
			DetailsTodayObj tagobj = new DetailsTodayObj();
			tagobj.setType("2");// 1是来源，2是标签

			tagobj.setSourceid(mTag.getAcskey());
			tagobj.setSourcename(mTag.getTagname());
			startActivity(SourceActivity.class, tagobj);

		}

	}

	/**
	 * Fills the header from the article object. Any iscollect value other than "0", including
	 * null, counts as collected.
	 */
	public void showTagData(DetailsTodayObj mObj) {

		ll_all_contents.setVisibility(View.VISIBLE);

		tv_head_title.setText(mObj.getSubject());
		
		String from = mObj.getSourcename();
		if (!TextUtils.isEmpty(from)) {
			tv_from.setText(from);
		}else {
			tv_from.setText("");
		}
		
		if ("0".equals(mObj.getIscollect())) {
			isCollect = false;
		} else {
			isCollect = true;
		}
		
		iv_head_collect.setSelected(isCollect);
		number = StrParseUtil.parseLong(mObj.getCollectcount());
		tv_head_collect.setText(number + "");
		tv_comments.setText(mObj.getCommentcount());
		tv_number.setText("共" + mObj.getCommentcount() + "条");
		if (mObj.getContent() != null) {
			// The HTML is loaded with an empty base URL, so only the inline content is rendered.
			wv_handbooks.loadDataWithBaseURL("", mObj.getContent(),
					"text/html", "utf-8", "");
		}
		ArrayList<DetailsTagObj> tags = mObj.getTagList();
		// Tag names are joined by a full-width comma plus a space, which is two characters. The
		// span loop below depends on that separator length.
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < tags.size(); i++) {
			if (i == 0) {
				str.append(tags.get(i).getTagname());
			} else {
				str.append("， ");
				str.append(tags.get(i).getTagname());
			}

		}

		SpannableStringBuilder msp = new SpannableStringBuilder(str);
		int location = 0;
		// 循环绑定被点击字符的位置和点击事件；
		for (int i = 0; i < tags.size(); i++) {

			msp.setSpan(new NoLineClickSpan(tags.get(i)), location, location
					+ tags.get(i).getTagname().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			location = location + 2 + tags.get(i).getTagname().length();
		}
		tv_biaoqian.setText(msp);
		// Without LinkMovementMethod, the ClickableSpans would not receive taps.
		tv_biaoqian.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(BaseModel res) {
		// Every reply, of any kind, first ends the pull-to-refresh animation.
		onCancel(res);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_COMMENT: // 评论列表
			ArrayList<DetailCommentsObj> result = (ArrayList<DetailCommentsObj>) res
					.getResult();

			if (page == 1)
				mList.clear();

			// An empty or null page leaves mList as it is. After a page-1 clear, though, the list
			// ends up empty.
			if (result == null || result.isEmpty()) {

			} else {
				mList.addAll(result);
			}
			mAdapter.notifyDataSetChanged();

			ll_all_contents.setVisibility(View.VISIBLE);
			ll_failed.setVisibility(View.GONE);
			tv_reload.setOnClickListener(null);
			break;

		case InterfaceFinals.INF_GET_READ_INFO: // 必读详情
			detailobj = (DetailsTodayObj) res.getResult();
			// The comment request is sent before the header is filled. It uses the current page
			// value, which is 1 on first load.
			getCommentsList();
			showTagData(detailobj);

			break;
		case InterfaceFinals.INF_GET_COLLECT_READ_INFO: // 收藏成功
			showToast("收藏成功");
			// A successful collect flips the flag and adds one to the displayed count. The cancel
			// branch below mirrors this and subtracts one.
			isCollect =isCollect ? false:true;
			
			iv_head_collect.setSelected(isCollect);
			
			number += 1;
			tv_head_collect.setText(number + "");

			break;
		case InterfaceFinals.INF_GET_CANCEL_COLLECT: // 取消收藏成功
			isCollect =isCollect ? false:true;
			iv_head_collect.setSelected(isCollect);
			showToast("取消收藏成功");
			number -= 1;
			tv_head_collect.setText(number + "");

			break;
		case InterfaceFinals.INF_GET_SUBMIT_COMMENT: // 提交评论
			DetailCommentsObj newObj = (DetailCommentsObj) res.getResult();
			// The new total comes from the count text currently shown, not from the server reply.
			// For example, "4" becomes 5 in both the header and the "共…条" label.
			String count = tv_comments.getText().toString().trim();
			long countlong = StrParseUtil.parseLong(count);

			tv_comments.setText((countlong + 1) + "");

			tv_number.setText("共" + (countlong + 1) + "条");

			mList.add(newObj);// 添加一条数据
			mAdapter.notifyDataSetChanged();

			// mList.size() + 2 skips the two header rows. With 4 comments after the add, this
			// selects position 6.
			lv_detail.getRefreshableView().setSelection(mList.size() + 2);

			// countlong is the count before this comment was added, so the first comment on an
			// article gets the first message and every later one gets the second.
			if (countlong == 0)
				showToast("恭喜获得2个福币！");
			else
				showToast("恭喜获得1个福币！");

			break;

		case InterfaceFinals.INF_DELETE_COMMENT: // 删除评论成功
			if (RelpyPosition != -1) {
				mList.remove(RelpyPosition);
			}
			mAdapter.notifyDataSetChanged();

			String countnum = tv_comments.getText().toString().trim();
			long countnumlong = StrParseUtil.parseLong(countnum);

			// The counters drop only while they are at least 1, so they never go below zero.
			if (countnumlong >= 1) {
				tv_number.setText("共" + (countnumlong - 1) + "条");
				tv_comments.setText((countnumlong - 1) + "");

			}

			break;
		}

	}

	@Override
	public void onFail(BaseModel res) {
		onCancel(res);
		switch (res.getInfCode()) {
		// Only code 0, the comment list and the article details switch to the failure panel and
		// make reload clickable. Collect, submit and delete failures leave the screen unchanged.
		// The progress dialog is closed in every case.
		case 0:
		case InterfaceFinals.INF_GET_COMMENT:
		case InterfaceFinals.INF_GET_READ_INFO:
			ll_all_contents.setVisibility(View.GONE);
			ll_failed.setVisibility(View.VISIBLE);
			tv_reload.setOnClickListener(this);
			break;
		}
		closeDialog();
	}

	// 删除评论，需要评论ID
	public void deleteComment(String commentid) {
		// The INF_DELETE_COMMENT code attached here is the one that routes the reply to the delete
		// branch of onSuccess. beanName and methodName select the server operation.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this,
				Object.class, InterfaceFinals.INF_DELETE_COMMENT, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "zhangyreadhttpservice");
		value.put("methodName", "deleteComment");
		value.put("commentid", commentid);
		task.execute(value);
	}

	// 发表评论
	public void submitComment(String content, int position) {
		BaseAsyncTask<DetailCommentsObj> task = new BaseAsyncTask<DetailCommentsObj>(
				this, DetailCommentsObj.class, InterfaceFinals.INF_GET_SUBMIT_COMMENT, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");// 第几页
		value.put("pagesize", OtherFinals.PAGE_SIZE);// 每页多少条
		value.put("beanName", "zhangyreadhttpservice");
		value.put("methodName", "submitComment");

		if (getUserData() != null) {
			value.put("useraid", getUserData().getUserid());
			value.put("babyaid", getBabyOneData().getBabyid());
		}
		value.put("evereadid", evereadid);
		// A position of 0 or more is a list position from a row tap, so the two header rows are
		// subtracted to find the comment being replied to. Its author becomes the reply target.
		if (position >= 0) {
			DetailCommentsObj obj = mList.get(position - 2);
			value.put("userbid", obj.getUseraid());
			value.put("babybid", obj.getBabyaid());
			value.put("commenttype", "2");
		} else {
			value.put("commenttype", "1");// 1评论文章，2回复评论
		}

		value.put("recontent", content);
		task.execute(value);
	}

	/**
	 * 取消收藏文章
	 */
	public void cancelCollectReadInfo() {
		// Uses the same parameters as collectReadInfo; only the method name and the interface code
		// differ.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this,
				Object.class, InterfaceFinals.INF_GET_CANCEL_COLLECT, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");// 第几页
		value.put("pagesize", OtherFinals.PAGE_SIZE);// 每页多少条
		value.put("beanName", "zhangyreadhttpservice");
		value.put("methodName", "cancelCollectReadInfo");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
		}
		value.put("babyid", getBabyOneData().getBabyid());
		value.put("evereadid", evereadid);
		task.execute(value);
	}

	/**
	 * 收藏文章
	 */
	public void collectReadInfo() {
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this,
				Object.class, InterfaceFinals.INF_GET_COLLECT_READ_INFO, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");// 第几页
		value.put("pagesize", OtherFinals.PAGE_SIZE);// 每页多少条
		value.put("beanName", "zhangyreadhttpservice");
		value.put("methodName", "collectReadInfo");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
		}
		value.put("babyid", getBabyOneData().getBabyid());
		value.put("evereadid", evereadid);
		task.execute(value);
	}

	public void getDetails() {
		BaseAsyncTask<DetailsTodayObj> task = new BaseAsyncTask<DetailsTodayObj>(
				this, DetailsTodayObj.class, InterfaceFinals.INF_GET_READ_INFO, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");// 第几页
		value.put("reqdate", reqdate + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);// 每页多少条
		value.put("beanName", "zhangyreadhttpservice");
		value.put("methodName", "getReadInfo");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
		}
		value.put("babyid", getBabyOneData().getBabyid());
		value.put("evereadid", evereadid);
		task.execute(value);
		// The dialog opened here is closed when the WebView reaches 100% or when a request fails.
		showDialog();
	}

	public void getCommentsList() {
		// Builds the generic ArrayList<DetailCommentsObj> type at runtime, because a class literal
		// cannot carry the element type the reply must be parsed into.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null,
				ArrayList.class, DetailCommentsObj.class);
		BaseAsyncTask<ArrayList<DetailCommentsObj>> task = new BaseAsyncTask<ArrayList<DetailCommentsObj>>(
				this, t, InterfaceFinals.INF_GET_COMMENT, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page + "");// 第几页
		value.put("pagesize", OtherFinals.PAGE_SIZE);// 每页多少条

		value.put("beanName", "zhangyreadhttpservice");
		value.put("methodName", "getCommentList");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
		}
		value.put("babyid", getBabyOneData().getBabyid());
		value.put("evereadid", evereadid);
		task.execute(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			// Returns the displayed comment count, the collect count and the collect flag as
			// strings. The back-key handler sends the same extras.
			Intent intent = new Intent();
			intent.putExtra("comments", tv_comments.getText().toString()
					.trim());
			intent.putExtra("collect", tv_head_collect.getText().toString()
					.trim());
			if (isCollect) {
				intent.putExtra("iscollect", "1");
			} else {
				intent.putExtra("iscollect", "0");
			}
			// The caller receives the comment count, collect count and collect flag as strings.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_reload:
			// Reloading the article also reloads comments, because the article reply triggers
			// getCommentsList.
			getDetails();
			break;
		case R.id.iv_right:
			if (detailobj != null) {

				data.setContent(detailobj.getSubject());
				// The image and share type are set only when the article has a big picture;
				// otherwise the reused ShareObj keeps whatever was set earlier.
				if (detailobj.getBigPicList().size() > 0) {
					data.setImageUrl(detailobj.getBigPicList().get(0));
					data.setFenxiangtype("1");
				}
				data.setUrl(detailobj.getShareurl());
				data.setTitle("掌上育儿-今日必读");
				startActivity(ShareOptionDialog.class, data);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not auto-repeats, returns results and finishes. The method
		// returns false for every key and does not call the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {

			Intent intent = new Intent();
			intent.putExtra("comments", tv_comments.getText().toString()
					.trim());
			intent.putExtra("collect", tv_head_collect.getText().toString()
					.trim());
			if (isCollect) {
				intent.putExtra("iscollect", "1");
			} else {
				intent.putExtra("iscollect", "0");
			}

			setResult(RESULT_OK, intent);
			finish();
		}

		return false;

	}

	@Override
	public void onCancel(BaseModel res) {
		// Stops the pull-to-refresh animation; both onSuccess and onFail call this first.
		lv_detail.onRefreshComplete();

	}

	/**
	 * 显示评论键盘
	 */
	private void showCommentKeyboard(String hint, int parentPos, int position) {
		// The first call creates the input fragment, attaches the send listener and adds it to
		// fl_comment. Later calls reuse that fragment, update its hint and reply target, and show
		// it.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		if (commFra == null) {
			commFra = CommentFragment.newInstance(hint, parentPos, position);
			commFra.setOnSendClickListener(new CommentFragment.OnSendClickListener() {

				@Override
				public void onSendClickListener(String msg, int parentPos,
						int position) {
					// A comment is submitted only for a logged-in user; otherwise the login screen
					// opens. The keyboard and emoji panel are hidden in both cases.
					if (getUserData() != null) {
						submitComment(msg, position);
					}else {
						showToast("请先登录");
						startActivity(LogModifyActivity.class);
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
