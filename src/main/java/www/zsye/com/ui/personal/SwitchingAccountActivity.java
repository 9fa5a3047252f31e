/*
 * Lists the user's babies and lets the user switch to one, delete one or add another. A tap calls
 * changeBabyInfo, and a long tap asks for confirmation and then calls removeBabyInfo. onSuccess
 * stores the returned UserObj and rebuilds mList from its baby list. The current baby can be
 * neither switched to nor deleted. Adding is allowed only while the count is not 3, and
 * refreshView marks the add button selected at exactly that count.
 */
package www.zsye.com.ui.personal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.SwitchingAccountAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.signin.PerfectInformationActivity;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;

/**
 * 
 * 描述：我的-切换账号
 */
public class SwitchingAccountActivity extends BaseInteractActivity implements
		View.OnClickListener {
	private ListView lv_account;
	private ArrayList<BabyListObj> mList;
	private SwitchingAccountAdapter mAdapter;
	private TextView tv_adding_baby;

	public SwitchingAccountActivity() {
		super(R.layout.act_switch_account);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void findView() {
		tv_left.setText("返回");
		tv_title.setText("多宝切换");
		tv_left.setOnClickListener(this);
		tv_adding_baby = (TextView) findViewById(R.id.tv_adding_baby);
		tv_adding_baby.setOnClickListener(this);

		lv_account = (ListView) this.findViewById(R.id.lv_account);
		// mList is taken from the stored user data. onResume and each successful response clear it
		// and refill it from that data.
		mList = getUserData().getBabyList();
		mAdapter = new SwitchingAccountAdapter(this, mList);
		lv_account.setAdapter(mAdapter);
		lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BabyListObj mBaby = mList.get(position);
				// Babies are matched by babyid against the current baby. Choosing the current one
				// only shows a toast.
				if (mBaby.getBabyid().equals(getBabyOneData().getBabyid())) {
					showToast("已选择当前宝宝");
				} else {
					changeBabyInfo(mBaby.getBabyid());
				}

			}
		});
		lv_account.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				BabyListObj mBaby = mList.get(position);
				if (mBaby.getBabyid().equals(getBabyOneData().getBabyid())) {
					showToast("不能删除当前宝宝");
				} else {
					Dialog alertDialog = new AlertDialog.Builder(
							SwitchingAccountActivity.this)
							.setTitle("提示")
							.setMessage("确认删除宝宝？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The baby is looked up by position when the user
											// confirms, so it is the entry at that position in
											// mList at that moment.
											removeBabyInfo(mList.get(position));
										}
									})
							.setNegativeButton("取消", null).create();
					alertDialog.show();
				}
				// Returning true consumes the long press, so the item click listener does not also
				// fire and switch babies.
				return true;
			}
		});
	}

	@Override
	protected void refreshView() {
		// The add button is selected exactly when there are three babies, the same count at which
		// onClick ignores taps on it.
		if (3 == getUserData().getBabyList()
				.size()) {
			tv_adding_baby.setSelected(true);
		} else {
			tv_adding_baby.setSelected(false);
		}
	}

	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		// The delete response: the returned user replaces the stored one, and the list
		// is rebuilt from it. A null result only shows an error, and the list is left as it was.
		case InterfaceFinals.INF_GET_REMOVE_BABY_INFO:
			showToast("删除成功");
			UserObj results = (UserObj) res.getResult();
			if (results == null) {
				showToast(getString(R.string.err_none));
			} else {
				setUserData(results);
				mList.clear();
				mList.addAll(getUserData().getBabyList());
			}
			// The adapter is refreshed and the add-button state recalculated whether or not the
			// delete result was null.
			mAdapter.notifyDataSetChanged();
			refreshView();
			break;
		// The switch response: a null result returns early, so nothing is stored and
		// the screen stays open.
		case InterfaceFinals.INF_GET_CHANGE_BABY_INFO:
			UserObj result = (UserObj) res.getResult();
			if (result == null) {
				showToast(getString(R.string.err_none));
				return;
			}

			setUserData(result);
			// The current baby is set from the returned user through getBabyTraversalData before
			// the push alias and tags are registered.
			setBabyOneData(getBabyTraversalData(result));
			// The push alias is the current babyid, and the tags come from DateUtil.getTags with
			// variant "1" when user data is present, otherwise "2".
			if (getUserData() != null) {
				JPushInterface.setAliasAndTags(SwitchingAccountActivity.this,
						getBabyOneData().getBabyid(),
						DateUtil.getTags(getBabyOneData(), "1"));
			} else {
				JPushInterface.setAliasAndTags(SwitchingAccountActivity.this,
						getBabyOneData().getBabyid(),
						DateUtil.getTags(getBabyOneData(), "2"));
			}
			mList.clear();
			mList.addAll(getUserData().getBabyList());
			mAdapter.notifyDataSetChanged();
			// Records "1" under the preference key "switch", then closes the screen once the
			// switch is stored.
			PreferencesUtil.setPreferences(this, "switch", "1");
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除宝宝
	 */
	public void removeBabyInfo(BabyListObj removeObj) {
		// Sends the user's id and the removed baby's id, and expects the updated user back as a
		// UserObj.
		Type t = UserObj.class;
		BaseAsyncTask<UserObj> task = new BaseAsyncTask<UserObj>(
				SwitchingAccountActivity.this, t,
				InterfaceFinals.INF_GET_REMOVE_BABY_INFO);

		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "removeBabyInfo");
		value.put("userid", getUserData().getUserid());
		value.put("babyid", removeObj.getBabyid());

		task.execute(value);
	}

	/**
	 * 描述：更换宝宝信息接口
	 */
	public void changeBabyInfo(final String babyid) {
		getBabyOneData();
		Type t = UserObj.class;
		// Requests a switch to the given babyid for this user. The response is handled under
		// INF_GET_CHANGE_BABY_INFO in onSuccess.
		BaseAsyncTask<UserObj> task = new BaseAsyncTask<UserObj>(
				SwitchingAccountActivity.this, t,
				InterfaceFinals.INF_GET_CHANGE_BABY_INFO);

		HashMap<String, String> value = new HashMap<String, String>();

		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "changeBabyInfo");
		value.put("userid", getUserData().getUserid());
		value.put("babyid", babyid);

		task.execute(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.tv_adding_baby:// 添加
			// Opens the add-baby form with distinction "2" only while the user does not have three
			// babies.
			if (3 != getUserData().getBabyList()
					.size()) {
				HashMap<String, String> value = new HashMap<String, String>();
				value.put("distinction", "2");

				startActivity(PerfectInformationActivity.class, value);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// The list is rebuilt from stored user data on every resume, so a baby added on the form
		// screen shows up when the user comes back.
		mList.clear();
		mList.addAll(getUserData().getBabyList());
		mAdapter.notifyDataSetChanged();
		refreshView();
		super.onResume();
	}

}
