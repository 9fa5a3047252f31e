/*
 * Shows a chooser of share targets and sends the ShareObj this screen was started with to the
 * chosen platform through ShareSDK. onClick maps the tapped row to a platform name. Sina Weibo
 * content is passed to ShareMsgActivity, and the other platforms are shared directly by share(),
 * which builds a ShareParams object for each platform. Platform results arrive in onComplete,
 * onCancel and onError. These post MSG_ACTION_CALLBACK messages through UIHandler to
 * handleMessage, which turns them into status notifications. showNotification schedules
 * MSG_CANCEL_NOTIFY so each notice is removed after a delay.
 */
package www.zsye.com.ui.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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

import com.umeng.common.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import www.zsye.com.BaseActivity;
import www.zsye.com.R;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.obj.ShareObj;

public class ShareOptionDialog extends BaseActivity implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {
	/**
	 * Message codes handled by handleMessage. For MSG_ACTION_CALLBACK, arg1 holds the outcome: 1
	 * for success, 2 for cancel and 0 for error.
	 */
	private static final int MSG_ACTION_CALLBACK = 1;
	private static final int MSG_CANCEL_NOTIFY = 2;
	private static final int MSG_TOAST = 3;

	/**
	 * Content to share, read from the "data" intent extra. onClick replaces it with an empty
	 * ShareObj when it is absent, so share() is not handed null.
	 */
	private ShareObj data;

	public ShareOptionDialog() {
		super(R.layout.dia_share_choose_new, false);
	}

