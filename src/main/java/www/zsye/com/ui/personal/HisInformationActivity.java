/*
 * Shows another user's baby profile: name, city, registration date, age with sex label, points,
 * title and up to three album photos. It also lets the viewer add or remove that baby as a friend,
 * open their Q&A or albums, or start a private message. The BabyListObj arrives as the "data"
 * extra and its ids, together with the current user's own ids, go into every request, with the
 * viewer's side as "a" and the profile's side as "b". onSuccess dispatches on the interface code.
 * A profile response fills the views through showData, while add and remove responses flip
 * isfriends and the button text. Whether back also opens LoadingActivity depends on isApp.
 */
package www.zsye.com.ui.personal;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.AlbumsyearObj;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.ChatObj;
import www.zsye.com.ui.LoadingActivity;
import www.zsye.com.ui.albums.HisAlbumsActivity;
import www.zsye.com.ui.qa.HisQuestionActivity;
import www.zsye.com.ui.setting.FeedbackActivity;
import www.zsye.com.util.DateUtil;

/**
 * Ta的资料页面
 *
 */
public class HisInformationActivity extends BaseInteractActivity implements View.OnClickListener {

    /**
     * Only the first three photos in the album list have image views.
     */
    private ImageView iv_info_head, iv_photo_one, iv_photo_two, iv_photo_three;
    private TextView tv_info_name, tv_info_from, tv_info_zhuce, tv_info_age, tv_info_fubi, tv_info_title, tv_info_add, tv_private_letter;
    private LinearLayout ll_his_wenda, ll_his_xiangce;
    protected DisplayImageOptions options;
    protected DisplayImageOptions option;
    private BabyListObj mObj;
    /**
     * Friend state as the string "1" or anything else; it decides whether the add button calls
     * removeBabyFriend or addBabyFriend, and starts as "0" until the profile response sets it.
     */
    private String isfriends = "0";
    /**
     * Copied from the launching object's isapp; any value other than "1", null included, makes
     * back also start LoadingActivity.
     */
    private String isApp = "1";

    public HisInformationActivity() {
        super(R.layout.act_his_information);
    }

    @Override
    protected void getData() {
        mObj = (BabyListObj) getIntent().getSerializableExtra("data");
        // mObj is dereferenced without a check, so this screen expects the "data" extra to hold a
        // BabyListObj.
        isApp = mObj.getIsapp();
        getFriendInfo();
    }

    @Override
    protected void findView() {
        iv_info_head = (ImageView) findViewById(R.id.iv_info_head);
        iv_photo_one = (ImageView) findViewById(R.id.iv_photo_one);
        iv_photo_two = (ImageView) findViewById(R.id.iv_photo_two);
        iv_photo_three = (ImageView) findViewById(R.id.iv_photo_three);
        tv_info_name = (TextView) findViewById(R.id.tv_info_name);
        tv_info_from = (TextView) findViewById(R.id.tv_info_from);
        tv_info_zhuce = (TextView) findViewById(R.id.tv_info_zhuce);
        tv_info_age = (TextView) findViewById(R.id.tv_info_age);
        tv_info_fubi = (TextView) findViewById(R.id.tv_info_fubi);
        tv_info_title = (TextView) findViewById(R.id.tv_info_title);
        tv_info_add = (TextView) findViewById(R.id.tv_info_add);
        tv_info_add.setOnClickListener(this);
        tv_private_letter = (TextView) findViewById(R.id.tv_private_letter);
        tv_private_letter.setOnClickListener(this);
        ll_his_wenda = (LinearLayout) findViewById(R.id.ll_his_wenda);
        ll_his_wenda.setOnClickListener(this);
        ll_his_xiangce = (LinearLayout) findViewById(R.id.ll_his_xiangce);
        ll_his_xiangce.setOnClickListener(this);
    }

