/*
 * Hosts four album tabs in fl_content and switches between them with hide and show in one
 * transaction, so each fragment is created on first visit and reused after that. refreshView opens
 * the fourth tab through onClick, which first applies the login check. The right title button
 * forwards to meFragment's delete choice, and the take-photo button opens PutQuestionActivity with
 * request code 1. A RESULT_OK for that code refreshes whichever tabs are visible, and finish
 * closes each fragment's comment keyboard before closing.
 */
package www.zsye.com.ui.albums;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import www.zsye.com.BaseActivity;
import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.ui.qa.PutQuestionActivity;
import www.zsye.com.ui.signin.LogModifyActivity;

/**
 * 相册
 */
public class AlbumsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_btn_one;
	private LinearLayout ll_btn_two;
	private LinearLayout ll_btn_three;
	private LinearLayout ll_btn_four;
	private LinearLayout ll_menu;
	private LinearLayout ll_take_phone;
	/**
	 * The four tab fragments stay null until their tab is first opened in showMenu.
	 */
	private AlbumsFragment squareFra;
	private AlbumsFragment recommendFra;
	private AlbumsFragment friendFra;
	private MyAlbumsFragment meFragment;

	public AlbumsActivity() {
		super(R.layout.act_albums);
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void findView() {
		ll_btn_one = (LinearLayout) findViewById(R.id.ll_btn_one);
		ll_btn_one.setOnClickListener(this);
		ll_btn_two = (LinearLayout) findViewById(R.id.ll_btn_two);
		ll_btn_two.setOnClickListener(this);
		ll_btn_three = (LinearLayout) findViewById(R.id.ll_btn_three);
		ll_btn_three.setOnClickListener(this);
		ll_btn_four = (LinearLayout) findViewById(R.id.ll_btn_four);
		ll_btn_four.setOnClickListener(this);
		ll_take_phone = (LinearLayout) findViewById(R.id.ll_take_phone);
		ll_take_phone.setOnClickListener(this);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		tv_right.setOnClickListener(this);
	}

	/**
	 * Takes a View visibility constant such as View.GONE for the ll_menu row.
	 */
	public void setMenuVisible(int state) {
		ll_menu.setVisibility(state);
	}

	@Override
	protected void refreshView() {
		tv_left.setText("返回");
		// When no user is stored, this opens the login screen instead and no tab is shown.
		onClick(ll_btn_four);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 1 matches the take-photo launch in onClick.
			if (requestCode == 1) {
				// Only visible tabs reload; hidden ones keep their old data.
				if (squareFra != null && squareFra.isVisible()) {
					squareFra.refreshView();
				}
				if (recommendFra != null && recommendFra.isVisible()) {
					recommendFra.refreshView();
				}
				if (friendFra != null && friendFra.isVisible()) {
					friendFra.refreshView();
				}
				if (meFragment != null && meFragment.isVisible()) {
					meFragment.refreshView();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tabs three and four and the take-photo button require a stored user; tabs one and two do
		// not.
		if (v.getId() == R.id.ll_btn_three || v.getId() == R.id.ll_btn_four || v.getId() == R.id.ll_take_phone) {
			if (getUserData() == null) {
				showToast("请先登录");
				startActivity(LogModifyActivity.class);
				return;
			}
		}
		switch (v.getId()) {
		case R.id.tv_right:
			meFragment.chooseDelete();
			break;

		case R.id.ll_btn_one:
		case R.id.ll_btn_two:
		case R.id.ll_btn_three:
		case R.id.ll_btn_four:
			showMenu(v.getId());
			break;
		case R.id.ll_take_phone:
			// Passes "2" to PutQuestionActivity and waits for a result with request code 1.
			startActivityForResult(PutQuestionActivity.class, "2",1);
			break;

		default:
			break;
		}
	}

	private void setAllSelected() {
		ll_btn_one.setSelected(false);
		ll_btn_two.setSelected(false);
		ll_btn_three.setSelected(false);
		ll_btn_four.setSelected(false);
	}

	/**
	 * 隐藏所有Fragment
	 */
	private void HideAllFragmen(FragmentTransaction ft) {
		if (squareFra != null) {
			ft.hide(squareFra);
		}
		if (recommendFra != null) {
			ft.hide(recommendFra);
		}
		if (friendFra != null) {
			ft.hide(friendFra);
		}
		if (meFragment != null) {
			ft.hide(meFragment);
		}
	}

	/**
	 * 跳转对应页面
	 */
	private void showMenu(int resId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Clears every tab highlight and hides every existing fragment first, so only the chosen
		// one is shown after commit.
		setAllSelected();
		HideAllFragmen(ft);
		BaseInteractFragment fragment = null;
		switch (resId) {
		case R.id.ll_btn_one:
			tv_title.setText("智能相册");
			tv_right.setVisibility(View.INVISIBLE);
			ll_btn_one.setSelected(true);
			fragment = squareFra;
			break;
		case R.id.ll_btn_two:
			tv_title.setText("推荐");
			tv_right.setVisibility(View.INVISIBLE);
			ll_btn_two.setSelected(true);
			fragment = recommendFra;
			break;
		case R.id.ll_btn_three:
			tv_title.setText("好友相册");
			tv_right.setVisibility(View.INVISIBLE);
			ll_btn_three.setSelected(true);
			fragment = friendFra;
			break;
		case R.id.ll_btn_four:
			tv_title.setText("我的相册");
			tv_right.setText("编辑");
			tv_right.setVisibility(View.VISIBLE);
			// Re-entering the fourth tab takes an existing meFragment out of choose mode.
			if (meFragment != null) {
				meFragment.cancelChooseState();
			}
			ll_btn_four.setSelected(true);
			fragment = meFragment;
			break;

		default:
			break;
		}
		// A tab's first visit creates and adds its fragment; later visits just show the kept
		// instance.
		if (fragment == null) {
			switch (resId) {
			case R.id.ll_btn_one:
				squareFra = AlbumsFragment.newInstance(AlbumsFragment.SQUARE);
				fragment = squareFra;
				break;
			case R.id.ll_btn_two:
				recommendFra = AlbumsFragment.newInstance(AlbumsFragment.RECOMMEND);
				fragment = recommendFra;
				break;
			case R.id.ll_btn_three:
				friendFra = AlbumsFragment.newInstance(AlbumsFragment.FRIEND);
				fragment = friendFra;
				break;
			case R.id.ll_btn_four:
				meFragment = MyAlbumsFragment.newInstance();
				fragment = meFragment;
				break;

			default:
				break;
			}
			ft.add(R.id.fl_content, fragment);
		} else {
			ft.show(fragment);
		}
		ft.commit();
	}

	@Override
	public void finish() {
		if (squareFra != null) {
			squareFra.dismissCommentKeyboard();
		}
		if (recommendFra != null) {
			recommendFra.dismissCommentKeyboard();
		}
		if (friendFra != null) {
			friendFra.dismissCommentKeyboard();
		}
		if (meFragment != null) {
			// The fourth tab's keyboard is reached through its getTieFragment, which may be null.
			if (meFragment.getTieFragment() != null) {
				meFragment.getTieFragment().dismissCommentKeyboard();
			}
		}
		super.finish();
	}
}
