/*
 * Lets the user pick a province, then a city, then an area, and returns the three names to the
 * caller. getData starts the province request; findView creates the shared list and its adapter,
 * so it must run before any response arrives. Each tap stores the chosen name in the city map,
 * advances type and requests the children of the tapped entry. All three requests report under one
 * code, and onSuccess refills the same list in place. The third tap sends the map back as the
 * "data" extra with RESULT_OK.
 */
package www.zsye.com.ui.signin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.SelectCityAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.ProvinceObj;

/**
 * <p>Title: SelectCityActivity.java</p>
 * <p>Description:选择城市 </p>
 *
 */
@TargetApi(16)
public class SelectCityActivity extends BaseInteractActivity {
	private ListView lv_select_city;// 城市列表
	private SelectCityAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so onSuccess changes its contents rather than
	 * replacing it, and notifyDataSetChanged is enough to redraw.
	 */
	private ArrayList<ProvinceObj> mList;
	/**
	 * Id of the last tapped province or city, sent as "areaid" to fetch its children; unused by
	 * the province request.
	 */
	private String areaId = "";
	// 当前选择层级：1 省，2 市，3 区
	private String type = "1";
	/**
	 * Built fresh on each province tap, so an earlier pick leaves nothing behind; filled under the
	 * keys "provice", "city" and "area".
	 */
	private HashMap<String, String> city;

	public SelectCityActivity() {
		super(R.layout.act_select_city);
	}

	@Override
	protected void getData() {
		getProviceList();
	}

	@Override
	protected void findView() {
		tv_left.setText("返回");
		tv_title.setText("选择城市");

		lv_select_city = (ListView) findViewById(R.id.lv_select_city);

		// 加载城市列表
		mList = new ArrayList<ProvinceObj>();
		mAdapter = new SelectCityAdapter(this, mList);
		lv_select_city.setAdapter(mAdapter);

		lv_select_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mList directly because the adapter shows that very list.
				ProvinceObj pObj = mList.get(position);
				// Example: at type "1", tapping a province records its name, keeps its id and
				// moves to "2" before asking for its cities; at "2" the same happens for cities;
				// any tap at "3" completes the pick.
				if ("1".equals(type)) {
					city = new HashMap<String, String>();
					city.put("provice", pObj.getAreaname());
					areaId = pObj.getAreaid();
					type = "2";
					getCityList();
				} else if ("2".equals(type)) {
					city.put("city", pObj.getAreaname());
					areaId = pObj.getAreaid();
					type = "3";
					getAreaList();
				} else {
					city.put("area", pObj.getAreaname());
					// Only the area tap returns; leaving earlier ends the activity without this
					// result.
					Intent intent = new Intent();
					intent.putExtra("data", city);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void refreshView() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly; an intent that carries other flags
		// as well leaves the activity open.
		if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
			finish();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		// All three list requests use INF_GET_PROVICE_LIST, so this one branch fills the list for
		// every level.
		// On a null or empty result the old entries stay, and so does their level.
		case InterfaceFinals.INF_GET_PROVICE_LIST:
			ArrayList<ProvinceObj> result = (ArrayList<ProvinceObj>) res
					.getResult();
			// A non-empty result replaces the whole list, dropping the previous level's entries.
			if (result != null && !result.isEmpty()) {
				mList.clear();
				mList.addAll(result);
			} else {
				onCancel(res);
				showToast(getString(R.string.err_none));
			}
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(BaseModel res) {
		onCancel(res);
		super.onFail(res);
	}

	/**
	 * Called directly on failure and on an empty result. Example: after a city tap type is "3"; if
	 * the area request fails it becomes "2", matching the cities still on screen.
	 */
	@Override
	public void onCancel(BaseModel res) {
		// The list was not replaced, so a tap goes back to the level of the entries shown.
		type = "3".equals(type) ? "2" : "1";
	}

	public void getAreaList() {
		// The response is parsed as ArrayList<ProvinceObj>, which is what onSuccess casts the
		// result to.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
				ProvinceObj.class);
		// Differs from the other two requests by the extra false argument.
		BaseAsyncTask<ArrayList<ProvinceObj>> task = new BaseAsyncTask<ArrayList<ProvinceObj>>(
				this, t, InterfaceFinals.INF_GET_PROVICE_LIST, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangysettinghttpservice");
		value.put("methodName", "getAreaList");
		value.put("areaid", areaId);
		task.execute(value);
	}

	public void getCityList() {
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
				ProvinceObj.class);
		BaseAsyncTask<ArrayList<ProvinceObj>> task = new BaseAsyncTask<ArrayList<ProvinceObj>>(
				this, t, InterfaceFinals.INF_GET_PROVICE_LIST);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangysettinghttpservice");
		value.put("methodName", "getCityList");
		value.put("areaid", areaId);
		task.execute(value);
	}

	/**
	 * First level, so no "areaid" is sent.
	 */
	public void getProviceList() {
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
				ProvinceObj.class);
		BaseAsyncTask<ArrayList<ProvinceObj>> task = new BaseAsyncTask<ArrayList<ProvinceObj>>(
				this, t, InterfaceFinals.INF_GET_PROVICE_LIST);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangysettinghttpservice");
		value.put("methodName", "getProviceList");
		task.execute(value);
	}
}
