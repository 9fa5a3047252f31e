/*
 * Lets the user edit the current baby's profile and save it to the server. getData loads the baby
 * record, and refreshView copies its name, birthday, sex code and province/city/area into fields
 * and widgets. The birthday picker, the sex dialog and the city picker (through onActivityResult)
 * each update a field or label. Save reads the name and birthday back from the widgets, checks all
 * four values, and only then calls editUserInfo. On a successful reply, onSuccess stores the
 * returned user and baby, sets the push alias and tags, and closes the screen.
 */
package www.zsye.com.ui.personal;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.signin.SelectCityActivity;
import www.zsye.com.util.DateUtil;

/**
 * 编辑个人资料
 */
public class ModifyStateActivity extends BaseInteractActivity implements View.OnClickListener {
    /**
     * Baby record from getBabyOneData(). refreshView dereferences it without a null check, so a
     * current baby must exist before the screen opens.
     */
    private BabyListObj mBaby;

    private TextView tv_account, tv_birthday, tv_sex, tv_city;
    private EditText et_nickname;
    private LinearLayout ll_birthday, ll_sex, ll_select_city;

    private DatePickerDialog.OnDateSetListener dl_birthday;
    private DatePickerDialog dpd_birthday;
    private int year_s, mon_s, day_s;

    private String nickname, birthday;
    /**
     * Sex code: "1" boy, "0" girl, "2" unknown. "-1" means nothing is chosen yet, and the save
     * check rejects it.
     */
    private String babysex = "-1";
    /**
     * Keys are "provice", "city" and "area". Save accepts the map only when it has exactly three
     * entries, and editUserInfo reads all three keys.
     */
    private HashMap<String, String> city;

    public ModifyStateActivity() {
        super(R.layout.act_modify_state);
    }

    protected void getData() {
        mBaby = getBabyOneData();
    }

    protected void findView() {
        tv_left.setText("返回");
        tv_left.setOnClickListener(this);
        tv_title.setText("个人资料");
        tv_right.setText("保存");
        tv_right.setOnClickListener(this);

        ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
        ll_birthday.setOnClickListener(this);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
        ll_sex.setOnClickListener(this);
        ll_select_city = (LinearLayout) findViewById(R.id.ll_select_city);
        ll_select_city.setOnClickListener(this);

        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_account = (TextView) findViewById(R.id.tv_account);
    }

