/*
 * Drives the personal-center side panel. It shows the logged-in user's current baby (name, avatar
 * and age), a points balance, a membership countdown and an unread-message badge, and it routes
 * taps to the personal and settings screens. onResume runs getData and then refreshView, so the
 * panel first draws from the cached user and baby data; when a user is cached, a getUserInfo
 * request is sent, and its reply in onSuccess replaces the cache and redraws the panel. Changing
 * the avatar goes through a source dialog, the camera or the gallery, a 1:1 crop, a JPEG saved
 * under OtherFinals.DIR_IMG and an editHeadImg upload, with picName carrying the file name across
 * those steps. Logging out clears the cached user, removes three ShareSDK platform accounts and
 * re-registers the JPush alias and tags for the logged-out state.
 */
package www.zsye.com.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.HeadImageObj;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.personal.InformationActivity;
import www.zsye.com.ui.personal.MemberBenefitsActivity;
import www.zsye.com.ui.personal.ModifyStateActivity;
import www.zsye.com.ui.personal.MyAchievementsActivity;
import www.zsye.com.ui.personal.MyFriendsActivity;
import www.zsye.com.ui.personal.PersonalCollectActivity;
import www.zsye.com.ui.personal.SwitchingAccountActivity;
import www.zsye.com.ui.setting.PointsDescriptionActivity;
import www.zsye.com.ui.setting.SetActivity;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.BitmapUtil;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.StrParseUtil;

/**
 * Holds no user data of its own. Every read goes through getUserData and getBabyOneData from the
 * base class, and every write goes through setUserData and setBabyOneData.
 */
public class LeftFragment extends BaseInteractFragment implements View.OnClickListener {
    private LinearLayout ll_switch_account, ll_vip, ll_drop_out,
            ll_material, ll_my_achievement, ll_collect, ll_letter;
    private ImageView iv_set, iv_center_head;
    /**
     * Both builders are created anew on each refreshView and showData, so spans from an earlier
     * balance or countdown never carry over.
     */
    private SpannableStringBuilder mMember = null, mFuBi;
    /**
     * Built in getData, which onResume runs before refreshView, so every displayImage call in
     * refreshView finds it set.
     */
    protected DisplayImageOptions options;
    private TextView tv_center_age, tv_center_member, tv_people_name, tv_fubi,
            tv_unread;
    /**
     * Today's date as yyyy-MM-dd, refreshed in getData; showData measures the baby's age up to
     * this date.
     */
    private String reqdate;
    /**
     * Membership state that refreshView sets and showData reads: -1 when logged out, 0 when days
     * is zero or negative, and 1 when days is positive.
     */
    private int day_number = 0;
    /**
     * Gap between the user's now date and stop date; its digits are printed in the countdown only
     * when day_number is 1.
     */
    private long days = 0;
    private LinearLayout ll_friends, ll_fubi;
    private TextView tv_login;
    /**
     * Request codes for startActivityForResult on mActivity. The camera result arrives as
     * INTENT_TAKE, while both the crop started after the camera and the gallery pick return as
     * INTENT_SELECT.
     */
    private final int INTENT_TAKE = 101;
    private final int INTENT_SELECT = 102;
    /**
     * Shared by showDialog, takePhoto and onActivityResult. It is emptied when a source is picked,
     * set to a bare file name by takePhoto or on the gallery path, and then replaced by the full
     * path under DIR_IMG before upload.
     */
    private String picName = "";

    /**
     * Hands the panel's layout resource to the base class.
     */
    public LeftFragment() {
        super(R.layout.act_personal_center);
    }

    @Override
    protected void getData() {
        reqdate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
        // The server refresh is sent only when a user is cached, because getUserInfo reads that
        // user's id.
        if (getUserData() != null) {
            getUserInfo();
        }
        // Avatars are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
        // pixel instead of 4. They are drawn with a 1000 px corner radius, which makes any avatar
        // up to 2000 px across fully round, and an empty or failed URL falls back to def_avatar.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.def_avatar)
                .showImageOnFail(R.drawable.def_avatar)
                .displayer(new RoundedBitmapDisplayer(1000)).build();
    }

