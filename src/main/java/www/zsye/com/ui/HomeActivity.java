/*
 * Hosts the home screen: a centre fragment with a left menu and a secondary right menu in a
 * sliding layout. Back must be pressed twice within two seconds to exit, which is done by
 * broadcasting BROAD_ACTION to the receiver registered in onCreate and removed in onDestroy.
 * onStop and onResume keep two timestamp lists in preferences, appending an end time when the app
 * leaves the foreground and a start time when it returns. Results from other activities go to all
 * three fragments.
 */
package www.zsye.com.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.filter.FinishBroadcast;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;

/**
 * 首页
 */
@SuppressLint("NewApi")
public class HomeActivity extends SlidingFragmentActivity {

	/**
	 * Fragment references are kept so onActivityResult and refreshRight can reach them.
	 */
	private CenterFragment centerFragment;
	private BaseInteractFragment leftFragment;
	private RightFragment rightFragment;
	public SlidingMenu menu;
	protected FinishBroadcast broadcast;
	/**
	 * Starts true; onStop sets it false only when the app has left the foreground, and onResume
	 * records a new start time only in that case.
	 */
	private boolean isActive = true;
	/**
	 * Time of the last back press that showed the "press again" toast.
	 */
	private long exitTime = 0; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the exit receiver with priority 10 before building the menus.
		registerBoradcastReceiver(10);
		addSlidingMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are forwarded, to every fragment; other result codes are dropped.
		if (resultCode == Activity.RESULT_OK) {
			centerFragment.onActivityResult(requestCode, resultCode, data);
			leftFragment.onActivityResult(requestCode, resultCode, data);
			rightFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 添加侧滑菜单
	 */
	protected void addSlidingMenu() {
		/****************************************/
		/**       侧滑相关设置       **/
		/***************************************/
		menu = getSlidingMenu();
		// A scale of zero keeps the menu behind still while the content slides over it.
		menu.setBehindScrollScale(0.0f);
		menu.setShadowWidthRes(R.dimen.dim86);// 阴影宽度
		menu.setShadowDrawable(R.drawable.shadow_left);// 阴影图片
		menu.setBehindOffsetRes(R.dimen.dim86);// 主页面剩下的宽度
		menu.setFadeDegree(0.35f);//侧滑菜单的渐变程度
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);//触控模式
		// LEFT_RIGHT enables both the primary left menu and the secondary right one configured
		// next.
		menu.setMode(SlidingMenu.LEFT_RIGHT);
		menu.setSecondaryMenu(R.layout.menu_right);
		menu.setSecondaryShadowDrawable(R.drawable.shadow_right); // 阴影图片
		/****************************************/
		/**       加载内容区域片段        **/
		/***************************************/
		centerFragment = new CenterFragment();
		// The layout must be set before the transaction so R.id.content_frame exists to receive
		// the fragment.
		setContentView(R.layout.act_home);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, centerFragment).commit();
		/****************************************/
		/**       加载左侧菜单       **/
		/***************************************/
		leftFragment = new LeftFragment();
		setBehindContentView(R.layout.menu_left);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_left, leftFragment).commit();
		rightFragment = new RightFragment();
		// R.id.menu_right comes from the secondary menu layout set above.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_right, rightFragment).commit();
		/**弹出提示信息**/
		showTips();
	}
	
	/**
	 * 弹出提示信息
	 */
	private void showTips(){
		String content = getIntent().getStringExtra("data");
		if(!TextUtils.isEmpty(content)){
			Toast.makeText(this, content, Toast.LENGTH_LONG).show();
		}
	}
	
	/**重新加载左侧菜单**/
	public void addLeftMenu() {
		// The field is reassigned so later onActivityResult calls reach the new fragment, not the
		// replaced one.
		leftFragment = new LeftFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_left, leftFragment).commit();
	}

	public void rollLeftBack() {
		menu.toggle();
	}

	public void rollRightBack() {
		// Toggles the right menu: closes it if open, otherwise opens it.
		if (menu.isSecondaryMenuShowing()) {
			menu.showContent();
		} else {
			menu.showSecondaryMenu();
		}
	}
	
	/***
	 * 刷新右边数据
	 */
	public void refreshRight(){
		// Skips the refresh when the right fragment is not visible.
		if(rightFragment!=null&&rightFragment.isVisible()){
			rightFragment.getFindInfo();
		}
	}

	/**
	 * 手机键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t shows the toast and stores t; a press at t+1500 ms is within
			// 2000 ms and sends the exit broadcast, while one at t+2500 ms just shows the toast
			// again.
			if((System.currentTimeMillis()-exitTime) > 2000){  
			    Toast.makeText(this, getResources().getString(R.string.pressAgain), Toast.LENGTH_SHORT).show();                                
			    exitTime = System.currentTimeMillis();   
			} else {
			    Intent mIntent = new Intent();
				mIntent.setAction(OtherFinals.BROAD_ACTION);
				sendBroadcast(mIntent);
			}
			// The back key is consumed in both branches, so the default back handling never runs
			// here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出程序广播接收
	 * @param prior 优先级 
	 */
	public void registerBoradcastReceiver(int prior) {
		broadcast = new FinishBroadcast();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.setPriority(prior);
		myIntentFilter.addAction(OtherFinals.BROAD_ACTION);
		registerReceiver(broadcast, myIntentFilter);
	}
	
	public void leftClick(View v) {
		rollLeftBack();
	}
	
	public void rightClick(View v) {
		rollRightBack();
	}
	
	/**
	 * activity销毁时
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcast);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the analytics session for this activity.
		MobclickAgent.onResume(this);
		if(!isActive){
			@SuppressWarnings("unchecked")
			ArrayList<String> start = (ArrayList<String>) PreferencesUtil.getPreferences(HomeActivity.this, PreferenceFinals.KEY_LEARN_START);
			@SuppressWarnings("unchecked")
			ArrayList<String> end = (ArrayList<String>) PreferencesUtil.getPreferences(HomeActivity.this, PreferenceFinals.KEY_LEARN_END);
			// More starts than ends means the last start was never closed, so it is dropped before
			// appending the new one; with start [a,b] and end [x], start becomes [a, now].
			if(start!=null&&!start.isEmpty()&&end!=null&&!end.isEmpty()&&start.size()>end.size()){
				start.remove(start.size()-1);
			}
			// A missing or empty stored list is replaced by a new one before appending.
			if(start==null||start.isEmpty()){
				start = new ArrayList<String>();
			}
			start.add(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			PreferencesUtil.setPreferences(HomeActivity.this, PreferenceFinals.KEY_LEARN_START, start);
			isActive = true;
			
		}
	}
	
	/**
	 * 程序进入后台时记录结束时间
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// onStop also fires when moving to another activity of this app, so an end time is saved
		// only once no process of this package is in the foreground.
		if(!isAppOnForeground()){
			isActive = false;
			@SuppressWarnings("unchecked")
			ArrayList<String> value = (ArrayList<String>) PreferencesUtil.getPreferences(HomeActivity.this, PreferenceFinals.KEY_LEARN_END);
			if(value==null||value.isEmpty()){
				value = new ArrayList<String>();
			}
			value.add(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			PreferencesUtil.setPreferences(HomeActivity.this, PreferenceFinals.KEY_LEARN_END, value);
		}
	}
	
	/**
	 * 判断程序是否在前台运行
	 * @return
	 */
	public boolean isAppOnForeground() {
	    // Returns a list of application processes that are running on the
	    // device

		boolean result = false;
	    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();
	 
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    // getRunningAppProcesses can return null; that counts as not in the foreground.
	    if (appProcesses == null)
	        return false;
	 
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName) &&
	                appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            result = true;
	            break;
	        }
	    }
	    return result;
	}

}
