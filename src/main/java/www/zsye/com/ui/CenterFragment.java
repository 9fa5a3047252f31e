/*
 * Drives the home feed screen: a paged list of reading items with a banner of events above it, a
 * dialog for choosing tags, and a check for a newer app version. A load sets page and lastid,
 * getHomeData sends the request, and onSuccess stores the reply in homeList. It then always chains
 * getActivityList, whose reply fills the banner and finally calls showData to append homeList's
 * rows to mList. The fields page, lastid, reqdate, homeList and mList are shared across these
 * calls, so every reload resets page to 1 and lastid before requesting. Control buttons are
 * disabled while a request is pending and re-enabled by its reply or by onFail.
 */
package www.zsye.com.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.AppSession;
import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.adapter.BannerAdapter;
import www.zsye.com.adapter.ExclusiveViewPagerAdapter;
import www.zsye.com.adapter.HomeFragmentAdapter;
import www.zsye.com.adapter.OnAlbumListener;
import www.zsye.com.adapter.OnCustomListener;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.ActivityDetailsObj;
import www.zsye.com.obj.ActivityFindObj;
import www.zsye.com.obj.ActivityListObj;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.DetailsTagObj;
import www.zsye.com.obj.HomeCountObj;
import www.zsye.com.obj.HomeDataListObj;
import www.zsye.com.obj.HomeDataObj;
import www.zsye.com.obj.NewVersionObj;
import www.zsye.com.ui.found.SongsStoryDetailsActivity;
import www.zsye.com.ui.qa.QuickPostActivity;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.com.util.StrParseUtil;
import www.zsye.com.widget.BannerPager;

/**
 * 首页内容
 */
