/*
 * Hosts three album views as child fragments in one container and switches between them with show
 * and hide, so each child is created on first use and then kept. findView wires the selector views
 * and simulates a tap on the age selector, so the age album is built and shown on open. The right
 * title button toggles a selection mode through chooseDelete and cancelChooseState, which the age
 * and favourites children follow. The delete bar collects the selected ids from whichever of those
 * two is visible and posts them through BaseAsyncTask; the reply, handled in onSuccess, refreshes
 * that child and leaves selection mode.
 */
package www.zsye.com.ui.albums;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;

public class MyAlbumsFragment extends BaseInteractFragment implements
		View.OnClickListener {

	/**
	 * Values passed to the children's setState: STATE_CHOOSE (1) enters selection mode and
	 * STATE_CANCEL (2) leaves it.
	 */
	public final static int STATE_CHOOSE = 1;

	public final static int STATE_CANCEL = 2;

	/**
	 * Both are AgeAlbumsFragment, built with FRAG_AGE and FRAG_CHOOSE respectively; each stays
	 * null until its selector is first tapped.
	 */
	private AgeAlbumsFragment ageFra, choseFra;

	private AlbumsFragment tieFra;

	private TextView tv_right, tv_age, tv_posting, tv_featured;

	private LinearLayout ll_detele;

	/**
	 * Codes stored in type; of the three, only TYPE_TIE changes behaviour, in cancelChooseState.
	 */
	public final int TYPE_AGE = 6;
	public final int TYPE_TIE = 7;
	public final int TYPE_CHOSE = 8;

	// 相册类型 6为点击宝宝影集调用，7为点击发帖影集调用，8为点击收藏影集调用
	private int type = TYPE_AGE;

	public MyAlbumsFragment() {
		super(R.layout.frag_my_albums);
	}

	public static MyAlbumsFragment newInstance() {
		return new MyAlbumsFragment();
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void findView(View v) {
		// The right button is looked up on mActivity rather than on this fragment's view, since it
		// belongs to the host activity's layout.
		tv_right = (TextView) mActivity.findViewById(R.id.tv_right);
		tv_age = (TextView) v.findViewById(R.id.tv_age);
		tv_age.setOnClickListener(this);
		tv_posting = (TextView) v.findViewById(R.id.tv_posting);
		tv_posting.setOnClickListener(this);
		tv_featured = (TextView) v.findViewById(R.id.tv_featured);
		tv_featured.setOnClickListener(this);
		ll_detele = (LinearLayout) v.findViewById(R.id.ll_detele);
		ll_detele.setOnClickListener(this);
		// Runs the age branch of onClick directly, so the first child is added and the title
		// button reset before the user taps anything.
		onClick(tv_age);
	}

	/**
	 * Passes the refresh only to a child that exists and is visible at the moment; hidden children
	 * are not refreshed.
	 */
	@Override
	protected void refreshView() {
		if (ageFra != null && ageFra.isVisible())
			ageFra.refreshView();
		if (tieFra != null && tieFra.isVisible())
			tieFra.refreshView();
		if (choseFra != null && choseFra.isVisible())
			choseFra.refreshView();
	}

	/**
	 * Clears the highlight on all three selectors; each onClick branch then highlights only the
	 * tapped one.
	 */
	private void setSelected() {
		tv_age.setSelected(false);
		tv_posting.setSelected(false);
		tv_featured.setSelected(false);
	}

	/**
	 * Queues a hide for every child created so far; the caller adds or shows the chosen child in
	 * the same transaction before committing.
	 */
	private void hideAll(FragmentTransaction ft) {
		if (ageFra != null)
			ft.hide(ageFra);
		if (tieFra != null)
			ft.hide(tieFra);
		if (choseFra != null)
			ft.hide(choseFra);
	}

	public AlbumsFragment getTieFragment() {
		return tieFra;
	}

	/**
	 * Toggles selection mode by the right button's current text: if it already shows the label set
	 * in the else branch, the mode is left; otherwise that label is set, the activity menu hidden,
	 * the delete bar shown and both age-style children put into selection. The posting child is
	 * not told.
	 */
	public void chooseDelete() {
		if ("\u53d6\u6d88".equals(tv_right.getText().toString()))
			cancelChooseState();
		else {
			tv_right.setText("\u53d6\u6d88");
			((AlbumsActivity) mActivity).setMenuVisible(View.GONE);
			ll_detele.setVisibility(View.VISIBLE);
			if (ageFra != null)
				ageFra.setState(STATE_CHOOSE);
			if (choseFra != null)
				choseFra.setState(STATE_CHOOSE);
		}
	}

	/**
	 * Restores the title button and menu, hides the delete bar and takes both age-style children
	 * out of selection. On the posting tab the button is then made INVISIBLE, so it keeps its
	 * space but cannot be seen.
	 */
	public void cancelChooseState() {
		tv_right.setText("\u7f16\u8f91");
		tv_right.setVisibility(View.VISIBLE);
		((AlbumsActivity) mActivity).setMenuVisible(View.VISIBLE);
		ll_detele.setVisibility(View.GONE);
		if (ageFra != null)
			ageFra.setState(STATE_CANCEL);
		if (choseFra != null)
			choseFra.setState(STATE_CANCEL);
		if (type == TYPE_TIE) {
			tv_right.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// A new transaction is begun for every click; in the delete-bar case it is never
		// committed.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.tv_age:
			setSelected();
			tv_age.setSelected(true);
			// Closes the posting child's comment keyboard if that child is still visible, before
			// it is hidden below.
			dismissKeyboard();
			hideAll(ft);
			if (ageFra == null) {
				ageFra = AgeAlbumsFragment.newInstance(AgeAlbumsFragment.FRAG_AGE);
				ft.add(R.id.fl_content, ageFra);
			} else
				ft.show(ageFra);
			ft.commit();
			type = TYPE_AGE;
			// Every tab switch ends in cancelChooseState, so a selection started on one tab does
			// not carry over to another.
			cancelChooseState();
			break;
		case R.id.tv_posting:
			setSelected();
			tv_posting.setSelected(true);
			hideAll(ft);
			if (tieFra == null) {
				// The posting tab uses AlbumsFragment rather than AgeAlbumsFragment;
				// getTieFragment exposes it.
				tieFra = AlbumsFragment.newInstance(AlbumsFragment.POSTING);
				ft.add(R.id.fl_content, tieFra);
			} else
				ft.show(tieFra);
			ft.commit();
			type = TYPE_TIE;
			cancelChooseState();
			break;
		case R.id.tv_featured:
			setSelected();
			tv_featured.setSelected(true);
			dismissKeyboard();
			hideAll(ft);
			if (choseFra == null) {
				choseFra = AgeAlbumsFragment.newInstance(AgeAlbumsFragment.FRAG_CHOOSE);
				ft.add(R.id.fl_content, choseFra);
			} else
				ft.show(choseFra);
			ft.commit();
			type = TYPE_CHOSE;
			cancelChooseState();
			break;
		case R.id.ll_detele:// 删除
			deletePhoto();
			break;
		default:
			break;
		}
	}

	private void dismissKeyboard() {
		// 不管edittext是否是显示的，都让他隐藏键盘
		if (tieFra != null && tieFra.isVisible())
			tieFra.dismissCommentKeyboard();
	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		// Delete reply: the visible age-style child updates its photos, then selection mode is
		// left.
		case InterfaceFinals.INF_GET_DELETE_PHOTO:
			if (ageFra.isVisible())
				ageFra.notifyDeletePhoto();
			else if (choseFra.isVisible())
				choseFra.notifyDeletePhoto();
			cancelChooseState();
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the service method from the visible child: removePhotos for the age album,
	 * cancelCollectPhoto for favourites. With neither visible, or nothing selected, photoid stays
	 * empty and only a toast is shown.
	 */
	public void deletePhoto() {
		String photoid = "";
		String methord = "";
		if (ageFra != null && ageFra.isVisible()) {
			photoid = ageFra.getSelectPhotoIds();
			methord = "removePhotos";
		} else if (choseFra != null && choseFra.isVisible()) {
			photoid = choseFra.getSelectPhotoIds();
			methord = "cancelCollectPhoto";
		}
		if (TextUtils.isEmpty(photoid))
			showToast("\u8bf7\u5148\u9009\u62e9\u56fe\u7247\uff01");
		else {
			// INF_GET_DELETE_PHOTO is the code that onSuccess switches on for this reply.
			BaseAsyncTask<ArrayList<Object>> task = new BaseAsyncTask<ArrayList<Object>>(
					mActivity, Object.class, InterfaceFinals.INF_GET_DELETE_PHOTO, false);
			task.setFragment(this);
			HashMap<String, String> value = new HashMap<String, String>();
			value.put("pagesize", OtherFinals.PAGE_SIZE);
			value.put("beanName", "zhangyphotohttpservice");
			value.put("methodName", methord);
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
			// All selected ids go in one request, as the single string that getSelectPhotoIds
			// returns.
			value.put("photoid", photoid);
			task.execute(value);
		}
	}
}
