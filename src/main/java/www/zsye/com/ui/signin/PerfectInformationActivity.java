/*
 * Collects a baby's nickname, sex, birthday, region and, when registering, an invite code, then
 * either registers a new user or adds a baby to the logged-in user. The mode comes from the
 * "distinction" entry of the map passed as the "data" extra. That same map is reused as the
 * request body, so entries supplied by the previous screen travel with the request. In
 * registration mode ("1") the form is prefilled from the LATEST_REGISTER preference and written
 * back to it on cancel or back, so an unfinished sign-up can resume. Region comes from
 * SelectCityActivity through onActivityResult and birthday from a DatePickerDialog; server replies
 * land in onSuccess, keyed by interface code.
 */
package www.zsye.com.ui.signin;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.HomeActivity;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;

public class PerfectInformationActivity extends BaseInteractActivity implements View.OnClickListener {
	private TextView tv_time;
	private TextView tv_city;
	private LinearLayout ll_yaoqing;
	private LinearLayout ll_birthday;
	//日期对话框
	private DatePickerDialog dpd_birthday;
	//日期对话框监听回调
	private DatePickerDialog.OnDateSetListener dl_birthday;
	private LinearLayout ll_city;
	private TextView tv_thirduser_next;
	//昵称和邀请码
	private EditText et_nickname, et_yaoqing;
	//男，女，未知
	private RadioButton rb_male, rb_women, rb_unknown;
	private RadioGroup rg_perfect;

	/**
	 * The incoming map, which also serves as the request body; signUp and addBabyInfo add their
	 * fields to it before executing.
	 */
	private HashMap<String, String> value;
	/**
	 * Region chosen in SelectCityActivity or restored from the draft. It is used only when it
	 * holds exactly three entries (provice, city, area).
	 */
	private HashMap<String, String> city;
	/**
	 * Registration draft stored under LATEST_REGISTER; saveData writes it back.
	 */
	private HashMap<String, String> register;

	private int babySex=1;//性别：1代表男，0代表女，2代表未知
	private String birthday=null,nickname=null,invitecode=null;
	/**
	 * getData overwrites this with the map's entry. A missing entry therefore gives null, which
	 * every "1".equals check treats as add-baby mode.
	 */
	private String distinction="1";//区分是注册进来的，还是添加宝宝进来的
	/**
	 * Date last chosen in the picker; month counts from 0, as DatePicker does.
	 */
	private int year_s,mon_s,day_s;

	public PerfectInformationActivity() {
		super(R.layout.act_perfect_information);
	}

	@Override
	protected void getData() {
			// A missing extra falls back to an empty map, so later value.put calls always have a
			// target.
			value = (HashMap<String, String>) getIntent().getSerializableExtra("data");
			if(null==value){
				value = new HashMap<String, String>();

			}
			distinction=value.get("distinction");

			// May be null when no draft was saved; refreshView replaces it with an empty map in
			// registration mode.
			register =(HashMap<String, String>) PreferencesUtil.getPreferences(this,PreferenceFinals.LATEST_REGISTER);

	}

	@Override
	protected void findView() {
		ll_yaoqing = (LinearLayout) findViewById(R.id.ll_yaoqing);
		ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
		ll_birthday.setOnClickListener(this);
		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		ll_city.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_city = (TextView) findViewById(R.id.tv_city);
		dl_birthday=new DatePickerDialog.OnDateSetListener(){
			/** 当DatePickerDialog关闭时，触发该事件;
			 * * view：该事件关联的组件
			 * year：点击确定按钮时，DatePicker的年
			 * monthOfYear：点击确定按钮时，DatePicker的月
			 * dayOfMonth：点击确定按钮时，DatePicker月的天数*/
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				year_s=year;
				mon_s=monthOfYear;
				day_s=dayOfMonth;
				// monthOfYear counts from 0 (January is 0) and is handed to DateUtil.returnCustom
				// unchanged.
				tv_time.setText(DateUtil.returnCustom("yyyy-MM-dd", year,monthOfYear,dayOfMonth,0,0,0));
			}
			
		};
		
