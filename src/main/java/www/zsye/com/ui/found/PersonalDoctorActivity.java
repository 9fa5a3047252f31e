/*
 * Shows the phone personal-doctor page. At start it requests the doctor list and the first three
 * comments, one after the other without waiting between them. Their replies fill an avatar row and
 * a comment list, and from the page the user can open details or comments, or buy. Every reply
 * comes back through onSuccess or onFail, keyed by interface code. onFail hides the content behind
 * a reload view and records in flag which list failed, so the reload button fetches only that list
 * again. The progress dialog opened by getDoctorList is shared, and whichever callback runs next
 * closes it. Tapping buy sends a user with no login data to sign-in; otherwise it requests the
 * user's order (code 30) and opens the result screen.
 */
package www.zsye.com.ui.found;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.CommentAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.CommentObj;
import www.zsye.com.obj.DoctorObj;
import www.zsye.com.obj.OrderObj;
import www.zsye.com.obj.TempObj;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.widget.ExpandableHeightListView;

/**
 * 电话私人医生
 *
 * @ClassName PersonalDoctorActivity
 */
public class PersonalDoctorActivity extends BaseInteractActivity implements
        View.OnClickListener {

    private ExpandableHeightListView ehlv;

    private LinearLayout ll_comment_link;
    private TextView tv_buy;
    private LinearLayout ll_temp;
    private TextView tv_intro_detail, tv_reload;
    /**
     * Set by showDialog and reset to null by closeDialog, so a second close does nothing.
     */
    protected ProgressDialog proDialog;

    private LinearLayout ll_experts;
    private DisplayImageOptions options;

    private CommentAdapter adapter;
    private ArrayList<CommentObj> commentList;
    /**
     * Last doctor list from the server, null until the first successful reply. ExpertOnClick
     * checks it so that taps on placeholder avatars do nothing.
     */
    private ArrayList<DoctorObj> result;
    private ScrollView sl_all;
    /**
     * Bit set of failed list requests (1 doctors, 2 comments), cleared to 0 when reload is tapped.
     */
    private int flag = 0;

    public PersonalDoctorActivity() {
        super(R.layout.act_personal_doctor);
    }

    @Override
    protected void getData() {
        getDoctorList();
        getCommentList();
    }

    @Override
    protected void findView() {
        // Avatars are cached in memory and on disk, and the default avatar is shown while loading,
        // for an empty URL and on failure. RGB_565 uses two bytes per pixel with no alpha. A
        // corner radius of 1000 px turns any avatar smaller than 2000 px into a circle.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.def_avatar)
                .showImageForEmptyUri(R.drawable.def_avatar)
                .showImageOnFail(R.drawable.def_avatar).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(1000)).build();

        tv_title.setText("电话私人医生");
        tv_left.setText("返回");

        // 访问错误，没有获取到数据，或者访问超时会出现这个，将会重新获取请求的数据
        tv_reload = (TextView) findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);
        // 所有的内容，当因为网络原因出现错误时或因为访问的太快而没有获取到数据时就会显示tv_reload
        sl_all = (ScrollView) findViewById(R.id.sl_all);
        // 一个占位的view控件，在加载的时候使用
        ll_temp = (LinearLayout) findViewById(R.id.ll_temp);

        // 专家头像栏
        ll_experts = (LinearLayout) findViewById(R.id.ll_experts);
        // 数据加载前先显示空的占位头像
        ArrayList<DoctorObj> experts = new ArrayList<DoctorObj>();
        // Ten blank DoctorObj entries fill the avatar row until the doctor list arrives and
        // setExperts replaces them.
        for (int i = 0; i < 10; i++) {
            experts.add(new DoctorObj());
        }
        setExperts(experts);

        // listView,评论栏
        commentList = new ArrayList<CommentObj>();
        // The adapter holds commentList itself, so onSuccess refills that same list and calls
        // notifyDataSetChanged instead of building a new adapter.
        adapter = new CommentAdapter(getApplicationContext(), commentList);
        ehlv = (ExpandableHeightListView) findViewById(R.id.ehlv);
        ehlv.setAdapter(adapter);
        // Every row opens the same comment screen; the tapped position is not passed on.
        ehlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 进入评论界面
                startActivity(CommentActivity.class);
            }
        });

        // 富文本，详情
        tv_intro_detail = (TextView) findViewById(R.id.tv_intro_detail);
        tv_intro_detail.setOnClickListener(this);

        // 点击整个评论栏进入
        ll_comment_link = (LinearLayout) findViewById(R.id.ll_comment_link);
        ll_comment_link.setOnClickListener(this);

        // 购买
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_buy.setOnClickListener(this);
    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void onSuccess(BaseModel res) {
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_GET_DOCTOR_LIST:
                // 加载成功专家列表
                result = (ArrayList<DoctorObj>) res.getResult();
                // On a null or empty reply the placeholder avatars stay in place, and their taps
                // still do nothing because result has no entry for them.
                if (result == null || result.isEmpty()) {
                    showToast(getString(R.string.err_none));
                } else {
                    setExperts(result);
                }
                // With no failure outstanding (a reload of the doctor list alone), the content is
                // shown and the dialog opened by getDoctorList closed.
                if (flag == 0) {
                    sl_all.setVisibility(View.VISIBLE);
                    ll_temp.setVisibility(View.GONE);
                }
                closeDialog();
                break;
            case InterfaceFinals.INF_GET_COMMENT_LIST:
                // The content is revealed unless a request failed (flag), which keeps the reload
                // screen. This branch also closes the dialog opened by getDoctorList.
                if (flag == 0) {
                    sl_all.setVisibility(View.VISIBLE);
                    ll_temp.setVisibility(View.GONE);
                }
                // 加载成功评论列表
                ArrayList<CommentObj> comment = (ArrayList<CommentObj>) res
                        .getResult();
                // Clearing first makes a repeated fetch replace the rows instead of appending to
                // them; an empty reply leaves the panel empty.
                commentList.clear();
                if (comment == null || comment.isEmpty()) {
                    showToast(getString(R.string.err_none));
                } else {
                    // 只显示前三位
                    commentList.addAll(comment);
                }
                adapter.notifyDataSetChanged();
                closeDialog();
                break;
            // 30 is the interface code that getOrderDetail gives its task.
            case 30:
                // 加载成功订单状态,跳转
                Class<PersonDocInformation> c = PersonDocInformation.class;
                OrderObj order = (OrderObj) res.getResult();
                // The reply object is passed as is to PersonDocInformation, with no null check.
                startActivity(c, order);
                break;
            default:
                break;
        }
    }

    /**
     * 得到专家列表
     */
    public void getDoctorList() {
        // Gson needs the full ArrayList<DoctorObj> type, which a class literal cannot express, so
        // a parameterized type is built at run time.
        Type t = $Gson$Types.newParameterizedTypeWithOwner(null,
                ArrayList.class, DoctorObj.class);
        BaseAsyncTask<ArrayList<DoctorObj>> task = new BaseAsyncTask<ArrayList<DoctorObj>>(
                this, t, InterfaceFinals.INF_GET_DOCTOR_LIST);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "zhangydoctorhttpservice");
        value.put("methodName", "getDoctorList");
        task.execute(value);
        // Only this request opens the dialog, and closeDialog runs on any success or failure of
        // the lists.
        showDialog();
    }

    public void getOrderDetail() {
        // A plain class literal is enough here because the reply is a single OrderObj.
        Type t = OrderObj.class;
        BaseAsyncTask<OrderObj> task = new BaseAsyncTask<OrderObj>(this, t,
                30, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "zhangydoctorhttpservice");
        value.put("methodName", "getOrderInfo");
        // getUserData is non-null here because onClick calls this method only after checking it.
        value.put("userid", getUserData().getUserid());
        task.execute(value);
    }

    /**
     * 得到评论,只获取第一页的数据
     */
    public void getCommentList() {
        Type t = $Gson$Types.newParameterizedTypeWithOwner(null,
                ArrayList.class, CommentObj.class);
        BaseAsyncTask<ArrayList<CommentObj>> task = new BaseAsyncTask<ArrayList<CommentObj>>(
                this, t, InterfaceFinals.INF_GET_COMMENT_LIST, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        // A page size of 3 on page 1 caps the comment panel at three rows.
        value.put("pagesize", "3");
        value.put("beanName", "zhangydoctorhttpservice");
        value.put("methodName", "getCommentList");
        // A user with no login data gets the same request without userid and babyid.
        if (getUserData() != null) {
            value.put("userid", getUserData().getUserid());
            value.put("babyid", getBabyOneData().getBabyid());
        }
        task.execute(value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_intro_detail:
                // 详细介绍
                TempObj temp = new TempObj();
                temp.setType("1");
                startActivity(DetailActivity.class, temp);
                break;
            case R.id.ll_comment_link:
                // 进入到评论界面
                startActivity(CommentActivity.class);
                break;
            case R.id.tv_buy:
                // 点击购买,跳转,看是否已经购买过
                if (getUserData() == null) {
                    startActivity(LogModifyActivity.class);
                } else {
                    // For a logged-in user the order is fetched first; its reply (code 30) opens
                    // the next screen in onSuccess.
                    getOrderDetail();
                }
                break;
            case R.id.tv_reload:
                // 区分哪个接口出错了
                if (flag == 1) {
                    getDoctorList();
                } else if (flag == 2) {
                    getCommentList();
                } else {
                    getDoctorList();
                    getCommentList();
                }
                // Reset right after the requests start; any of them that fails sets its bit again
                // in onFail.
                flag = 0;
                break;
            default:
                break;
        }
    }

    /**
     * 添加专家
     *
     * @param experts 传递专家列表
     */
    @SuppressLint("InflateParams")
    private void setExperts(ArrayList<DoctorObj> experts) {
        // A null list leaves the current avatars in place.
        if (experts != null) {
            if (ll_experts.getChildCount() > 0) {
                // Removing the old views first keeps placeholder and real avatars from stacking
                // when the doctor list arrives or is reloaded.
                ll_experts.removeAllViews();
            }
            for (int i = 0; i < experts.size(); i++) {
                LinearLayout expert_view = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.view_doctor_portrait, null);
                ImageView iv_doctor_head = (ImageView) expert_view
                        .findViewById(R.id.iv_doctor_head);
                TextView tv_doctor_name = (TextView) expert_view
                        .findViewById(R.id.tv_doctor_name);
                TextView tv_doctor_subject = (TextView) expert_view
                        .findViewById(R.id.tv_doctor_subject);
                tv_doctor_name.setText(experts.get(i).getName());
                tv_doctor_subject.setText(experts.get(i).getTitle());
                // The image URL is SERVER, then "/zhangy", then the doctor's spicurl; placeholder
                // avatars get their URL built the same way from an empty DoctorObj.
                ImageLoader.getInstance().displayImage(
                        InterfaceFinals.SERVER + "/zhangy" + experts.get(i).getSpicurl(),
                        iv_doctor_head, options, null);
                // The listener keeps only the index, which is looked up in result when the avatar
                // is tapped.
                expert_view.setOnClickListener(new ExpertOnClick(i));
                ll_experts.addView(expert_view);
            }
        }
    }

    @Override
    public void onCancel(BaseModel res) {
        // A cancellation is handled exactly like a failure: content hidden, flag updated, dialog
        // closed.
        onFail(res);
    }

    @Override
    public void onFail(BaseModel res) {
        // Any failure hides all content, including code 30. flag gathers the failed lists (1
        // doctors, 2 comments, 3 both); code 30 adds none, so after it reload requests both.
        sl_all.setVisibility(View.GONE);
        ll_temp.setVisibility(View.VISIBLE);
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_GET_COMMENT_LIST:
                flag |= 2;
                break;
            case InterfaceFinals.INF_GET_DOCTOR_LIST:
                flag |= 1;
                break;
            default:
                break;
        }
        closeDialog();
    }

    private class ExpertOnClick implements View.OnClickListener {

        private int num;

        public ExpertOnClick(int num) {
            this.num = num;
        }

        @Override
        public void onClick(View v) {
            // 点击专家头像而跳转至专家信息详情；占位头像没有对应数据
            if (result != null && num < result.size()) {
                startActivity(DoctorDetailActivity.class, result.get(num));
            }
        }
    }

    // 显示数据等待对话框
    public void showDialog() {
        // Each call creates a new dialog; only the one held in proDialog can later be dismissed by
        // closeDialog.
        proDialog = new ProgressDialog(PersonalDoctorActivity.this);
        proDialog.setCanceledOnTouchOutside(false);
        proDialog.show();
        // The custom layout is set after show because a ProgressDialog installs its own content
        // when first shown, which would replace a view set earlier.
        proDialog.setContentView(R.layout.dia_progress);
    }

    // 取消数据等待对话框
    private void closeDialog() {
        // Any exception from dismiss is printed and swallowed, so the rest of the callback still
        // runs.
        try {
            if (proDialog != null) {
                proDialog.dismiss();
                proDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
