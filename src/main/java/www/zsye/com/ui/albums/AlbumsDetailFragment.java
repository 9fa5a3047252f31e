/*
 * Shows one album post with its photos, likes and comments in a list, and lets the user like or
 * unlike it, comment or reply, share, open a profile and delete the post or a comment. Each action
 * sends a request through BaseAsyncTask, and the result comes back to onSuccess or onFail, which
 * use the interface code to pick the branch. The click handlers store the entry position in
 * currParentPos and the pending delete positions in delPos, parentDelPos and childDelPos before
 * any request goes out, and the result handlers read those fields to find what to update. The
 * comment box is a child fragment created once in findView and reused after that.
 */
package www.zsye.com.ui.albums;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.adapter.MyImagePublishAdapter;
import www.zsye.com.adapter.OnAlbumListener;
import www.zsye.com.adapter.OnCustomListener;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.AlbumsCommentObj;
import www.zsye.com.obj.AlbumsObj;
import www.zsye.com.obj.AlbumsyearObj;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.MyAlbumsObj;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.obj.ShareObj;
import www.zsye.com.ui.personal.HisInformationActivity;
import www.zsye.com.ui.share.ShareOptionDialog;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.StrParseUtil;

public class AlbumsDetailFragment extends BaseInteractFragment {
	private ListView lv_albums;
	private MyImagePublishAdapter adapter;
	/**
	 * Shared with the adapter, so edits followed by notifyDataSetChanged redraw the list; the
	 * detail load replaces the contents with the single loaded entry.
	 */
	private ArrayList<MyAlbumsObj> abList;
	/**
	 * Written by the click handlers before a like, unlike or comment request, and read in
	 * onSuccess to find the entry to update.
	 */
	private int currParentPos;// 当前操作的ParentItem的position
	/**
	 * -1 means no delete is pending. The click handlers open a dialog only at -1, and
	 * onSuccess/onFail and cancelling the dialog reset it.
	 */
	private int delPos = -1;// 需要删除的自己创建的朋友圈的position
	/**
	 * Same -1 convention as delPos, for a comment delete; set together with childDelPos.
	 */
	private int parentDelPos = -1;// 需要删除的评论的父Position
	private int childDelPos = -1;// 需要删除的评论的子Position
	/**
	 * Created in showCommentKeyboard, which findView calls, so it exists before any click handler
	 * uses it.
	 */
	private CommentFragment commFra;// 评论输入框

	/**
	 * Flag values that showDeleteDialog uses to choose which delete request to send.
	 */
	private final int TIEZI = 1;// 帖子
	private final int COMMENT = 2;// 评论

	/**
	 * Public so the system can re-create the fragment; the app creates it only through
	 * newInstance, and the "detail" argument it sets is kept, so it is always present for getData.
	 */
	public AlbumsDetailFragment() {
		super(R.layout.frag_albums_detail);
	}

	/**
	 * Keeps obj under "detail" in the arguments, which getData reads back; its question id is sent
	 * as photonewsid.
	 */
	public static AlbumsDetailFragment newInstance(QuestionObj obj) {
		AlbumsDetailFragment f = new AlbumsDetailFragment();
		Bundle b = new Bundle();
		b.putSerializable("detail", obj);
		f.setArguments(b);
		return f;
	}

	@Override
	protected void getData() {
		QuestionObj obj = (QuestionObj) getArguments()
				.getSerializable("detail");
		getAlbumsDetail(obj.getQuestionid());
	}

