/*
 * Runs a staged order flow for a phone private doctor: the first panel collects the child's
 * birthday, sex and a mobile number, the second offers price packages, the third handles payment
 * and the fourth shows doctor matching. isshow picks the panel from a status string. Each request
 * is a BaseAsyncTask tagged with an integer code, and onSuccess branches on that code to chain the
 * next step. Submitting the info (33) moves to the package panel, which loads prices (32).
 * Choosing a package (56) requests a pay number (156), and that opens DetailActivity. The order,
 * sex and the chosen package fields are shared between the handlers and the request builders.
 */
package www.zsye.com.ui.found;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.OnCustomListener;
import www.zsye.com.adapter.PersonalPackageAdapter;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.OrderNoObj;
import www.zsye.com.obj.OrderObj;
import www.zsye.com.obj.TempObj;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.StrParseUtil;
import www.zsye.com.widget.ExpandableHeightListView;

public class PersonDocInformation extends BaseInteractActivity implements View.OnClickListener {

	private LinearLayout ll_one, ll_two, ll_three, ll_birthday, ll_four;
	private RadioButton cb_male, cb_women;
	private TextView tv_sign_info, tv_select, tv_pay, tv_match, tv_next, tv_time;
	private EditText et_phone;
	private TextView tv_pay_now;
	private ImageView iv_sign_info, iv_select, iv_pay, iv_match;
	/**
	 * -1 means no sex chosen yet, 1 male, 0 female, and 2 is set for a new order. onClick rejects
	 * all but 1 and 0.
	 */
	private int sex = -1;
	/**
	 * Hold the price and type of the tapped package row; pay-now stays blocked until both are
	 * non-empty.
	 */
	private String choose_price, choose_year;

	/** 出生日期 */
	private DatePickerDialog.OnDateSetListener dl_birthday;
	private DatePickerDialog dpd_birthday;
	/**
	 * Zero-based month, as DatePicker and Date.getMonth both use; the three fields are reset to
	 * today each time the picker opens.
	 */
	private int year_s;
	private int mon_s;
	private int day_s;
	private ExpandableHeightListView lv_package;
	private PersonalPackageAdapter adater;
	/**
	 * Backing list shared with the adapter; rows are built in onSuccess from the price list
	 * response.
	 */
	private ArrayList<TempObj> templist;
	private String[] price;
	private String[] doctortype;
	private RadioGroup rg_all;
	private OrderObj order;

	public PersonDocInformation() {
		super(R.layout.act_personal_doctor_information);
	}

	@Override
	protected void getData() {
		// A status "0" order is created when no order is passed in, so isshow falls to its
		// info-entry branch. A passed order keeps sex at -1 unless its babysex is "1" or "0".
		order = (OrderObj) getIntent().getSerializableExtra("data");
		if (order != null) {
			if ("1".equals(order.getBabysex())) {//1男   0女
				sex=1;
			}else if ("0".equals(order.getBabysex())) {
				sex=0;
			}
		} else {
			sex=2;
		}

		if (order == null) {
			order = new OrderObj();
			order.setStatus("0");
		}

	}

