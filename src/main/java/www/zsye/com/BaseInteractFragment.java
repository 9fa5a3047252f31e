/*
 * Abstract fragment base that inflates a layout id given by its subclass, then calls getData,
 * findView and refreshView once the host activity exists. It keeps the attached activity for
 * toasts, dialogs, preference access and starting screens, and stores the user and baby objects in
 * preferences.
 */
package www.zsye.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.Serializable;

import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.UserObj;
import www.zsye.com.util.PreferencesUtil;

public abstract class BaseInteractFragment extends Fragment {
	protected int mLayoutId = 0;
	protected Activity mActivity;
	protected Toast mToast;
	protected AlertDialog.Builder builder;
	public BaseInteractFragment(int id){
		mLayoutId = id;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent, so the root view gets no layout parameters from the container.
		return inflater.inflate(mLayoutId, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data is loaded before views are found, and views are bound before refreshView fills
		// them, so subclasses can rely on that order.
		getData();
		findView(getView());
		refreshView();
	}
	protected UserObj getUserData(){
		return (UserObj)PreferencesUtil.getPreferences(mActivity, PreferenceFinals.KEY_USER);
	}
	protected void setUserData(UserObj obj){
		PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_USER,obj);
	}
	
	protected BabyListObj getBabyOneData(){
		return (BabyListObj)PreferencesUtil.getPreferences(mActivity, PreferenceFinals.KEY_BABY);
	}
	
	protected void setBabyOneData(BabyListObj obj){
		PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_BABY, obj);
	}
	
	/**
	 * Returns the first baby whose isselect equals "1", or null when the list is empty or nothing
	 * matches; obj is cleared after each miss so a non-matching last entry is not returned.
	 * Example: entries marked "0","1","1" yield the second.
	 */
	protected BabyListObj getBabyTraversalData(UserObj mObj){
		BabyListObj obj = null;
		for(int i = 0;i < mObj.getBabyList().size();i++){
			if("1".equals((obj = mObj.getBabyList().get(i)).getIsselect())){
				break;
			}
			obj = null;
		}
		return obj;
	}
	protected abstract void refreshView();

	protected abstract void findView(View view);

	protected abstract void getData();

	public abstract void onSuccess(BaseModel res);

	public void onFail(BaseModel res) {
		Toast.makeText(mActivity, res.getError_msg(), Toast.LENGTH_SHORT).show();
	}
	public void onCancel(BaseModel res) {
		
	}
	public void showToast(String msg){
		if(!TextUtils.isEmpty(msg)){
			if(mToast == null){
				// One toast is created lazily and reused, so a new message replaces the text of
				// the one showing instead of queuing another; empty or null messages are ignored.
				mToast = Toast.makeText(mActivity, "", Toast.LENGTH_LONG);	
			}
			mToast.setText(msg);
			mToast.show();
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	public void showDialogList(String title,String[] list,DialogInterface.OnClickListener listener){
		// The builder is kept, so each call replaces its items and listener.
		if(builder == null){
			builder = new AlertDialog.Builder(mActivity);
		}
		builder.setItems(list, listener).create().show();
	}
	protected void startActivity(Class<?> cls){
		startActivity(cls,null);
	}
	public void startActivityForResult(Class<?> cls,Object obj,int requestCode){
		Intent it = new Intent(mActivity, cls);
		if(obj != null){
			// The payload travels under the "data" extra and must be Serializable, or the cast
			// throws.
			it.putExtra("data", (Serializable)obj);
		}
		// Started through the host activity, so the result arrives in the activity's
		// onActivityResult, not this fragment's.
		mActivity.startActivityForResult(it, requestCode);
		mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	public void startActivity(Class<?> cls, Object request){ 
		// Does nothing when the fragment is not added to an activity.
		if(this.isAdded()){
			Intent intent  = new Intent(this.mActivity,cls); 
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(request!=null) intent.putExtra("data", (Serializable)request); 
			mActivity.startActivity(intent); 
			mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} 

	}
	
	

}
