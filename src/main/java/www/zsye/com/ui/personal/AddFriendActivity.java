/*
 * Shows the first page of babies returned by the server's attention-list call, and turns the
 * search box into a launch of FindResultsActivity. getData sends the request through
 * BaseAsyncTask, tagged with INF_ATTENTION_BABY_LIST. onSuccess switches on that code and refills
 * mList, the list FindResultsAdapter was built on. Tapping a row marks the baby with isapp "1" and
 * opens HisInformationActivity. The search button trims the typed text, passes it on and hides the
 * keyboard.
 */
package www.zsye.com.ui.personal;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;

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
 * 添加好友页面
 *
 */
public class AddFriendActivity extends BaseInteractActivity implements View.OnClickListener {

    private ImageView iv_search_light;
    private ListView lv_add_friend;
    private EditText et_search;
    private TextView tv_search;
    private String searchContent = "";
    private FindResultsAdapter mAdapter;
    /**
     * Created once in findView and handed to the adapter; later updates clear and refill this same
     * instance instead of assigning a new list.
     */
    private ArrayList<BabyListObj> mList;

    public AddFriendActivity() {
        super(R.layout.act_add_friend);
    }

    @Override
    protected void getData() {
        getAttentionBabyList();
    }

    @Override
    protected void findView() {
        iv_search_light = (ImageView) findViewById(R.id.iv_search_light);
        lv_add_friend = (ListView) findViewById(R.id.lv_add_friend);
        mList = new ArrayList<BabyListObj>();
        mAdapter = new FindResultsAdapter(this, mList, "0");
        lv_add_friend.setAdapter(mAdapter);
        lv_add_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This ListView has no header, so the click position indexes mList directly; isapp
                // "1" is what HisInformationActivity checks before deciding whether back also
                // opens LoadingActivity.
                BabyListObj babyObj = mList.get(position);
                babyObj.setIsapp("1");
                startActivity(HisInformationActivity.class, babyObj);
            }
        });
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
    }

    @Override
    protected void refreshView() {
        tv_left.setText("返回");
        tv_left.setOnClickListener(this);
        tv_title.setText("添加好友");
        et_search.setHint("请输入手机号/昵称/关键词");
        iv_search_light.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(BaseModel res) {
        switch (res.getInfCode()) {
            case InterfaceFinals.INF_ATTENTION_BABY_LIST:

                // The cast matches the ArrayList<BabyListObj> Type given to the task in
                // getAttentionBabyList; a null or empty result leaves the list cleared and shows
                // the no-records toast.
                ArrayList<BabyListObj> result = (ArrayList<BabyListObj>) res.getResult();
                mList.clear();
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

    public void getAttentionBabyList() {
        BabyListObj mBaby = getBabyOneData();
        // A class literal cannot carry the element type because of erasure, so Gson's helper
        // builds the parameterized Type ArrayList<BabyListObj> for the task.
        Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BabyListObj.class);
        BaseAsyncTask<ArrayList<BabyListObj>> task = new BaseAsyncTask<ArrayList<BabyListObj>>(this, t, InterfaceFinals.INF_ATTENTION_BABY_LIST, false);
        HashMap<String, String> value = new HashMap<String, String>();
        // The page is fixed at "1", so only the first PAGE_SIZE entries are ever requested here.
        value.put("page", "1");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "appuserinfohttpservice");
        value.put("methodName", "getAttentionBabyList");
        // Without a logged-in user the request still goes out, just without the user, baby, city
        // and birth-date fields.
        if (getUserData() != null) {
            value.put("userid", getUserData().getUserid());
            value.put("babyid", mBaby.getBabyid());
            value.put("city", mBaby.getCity());
            value.put("babydate", mBaby.getBabydate());
        }
        task.execute(value);
    }

    public void collapseSoftInputMethod() {
        // Hiding uses et_search's window token, so it dismisses the keyboard opened for that box.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                collapseSoftInputMethod();
                break;

            case R.id.tv_search:
                // The text is trimmed but not checked, so an empty box still launches a search
                // with ""; FindResultsActivity reads it back as the "data" string extra.
                searchContent = et_search.getText().toString().trim();
                startActivity(FindResultsActivity.class, searchContent);
                collapseSoftInputMethod();
                break;

            default:
                break;
        }
    }

}
