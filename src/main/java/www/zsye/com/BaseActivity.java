package www.zsye.com;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;

import www.zsye.com.filter.FinishBroadcast;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.UserObj;
import www.zsye.com.util.PreferencesUtil;

/**
 * Base of the app's screens: sets the layout, fills the shared title bar (comm_title) when the
 * screen has one, registers the finish-all receiver, then runs getData, findView and refreshView.
 */
public abstract class BaseActivity extends FragmentActivity {
	protected int mLayoutId;
	private boolean hasTitle;
	protected TextView tv_title, tv_left, tv_right;
	protected ImageView iv_right;
	protected Toast mToast;
	private FinishBroadcast broadcast;

	public BaseActivity(int id) {
		this(id, true);
	}

	public BaseActivity(int id, boolean hasTitle) {
		mLayoutId = id;
		this.hasTitle = hasTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		if (hasTitle) {
			initTitle();
		}
		registerBoradcastReceiver(100);
		getData();
		findView();
		refreshView();
	}

	protected void initTitle() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 退出程序广播接收
	 * @param prior 优先级
	 */
	public void registerBoradcastReceiver(int prior) {
		if (broadcast != null) {
			return;
		}
		broadcast = new FinishBroadcast();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.setPriority(prior);
		myIntentFilter.addAction(OtherFinals.BROAD_ACTION);
		registerReceiver(broadcast, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		if (broadcast != null) {
			unregisterReceiver(broadcast);
		}
		super.onDestroy();
	}

	protected abstract void getData();

	protected abstract void findView();

	protected abstract void refreshView();

	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
			}
			mToast.setText(msg);
			mToast.show();
		}
	}

	public String getResString(int id) {
		return getResources().getString(id);
	}

	public UserObj getUserData() {
		return (UserObj) PreferencesUtil.getPreferences(this, PreferenceFinals.KEY_USER);
	}

	public void setUserData(UserObj obj) {
		PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_USER, obj);
	}

	public BabyListObj getBabyOneData() {
		return (BabyListObj) PreferencesUtil.getPreferences(this, PreferenceFinals.KEY_BABY);
	}

	public void setBabyOneData(BabyListObj obj) {
		PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_BABY, obj);
	}

	public String getUidData() {
		return (String) PreferencesUtil.getPreferences(this, PreferenceFinals.KEY_UID);
	}

	public void setUidData(String uid) {
		PreferencesUtil.setPreferences(this, PreferenceFinals.KEY_UID, uid);
	}

	/**
	 * Returns the first baby whose isselect is "1", or null.
	 */
	public BabyListObj getBabyTraversalData(UserObj mObj) {
		for (BabyListObj obj : mObj.getBabyList()) {
			if ("1".equals(obj.getIsselect())) {
				return obj;
			}
		}
		return null;
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Object data) {
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (data != null) {
			intent.putExtra("data", (Serializable) data);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	public void startActivityForResult(Class<?> cls, Object data, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (data != null) {
			intent.putExtra("data", (Serializable) data);
		}
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