		tv_thirduser_next = (TextView) findViewById(R.id.tv_thirduser_next);
		tv_thirduser_next.setOnClickListener(this);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_yaoqing = (EditText) findViewById(R.id.et_yaoqing);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_women = (RadioButton) findViewById(R.id.rb_women);
		rb_unknown = (RadioButton) findViewById(R.id.rb_unknown);
		rg_perfect = (RadioGroup) findViewById(R.id.rg_perfect);
		rg_perfect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Sex is derived from the checked button's label: "男" gives 1, "女" gives 0, and
				// any other label gives 2.
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				String text=rb.getText().toString().trim();
				if ("男".equals(text)) {
					babySex=1;

				}
				else if("女".equals(text)){
					babySex=0;

				}
				else{
					babySex=2;
				}
			}
		});

	}

	@Override
	protected void refreshView() {
		tv_left.setText("取消");
		tv_left.setOnClickListener(this);
		// Only registration mode shows the invite-code row; add-baby mode hides it.
		if("1".equals(distinction)){
			tv_title.setText("完善资料");
			ll_yaoqing.setVisibility(android.view.View.VISIBLE);

		}else{
			tv_title.setText("添加宝宝");
			ll_yaoqing.setVisibility(android.view.View.GONE);

		}

		if("1".equals(distinction)){
			if(null!=register){
				et_yaoqing.setText(register.get("invitecode"));
				et_nickname.setText(register.get("babyname"));
				tv_time.setText(register.get("babydate"));

				// Region is restored only when all three parts of the draft are non-empty;
				// otherwise city stays unset.
				if(!TextUtils.isEmpty(register.get("provice"))&&!TextUtils.isEmpty(register.get("area"))&&!TextUtils.isEmpty(register.get("city"))){

					tv_city.setText(register.get("provice")+" "+register.get("city")+" "+register.get("area"));

					city=new HashMap<String, String>();
					city.put("provice",register.get("provice"));
					city.put("city", register.get("city"));
					city.put("area", register.get("area"));
				}
				// saveData always stores babysex as babySex + "", for example "0", so the draft
				// value parses back into an int.
				babySex=Integer.parseInt(register.get("babysex"));

			}else{
				register =new HashMap<String, String>();

			}

		}

		//默认情况下是男的
		if(1==babySex){
			rb_male.setChecked(true);

		}else if(babySex==0){
			rb_women.setChecked(true);

		}else if(2==babySex){
			rb_unknown.setChecked(true);
		}

	}

	@Override
	public void onSuccess(BaseModel Res) {
		switch (Res.getInfCode()) {
		case InterfaceFinals.INF_GET_REGISTER:
			UserObj result=(UserObj) Res.getResult();
			if(result==null){
				showToast(getResString(R.string.err_none));
				break;
			}
			// With a baby record already held, the new user replaces it, and the login and
			// third-party screens are closed through their static instances along with this one.
			// Otherwise the push alias is set and HomeActivity opens.
			if(getBabyOneData()!=null){
				setUserData(result);
				setBabyOneData(getBabyTraversalData(result));

				setResult(RESULT_OK);
				// Relies on both static instances having been set by screens opened earlier in
				// this flow.
				LogModifyActivity.instance.finish();
				ThirdUserLoginActivity.instance.finish();
				finish();
				break;

			}else{
				setUserData(result);
				setBabyOneData(getBabyTraversalData(result));

				if (getUserData() != null) {
					JPushInterface.setAliasAndTags(this, getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(),"1"));
				} else {

					JPushInterface.setAliasAndTags(this, getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(),"2"));
				}

				startActivity(HomeActivity .class);
				break;
			}

		// Adding a baby stores the returned user, re-registers the JPush alias and tags, then
		// closes only this screen.
		case InterfaceFinals.INF_GET_ADD_BABY_INFO:

			UserObj results=(UserObj) Res.getResult();
			if(results==null){
				showToast(getResString(R.string.err_none));
				break;
			}else{
				setUserData(results);
				setBabyOneData(getBabyTraversalData(results));

			}

			if (getUserData() != null) {
				JPushInterface.setAliasAndTags(this, getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(),"1"));
			} else {

				JPushInterface.setAliasAndTags(this, getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(),"2"));
			}

			finish();
			break;

		}
	}

	//添加宝宝，登录之后使用
	public void addBabyInfo(){
		Type t = UserObj.class;
		BaseAsyncTask<UserObj> task = new BaseAsyncTask<UserObj>(this, t, InterfaceFinals.INF_GET_ADD_BABY_INFO, false);

		value.put("page","1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "addBabyInfo");
		// Requires a logged-in user, which is why add-baby mode is used only after login.
		value.put("userid", getUserData().getUserid());
		value.put("babyname", nickname);
		value.put("babysex", babySex+"");
		value.put("babydate", birthday);
		value.put("useridentity", "1");
		// Region fields are sent only when all three were chosen; otherwise the request carries
		// none.
		if(city!=null&&3==city.size()){
			value.put("provice",city.get("provice"));
			value.put("city",city.get("city"));
			value.put("area", city.get("area"));

		}

		task.execute(value);
		
	}

	//注册新用户
	public void signUp() {
		Type t = UserObj.class;
		BaseAsyncTask<UserObj> task = new BaseAsyncTask<UserObj>(this, t, InterfaceFinals.INF_GET_REGISTER, false);
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "userRegister");
		// Registration uses the same "01" login type and stored STR_IMEI token as password login
		// in LogModifyActivity.
		value.put("logintype", "01");
		value.put("devicetoken", PreferencesUtil.getStringPreferences(this, PreferenceFinals.STR_IMEI));
		value.put("babyname", nickname);
		value.put("babysex", babySex + "");
		value.put("babydate", birthday);
		value.put("useridentity", "1");
		value.put("requesttype","1");
		value.put("invitecode",invitecode);
		if(city!=null&&3==city.size()){
			value.put("provice",city.get("provice"));
			value.put("city",city.get("city"));
			value.put("area", city.get("area"));

		}

		task.execute(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_left:
				collapseSoftInputMethod();
				if("1".equals(distinction)){
					saveData();
				}
				finish();
				break;
			case R.id.tv_thirduser_next:
				collapseSoftInputMethod();
				// Only an empty birthday blocks submission here; nickname and invite code may be
				// empty.
				birthday = tv_time.getText().toString().trim();
				nickname = et_nickname.getText().toString().trim();
				invitecode = et_yaoqing.getText().toString().trim();
				if (TextUtils.isEmpty(birthday)) {
					showToast("请选择宝宝生日");

				} else if (-1 == babySex) {
					showToast("请选择宝宝性别");

				} else {
					if("1".equals(distinction)){
						signUp();

					}else{
						addBabyInfo();

					}

				}

				break;
			case R.id.ll_birthday:// 选择生日 DatePickerDialog 提供一个选择时间日期的对话框
				// getYear counts from 1900, so adding 1900 gives the calendar year. getMonth is
				// 0-based, matching what DatePickerDialog expects.
				Date time=new Date(System.currentTimeMillis());
				year_s=time.getYear()+1900;
				mon_s=time.getMonth();
				day_s=time.getDate();
				dpd_birthday = new DatePickerDialog(this,
						dl_birthday, year_s, mon_s, day_s);
				dpd_birthday.show();
				break;
			case R.id.ll_city://跳转到城市选择的页面
				// Request code 1 is the one onActivityResult checks for the region reply.
				startActivityForResult(SelectCityActivity.class, "", 1);
				break;

			default:
				break;
		}
	}

	/**
	 * Snapshots the current form into the draft and persists it, so refreshView can refill the
	 * form next time in registration mode.
	 */
	public void saveData(){
		birthday = tv_time.getText().toString().trim();
		nickname = et_nickname.getText().toString().trim();
		invitecode = et_yaoqing.getText().toString().trim();

		register.put("invitecode",invitecode);
		register.put("babyname",nickname);
		register.put("babysex", babySex + "");
		register.put("babydate",birthday);

		// A partial region leaves the previous draft's region entries in place.
		if(city!=null&&3==city.size()){
			register.put("provice",city.get("provice"));
			register.put("city",city.get("city"));
			register.put("area", city.get("area"));

		}

		PreferencesUtil.setPreferences(this,PreferenceFinals.LATEST_REGISTER,register);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			collapseSoftInputMethod();
			if("1".equals(distinction)){

				saveData();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result's "data" extra replaces city even if it is incomplete, but the label is
		// updated only for a three-part region.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			city=(HashMap<String, String>) data.getSerializableExtra("data");
			if(city!=null&&3==city.size()){
				tv_city.setText(city.get("provice")+" "+city.get("city")+" "+city.get("area"));
				
			}
		}

	}

	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the nickname field's window token is used to hide the keyboard.
		imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);

	}

}
