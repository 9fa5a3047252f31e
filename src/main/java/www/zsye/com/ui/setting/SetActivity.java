/*
 * Settings screen that loads the current baby's push flags from the server, shows them as toggles,
 * and sends the whole set back whenever one is flipped. getData reads the saved latest version and
 * the installed versionName, then requests the settings. onSuccess copies the returned flags into
 * the four string fields and calls refreshView, which also shows an update marker when the saved
 * version is higher. After a flag update succeeds, the flags are copied into the selected baby,
 * saved with the user, and used to reset the JPush alias and tags. A WeChat text share reports its
 * outcome through ShareSDK callbacks, which post Messages to handleMessage; it then shows a
 * short-lived notification.
 */
package www.zsye.com.ui.setting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.ChatObj;
import www.zsye.com.obj.SettingObj;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.share.ShareMsgActivity;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;

public class SetActivity extends BaseInteractActivity implements View.OnClickListener,PlatformActionListener, Handler.Callback {
	/**
	 * What codes for Messages handled by handleMessage. For MSG_ACTION_CALLBACK, arg1 carries the
	 * share result (1 success, 0 error, 2 cancel) and arg2 carries the action.
	 */
	private static final int MSG_ACTION_CALLBACK = 1;
	private static final int MSG_CANCEL_NOTIFY = 2;
	private static final int MSG_TOAST = 3;
	/**
	 * Holds the last settings object; its flag values are copied into the string fields, which are
	 * what the rest of the class reads and sends.
	 */
	private SettingObj mObj;
	private LinearLayout ll_about_us, ll_points, ll_feedback, ll_rec_friend;
	private ImageView iv_remind, iv_message, iv_comment,iv_advertising;
	/**
	 * Only advertiseflag starts as "0". The other flags stay null until INF_GET_SETTING_INFO
	 * answers, and the "1".equals checks treat null as off.
	 */
	private String remindflag, messageflag, dynamicflag, advertiseflag = "0";
	/**
	 * latest is the version string saved in preferences and versionCode holds the installed
	 * versionName; both are dot-separated and compared in refreshView.
	 */
	private String latest, versionCode;
	private TextView tv_reminders;

	public SetActivity() {
		super(R.layout.act_set);
	}

