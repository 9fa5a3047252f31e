/*
 * Shows a paged list of the user's friends, filtered by a nickname search, with pull-down to
 * reload and pull-up to load more. The page number and the search text are shared by every
 * trigger: pull down, pull up, the keyboard action and the search button. Each trigger sets them
 * and then calls myFriendList. onSuccess replaces the list on page 1 and appends on later pages,
 * while onFail steps the page back. Tapping a friend opens HisInformationActivity, and the add
 * icon opens AddFriendActivity.
 */
package www.zsye.com.ui.personal;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.FindResultsAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;

/**
 * 我的好友
 */
public class MyFriendsActivity extends BaseInteractActivity implements View.OnClickListener {
    private PullToRefreshListView lv_my_friends;
    private FindResultsAdapter mAdapter;
    /**
     * Backing list shared with mAdapter. It is changed only in onSuccess, and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<BabyListObj> mList;
    /**
     * Page sent with the next request. Page 1 means the results replace the list.
     */
    private int pagenum = 1;

    // 搜索框
    private EditText et_search;
    private TextView tv_search;
    private ImageView iv_search_light;
    /**
     * Search text sent with every request, including pull-up pages, so paging continues the
     * current search.
     */
    private String searchContent = ""; // 搜索框内容 默认无

    public MyFriendsActivity() {
        super(R.layout.act_my_friends);
    }

    protected void getData() {
        myFriendList();
    }

    protected void findView() {
        iv_search_light = (ImageView) findViewById(R.id.iv_search_light);

        lv_my_friends = (PullToRefreshListView) findViewById(R.id.lv_my_friends);
        mList = new ArrayList<BabyListObj>();
        mAdapter = new FindResultsAdapter(this, mList, "1");
        lv_my_friends.setAdapter(mAdapter);
        lv_my_friends.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagenum = 1;
                searchContent = et_search.getText().toString()
                        .trim();
                myFriendList();
                collapseSoftInputMethod();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagenum++;
                searchContent = et_search.getText().toString()
                        .trim();
                myFriendList();
                collapseSoftInputMethod();
            }
        });
        lv_my_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The pull-to-refresh list's header takes position 0, so a row's position is one
                // above its index in mList.
                BabyListObj babyObj = mList.get(position - 1);
                babyObj.setIsapp("1");
                startActivity(HisInformationActivity.class, babyObj);
            }
        });

        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                pagenum = 1;
                searchContent = et_search.getText().toString()
                        .trim();
                myFriendList();
                collapseSoftInputMethod();
                // Returning false leaves the key event to the system's default handling.
                return false;
            }
        });
    }

    @Override

    protected void refreshView() {
        tv_left.setText("返回");
        tv_title.setText("我的好友");
        tv_right.setVisibility(View.GONE);
        iv_right.setImageResource(R.drawable.ic_add_friend);
        iv_right.setOnClickListener(this);
        iv_right.setVisibility(View.VISIBLE);
        et_search.setHint("输入昵称");
        iv_search_light.setVisibility(View.GONE);
    }

    public void onSuccess(BaseModel res) {
        // Ends the refresh animation first, whatever the reply holds.
        onCancel(res);
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_MY_FRIEND_LIST:
                ArrayList<BabyListObj> result = (ArrayList<BabyListObj>) res
                        .getResult();
                if (pagenum == 1) {
                    mList.clear();
                }
                // An empty reply shows a toast. On a later page the earlier items stay in place.
                if (result != null && !result.isEmpty()) {
                    mList.addAll(result);
                } else {
                    showToast("还没有相关记录哦");
                    mAdapter.notifyDataSetChanged();
                }
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    public void myFriendList() {
        BabyListObj mBaby = getBabyOneData();
        // A plain class literal cannot carry a type argument, so the ArrayList<BabyListObj> type
        // for parsing is built here.
        Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
                BabyListObj.class);
        BaseAsyncTask<ArrayList<BabyListObj>> task = new BaseAsyncTask<ArrayList<BabyListObj>>(
                this, t, InterfaceFinals.INF_MY_FRIEND_LIST, false);
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("page", "" + pagenum);
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "appuserinfohttpservice");
        value.put("methodName", "myFriendList");
        value.put("searchcontent", searchContent);
        // The user and baby ids are sent only when user data exists. mBaby is still dereferenced
        // in that case.
        if (getUserData() != null) {
            value.put("userid", getUserData().getUserid());
            value.put("babyid", mBaby.getBabyid());
        }
        task.execute(value);
    }

    @Override
    public void onFail(BaseModel res) {
        // The page number steps back with a floor of 1, so the next pull-up asks for the same page
        // again. For example, a failed page 3 leaves 2, and the next pull-up requests 3.
        pagenum = pagenum > 1 ? pagenum - 1 : 1;
        super.onFail(res);
        onCancel(res);
    }

    @Override
    public void onCancel(BaseModel res) {
        // Called on success, failure and cancel, so the refresh indicator always stops.
        lv_my_friends.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // A new search starts again at page 1, which replaces the list.
                pagenum = 1;
                searchContent = et_search.getText().toString().trim();
                myFriendList();
                collapseSoftInputMethod();
                break;

            case R.id.iv_right:
                startActivity(AddFriendActivity.class);// 添加好友页
                break;

            default:
                break;
        }

    }

    /**
     * 收起软键盘
     */
    public void collapseSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the search box's window token to close the keyboard for this screen.
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
    }
}
