/*
 * Runs the sign-in screen: a user logs in either with a typed account and password or with a QQ
 * Zone, WeChat or Sina Weibo identity obtained through ShareSDK. Both routes end in a
 * BaseAsyncTask whose interface code sends the reply to onSuccess or onFail. On success the
 * returned user is stored, the selected baby's id and tags are registered with JPush, and the
 * screen closes with RESULT_OK. A failed third-party login opens ThirdUserLoginActivity instead,
 * carrying the login type kept in loginzl. ShareSDK authorization outcomes reach the UI as toasts
 * through handleMessage, and the static instance lets later screens close this one.
 */
package www.zsye.com.ui.signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.lang.reflect.Type;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.TempObj;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.HomeActivity;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;

/**<p>Description:当前类主要处理用户登录相关的功能</p>
 * 1：使用了三方包ShareSDK（QQ空间，微信，新浪微博）进行第三方登录
 * */
public class LogModifyActivity extends BaseInteractActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback{
	private TextView tv_log_modify;// 登录按钮
	private TextView tv_forgotpassword;// 忘记密码
	private TextView tv_signup;// 注册
	private LinearLayout ll_tencent;// 腾讯
	private LinearLayout ll_micro;//微信
	private LinearLayout ll_sina;// 新浪
	private EditText et_user_name, et_password;// 登录的账号和密码
	//当前页面的静态实例，供其他页面关闭本页面
	public static LogModifyActivity instance = null;
	/**
	 * Holds the "data" string extra; when it equals "Photoalbum", both the cancel button and the
	 * back key open HomeActivity instead of just finishing.
	 */
	private String Photoalbum;// 决定返回标志
	
	
	private String username = null;// 账号
	private String passworld = null;// 密码
	/**
	 * Login type code of the latest third-party attempt ("03", "04" or "02"). It is set before the
	 * request is sent, so onFail can pass it to ThirdUserLoginActivity.
	 */
	private String loginzl=null;
	/**
	 * Message codes for UIHandler. MSG_USERID_FOUND has no case in handleMessage, so sending it
	 * shows no toast.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	public String weixin_App_ID = "YOUR_WECHAT_APP_ID";
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Filled in findView and sent as devicetoken by getThreeLogin, while password login sends the
	 * stored STR_IMEI preference instead.
	 */
	private String deviceid;

	public LogModifyActivity() {
		super(R.layout.act_log_modify);
	}

	@Override
	protected void getData() {
		//当前页面的对象交给一个静态属性来维护
		instance = this;
		//使用的是字符串来进行值的传递
		Photoalbum=getIntent().getStringExtra("data");

	}

	@Override
	protected void findView() {
		// ShareSDK is initialised here because the platform buttons call ShareSDK.getPlatform in
		// authorize.
		ShareSDK.initSDK(getApplicationContext());
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		//获取本机识别码
		deviceid = tm.getDeviceId();
		tv_left.setText("取消");
		tv_left.setOnClickListener(this);
		tv_title.setText("用户登录");
		tv_log_modify = (TextView) findViewById(R.id.tv_log_modify);
		tv_log_modify.setOnClickListener(this);
		tv_forgotpassword = (TextView) findViewById(R.id.tv_forgotpassword);
		tv_forgotpassword.setOnClickListener(this);
		tv_signup = (TextView) findViewById(R.id.tv_signup);
		tv_signup.setOnClickListener(this);
		ll_tencent = (LinearLayout) findViewById(R.id.ll_tencent);
		ll_tencent.setOnClickListener(this);
		ll_micro = (LinearLayout) findViewById(R.id.ll_micro);
		ll_micro.setOnClickListener(this);
		ll_sina = (LinearLayout) findViewById(R.id.ll_sina);
		ll_sina.setOnClickListener(this);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_password = (EditText) findViewById(R.id.et_password);
	}

	@Override
	protected void refreshView() {

	}

