/*
 * Shows one question with its replies and lets the user answer it, reply to a reply, like, adopt
 * and delete. getData reads the question passed in the intent and requests its details. That
 * response requests the reply list and fills the list header, and later responses change
 * mQuestionList and refresh the adapter in place. Each request goes through a BaseAsyncTask, and
 * onSuccess or onFail picks the matching case by interface code. PraiseView, IntPraise,
 * RelpyPosition and isadopt carry state from the tap that sends a request to the handler of its
 * response.
 */
package www.zsye.com.ui.qa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.OnCustomListener;
import www.zsye.com.adapter.QuestionDetailsAdapter;
import www.zsye.com.adapter.QuestionGVAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.AlbumsObj;
import www.zsye.com.obj.AlbumsyearObj;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.MyAlbumsObj;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.obj.QuestionReplyObj;
import www.zsye.com.ui.LoadingActivity;
import www.zsye.com.ui.albums.BigPhotoActivity;
import www.zsye.com.ui.albums.CommentFragment;
import www.zsye.com.ui.personal.HisInformationActivity;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.StrParseUtil;
import www.zsye.com.widget.ExpressionUtil;
import www.zsye.com.widget.NoScrollGridView;

public class QuestionDetailActivity extends BaseInteractActivity implements
		View.OnClickListener {

	/**
	 * Pull-to-refresh list: headview is its header and the replies are its rows.
	 */
	private PullToRefreshListView lv_question_detail;
	private NoScrollGridView gv_question_detail;

	private TextView tv_delete;

	/**
	 * Replies in display order, shared with mAdapter. Positions given by the adapter's custom
	 * listener index this list directly.
	 */
	private ArrayList<QuestionReplyObj> mQuestionList;
	private TextView tv_number;

	private QuestionGVAdapter GAdapter;
	private QuestionDetailsAdapter mAdapter;
	// 图片列表
	private ArrayList<String> mPhotoList;
	private String isadopt = "-1";
	private String questionid;// qa id
	/**
	 * One-based page of replies last requested. A response for page 1 replaces the list; a
	 * response for any later page is appended.
	 */
	private int page = 1;
	/**
	 * QObj is the question from the intent and supplies questionid, isApp and the asker's ids.
	 * QuestionDetail holds the server copy that fills the header.
	 */
	private QuestionObj QObj, QuestionDetail;

	protected DisplayImageOptions options;

	private ImageView iv_que_head;
	private TextView tv_que_name, tv_que_birthday, tv_que_money, tv_que_time,
			tv_que_title, tv_que_content;
	private ImageView iv_que_money;

	private View headview;

	/**
	 * Unless this is "1", leaving the screen by back, the title bar or a successful question
	 * delete starts LoadingActivity first.
	 */
	private String isApp = "1";
	private View PraiseView;
	/**
	 * A value of -1 means no row has been chosen yet.
	 */
	private int IntPraise = -1;
	private int RelpyPosition = -1;

	public QuestionDetailActivity() {
		super(R.layout.act_question_detail);
	}

	@Override
	protected void getData() {
		// The "data" extra must be a QuestionObj. QObj is also handed to QuestionDetailsAdapter in
		// findView, so it has to be set before the adapter is built.
		QObj = (QuestionObj) getIntent().getSerializableExtra("data");
		questionid = QObj.getQuestionid();
		isApp = QObj.getIsapp();
		getQuestionInfo();
	}

	@SuppressLint("InflateParams")
	@Override
	protected void findView() {
		// Header image options: memory and disk cache, a default drawable for an empty or failed
		// URI, RGB_565 bitmaps and corners rounded with radius 10.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.def_big_ordinary_users)
				.showImageOnFail(R.drawable.def_big_ordinary_users)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		// Inflated without a parent because it is attached as a list header further down, not to
		// the activity layout.
		headview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.lv_head_question_details, null);
		gv_question_detail = (NoScrollGridView) headview
				.findViewById(R.id.gv_question_detail);

		iv_que_head = (ImageView) headview.findViewById(R.id.iv_que_head);
		iv_que_head.setOnClickListener(this);
		iv_que_money = (ImageView) headview.findViewById(R.id.iv_que_money);
		tv_que_name = (TextView) headview.findViewById(R.id.tv_que_name);
		tv_que_name.setOnClickListener(this);
		tv_delete = (TextView) headview.findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(this);
		tv_que_birthday = (TextView) headview
				.findViewById(R.id.tv_que_birthday);
		// The delete button shows only when the current baby's ismj value is "1"; otherwise it is
		// GONE and takes no space.
		if ("1".equals(getBabyOneData().getIsmj())) {
			tv_delete.setVisibility(View.VISIBLE);
		} else {
			tv_delete.setVisibility(View.GONE);
		}
		tv_que_money = (TextView) headview.findViewById(R.id.tv_que_money);
		tv_que_time = (TextView) headview.findViewById(R.id.tv_que_time);
		tv_que_title = (TextView) headview.findViewById(R.id.tv_que_title);
		tv_que_content = (TextView) headview.findViewById(R.id.tv_que_content);
		tv_number = (TextView) headview.findViewById(R.id.tv_number);
		mPhotoList = new ArrayList<String>();
		GAdapter = new QuestionGVAdapter(QuestionDetailActivity.this,
				mPhotoList);
		gv_question_detail.setAdapter(GAdapter);
		gv_question_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Wraps every photo URL in one MyAlbumsObj so BigPhotoActivity receives a single
				// album at position 0. The tapped grid index becomes the start index; for example,
				// tapping the third image passes index 2.
				ArrayList<MyAlbumsObj> mList_photo = new ArrayList<MyAlbumsObj>();
				MyAlbumsObj obj = new MyAlbumsObj();
				ArrayList<AlbumsyearObj> picList = new ArrayList<AlbumsyearObj>();
				for (int i = 0; i < mPhotoList.size(); i++) {
					AlbumsyearObj mObj = new AlbumsyearObj();
					mObj.setBpicurl(mPhotoList.get(i));
					picList.add(mObj);
				}
				obj.setPhotoList(picList);
				mList_photo.add(obj);

				AlbumsObj objs = new AlbumsObj();
				objs.setDetail(true);
				objs.setPosition(0);
				objs.setIndex(pos);
				objs.setAlbumslist(mList_photo);
				objs.setClick(false);
				startActivity(BigPhotoActivity.class, objs);
			}

		});

		// The header is added before setAdapter, so it appears above the reply rows.
		lv_question_detail = (PullToRefreshListView) findViewById(R.id.lv_question_detail);
		lv_question_detail.getRefreshableView().addHeaderView(headview);
		mQuestionList = new ArrayList<QuestionReplyObj>();
		QuestionDetail = new QuestionObj();
		mAdapter = new QuestionDetailsAdapter(QuestionDetailActivity.this,
				mQuestionList, QObj);
		lv_question_detail.setAdapter(mAdapter);

		lv_question_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are header rows, so replies start at position 2. For example,
				// tapping position 3 targets mQuestionList index 1, and commFra records that index
				// so the next send is a reply to it.
				if (position > 1) {
					String hint = "回复" + mQuestionList.get(position - 2).getBabyaname();
					commFra.setInputText(hint, 0, position - 2);
				}
			}
		});
		mAdapter.setOnCustomListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(final View v, final int position) {
				switch (v.getId()) {
				case R.id.tv_item_delete:
					AlertDialog alertDialog = new AlertDialog.Builder(
							QuestionDetailActivity.this)
							.setTitle("提示")
							.setMessage("确认删除吗？")
							.setPositiveButton("删除",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											v.setClickable(false);
											deleteQuestionReply(mQuestionList
													.get(position).getRelpyid());
											// RelpyPosition records which row the delete response should
											// remove.
											RelpyPosition = position;
										}
									}).setNegativeButton("取消", null).create();
					alertDialog.show();
					break;
				// Avatar and name open the profile of the row's useraid and babyaid. ll_reply
				// below uses the row's userbid and babybid instead.
				case R.id.iv_item_head:
				case R.id.tv_reply_name:
					// Logged-out users are sent to login instead of the profile.
					if (getUserData() == null) {
						showToast("请先登录");
						startActivity(LogModifyActivity.class);
					} else {
						BabyListObj huifubObj = new BabyListObj();
						huifubObj.setUserid(mQuestionList.get(position)
								.getUseraid());
						huifubObj.setBabyid(mQuestionList.get(position)
								.getBabyaid());
						huifubObj.setIsapp("1");
						startActivity(
								HisInformationActivity.class,
								huifubObj);
					}
					break;
				case R.id.tv_reply_adopt:
					// isadopt works as a guard: only "-1" allows a request. It is set to "1" while
					// the request runs and reset to "-1" on success or failure.
					if ("-1".equals(isadopt)) {
						adoptReplay(mQuestionList.get(position).getRelpyid());
						isadopt = "1";
					}
					break;
				case R.id.iv_reply_like:
					if (getUserData() == null) {
						showToast("请先登录");
						startActivity(LogModifyActivity.class);
					} else {
						v.setClickable(false);
						// Only one like request is tracked. PraiseView and IntPraise remember the
						// tapped view and row, so the like responses can re-enable the view and
						// update that row.
						PraiseView = v;
						IntPraise = position;
						// The current ispraise value decides the request: "1" sends a cancel, and
						// any other value sends a like.
						if ("1".equals(mQuestionList.get(position).getIspraise())) {
							// 取消点赞
							cancelSavePraise(mQuestionList.get(position)
									.getRelpyid());
						} else {
							// 点赞
							savePraise(mQuestionList.get(position).getRelpyid());
						}
					}

					break;
				case R.id.ll_reply:
					if (getUserData() == null) {
						showToast("请先登录");
						startActivity(LogModifyActivity.class);
					} else {
						BabyListObj huifuaObj = new BabyListObj();
						huifuaObj.setUserid(mQuestionList.get(position)
								.getUserbid());
						huifuaObj.setBabyid(mQuestionList.get(position)
								.getBabybid());
						huifuaObj.setIsapp("1");
						startActivity(
								HisInformationActivity.class,
								huifuaObj);
					}
					break;
				}
			}
		});
		// Pull down reloads from page 1. Pull up asks for the next page; the response handler
		// appends it.
		lv_question_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getQuestionReplyList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				getQuestionReplyList();
			}
		});
		
		// Starts the input with position -1, so a send made without choosing a row goes out as a
		// commenttype "1" answer to the question.
		showCommentKeyboard("我要回答", 0, -1);
	}

	@Override
	protected void refreshView() {
		// tv_left and tv_title come from the base activity. The left button is handled in onClick
		// below.
		tv_left.setText("返回");
		tv_left.setOnClickListener(this);
		tv_title.setText("问答详情");

	}

	/**
	 * 显示问答信息
	 */
	public void showQuestionData(QuestionObj qObj) {
		// The image URL is the server root, then "/zhangy", then the relative spicurl.
		ImageLoader.getInstance().displayImage(
				InterfaceFinals.SERVER + "/zhangy" + qObj.getSpicurl(), iv_que_head, options);
		tv_que_name.setText(qObj.getBabyname());
		String time1 = qObj.getBabydate();
		String time2 = qObj.getAdddate();
		// The birthday line is built by DateUtil from the baby date and the question's add date.
		SpannableStringBuilder dates = DateUtil
				.calculateAgeWithBeginDate(time1, time2, 1);
		tv_que_birthday.setText(dates);
		String score = qObj.getScore();
		// With no score the coin icon becomes INVISIBLE, which keeps its space so the row layout
		// does not shift.
		if (TextUtils.isEmpty(score)) {
			iv_que_money.setVisibility(View.INVISIBLE);
			tv_que_money.setText("");
		} else {
			iv_que_money.setVisibility(View.VISIBLE);
			tv_que_money.setText(score);
		}
		tv_que_time.setText(qObj.getAdddate());
		// Commentcount is kept as text and adjusted locally on reply and delete, not
		// refetched.
		Commentcount = qObj.getCommentcount();
		tv_number.setText("共" + Commentcount + "条");
		String title = "";
		// A status of "1" prefixes the title with a bracketed marker.
		if ("1".equals(qObj.getStatus())) {
			title = "【已解决】" + qObj.getTitle();
		} else {
			title = qObj.getTitle();
		}
		tv_que_title.setText(title);
		String str = qObj.getContent();
		try {
			// The pattern matches bracketed tokens made of ASCII letters, digits or CJK
			// characters, such as "[abc]". If ExpressionUtil throws, the content view keeps its
			// previous text.
			SpannableString spannableString = ExpressionUtil
					.getExpressionString(this, str,
							"\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]",
							tv_que_content);
			tv_que_content.setText(spannableString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The grid's backing list is cleared and refilled rather than replaced, because GAdapter
		// holds this same list object.
		mPhotoList.clear();
		mPhotoList.addAll(qObj.getPicList());
		GAdapter.notifyDataSetChanged();
	}

	/**
	 * Reply count as text. It is parsed, changed by one, and written back together with tv_number.
	 */
	private String Commentcount = "0";

	@Override
	public void onSuccess(BaseModel res) {
		// onCancel ends the pull-to-refresh indicator first, whichever request answered.
		onCancel(res);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_DELETE_QUESTION:
			// 删除问答
			showToast(res.getError_msg());
			// As with the back button, LoadingActivity is started before finish when isApp is not
			// "1".
			if (!"1".equals(isApp)) {
				startActivity(LoadingActivity.class);
			}
			finish();
			break;
		case InterfaceFinals.INF_GET_QUESTION_INFO:
			// 获取问答信息
			QuestionDetail = (QuestionObj) res.getResult();
			getQuestionReplyList();
			showQuestionData(QuestionDetail);
			break;
		case InterfaceFinals.INF_GET_QUESTION_REPLY_LIST:
			// 评论列表
			@SuppressWarnings("unchecked")
			ArrayList<QuestionReplyObj> result = (ArrayList<QuestionReplyObj>) res
					.getResult();
			// A first-page response replaces the rows. A later page is appended; for example, page
			// 3 goes after the rows of pages 1 and 2. A null or empty result adds nothing.
			if (page == 1) {
				mQuestionList.clear();
			}
			if (result != null && !result.isEmpty()) {
				mQuestionList.addAll(result);
			}
			mAdapter.notifyDataSetChanged();
			break;
		case InterfaceFinals.INF_QUE_SAVE_PRAISE:
			// 点赞
			PraiseView.setClickable(true);
			showToast(res.getError_msg());
			mQuestionList.get(IntPraise).setIspraise("1");
			String count = mQuestionList.get(IntPraise).getPraisecount();
			int IntCount = StrParseUtil.parseInt(count);
			mQuestionList.get(IntPraise).setPraisecount((1 + IntCount) + "");
			mAdapter.notifyDataSetChanged();
			break;
		case InterfaceFinals.INF_QUE_CANCEL_SAVE_PRAISE:
			// 取消点赞
			PraiseView.setClickable(true);
			showToast(res.getError_msg());
			mQuestionList.get(IntPraise).setIspraise("0");
			String Pcount = mQuestionList.get(IntPraise).getPraisecount();
			int IntPCount = StrParseUtil.parseInt(Pcount);
			// The count is lowered only when it is above zero, so "0" stays "0".
			if (IntPCount > 0) {
				mQuestionList.get(IntPraise)
						.setPraisecount((IntPCount - 1) + "");
			}
			mAdapter.notifyDataSetChanged();
			break;
		case InterfaceFinals.INF_QUE_REPLAY_QUESTION:
			// 回复
			QuestionReplyObj newObj = (QuestionReplyObj) res.getResult();
			// The count is raised by one, for example "7" becomes "8". The value before the
			// increase is kept in countlong for the toast choice below.
			long countlong = StrParseUtil.parseLong(Commentcount);
			tv_number.setText("共" + (countlong + 1) + "条");
			Commentcount = (countlong + 1) + "";
			// If the first row's recostatus is "1" and at least two rows exist, the new reply goes
			// at index 1 so that row stays first. Otherwise it goes at index 0. For example,
			// [A(recostatus 1), B] becomes [A, new, B].
			if (mQuestionList != null && !mQuestionList.isEmpty() && mQuestionList.size()>1 && "1".equals(mQuestionList.get(0).getRecostatus())) {
				mQuestionList.add(1, newObj);
			} else {
				mQuestionList.add(0, newObj);
			}
			mAdapter.notifyDataSetChanged();
			// A different toast is shown when this reply is the first one, that is when the count
			// was 0 before it.
			if(countlong==0){
				showToast("恭喜获得2个福币！");
			}else{
				showToast("恭喜获得1个福币！");
			}
			break;
		case InterfaceFinals.INF_QUE_ADOPT_REPLAY:
			// 采纳
			isadopt = "-1";
			showToast(res.getError_msg());
			// The replies are reloaded from the first page, so they replace the pages shown.
			page = 1;
			getQuestionInfo();
			break;
		case InterfaceFinals.INF_DELETE_QUESTION_REPLEY:
			// 删除问答评论
			if (RelpyPosition != -1) {
				mQuestionList.remove(RelpyPosition);
			}
			mAdapter.notifyDataSetChanged();
			long countnumlong = StrParseUtil.parseLong(Commentcount);
			if (countnumlong >= 1) {
				tv_number.setText("共" + (countnumlong - 1) + "条");
				Commentcount = (countnumlong - 1) + "";
			}
			break;
		}
	}

	@Override
	public void onFail(BaseModel res) {
		// Undoes the per-request state on failure: it re-enables the like view, clears the adopt
		// guard and re-enables the question delete button. It then hands the result to the base
		// class.
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_QUE_SAVE_PRAISE:
			PraiseView.setClickable(true);
			break;
		case InterfaceFinals.INF_QUE_CANCEL_SAVE_PRAISE:
			PraiseView.setClickable(true);
			break;
		case InterfaceFinals.INF_QUE_ADOPT_REPLAY:
			isadopt = "-1";
			break;
		case InterfaceFinals.INF_DELETE_QUESTION:
			tv_delete.setClickable(true);
			break;
		}
		super.onFail(res);
	}

	/**
	 * 删除问答评论
	 */
	public void deleteQuestionReply(String replyid) {
		// Sends a request only when a user is logged in; otherwise the task is built but never
		// executed.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(
				QuestionDetailActivity.this, Object.class, InterfaceFinals.INF_DELETE_QUESTION_REPLEY, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "zhangyquestionhttpservice");
		value.put("methodName", "deleteQuestionReply");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
			value.put("replyid", replyid);
			task.execute(value);
		}
	}

	/**
	 * 删除问答
	 */
	public void deleteQuestion() {
		// On success the response handler toasts the message and finishes the activity.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(
				QuestionDetailActivity.this, Object.class, InterfaceFinals.INF_DELETE_QUESTION, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "zhangyquestionhttpservice");
		value.put("methodName", "deleteQuestion");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
			value.put("questionid", questionid);
			task.execute(value);
		}
	}

	/**
	 * 采纳
	 */
	public void adoptReplay(String replyid) {
		// The response carries no row data that is used; the success handler reloads everything
		// from page 1 instead.
		BaseAsyncTask<QuestionReplyObj> task = new BaseAsyncTask<QuestionReplyObj>(
				QuestionDetailActivity.this, QuestionReplyObj.class, InterfaceFinals.INF_QUE_ADOPT_REPLAY, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "zhangyquestionhttpservice");
		value.put("methodName", "adoptReplay");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
			value.put("questionid", questionid);
			value.put("replyid", replyid);
			task.execute(value);
		}
	}

	/**
	 * 回答
	 */
	public void replayQuestion(String content, int position) {
		// Sends nothing when logged out. The sender is always useratype "1".
		BaseAsyncTask<QuestionReplyObj> task = new BaseAsyncTask<QuestionReplyObj>(
				QuestionDetailActivity.this, QuestionReplyObj.class, InterfaceFinals.INF_QUE_REPLAY_QUESTION, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "zhangyquestionhttpservice");
		value.put("methodName", "replayQuestion");
		if (getUserData() != null) {
			value.put("useraid", getUserData().getUserid());
			value.put("babyaid", getBabyOneData().getBabyid());
			value.put("questionid", questionid);
			value.put("recontent", content);
			// A position of 0 or more means a reply to that row. The row's a-side ids become the
			// b-side target ids, its useratype becomes userbtype, and commenttype is "2". A
			// negative position posts an answer to the question with commenttype "1".
			if (position >= 0) {
				QuestionReplyObj obj = mQuestionList.get(position);
				value.put("userbid", obj.getUseraid());
				value.put("babybid", obj.getBabyaid());
				value.put("replyid", obj.getRelpyid());
				value.put("userbtype", obj.getUseratype());
				value.put("commenttype", "2");
			} else {
				value.put("commenttype", "1");
			}
			value.put("useratype", "1");
			task.execute(value);
		}
	}

	/**
	 * 问答信息
	 */
	public void getQuestionInfo() {
		// Runs even when logged out; user and baby ids are added only when a user exists.
		BaseAsyncTask<QuestionObj> task = new BaseAsyncTask<QuestionObj>(
				QuestionDetailActivity.this, QuestionObj.class, InterfaceFinals.INF_GET_QUESTION_INFO, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "zhangyquestionhttpservice");
		value.put("methodName", "getQuestionInfo");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		value.put("questionid", questionid);
		task.execute(value);
	}

	/**
	 * 评论列表
	 */
	public void getQuestionReplyList() {
		// Builds the runtime type ArrayList<QuestionReplyObj> so BaseAsyncTask can parse a JSON
		// array into typed replies.
		Type type = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
				QuestionReplyObj.class);
		BaseAsyncTask<ArrayList<QuestionReplyObj>> task = new BaseAsyncTask<ArrayList<QuestionReplyObj>>(
				QuestionDetailActivity.this, type, InterfaceFinals.INF_GET_QUESTION_REPLY_LIST, false);
		HashMap<String, String> value = new HashMap<String, String>();
		// page is read when the request is built, so pull-up must increment it before calling this
		// method.
		value.put("page", page + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyquestionhttpservice");
		value.put("methodName", "getQuestionReplyList");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		value.put("questionid", questionid);
		task.execute(value);
	}

	/**
	 * 点赞
	 */
	public void savePraise(String replyid) {
		// questionid is always set, but the request is sent only when a user is logged in.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(
				QuestionDetailActivity.this, Object.class, InterfaceFinals.INF_QUE_SAVE_PRAISE, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "zhangyquestionhttpservice");
		value.put("methodName", "savePraise");
		value.put("questionid", questionid);
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
			value.put("replyid", replyid);
			task.execute(value);
		}
	}

	/**
	 * 取消点赞
	 */
	public void cancelSavePraise(String replyid) {
		// Mirrors savePraise with the cancel method name and the cancel interface code.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(
				QuestionDetailActivity.this, Object.class, InterfaceFinals.INF_QUE_CANCEL_SAVE_PRAISE, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "zhangyquestionhttpservice");
		value.put("methodName", "cancelSavePraise");
		value.put("questionid", questionid);
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
			value.put("replyid", replyid);
			task.execute(value);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title-bar back button behaves like onBackPressed: LoadingActivity first when isApp
		// is not "1", then finish.
		case R.id.tv_left:
			if (!"1".equals(isApp)) {
				startActivity(LoadingActivity.class);
			}
			finish();
			break;
		case R.id.iv_que_head:
		case R.id.tv_que_name:
			if (getUserData() == null) {
				showToast("请先登录");
				startActivity(LogModifyActivity.class);
			} else {
				BabyListObj huifuObj = new BabyListObj();
				// Uses the question from the intent, not QuestionDetail, for the asker's ids.
				huifuObj.setUserid(QObj.getUserid());
				huifuObj.setBabyid(QObj.getBabyid());
				huifuObj.setIsapp("1");
				startActivity(HisInformationActivity.class,
						huifuObj);
			}
			break;
		case R.id.tv_delete:
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("确认删除吗？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The button is disabled right after the request is sent, so a second
							// tap cannot send a second delete.
							deleteQuestion();
							// This is re-enabled only by a failed delete. On success the
							// activity finishes.
							tv_delete.setClickable(false);
						}
					}).setNegativeButton("取消", null).create();
			alertDialog.show();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// LoadingActivity is started before the default back handling finishes this activity.
		if (!"1".equals(isApp)) {
			startActivity(LoadingActivity.class);
		}
		super.onBackPressed();
	}

	@Override
	public void onCancel(BaseModel res) {
		// Also called from onSuccess, so every successful response ends the refresh animation.
		lv_question_detail.onRefreshComplete();
	}
	
	/**
	 * One input fragment, shared by every answer and reply. Its send callback calls
	 * replayQuestion.
	 */
	private CommentFragment commFra;

	private void showCommentKeyboard(String hint, final int parentPos, final int position) {
		FragmentManager fragM = getSupportFragmentManager();
		FragmentTransaction ft = fragM.beginTransaction();
		// On the first call the fragment is created, gets its send listener and is added to
		// fl_comment. Later calls reuse it, change its hint and target, and show it again.
		if (commFra == null) {
			commFra= CommentFragment.newInstance(hint, parentPos, position);
			
			commFra.setOnSendClickListener(new CommentFragment.OnSendClickListener() {
				
				@Override
				public void onSendClickListener(String msg, int parentPos,
						int position) {
					if (getUserData() == null) {
						showToast("请先登录");
						startActivity(LogModifyActivity.class);
					} else {
						// The position given by the fragment is the reply index set by
						// setInputText, or -1 for an answer to the question.
						replayQuestion(msg, position);
						commFra.hideKeyBoardEmoji();
					}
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