    @Override
    protected void findView(View v) {
        // Each view is looked up and this fragment is registered as the click listener for every
        // tappable one, so all taps land in onClick and are told apart by view id.
        tv_center_age = (TextView) v.findViewById(R.id.tv_center_age);
        tv_center_member = (TextView) v.findViewById(R.id.tv_center_member);
        tv_people_name = (TextView) v.findViewById(R.id.tv_people_name);
        tv_fubi = (TextView) v.findViewById(R.id.tv_fubi);
        tv_login = (TextView) v.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        tv_unread = (TextView) v.findViewById(R.id.tv_unread);
        iv_set = (ImageView) v.findViewById(R.id.iv_set);
        iv_set.setOnClickListener(this);
        iv_center_head = (ImageView) v.findViewById(R.id.iv_center_head);
        iv_center_head.setOnClickListener(this);
        ll_switch_account = (LinearLayout) v
                .findViewById(R.id.ll_switch_account);
        ll_switch_account.setOnClickListener(this);
        ll_vip = (LinearLayout) v.findViewById(R.id.ll_vip);
        ll_vip.setOnClickListener(this);
        ll_drop_out = (LinearLayout) v.findViewById(R.id.ll_drop_out);
        ll_drop_out.setOnClickListener(this);
        ll_material = (LinearLayout) v.findViewById(R.id.ll_material);
        ll_material.setOnClickListener(this);
        ll_my_achievement = (LinearLayout) v
                .findViewById(R.id.ll_my_achievement);
        ll_my_achievement.setOnClickListener(this);
        ll_collect = (LinearLayout) v.findViewById(R.id.ll_collect);
        ll_collect.setOnClickListener(this);
        ll_letter = (LinearLayout) v.findViewById(R.id.ll_letter);
        ll_letter.setOnClickListener(this);
        ll_friends = (LinearLayout) v.findViewById(R.id.ll_friends);
        ll_friends.setOnClickListener(this);
        ll_fubi = (LinearLayout) v.findViewById(R.id.ll_fubi);
        ll_fubi.setOnClickListener(this);
    }