	//1：账号密码登录，40：第三方登录
	@Override
	public void onSuccess(BaseModel res) {
		// Both login routes share this handling; the case is picked by the interface code each
		// BaseAsyncTask was built with.
		switch (res.getInfCode()) {
			case InterfaceFinals.INF_LOG_IN:
			case InterfaceFinals.INF_THREE_LOGIN:
				showToast(res.getError_msg());
				UserObj result = (UserObj) res.getResult();
				if (result == null) {
					showToast(getResString(R.string.err_none));
					break;
				}

				//保存登录返回的用户信息和宝宝信息
				setUserData(result);
				// Derives the current baby from the user that was just stored; its id becomes the
				// JPush alias below.
				setBabyOneData(getBabyTraversalData(getUserData()));

				// The tag flag passed to DateUtil.getTags is "1" when user data is present after
				// setUserData, and "2" otherwise.
				if (getUserData() != null) {//别名是宝宝的ID,第二个参数作为Tag的属性
					JPushInterface.setAliasAndTags(this, getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(),"1"));
					Log.d("small", "==:"+getBabyOneData().getBabyid());
					Log.d("small", "++:"+DateUtil.getTags(getBabyOneData(),"1"));
				} else {
					JPushInterface.setAliasAndTags(this, getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(),"2"));
				}

				// RESULT_OK tells the calling screen that login succeeded; the finish override
				// below suppresses the exit animation.
				setResult(RESULT_OK);
				finish();