	@Override
	protected void getData() {
		// ShareSDK is initialised here, before share() calls ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		data = (ShareObj) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void findView() {
		LinearLayout ll_weibo = (LinearLayout) findViewById(R.id.ll_weibo);
		ll_weibo.setOnClickListener(this);

		LinearLayout ll_wechant = (LinearLayout) findViewById(R.id.ll_wechant);
		ll_wechant.setOnClickListener(this);

		LinearLayout ll_wechatmoments = (LinearLayout) findViewById(R.id.ll_wechatmoments);
		ll_wechatmoments.setOnClickListener(this);

		LinearLayout ll_ten_qzone = (LinearLayout) findViewById(R.id.ll_ten_qzone);
		ll_ten_qzone.setOnClickListener(this);

		LinearLayout ll_ten_qq = (LinearLayout) findViewById(R.id.ll_ten_qq);
		ll_ten_qq.setOnClickListener(this);

		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	protected void refreshView() {
	}

	@Override
	public void onClick(View v) {
		// The name stays empty for the cancel row and for any unknown id, which skips the share
		// block below.
		String platName = "";
		switch (v.getId()) {
		case R.id.tv_cancel:
			this.finish();
			break;
		case R.id.ll_wechatmoments:
			platName = WechatMoments.NAME;
			break;
		case R.id.ll_wechant:
			platName = Wechat.NAME;
			break;
		case R.id.ll_weibo:
			platName = SinaWeibo.NAME;
			break;
		case R.id.ll_ten_qq:
			platName = QQ.NAME;
			break;
		case R.id.ll_ten_qzone:
			platName = QZone.NAME;
			break;
		}
		if (data == null)
			data = new ShareObj();
		if (!TextUtils.isEmpty(platName)) {
			data.setPlatName(platName);
			// Weibo content goes to ShareMsgActivity along with the data instead of being shared
			// here.
			if (SinaWeibo.NAME.equals(platName)
					|| TencentWeibo.NAME.equals(platName)) {
				startActivity(ShareMsgActivity.class, data);
			} else {
				share();
			}
			// The chooser closes after either path.
			this.finish();
		}
	}

	private void showNotification(long cancelTime, int stringId) {
		try {
			String text = getResources().getString(stringId);
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(NOTIFICATION_SERVICE);
			// The fixed id makes each new notice replace the previous one, and cancel clears any
			// notice still shown.
			final int id = 165191050;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher,
					text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification = new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).setTicker(text).setWhen(when).setContentTitle(text).setContentText(text).setContentIntent(pi).build();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// With a positive delay, MSG_CANCEL_NOTIFY carries the manager and the id, so
			// handleMessage cancels this notice after cancelTime ms. Every call in this class
			// passes 2000.
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 执行图文分享 */
	private void share() {
		Platform plat = null;
		plat = ShareSDK.getPlatform(this, data.getPlatName());

		// The type starts as text. An existing local image file, or failing that an image URL,
		// raises it to image. A set link then raises it to webpage, and without a link a name
		// ending in .gif gives emoji. For example, an existing "/sdcard/a.gif" with no url gives
		// SHARE_EMOJI. Only the Wechat branch reads the result.
		int shareType = Platform.SHARE_TEXT;
		if (!TextUtils.isEmpty(data.getImagePath())
				&& new File(data.getImagePath()).exists()) {
			shareType = Platform.SHARE_IMAGE;
			if (!TextUtils.isEmpty(data.getUrl())) {
				shareType = Platform.SHARE_WEBPAGE;
			} else {
				if (data.getImagePath().endsWith(".gif")) {
					shareType = Platform.SHARE_EMOJI;
				}
			}
		} else if (!TextUtils.isEmpty(data.getImageUrl())) {
			shareType = Platform.SHARE_IMAGE;
			if (!TextUtils.isEmpty(data.getUrl())) {
				shareType = Platform.SHARE_WEBPAGE;
			} else {
				if (data.getImageUrl().endsWith(".gif")) {
					shareType = Platform.SHARE_EMOJI;
				}
			}
		}

		// getClass() matches only this exact class, so subclasses skip the sharing notice.
		if (ShareOptionDialog.class.equals(getClass())) {
			// activity分享时不显示该提示
			showNotification(2000, R.string.sharing);
		}

		this.finish();

		plat.setPlatformActionListener(this);
		Platform.ShareParams sp = null;

		if (!TextUtils.isEmpty(data.getImageUrl())) {
			// Spaces are percent-encoded, for example "a b.png" becomes "a%20b.png".
			data.setImageUrl(data.getImageUrl().replaceAll(" ", "%20"));
		}
		Log.e("test", "imageUrl:" + data.getImageUrl() + ",text:" + data.getContent() + ",title:" + data.getTitle() + ",url:" + data.getUrl());

		// Each platform gets its own ShareParams subclass. The Wechat, Moments, QZone and QQ
		// branches share and return. The Weibo branches fall through to the common text and
		// imagePath setup at the end.
		if (SinaWeibo.NAME.equals(data.getPlatName())) {
			sp = new SinaWeibo.ShareParams();
			((SinaWeibo.ShareParams) sp).imageUrl = data.getImageUrl();
		} else if (TencentWeibo.NAME.equals(data.getPlatName())) {
			sp = new TencentWeibo.ShareParams();
			((TencentWeibo.ShareParams) sp).imageUrl = data.getImageUrl();
		} else if (Wechat.NAME.equals(data.getPlatName())) {
			Wechat.ShareParams wechatSp = new Wechat.ShareParams();
			// Wechat is always sent as a webpage share, and the computed shareType only decides
			// whether the image path is attached.
			wechatSp.shareType = Wechat.SHARE_WEBPAGE;
			if (shareType == Platform.SHARE_IMAGE) {
				wechatSp.imagePath = data.getImagePath();
				wechatSp.imageUrl = data.getImageUrl();
			}
			wechatSp.text = data.getContent();
			wechatSp.title = data.getTitle();
			wechatSp.url = data.getUrl();
			// Without an image URL, the launcher icon bitmap is attached as image data.
			if (TextUtils.isEmpty(data.getImageUrl())) {
				Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.ic_launcher);
				wechatSp.imageData = bmp;
			} else {
				wechatSp.imageUrl = data.getImageUrl();
			}
			plat.share(wechatSp);
			return;
		} else if (WechatMoments.NAME.equals(data.getPlatName())) {
			WechatMoments.ShareParams momentsSp = new WechatMoments.ShareParams();
			momentsSp.shareType = WechatMoments.SHARE_WEBPAGE;
			// Moments uses the content text as its title as well as its text.
			momentsSp.title = data.getContent();
			if (TextUtils.isEmpty(data.getImageUrl())) {
				Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.ic_launcher);
				momentsSp.imageData = bmp;
			} else {
				momentsSp.imageUrl = data.getImageUrl();
			}
			momentsSp.url = data.getUrl();
			momentsSp.text = data.getContent();
			plat.share(momentsSp);
			return;
		} else if (QZone.NAME.equals(data.getPlatName())) {
			QZone.ShareParams qzoneSp = new QZone.ShareParams();
			qzoneSp.text = data.getContent();
			qzoneSp.title = data.getTitle();
			qzoneSp.titleUrl = data.getUrl();
			qzoneSp.site = this.getResources().getString(R.string.app_name);
			qzoneSp.siteUrl = data.getUrl();
			// Without an image URL, the launcher icon is written as a PNG to share.png under
			// OtherFinals.PATH_SD and passed as a local path. A write failure is only printed, and
			// the path is still set.
			if (TextUtils.isEmpty(data.getImageUrl())) {
				File file = new File(OtherFinals.PATH_SD, "share.png");
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher);
				try {
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				qzoneSp.imagePath = OtherFinals.PATH_SD + "share.png";
			} else {
				qzoneSp.imageUrl = data.getImageUrl();
			}
			plat.SSOSetting(false);
			plat.share(qzoneSp);
			return;
		} else if (QQ.NAME.equals(data.getPlatName())) {
			QQ.ShareParams qq = new QQ.ShareParams();
			qq.text = data.getContent();
			qq.title = data.getTitle();
			qq.titleUrl = data.getUrl();
			if (TextUtils.isEmpty(data.getImageUrl())) {
				File file = new File(OtherFinals.PATH_SD, "share.png");
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher);
				try {
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This is the same icon fallback as in the QZone branch.
				qq.imagePath = OtherFinals.PATH_SD + "share.png";
			} else {
				qq.imageUrl = data.getImageUrl();
			}
			plat.SSOSetting(false);
			plat.share(qq);
			return;
		}
		// Only the Weibo branches reach this line. The link is appended directly to the content
		// with no separator.
		sp.text = data.getContent() + data.getUrl();
		sp.imagePath = data.getImagePath();
		plat.share(sp);
	}

