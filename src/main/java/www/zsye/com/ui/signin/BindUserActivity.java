/*
 * Collects a phone number and password, rejects either one when empty, and sends a bind request.
 * The request carries the login type from the "data" extra, the device id and the stored user id.
 * onSuccess switches on the inf code: the bind response starts getThreeLogin, and the UserObj it
 * returns is stored along with baby data derived from it. If baby data existed before, the two
 * earlier login screens and this one are closed. Otherwise JPush alias and tags are set from the
 * baby and HomeActivity is opened. The cancel action and the back key both hide the keyboard
 * before finishing.
 */
package www.zsye.com.ui.signin;

import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Type;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.DoctorObj;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.HomeActivity;
import www.zsye.com.util.DateUtil;

/**
 * Links a third-party login to an existing phone and password account. A successful bind
 * (INF_BING_THREE) is followed by a third-party login request (INF_THREE_LOGIN).
 */
public class BindUserActivity extends BaseInteractActivity {
	
	private EditText ed_phone;
	private EditText ed_password;
	private TextView tv_log;
	/**
	 * Read from TelephonyManager in getData and sent as devicetoken in both requests.
	 */
	private String deviceid;
	/**
	 * The login type from the "data" extra, forwarded unchanged to both requests.
	 */
	private String logintype;
	public BindUserActivity() {
		super(R.layout.act_bind_user);
	}

	@Override
	protected void getData() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceid = tm.getDeviceId();
		logintype=this.getIntent().getStringExtra("data");
	}

	@Override
	protected void findView() {
		tv_left.setText("取消");
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				collapseSoftInputMethod();
				finish();
			}
		});
		tv_title.setText("绑定帐号");
		ed_phone=(EditText) findViewById(R.id.ed_phone);
		ed_password=(EditText) findViewById(R.id.ed_password);
	    tv_log=(TextView) findViewById(R.id.tv_log);
	    tv_log.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(ed_phone.getText().toString())){
					showToast("手机号码不得为空");
				}else if(TextUtils.isEmpty(ed_password.getText().toString())){
					showToast("密码不得为空");
				}else{
					getBind(logintype);	
				}
			}
		});
	}

	@Override
	protected void refreshView() {

	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
	    // Only the first back press, with repeat count 0, closes the screen. Returning false
	    // leaves the key unconsumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {   
	      	collapseSoftInputMethod();
	    	this.finish();
	    }   
	    return false; 
	} 
	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_BING_THREE:
			showToast("绑定成功");
			getThreeLogin(logintype);
			break;
		case InterfaceFinals.INF_THREE_LOGIN:
			UserObj result = (UserObj) res.getResult();
			if (result == null) {
				showToast(getResString(R.string.err_none));
			} else {
				// This is checked before setUserData, so it reflects baby data stored before this
				// login.
				if (getBabyOneData() != null) {
					setUserData(result);
					setBabyOneData(getBabyTraversalData(result));
					// Closes both login screens through their static instance fields, then this
					// screen.
					LogModifyActivity.instance.finish();
					ThirdUserLoginActivity.instance.finish();
					finish();
				} else {
					setUserData(result);
					setBabyOneData(getBabyTraversalData(result));
					// Tags are built with "1" when user data is present and "2" otherwise.
					if (getUserData() != null) {
						JPushInterface.setAliasAndTags(this, getBabyOneData()
								.getBabyid(), DateUtil.getTags(getBabyOneData(),
								"1"));
					} else {
						JPushInterface.setAliasAndTags(this, getBabyOneData()
								.getBabyid(), DateUtil.getTags(getBabyOneData(),
								"2"));
					}
					startActivity(HomeActivity.class);
				}
			}
			collapseSoftInputMethod();
			break;
		default:
			break;
		}
	}

	public void getThreeLogin(String logintype) {
		Type t = UserObj.class;
		BaseAsyncTask<UserObj> task = new BaseAsyncTask<UserObj>(this, t,
				InterfaceFinals.INF_THREE_LOGIN, false);
		// Both requests use the same paging and service bean and differ in methodName. The bind
		// request also sends the entered credentials.
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "userThirdLogin");
		value.put("logintype", logintype);
		value.put("devicetoken", deviceid);
		value.put("userid", getUidData());
		task.execute(value);

	}

	public void getBind(String logintype) {
		// The bind response is parsed as DoctorObj, but onSuccess reads only its inf code.
		Type t = DoctorObj.class;
		BaseAsyncTask<DoctorObj> task = new BaseAsyncTask<DoctorObj>(this, t,
				InterfaceFinals.INF_BING_THREE, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "bindAccount");
		value.put("logintype", logintype);
		value.put("devicetoken", deviceid);
		value.put("userid", getUidData());
		value.put("username", ed_phone.getText().toString());
		value.put("userpswd", ed_password.getText().toString());
		task.execute(value);

	}
	
	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE); 
		// The hide call is made with the window token of each field in turn.
		imm.hideSoftInputFromWindow(ed_phone.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ed_password.getWindowToken(), 0);
	}
}