				break;

		}
	}

	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onFail(BaseModel res) {
		// A password-login failure only shows the server message. A third-party failure is treated
		// as an unbound account and hands off to ThirdUserLoginActivity.
		switch (res.getInfCode()) {
			case InterfaceFinals.INF_LOG_IN:
				showToast(res.getError_msg());
				break;
			case InterfaceFinals.INF_THREE_LOGIN:
				//第三方账号未绑定，跳转到第三方用户登录页面
				TempObj temp = new TempObj();
				temp.setType("1");
				temp.setLoginType(loginzl);
				startActivity(ThirdUserLoginActivity.class, temp);
				break;

		}

	}

	//处理账号密码登录
	private void LognIn() {

		// Checks run in order (username, then password, then password length), and each failure
		// shows one toast without sending anything. For example, "abc12" has 5 characters and gets
		// the 6-16 message; "abc123" passes.
		Type t = UserObj.class;
		BaseAsyncTask<UserObj> task = new BaseAsyncTask<UserObj>(this, t, InterfaceFinals.INF_LOG_IN, false);
		HashMap<String, String> value = new HashMap<String, String>();
		//这个参数是处理用户请求的bean
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "userLogin");
		username = et_user_name.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			showToast("请输入用户名");

		} else {
			value.put("username", username);
			passworld = et_password.getText().toString().trim();
			if (TextUtils.isEmpty(passworld)) {
				showToast("请输入密码");

			} else {
				int number = passworld.length();
				if (number >= 6 && number <= 16) {
					value.put("userpswd", passworld);
					// "01" marks account-password login, alongside the third-party codes "02",
					// "03" and "04" set in authorize and onComplete.
					value.put("logintype", "01");
					value.put("devicetoken",PreferencesUtil.getStringPreferences(this, PreferenceFinals.STR_IMEI));
					task.execute(value);

				} else {
					showToast("请输入6-16位密码");

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			// Putting the constant first means a missing "data" extra (null) simply falls to the
			// finish branch.
			if ("Photoalbum".equals(Photoalbum)) {
				startActivity(HomeActivity.class, "Photoalbum");

			} else {
				collapseSoftInputMethod();
				finish();
			}
			break;
		case R.id.tv_log_modify:
			collapseSoftInputMethod();
			// 执行登录事件
			LognIn();
			break;
		case R.id.tv_signup:
			//清除之前保存的注册信息
			PreferencesUtil.setPreferences(this,PreferenceFinals.LATEST_REGISTER,"");
			// Type "2" opens ThirdUserLoginActivity for registration, whereas onFail sends type
			// "1" for an unbound third-party account.
			TempObj temp = new TempObj();
			temp.setType("2");
			startActivity(ThirdUserLoginActivity.class, temp);
			break;
		// 忘记密码，直接跳转到找回密码的界面
		case R.id.tv_forgotpassword:
			startActivity(ForgotPasswordActivity.class);
			break;
		case R.id.ll_tencent:
			authorize(QZone.NAME);
			break;
		case R.id.ll_micro:

			authorize(Wechat.NAME);
			break;

		case R.id.ll_sina:
			authorize(SinaWeibo.NAME);
			break;

		default:
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors the cancel button. Returning true consumes the key, so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ("Photoalbum".equals(Photoalbum)) {
				startActivity(HomeActivity.class, "Photoalbum");

			} else {
				collapseSoftInputMethod();
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**使用ShareSDK获取第三方用户的信息*/
	private void authorize(String type) {
		// If the platform is already authorised with a stored user id, login is requested directly
		// without platform UI. Otherwise the listener is set and showUser starts authorization,
		// whose result arrives in onComplete, onError or onCancel.
		Platform plat = ShareSDK.getPlatform(this, type);

		if (plat.isValid()) {//判断该平台是否已经授权过
			String userId = plat.getDb().getUserId();
			setUidData(plat.getDb().getUserId());
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				String logintype=null;
				// Maps the platform to its server login code; any other platform leaves it null.
				if(type.equals(QZone.NAME)){
					logintype="03";
				}else if(type.equals(Wechat.NAME)){
					logintype="04";
				}else if(type.equals(SinaWeibo.NAME)){
					logintype="02";
				}
				loginzl=logintype;
				getThreeLogin(logintype,plat.getDb().getUserId());
				// Returning here skips re-authorization once a login request has been sent.
				return;
			}
		}

		//设置授权回调
		plat.setPlatformActionListener(this);
		//QQ空间关闭SSO，其他平台使用SSO
		if(type.equals(QZone.NAME)){
			// SSO is turned off only for QZone; WeChat and Sina Weibo use SSO.
			plat.SSOSetting(false);
		}else{
			plat.SSOSetting(true);
		}
		//开始获取用户的相关信息
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action that showUser triggers is handled; other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {

			setUidData(platform.getDb().getUserId());
			String logintype=null;
			if(platform.getName().equals(QZone.NAME)){
				logintype="03";
			}else if(platform.getName().equals(Wechat.NAME)){
				logintype="04";
			}else if(platform.getName().equals(SinaWeibo.NAME)){
				logintype="02";
			}
			loginzl=logintype;
			// Prepares a Looper on the callback's thread before the request is started. Calling
			// quitSafely before loop makes loop deliver only the messages already due and then
			// return, so the callback does not block.
			Looper.prepare();
			getThreeLogin(logintype,platform.getDb().getUserId());

			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			UIHandler.sendMessage(msg, this);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	/**
	 * Builds the third-party login request: paging fields, the login type, the device id and the
	 * platform user id. The reply comes back to onSuccess or onFail under INF_THREE_LOGIN.
	 */
	public void getThreeLogin(String loginType,String userid){
		Type t = UserObj.class;
		BaseAsyncTask<UserObj> task = new BaseAsyncTask<UserObj>(this, t, InterfaceFinals.INF_THREE_LOGIN, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "userThirdLogin");
		value.put("logintype", loginType);
		value.put("devicetoken", deviceid);
		value.put("userid",userid);// 第三方用户的uid
		task.execute(value);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {

		if (action == Platform.ACTION_USER_INFOR) {
			// Authorization errors show a toast only for the user-info action, but the stack trace
			// is printed for every action.
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}
	public void collapseSoftInputMethod(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 通过hideSoftInputFromWindow方法隐藏当前的输入法。
		imm.hideSoftInputFromWindow(et_user_name.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case MSG_LOGIN: {
				// The logining string is formatted with msg.obj as its argument.
				showToast(getString(R.string.logining, msg.obj));
			}
			break;
			case MSG_AUTH_CANCEL: {
				showToast(getResString(R.string.auth_cancel));
			}
			break;
			case MSG_AUTH_ERROR: {
				showToast(getResString(R.string.auth_error));
			}
			break;
			case MSG_AUTH_COMPLETE: {
				showToast(getResString(R.string.auth_complete));
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback, as
		// Handler.Callback defines.
		return false;
	}


}
