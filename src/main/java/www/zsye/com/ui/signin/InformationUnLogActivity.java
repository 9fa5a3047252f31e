/*
 * Lets a visitor without an account pick a baby's birthday and sex, store them as the app's single
 * baby record, register push tags from it and open HomeActivity. Alternatively, it starts
 * LogModifyActivity for a result and, on RESULT_OK, closes itself and opens HomeActivity. When
 * started with the extra data equal to "1", it also reads its own version name and asks the server
 * for a newer version, and onSuccess then decides whether to show a forced or an optional update
 * dialog. The radio listener, the date callback and the click handler share sex and the birthday
 * fields.
 */
package www.zsye.com.ui.signin;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.NewVersionObj;
import www.zsye.com.ui.HomeActivity;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;

public class InformationUnLogActivity extends BaseInteractActivity implements View.OnClickListener {
	private TextView tv_users_clickon;
	private TextView tv_experience;
	private TextView tv_time;
	private LinearLayout ll_birthday;
	private RadioGroup rg_all;
	/**
	 * A value of -1 means no sex has been chosen yet, and the radio listener replaces it with 1, 0
	 * or 2.
	 */
	private int sex = -1;
	/**
	 * Month is zero-based, as DatePickerDialog passes and expects it.
	 */
	private int mon_s;
	private int day_s;
	private int year_s;
	private DatePickerDialog.OnDateSetListener dl_birthday;
	private DatePickerDialog dpd_birthday;
	/**
	 * Holds the installed package's version name and stays null if the lookup fails.
	 */
	private String versionCode;

	public InformationUnLogActivity() {
		super(R.layout.act_information_unlog);
	}

	@Override
	protected void getData() {
		if ("1".equals(getIntent().getStringExtra("data"))) {
			try {
				versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			updateNewVersion();
		}
	}

	@Override
	protected void findView() {
		tv_users_clickon = (TextView) findViewById(R.id.tv_users_clickon);
		tv_users_clickon.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_users_clickon.setOnClickListener(this);
		tv_experience = (TextView) findViewById(R.id.tv_experience);
		tv_experience.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
		ll_birthday.setOnClickListener(this);
		rg_all = (RadioGroup) findViewById(R.id.rg_all);
		rg_all.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Compares the checked button's label text rather than its id, and any label other
				// than the two compared strings maps to 2.
				int radioButtonId = arg0.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				String text = rb.getText().toString().trim();
				if ("男".equals(text)) {
					sex = 1;
				} else if ("女".equals(text)) {
					sex = 0;
				} else {
					sex = 2;
				}
			}
		});
		dl_birthday = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				year_s = year;
				mon_s = monthOfYear;
				day_s = dayOfMonth;
				// The label shows the date as yyyy-MM-dd, and that text is what the next step
				// stores as the birthday.
				tv_time.setText(DateUtil.returnCustom("yyyy-MM-dd", year, monthOfYear, dayOfMonth, 0, 0, 0));
			}
		};
	}

	@Override
	protected void refreshView() {
		tv_title.setText("掌上育儿");
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_birthday:
			// The picker always opens on today's date, and because Date.getYear counts from 1900,
			// 1900 is added, while getMonth is already zero-based like the picker.
			Date date = new Date(System.currentTimeMillis());
			year_s = date.getYear() + 1900;
			mon_s = date.getMonth();
			day_s = date.getDate();
			dpd_birthday = new DatePickerDialog(this, dl_birthday, year_s, mon_s, day_s);
			dpd_birthday.show();
			break;
		case R.id.tv_experience:
			String birthday = tv_time.getText().toString().trim();
			// Both choices are required, and the birthday is read back from the label, so an empty
			// label blocks this step.
			if (-1 == sex || TextUtils.isEmpty(birthday)) {
				showToast("请选择宝宝生日和性别");
				return;
			} else {
				BabyListObj baby = new BabyListObj();
				baby.setBabysex("" + sex);
				baby.setBabydate(birthday);
				setBabyOneData(baby);
				// The push tags are built with "1" when user data exists and with "2" otherwise.
				if (getUserData() != null) {
					JPushInterface.setAliasAndTags(this, null, DateUtil.getTags(
							getBabyOneData(), "1"));
				} else {
					JPushInterface.setAliasAndTags(this, null, DateUtil.getTags(
							getBabyOneData(), "2"));
				}
				startActivity(HomeActivity.class);
			}
			break;
		case R.id.tv_users_clickon:
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(LogModifyActivity.class, null, 1);
			break;
		}

	}

	/**
	 * When isShow is true, a cancel button stores the offered version so that onSuccess stops
	 * offering it, and when it is false the dialog cannot be dismissed and offers only the confirm
	 * button.
	 */
	public void UpDateVersion(final NewVersionObj obj, boolean isShow) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String des = obj.getDescr();
		if (!TextUtils.isEmpty(des)) {
			des = "\n" + des;
		} else {
			des = "";
		}
		builder.setTitle("更新提示").setMessage("新版本:" + obj.getVersioncode() + des);

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Confirm opens the update URL in a browser, sends the BROAD_ACTION broadcast
					// and stores today's date in a one-item list under KEY_LEARN_END, and any
					// exception is only printed.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getUpdateurl()));
					startActivity(browserIntent);
					Intent intent = new Intent();
					intent.setAction(OtherFinals.BROAD_ACTION);
					sendBroadcast(intent);
					String reqdate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
					ArrayList<String> endtime = new ArrayList<String>();
					endtime.add(reqdate);
					PreferencesUtil.setPreferences(InformationUnLogActivity.this, PreferenceFinals.KEY_LEARN_END, endtime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (isShow) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PreferencesUtil.setPreferences(InformationUnLogActivity.this, PreferenceFinals.LATEST_VERSION,
							obj.getVersioncode());
				}
			});
		} else {
			builder.setCancelable(false);
		}
		builder.create().show();
	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_UP_DATE_NEW_VERSION:
			NewVersionObj result = (NewVersionObj)res.getResult();
			if(result != null){
				String latest = PreferencesUtil.getStringPreferences(InformationUnLogActivity.this, 
						PreferenceFinals.LATEST_VERSION);
				// An update must be allowed first, and then a forced update always shows the
				// dialog, while an optional one shows it only when the stored latest version
				// differs from the returned one, so a version the user already cancelled is not
				// offered again.
				if("1".equals(result.getIsupdate())){//如果允许更新
					if("1".equals(result.getQzupdate())){//强制更新
						UpDateVersion(result,false);
					}else{//不强制更新
						if(latest.equals(result.getVersioncode())){
							//相同的版本不再提示
						}else{
							//有新版本有更新
							UpDateVersion(result,true);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(BaseModel res) {
		switch (res.getInfCode()) {
		default:
			break;
		}
		super.onFail(res);
	}

	/**
	 * Sends the version name read in getData so the server can compare it.
	 */
	public void updateNewVersion() {
		Type t = NewVersionObj.class;
		BaseAsyncTask<NewVersionObj> task = new BaseAsyncTask<NewVersionObj>(this, t,
				InterfaceFinals.INF_UP_DATE_NEW_VERSION, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "appversionhttpservice");
		value.put("methodName", "updateNewVersion");
		value.put("versioncode", versionCode);
		task.execute(value);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the LogModifyActivity started with request code 1 closes
		// this screen and opens HomeActivity.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				finish();
				startActivity(HomeActivity.class);
			}
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Applies the fade transition on every finish, including the one from onActivityResult.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_in);
	}
}
