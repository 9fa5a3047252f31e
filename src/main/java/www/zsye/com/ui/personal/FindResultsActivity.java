/*
 * Runs the server's baby search for the text received as the "data" extra and shows the results in
 * a paged pull-to-refresh list. pagenum is shared between the refresh listener, searchBabyList and
 * the response handlers. A pull-down resets it to 1 and a pull-up advances it before each request.
 * On success, page 1 replaces the list and later pages are appended. Both success and failure end
 * the refresh animation through onCancel, and a tap opens HisInformationActivity for the chosen
 * baby.
 */
package www.zsye.com.ui.personal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
 * 查找结果页面
 *
 */
public class FindResultsActivity extends BaseInteractActivity {

    private String searchContent = "";
    private PullToRefreshListView lv_results;
    private FindResultsAdapter mAdapter;
    private ArrayList<BabyListObj> mList;
    /**
     * The page number sent with the next request; it starts at 1 and stays at least 1 because
     * onFail never lowers it below that.
     */
    private int pagenum = 1;

    public FindResultsActivity() {
        super(R.layout.act_find_results);
    }

    @Override
    protected void getData() {
        searchContent = getIntent().getStringExtra("data");
        searchBabyList();
    }

    @Override
    protected void findView() {
        tv_left.setText("返回");
        tv_title.setText("查找结果");
        lv_results = (PullToRefreshListView) findViewById(R.id.lv_results);
        mList = new ArrayList<BabyListObj>();
        mAdapter = new FindResultsAdapter(this, mList, "1");
        lv_results.setAdapter(mAdapter);
        lv_results.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from page 1, which also makes onSuccess clear the
                // list before adding the new results.
                pagenum = 1;
                searchBabyList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after two pull-ups pagenum is 3 and page 3 is requested; if that
                // request fails, onFail steps back to 2.
                pagenum += 1;
                searchBabyList();
            }
        });
        lv_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header takes position 0
                BabyListObj babyObj = mList.get(position - 1);
                babyObj.setIsapp("1");
                startActivity(HisInformationActivity.class, babyObj);
            }
        });
    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void onSuccess(BaseModel res) {
        // Stopping the refresh spinner first means it ends whatever interface code the response
        // carries.
        onCancel(res);
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_SEARCH_BABY_LIST:

                ArrayList<BabyListObj> result = (ArrayList<BabyListObj>) res.getResult();
                // Only page 1 replaces the list; later pages append, so an empty later page keeps
                // the existing rows, shows the toast and does not step pagenum back.
                if (pagenum == 1) {
                    mList.clear();
                }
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

    public void searchBabyList() {
        BabyListObj mBaby = getBabyOneData();
        Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BabyListObj.class);
        BaseAsyncTask<ArrayList<BabyListObj>> task = new BaseAsyncTask<ArrayList<BabyListObj>>(this, t, InterfaceFinals.INF_SEARCH_BABY_LIST, false);
        HashMap<String, String> value = new HashMap<String, String>();
        // The int is sent as a string, like every other value in the request map.
        value.put("page", "" + pagenum);
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "appuserinfohttpservice");
        value.put("methodName", "searchBabyList");
        value.put("searchcontent", searchContent);
        if (getUserData() != null) {
            value.put("userid", getUserData().getUserid());
            value.put("babyid", mBaby.getBabyid());
            value.put("city", mBaby.getCity());
            value.put("babydate", mBaby.getBabydate());
        }
        task.execute(value);
    }

    @Override
    public void onFail(BaseModel res) {
        // A failure must stop the pull-to-refresh spinner too, and undoes a pull-up's page step.
        pagenum = pagenum > 1 ? pagenum - 1 : 1;
        super.onFail(res);
        onCancel(res);
    }

    @Override
    public void onCancel(BaseModel res) {
        // Ends the header or footer loading animation started by the pull gesture.
        lv_results.onRefreshComplete();
    }

}
