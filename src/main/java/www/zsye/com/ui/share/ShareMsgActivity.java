/*
 * Lets the user edit the text of a share before it is posted through ShareSDK, and reports the
 * result as a short-lived system notification. getData reads the ShareObj from the intent extra
 * "data", and findView, which sizes the input filter from that object's URL, needs it to have run
 * first. Pressing send stores the trimmed text and calls share, which builds a parameter set for
 * the platform, closes the screen and posts. The SDK callbacks wrap each outcome in a Message sent
 * through UIHandler to handleMessage, which shows a success, failure or cancel notification and
 * later removes it through a delayed MSG_CANCEL_NOTIFY.
 */
package www.zsye.com.ui.share;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import www.zsye.com.BaseActivity;
import www.zsye.com.R;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.obj.ShareObj;

@SuppressLint({ "HandlerLeak", "HandlerLeak", "NewApi" })
public class ShareMsgActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {

	// 声明对象
	private ShareObj shareData;// 需要分享的数据

	// 声明控件
	private TextView tv_lenght, tv_right, tv_left;// 条数，右上角分享按钮
	private EditText et_share;// 信息框

	// 声明变量
	private int text_length = 0, all_lenght = 140;// 默认140个字，剩余个数，输入框字数

	public ShareMsgActivity() {
		super(R.layout.act_share_content_new);
	}

	@Override
	protected void getData() {
		// 初始化
		ShareSDK.initSDK(this);

		// A missing extra is replaced with a fresh ShareObj so the methods below have an object to
		// read from.
		shareData = (ShareObj) getIntent().getSerializableExtra("data");

		if (shareData == null)
			shareData = new ShareObj();
	}

