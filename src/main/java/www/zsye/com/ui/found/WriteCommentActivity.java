/*
 * Lets the user write a rated comment, with an optional emoji panel, and submit it with a phone
 * number to the server. findView wires the fields, the emoji pager and the panel toggle, and
 * refreshView fills the title, a default rating of 5 and the logged-in user's phone. Tapping
 * submit validates the text and phone before getCommentSubmit sends the request, and onSuccess
 * closes the screen with RESULT_OK. isShowBoard tracks whether the emoji pager is shown; the face
 * button and touching the text both flip it.
 */
package www.zsye.com.ui.found;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.OnAlbumListener;
import www.zsye.com.adapter.PhizViewPagerAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.util.EmojiUtil;
import www.zsye.com.util.StrParseUtil;

public class WriteCommentActivity extends BaseInteractActivity implements View.OnClickListener {

	private TextView tv_right;
	private EditText ed_phone, ed_content;
	private RatingBar rb;
	private ArrayList<String> phizList;
	private ViewPager vp_phiz;
	private ImageView iv_face;
	private PhizViewPagerAdapter phizAdapter;
	/** 标记是否显示表情面板 **/
	private boolean isShowBoard = false;
	/**
	 * Kept from findView for hiding the keyboard when the emoji panel opens.
	 */
	private InputMethodManager imm;

	public WriteCommentActivity() {
		super(R.layout.act_write_comment);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void findView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_content = (EditText) findViewById(R.id.ed_content);
		rb = (RatingBar) findViewById(R.id.rb);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		iv_face = (ImageView) findViewById(R.id.iv_face);
		iv_face.setOnClickListener(this);
		phizList = new ArrayList<>();
		// Copies the emoji names into a list for the pager adapter.
		for (int i = 0; i < OtherFinals.winkName.length; i++) {
			phizList.add(OtherFinals.winkName[i]);
		}
		vp_phiz = (ViewPager) findViewById(R.id.vp_phiz);
		phizAdapter = new PhizViewPagerAdapter(this, phizList);
		vp_phiz.setAdapter(phizAdapter);
		phizAdapter.setOnItemClickListener(new OnAlbumListener() {

			@Override
			public void onAlbumerListener(View v, int page, int position) {
				// The pager reports a page and a position within it; with 24 emojis per page, page
				// 1 position 3 gives id 27, which is turned into text and appended to the content.
				int id = page * 24 + position;
				ed_content.append(EmojiUtil.getGifBiaoqing(WriteCommentActivity.this, id, ed_content));
			}
		});

		ed_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏表情面板
				if (isShowBoard) {
					vp_phiz.setVisibility(View.GONE);
					// Touching the text hides an open panel; returning false still lets the field
					// take the touch, e.g. to place the cursor.
					isShowBoard = !isShowBoard;
				}
				return false;
			}
		});
	}

	@Override
	protected void refreshView() {
		tv_title.setText("评论");
		tv_left.setText("返回");
		tv_left.setOnClickListener(this);
		tv_right.setText("提交");
		// The rating is set back to 5 each time the view is refreshed.
		rb.setRating(5);
		if (getUserData() != null) {
			ed_phone.setText(getUserData().getMobile());
		}
	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_COMMENT_SUBIT:// 提交评论
			showToast("评论提交成功");
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	public void getCommentSubmit() {
		// The reply body is not read, so it is parsed as a plain Object.
		Type t = Object.class;
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, t, InterfaceFinals.INF_GET_COMMENT_SUBIT);

		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangydoctorhttpservice");// 判断医生
		value.put("methodName", "submitDoctorComment");// 判断方法
		// As in refreshView, the user (and the baby) are sent only when logged in.
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		value.put("mobile", ed_phone.getText().toString().trim());
		// Unlike the phone number, the content is sent untrimmed.
		value.put("content", ed_content.getText().toString());
		// The float rating becomes text, e.g. 5 stars is sent as "5.0".
		value.put("commentlevel", rb.getRating() + "");

		task.execute(value);
	}

	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ed_phone.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ed_content.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			collapseSoftInputMethod();
			break;
		case R.id.tv_right:
			// The checks run in order: empty content, empty phone, then phone format; the first
			// failure shows a toast and nothing is sent.
			if (TextUtils.isEmpty(ed_content.getText().toString())) {
				showToast("评论不能为空");
				break;
			}
			if (TextUtils.isEmpty(ed_phone.getText().toString())) {
				showToast("请输入正确的手机号码");
				break;
			}
			if (!StrParseUtil.isMobileNO(ed_phone.getText().toString())) {
				showToast("请输入正确的手机号码");
			} else {
				getCommentSubmit();
				collapseSoftInputMethod();
			}
			break;
		case R.id.iv_face:
			// Opening the panel also hides the keyboard, and closing it does not bring the
			// keyboard back.
			if (isShowBoard) {
				vp_phiz.setVisibility(View.GONE);
			} else {
				vp_phiz.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(iv_face.getWindowToken(), 0);
			}
			isShowBoard = !isShowBoard;
			break;
		default:
			break;
		}
	}

}
