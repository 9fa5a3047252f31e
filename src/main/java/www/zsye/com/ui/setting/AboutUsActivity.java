/*
 * Shows the installed version name, lets the user ask the server whether a newer build exists, and
 * shows a reminder when a stored version is newer than the installed one. getData reads both
 * version strings, and refreshView compares them segment by segment. Tapping the update text sends
 * a request whose response reaches onSuccess, which may open an update dialog. Declining that
 * dialog stores the offered version, which the comparison reads the next time getData and
 * refreshView run.
 */
package www.zsye.com.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.NewVersionObj;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;

public class AboutUsActivity extends BaseInteractActivity {

	/**
	 * Version string stored under LATEST_VERSION; the cancel button of the update dialog writes
	 * it.
	 */
	private String latest;

	private TextView tv_number;

	private TextView tv_update;

	/**
	 * Installed versionName, not the integer versionCode; it stays null if the package lookup
	 * throws.
	 */
	private String versionCode;

	private TextView tv_reminders;

	public AboutUsActivity() {
		super(R.layout.act_about_us);
	}

	@Override
	protected void getData() {
		latest = PreferencesUtil.getStringPreferences(this, PreferenceFinals.LATEST_VERSION);
		
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void findView() {
		tv_left.setText("返回");
		tv_title.setText("关于");
		tv_reminders = (TextView) findViewById(R.id.tv_reminders);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateNewVersion();
			}
		});

		tv_number.setText("V" + versionCode);
	}

	@Override
	protected void refreshView() {
		// Compares the two dotted versions numerically, one segment at a time; an empty string is
		// treated as the single segment "0".
		String[] lastStrs, currentStrs;
		if (TextUtils.isEmpty(latest)) {
			lastStrs = new String[] { "0" };
		}else {
			lastStrs = latest.split("\\.");
		}
		
		if (TextUtils.isEmpty(versionCode)) {
			currentStrs = new String[] { "0" };
		}else {
			currentStrs = versionCode.split("\\.");
		}
		
		
		// The loop runs over the longer list and counts a missing segment as 0, so "1.2" and
		// "1.2.0" compare equal.
		int last = 0;
		
		if (lastStrs.length > currentStrs.length) {
			last = lastStrs.length;
		} else {
			last = currentStrs.length;
		}
		
		boolean isNewVersion = false;
		for (int i = 0; i < last; i++) {
			long lastInt = 0, currentInt = 0;
			
			if (i < currentStrs.length) {
				currentInt = Long.parseLong(currentStrs[i]);
			}
			
			if (i < lastStrs.length) {
				lastInt = Long.parseLong(lastStrs[i]);
			}
			
			// The first segment that differs decides the result. For stored "1.2.10" against
			// installed "1.2.9", segments 1 and 2 match and 9 < 10 sets the flag; numeric parsing
			// ranks 10 above 9 where string order would not.
			if (currentInt < lastInt) {
				isNewVersion = true;
				break;
			} else if (currentInt > lastInt) {
				break;
			}
		}
		
		if (isNewVersion) {
			tv_reminders.setVisibility(View.VISIBLE);
		}else {
			tv_reminders.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		case InterfaceFinals.INF_UP_DATE_NEW_VERSION:
			NewVersionObj obj = (NewVersionObj) res.getResult();

			if (obj != null) {
				// isupdate "1" means an update is offered; qzupdate "1" drops the cancel button
				// and makes the dialog non-cancelable.
				if ("1".equals(obj.getIsupdate())) {
					if ("1".equals(obj.getQzupdate())) {// 不可取消
						UpDateVersion(obj, false);
					} else {// 可取消
						UpDateVersion(obj, true);
					}
				} else {
					showToast("已经是最新版本");
				}
			}
			break;
		}
	}

	public void updateNewVersion() {
		BaseAsyncTask<NewVersionObj> ba = new BaseAsyncTask<NewVersionObj>(
				this, NewVersionObj.class, InterfaceFinals.INF_UP_DATE_NEW_VERSION, false);
		HashMap<String, String> value = new HashMap<>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "appversionhttpservice");
		value.put("methodName", "updateNewVersion");
		value.put("versioncode", versionCode);

		ba.execute(value);
	}

	public void UpDateVersion(final NewVersionObj obj, boolean isShow) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A non-empty description goes on its own line after the version; a null or empty one adds
		// nothing.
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
				// Opens the update URL, broadcasts BROAD_ACTION, then stores today's date as a
				// one-item list under KEY_LEARN_END. Any exception, such as no app able to handle
				// the URL, is only printed.
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(obj.getUpdateurl()));
					startActivity(browserIntent);

					Intent intent = new Intent();
					intent.setAction(OtherFinals.BROAD_ACTION);
					sendBroadcast(intent);

					String reqdate = DateUtil.format(System.currentTimeMillis(),
							"yyyy-MM-dd");
					ArrayList<String> endtime = new ArrayList<String>();
					endtime.add(reqdate);

					PreferencesUtil.setPreferences(AboutUsActivity.this,
							PreferenceFinals.KEY_LEARN_END, endtime);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		if (isShow) {
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Storing the declined version lets refreshView show the reminder,
							// because this value is compared against the installed one.
							PreferencesUtil.setPreferences(
									AboutUsActivity.this, PreferenceFinals.LATEST_VERSION,
									obj.getVersioncode());
						}
					});
		} else {
			builder.setCancelable(false);
		}
		builder.create().show();
	}
}