	@Override
	protected void findView() {
		ll_one = (LinearLayout) findViewById(R.id.ll_one);
		ll_one.setOnClickListener(this);
		ll_two = (LinearLayout) findViewById(R.id.ll_two);
		ll_two.setOnClickListener(this);
		ll_three = (LinearLayout) findViewById(R.id.ll_three);
		ll_three.setOnClickListener(this);
		ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
		ll_birthday.setOnClickListener(this);
		ll_four = (LinearLayout) findViewById(R.id.ll_four);
		ll_four.setOnClickListener(this);

		et_phone = (EditText) findViewById(R.id.et_phone);

		iv_sign_info = (ImageView) findViewById(R.id.iv_sign_info);
		iv_select = (ImageView) findViewById(R.id.iv_select);
		iv_pay = (ImageView) findViewById(R.id.iv_pay);
		iv_match = (ImageView) findViewById(R.id.iv_match);

		lv_package = (ExpandableHeightListView) findViewById(R.id.lv_package);
		templist=new ArrayList<TempObj>();
		adater=new PersonalPackageAdapter(this, templist);
		lv_package.setAdapter(adater);
		adater.setOnCustomListener(new OnCustomListener() {
			
			@Override
			public void onCustomerListener(View v, int position) {
				// Every row is cleared first, so isClick below is always false and the tapped row
				// always ends up selected; tapping it again does not deselect it.
				for (int i = 0; i < templist.size(); i++) {			
					templist.get(i).setClicked(false);
				}
				boolean isClick = templist.get(position).isClicked();
				templist.get(position).setClicked(!isClick?true:false);
				choose_price=templist.get(position).getDoctorPrice();
				choose_year=templist.get(position).getDoctorType();
				adater.notifyDataSetChanged();
			}
		});

		tv_sign_info = (TextView) findViewById(R.id.tv_sign_info);
		tv_select = (TextView) findViewById(R.id.tv_select);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_match = (TextView) findViewById(R.id.tv_match);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_pay_now = (TextView) findViewById(R.id.tv_pay_now);
		tv_pay_now.setOnClickListener(this);

		cb_women = (RadioButton) findViewById(R.id.cb_women);
		cb_male = (RadioButton) findViewById(R.id.cb_male);
		rg_all = (RadioGroup) findViewById(R.id.rg_all);
		// The selection is cleared before the listener is attached, so the handler never sees an
		// empty selection here. Later rg_all.check calls in isshow do go through it and set sex
		// from the button text.
		rg_all.clearCheck();
		rg_all.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) PersonDocInformation.this.findViewById(radioButtonId);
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
				// Only the text of tv_time is used later, both for validation and as babydate, so
				// the shown string is what gets submitted.
				tv_time.setText(DateUtil.returnCustom("yyyy-MM-dd", year, monthOfYear, dayOfMonth, 0, 0, 0));
			}
		};

	}

	@Override
	protected void refreshView() {

		tv_title.setText("电话私人医生");

		tv_left.setText("返回");
		tv_left.setOnClickListener(this);

		ll_one.setVisibility(View.VISIBLE);
		// The order status decides the starting panel; for example status "1" shows only the
		// payment panel.
		isshow(order.getStatus());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(BaseModel res) {
		switch (res.getInfCode()) {
		case 156://订单生成
			OrderNoObj no=(OrderNoObj) res.getResult();//返回实体
			TempObj tem=new TempObj();
			tem.setType("2");//电话私人医生
			// The birthday and phone are read from the views at response time, so they reflect
			// whatever is on screen then.
			tem.setBirthday(tv_time.getText().toString());
			tem.setTel(et_phone.getText().toString());
			tem.setTotal_fee(choose_price);
			if (no!=null) {
				// DetailActivity is opened and this screen finished only with a pay number;
				// otherwise the user stays here and sees a toast.
				tem.setOrderid(no.getOrderno());
				startActivity(DetailActivity.class, tem);
				finish();
			}else{
				showToast("订单不能为空");
			}
			
			break;
		case 33://生成订单返回信息刷新视图显示
			OrderObj orderobj=(OrderObj) res.getResult();
			if (orderobj!=null) {
				// The returned order replaces the local one so its orderid is available to
				// getSubmit. The view moves to package selection even when the result is null.
				order=orderobj;
			}		
			isshow("4");
			break;
		case 32:
			OrderObj order_price=(OrderObj) res.getResult();
			// Prices and types arrive as parallel comma lists; "a,b" with "x,y" gives two rows,
			// pairing a with x and b with y. If the counts differ, no rows are added.
			price = order_price.getDoctorPrice().split(",");
			doctortype = order_price.getDoctorType().split(",");
			
			ArrayList<TempObj> tempobj=new ArrayList<TempObj>();			
			if (price.length >0 && price.length == doctortype.length) {	
			for (int i = 0; i < price.length; i++) {
				TempObj temp=new TempObj();
				temp.setDoctorPrice(price[i]);
				temp.setDoctorType(doctortype[i]);
				tempobj.add(temp);				
			}	
			templist.addAll(tempobj);
			adater.notifyDataSetChanged();
			}				
			break;
		case 56://选择套餐
			if (this.order.getOrderid() != null) {
				// After the package is accepted, the pay number is requested for the same order
				// id, which leads to case 156.
				getOrderNo(order.getOrderid());
			} else {
				showToast("订单不能为空");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交私人医生订单信息
	 */
	public void getOrderSubmit() {
		BaseAsyncTask<OrderObj> task = new BaseAsyncTask<OrderObj>(this, OrderObj.class, 33);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangydoctorhttpservice");
		value.put("methodName", "submitOrder");
		value.put("babydate", tv_time.getText().toString());
		// Sent as "1" or "0", because onClick refuses to call this method for any other sex value.
		value.put("babysex", "" + sex);//1男   0女
		value.put("mobile", et_phone.getText().toString());
		value.put("userid", getUserData().getUserid());
		// The orderid is included only when one is known, so a freshly created order is submitted
		// without it.
		if (order!=null && order.getOrderid()!=null) {
		value.put("orderid", order.getOrderid());	
		}		
		task.execute(value);
	}

	/**
	 * 获取订单生成订单号
	 */
	public void getOrderNo(String id) {
		BaseAsyncTask<OrderObj> task = new BaseAsyncTask<OrderObj>(this, OrderNoObj.class,
				156);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangydoctorhttpservice");
		value.put("methodName", "getPayNo");
		value.put("orderid", id);
		task.execute(value);
	}

	/**
	 * 提交选择的套餐
	 */
	public void getSubmit() {
		BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, Object.class, 56,false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangydoctorhttpservice");
		value.put("methodName", "selectPackage");
		// Needs an orderid; in this flow it comes from the order adopted in case 33 or from the
		// order passed in.
		value.put("orderid", order.getOrderid());
		value.put("doctorprice", choose_price);
		value.put("doctortype", choose_year);
		task.execute(value);
	}
	/**
	 * 获取价格表
	 */
	public void getDoctorPrice(){
		BaseAsyncTask<OrderObj> task = new BaseAsyncTask<OrderObj>(this, OrderObj.class, 32);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", "1");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName", "zhangydoctorhttpservice");
		value.put("methodName", "getDoctorPriceList");
		task.execute(value);
	}

	private void isshow(String type) {

		// Branch "1" keeps the first two step markers in the done style and selects the pay step.
		if ("1".equals(type)) {//1 待支付
			ll_one.setVisibility(View.GONE);
			ll_two.setVisibility(View.GONE);
			ll_three.setVisibility(View.VISIBLE);
			ll_four.setVisibility(View.GONE);

			iv_sign_info.setImageResource(R.drawable.iv_per_doc_ed);
			tv_sign_info.setTextColor(Color.parseColor("#81b3f0"));
			iv_select.setImageResource(R.drawable.iv_per_doc_ed);
			tv_select.setTextColor(Color.parseColor("#81b3f0"));
			iv_pay.setSelected(true);
			tv_pay.setSelected(true);

		} else if ("2".equals(type)) {//2 待分配

			ll_one.setVisibility(View.GONE);
			ll_two.setVisibility(View.GONE);
			ll_three.setVisibility(View.GONE);
			ll_four.setVisibility(View.VISIBLE);

			iv_select.setImageResource(R.drawable.iv_per_doc_ed);
			tv_select.setTextColor(Color.parseColor("#81b3f0"));
			iv_sign_info.setImageResource(R.drawable.iv_per_doc_ed);
			tv_sign_info.setTextColor(Color.parseColor("#81b3f0"));
			iv_pay.setImageResource(R.drawable.iv_per_doc_ed);
			tv_pay.setTextColor(Color.parseColor("#81b3f0"));
			iv_pay.setSelected(false);
			tv_pay.setSelected(false);

			iv_match.setSelected(true);
			tv_match.setSelected(true);
		} else if ("4".equals(type)) {//4 待选择套餐
			// Starts the price request before the panel switch; its rows are filled in later by
			// case 32.
			getDoctorPrice();
			ll_one.setVisibility(View.GONE);
			ll_two.setVisibility(View.VISIBLE);
			ll_three.setVisibility(View.GONE);
			ll_four.setVisibility(View.GONE);

			iv_sign_info.setImageResource(R.drawable.iv_per_doc_ed);
			tv_sign_info.setTextColor(Color.parseColor("#81b3f0"));
			iv_select.setSelected(true);
			tv_select.setSelected(true);

		} else {//待提交信息

			ll_one.setVisibility(View.VISIBLE);
			ll_two.setVisibility(View.GONE);
			ll_three.setVisibility(View.GONE);
			ll_four.setVisibility(View.GONE);

			iv_sign_info.setSelected(true);
			tv_sign_info.setSelected(true);
			
			// Refills the info panel from the order so an existing order can be edited; for a new
			// order these values come from a fresh OrderObj.
			tv_time.setText(order.getBabydate());
			et_phone.setText(order.getMobile());
			if (sex==1) {//1男   0女
				// Checking a button fires the group listener, which sets sex again from the button
				// text.
				rg_all.check(cb_male.getId());
			} else if (sex==0) {
				rg_all.check(cb_women.getId());
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			collapseSoftInputMethod();
			finish();
			break;
		case R.id.ll_birthday:
			Date date = new Date(System.currentTimeMillis());
			// Date.getYear counts from 1900, so 1900 is added to get the calendar year the picker
			// expects.
			year_s = date.getYear() + 1900;
			mon_s = date.getMonth();
			day_s = date.getDate();

			dpd_birthday = new DatePickerDialog(PersonDocInformation.this, dl_birthday, year_s, mon_s, day_s);
			dpd_birthday.show();
			break;
		case R.id.tv_next:
			collapseSoftInputMethod();

			// The checks run in order: empty birthday, empty phone, missing sex, then phone
			// format. Each one shows its toast and stops before any request is sent.
			if (TextUtils.isEmpty(tv_time.getText().toString())) {
				showToast("生日不能为空");
				return;
			}
			if (TextUtils.isEmpty(et_phone.getText().toString())) {
				showToast("请输入正确的手机号码");
				return;
			}
			if (sex != 1 && sex != 0) {
				showToast("请选择儿童性别");
				return;
			}
			if (!StrParseUtil.isMobileNO(et_phone.getText().toString())) {
				showToast("请输入正确的手机号码");
				return;
			}
			getOrderSubmit();
			break;
		case R.id.tv_pay_now:
			if (!TextUtils.isEmpty(choose_price)&&!TextUtils.isEmpty(choose_year)) {
				getSubmit();
			} else {
				showToast("请选择套餐");
			}
			break;
		}
	}

	/**
	 * 收起键盘
	 */
	public void collapseSoftInputMethod() {
		// Uses the phone field's window token, which hides the keyboard for the whole window
		// whichever view has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);

	}

}