	/**
	 * Each listener callback posts MSG_ACTION_CALLBACK to handleMessage via UIHandler, with arg2
	 * holding the action and arg1 the outcome code.
	 */
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> hashMap) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		// Unlike the other callbacks, obj here holds the result map rather than the platform or error.
		msg.obj = hashMap;
		UIHandler.sendMessage(msg, this);
	}

	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 0;
		msg.arg2 = action;
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);

		ShareSDK.logDemoEvent(4, platform);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TOAST: {
			String text = String.valueOf(msg.obj);
			showToast(text);
		}
			break;
		case MSG_ACTION_CALLBACK: {
			switch (msg.arg1) {
			case 1: { // 成功
				showNotification(2000, R.string.ShareSuccess);
			}
				break;
			case 2: { // 取消
				showNotification(2000, R.string.ShareStop);
			}
				break;
			case 0: { // 失败
				// Errors are told apart by the exception's simple class name. The two Wechat
				// availability exceptions get their own notice, and every other error gets the
				// generic failure notice.
				String expName = msg.obj.getClass().getSimpleName();
				if ("WechatClientNotExistException".equals(expName)
						|| "WechatTimelineNotSupportedException".equals(expName)) {
					showNotification(2000, R.string.wechat_client_inavailable);
				} else {
					showNotification(2000, R.string.ShareFail);
				}
			}
				break;
			}
		}
			break;
		case MSG_CANCEL_NOTIFY: {
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		// The method returns false for every message it handles.
		return false;
	}

}