@SuppressLint({"ValidFragment", "InflateParams"})
@TargetApi(Build.VERSION_CODES.KITKAT)
public class CenterFragment extends BaseInteractFragment implements
        View.OnClickListener {

    // Paging cursor returned by the server. Reloads reset it to "" (or null in onResume) and
    // pull-up sends it unchanged with the next page.
    private String lastid = null;
    // Date sent with each home request. Page 1 uses today as yyyy-MM-dd, and later pages reuse the
    // reqdate from the last non-empty reply.
    private String reqdate = "";
    private String versionCode;// 版本号
    private LinearLayout ll_title;
    private LinearLayout ll_left;
    private TextView tv_right;
    private ImageView iv_left, iv_play_music, iv_home_post;
    private PullToRefreshListView lv_home;
    private TextView tv_reminder;
    private TextView tv_un_read;
    protected BannerPager bp_home;
    private BannerAdapter adapter;
    private LinearLayout ll_dots;
    // One-based page index. Page 1 clears mList when its reply arrives, and higher pages append to
    // it.
    private int page = 1;
    private View headView;
    private HomeFragmentAdapter mAdapter;
    private LinearLayout ll_grid;
    // Tags offered in the selection dialog. Each entry's ischoose flag ("1" or "0") records the
    // user's current choice.
    ArrayList<DetailsTagObj> resultTags;
    private ExclusiveViewPagerAdapter DiaAdapter;
    private ViewPager vp_newsHead;
    private LinearLayout ll_dialog;
    private Dialog dialog;
    private ArrayList<HomeDataListObj> mList;
    // The latest non-empty home reply. Its rows are appended by showData once the activity list
    // answers, and its count list is updated in place when an unread item is opened.
    private HomeDataObj homeList = null;
    // Page-1 home reply cached under KEY_HOME. It is shown at once in refreshView before the
    // network answer arrives.
    private HomeDataObj CacheHomObj = null;
    // Index into mList of the item last opened for details. onActivityResult updates that row.
    private int position = 0;
    private TextView tv_confirm;
    private TextView tv_cancel;
    // Banner events, shared with BannerAdapter by reference. It is refilled in place, so
    // notifyDataSetChanged is enough to redraw the banner.
    private ArrayList<ActivityDetailsObj> eventList;

    public CenterFragment() {
        super(R.layout.act_home_center);
    }

    @Override
    protected void getData() {
        // Seeds reqdate with today's date so it is never empty before the first home reply.
        reqdate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
        PackageInfo packageInfo;
        try {
            // Reads the installed versionName for the version check. If the lookup throws,
            // versionCode stays null and the request is still sent.
            packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            versionCode = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateNewVersion();
        // Clears the KEY_DOWN_SONGS preference each time this runs.
        PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_DOWN_SONGS, null);
        // Loads the cached page-1 home data. refreshView shows it if it is non-null.
        CacheHomObj = (HomeDataObj) PreferencesUtil.getPreferences(mActivity, PreferenceFinals.KEY_HOME);
    }

    @Override
    protected void findView(View v) {
        tv_right = (TextView) v.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        iv_left = (ImageView) v.findViewById(R.id.iv_left);
        iv_play_music = (ImageView) v.findViewById(R.id.iv_play_music);
        iv_play_music.setOnClickListener(this);
        iv_home_post = (ImageView) v.findViewById(R.id.iv_home_post);
        iv_home_post.setOnClickListener(this);
        ll_title = (LinearLayout) v.findViewById(R.id.ll_title);
        ll_title.setOnClickListener(this);
        ll_left = (LinearLayout) v.findViewById(R.id.ll_left);
        ll_left.setOnClickListener(this);
        lv_home = (PullToRefreshListView) v.findViewById(R.id.lv_home);
        resultTags = new ArrayList<DetailsTagObj>();
        mList = new ArrayList<HomeDataListObj>();
        // The adapter holds mList itself, so later clear and addAll calls on mList only need
        // notifyDataSetChanged to show.
        mAdapter = new HomeFragmentAdapter(mActivity, mList);
        lv_home.setAdapter(mAdapter);
        headView = LayoutInflater.from(mActivity).inflate(R.layout.lv_head_home, null);
        // The header holds the banner and dots. With the list's own leading row, data items start
        // at adapter position 2.
        lv_home.getRefreshableView().addHeaderView(headView);
        lv_home.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1 with an empty lastid. Pull-up keeps lastid
                // and asks for the next page.
                page = 1;
                lastid = "";
                getHomeData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                getHomeData(false);
            }
        });
        lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keys of items already read, kept in preferences, so each item adds to its day's
                // count only the first time it is opened.
                ArrayList<String> haveRead = (ArrayList<String>) PreferencesUtil.getPreferences(mActivity, PreferenceFinals.KEY_HAVE_READ);
                if (haveRead == null || haveRead.isEmpty()) {
                    haveRead = new ArrayList<String>();
                }
                boolean isbeing = false;
                // two header rows precede the data items
                if (position < 2) {
                    return;
                }
                // Position minus 2 maps the list row to its index in mList, e.g. position 5 gives
                // mList index 3.
                String key = mList.get(position - 2).getAcskey();
                for (int i = 0; i < haveRead.size(); i++) {
                    if (key.equals(haveRead.get(i))) {
                        isbeing = true;
                    }
                }
                if (!isbeing) {
                    String reqdates = mList.get(position - 2).getReqdate();
                    // For a first read, finds the count entries with the item's reqdate and adds
                    // one to each, e.g. "5" becomes "6". The key is added to haveRead for each
                    // matching entry.
                    for (int i = 0; i < homeList.getCountList().size(); i++) {
                        HomeCountObj countObj = homeList.getCountList().get(i);
                        if (reqdates.equals(countObj.getReqdate())) {
                            Long count = StrParseUtil.parseLong(countObj.getCount());
                            homeList.getCountList().get(i).setCount(count + 1 + "");
                            haveRead.add(key);
                        }
                    }
                }
                PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_HAVE_READ, haveRead);

                HomeDataListObj itemObj = mList.get(position - 2);
                // Remembered so onActivityResult can update this row when the details screen
                // returns with request code 2.
                CenterFragment.this.position = position - 2;
                // Items with readtype "3" open ExpertsAdviseActivity. All others open
                // DetailsTodayActivity for a result with request code 2.
                if ("3".equals(itemObj.getReadtype())) {
                    startActivity(ExpertsAdviseActivity.class, "1");
                } else {
                    startActivityForResult(DetailsTodayActivity.class, itemObj, 2);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        tv_reminder = (TextView) v.findViewById(R.id.tv_reminder);
        tv_un_read = (TextView) v.findViewById(R.id.tv_un_read);
        bp_home = (BannerPager) headView.findViewById(R.id.bp_home);
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) bp_home.getLayoutParams();
        // Keeps a 640:298 aspect ratio from the screen width. For example, a width of 1080 gives
        // 1080/640*298 = 502.875, so 502 pixels. Widths of 100 or less fall back to a fixed
        // dimension.
        if (AppSession.Wid > 100) {
            bannerParams.height = (int) (AppSession.Wid * 1f / 640 * 298);
        } else {
            bannerParams.height = (int) mActivity.getResources().getDimension(R.dimen.dim335);
        }
        bp_home.setLayoutParams(bannerParams);
        eventList = new ArrayList<ActivityDetailsObj>();
        adapter = new BannerAdapter(mActivity, eventList);
        adapter.setOnCustomListener(new OnCustomListener() {

            @Override
            public void onCustomerListener(View v, int position) {
                if (eventList != null && !eventList.isEmpty()) {
                    // The modulo wraps any banner position into the event list, e.g. position 7
                    // with three events gives index 1.
                    startActivity(WebViewActivity.class, eventList.get(position % eventList.size()).getLinkurl());
                }
            }
        });
        bp_home.setAdapter(adapter);
        ll_dots = (LinearLayout) headView.findViewById(R.id.ll_dots);
        ll_grid = (LinearLayout) v.findViewById(R.id.ll_grid);
        ll_grid.setOnClickListener(this);
    }

    public void showPlay() {
        // The play shortcut is shown only when KEY_IS_PLAY holds "1".
        String isPlay = PreferencesUtil.getStringPreferences(mActivity, PreferenceFinals.KEY_IS_PLAY);
        if ("1".equals(isPlay)) {
            iv_play_music.setVisibility(View.VISIBLE);
        } else {
            iv_play_music.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshView() {
        iv_left.setImageResource(R.drawable.ic_left);
        tv_right.setText("发现");
        // Shows the cached page while the fresh one loads. The page-1 reply then clears mList
        // before the fresh rows are appended.
        if (CacheHomObj != null) {
            homeList = CacheHomObj;
            showData(CacheHomObj);
        }
        // Banner events saved from the activity list are shown before the network list arrives.
        ArrayList<ActivityDetailsObj> activityObj = (ArrayList<ActivityDetailsObj>) PreferencesUtil.getPreferences(mActivity, PreferenceFinals.KEY_ACTIVITY);
        if (activityObj != null) {
            eventList.clear();
            eventList.addAll(activityObj);
            adapter.notifyDataSetChanged();
            // Builds one dot per event in ll_dots before auto-scroll starts.
            bp_home.setOvalLayout(mActivity, ll_dots, eventList.size(), R.drawable.selector_dot);
            bp_home.startScroll(mActivity);
        }
        showPlay();
        UnReadCount();
        // Always reloads from page 1 after the cached data is drawn.
        page = 1;
        lastid = "";
        getHomeData(false);
    }

    public void UnReadCount() {

        // Shows the unread badge only when the baby's unread count parses above zero.
        int unreadnum = StrParseUtil.parseInt(getBabyOneData().getUnreadcount());
        if (unreadnum > 0) {
            tv_un_read.setVisibility(View.VISIBLE);
        } else {
            tv_un_read.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(BaseModel res) {
        // Ends the pull-to-refresh indicator first, so every reply stops the spinner whatever its
        // interface.
        onCancel(res);
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_GET_HOME_LIST:
                HomeDataObj result = (HomeDataObj) res.getResult();
                // Page 1 replaces the feed. mList is cleared here, and the new rows are appended
                // later by showData.
                if (page == 1) {
                    mList.clear();
                }
                // A reply counts as empty if it is null or either of its two lists is null or
                // empty.
                if (result == null || result.getDataList() == null || result.getCountList() == null || result.getDataList().isEmpty() || result.getCountList().isEmpty()) {
                    showToast(res.getError_msg());
                    // The rows of the last page are already shown: the activity list must not add them again.
                    if (homeList != null) {
                        homeList.getDataList().clear();
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Saves the server's cursor and date for the next pull-up request.
                    lastid = result.getLastid();
                    reqdate = result.getReqdate();
                    if (page == 1) {
                        // Only page 1 is cached, so the cache always holds the top of the feed.
                        PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_HOME, result);
                    }
                    homeList = result;
                }
                // The activity list is requested after every home response, including an empty
                // one, so the banner and the rendering on its answer always follow.
                getActivityList();
                break;
            case InterfaceFinals.INF_GET_ACTIVITY_LIST:
                ActivityListObj results = (ActivityListObj) res.getResult();
                // An activity reply counts as empty if it is null or either of its lists is null
                // or empty. The feed is still rendered in that case.
                if (results == null || results.getActivityList() == null || results.getFindList() == null || results.getActivityList().isEmpty() || results.getFindList().isEmpty()) {
                    showToast(res.getError_msg());
                    showData(homeList);
                } else {
                    // Saves the events so refreshView can show the banner before the next network
                    // reply.
                    PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_ACTIVITY, results.getActivityList());
                    eventList.clear();
                    eventList.addAll(results.getActivityList());
                    adapter.notifyDataSetChanged();
                    bp_home.setOvalLayout(mActivity, ll_dots, eventList.size(), R.drawable.selector_dot);
                    bp_home.startScroll(mActivity);
                    // Clears the first-run flag once an activity list has loaded. It is only
                    // written while it is still true.
                    if (isFirst()) {
                        PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_IS_FIRST, false);
                    }
                    tv_reminder.setVisibility(View.GONE);
                    // The reminder stays hidden unless at least one find entry has isnew "1". The
                    // loop stops at the first one.
                    ArrayList<ActivityFindObj> findList = results.getFindList();
                    for (int i = 0; i < findList.size(); i++) {
                        if ("1".equals(findList.get(i).getIsnew())) {
                            tv_reminder.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    // The home page data is rendered only after the activity list answers, here or
                    // above when it is empty. A home response on its own only stores homeList and
                    // chains the activity request. showData appends to mList, which the home answer
                    // has already cleared for page 1.
                    showData(homeList);
                }
                break;
            case InterfaceFinals.INF_GET_TAG_LIST:
                // Copies the reply into resultTags so the dialog and its listeners work on the
                // same list instance.
                ArrayList<DetailsTagObj> resultTag = (ArrayList<DetailsTagObj>) res.getResult();
                resultTags.clear();
                resultTags.addAll(resultTag);
                // With no tags to show, the grid button is enabled again here, since no dialog
                // will do it.
                if (resultTags == null || resultTags.isEmpty()) {
                    showToast("没有标签可供选择");
                    ll_grid.setClickable(true);
                } else {
                    showTANC();
                }
                break;
            case InterfaceFinals.INF_GET_TSET_TAG:
                // After the server stores the tags, the feed reloads from page 1 so it reflects
                // the new tag ids, and the dialog closes.
                page = 1;
                lastid = "";
                getHomeData(false);
                tv_confirm.setClickable(true);
                closeDialog();
                break;
            case InterfaceFinals.INF_UP_DATE_NEW_VERSION:
                // Offers an update only when isupdate is "1". qzupdate "1" forces a non-cancelable
                // prompt. Otherwise the prompt is skipped if the stored LATEST_VERSION equals the
                // offered version code.
                NewVersionObj version = (NewVersionObj) res.getResult();
                if (version != null) {
                    String latest = PreferencesUtil.getStringPreferences(mActivity, PreferenceFinals.LATEST_VERSION);
                    if ("1".equals(version.getIsupdate())) {
                        if ("1".equals(version.getQzupdate())) {// 强制
                            UpDateVersion(version, false);
                        } else {// 可跳过
                            if (!latest.equals(version.getVersioncode())) {
                                UpDateVersion(version, true);
                            }
                        }
                    }
                }

                break;
        }
    }

    public void getTagList() {
        // Builds the ArrayList<DetailsTagObj> type with Gson's helper so the reply is parsed into
        // a typed list, not a raw one.
        Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, DetailsTagObj.class);
        BaseAsyncTask<ArrayList<DetailsTagObj>> task = new BaseAsyncTask<ArrayList<DetailsTagObj>>(mActivity, t, InterfaceFinals.INF_GET_TAG_LIST, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "zhangytaghttpservice");
        value.put("methodName", "getTagList");
        value.put("babydate", getBabyOneData().getBabydate());
        // The baby and user ids are sent only for a logged-in user. The baby date is always sent.
        if (getUserData() != null) {
            value.put("babyid", getBabyOneData().getBabyid());
            value.put("userid", getUserData().getUserid());
        }
        task.setFragment(this);
        task.execute(value);
    }

    public void getActivityList() {
        BabyListObj mBaby = getBabyOneData();
        // The reply is parsed as an ActivityListObj and handled under INF_GET_ACTIVITY_LIST in
        // onSuccess.
        Type t = ActivityListObj.class;
        BaseAsyncTask<ActivityListObj> task = new BaseAsyncTask<ActivityListObj>(mActivity, t, InterfaceFinals.INF_GET_ACTIVITY_LIST, false);

        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "zhangyreadhttpservice");
        value.put("methodName", "getActivityList");
        if (mBaby != null) {
            value.put("babydate", mBaby.getBabydate());
        }
        if (getUserData() != null) {
            value.put("userid", getUserData().getUserid());
            value.put("babyid", mBaby.getBabyid());
        }
        task.setFragment(this);
        task.execute(value);
    }

    // For each row, count starts as "-1" and is replaced by the count of any entry in the count
    // list with the same reqdate, the last match winning. Rows with no matching date keep "-1". A
    // null argument appends nothing.
    public void showData(HomeDataObj homeData) {
        ArrayList<HomeDataListObj> mDataList;
        if (homeData != null) {
            mDataList = homeData.getDataList();
            ArrayList<HomeCountObj> mCountList = homeData.getCountList();
            for (int j = 0; j < mDataList.size(); j++) {
                mDataList.get(j).setCount("-1");
                String newRep = mDataList.get(j).getReqdate();
                for (int i = 0; i < mCountList.size(); i++) {
                    if (mCountList.get(i).getReqdate().equals(newRep)) {
                        mDataList.get(j).setCount(mCountList.get(i).getCount());
                    }
                }
            }
        } else {
            mDataList = new ArrayList<HomeDataListObj>();
        }
        // Appends rather than replaces. Clearing mList for page 1 happens when the home reply
        // arrives.
        mList.addAll(mDataList);
        mAdapter.notifyDataSetChanged();

    }

    public void getHomeData(boolean isCircle) {
        // Joins the baby's chosen tag ids with commas and no trailing comma, e.g. ids 3, 7 and 12
        // give "3,7,12". An empty or missing tag list sends "".
        String tagids = "";
        ArrayList<DetailsTagObj> mTag = getBabyOneData().getTagList();
        if (mTag != null) {
            for (int i = 0; i < mTag.size(); i++) {
                if (i == 0) {
                    tagids += mTag.get(i).getTagdetailid();
                } else {
                    tagids += "," + mTag.get(i).getTagdetailid();
                }
            }
        }
        BabyListObj mBaby = getBabyOneData();
        Type t = HomeDataObj.class;
        // isCircle is passed on to BaseAsyncTask and is true only for the title tap.
        BaseAsyncTask<HomeDataObj> task = new BaseAsyncTask<HomeDataObj>(mActivity, t, InterfaceFinals.INF_GET_HOME_LIST, isCircle);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("beanName", "zhangyreadhttpservice");
        value.put("methodName", "getHomeList");
        if (mBaby != null) {
            value.put("babydate", mBaby.getBabydate());
            value.put("babysex", mBaby.getBabysex());
            value.put("babyid", mBaby.getBabyid());
        }
        if (getUserData() != null) {
            value.put("userid", getUserData().getUserid());
            // ishy is sent for a logged-in user. With ishy "1" the baby's advertiseflag is passed
            // on, otherwise "0". A logged-out request sends neither field.
            value.put("ishy", getUserData().getIshy());
            if ("1".equals(getUserData().getIshy())) {
                value.put("advertiseflag", mBaby.getAdvertiseflag());
            } else {
                value.put("advertiseflag", "0");
            }
        }
        value.put("page", page + "");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        // Page 1 always uses today's date. Later pages keep the reqdate returned by the previous
        // reply.
        if (page == 1) {
            reqdate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
        }
        value.put("reqdate", reqdate);
        value.put("tagids", tagids);
        value.put("lastid", lastid);
        task.setFragment(this);
        task.execute(value);
    }

    public void updateNewVersion() {
        Type t = NewVersionObj.class;
        BaseAsyncTask<NewVersionObj> task = new BaseAsyncTask<NewVersionObj>(mActivity, t, InterfaceFinals.INF_UP_DATE_NEW_VERSION, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "appversionhttpservice");
        value.put("methodName", "updateNewVersion");
        // Sends the installed versionName read in getData. The reply is handled under
        // INF_UP_DATE_NEW_VERSION.
        value.put("versioncode", versionCode);
        task.setFragment(this);
        task.execute(value);

    }

    public void setTags() {
        // Same comma join as in getHomeData. Here the null check sits in the loop condition.
        String tagdetailids = "";
        ArrayList<DetailsTagObj> mTag = getBabyOneData().getTagList();
        for (int i = 0; mTag != null && i < mTag.size(); i++) {
            if (i == 0) {
                tagdetailids += mTag.get(i).getTagdetailid();
            } else {
                tagdetailids += "," + mTag.get(i).getTagdetailid();
            }
        }
        Type t = Object.class;
        BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(mActivity, t, InterfaceFinals.INF_GET_TSET_TAG, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "zhangytaghttpservice");
        value.put("methodName", "setTag");
        value.put("babydate", getBabyOneData().getBabydate());
        if (getUserData() != null) {
            value.put("babyid", getBabyOneData().getBabyid());
            value.put("userid", getUserData().getUserid());
        }
        value.put("tagdetailids", tagdetailids);
        // tagid is taken from the first offered tag and is omitted when no tags were loaded.
        if (resultTags.size() != 0) {
            value.put("tagid", resultTags.get(0).getTagid());
        }
        task.setFragment(this);
        task.execute(value);
        // Stays disabled until the setTag reply arrives. Its answer and onFail both re-enable it,
        // which blocks duplicate submissions.
        tv_confirm.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                // Both side buttons act only when the host is a HomeActivity. Left rolls to the
                // left panel, and the right "发现" button rolls to the right one.
                if (getActivity() != null && getActivity() instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.rollLeftBack();
                }
                break;
            case R.id.ll_title:
                // A title tap reloads page 1 with isCircle true, refreshes the right panel and
                // jumps the list back to the top.
                page = 1;
                lastid = "";
                getHomeData(true);
                if (getActivity() != null && getActivity() instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.refreshRight();
                }
                lv_home.getRefreshableView().setSelection(0);
                break;
            case R.id.ll_grid:
                getTagList();
                // Disabled to stop repeated tag requests while one is pending. closeDialog (also on
                // back), an empty tag list or a failed request enables it again.
                ll_grid.setClickable(false);
                break;
            case R.id.tv_right:
                if (getActivity() != null && getActivity() instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.rollRightBack();
                }
                break;
            case R.id.iv_play_music:
                startActivity(SongsStoryDetailsActivity.class, 0);
                break;
            case R.id.iv_home_post:
                // Posting needs a logged-in user. Without one the login screen opens after a
                // toast.
                if (getUserData() != null) {
                    startActivity(QuickPostActivity.class);
                } else {
                    showToast("请先登录");
                    startActivity(LogModifyActivity.class);
                }
                break;
            default:
                break;
        }
    }

    // Does nothing when no dialog is open. Setting dialog to null makes a second call, such as
    // cancel after confirm, harmless.
    private void closeDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
                ll_grid.setClickable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTANC() {
        // Builds a fresh dialog on every call and keeps it in the dialog field so closeDialog can
        // dismiss it.
        dialog = new Dialog(mActivity, R.style.Theme_Translucent);
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.act_exclusive_custom, null);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface d) {
                closeDialog();
            }
        });
        ll_dialog = (LinearLayout) dialogView.findViewById(R.id.ll_dialog);
        // =================动画加载
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.slide_bottom_to_top);
        ll_dialog.startAnimation(anim);// 启动动画
        // Pre-selects each offered tag whose acskey matches one of the baby's saved tags, so the
        // dialog opens with the current choice.
        ArrayList<DetailsTagObj> mObj = getBabyOneData().getTagList();
        for (int i = 0; i < resultTags.size(); i++) {
            if (mObj != null) {
                for (int j = 0; j < mObj.size(); j++) {
                    if (mObj.get(j).getAcskey().equals(resultTags.get(i).getAcskey())) {
                        resultTags.get(i).setIschoose("1");
                    }
                }
            }

        }
        vp_newsHead = (ViewPager) dialog.findViewById(R.id.vp_newsHead);
        DiaAdapter = new ExclusiveViewPagerAdapter(mActivity, resultTags);
        vp_newsHead.setAdapter(DiaAdapter);
        DiaAdapter.setOnItemClickListener(new OnAlbumListener() {

            @Override
            public void onAlbumerListener(View v, int pageIndex, int position) {
                // 16 tags per page
                int index = pageIndex * 16 + position;
                int num = 0;
                for (int s = 0; s < resultTags.size(); s++) {
                    if ("1".equals(resultTags.get(s).getIschoose())) {
                        num++;
                    }
                }
                // Limits the selection to ten. With ten already chosen, only an unchosen tap is
                // refused. Tapping a chosen tag always unselects it.
                if (num > 9 && !"1".equals(resultTags.get(index).getIschoose())) {
                    showToast("最多可设置10个标签");
                } else {
                    if ("1".equals(resultTags.get(index).getIschoose())) {
                        resultTags.get(index).setIschoose("0");
                    } else {
                        resultTags.get(index).setIschoose("1");
                    }
                    DiaAdapter.notifyDataSetChanged();
                }
            }

        });
        tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
        // Enabled each time the dialog is built, in case an earlier setTag left it disabled.
        tv_confirm.setClickable(true);
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ArrayList<DetailsTagObj> mObjs = new ArrayList<DetailsTagObj>();
                for (int i = 0; i < resultTags.size(); i++) {
                    if ("1".equals(resultTags.get(i).getIschoose())) {
                        mObjs.add(resultTags.get(i));
                    }
                }
                // The selection is stored on the local baby data first. Only a logged-in user also
                // sends it to the server, and its answer closes the dialog and reloads.
                BabyListObj babyObj = getBabyOneData();
                babyObj.setTagList(mObjs);
                setBabyOneData(babyObj);
                if (getUserData() != null) {
                    setTags();
                } else {
                    tv_confirm.setClickable(true);
                    closeDialog();
                }
            }
        });
        tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeDialog();
            }
        });
        dialog.show();
    }

    @Override
    public void onFail(BaseModel res) {
        // Runs the base failure handling, ends the refresh indicator, then re-enables the control
        // the failed request had disabled.
        super.onFail(res);
        onCancel(res);
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_GET_TAG_LIST:
                ll_grid.setClickable(true);
                break;
            case InterfaceFinals.INF_GET_TSET_TAG:
                tv_confirm.setClickable(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCancel(BaseModel res) {
        // Ends the pull-to-refresh animation. onSuccess and onFail both call this, so it runs
        // after every reply.
        lv_home.onRefreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from DetailsTodayActivity. Its comment count, collect count and
        // collect flag are copied into the opened row.
        if (requestCode == 2) {
            String comments = data.getExtras().getString("comments");
            String collect = data.getExtras().getString("collect");
            String iscollect = data.getExtras().getString("iscollect");
            mList.get(position).setIscollect(iscollect);
            mList.get(position).setCollectcount(collect);
            mList.get(position).setCommentcount(comments);

            String seestring = mList.get(position).getViewcount();
            // Adds one view for the visit just made, e.g. "41" becomes "42".
            long seelong = StrParseUtil.parseLong(seestring);
            seelong = seelong + 1;
            mList.get(position).setViewcount("" + seelong);
            mAdapter.notifyDataSetChanged();
        } else {
            // Any other returning screen reloads the feed from page 1.
            page = 1;
            lastid = "";
            getHomeData(false);
        }
    }

    public void UpDateVersion(final NewVersionObj obj, final boolean isShow) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        String des = obj.getDescr();
        if (!TextUtils.isEmpty(des)) {
            // A non-empty description goes on its own line under the version code. An empty one
            // adds nothing.
            des = "\n" + des;
        } else {
            des = "";
        }
        builder.setTitle("更新提示").setMessage("新版本:" + obj.getVersioncode() + des);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Opens the update URL through ACTION_VIEW, sends the OtherFinals.BROAD_ACTION
                    // broadcast, and stores the current time as a one-item list under
                    // KEY_LEARN_END. Any exception is only printed.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(obj.getUpdateurl()));
                    startActivity(browserIntent);
                    Intent intent = new Intent();
                    intent.setAction(OtherFinals.BROAD_ACTION);
                    mActivity.sendBroadcast(intent);
                    ArrayList<String> endtime = new ArrayList<String>();
                    endtime.add(DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    PreferencesUtil.setPreferences(mActivity, PreferenceFinals.KEY_LEARN_END, endtime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A skippable update gets a cancel button. A forced one has none and cannot be dismissed
        // with back.
        if (isShow) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Remembers the declined version so it is not offered again until the
                    // server reports a different version code.
                    PreferencesUtil.setPreferences(mActivity, PreferenceFinals.LATEST_VERSION, obj.getVersioncode());
                }
            });
        } else {
            builder.setCancelable(false);
        }
        builder.create().show();
    }

    private boolean isFirst() {
        // Defaults to true until the activity list reply writes false.
        return PreferencesUtil.getBooleanPreferences(mActivity, PreferenceFinals.KEY_IS_FIRST, true);
    }

    @Override
    public void onResume() {
        showPlay();
        // Reads the "switch" flag and resets it to "0" right away, so a "1" triggers exactly one
        // page-1 reload and right-panel refresh.
        String toswitch = PreferencesUtil.getStringPreferences(mActivity, "switch");
        PreferencesUtil.setPreferences(mActivity, "switch", "0");
        if ("1".equals(toswitch)) {
            page = 1;
            lastid = null;
            getHomeData(false);
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.refreshRight();
            }
        }
        // The play icon and unread badge are refreshed on every resume, whether or not the feed
        // reloads.
        UnReadCount();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stops the banner's auto-scroll while the fragment is not visible. refreshView and the
        // activity list answer start it again.
        bp_home.stopScroll();
        super.onStop();
    }
}