	@Override
	protected void findView(View v) {
		lv_albums = (ListView) v.findViewById(R.id.lv_albums);
		abList = new ArrayList<MyAlbumsObj>();
		adapter = new MyImagePublishAdapter(mActivity, abList);
		lv_albums.setAdapter(adapter);
		// Handles taps inside an entry: a photo, or a comment's name, body or delete button;
		// position indexes the photo or the comment.
		adapter.setOnAlbumListener(new OnAlbumListener() {

			@Override
			public void onAlbumerListener(View v, int parentPos, int position) {
				currParentPos = parentPos;
				switch (v.getId()) {
				case R.id.gv_photoview:// 点击图片
					// Opens the photo viewer on a one-entry list, so position 0 picks that entry
					// and index is the tapped photo.
					AlbumsObj obj = new AlbumsObj();
					obj.setDetail(true);
					obj.setPosition(0);
					obj.setIndex(position);
					ArrayList<MyAlbumsObj> pubAlbObj = new ArrayList<MyAlbumsObj>();
					pubAlbObj.add(abList.get(parentPos));
					obj.setAlbumslist(pubAlbObj);
					obj.setClick(true);
					startActivity(BigPhotoActivity.class, obj);
					break;
				case R.id.tv_name:// 点击评论人姓名
					// Opening a profile needs a logged-in user; guests go to the login screen.
					if (getUserData() == null) {
						showToast("请先登录");
						startActivity(LogModifyActivity.class);
						break;
					}
					BabyListObj baby = new BabyListObj();
					AlbumsCommentObj comment = abList.get(parentPos)
							.getCommentList().get(position);
					baby.setBabyid(comment.getBabyaid());
					baby.setUserid(comment.getUseraid());
					baby.setBabyname(comment.getBabyaname());
					baby.setIsapp("1");
					startActivity(HisInformationActivity.class, baby);
					break;
				case R.id.lv_comment:// 点击评论回复
					// A comment index of 0 or more makes submitComment send a reply to that
					// comment (commenttype "2") instead of a top-level comment.
					String hint = "回复" + abList.get(parentPos).getCommentList()
							.get(position).getBabyaname();
					commFra.setInputText(hint, parentPos, position);
					break;
				case R.id.tv_delete:// 删除按钮
					// Ignores further taps while a comment delete is pending, so the saved indexes
					// stay as they were when the dialog opened.
					if (parentDelPos == -1) {
						parentDelPos = parentPos;
						childDelPos = position;
						showDeleteDialog(COMMENT, position, parentPos);
					}
					break;
				}
			}
		});
		adapter.setOnCustomListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				// Sharing is open to guests; every other button here needs a login.
				if (v.getId() != R.id.iv_share && getUserData() == null) {
					showToast("请先登录");
					startActivity(LogModifyActivity.class);
					return;
				}
				currParentPos = position;
				MyAlbumsObj obj = abList.get(position);
				switch (v.getId()) {
				case R.id.ll_zan:
					// ispraise "0" sends a like; any other value sends an unlike.
					if("0".equals(obj.getIspraise()))
						getZan(position);
					else
						DeleteZan(position);
					break;
				case R.id.ll_comment:
					String hint = "我想说";
					// A comment index of -1 makes the next send a top-level comment (commenttype
					// "1") on this entry.
					commFra.setInputText(hint, position, -1);
					break;
				case R.id.tv_name:
				case R.id.iv_touxiang:
					BabyListObj baby = new BabyListObj();
					baby.setBabyid(obj.getBabyid());
					baby.setUserid(obj.getUserid());
					baby.setBabyname(obj.getBabyname());
					baby.setIsapp("1");
					startActivity(HisInformationActivity.class, baby);
					break;
				case R.id.tv_delete:
					if (delPos == -1) {
						delPos = position;
						showDeleteDialog(TIEZI, position, 0);
					}
					break;
				case R.id.iv_share:
					ShareObj data = new ShareObj();
					data.setContent(obj.getContent());
					// The image URL and share type "1" are set only when the entry has at least
					// one photo; otherwise only text, link and title are shared.
					if (obj.getPhotoList() != null && !obj.getPhotoList().isEmpty()) {
						data.setImageUrl(InterfaceFinals.SERVER + "/zhangy" + obj.getPhotoList().get(0).getBpicurl());
						data.setFenxiangtype("1");
					}
					data.setUrl(obj.getShareurl());
					data.setTitle("掌上育儿");
					startActivity(ShareOptionDialog.class, data);
				}
			}
		});
		// Shows the box at once, aimed at a top-level comment on entry 0, before the detail
		// request has returned.
		showCommentKeyboard("我想说", 0, -1);
	}

	@Override
	protected void refreshView() {
	}

	/**
	 * For COMMENT, position is the comment index and parentPos the entry; for TIEZI, position is
	 * the entry and parentPos is not used.
	 */
	public void showDeleteDialog(final int flag, final int position,
			final int parentPos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("提示").setMessage("确认删除吗？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// TIEZI deletes the post and COMMENT deletes a comment; any other flag does
				// nothing.
				if (flag == TIEZI)
					getDeleteTiezi(position);
				else if (flag == COMMENT)
					deleteComment(parentPos, position);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel() also fires the OnCancelListener below, so the Cancel button clears the
				// pending delete as well.
				dialog.cancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancel, back or a tap outside clears the pending delete, so a new delete tap
				// opens the dialog again.
				delPos = -1;
				parentDelPos = -1;
				childDelPos = -1;
			}
		}).create().show();
	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_ALBUMS_DETAIL:// 获取相册详情成功
			MyAlbumsObj friend = (MyAlbumsObj) res.getResult();
			// Clears before adding, so a repeated load does not leave a duplicate entry.
			abList.clear();
			abList.add(friend);
			adapter.notifyDataSetChanged();
			break;
		case InterfaceFinals.INF_GET_ZAN:// 赞成功
			MyAlbumsObj obj = abList.get(currParentPos);
			// Counts only if the entry still shows as not liked, so a repeated success does not
			// count twice; for example, praisecount "5" becomes "6" and ispraise becomes "1".
			if ("0".equals(obj.getIspraise())) {
				obj.setPraisecount((StrParseUtil.parseInt(obj.getPraisecount()) + 1) + "");
				obj.setIspraise("1");
				adapter.notifyDataSetChanged();
			}
			break;
		case InterfaceFinals.INF_GET_DELETE_ZAN:// 取消赞成功
			MyAlbumsObj obj1 = abList.get(currParentPos);
			// Mirror of the like branch: "6" becomes "5", and the count changes only while the
			// entry still shows as liked.
			if ("1".equals(obj1.getIspraise())) {
				obj1.setPraisecount((StrParseUtil.parseInt(obj1.getPraisecount()) - 1) + "");
				obj1.setIspraise("0");
				adapter.notifyDataSetChanged();
			}
			break;
		case InterfaceFinals.INF_ALBUMS_COMMENT:// 评论成功
			showToast(res.getError_msg());
			AlbumsCommentObj comment = (AlbumsCommentObj) res.getResult();
			// Raises the count by one and appends the comment the server returned, so the new
			// comment shows without a reload.
			abList.get(currParentPos).setCommentcount(
					(StrParseUtil.parseInt(abList.get(currParentPos)
							.getCommentcount()) + 1)
							+ "");
			abList.get(currParentPos).getCommentList().add(comment);
			adapter.notifyDataSetChanged();
			break;
		case InterfaceFinals.INF_DELETE_XC_COMMENT:// 删除评论成功
			showToast(res.getError_msg());
			// Uses the indexes saved when the delete was tapped, then resets them so a new delete
			// can start.
			MyAlbumsObj album = abList.get(parentDelPos);
			album.setCommentcount((StrParseUtil.parseInt(album
					.getCommentcount()) - 1)
					+ "");
			// childDelPos is an int, so this removes by index, not by object.
			album.getCommentList().remove(childDelPos);
			adapter.notifyDataSetChanged();
			parentDelPos = -1;
			childDelPos = -1;
			break;
		case InterfaceFinals.INF_GET_ALBUMS_DELETE:// 删除动态成功
			showToast(res.getError_msg());
			// Removes by index the entry saved at tap time, then frees the slot for another
			// delete.
			abList.remove(delPos);
			adapter.notifyDataSetChanged();
			delPos = -1;
			break;
		}
	}

	@Override
	public void onFail(BaseModel res) {
		super.onFail(res);
		// Clears the pending delete on failure too; otherwise the guards in the click handlers
		// would stop the dialog from opening again.
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_ALBUMS_DELETE:
			delPos = -1;
			break;
		case InterfaceFinals.INF_DELETE_XC_COMMENT:
			parentDelPos = -1;
			childDelPos = -1;
			break;
		}
	}

	// 获取相册详情
	public void getAlbumsDetail(String photoId) {
		// Guests can load too: userid and babyid are added only when a user is logged in.
		BaseAsyncTask<MyAlbumsObj> task = new BaseAsyncTask<MyAlbumsObj>(
				mActivity, MyAlbumsObj.class, InterfaceFinals.INF_GET_ALBUMS_DETAIL, false);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "getNewsInfo");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		value.put("photonewsid", photoId);
		task.execute(value);
	}

	// 根据动态相册的位置，删除自己创建的动态
	public void getDeleteTiezi(int position) {
		// Sends the entry's acskey as photonewsid; needs a logged-in user because it reads that
		// user's ids.
		BaseAsyncTask<ArrayList<Object>> task = new BaseAsyncTask<ArrayList<Object>>(
				mActivity, Object.class, InterfaceFinals.INF_GET_ALBUMS_DELETE, false);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "removePhotoNews");
		value.put("userid", getUserData().getUserid());
		value.put("babyid", getBabyOneData().getBabyid());
		value.put("photonewsid", abList.get(position).getAcskey());
		task.execute(value);
	}

	// 点赞
	public void getZan(int position) {
		// Called from the button handler only after its login check; the result is applied in
		// onSuccess through currParentPos.
		BaseAsyncTask<ArrayList<Object>> task = new BaseAsyncTask<ArrayList<Object>>(
				mActivity, Object.class, InterfaceFinals.INF_GET_ZAN, false);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "praisePhotoNews");
		value.put("userid", getUserData().getUserid());
		value.put("babyid", getBabyOneData().getBabyid());
		value.put("photonewsid", abList.get(position).getAcskey());
		task.execute(value);
	}

	// 去掉赞
	public void DeleteZan(int position) {
		// Same request shape as getZan, calling the cancel method on the server.
		BaseAsyncTask<ArrayList<Object>> task = new BaseAsyncTask<ArrayList<Object>>(
				mActivity, Object.class, InterfaceFinals.INF_GET_DELETE_ZAN, false);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "cancelPraisePhotoNews");
		value.put("userid", getUserData().getUserid());
		value.put("babyid", getBabyOneData().getBabyid());
		value.put("photonewsid", abList.get(position).getAcskey());
		task.execute(value);
	}

	// 删除评论
	public void deleteComment(int parentPos, int position) {
		// Identifies the comment by its commentid, looked up from the entry and comment indexes
		// given.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(mActivity,
				Object.class, InterfaceFinals.INF_DELETE_XC_COMMENT, false);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "deletePhotoComment");
		value.put("userid", getUserData().getUserid());
		value.put("babyid", getBabyOneData().getBabyid());
		value.put("commentid", abList.get(parentPos).getCommentList()
				.get(position).getCommentid());
		task.execute(value);
	}

	// 评论
	public void submitComment(String content, int parentPos, int position) {
		// A position of 0 or more sends a reply carrying the target comment's id and author ids as
		// userbid and babybid; -1 sends a plain comment.
		BaseAsyncTask<ArrayList<AlbumsCommentObj>> task = new BaseAsyncTask<ArrayList<AlbumsCommentObj>>(
				mActivity, AlbumsCommentObj.class,
				InterfaceFinals.INF_ALBUMS_COMMENT, false);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "submitComment");
		value.put("useraid", getUserData().getUserid());
		value.put("babyaid", getBabyOneData().getBabyid());
		value.put("recontent", content);
		if (position >= 0) {
			AlbumsCommentObj obj = abList.get(parentPos).getCommentList()
					.get(position);
			value.put("commentid", obj.getCommentid());
			value.put("userbid", obj.getUseraid());
			value.put("babybid", obj.getBabyaid());
			value.put("commenttype", "2");
		} else {
			value.put("commenttype", "1");
		}
		// The entry's acskey names the post the comment belongs to in both cases.
		value.put("photonewsid", abList.get(parentPos).getAcskey());
		task.execute(value);
	}

	// 显示评论输入框，首次调用时创建
	private void showCommentKeyboard(String hint, int parentPos, int position) {
		// The first call creates the box, hooks up its send listener and adds it to fl_comment;
		// later calls only retarget and show it.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (commFra == null) {
			commFra = CommentFragment.newInstance(hint, parentPos, position);
			commFra.setOnSendClickListener(new CommentFragment.OnSendClickListener() {
				@Override
				public void onSendClickListener(String msg, int parentPos,
						int position) {
					// The box shows at load, also to a guest, and the request needs the user's ids.
					if (getUserData() == null) {
						showToast("请先登录");
						startActivity(LogModifyActivity.class);
						return;
					}
					// The box also shows before the entry loads, and stays when it fails to load (a
					// deleted post); there is nothing to comment on then.
					if (abList.isEmpty()) {
						return;
					}
					submitComment(msg, parentPos, position);
					// Closes the keyboard and emoji panel only after a request was actually sent.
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
