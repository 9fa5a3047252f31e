/*
 * Registration screen reached after a third-party login: it checks the phone number, password and
 * agreement box, asks the server to send an SMS code and then to verify it. A sent code starts a
 * 60-step countdown. A Timer posts a message each second, and the handler updates the button text
 * on the thread that built it. Once the code is verified, the form values go to
 * PerfectInformationActivity with request code 1, and an OK result from it closes this screen.
 * Cancel and back both remove the Sina Weibo, WeChat and QZone accounts from ShareSDK before
 * finishing.
 */
package www.zsye.com.ui.signin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.TempObj;
import www.zsye.com.util.VerifyUtil;

/** 
* <p>Title: ThirdUserLoginActivity.java</p>
* <p>Description:第三方账号登陆</p>
*
*/
public class ThirdUserLoginActivity extends BaseInteractActivity implements View.OnClickListener {
	/**
	 * Countdown steps used so far, from 0 to 60; reset to 0 each time a code is sent.
	 */
	private int time = 0;
    private TextView tv_get_code;//获取手机验证码
    private TextView tv_agreement;//协议
    private TextView tv_thirduser_next;//完成
    private TextView tv_has;//已有帐号
    private String PhoneNumber = null;
    private String password = null;
	private String code = null;
    private EditText et_phone_number;
    private EditText et_password;
	private EditText et_code;
	private MyTimerTask task;
	private Timer timer;
	private CheckBox cb_service;//阅读协议
	/**
	 * Read from the "data" extra in getData; its type "1" switches the "existing account" link
	 * between binding and returning to login.
	 */
	private TempObj tempobj;
	/**
	 * Points to the most recent instance, assigned in getData.
	 */
	public static ThirdUserLoginActivity instance = null;
	