	@Override
	protected void findView() {

		tv_lenght = (TextView) findViewById(R.id.tv_lenght);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setOnClickListener(this);
		// The filter caps typed text at 140 minus the URL length, because the URL is appended to
		// the text for the weibo and QQ platforms; a 20-character URL leaves 120 characters.
		et_share = (EditText) findViewById(R.id.et_content);

		// 设置输入框最大输入个数
		et_share.setFilters(new InputFilter[] { new InputFilter.LengthFilter(all_lenght
				- shareData.getUrl().length()) });

		// 监听输入框输入内容，动态计算输入剩余长度
		et_share.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The remaining count changes by the difference from the last call instead of
				// being recounted: going from 30 to 33 characters subtracts 3, and deleting back
				// to 28 adds 5. This relies on text_length holding the previous length.
				int length = s.length();
				if (length > text_length) {
					all_lenght = all_lenght - (length - text_length);
				} else {
					all_lenght = all_lenght + (text_length - length);
				}
				text_length = length;

				tv_lenght.setText(all_lenght + "");
			}
		});
	}

	@Override
	protected void refreshView() {
		tv_left.setText("取消");
		tv_right.setText("发送");

		if (TencentWeibo.NAME.equals(shareData.getPlatName())) {
			tv_title.setText("转发到腾讯微博");
		} else if (SinaWeibo.NAME.equals(shareData.getPlatName())) {
			tv_title.setText("转发到新浪微博");
		}

		et_share.setText(shareData.getContent());
		// text_length is synced to the text just set, so later edits are measured from it, and the
		// URL's length is taken off the counter; with a 20-character URL and 30 characters counted
		// for the content, the label shows 90.
		text_length = et_share.length();
		all_lenght = all_lenght - shareData.getUrl().length();

		tv_lenght.setText(all_lenght + "");
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm;
		switch (v.getId()) {
		case R.id.tv_left:
			// 隐藏键盘
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_share.getWindowToken(), 0);

			finish();
			break;
		case R.id.tv_right:
			// 隐藏键盘
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_share.getWindowToken(), 0);

			shareData.setContent(et_share.getText().toString().trim());

			// Text that is empty or only whitespace stops here with a toast; share is not called
			// and the screen stays open.
			if (TextUtils.isEmpty(shareData.getContent())) {
				showToast(getResources().getString(R.string.EmptyShare));
				return;
			}

			share();
			break;
		}
	}

	// 分享成功,失败,取消时用
	private static final int MSG_ACTION_CALLBACK = 1;
	// 取消通知
	private static final int MSG_CANCEL_NOTIFY = 2;
	// 提示
	private static final int MSG_TOAST = 3;

	// Shows stringId as a single notification under one fixed id. Any earlier notification with
	// that id is cancelled first, and the new one is auto-cancelled when tapped. With a positive
	// cancelTime, a delayed MSG_CANCEL_NOTIFY removes it after that many milliseconds. Any
	// exception is printed and swallowed.
	private void showNotification(long cancelTime, int stringId) {
		try {
			String text = getResources().getString(stringId);
			Context appCon = getApplicationContext();
			NotificationManager nm = (NotificationManager) appCon
					.getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(165191050);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher,
					text, when);
			PendingIntent pi = PendingIntent.getActivity(appCon, 0,
					new Intent(), 0);
			notification = new Notification.Builder(appCon).setSmallIcon(R.drawable.ic_launcher).setTicker(text).setWhen(when).setContentTitle(text).setContentText(text).setContentIntent(pi).build();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(165191050, notification);

			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = 165191050;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Results arrive later through the PlatformActionListener methods below, not through a return
	// value.
	private void share() {

		Platform plat = ShareSDK.getPlatform(this, shareData.getPlatName());
		int shareType = Platform.SHARE_TEXT;
		// A local image file that exists takes precedence over the image URL. Either way an image
		// gives SHARE_IMAGE, a link upgrades it to SHARE_WEBPAGE, and without a link a .gif
		// becomes SHARE_EMOJI; no file, imageUrl a.gif and an empty URL give SHARE_EMOJI. Only the
		// Wechat branch reads the result.
		if (TextUtils.isEmpty(shareData.getImagePath())
				|| !new File(shareData.getImagePath()).exists()) {
			if (!TextUtils.isEmpty(shareData.getImageUrl())) {
				shareType = Platform.SHARE_IMAGE;
				if (!TextUtils.isEmpty(shareData.getUrl())) {
					shareType = Platform.SHARE_WEBPAGE;
				} else if (shareData.getImageUrl().endsWith(".gif")) {
					shareType = Platform.SHARE_EMOJI;
				}
			}
		} else {
			shareType = Platform.SHARE_IMAGE;
			if (!TextUtils.isEmpty(shareData.getUrl())) {
				shareType = Platform.SHARE_WEBPAGE;
			} else if (shareData.getImagePath().endsWith(".gif")) {
				shareType = Platform.SHARE_EMOJI;
			}
		}

		// Exact class check: a subclass of this activity posts no "sharing" notification.
		if (ShareMsgActivity.class.equals(getClass())) {
			// 显示开始分享的通知
			showNotification(2000, R.string.sharing);
		}
		finish();

		plat.setPlatformActionListener(this);

		Platform.ShareParams sp = null;
		// 为了图片上的特殊字符而处理
		if (!TextUtils.isEmpty(shareData.getImageUrl())) {
			// Spaces in the image URL are percent-encoded, so "a b.png" becomes "a%20b.png".
			shareData.setImageUrl(shareData.getImageUrl().replaceAll(" ", "%20"));
		}
		// The Sina and Tencent branches only create sp and fall through to the shared code at the
		// end; the other listed platforms post and return inside their own branch.
		if (SinaWeibo.NAME.equals(shareData.getPlatName())) {
			sp = new SinaWeibo.ShareParams();
			plat.SSOSetting(true);
		} else if (TencentWeibo.NAME.equals(shareData.getPlatName())) {
			sp = new TencentWeibo.ShareParams();
			// Clearing the image URL sends Tencent Weibo to the app-icon fallback below unless
			// fenxiangtype is "1".
			shareData.setImageUrl("");
		} else if (Wechat.NAME.equals(shareData.getPlatName())) {
			Wechat.ShareParams wxParam = new Wechat.ShareParams();
			wxParam.shareType = Platform.SHARE_WEBPAGE;
			if (shareType == Platform.SHARE_IMAGE) {
				wxParam.imagePath = shareData.getImagePath();
				wxParam.imageUrl = shareData.getImageUrl();
			}
			wxParam.imageUrl = shareData.getImageUrl();
			wxParam.text = shareData.getContent();
			wxParam.title = "掌上育儿-今日必读";
			wxParam.url = shareData.getUrl();
			plat.share(wxParam);
			return;
		} else if (WechatMoments.NAME.equals(shareData.getPlatName())) {
			WechatMoments.ShareParams wxParam = new WechatMoments.ShareParams();
			wxParam.shareType = Platform.SHARE_WEBPAGE;
			wxParam.title = shareData.getContent();
			// Moments always carry the launcher icon as image data instead of the item's image.
			Bitmap bitmaptemp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			wxParam.imageData = bitmaptemp;
			wxParam.url = shareData.getUrl();
			wxParam.text = shareData.getContent();

			plat.share(wxParam);
			return;
		} else if (QZone.NAME.equals(shareData.getPlatName())) {
			QZone.ShareParams qp = new QZone.ShareParams();
			qp.text = shareData.getContent();
			qp.imagePath = shareData.getImagePath();
			qp.imageUrl = shareData.getImageUrl();
			qp.title = getResources().getString(R.string.app_name);
			qp.titleUrl = shareData.getUrl(); // 标题的超链接
			qp.site = getResources().getString(R.string.app_name);
			qp.siteUrl = shareData.getUrl();
			plat.SSOSetting(false); // 使用SSO授权，传入false
			plat.share(qp);
			return;
		} else if (QQ.NAME.equals(shareData.getPlatName())) {
			QQ.ShareParams qp = new QQ.ShareParams();
			// QQ gets the link appended to the text as well as set as the title link.
			qp.text = shareData.getContent() + shareData.getUrl();
			qp.title = "掌上育儿-今日必读";
			qp.titleUrl = shareData.getUrl(); // 标题的超链接
			plat.SSOSetting(false); // 使用SSO授权，传入false
			plat.share(qp);
			return;
		}

		// Text and link are joined with no separator, which is why findView reserves the URL's
		// length.
		sp.text = shareData.getContent() + shareData.getUrl();
		// 分享图片为空时，使用应用图标
		if ("1".equals(shareData.getFenxiangtype())
				|| !TextUtils.isEmpty(shareData.getImageUrl())) {
			// Reached when fenxiangtype is "1" or an image URL exists; with type "1" the URL is
			// passed even if it is empty.
			sp.setImageUrl(shareData.getImageUrl());
		} else {
			// 保存本地图片
			File file = new File(OtherFinals.PATH_SD, "share.png");
			// Without an image, the launcher icon is written as a PNG named share.png under
			// OtherFinals.PATH_SD and shared by path; a write failure is only printed, and
			// imagePath is still set.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			sp.imagePath = OtherFinals.PATH_SD + "share.png";

		}

		plat.share(sp);

	}

	// Each callback packs the outcome code into arg1 (0 error, 1 success, 2 cancel) and the action
	// into arg2. It hands the message to UIHandler with this activity as the Handler.Callback, so
	// handleMessage does the UI work.
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		// On success obj holds the result map; on cancel the platform, on error the throwable.
		msg.obj = res;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 0;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		ShareSDK.logDemoEvent(4, platform);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 消息（操作）
		case MSG_ACTION_CALLBACK: {
			switch (msg.arg1) {
			// 操作错误
			case 0: {
				// 微信:还未安装微信客户端或者不支持分享到朋友圈
				String expName = msg.obj.getClass().getSimpleName();
				// The error is matched by the exception's simple class name, so
				// WeChat-not-installed and Moments-unsupported get their own notification and
				// every other error gets the generic failure one.
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException"
								.equals(expName)) {
					showNotification(2000, R.string.wechat_client_inavailable);
				} else {
					showNotification(2000, R.string.ShareFail);
				}

			}
				break;
			// 操作成功
			case 1: {
				showNotification(2000, R.string.ShareSuccess);
			}
				break;
			// 操作取消
			case 2: {
				showNotification(2000, R.string.ShareStop);
			}
				break;
			}
			break;
		}
		// 根据通知ID取消通知
		case MSG_CANCEL_NOTIFY: {
			// obj and arg1 carry the manager and id set in showNotification; a null obj cancels
			// nothing.
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		// 提示
		case MSG_TOAST: {
			showToast(String.valueOf(msg.obj));
		}
			break;
		}
		return false;
	}

}