	@Override
	protected void getData() {
		// ShareSDK is initialised here so that share() can later get the WeChat platform.
		ShareSDK.initSDK(this);
		latest = PreferencesUtil.getStringPreferences(SetActivity.this, PreferenceFinals.LATEST_VERSION);
		// If the package lookup fails, versionCode stays null and refreshView treats it as "0".
		try {
			versionCode = this.getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Flags load asynchronously; refreshView runs again when INF_GET_SETTING_INFO answers.
		getSettingInfo();
	}

	@Override
	protected void findView() {
		tv_left.setText("返回");
		tv_title.setText("设置");
		ll_about_us = (LinearLayout) findViewById(R.id.ll_about_us);
		ll_about_us.setOnClickListener(this);
		ll_points = (LinearLayout) findViewById(R.id.ll_points);
		ll_points.setOnClickListener(this);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		ll_feedback.setOnClickListener(this);
		ll_rec_friend = (LinearLayout) findViewById(R.id.ll_rec_friend);
		ll_rec_friend.setOnClickListener(this);
		iv_remind = (ImageView) findViewById(R.id.iv_remind);
		iv_remind.setOnClickListener(this);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_message.setOnClickListener(this);
		iv_comment = (ImageView) findViewById(R.id.iv_comment);
		iv_comment.setOnClickListener(this);
		iv_advertising = (ImageView) findViewById(R.id.iv_advertising);
		iv_advertising.setOnClickListener(this);
		tv_reminders = (TextView) findViewById(R.id.tv_reminders);
		// Placeholder so mObj is non-null before the first settings response replaces it.
		mObj = new SettingObj();
	}

	@Override
	protected void refreshView() {
		String[] lates, vers;
		// An empty or missing version counts as the single segment 0.
		if (TextUtils.isEmpty(latest)) {
			lates = new String[] { "0" };
		} else {
			lates = latest.split("\\.");
		}
		if (TextUtils.isEmpty(versionCode)) {
			vers = new String[] { "0" };
		} else {
			vers = versionCode.split("\\.");// 用"\\."作为分割符
		}
		// Segments are compared left to right as numbers, with missing ones as 0. So installed
		// "1.2" against latest "1.10" gives 2 < 10 and sets newer, while "1.2" against "1.2.0" is
		// equal and leaves newer at 0. Every segment must be digits only, or Long.parseLong
		// throws.
		int len, newer;
		if (lates.length > vers.length) {
			len = lates.length;
		} else {
			len = vers.length;
		}
		newer = 0;
		for (int i = 0; i < len; i++) {
			long v1, v2;
			v1 = 0;
			if (i < vers.length) {
				v1 = Long.parseLong(vers[i]);
			}
			v2 = 0;
			if (i < lates.length) {
				v2 = Long.parseLong(lates[i]);
			}
			// The first differing segment decides; a higher installed segment ends the loop with
			// newer still 0.
			if (v1 < v2) {
				newer = 1;
				break;
			} else if (v1 > v2) {
				break;
			}
		}
		if (newer == 1) {
			tv_reminders.setVisibility(View.VISIBLE);
		} else {
			tv_reminders.setVisibility(View.GONE);
		}
		// Only the exact string "1" counts as on, so null, "0" or any other value shows
		// unselected.
		if ("1".equals(remindflag)) {
			iv_remind.setSelected(true);
		} else {
			iv_remind.setSelected(false);
		}
		if ("1".equals(messageflag)) {
			iv_message.setSelected(true);
		} else {
			iv_message.setSelected(false);
		}
		if ("1".equals(dynamicflag)) {
			iv_comment.setSelected(true);
		} else {
			iv_comment.setSelected(false);
		}
		// Users whose ishy is not "1" always see the advertising toggle off, whatever
		// advertiseflag holds.
		if ("1".equals(getUserData().getIshy())) {
			if ("1".equals(advertiseflag)) {
				iv_advertising.setSelected(true);
			} else {
				iv_advertising.setSelected(false);
			}
		} else {
			iv_advertising.setSelected(false);
		}
	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
			case InterfaceFinals.INF_GET_SETTING_INFO:// 设置－获取推送设置
				SettingObj result = (SettingObj) res.getResult();
				// A null result keeps the previous flags and only shows the empty-data toast.
				if (result == null) {
					showToast(getString(R.string.err_none));
				} else {
					mObj = result;
					dynamicflag = mObj.getDynamicflag();
					messageflag = mObj.getMessageflag();
					remindflag = mObj.getRemindflag();
					advertiseflag = mObj.getAdvertiseflag();
					refreshView();
					if(getUserData() != null){
						// Registers the baby id as the JPush alias, with tags built by
						// DateUtil.getTags from the current baby.
						JPushInterface.setAliasAndTags(this,getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(),"1"));
					} else {
						JPushInterface.setAliasAndTags(this,getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(),"2"));
					}
				}
				break;
			case InterfaceFinals.INF_GET_SETTING_PUSH_FLAG:// 设置－修改用户的推送设置
				// The response carries no data; the view is redrawn from the flags onClick already
				// changed, and this is when iv_message and iv_comment first show their new state.
				refreshView();
				// Copies the confirmed flags into the current baby and stores it, so later reads
				// of the baby see them.
				BabyListObj mBaby = getBabyOneData();
				mBaby.setRemindflag(remindflag);
				mBaby.setMessageflag(messageflag);
				mBaby.setDynamicflag(dynamicflag);
				mBaby.setAdvertiseflag(advertiseflag);
				setBabyOneData(mBaby);
				UserObj mUser = getUserData();
				// Each list entry whose isselect is "1" is replaced by the updated baby at the
				// same index; remove then add keeps the list's size and order.
				for(int i = 0; i < mUser.getBabyList().size(); i++){
					if("1".equals(mUser.getBabyList().get(i).getIsselect())){
						mUser.getBabyList().remove(i);
						mUser.getBabyList().add(i,mBaby);
					}
				}
				setUserData(mUser);
				if(getUserData() != null){
					JPushInterface.setAliasAndTags(this,getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(),"1"));
				} else {
					JPushInterface.setAliasAndTags(this,getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(),"2"));
				}
				break;
		}

	}

	/**
	 * 设置－修改用户的推送设置
	 */
	public void settingPushFlag() {
		// 开启BasyncTask
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this,
				Object.class, InterfaceFinals.INF_GET_SETTING_PUSH_FLAG, false);
		// The server handler is chosen by beanName and methodName; page and pagesize are sent with
		// this call as well.
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangysettinghttpservice");
		value.put("methodName", "settingPushFlag");
		value.put("babyid", getBabyOneData().getBabyid());
		value.put("userid", getUserData().getUserid());
		// All four flags go into every request, so flipping one also resends the current values of
		// the other three.
		value.put("remindflag", remindflag);
		value.put("messageflag", messageflag);
		value.put("dynamicflag", dynamicflag);
		value.put("advertiseflag", advertiseflag);
		task.execute(value);
	}

	/**
	 * 设置－获取推送设置
	 */
	public void getSettingInfo() {
		// 开启BasyncTask
		BaseAsyncTask<SettingObj> task = new BaseAsyncTask<SettingObj>(this,
				SettingObj.class, InterfaceFinals.INF_GET_SETTING_INFO, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangysettinghttpservice");
		value.put("methodName", "getSettingInfo");
		// The answer arrives in onSuccess under INF_GET_SETTING_INFO.
		value.put("babyid", getBabyOneData().getBabyid());
		value.put("userid", getUserData().getUserid());
		task.execute(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_remind:// 消息提醒
				// Only this toggle updates its view at once; the others wait for refreshView after
				// the server answers.
				if ("1".equals(remindflag)) {
					iv_remind.setSelected(false);
					remindflag = "0";
				} else {
					iv_remind.setSelected(true);
					remindflag = "1";
				}
				settingPushFlag();
				break;
			case R.id.iv_message:
				if ("1".equals(messageflag)) {
					messageflag = "0";
				} else {
					messageflag = "1";
				}
				settingPushFlag();
				break;
			case R.id.iv_comment:
				if ("1".equals(dynamicflag)) {
					dynamicflag = "0";
				} else {
					dynamicflag = "1";
				}
				settingPushFlag();
				break;
			case R.id.iv_advertising:// 只有会员可切换
				if("1".equals(getUserData().getIshy())) {
					if ("1".equals(advertiseflag)) {
						advertiseflag = "0";
					} else {
						advertiseflag = "1";
					}
					settingPushFlag();
				}
				break;
			case R.id.ll_points:// 积分说明
				startActivity(PointsDescriptionActivity.class);
				break;
			case R.id.ll_feedback:// 意见反馈
				// The feedback screen is opened with this object after type and isapp are both set
				// to "1".
				ChatObj cObj = new ChatObj();
				cObj.setType("1");
				cObj.setIsapp("1");
				startActivity(FeedbackActivity.class, cObj);
				break;
			case R.id.ll_rec_friend:// 推荐给朋友
				share();
				break;
			case R.id.ll_about_us:// 关于我们
				startActivity(AboutUsActivity.class);
				break;
		}
	}

	/**
	 * Posts a notification whose title, ticker and text are the given string. When cancelTime is
	 * positive, it schedules MSG_CANCEL_NOTIFY to remove the notification after that many
	 * milliseconds. Any exception is printed and swallowed.
	 */
	private void showNotification(long cancelTime, int stringId) {
		try {
			String title = getResources().getString(stringId);
			Context app = getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed id, so each new notification replaces the previous one and the delayed
			// cancel targets it.
			final int id = 165191050;
			nm.cancel(id);
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher,
					title, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0,
					new Intent(), 0);
			notification = new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).setTicker(title).setWhen(when).setContentTitle(title).setContentText(title).setContentIntent(pi).build();
			// FLAG_AUTO_CANCEL removes the notification when it is tapped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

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

	/**
	 * Shares plain text containing the user's invite code to WeChat. This activity is set as
	 * listener before plat.share, so the outcome arrives in onComplete, onError or onCancel.
	 */
	private void share() {
		Platform plat = ShareSDK.getPlatform(SetActivity.this, Wechat.NAME);//分享到微信
		if (ShareMsgActivity.class.equals(SetActivity.this)) {
			showNotification(2000, R.string.sharing);
		}
		plat.setPlatformActionListener(SetActivity.this);
	 	Wechat.ShareParams wechatSp = new Wechat.ShareParams();
		wechatSp.shareType = Platform.SHARE_TEXT;
		wechatSp.text = "我正在用掌上育儿——更懂你的私人育儿管家，不愧是史上经典之作！你也快来用吧，点击http://app.download.example/a 下载安装，注册时填写我的邀请码"+getUserData().getInvitecode()+"，还能得到100福币哦！（能兑换商品）。";
		wechatSp.title = getResources().getString(R.string.app_name_share);
		plat.share(wechatSp);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Each share callback packs its outcome into a MSG_ACTION_CALLBACK Message and passes it,
		// with this activity as callback, to UIHandler, which hands it to handleMessage.
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		// obj carries the result map here, the platform on cancel and the throwable on error.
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
			case MSG_TOAST: {// 提示消息
				String text = String.valueOf(msg.obj);
				showToast(text);
			}
			break;
			case MSG_ACTION_CALLBACK: {// 分享结果消息
				switch (msg.arg1) {
					case 1: {// 成功
						showNotification(2000, R.string.ShareSuccess);
					}
					break;
					case 0: {// 失败
						// The error is sorted by exception class name, so a missing or unsupported
						// WeChat client gets its own message and every other failure gets the
						// generic one.
						String expName = msg.obj.getClass().getSimpleName();
						if ("WechatClientNotExistException".equals(expName)
								|| "WechatTimelineNotSupportedException".equals(expName)) {
							showNotification(2000, R.string.wechat_client_inavailable);
						} else {
							showNotification(2000, R.string.ShareFail);
						}
					}
					break;
					case 2: {// 取消
						showNotification(2000, R.string.ShareStop);
					}
					break;
				}
			}
			break;
			// Arrives cancelTime ms after showNotification, with the NotificationManager in obj
			// and the notification id in arg1.
			case MSG_CANCEL_NOTIFY: {// 移除通知
				NotificationManager nm = (NotificationManager) msg.obj;
				if (nm != null) {
					nm.cancel(msg.arg1);
				}
			}
			break;
		}
		// Returning false means the Handler's own handleMessage still runs after this callback.
		return false;
	}
}
