/*
 * Collects a phone number, a verification code and a new password, checks them on the device, and
 * then drives the reset through server requests whose results come back through onSuccess and
 * onFail, keyed by interface code. A Timer fires a MyTimerTask every second, and the task posts a
 * message to the handler, so the 60-second resend countdown on the get-code button is updated on
 * the handler's thread. onClick fills the PhoneNumber, code, password and repeat_password fields
 * before any request is built, so the request methods send whatever values the last click stored.
 */
package www.zsye.com.ui.signin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.com.util.VerifyUtil;

/**
 * Reset-password screen. The flow runs in three requests: send a code (INF_GET_VERIFICATION), check
 * the code (INF_CHECK_VERIFICATION_CODE), then reset the password (INF_GET_PASSWORD).
 * Each request is started from the previous one's success.
 */
public class ForgotPasswordActivity extends BaseInteractActivity implements View.OnClickListener {
	private EditText et_phonenumber;
	private EditText et_code;
	private EditText et_password;
	private EditText et_repeat_password;
	private String PhoneNumber = null;
	private String code = null;
	private String password = null;
	private String repeat_password = null;
	private TextView tv_get_code;
	private TextView tv_thirduser_next;
	/**
	 * Seconds elapsed in the current resend countdown, from 0 to 60, reset to 0 each time a code
	 * is sent successfully.
	 */
	private int time = 0;
	/**
	 * The timer and its task are both replaced on every successful code send after the old ones
	 * are cancelled, because a cancelled java.util.Timer cannot be scheduled again.
	 */
	private MyTimerTask task;
	private Timer timer;
	// 每隔1000ms发送Handler消息
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 收到消息后执行的操作
			if (msg.what == 1) {
				// Each tick adds one second and shows the time left, so on the fifth tick time is
				// 5 and the label reads 55 seconds.
				if (time < 60) {
					time++;
					tv_get_code.setText((60 - time) + "s后重新获取");
				}
				// On the sixtieth tick the countdown stops, and the button becomes clickable again
				// with its original color and label.
				if (time == 60) {
					if (timer != null) {
						if (task != null) {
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
		}
	};

	/**
	 * Runs on the Timer's background thread, so it only posts message 1 to the handler and does
	 * not touch any views.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {// 重写TimerTask中的run()方法
			Message msg = new Message();// 创建Message
			msg.what = 1;// 将msg的what赋值为1
			handler.sendMessage(msg);// 发送消息
		}
	}

	public ForgotPasswordActivity() {
		super(R.layout.act_forgotpassword);
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void findView() {
		tv_left.setText("取消");
		tv_left.setOnClickListener(this);
		tv_title.setText("找回密码");
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_code = (EditText) findViewById(R.id.et_code);
		et_password = (EditText) findViewById(R.id.et_password);
		et_repeat_password = (EditText) findViewById(R.id.et_repeat_password);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		tv_get_code.setOnClickListener(this);
		tv_thirduser_next = (TextView) findViewById(R.id.tv_thirduser_next);
		tv_thirduser_next.setOnClickListener(this);
	}

	@Override
	protected void refreshView() {

	}

	@Override
	public void onFail(BaseModel res) {
		// A failed code request re-enables the button that onClick disabled so the user can retry,
		// while other failures go only to the base handling.
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_GET_VERIFICATION:
			tv_get_code.setClickable(true);
			break;
		}
		super.onFail(res);
	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		// When a code is sent, any running countdown is cancelled first so two timers never tick
		// against the same time field.
		case InterfaceFinals.INF_GET_VERIFICATION:
			showToast(res.getError_msg());
			if (timer != null) {
				if (task != null) {
					task.cancel();
				}
				timer.cancel();
			}
			timer = new Timer();
			task = new MyTimerTask();
			time = 0;
			tv_get_code.setClickable(false);
			tv_get_code.setBackgroundColor(getResources().getColor(R.color.ta3a3a3));
			// With a zero delay the first tick runs at once, so the label shows 59 seconds
			// straight away and then updates every 1000 ms.
			timer.schedule(task, 0, 1000);
			break;
		case InterfaceFinals.INF_GET_PASSWORD:
			showToast("更改成功");
			finish();
			break;
		// Once the code is accepted, the reset request goes out with the fields stored at the last
		// next-step click.
		case InterfaceFinals.INF_CHECK_VERIFICATION_CODE:// 验证验证码
			getPassword();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown timer so no further ticks are scheduled after the screen is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	// 获取验证码
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getCode() {
		// The response is read as a plain Object, and onSuccess uses only its interface code and
		// message.
		Type t = Object.class;
		BaseAsyncTask task = new BaseAsyncTask(this, t, InterfaceFinals.INF_GET_VERIFICATION, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "sendMobileVerificationCode");
		value.put("mobile", PhoneNumber);
		value.put("requesttype", "2");
		task.execute(value);
	}

	// 忘记密码
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getPassword() {
		Type t = Object.class;
		BaseAsyncTask task = new BaseAsyncTask(this, t, InterfaceFinals.INF_GET_PASSWORD, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "forgetPSWD");
		value.put("mobile", PhoneNumber);
		value.put("verificationcode", code);
		// Sends the device identifier stored in preferences under STR_IMEI along with both
		// password entries.
		value.put("devicetoken", PreferencesUtil.getStringPreferences(ForgotPasswordActivity.this, PreferenceFinals.STR_IMEI));
		value.put("requesttype", "2");
		value.put("userpswd", password);
		value.put("userpswd1", repeat_password);
		task.execute(value);
	}

	// 验证验证码
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void checkVerificationCode() {
		Type t = Object.class;
		BaseAsyncTask task = new BaseAsyncTask(this, t, InterfaceFinals.INF_CHECK_VERIFICATION_CODE, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "checkVerificationCode");
		value.put("mobile", PhoneNumber);
		value.put("requesttype", "2");
		value.put("verificationcode", code);
		task.execute(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			collapseSoftInputMethod();
			finish();
			break;
		case R.id.tv_get_code:
			collapseSoftInputMethod();
			PhoneNumber = et_phonenumber.getText().toString().trim();
			if (TextUtils.isEmpty(PhoneNumber)) {
				showToast("请输入手机号");
				return;
			} else {
				// The number must be all digits and exactly 11 long, so a 10-digit entry is
				// rejected with a toast before any request is sent.
				if (!(VerifyUtil.isNumeric(PhoneNumber) && PhoneNumber.length() == 11)) {
					showToast("请输入正确的手机号码");
					return;
				} else {
					getCode();
					// Disabled right after the request starts so that repeated taps do not send
					// more codes, and onFail or the end of the countdown enables it again.
					tv_get_code.setClickable(false);
				}
			}
			break;
		case R.id.tv_thirduser_next:
			collapseSoftInputMethod();
			PhoneNumber = et_phonenumber.getText().toString().trim();
			code = et_code.getText().toString().trim();
			password = et_password.getText().toString().trim();
			repeat_password = et_repeat_password.getText().toString().trim();
			// For an empty password, number stays 0, but the empty check catches that case first,
			// and otherwise 5 characters fails the 6 to 16 range and so does 17.
			int number = 0;
			if (!TextUtils.isEmpty(password)) {
				number = password.length();
			}
			if (TextUtils.isEmpty(PhoneNumber)) {
				showToast("请输入手机号");
				return;
			} else {
				if (!(VerifyUtil.isNumeric(PhoneNumber) && PhoneNumber.length() == 11)) {
					showToast("请输入正确的手机号码");
					return;
				} else if (TextUtils.isEmpty(code)) {
					showToast("请输入验证码");
					return;
				} else if (TextUtils.isEmpty(code)) {
					showToast("请输入验证码");
					return;
				} else if (TextUtils.isEmpty(password)) {
					showToast("请输入密码");
					return;
				} else if (number < 6|| number > 16) {
					showToast("请输入6-16位密码");
					return;
				} else if (!password.equals(repeat_password)) {
					showToast("两次密码不一样");
					return;
				} else {
					// Only the code is checked here; the reset request is sent from onSuccess once
					// the code is accepted.
					checkVerificationCode();
				}
			}
			break;
		}
	}

	/**
	 * Hides the keyboard from the window token of each of the four fields, so it does not need to
	 * know which field has focus.
	 */
	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_phonenumber.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_code.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_repeat_password.getWindowToken(), 0);
	}
}
