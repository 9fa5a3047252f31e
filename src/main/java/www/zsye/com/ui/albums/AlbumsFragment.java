/*
 * Shows a paged, pull-to-refresh list of album posts and lets the user praise, comment on, reply
 * to, share and delete posts and comments. The "flag" argument picks where the posts come from:
 * the square, recommendations, friends, or one baby's own posts. Clicks arrive through the
 * adapter's two listeners, and each action sends a request built from a parameter map. The
 * response comes back to onSuccess or onFail, which switch on its interface code, edit the shared
 * abList and notify the adapter. Row indexes are kept in fields between a click and its response,
 * and a child CommentFragment holds the input box and hands the typed text to submitComment.
 */
package www.zsye.com.ui.albums;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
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
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.MyAlbumsObj;
import www.zsye.com.obj.ShareObj;
import www.zsye.com.ui.personal.HisInformationActivity;
import www.zsye.com.ui.share.ShareOptionDialog;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.StrParseUtil;

/** 相册帖子列表 */
public class AlbumsFragment extends BaseInteractFragment {
	/**
	 * The four list modes. newInstance stores one of them under "flag", and getNetData picks the
	 * request from it; any other value makes getNetData send nothing.
	 */
	public static final int SQUARE = 1; // 相册广场
	public static final int RECOMMEND = 2; // 推荐
	public static final int FRIEND = 3; // 朋友们动态
	public static final int POSTING = 4; // 我的帖子列表
	/**
	 * Kinds of deletion passed to showDeleteDialog. They are compared only with the dialog's own
	 * flag parameter, never with the list-mode field, so TIEZI sharing the value 1 with SQUARE
	 * causes no clash.
	 */
	private final int TIEZI = 1;
	private final int COMMENT = 2;

	private PullToRefreshListView lv_ablums;
	private ArrayList<MyAlbumsObj> abList;
	private MyImagePublishAdapter adapter;
	/**
	 * One-based page number sent with every list request. Pull-down sets it to 1 and pull-up adds
	 * one. A failed list request steps it back but never below 1. onSuccess clears abList only
	 * when it is 1.
	 */
	private int page = 1;
	private int flag;

	/**
	 * Row that the responses for comment submit, praise and cancel praise update.
	 * Every click overwrites it, so a response changes whichever row was clicked last.
	 */
	private int currParentPos; // 当前父节点位
	/**
	 * A value of -1 means no post deletion is pending. Any other value is the row to remove when
	 * the post deletion succeeds. It is reset on cancel, success and failure.
	 */
	private int delPos = -1;      // 删除帖子下标
	/**
	 * Post row and comment row of a pending comment deletion, or -1 for none. A comment delete
	 * click is ignored while one is pending.
	 */
	private int parentDelPos = -1;
	private int childDelPos = -1; // 删除评论下标

	/**
	 * Created on the first comment or reply click and then reused by hiding and showing it; null
	 * until then.
	 */
	private CommentFragment commFra;
	/**
	 * Null when the one-argument newInstance was used. When set, getMyAlbumsList lists this baby's
	 * posts instead of the signed-in user's.
	 */
	private BabyListObj babyObj;

	public AlbumsFragment() {
		super(R.layout.frag_albums);
	}

	public static AlbumsFragment newInstance(int flag) {
		AlbumsFragment f = new AlbumsFragment();
		Bundle args = new Bundle();
		args.putInt("flag", flag);
		f.setArguments(args);
		return f;
	}