    @Override
    protected void refreshView() {
        /* 将从儿童列表获取的数据写到控件上 */
        nickname = mBaby.getBabyname();
        birthday = mBaby.getBabydate();
        babysex = mBaby.getBabysex();
        // A new map with the same three keys as the picker's result, so a profile that is left
        // unchanged passes the three-entry check on save.
        city = new HashMap<String, String>();
        city.put("provice", mBaby.getProvice());
        city.put("area", mBaby.getArea());
        city.put("city", mBaby.getCity());
        tv_city.setText(mBaby.getProvice() + " " + mBaby.getCity() + " " + mBaby.getArea());

        dl_birthday = new DatePickerDialog.OnDateSetListener() {
            // monthOfYear is zero-based, as DatePickerDialog reports it. Only the label is updated
            // here; the birthday field is read back from the label when Save is pressed.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                year_s = year;
                mon_s = monthOfYear;
                day_s = dayOfMonth;
                tv_birthday.setText(DateUtil.returnCustom("yyyy-MM-dd",
                        year, monthOfYear, dayOfMonth, 0, 0, 0));
            }
        };
        tv_account.setText(getUserData().getUsername());
        et_nickname.setText(nickname);
        tv_birthday.setText(birthday);
        // Any code other than the three known ones shows an empty label, but babysex keeps that
        // code.
        if ("1".equals(babysex)) {
            tv_sex.setText("男");
        } else if ("0".equals(babysex)) {
            tv_sex.setText("女");
        } else if ("2".equals(babysex)) {
            tv_sex.setText("未知");
        } else {
            tv_sex.setText("");
        }
    }


    /**
     * Handles only the save reply. A null result shows a toast and keeps the screen open so the
     * user can retry.
     */
    public void onSuccess(BaseModel res) {
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_GET_EDIT_USER_INFO:/* 个人资料保存 */
                UserObj result = (UserObj) res.getResult();
                if (null == result) {
                    showToast(getResString(R.string.err_none));
                    break;
                }
                setUserData(result);
                // The current baby is found again inside the returned user, so later screens see
                // the saved values.
                setBabyOneData(getBabyTraversalData(result));
                // getUserData() is checked right after setUserData. Non-null picks tag argument
                // "1", otherwise "2"; both calls use the baby id as the alias.
                if (getUserData() != null) {
                    JPushInterface.setAliasAndTags(this,
                            getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(), "1"));
                } else {
                    JPushInterface.setAliasAndTags(this,
                            getBabyOneData().getBabyid(), DateUtil.getTags(getBabyOneData(), "2"));
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 提交编辑后的宝宝资料
     */
    public void editUserInfo() {
        Type t = UserObj.class;
        BaseAsyncTask<UserObj> task = new BaseAsyncTask<UserObj>(this, t, InterfaceFinals.INF_GET_EDIT_USER_INFO);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "appuserinfohttpservice");
        value.put("methodName", "editUserInfo");
        value.put("userid", getUserData().getUserid());
        value.put("babyid", getBabyOneData().getBabyid());
        value.put("babyname", nickname);
        // babysex is already a String, so appending "" leaves the value unchanged.
        value.put("babysex", babysex + "");
        value.put("babydate", birthday);
        value.put("city", city.get("city"));
        value.put("useridentity", "1");
        value.put("provice", city.get("provice"));
        value.put("area", city.get("area"));
        task.execute(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                collapseSoftInputMethod();
                finish();
                break;
            case R.id.tv_right:
                // Both values are re-read from the widgets so edits and picker choices made since
                // refreshView are sent.
                birthday = tv_birthday.getText().toString().trim();
                nickname = et_nickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    showToast("请输入昵称");
                } else if (TextUtils.isEmpty(birthday)) {
                    showToast("请选择宝宝生日");
                } else if ("-1".equals(babysex)) {
                    showToast("请选择宝宝性别");
                } else if (city == null || !(city == null || 3 == city.size())) {
                    showToast("城市不完整");
                } else {
                    editUserInfo();
                }
                // The keyboard is hidden whether or not validation passed.
                collapseSoftInputMethod();
                break;
            case R.id.ll_birthday:
                Date date = new Date(System.currentTimeMillis());
                // Date.getYear() counts years from 1900, and getMonth() is zero-based like
                // DatePickerDialog. The picker therefore always opens at today's date, not at the
                // stored birthday.
                year_s = date.getYear() + 1900;
                mon_s = date.getMonth();
                day_s = date.getDate();
                dpd_birthday = new DatePickerDialog(this, dl_birthday,
                        year_s, mon_s, day_s);
                dpd_birthday.show();
                break;
            case R.id.ll_sex:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String[] mItems = {"男", "女", "未知"};
                builder.setItems(mItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // List positions map to codes out of order: position 0 ("男") gives "1" and
                        // position 1 ("女") gives "0".
                        switch (which) {
                            case 0:
                                babysex = "1";
                                tv_sex.setText("男");
                                break;
                            case 1:
                                babysex = "0";
                                tv_sex.setText("女");
                                break;
                            case 2:
                                babysex = "2";
                                tv_sex.setText("未知");
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();
                break;
            case R.id.ll_select_city:
                // Request code 2 is the value onActivityResult checks for.
                startActivityForResult(SelectCityActivity.class, "", 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The map is stored even when it is incomplete; in that case only the label stays old,
            // and the save check rejects the map.
            city = (HashMap<String, String>) data.getSerializableExtra("data");
            if (city != null && 3 == city.size()) {
                tv_city.setText(city.get("provice") + " "
                        + city.get("city") + " "
                        + city.get("area"));
            }
        }
    }

    /**
     * 收起软键盘
     */
    public void collapseSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the nickname field's window token, which belongs to the same window as the rest of
        // this screen's views.
        imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
    }
}
