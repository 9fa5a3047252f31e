/*
 * Composes either a question or a photo-album post, chosen by the "data" intent extra that getData
 * reads and refreshView applies ("1" for a question, "2" for photos). picList, inherited from
 * BaseTakeActivity, holds the attached photo paths, and an empty entry in it acts as the "add"
 * tile: tapping that tile opens the picture chooser, and tapping a filled tile opens a preview
 * that can delete the photo. An emoji board, opened and closed from ll_phizs, appends emoji into
 * the content field, and isShowBoard records whether it is open so that typing, picking pictures
 * or submitting can close it. The right title button validates the input and sends a
 * BaseAsyncTask, and it stays disabled until onSuccess or onFail answers.
 */
package www.zsye.com.ui.qa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import www.zsye.com.BaseTakeActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.AddAlbumGridAdapter;
import www.zsye.com.adapter.OnAlbumListener;
import www.zsye.com.adapter.PhizViewPagerAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.EmojiUtil;
import www.zsye.com.util.StrParseUtil;

public class PutQuestionActivity extends BaseTakeActivity implements
		View.OnClickListener {
	private GridView gv_photo;
	private LinearLayout ll_phiz, ll_phizs, ll_reward_points, ll_idea_album;

	private EditText et_content, et_title;
	private ImageView iv_smile;
	private TextView tv_reward_points, tv_first_page, tv_second_page;
	private ViewPager vp_phiz;
	private PhizViewPagerAdapter phizAdapter;
	private ArrayList<String> phizList;
	/**
	 * The chosen reward: it is sent with the question and, after a successful submission,
	 * subtracted from the locally stored integral.
	 */
	private String score = "10";
	/**
	 * The reward choices are rebuilt each time the reward picker opens, and the picker's listener
	 * reads them back by index.
	 */
	private String[] items = null;
	/**
	 * Mirrors whether ll_phiz is visible; every path that hides the board also flips this flag
	 * back to false.
	 */
	private boolean isShowBoard = false;

	public PutQuestionActivity() {
		super(R.layout.act_put_question);
	}

	@Override
	protected void getData() {
		// "1" selects question mode and "2" photo mode; with any other value refreshView changes
		// nothing and the right button sends nothing.
		type = getIntent().getStringExtra("data");
	}

	@Override
	protected void findView() {
		ll_reward_points = (LinearLayout) findViewById(R.id.ll_reward_points);
		ll_reward_points.setOnClickListener(this);
		ll_idea_album = (LinearLayout) findViewById(R.id.ll_idea_album);
		tv_reward_points = (TextView) findViewById(R.id.tv_reward_points);
		gv_photo = (GridView) findViewById(R.id.gv_photo);
		// Seeds picList with an empty path before the adapter is built, because the item click
		// handler treats an empty path as the "add picture" tile.
		addPic("");
		adapter = new AddAlbumGridAdapter(this, picList);
		gv_photo.setAdapter(adapter);
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (getUserData() == null) {
					showToast("请先登录");
					startActivity(LogModifyActivity.class);
				} else {
					// On the add tile, open the chooser, hide the keyboard and close the emoji
					// board, so that only the chooser is in front.
					if (TextUtils.isEmpty(picList.get(position))) {
						showPictureDialog();
						collapseSoftInputMethod();
						if (isShowBoard) {
							ll_phiz.setVisibility(View.GONE);
							iv_smile.setSelected(false);
							isShowBoard = !isShowBoard;
						}
					} else {
						// A filled slot opens a full-size preview from which this position can be
						// removed.
						showTANC(position);
					}
				}
			}
		});
		ll_phiz = (LinearLayout) findViewById(R.id.ll_phiz);
		iv_smile = (ImageView) findViewById(R.id.iv_smile);
		// Captured as final so the anonymous listener below can toggle the keyboard back when the
		// board closes.
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		ll_phizs = (LinearLayout) findViewById(R.id.ll_phizs);
		ll_phizs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowBoard) {// 如果选择表情的布局是显示的
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					ll_phiz.setVisibility(View.GONE);
					iv_smile.setSelected(false);
				} else {
					// When the board opens, the keyboard is hidden first so the two do not share
					// the screen, and the first page indicator is marked.
					collapseSoftInputMethod();
					ll_phiz.setVisibility(View.VISIBLE);
					iv_smile.setSelected(true);
					tv_first_page.setSelected(true);
				}
				isShowBoard = !isShowBoard;
			}
		});
		et_content = (EditText) findViewById(R.id.ed_content);
		// Touching a text field closes the board, since the keyboard is about to appear; returning
		// false leaves the EditText to handle focus and the cursor as usual.
		et_content.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowBoard) {// 如果选择表情的布局是显示的
					ll_phiz.setVisibility(View.GONE);
					iv_smile.setSelected(false);
					isShowBoard = !isShowBoard;
				}
				return false;
			}
		});

		et_title = (EditText) findViewById(R.id.et_title);
		et_title.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isShowBoard) {// 如果选择表情的布局是显示的
					ll_phiz.setVisibility(View.GONE);
					iv_smile.setSelected(false);
					isShowBoard = !isShowBoard;
				}
				return false;
			}
		});
		tv_first_page = (TextView) findViewById(R.id.tv_first_page);
		tv_second_page = (TextView) findViewById(R.id.tv_second_page);
		phizList = new ArrayList<String>();
		for (int i = 0; i < OtherFinals.winkName.length; i++) {
			phizList.add(OtherFinals.winkName[i]);
		}
		vp_phiz = (ViewPager) findViewById(R.id.vp_phiz);
		phizAdapter = new PhizViewPagerAdapter(this, phizList);
		vp_phiz.setAdapter(phizAdapter);
		vp_phiz.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// There are only two indicators, so every page other than 0 lights the second one.
				tv_first_page.setSelected(false);
				tv_second_page.setSelected(false);
				if (position == 0) {
					tv_first_page.setSelected(true);
				} else {
					tv_second_page.setSelected(true);
				}
			}
		});
		phizAdapter.setOnItemClickListener(new OnAlbumListener() {
			@Override
			public void onAlbumerListener(View view, int page,
					int selectPosition) {
				// The index assumes 24 emoji per page: page 1, item 3 gives 24 + 3 = 27 in
				// winkName order.
				int index = (page * 24) + selectPosition;
				et_content.append(EmojiUtil.getGifBiaoqing(
						PutQuestionActivity.this, index, et_content));
			}
		});
	}

	@Override
	protected void refreshView() {
		tv_left.setText("返回");
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		// Question mode hides the album section; photo mode hides the title and the reward,
		// because submitPhoto sends neither.
		if ("1".equals(type)) {
			tv_title.setText("写问题");
			tv_right.setText("提交");
			ll_idea_album.setVisibility(View.GONE);
		} else if ("2".equals(type)) {
			tv_title.setText("添加照片");
			tv_right.setText("发送");
			et_title.setVisibility(View.GONE);// 写问题
			ll_reward_points.setVisibility(View.GONE);
			ll_idea_album.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSuccess(BaseModel res) {
		// Re-enables the button that the submit methods disabled before dispatching on the result
		// code.
		tv_right.setClickable(true);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_PUBLISH_ALBUMS:
			showToast(res.getError_msg());
			setResult(RESULT_OK);
			finish();
			break;
		case InterfaceFinals.INF_SUBMI_TQUESTION:
			showToast("恭喜获得2个福币！");
			// Deducts the reward from the cached user: integral "50" and score "10" give (50 - 10)
			// + "" = "40", which setUserData then stores.
			UserObj gUser = getUserData();
			gUser.setIntegral(StrParseUtil.parseInt(gUser.getIntegral())
					- StrParseUtil.parseInt(score) + "");
			setUserData(gUser);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onFail(BaseModel res) {
		// The base class handles the failure first; here only the two submit calls re-enable the
		// button.
		super.onFail(res);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_PUBLISH_ALBUMS:
		case InterfaceFinals.INF_SUBMI_TQUESTION:
			tv_right.setClickable(true);
			break;
		default:
			break;
		}
	}

	public void submitQuestion() {
		String title = et_title.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		// The checks run in this order, and the first one that fails shows its toast and sends
		// nothing.
		if (getUserData() == null || getBabyOneData() == null) {
			showToast("请先登录");
			startActivity(LogModifyActivity.class);
		} else if (TextUtils.isEmpty(title)) {
			showToast("请输入标题");
		} else if (TextUtils.isEmpty(score)) {
			showToast("请选择悬赏金额");
		} else if (StrParseUtil.parseLong(getUserData().getIntegral()) < StrParseUtil
				.parseLong(score)) {
			showToast("福币数应该大于悬赏福币数");
		} else if (TextUtils.isEmpty(content)) {
			showToast("请输入内容");
		} else {
			BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this,
					Object.class, InterfaceFinals.INF_SUBMI_TQUESTION);
			HashMap<String, String> value = new HashMap<String, String>();
			value.put("beanName", "zhangyquestionhttpservice");
			value.put("methodName", "submitQuestion");
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
			value.put("babydate", getBabyOneData().getBabydate());
			value.put("title", title);
			value.put("score", score);
			value.put("content", content);

			// Only non-empty paths are uploaded, and each keeps its list index in the key, so the
			// keys can have gaps, for example uploadImg0 followed by uploadImg2.
			HashMap<String, String> picMap = new HashMap<String, String>();
			for (int i = 0; i < picList.size(); i++) {
				if (!TextUtils.isEmpty(picList.get(i))) {
					picMap.put("uploadImg" + i, picList.get(i));
				}
			}
			// The button stays disabled until onSuccess or onFail answers.
			task.execute(value, picMap);
			tv_right.setClickable(false);
			collapseSoftInputMethod();
			// After sending, the emoji board is closed as well as the keyboard.
			if (isShowBoard) {
				ll_phiz.setVisibility(View.GONE);
				iv_smile.setSelected(false);
				isShowBoard = !isShowBoard;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			collapseSoftInputMethod();
			finish();
			break;
		case R.id.tv_right:
			if (getUserData() != null) {
				if ("1".equals(type)) {
					submitQuestion();
				} else if ("2".equals(type)) {
					submitPhoto();
				}
			} else {
				showToast("请先登录");
				startActivity(LogModifyActivity.class);
			}
			// The keyboard is hidden after every tap on the right button, even when validation
			// failed.
			collapseSoftInputMethod();
			break;
		case R.id.ll_reward_points:
			if (getUserData() == null) {
				showToast("请先登录");
				startActivity(LogModifyActivity.class);
			} else {
				// The picker offers rewards in steps of 10, capped at 100. Integral 35 gives
				// length 3, so the items are "0", "10", "20", "30". Integral 500 gives length 50,
				// which yields 11 items from 0 to 100, and the i <= 10 guard stops writes past the
				// 11-slot array. Integral 5 gives only "0".
				int length = (int) (StrParseUtil.parseLong(getUserData()
						.getIntegral()) / 10);
				long number = 0;
				if (length > 10) {
					items = new String[11];
				} else {
					items = new String[length + 1];
				}
				for (int i = 0; i <= length; i++) {
					if (i <= 10) {
						items[i] = number + "";
						number += 10;
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes items, so the label and score always receive the same
						// value.
						tv_reward_points.setText("悬赏福币数 " + items[which]);
						score = items[which];
						dialog.dismiss();
					}

				});
				dialog = builder.create();
				dialog.show();
			}
			break;
		}
	}

	public void submitPhoto() {
		String content = et_content.getText().toString().trim();
		if (getUserData() == null || getBabyOneData() == null) {
			showToast("请先登录");
			startActivity(LogModifyActivity.class);
		} else if (TextUtils.isEmpty(content)) {
			showToast("请输入内容");
		} else {
			BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this,
					Object.class, InterfaceFinals.INF_PUBLISH_ALBUMS);
			HashMap<String, String> value = new HashMap<String, String>();
			value.put("page", "1");
			value.put("pagesize", OtherFinals.PAGE_SIZE);
			value.put("beanName", "zhangyphotohttpservice");
			value.put("methodName", "submitPhoto");
			value.put("userid", getUserData().getUserid());
			value.put("content", content);
			value.put("babyid", getBabyOneData().getBabyid());
			value.put("babydate", getBabyOneData().getBabydate());
			// A LinkedHashMap keeps the uploads in insertion order, the same order as the
			// comma-joined timestamps in adddate.
			LinkedHashMap<String, String> picMap = new LinkedHashMap<String, String>();
			String time = "";
			// adddate gets one timestamp per uploaded photo, with a comma before every entry
			// except the one taken at list index 0.
			for (int i = 0; i < picList.size(); i++) {
				if (!TextUtils.isEmpty(picList.get(i))) {
					picMap.put("uploadImg" + i, picList.get(i));
					if (i == 0) {
						time += getDATETIME(picList.get(i));
					} else {
						time += "," + getDATETIME(picList.get(i));
					}
				}
			}
			value.put("adddate", time);
			task.execute(value, picMap);
			tv_right.setClickable(false);
		}
	}

	/**
	 * Reads the EXIF DateTime of the file at url and converts it from "yyyy:MM:dd HH:mm:ss" to
	 * "yyyy-MM-dd HH:mm:ss". A missing tag falls back to the current time.
	 */
	public static String getDATETIME(String url) {
		String time = "";
		ExifInterface exifInterface;
		try {
			exifInterface = new ExifInterface(url);
			time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
			if (TextUtils.isEmpty(time)) {
				time = DateUtil.format(System.currentTimeMillis(),
						"yyyy-MM-dd HH:mm:ss");

			} else {
				time = DateUtil.format(time, "yyyy:MM:dd HH:mm:ss",
						"yyyy-MM-dd HH:mm:ss");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Catches the cases the try block leaves empty: an IOException, or a conversion that
		// returned nothing.
		if (TextUtils.isEmpty(time)) {
			time = DateUtil.format(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss");
		}
		return time;
	}

	private ImageView iv_big_image, iv_album_left, iv_album_right;// 显示大图的视图、大图左上角图标、大图右上角图标
	/**
	 * dialog holds the reward picker and bigDialog the photo preview; each is replaced every time
	 * it opens.
	 */
	private Dialog dialog, bigDialog;

	@SuppressLint("InflateParams")
	private void showTANC(final int position) {
		bigDialog = new Dialog(this, R.style.Theme_Sherlock_NoActionBar);
		View dialogView = getLayoutInflater().inflate(
				R.layout.act_delete_album, null);
		bigDialog.setContentView(dialogView);
		bigDialog.setCancelable(true);

		iv_album_left = (ImageView) dialogView.findViewById(R.id.iv_album_left);
		iv_album_left.setImageResource(R.drawable.ic_album_left);
		iv_album_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bigDialog.dismiss();
			}
		});
		iv_album_right = (ImageView) dialogView
				.findViewById(R.id.iv_album_right);
		iv_album_right.setImageResource(R.drawable.ic_album_delete);
		iv_album_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bigDialog.dismiss();
				// Removes the photo first and then notifies, so the grid redraws from the updated
				// picList.
				removePic(position);
				adapter.notifyDataSetChanged();
			}
		});
		iv_big_image = (ImageView) dialogView.findViewById(R.id.iv_big_image);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.considerExifParams(true).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage("file://" + picList.get(position),
				iv_big_image, options);
		bigDialog.show();
	}

	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard from both fields, because either one may hold the focus.
		imm.hideSoftInputFromWindow(et_title.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}
}