	public static AlbumsFragment newInstance(int flag, BabyListObj obj) {
		AlbumsFragment f = new AlbumsFragment();
		Bundle args = new Bundle();
		args.putInt("flag", flag);
		args.putSerializable("baby", obj);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void getData() {
		flag = getArguments().getInt("flag");
		babyObj = (BabyListObj) getArguments().getSerializable("baby");
	}

	@Override
	protected void findView(View v) {
		lv_ablums = (PullToRefreshListView) v.findViewById(R.id.lv_ablums);
		// The adapter gets this same list object, so each change below followed by
		// notifyDataSetChanged redraws the rows.
		abList = new ArrayList<MyAlbumsObj>();
		adapter = new MyImagePublishAdapter(mActivity, abList);
		lv_ablums.setAdapter(adapter);

		lv_ablums.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1, and the response replaces the whole list.
				page = 1;
				getNetData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page, and onSuccess appends it to the rows already
				// shown.
				page++;
				getNetData();
			}
		});

		adapter.setOnAlbumListener(new OnAlbumListener() {

			@Override
			public void onAlbumerListener(View v, int parentPos, int position) {
				// A click on a comment keeps the input box open, so a reply can be retargeted
				// without closing it.
				if (v.getId() != R.id.lv_comment) {
					dismissCommentKeyboard(); // 隐藏评论框
				}
				currParentPos = parentPos;
				switch (v.getId()) {
				case R.id.lv_comment:    // 评论列表
					if (getUserData() == null) {// 判断是否登录
						showToast("请先登录");
						startActivity(LogModifyActivity.class);
						return;
					}
					// The hint names the baby of the comment being answered; a comment by a baby
					// named Lily gives "回复Lily".
					String hint = "回复" + abList.get(parentPos).getCommentList().get(position).getBabyaname();
                    // showCommentKeyboard hides a box that is already visible, so a visible box is
                    // retargeted in place instead.
                    if(isCommentVisible()) {
                        commFra.setInputText(hint, parentPos, position);
                    } else {
                        showCommentKeyboard(hint, parentPos, position);
                    }
					break;
				case R.id.tv_name:	// 查看评论者Baby信息
					if (getUserData() == null) {// 判断是否登录
						showToast("请先登录");
						startActivity(LogModifyActivity.class);
						return;
					}
					BabyListObj baby = new BabyListObj();
					AlbumsCommentObj comment = abList.get(parentPos).getCommentList().get(position);
					baby.setBabyid(comment.getBabyaid());  // babyid
					baby.setUserid(comment.getUseraid());
					baby.setBabyname(comment.getBabyaname());
					baby.setIsapp("1"); // 相册
					startActivity(HisInformationActivity.class, baby);
					break;
				case R.id.tv_delete:
					// Allows only one comment deletion at a time. A second click does nothing
					// until the dialog is dismissed or the response resets the indexes.
					if(parentDelPos == -1) {
						parentDelPos = parentPos;
						childDelPos = position;
						showDeleteDialog(COMMENT, position, parentPos);
					}
					break;
				case R.id.gv_photoview: // 相册图片，点击进大图查看
					// The big-photo screen gets a list holding only the clicked post, with index
					// set to the tapped photo.
					AlbumsObj obj = new AlbumsObj();
					// 查看大图
					obj.setDetail(true);
					obj.setPosition(0);
					obj.setIndex(position);
					ArrayList<MyAlbumsObj> pubAlbObj = new ArrayList<MyAlbumsObj>();
					pubAlbObj.add(abList.get(parentPos));
					obj.setAlbumslist(pubAlbObj);
					obj.setClick(true);
					startActivity(BigPhotoActivity.class, obj);
					break;

				default:
					break;
				}
			}
		});

		adapter.setOnCustomListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				// Only the comment button leaves the input box as it is, because that case may
				// reuse it.
				if (v.getId() != R.id.ll_comment) {
					dismissCommentKeyboard(); // 隐藏评论框
				}
				// Sharing is the only post action allowed without a signed-in user; every other
				// click sends the user to sign in.
				if (v.getId() != R.id.iv_share && getUserData() == null) {// 判断是否登录
					showToast("请先登录");
					startActivity(LogModifyActivity.class);
					return;
				}

				currParentPos = position;
				MyAlbumsObj obj = abList.get(position);
				switch (v.getId()) {
				case R.id.ll_zan: // 赞
					// An ispraise of "0" sends a praise request; any other value sends a cancel
					// request.
					if ("0".equals(obj.getIspraise())) {
						getZan(position);
					} else {
						DeleteZan(position);
					}
					break;

				case R.id.ll_comment:  // 评论按钮
					// A position of -1 marks a comment on the post itself, so submitComment sends
					// commenttype 1 instead of a reply.
					String hint = "我想说";
                    if(isCommentVisible()) {
                        commFra.setInputText(hint, position, -1);
                    } else {
                        showCommentKeyboard(hint, position, -1);
                    }
					break;

				case R.id.tv_name:   // 查看Baby资料
				case R.id.iv_touxiang: // 查看头像
					BabyListObj baby = new BabyListObj();
					baby.setBabyid(obj.getBabyid());  // babyid
					baby.setUserid(obj.getUserid());
					baby.setBabyname(obj.getBabyname());
					baby.setIsapp("1"); // 相册
					startActivity(HisInformationActivity.class, baby);
					break;

				case R.id.tv_delete:  // 删除帖子
					// The same one-at-a-time guard as for comments, using delPos.
					if(delPos == -1) {
						delPos = position;
						showDeleteDialog(TIEZI, position, 0);
					}
					break;
				case R.id.iv_share:   // 分享
					ShareObj data = new ShareObj();
					data.setContent(obj.getContent());
					// An image URL and fenxiangtype are set only when the post has photos, and the
					// URL is built from the first photo's path.
					if(obj.getPhotoList() != null && !obj.getPhotoList().isEmpty()) {
						data.setImageUrl(InterfaceFinals.SERVER + "/zhangy" + obj.getPhotoList().get(0).getBpicurl());
						data.setFenxiangtype("1");
					}
					data.setUrl(obj.getShareurl());
					data.setTitle("掌上育儿");
					startActivity(ShareOptionDialog.class, data);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Sends the list request that matches the mode; the response's interface code tells onSuccess
	 * which branch to run.
	 */
	private void getNetData() {
		if(flag == SQUARE) { // 做相册广场
			getAlbumsSquareList();
		} else if(flag == RECOMMEND) { // 做推荐
			getRecommendationList();
		} else if(flag == FRIEND) { // 做朋友动态
			getAlbumsFriendList();
		} else if(flag == POSTING) { // 做我的动态列表
			getMyAlbumsList();
		}
	}

	@Override
	protected void refreshView() {
		// Reloads from the first page; the list is replaced only when the response arrives.
		page = 1;
		getNetData();
	}

	/**
	 * 删除提示框
	 *
	 * @param flag 1 删除帖子，2 删除评论
	 */
	public void showDeleteDialog(final int flag, final int position, final int parentPos) {
		// For TIEZI only position is used, and callers pass 0 as parentPos. Confirming starts the
		// request but leaves the pending indexes set until onSuccess or onFail resets them.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("提示").setMessage("确认删除吗？");
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(flag == TIEZI) {
							getDeleteTiezi(position);
						} else if(flag == COMMENT) {
							deleteComment(parentPos, position);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delPos = -1;
						parentDelPos = -1;
						childDelPos = -1;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Closing the dialog with back or a tap outside clears the same state.
						delPos = -1;
						parentDelPos = -1;
						childDelPos = -1;
					}
				}).create().show();
	}

	@Override
	public void onSuccess(BaseModel res) {
		// Runs for every response, including praise and delete responses, so any running pull
		// animation is stopped.
		lv_ablums.onRefreshComplete(); // 刷新数据完成
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_ALBUMS_COMMENT:  // 提交评论接口
			showToast(res.getError_msg());
			AlbumsCommentObj comment = (AlbumsCommentObj) res.getResult();
			// 当前评论加1
			abList.get(currParentPos).setCommentcount((StrParseUtil.parseInt(abList.get(currParentPos).getCommentcount()) + 1) + "");
			abList.get(currParentPos).getCommentList().add(comment);
			adapter.notifyDataSetChanged();
			break;
		case InterfaceFinals.INF_GET_SQUARE_ALBUMS:	// 相册广场
		case InterfaceFinals.INF_GET_RECOMMEND_ALBUMS: 	// 推荐列表
			ArrayList<MyAlbumsObj> friend = (ArrayList<MyAlbumsObj>) res.getResult();
			// 刷新列表
			if (page == 1) {
				abList.clear();
			}
			if (friend != null && !friend.isEmpty()) {
				abList.addAll(friend);
			} else {
				showToast(getString(R.string.err_none));
			}
			adapter.notifyDataSetChanged();
			break;
		// The same handling as the square and recommendation lists, with a different message when
		// the page is empty.
		case InterfaceFinals.INF_GET_FRIEND_ALBUMS: // 朋友们动态
		case InterfaceFinals.INF_GET_MY_ALBUMS: // 我的帖子列表
			ArrayList<MyAlbumsObj> friends = (ArrayList<MyAlbumsObj>) res.getResult();
			// 刷新列表
			if (page == 1) {
				abList.clear();
			}
			if (friends != null && !friends.isEmpty()) {
				abList.addAll(friends);
			} else {
				showToast("还没有相关记录哦");
			}
			adapter.notifyDataSetChanged();
			break;
		case InterfaceFinals.INF_GET_ZAN: // 赞成功
			MyAlbumsObj obj = abList.get(currParentPos);
			// The count changes only while the row still shows not praised, so the flag and the
			// count stay in step.
			if ("0".equals(obj.getIspraise())) {
				obj.setPraisecount((StrParseUtil.parseInt(obj.getPraisecount()) + 1) + "");
				obj.setIspraise("1");
				adapter.notifyDataSetChanged();
			}
			break;
		case InterfaceFinals.INF_GET_DELETE_ZAN: // 删除赞成功
			MyAlbumsObj objDel = abList.get(currParentPos);
			if ("1".equals(objDel.getIspraise())) {
				// A praise count of "3" becomes "2", and the row is marked as not praised.
				objDel.setPraisecount((StrParseUtil.parseInt(objDel.getPraisecount()) - 1) + "");
				objDel.setIspraise("0");
				adapter.notifyDataSetChanged();
			}
			break;
		case InterfaceFinals.INF_GET_ALBUMS_DELETE: // 删除帖子
			showToast(res.getError_msg());
			// Removes the row saved at click time, then resets delPos so another deletion can
			// start.
			abList.remove(delPos);
			adapter.notifyDataSetChanged();
			delPos = -1;
			break;
		case InterfaceFinals.INF_DELETE_XC_COMMENT: // 删除评论
			showToast(res.getError_msg());
			// Uses the indexes saved when the delete was clicked: it decrements that post's
			// comment count and removes the comment from its list.
			MyAlbumsObj album = abList.get(parentDelPos);
			album.setCommentcount((StrParseUtil.parseInt(album.getCommentcount()) - 1) + "");
			album.getCommentList().remove(childDelPos);
			adapter.notifyDataSetChanged();
			parentDelPos = -1;
			childDelPos = -1;
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(BaseModel res) {
		lv_ablums.onRefreshComplete(); // 刷新数据完成
		super.onFail(res);
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_SQUARE_ALBUMS:
		case InterfaceFinals.INF_GET_RECOMMEND_ALBUMS:
		case InterfaceFinals.INF_GET_FRIEND_ALBUMS:
		case InterfaceFinals.INF_GET_MY_ALBUMS:
			// The page is decremented first: a failed page 3 leaves 2, so the next pull-up asks
			// for 3 again. A failed page 1 gives 0, which is raised back to 1.
			page = --page >= 1 ? page : 1; // 数据获取失败，页数减1
			break;
		case InterfaceFinals.INF_GET_ALBUMS_DELETE:
			delPos = -1;
			break;
		case InterfaceFinals.INF_DELETE_XC_COMMENT:
			parentDelPos = -1;
			childDelPos = -1;
			break;
		default:
			break;
		}
	}

	/** 朋友们动态 */
	public void getAlbumsFriendList() {
		// Builds the type ArrayList<MyAlbumsObj> so that the response is parsed into a list of
		// posts.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, MyAlbumsObj.class);
		BaseAsyncTask<ArrayList<MyAlbumsObj>> task = new BaseAsyncTask<ArrayList<MyAlbumsObj>>(mActivity, t, InterfaceFinals.INF_GET_FRIEND_ALBUMS);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "getFriendNewsList");
		// When a user is signed in, the user and baby ids are sent; otherwise the list is
		// requested without them.
		if(getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		task.execute(value);
	}

	/** 相册广场 */
	public void getAlbumsSquareList() {
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, MyAlbumsObj.class);
		BaseAsyncTask<ArrayList<MyAlbumsObj>> task = new BaseAsyncTask<ArrayList<MyAlbumsObj>>(mActivity, t, InterfaceFinals.INF_GET_SQUARE_ALBUMS);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "getNewsList");
		if(getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		task.execute(value);
	}

	/** 相册推荐列表 */
	public void getRecommendationList() {
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, MyAlbumsObj.class);
		BaseAsyncTask<ArrayList<MyAlbumsObj>> task = new BaseAsyncTask<ArrayList<MyAlbumsObj>>(mActivity, t, InterfaceFinals.INF_GET_RECOMMEND_ALBUMS);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "getRecoNewsList");
		if(getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		task.execute(value);
	}

	/** 我的帖子列表 */
	public void getMyAlbumsList() {
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, MyAlbumsObj.class);
		BaseAsyncTask<ArrayList<MyAlbumsObj>> task = new BaseAsyncTask<ArrayList<MyAlbumsObj>>(mActivity, t, InterfaceFinals.INF_GET_MY_ALBUMS);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "getOtherNewsList");
		// With babyObj set, that baby's user and baby ids name whose posts to list. The signed-in
		// baby's id goes as babybid when there is one.
		if(babyObj != null) {
			value.put("userid", babyObj.getUserid());
			value.put("babyid", babyObj.getBabyid());
			BabyListObj obj = getBabyOneData();
			if(obj != null) {
				value.put("babybid", obj.getBabyid());
			}
		} else {
			if(getUserData() != null) {
				value.put("userid", getUserData().getUserid());
				value.put("babyid", getBabyOneData().getBabyid());
			}
		}
		task.execute(value);
	}

	/** 删除帖子接口 */
	public void getDeleteTiezi(int position) {
		// The post is identified by the acskey of its row; onSuccess removes the row saved in
		// delPos, not this position.
		BaseAsyncTask<ArrayList<Object>> task = new BaseAsyncTask<ArrayList<Object>>(mActivity, Object.class, InterfaceFinals.INF_GET_ALBUMS_DELETE, false);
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

	/** 赞 */
	public void getZan(int position) {
		// Sends the row's acskey as photonewsid; the response updates the row in currParentPos,
		// which the click sets before this call.
		BaseAsyncTask<ArrayList<Object>> task = new BaseAsyncTask<ArrayList<Object>>(mActivity, Object.class, InterfaceFinals.INF_GET_ZAN, false);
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

	/** 删除赞 */
	public void DeleteZan(int position) {
		// Mirrors getZan with the cancel method; the INF_GET_DELETE_ZAN response lowers the count
		// of the currParentPos row.
		BaseAsyncTask<ArrayList<Object>> task = new BaseAsyncTask<ArrayList<Object>>(mActivity, Object.class, InterfaceFinals.INF_GET_DELETE_ZAN, false);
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

	/** 删除评论接口 */
	public void deleteComment(int parentPos, int position) {
		// The comment is identified by the id taken from the row's comment list at the moment of
		// confirming.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(mActivity, Object.class, InterfaceFinals.INF_DELETE_XC_COMMENT, false);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "deletePhotoComment");
		value.put("userid", getUserData().getUserid());
		value.put("babyid", getBabyOneData().getBabyid());
		value.put("commentid", abList.get(parentPos).getCommentList().get(position).getCommentid());
		task.execute(value);
	}

	/** 提交评论接口 回复是就是2 */
	public void submitComment(String content, int parentPos, int position) {
		// INF_ALBUMS_COMMENT routes the result to onSuccess, which adds it to the comment list of
		// currParentPos.
		BaseAsyncTask<ArrayList<AlbumsCommentObj>> task = new BaseAsyncTask<ArrayList<AlbumsCommentObj>>(mActivity, AlbumsCommentObj.class, InterfaceFinals.INF_ALBUMS_COMMENT, false);
		task.setFragment(this);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangyphotohttpservice");
		value.put("methodName", "submitComment");
		value.put("useraid", getUserData().getUserid());
		value.put("babyaid", getBabyOneData().getBabyid());
		value.put("recontent", content);
		// A position of 0 or more is a reply: it sends the answered comment's id, its author's
		// user and baby ids, and commenttype 2.
		if (position >= 0) {
			AlbumsCommentObj obj = abList.get(parentPos).getCommentList().get(position);
			value.put("commentid", obj.getCommentid());
			value.put("userbid", obj.getUseraid());
			value.put("babybid", obj.getBabyaid());
			value.put("commenttype", "2"); // 回复
		} else {
			value.put("commenttype", "1"); // 评论
		}
		// Both kinds are attached to the post at parentPos.
		value.put("photonewsid", abList.get(parentPos).getAcskey());
		task.execute(value);
	}

    /**
     * Toggles the box. A visible box is hidden; the first call creates it with the hint and
     * indexes and adds it to fl_comment; later calls set the text and show it. The bottom menu is
     * hidden in every branch when the host is AlbumsActivity.
     */
    private void showCommentKeyboard(String hint, int parentPos, int position) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (commFra != null && commFra.isVisible()) {
            ft.hide(commFra);
        } else {
            if (commFra == null) {
                commFra = CommentFragment.newInstance(hint, parentPos, position);
                commFra.setOnSendClickListener(new CommentFragment.OnSendClickListener() {

                    @Override
                    public void onSendClickListener(String msg, int parentPos, int position) {
                        submitComment(msg, parentPos, position); // 调用提交评论
                        dismissCommentKeyboard();
                    }
                });
                ft.add(R.id.fl_comment, commFra);
            } else {
                commFra.setInputText(hint, parentPos, position);
                ft.show(commFra);
            }
        }
        ft.commit();
        if(mActivity instanceof AlbumsActivity) {
            ((AlbumsActivity) mActivity).setMenuVisible(View.GONE); // 隐藏底部Menu
        }
    }

    private boolean isCommentVisible() {
        // False until the fragment has been created.
        return null == commFra ? false : commFra.isVisible();
    }

    /** 隐藏评论框 */
    public void dismissCommentKeyboard() {
        // Does nothing when the box is not shown. commitAllowingStateLoss lets the hide go through
        // even after the activity has saved its state.
        if(isCommentVisible()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.hide(commFra);
            ft.commitAllowingStateLoss();
            if(mActivity instanceof AlbumsActivity) {
                ((AlbumsActivity) mActivity).setMenuVisible(View.VISIBLE); // 显示底部Menu
            }
        }
    }
}
