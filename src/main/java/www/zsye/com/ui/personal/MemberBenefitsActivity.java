/*
 * Shows the user's membership expiry and a list of membership packages that can be ordered.
 * getData requests the package list (code 68), and its comma-separated price, description and type
 * strings are split into one TempObj row per index. onResume requests the user record (code 13) to
 * refresh the expiry text. Tapping a package submits an order (code 67) and remembers its price,
 * and the order response is passed on to DetailActivity with that price as the total fee.
 */
package www.zsye.com.ui.personal;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.MemberRightAdapter;
import www.zsye.com.adapter.OnCustomListener;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.OrderObj;
import www.zsye.com.obj.TempObj;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.found.DetailActivity;
import www.zsye.com.widget.ExpandableHeightListView;

//会员特权 界面
public class MemberBenefitsActivity extends BaseInteractActivity implements View.OnClickListener {
	private TextView tv_time;
	private MemberRightAdapter adapter;
	private String[] vipprice, vipinfo, viptype;
	private ArrayList<TempObj> templist;
    private ExpandableHeightListView lv_package;
    /**
     * Price of the most recently tapped package, read when the order response arrives to fill the
     * total fee.
     */
    private String price;

	public MemberBenefitsActivity() {
		super(R.layout.act_member_benefits);
	}

	@Override
	protected void getData() {
		getVipPrice2();
	}

	@Override
	protected void findView() {

		tv_time = (TextView) findViewById(R.id.tv_time);
		lv_package = (ExpandableHeightListView) findViewById(R.id.lv_package);
		templist = new ArrayList<TempObj>();
		adapter = new MemberRightAdapter(this, templist);
		lv_package.setAdapter(adapter);
		adapter.setOnCustomListener(new OnCustomListener() {

			@Override
			public void onCustomerListener(View v, int position) {
				// The order request is sent first and price is set right after it. The response
				// handler reads price later, so it holds the tapped row's price.
				getUserInfos(templist.get(position).getBuyvipType(),templist.get(position).getBuyvipPrice());
				price=templist.get(position).getBuyvipPrice();
			}
		});
		tv_left.setText("返回");
		tv_title.setText("会员特权");
	}

	public void getUserInfo() {
		// 用户信息
		Type t = UserObj.class;
		BaseAsyncTask<UserObj> task = new BaseAsyncTask<UserObj>(
				this, t, 13, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "appuserinfohttpservice");
		value.put("methodName", "getUserInfo");
		// Unlike the list requests in this app, userid is read here without a null check, so a
		// stored user is required.
		value.put("userid", getUserData().getUserid());
		
		task.execute(value);
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void refreshView() {
           // The expiry date is shown only when a user is stored and its ishy flag is "1". A
           // missing user or any other flag shows the purchase prompt.
           if(getUserData()!=null&&getUserData().getIshy().equals("1"))
           {
        	   tv_time.setText("会员到期时间："+getUserData().getStopdate());
           }else {
        	   tv_time.setText("请购买会员");
           }
		
	}

	@Override
	public void onSuccess(BaseModel res) 
	{
		switch (res.getInfCode()) 
		{
		/* 用户信息 */
		case 13:
			UserObj result = (UserObj) res.getResult();
			if (result == null) 
			{
				showToast(getString(R.string.err_none));
			} else 
			{
				// Stores the fresh user, derives the current baby from it with
				// getBabyTraversalData, then redraws the expiry text.
				setUserData(result);
				setBabyOneData(getBabyTraversalData(result));
				refreshView();
			}
			break;
		/* 提交会员订单 */
		case 67:
			TempObj tem=(TempObj) res.getResult();
			// The order result is relabelled for the detail screen: type "3", the pay number
			// copied into the birthday field, and the remembered package price as total_fee.
			tem.setType("3");
			tem.setBirthday(tem.getPayno());
			tem.setTotal_fee(price);
			startActivity(DetailActivity.class, tem);
			break;
		/* 会员套餐价格列表 */
		case 68:
            OrderObj order_price = (OrderObj) res.getResult();
			vipprice = order_price.getVipPrice().split(",");
			vipinfo = order_price.getVipInfo().split(",");
			viptype = order_price.getVipType().split(",");
			ArrayList<TempObj> tempobj = new ArrayList<TempObj>();
			// Rows are built only when the three lists have the same count. For "30,80", "a,b" and
			// "1,2", two rows result; if one string has three entries, no row is added.
			if (vipprice.length>0&&vipprice.length==vipinfo.length&&vipprice.length==viptype.length) 
			{
				for (int i = 0; i < vipprice.length; i++) 
				{
					TempObj temp = new TempObj();
					temp.setBuyvipPrice(vipprice[i]);
					temp.setBuyvipInfo(vipinfo[i]);
					temp.setBuyvipType(viptype[i]);
					tempobj.add(temp);
				}
				// Rows are appended to the existing list rather than replacing it.
				templist.addAll(tempobj);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

 
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		}
	}

	// 提交会员订单
		public void getUserInfos(String VipType,String money) {
			Type t = TempObj.class;
			BaseAsyncTask<TempObj> task = new BaseAsyncTask<TempObj>(
					this, t, 67, false);
			HashMap<String, String> value = new HashMap<String, String>();
			value.put("page", "1");
			value.put("pagesize", OtherFinals.PAGE_SIZE);
			value.put("beanName", "appuserinfohttpservice");
			value.put("methodName", "submitVipOrder");
			// babydate, mobile and userid come from the stored baby and user records, so both must
			// be present when a package is tapped.
			value.put("babydate", getBabyOneData().getBabydate());
			value.put("mobile", getUserData().getMobile());
			value.put("userid", getUserData().getUserid());
			value.put("subprice", money);
			value.put("subtype",VipType+"");
			task.execute(value);
		}

		// 获取会员套餐价格列表
		public void getVipPrice2() {
			Type t = OrderObj.class;
			BaseAsyncTask<OrderObj> task = new BaseAsyncTask<OrderObj>(
					this, t, 68);
			HashMap<String, String> value = new HashMap<String, String>();
			value.put("page", "1");
			value.put("pagesize", OtherFinals.PAGE_SIZE);
			value.put("beanName", "appuserinfohttpservice");
			value.put("methodName", "getVipPriceList2");
			task.execute(value);
		}
		@Override
		protected void onResume() {
			// The user record is reloaded on every resume, so the expiry line reflects changes
			// made while the activity was in the background.
			getUserInfo();
			super.onResume();
		}
}