    @Override
    protected void refreshView() {
        // Renders the cached state in three parts: first the login-dependent widgets and the
        // balance, then the avatar, then the age, membership text and unread badge.
        BabyListObj mBaby = getBabyOneData();
        mFuBi = new SpannableStringBuilder();
        if (getUserData() == null) {
            tv_login.setVisibility(View.VISIBLE);
            tv_people_name.setVisibility(View.GONE);
            ll_drop_out.setVisibility(View.GONE);

            // When logged out, the balance reads 0 followed by the label. The span runs from index
            // 0 to 1, so only the digit turns white.
            mFuBi.append("0");
            mFuBi.append(" 福币");
            mFuBi.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv_fubi.setText(mFuBi);

            // -1 makes showData print the unknown-membership text.
            day_number = -1;
        } else {
            tv_login.setVisibility(View.GONE);
            tv_people_name.setVisibility(View.VISIBLE);
            ll_drop_out.setVisibility(View.VISIBLE);

            // The span covers exactly the integral's characters. For an integral of "120", indices
            // 0 to 3 turn white, and the space and label keep the view's own colour.
            String integral = getUserData().getIntegral();
            if (integral != null) {
                mFuBi.append(integral);
                mFuBi.append(" 福币");
                mFuBi.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                        integral.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // A null integral is shown the same way as the logged-out balance of 0.
                mFuBi.append("0");
                mFuBi.append(" 福币");
                mFuBi.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            tv_fubi.setText(mFuBi);
            tv_people_name.setText(mBaby.getBabyname());
            // Image URLs are built as SERVER plus "/zhangy" plus the baby's stored picture path.
            ImageLoader.getInstance().displayImage(
                    InterfaceFinals.SERVER + "/zhangy" + mBaby.getSpicurl(), iv_center_head,
                    options);
            // Any positive gap counts as an active membership. For example, days of 30 gives
            // day_number 1 and a 30-day countdown, while days of 0 or -5 gives day_number 0 and
            // the open-membership prompt.
            days = DateUtil.getGapCount(getUserData().getNowdate(), getUserData()
                    .getStopdate());
            if (days <= 0) {
                day_number = 0;
            } else
                day_number = 1;
        }
        // With no selected baby a null URI is passed; the options map it to def_avatar, and
        // resetViewBeforeLoading clears the old picture first.
        if (mBaby == null) {
            ImageLoader.getInstance().displayImage(null, iv_center_head,
                    options);
        } else {
            ImageLoader.getInstance().displayImage(
                    InterfaceFinals.SERVER + "/zhangy" + mBaby.getSpicurl(), iv_center_head,
                    options);
        }
        // showData runs only after day_number and days are set above, because it reads both.
        showData();
        // The badge shows the parsed unread count when it is above zero and hides otherwise.
        int unreadnum = StrParseUtil.parseInt(getBabyOneData().getUnreadcount());
        if (unreadnum > 0) {
            tv_unread.setVisibility(View.VISIBLE);
            tv_unread.setText("" + unreadnum);
        } else {
            tv_unread.setVisibility(View.GONE);
        }
    }

    public void showData() {
        // Uses reqdate from getData, so getData must have run at least once before this.
        tv_center_age.setText(DateUtil.calculateAgeWithBeginDate(getBabyOneData().getBabydate(), reqdate, 2));
        mMember = new SpannableStringBuilder();
        // day_number picks one of three texts; any other value leaves the member view blank.
        if (-1 == day_number) {
            mMember.append("未知 ");
        } else if (day_number == 0) {
            mMember.append("请开通会员");
        } else if (1 == day_number) {
            mMember.append("还有");
            mMember.append(days + "");
            mMember.append("天到期");
            // Only the countdown gets a span. The two leading characters come first, so for days
            // of 15 the digits sit at indices 2 to 4, and the span end is the digit count plus 2.
            mMember.setSpan(new ForegroundColorSpan(Color.WHITE), 2,
                    (days + "").length() + 2,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        tv_center_member.setText(mMember);
    }

    @Override
    public void onSuccess(BaseModel res) {
        // Replies are told apart by the interface code each request was sent under.
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_GET_USER_INFO:
                UserObj result = (UserObj) res.getResult();
                // An empty result keeps the old cache and skips the redraw.
                if (result == null) {
                    showToast(getString(R.string.err_none));
                    return;
                }
                setUserData(result);
                // The selected baby is derived again from the fresh user object so that both
                // caches match.
                setBabyOneData(getBabyTraversalData(result));
                if (getUserData() != null) {
                    // JPush is registered with the baby id as alias and with tags built using "1"
                    // for a logged-in user. Only this call passes mAliasCallback, so only its
                    // outcome is logged.
                    JPushInterface.setAliasAndTags(
                            mActivity,
                            getBabyOneData().getBabyid(),
                            DateUtil.getTags(getBabyOneData(), "1"),
                            mAliasCallback);
                } else {
                    JPushInterface.setAliasAndTags(mActivity, getBabyOneData()
                            .getBabyid(), DateUtil.getTags(getBabyOneData(), "2"));
                }
                refreshView();
                break;
            case InterfaceFinals.INF_GET_EDIT_HEAD_IMG:
                showToast("头像修改成功");
                HeadImageObj image = (HeadImageObj) res.getResult();
                // The new picture path is written into both the selected-baby cache and the
                // matching baby inside the cached user, and both are stored again. A later
                // refreshView or getBabyTraversalData call therefore sees the new avatar.
                BabyListObj baby = getBabyOneData();
                baby.setSpicurl(image.getSpicurl());
                setBabyOneData(baby);
                UserObj user = getUserData();
                getBabyTraversalData(user).setSpicurl(image.getSpicurl());
                setUserData(user);
                ImageLoader.getInstance().displayImage(
                        InterfaceFinals.SERVER + "/zhangy" + image.getSpicurl(),
                        iv_center_head, options);
                break;
            default:
                break;
        }
    }

    public void editHeadImg(String path) {
        // An empty path stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(path)) {
            showToast("头像获取失败");
        } else {
            Type t = HeadImageObj.class;
            BaseAsyncTask<HeadImageObj> task = new BaseAsyncTask<HeadImageObj>(
                    mActivity, t, InterfaceFinals.INF_GET_EDIT_HEAD_IMG,
                    false);
            HashMap<String, String> value = new HashMap<String, String>();
            // beanName and methodName name the server operation. userid and babyid pick whose
            // avatar changes, and headimg carries the local path of the saved JPEG.
            value.put("page", "1");
            value.put("pagesize", OtherFinals.PAGE_SIZE);
            value.put("beanName", "appuserinfohttpservice");
            value.put("methodName", "editHeadImg");
            value.put("userid", getUserData().getUserid());
            value.put("headimg", path);
            value.put("babyid", getBabyOneData().getBabyid());
            // The fragment is attached to the task, and its reply is handled in onSuccess under
            // INF_GET_EDIT_HEAD_IMG.
            task.setFragment(this);
            task.execute(value);
        }
    }

    /**
     * Needs a cached user, which getData checks before calling. The reply updates the cache in
     * onSuccess under INF_GET_USER_INFO.
     */
    private void getUserInfo() {
        Type t = UserObj.class;
        BaseAsyncTask<UserObj> task = new BaseAsyncTask<UserObj>(mActivity, t,
                InterfaceFinals.INF_GET_USER_INFO, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "appuserinfohttpservice");
        value.put("methodName", "getUserInfo");
        value.put("userid", getUserData().getUserid());
        task.setFragment(this);
        task.execute(value);
    }

    @Override
    public void onClick(View v) {
        // Every entry except tv_login and ll_drop_out requires a cached user. Without one, it
        // shows a login toast and opens LogModifyActivity instead.
        switch (v.getId()) {
            case R.id.iv_center_head:
                if (getUserData() != null) {
                    showDialog();
                } else {
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            case R.id.iv_set:
                if (getUserData() != null) {
                    startActivity(SetActivity.class);
                } else {
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            case R.id.tv_login:
                startActivity(LogModifyActivity.class);
                break;
            case R.id.ll_fubi:
                if (getUserData() != null) {
                    startActivity(PointsDescriptionActivity.class);
                } else {
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            case R.id.ll_vip:
                if (getUserData() != null) {
                    startActivity(MemberBenefitsActivity.class);
                } else {
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            case R.id.ll_my_achievement:
                if (getUserData() != null) {
                    startActivity(MyAchievementsActivity.class);
                } else {
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            case R.id.ll_switch_account:
                if (getUserData() != null) {
                    startActivity(SwitchingAccountActivity.class);
                } else {
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            case R.id.ll_material:
                if (getUserData() != null) {
                    startActivity(ModifyStateActivity.class);
                } else {
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            case R.id.ll_letter:
                if (getUserData() != null) {
                    // The unread count is zeroed in the cache and the panel is redrawn before
                    // InformationActivity opens, so the badge is already hidden.
                    BabyListObj baby = getBabyOneData();
                    baby.setUnreadcount("0");
                    setBabyOneData(baby);
                    refreshView();
                    startActivity(InformationActivity.class);
                } else {
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            case R.id.ll_friends:
                if (getUserData() != null) {
                    startActivity(MyFriendsActivity.class);
                } else {
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            case R.id.ll_collect:
                if (getUserData() != null) {
                    startActivity(PersonalCollectActivity.class);
                } else {
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            case R.id.ll_drop_out:
                // refreshView shows this entry only while logged in. It asks for confirmation
                // before logging out, and the negative button just dismisses the dialog.
                Dialog alertDialog = new AlertDialog.Builder(mActivity)
                        .setTitle("提示").setMessage("确认注销当前账户？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The user is cleared first so that the refreshView below draws
                                // the logged-out state and the check after it takes the branch
                                // with the "2" tags.
                                setUserData(null);
                                // The stored authorisation of each of the three ShareSDK platforms
                                // is removed, and removeCookieOnAuthorize(true) is set.
                                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                                sina.removeAccount();
                                Platform wechat = ShareSDK
                                        .getPlatform(Wechat.NAME);
                                wechat.removeAccount();
                                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                                qzone.removeAccount();
                                ShareSDK.removeCookieOnAuthorize(true);
                                refreshView();
                                if (getUserData() != null) {
                                    JPushInterface.setAliasAndTags(
                                            mActivity,
                                            getBabyOneData().getBabyid(),
                                            DateUtil.getTags(getBabyOneData(), "1"));
                                } else {
                                    JPushInterface.setAliasAndTags(mActivity,
                                            getBabyOneData().getBabyid(),
                                            DateUtil.getTags(getBabyOneData(), "2"));
                                }
                            }
                        }).setNegativeButton("取消", null).create();
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Item 0 opens the camera and item 1 the gallery; any other index does nothing. picName is
     * reset on every choice so that a name from an earlier pick never carries into this one.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        String[] mItems = new String[]{"拍照选取", "从手机相册选择"};
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                picName = "";
                switch (which) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        selectFromAlbum();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    protected void takePhoto() {
        try {
            // DIR_IMG is created if it is absent, because EXTRA_OUTPUT tells the camera to write
            // its picture straight to DIR_IMG plus picName.
            File file = new File(OtherFinals.DIR_IMG);
            if (!file.exists()) {
                file.mkdirs();
            }
            picName = UuidName();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(OtherFinals.DIR_IMG + picName)));
            mActivity.startActivityForResult(intent, INTENT_TAKE);
        } catch (ActivityNotFoundException e) {
            showToast("拍照异常");
        }
    }

    protected void selectFromAlbum() {
        try {
            Intent intent;
            // Before KitKat ACTION_GET_CONTENT is used, and from KitKat on ACTION_PICK is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            } else {
                intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            // The image type is set on the MediaStore image list, so the picker opens the gallery.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The crop extras ask for a 1:1 frame scaled to 200 x 200 and set return-data to true,
            // so the cropped bitmap comes back in the result's "data" extra rather than as a file.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1); // 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200); // 输出图片大小
            intent.putExtra("outputY", 200);
            intent.putExtra("return-data", true);
            mActivity.startActivityForResult(intent, INTENT_SELECT);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            showToast("没有找到所选照片");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both sources finish under INTENT_SELECT. The camera result here only starts the crop,
        // and the crop or gallery result is then saved and uploaded below.
        switch (requestCode) {
            case INTENT_TAKE:
                // The crop intent is pointed at the file the camera just wrote, named by the
                // picName that takePhoto set. It uses the same 1:1, 200 x 200, return-data
                // settings as the gallery pick.
                final Intent i = new Intent("com.android.camera.action.CROP");
                i.setDataAndType(Uri.fromFile(new File(OtherFinals.DIR_IMG + picName)), "image/*");
                i.putExtra("crop", "true");
                i.putExtra("aspectX", 1); // 裁剪框比例
                i.putExtra("aspectY", 1);
                i.putExtra("outputX", 200); // 输出图片大小
                i.putExtra("outputY", 200);
                i.putExtra("return-data", true);
                mActivity.startActivityForResult(i, INTENT_SELECT);
                break;
            case INTENT_SELECT:
                // A missing result intent or a missing "data" bitmap ends here, and nothing is
                // saved or uploaded.
                if (data != null) {
                    Bitmap bm = data.getParcelableExtra("data");
                    if (bm != null) {
                        // On the album path picName is still empty (cleared in showDialog), so the name
                        // is made here. On the camera path it already holds the captured file's
                        // name and is reused.
                        if (TextUtils.isEmpty(picName)) {
                            picName = UuidName();
                        }
                        // The bitmap is written to DIR_IMG plus picName, which on the camera path
                        // replaces the full-size capture under the same name. picName then becomes
                        // the full path passed to editHeadImg.
                        BitmapUtil.saveBitmap2file(bm, OtherFinals.DIR_IMG + picName);
                        picName = OtherFinals.DIR_IMG + picName;
                        editHeadImg(picName);
                    }
                }
                break;
        }
    }

    /**
     * Returns a name-based UUID of the current millisecond's decimal string plus ".jpg". The name
     * is fixed per millisecond, so two calls in the same millisecond give the same name.
     */
    private String UuidName() {
        String time = String.valueOf(System.currentTimeMillis());
        return UUID.nameUUIDFromBytes(time.getBytes()).toString() + ".jpg";
    }

    @Override
    public void onResume() {
        getData();
        refreshView();
        super.onResume();
    }

    /**
     * Logs the result of the logged-in JPush registration from onSuccess: 0 as success, 6002 as a
     * timeout, and any other code as an error with its value. It only logs and does not retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("small", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("small", logs);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("small", logs);
            }
        }
    };
}