	/**
	 * With no Looper argument the handler uses the thread that builds the activity, so the timer's
	 * messages change views there and not on the Timer thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// Example: the first tick makes time 1 and shows 59 seconds left; the 60th tick
				// makes time 60, briefly shows 0, and the block below then resets the button.
				if(time<60){
					time++;
					tv_get_code.setText(60-time+"s后重新获取");
				}
				if(time==60){
					// Cancelling stops further ticks, so time stays at 60 until the next send
					// resets it.
					if(timer != null){
						if(task != null){
							task.cancel();
						}
						timer.cancel();
					}
					tv_get_code.setClickable(true);
					tv_get_code.setBackgroundColor(getResources().getColor(R.color.tf586b9));					
					tv_get_code.setText("获取验证码");
				}
			}
			super.handleMessage(msg);
		};
	};

	public ThirdUserLoginActivity() {
		super(R.layout.act_thirduser_login);
	}

	@Override
	protected void getData() {
		// refreshView and the tv_has click read tempobj, so this extra must be present.
		tempobj = (TempObj)getIntent().getSerializableExtra("data");
		instance=this;
	}

	@Override
	protected void findView() {
		tv_left.setText("取消");
		tv_left.setOnClickListener(this);
		tv_title.setText("注册");
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_agreement.setOnClickListener(this);
		tv_has = (TextView) findViewById(R.id.tv_has);
		tv_has.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_has.setOnClickListener(this);
		tv_thirduser_next = (TextView) findViewById(R.id.tv_thirduser_next);
		tv_thirduser_next.setOnClickListener(this);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		tv_get_code.setOnClickListener(this);

		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_password = (EditText) findViewById(R.id.et_password);
		et_code = (EditText) findViewById(R.id.et_code);
		
		cb_service = (CheckBox) findViewById(R.id.cb_service);
		cb_service.setChecked(true);
	}

	@Override
	protected void refreshView() {
		if("1".equals(tempobj.getType())){
			tv_has.setText("绑定已有帐号");
		}else{
			tv_has.setText("已有账号，点击登录");
		}
	}
	
	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		// Any running countdown is cancelled first, so sending again restarts it rather than
		// running two timers at once.
		case InterfaceFinals.INF_GET_VERIFICATION:
			showToast("发送成功");
			if (timer != null) {
				if(task != null){
					task.cancel();
				}
				timer.cancel();
			}
			timer = new Timer();
			task = new MyTimerTask();
			time = 0;
			tv_get_code.setClickable(false);
			tv_get_code.setBackgroundColor(getResources().getColor(R.color.ta3a3a3));
			// The first tick runs at once and then every 1000 ms.
			timer.schedule(task, 0, 1000);
			break;
		case InterfaceFinals.INF_CHECK_VERIFICATION_CODE:
			// The fields saved when the form was checked are forwarded; the password goes under
			// both "userpswd" and "userpswd1".
			HashMap<String, String> value = new HashMap<String, String>();
			value.put("username", PhoneNumber);
			value.put("userpswd", password);
			value.put("userpswd1", password);
			value.put("verificationcode", code);
			value.put("babysex", "-1");
			value.put("distinction", "1");
			// Request code 1 is the one onActivityResult checks before closing this screen.
			startActivityForResult(PerfectInformationActivity.class, value,1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFail(BaseModel res) {
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_VERIFICATION:
			// Undoes the disabling done in onClick, so a failed send can be retried.
			tv_get_code.setClickable(true);
			break;
		default:
			break;
		}
		super.onFail(res);
	}
	private void getCode() {
		Type t = Object.class;
		// Object.class is used as the type because neither response body is read here.
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, t,InterfaceFinals.INF_GET_VERIFICATION,false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "sendMobileVerificationCode");
		value.put("mobile", PhoneNumber);
		value.put("requesttype", "1");
		task.execute(value);
	}
	
	public void checkVerificationCode(){
		Type t = Object.class;
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, t,InterfaceFinals.INF_CHECK_VERIFICATION_CODE,false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "checkVerificationCode");
		value.put("mobile", PhoneNumber);
		// Both requests send "requesttype" "1", so the code is checked against the same kind of
		// request that sent it.
		value.put("requesttype", "1");
		value.put("verificationcode", code);
		task.execute(value);
	}

	@Override
	public void onClick(View v) {
		Platform sina;//新浪
		Platform wechat;//微信
		Platform qzone;//QQ		
		switch (v.getId()) {
		// Cancel clears the saved third-party logins so the next login starts fresh, matching the
		// back key in onKeyDown.
		case R.id.tv_left:// 取消
			collapseSoftInputMethod();
			sina= ShareSDK.getPlatform(SinaWeibo.NAME);
			sina.removeAccount();
			wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.removeAccount();
			qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.removeAccount();
			finish();
			break;
		case R.id.tv_get_code://获取验证码
			collapseSoftInputMethod();
			PhoneNumber = et_phone_number.getText().toString().trim();
			if(TextUtils.isEmpty(PhoneNumber)){
				showToast("请输入手机号");
				break;
			}
			// A valid number is exactly 11 digits, as judged by VerifyUtil.isNumeric.
			if(VerifyUtil.isNumeric(PhoneNumber) && PhoneNumber.length() ==11){
				getCode();
				// Disabled right after the request starts so repeated taps do not send more codes;
				// onSuccess keeps it disabled during the countdown and onFail re-enables it.
				tv_get_code.setClickable(false);
			}else{
				showToast("请输入正确的手机号码");
			}
			break;
		case R.id.tv_thirduser_next://完成
			collapseSoftInputMethod();
			PhoneNumber = et_phone_number.getText().toString().trim();
			password = et_password.getText().toString().trim();
			code = et_code.getText().toString().trim();
			// Stays 0 for an empty password; the length test below applies only after the empty
			// check has passed.
			int number = 0;
			if(!TextUtils.isEmpty(password)){
				number = password.length();
			}
			// The checks run in order and stop at the first failure: phone, code, password
			// presence, password length 6 to 16, agreement box.
			if(TextUtils.isEmpty(PhoneNumber)){
				showToast("请输入手机号");
				break;
			}
			if(!VerifyUtil.isNumeric(PhoneNumber) || PhoneNumber.length() !=11) {//手机号不符合要求
				showToast("请输入正确的手机号码");
				break;
			}if(TextUtils.isEmpty(code)){
				showToast("请输入验证码");
				break;
			}
			if(TextUtils.isEmpty(password)){
				showToast("请输入6-16位密码");
				break;
			}
			if(number<6 || number >16){
				showToast("请输入6-16位密码");
				break;
			}
			if(cb_service.isChecked()){//阅读过协议
				checkVerificationCode();
			}else{
				showToast("请同意掌上育儿许可服务协议");
			}
			break;
		case R.id.tv_agreement:// 协议
			startActivity(ServiceAgreementActivity.class);
			break;
		case R.id.tv_has:// 已有帐号
			// For type "1" this opens the bind screen with the login type; otherwise the screen
			// closes and returns to the previous one.
			if("1".equals(tempobj.getType())){
				startActivity(BindUserActivity.class,tempobj.getLoginType());
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming ACTION_DOWN makes back behave like the cancel button instead of the default
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
			Platform sina= ShareSDK.getPlatform(SinaWeibo.NAME);
			sina.removeAccount();
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.removeAccount();
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.removeAccount();
			finish();
			return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The registration result closes this screen too; a cancelled result leaves it open for
		// another try.
		if(requestCode==1 && resultCode==RESULT_OK){
			finish();
		}
	}
    
	/**
	 * 收起软键盘 
	 */
	public void collapseSoftInputMethod() {
		// All three fields are hidden from, since any of them may hold focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_phone_number.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_code.getWindowToken(), 0);
	}
	
	/**
	 * Runs on the Timer thread, so it only posts a message and leaves the view changes to the
	 * handler.
	 */
	class MyTimerTask extends TimerTask{ 
	    @Override 
	    public void run() { 
	    	Message msg = new Message();
	    	msg.what = 1;
	    	handler.sendMessage(msg);	    	
	    }	       
	}
}
