/*
 * Records the screen metrics, updates the stored history of start and end times, and chooses the
 * next screen. When the stored start and end lists are both non-empty and the same size, they are
 * joined into comma-separated strings and sent by submitUseRecord. A successful send resets the
 * history to one start entry for this launch. A failed send appends a start entry to whatever is
 * stored. The app version and device ID are also stored, and a push alias is set when user data
 * exists.
 */
package www.zsye.com.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.AppSession;
import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.ui.signin.InformationUnLogActivity;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;

public class LoadingActivity extends BaseInteractActivity {

	/**
	 * Comma-joined forms of the stored start and end lists, filled in refreshView just before
	 * submitUseRecord reads them.
	 */
	private String startString, endString;

	/**
	 * Holds the most recent timestamp in "yyyy-MM-dd HH:mm:ss" form, overwritten wherever a new
	 * start entry is created.
	 */
	private String reqdate;

	public LoadingActivity() {
		super(R.layout.act_loading, false);
	}

	@Override
	protected void getData() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// The metrics go into static AppSession fields for in-memory use and are also persisted in
		// preferences.
		AppSession.Wid = dm.widthPixels;
		AppSession.Hei = dm.heightPixels;
		AppSession.Den = dm.density;
		PreferencesUtil.setTotalScreen(LoadingActivity.this, AppSession.Wid,
				AppSession.Hei, AppSession.Den);
	}

	@Override
	protected void findView() {

	}

	/**
	 * Joins the entries with commas and no trailing separator, so ["a","b","c"] gives "a,b,c" and
	 * an empty list gives "".
	 */
	public String getLearn(ArrayList<String> mLearn) {
		String learnString = "";
		for (int i = 0; i < mLearn.size(); i++) {
			if (i == 0) {
				learnString += mLearn.get(i);
			} else {
				learnString += "," + mLearn.get(i);
			}
		}
		return learnString;
	}

	@Override
	protected void refreshView() {
		ArrayList<String> startLearn = (ArrayList<String>) PreferencesUtil
				.getPreferences(LoadingActivity.this, PreferenceFinals.KEY_LEARN_START);
		ArrayList<String> endLearn = (ArrayList<String>) PreferencesUtil
				.getPreferences(LoadingActivity.this, PreferenceFinals.KEY_LEARN_END);
		// A null list becomes an empty one, so the test below sends any launch with either list
		// missing or empty to the reset branch.
		if (startLearn == null || startLearn.isEmpty()) {
			startLearn = new ArrayList<String>();
		}

		if (endLearn == null || endLearn.isEmpty()) {
			endLearn = new ArrayList<String>();
		}

		if (startLearn != null && !startLearn.isEmpty() && endLearn != null
				&& !endLearn.isEmpty()) {
			// Equal sizes mean each start has a matching end. The lists stay stored until
			// onSuccess replaces them.
			if (startLearn.size() == endLearn.size()) {
				startString = getLearn(startLearn);
				endString = getLearn(endLearn);
				submitUseRecord();
			} else {
				// The sizes differ, so the last entry of the longer list is dropped. A start time for
				// this launch is then appended to the trimmed start list, and both lists are stored.
				if (startLearn.size() > endLearn.size()) {
					// Example: with starts [s1,s2] and ends [e1], s2 is dropped and this launch is
					// appended, giving starts [s1,now] and ends [e1], one more start than ends.
					startLearn.remove(startLearn.size() - 1);
				} else {
					endLearn.remove(endLearn.size() - 1);
				}
				reqdate = DateUtil.format(System.currentTimeMillis(),
						"yyyy-MM-dd HH:mm:ss");

				if (startLearn == null || startLearn.isEmpty()) {
					startLearn = new ArrayList<String>();
				}

				startLearn.add(reqdate);
				PreferencesUtil.setPreferences(LoadingActivity.this,
						PreferenceFinals.KEY_LEARN_START, startLearn);
				PreferencesUtil.setPreferences(LoadingActivity.this,
						PreferenceFinals.KEY_LEARN_END, endLearn);
			}

		} else {
			// Any earlier history is discarded: the start list becomes just this launch and the
			// end key is set to null.
			reqdate = DateUtil.format(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss");
			ArrayList<String> starttime = new ArrayList<String>();
			starttime.add(reqdate);
			PreferencesUtil.setPreferences(LoadingActivity.this, PreferenceFinals.KEY_LEARN_START,
					starttime);

			PreferencesUtil.setPreferences(LoadingActivity.this, PreferenceFinals.KEY_LEARN_END,
					null);
		}
		getVersionName();
		// The first-launch flag defaults to true when unset, so that path navigates at once.
		// Otherwise the screen waits 2000 ms and opens Home only if baby data exists.
		if (isFirst()) {
			startActivity(InformationUnLogActivity.class, "1");
			finish();
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (getBabyOneData() != null) {
						startActivity(HomeActivity.class);
					} else {
						startActivity(InformationUnLogActivity.class, "1");
					}
					finish();
				}
			}, 2000);

		}
		// This runs right after the delayed navigation is scheduled, so the device ID and push
		// alias are stored before that navigation fires.
		getIMEI();

		if (getUserData() != null) {
			// The alias is the baby id, and the tags come from DateUtil using the baby record and
			// "1".
			JPushInterface.setAliasAndTags(LoadingActivity.this,
					getBabyOneData().getBabyid(),
					DateUtil.getTags(getBabyOneData(), "1"));
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the slide transition to every finish, including the two navigation paths above.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private boolean isFirst() {
		return PreferencesUtil.getBooleanPreferences(this, PreferenceFinals.KEY_IS_FIRST, true);
	}

	protected void getVersionName() {
		// 获取packagemanager的实例
		try {
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo;

			// Flag 0 asks only for basic package info. If the lookup fails, nothing is stored
			// under STR_VER.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
			PreferencesUtil.setPreferences(LoadingActivity.this, PreferenceFinals.STR_VER,
					version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	protected void getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as the phone service or its permission being unavailable, stores
			// a fixed string of zeros instead, so the key is written on both paths.
			String imei = tm.getDeviceId();
			PreferencesUtil.setPreferences(LoadingActivity.this, PreferenceFinals.STR_IMEI, imei);
		} catch (Exception e) {
			PreferencesUtil.setPreferences(LoadingActivity.this, PreferenceFinals.STR_IMEI,
					"000000000000000");
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		// After a successful upload the history restarts with a single start for now and no ends,
		// so the times just sent are not sent again.
		case InterfaceFinals.INF_SUBMIT_USE_RECORD:
			ArrayList<String> starttime = new ArrayList<String>();
			reqdate = DateUtil.format(System.currentTimeMillis(),
					"yyyy-MM-dd HH:mm:ss");
			starttime.add(reqdate);
			PreferencesUtil.setPreferences(LoadingActivity.this, PreferenceFinals.KEY_LEARN_START,
					starttime);
			PreferencesUtil.setPreferences(LoadingActivity.this, PreferenceFinals.KEY_LEARN_END,
					null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(BaseModel res) {
		// The upload failed, so stored entries are kept for a later attempt and a start for this
		// launch is appended. This runs for any failure, whatever its interface code.
		ArrayList<String> startLearn = (ArrayList<String>) PreferencesUtil
				.getPreferences(LoadingActivity.this, PreferenceFinals.KEY_LEARN_START);
		if (startLearn == null || startLearn.isEmpty()) {
			startLearn = new ArrayList<String>();
		}
		reqdate = DateUtil.format(System.currentTimeMillis(),
				"yyyy-MM-dd HH:mm:ss");

		startLearn.add(reqdate);
		PreferencesUtil.setPreferences(LoadingActivity.this, PreferenceFinals.KEY_LEARN_START,
				startLearn);

	}

	public void submitUseRecord() {
		BabyListObj mBaby = getBabyOneData();
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this,
				Object.class, InterfaceFinals.INF_SUBMIT_USE_RECORD);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "submitUseRecord");
		if (getUserData() != null) {
			value.put("userid", getUserData().getUserid());
			// The user and baby ids are sent only when user data exists; otherwise the request
			// carries only the bean, method and time strings.
			value.put("babyid", mBaby.getBabyid());
		}
		value.put("starttimes", startString);
		value.put("endtimes", endString);
		// The request is sent only when both joined strings are non-empty; refreshView calls this
		// only with non-empty lists of equal size.
		if (!TextUtils.isEmpty(startString) && !TextUtils.isEmpty(endString)) {
			task.execute(value);
		}
	}
}
