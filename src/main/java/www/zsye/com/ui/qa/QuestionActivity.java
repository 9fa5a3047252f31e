/*
 * Hub of the Q&A section with four bottom buttons. ll_btn_1 and ll_btn_3 switch between a public
 * question list and the user's own questions, hosted in fl_qa_content and created the first time
 * each is selected. ll_btn_2 opens PutQuestionActivity in question mode, and ll_btn_4 offers a
 * phone call to members or the benefits screen to everyone else. Buttons 2 to 4 require a
 * logged-in user. A successful result for request code 1 refreshes the visible list, and other
 * results are passed on to it.
 */
package www.zsye.com.ui.qa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import www.zsye.com.BaseActivity;
import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.personal.MemberBenefitsActivity;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.PreferencesUtil;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {
	private QuestionListFragment questionListFra;
	private MyQuestionFragment meQuestionFra;
	private LinearLayout ll_btn_1, ll_btn_2, ll_btn_3, ll_btn_4;

	public QuestionActivity() {
		super(R.layout.act_question);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void findView() {
		ll_btn_1 = (LinearLayout) findViewById(R.id.ll_btn_1);
		ll_btn_1.setOnClickListener(this);
		ll_btn_2 = (LinearLayout) findViewById(R.id.ll_btn_2);
		ll_btn_2.setOnClickListener(this);
		ll_btn_3 = (LinearLayout) findViewById(R.id.ll_btn_3);
		ll_btn_3.setOnClickListener(this);
		ll_btn_4 = (LinearLayout) findViewById(R.id.ll_btn_4);
		ll_btn_4.setOnClickListener(this);
	}

	@Override
	protected void refreshView() {
		tv_left.setText("返回");
		// Selecting the first tab on each refresh makes the question list the default view.
		onClick(ll_btn_1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 1 is the composer started from ll_btn_2; RESULT_OK means a question was
			// posted, so the visible list reloads.
			if (requestCode == 1) {
				if (questionListFra != null && questionListFra.isVisible()) {
					questionListFra.refreshView();
				}
				if (meQuestionFra != null && meQuestionFra.isVisible()) {
					meQuestionFra.refreshView();
				}
			} else {
				if (questionListFra != null && questionListFra.isVisible()) {
					questionListFra
							.onActivityResult(requestCode, resultCode, data);
				}
				if (meQuestionFra != null && meQuestionFra.isVisible()) {
					meQuestionFra
							.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if ((v.getId() == R.id.ll_btn_2 || v.getId() == R.id.ll_btn_3 || v
				.getId() == R.id.ll_btn_4) && getUserData() == null) {
			showToast("请先登录");
			startActivity(LogModifyActivity.class);
		} else {
			switch (v.getId()) {
			case R.id.ll_btn_1:// 问答
			case R.id.ll_btn_3:// 我的问答
				showMenu(v.getId());
				break;
			case R.id.ll_btn_2:// 写新问题按钮
				// Passes "1" for question mode, and the request code 1 matches the check in
				// onActivityResult.
				startActivityForResult(PutQuestionActivity.class, "1", 1);
				break;
			case R.id.ll_btn_4:// 拨打电话
				// Members get a confirmation dialog, and confirming it starts ACTION_CALL
				// directly.
				if (isMember()) {
					Dialog alertDialog = new AlertDialog.Builder(this)
							.setTitle("拨打育婴师电话/号码：")
							.setMessage("4000000000")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													Intent.ACTION_CALL, Uri
															.parse("tel:4000000000"));
											startActivity(intent);
										}
									}).setNegativeButton("取消", null).create();
					alertDialog.show();
				} else {
					startActivity(MemberBenefitsActivity.class);
				}
				break;
			}
		}
	}

	// 判断是否是会员
	private boolean isMember() {
		// Membership is read from the user saved under the preference key "user", not from
		// getUserData; an ishy value of "1" marks a member.
		UserObj user = (UserObj) PreferencesUtil.getPreferences(this, "user");
		if (user != null && "1".equals(user.getIshy())) {
			return true;
		}
		return false;
	}

	private void setAllSelected() {
		ll_btn_1.setSelected(false);
		ll_btn_2.setSelected(false);
		ll_btn_3.setSelected(false);
		ll_btn_4.setSelected(false);
	}

	/**
	 * Hides every fragment created so far, so that only the one chosen in showMenu is visible
	 * after the commit.
	 */
	private void HideAllFragmen(FragmentTransaction ft) {
		if (questionListFra != null) {
			ft.hide(questionListFra);
		}
		if (meQuestionFra != null) {
			ft.hide(meQuestionFra);
		}
	}

	/**
	 * Called from onClick only with ll_btn_1 or ll_btn_3, so the fragment is always set by the
	 * time it is added. Within one transaction it clears the selection, hides everything, then
	 * shows the cached fragment or creates and adds it on first use.
	 */
	private void showMenu(int resId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		setAllSelected();
		HideAllFragmen(ft);
		BaseInteractFragment fragment = null;
		switch (resId) {
		case R.id.ll_btn_1:
			tv_title.setText("问 答");
			tv_right.setVisibility(View.INVISIBLE);
			ll_btn_1.setSelected(true);
			fragment = questionListFra;
			break;
		case R.id.ll_btn_3:
			tv_title.setText("我的问答");
			tv_right.setVisibility(View.INVISIBLE);
			ll_btn_3.setSelected(true);
			fragment = meQuestionFra;
			break;
		}

		if (fragment == null) {
			switch (resId) {
			case R.id.ll_btn_1:
				questionListFra = new QuestionListFragment();
				fragment = questionListFra;
				break;
			case R.id.ll_btn_3:
				meQuestionFra = new MyQuestionFragment();
				fragment = meQuestionFra;
				break;
			}
			ft.add(R.id.fl_qa_content, fragment);
		} else {
			ft.show(fragment);
		}

		ft.commit();
	}

}