    @Override
    protected void refreshView() {
        tv_left.setText("返回");
        tv_left.setOnClickListener(this);
        tv_title.setText("Ta的资料");

        // Head-image options: the default-user drawable appears while loading, for an empty URI
        // and on failure, and RGB_565 drops alpha to use half the memory of ARGB_8888 per pixel.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.def_big_ordinary_users).considerExifParams(true).showImageForEmptyUri(R.drawable.def_big_ordinary_users)
                .showImageOnFail(R.drawable.def_big_ordinary_users).displayer(new RoundedBitmapDisplayer(10)).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Photo options have no placeholder drawables, so with resetViewBeforeLoading a photo view
        // stays blank until its image loads or after it fails.
        option = new DisplayImageOptions.Builder().cacheInMemory(true).resetViewBeforeLoading(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10)).bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    public void showData(BabyListObj result) {
        // Image URLs are the server base plus "/zhangy" plus the path from the response, joined as
        // strings.
        ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + result.getSpicurl(), iv_info_head, options, null);
        tv_info_name.setText(result.getBabyname());
        tv_info_from.setText("来自" + result.getCity());
        tv_info_zhuce.setText("注册时间" + result.getRegisterdate());
        String sex = "";
        // Sex codes map "1" to 王子 (prince), "0" to 公主 (princess) and "2" to 未知 (unknown); any
        // other value gives an empty label.
        if ("1".equals(result.getBabysex())) {
            sex = "王子";
        } else if ("0".equals(result.getBabysex())) {
            sex = "公主";
        } else if ("2".equals(result.getBabysex())) {
            sex = "未知";
        } else {
            sex = "";
        }
        // Today's date is formatted as yyyy-MM-dd so DateUtil can measure age from the birth date;
        // without a birth date only the sex label is shown.
        String reqdate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
        if (!TextUtils.isEmpty(result.getBabydate())) {
            SpannableStringBuilder age = DateUtil.calculateAgeWithBeginDate(result.getBabydate(), reqdate, 2);
            tv_info_age.setText(age + " " + sex);
        } else {
            tv_info_age.setText(sex);
        }
        tv_info_fubi.setText("福币 " + result.getIntegral());
        tv_info_title.setText(result.getTitle());
        // The server's isfriend value replaces the default "0", and the button text follows it:
        // "1" shows the cancel label and anything else shows add.
        isfriends = result.getIsfriend();
        if ("1".equals(isfriends)) {
            tv_info_add.setText("取消好友");
        } else {
            tv_info_add.setText("加好友");
        }
        // Example: a list of two photos fills iv_photo_one and iv_photo_two and leaves
        // iv_photo_three untouched.
        ArrayList<AlbumsyearObj> Photos = result.getPhotoList();
        if (Photos != null && !Photos.isEmpty()) {
            if (Photos.size() > 0) {
                ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + Photos.get(0).getSpicurl(), iv_photo_one, option);
            }
            if (Photos.size() > 1) {
                ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + Photos.get(1).getSpicurl(), iv_photo_two, option);
            }
            if (Photos.size() > 2) {
                ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + Photos.get(2).getSpicurl(), iv_photo_three, option);
            }
        }
    }

    @Override
    public void onSuccess(BaseModel res) {
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_FRIEND_INFO:
                // A null profile result shows the server's error message instead, and the views
                // keep their layout defaults.
                BabyListObj result = (BabyListObj) res.getResult();
                if (result == null) {
                    showToast(res.getError_msg());
                } else {
                    showData(result);
                }
                break;

            // Add and remove responses both show the server's message and flip the local flag
            // without reading a result, so the next tap sends the opposite request.
            case InterfaceFinals.INF_ADD_BABY_FRIEND:
                showToast(res.getError_msg());
                tv_info_add.setText("取消好友");
                isfriends = "1";
                break;
            case InterfaceFinals.INF_REMOVE_BABY_FRIEND:
                showToast(res.getError_msg());
                tv_info_add.setText("加好友");
                isfriends = "0";
                break;
            default:
                break;
        }
    }

    /**
     * Sends the viewer's ids as useraid/babyaid and the profile's ids as userbid/babybid; each
     * pair is added only when its source is present.
     */
    public void getFriendInfo() {
        BabyListObj mBaby = getBabyOneData();
        Type t = BabyListObj.class;
        BaseAsyncTask<BabyListObj> task = new BaseAsyncTask<BabyListObj>(this, t, InterfaceFinals.INF_FRIEND_INFO, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "appuserinfohttpservice");
        value.put("methodName", "getFriendInfo");
        if (getUserData() != null) {
            value.put("useraid", getUserData().getUserid());
            value.put("babyaid", mBaby.getBabyid());
        }
        if (mObj != null) {
            value.put("userbid", mObj.getUserid());
            value.put("babybid", mObj.getBabyid());
        }
        task.execute(value);
    }

    public void addBabyFriend() {
        BabyListObj mBaby = getBabyOneData();
        Type t = Object.class;
        // Object.class is the result type because add and remove success is handled without
        // reading any result data.
        BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, t, InterfaceFinals.INF_ADD_BABY_FRIEND, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "appuserinfohttpservice");
        value.put("methodName", "addBabyFriend");
        // Add sends all four ids only when both the current user and mObj exist; otherwise the
        // request goes out with just the paging and service fields.
        if (getUserData() != null && mObj != null) {
            value.put("useraid", getUserData().getUserid());
            value.put("babyaid", mBaby.getBabyid());
            value.put("userbid", mObj.getUserid());
            value.put("babybid", mObj.getBabyid());
        }
        task.execute(value);
    }

    public void removeBabyFriend() {
        BabyListObj mBaby = getBabyOneData();
        Type t = Object.class;
        BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(this, t, InterfaceFinals.INF_REMOVE_BABY_FRIEND, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "appuserinfohttpservice");
        value.put("methodName", "removeBabyFriend");
        // Remove checks only the current user before reading mObj's ids.
        if (getUserData() != null) {
            value.put("useraid", getUserData().getUserid());
            value.put("babyaid", mBaby.getBabyid());
            value.put("userbid", mObj.getUserid());
            value.put("babybid", mObj.getBabyid());
        }
        task.execute(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                // When the profile was not opened with isapp "1", back first starts
                // LoadingActivity and then closes this screen; onKeyDown repeats this rule for the
                // hardware back key.
                if (!"1".equals(isApp)) {
                    startActivity(LoadingActivity.class);
                }
                finish();
                break;
            case R.id.ll_his_wenda:
                // The Q&A and album screens open only when the profile has a non-empty user id,
                // and each receives the whole mObj.
                if (!TextUtils.isEmpty(mObj.getUserid())) {
                    startActivity(HisQuestionActivity.class, mObj);
                }
                break;
            case R.id.ll_his_xiangce:
                if (!TextUtils.isEmpty(mObj.getUserid())) {
                    startActivity(HisAlbumsActivity.class, mObj);
                }
                break;
            case R.id.tv_info_add:
                // The request is chosen from isfriends, which is updated only after the server
                // answers, so the button text and the next action stay consistent.
                if ("1".equals(isfriends)) {
                    removeBabyFriend();
                } else {
                    addBabyFriend();
                }
                break;

            case R.id.tv_private_letter:
                // The chat object carries the profile's user id, baby id and name, type "2" and
                // isapp "1", and is passed to FeedbackActivity.
                ChatObj cObj = new ChatObj();
                cObj.setType("2");
                cObj.setUseraid(mObj.getUserid());
                cObj.setBabyaid(mObj.getBabyid());
                cObj.setBabyname(mObj.getBabyname());
                cObj.setIsapp("1");
                startActivity(FeedbackActivity.class, cObj);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key-down event is consumed by returning true, so the base handler does not also
        // process back; every other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!"1".equals(isApp)) {
                startActivity(LoadingActivity.class);
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
