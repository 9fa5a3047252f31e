/*
 * Shows a paged list of questions that can be filtered by age group and status, searched by text,
 * and given keyword suggestions in a grid. findView wires the views and their listeners, and
 * refreshView starts on page 1 by requesting both the question list and the keyword list.
 * getQuesList and getKeywordList each post a parameter map through BaseAsyncTask. Results come
 * back to onSuccess or onFail, which choose a branch by interface code. The fields page, agetype,
 * questiontype and searchcontent are shared state read by getQuesList, so every new filter or
 * search sets page to 1 before requesting, and onSuccess clears the list only on page 1.
 */
package www.zsye.com.ui.qa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractFragment;
import www.zsye.com.R;
import www.zsye.com.adapter.QAAdapter;
import www.zsye.com.adapter.QuestionOutherGridAdapter;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.KeywordObj;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.obj.UserObj;

/**
 * Q&A问题列表
 */
public class QuestionListFragment extends BaseInteractFragment implements
        View.OnClickListener {
    private PullToRefreshListView ptrlv;

    private QAAdapter adapter;
    /**
     * Backing list of adapter; onSuccess appends each page's results to it, so a tapped row maps
     * to it once header rows are subtracted.
     */
    private ArrayList<QuestionObj> list;
    private TextView tv_search;


    /** 请求问题列表的分页及筛选参数 */
    private int page = 1;
    /**
     * Empty means no age filter; showDialog sets it to a code from "0" to "4".
     */
    private String agetype = "";
    /**
     * Empty means no status filter; showDialog sets it to "0" or "1".
     */
    private String questiontype = "";
    /**
     * Written by several listeners, but getQuesList rereads it from et_search before sending, so
     * the box text at request time wins.
     */
    private String searchcontent = "";

    private RelativeLayout rl_age, rl_all;
    private TextView tv_all_age;
    private TextView tv_all_ques;

    private Dialog dialog;
    private EditText et_search;
    private GridView gv_outer;
    private LinearLayout ll_outer;
    private LinearLayout ll_home;
    private QuestionOutherGridAdapter otherAdapter;
    /**
     * Backing list of otherAdapter, replaced in place on each keyword response; its emptiness
     * decides whether the suggestion panel can be shown.
     */
    ArrayList<KeywordObj> keywords;


    public QuestionListFragment() {
        super(R.layout.act_qa_main);
    }

    @Override
    protected void getData() {
    }

    @Override
    protected void findView(View v) {
        // 2.标题栏
        tv_all_age = (TextView) v.findViewById(R.id.tv_all_age);
        tv_all_ques = (TextView) v.findViewById(R.id.tv_all_ques);
        rl_age = (RelativeLayout) v.findViewById(R.id.rl_age);
        rl_age.setOnClickListener(this);
        rl_all = (RelativeLayout) v.findViewById(R.id.rl_all);
        rl_all.setOnClickListener(this);
        // 动态显示key词
        ll_outer = (LinearLayout) v.findViewById(R.id.ll_outer);
        ll_home = (LinearLayout) v.findViewById(R.id.ll_home);
        // [获取Activity整个视图的ViewTree] 软键盘收起时隐藏关键字
        ll_home.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Root height minus ll_home height grows when the soft keyboard shrinks
                        // the layout, so a change that leaves the difference at or below dim400 is
                        // treated as the keyboard closing. For example, if dim400 resolves to
                        // 400px and the difference drops from 900 to 150, the panel hides and the
                        // box loses focus.
                        int heightDiff = ll_home.getRootView().getHeight() - ll_home.getHeight();
                        Log.d("small",heightDiff+"=="+mActivity.getResources().getDimension(R.dimen.dim400));
                        // The first callback only records the height, because heightOld is still
                        // -1 and there is nothing to compare.
                        if(heightOld != -1 && heightOld !=heightDiff && !(heightDiff>mActivity.getResources().getDimension(R.dimen.dim400))){
                            ll_outer.setVisibility(View.GONE);
                            et_search.clearFocus();
                        }
                        heightOld = heightDiff;
                    }
                });
        tv_search = (TextView) v.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);

        // 3.问题列表
        ptrlv = (PullToRefreshListView) v.findViewById(R.id.ptrlv);
        list = new ArrayList<QuestionObj>();
        adapter = new QAAdapter(mActivity.getApplicationContext(), list, "1");
        ptrlv.setAdapter(adapter);
        ptrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The pull-to-refresh list adds header rows that shift positions; with one header,
                // a tap at position 1 maps to list index 0.
                position = position
                        - ptrlv.getRefreshableView()
                                .getHeaderViewsCount();
                QuestionObj QObj = list.get(position);
                // The question is marked with "1" before it is handed to the detail screen, and
                // each opening is counted.
                QObj.setIsapp("1");
                openCount++;
                startActivity(QuestionDetailActivity.class, QObj);
            }
        });

        ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Page 1 makes onSuccess clear the list, so pulling down replaces the content
                // instead of appending to it.
                page = 1;
                QuestionListFragment.this.getQuesList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // If this page comes back empty, onSuccess steps page back so the next pull up
                // asks for the same page again.
                page++;
                QuestionListFragment.this.getQuesList();
            }
        });

        // 动态显示key词
        keywords = new ArrayList<KeywordObj>();
        gv_outer = (GridView) v.findViewById(R.id.gv_outer);
        otherAdapter = new QuestionOutherGridAdapter(mActivity, keywords);
        gv_outer.setAdapter(otherAdapter);
        adapter.notifyDataSetChanged();
        gv_outer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // Picking a keyword only fills the box and puts the cursor at its end; it doesn't
                // search, so the user still needs the search button or the keyboard action.
                et_search.setText(keywords.get(position).getKeyword());
                CharSequence text = et_search.getText();
                if (text instanceof Spannable) {
                    et_search.setSelection(text.length());
                }
                ll_outer.setVisibility(View.GONE);
            }
        });

        // 标题栏 搜索框
        et_search = (EditText) v.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Shows the suggestion panel only while the box is empty and keywords have loaded;
                // any typed text hides it.
                searchcontent = et_search.getText().toString().trim();
                if (searchcontent == null
                        || searchcontent.length() == 0) {
                    if (keywords != null
                            && !keywords.isEmpty()) {
                        ll_outer.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_outer.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus with an empty box shows the suggestions, or a toast if none have
                // loaded; losing focus always hides them.
                if (hasFocus) {
                    searchcontent = et_search.getText().toString().trim();
                    if (TextUtils.isEmpty(searchcontent)) {
                        if (keywords != null
                                && !keywords.isEmpty()) {
                            ll_outer.setVisibility(View.VISIBLE);
                        } else {
                            showToast("关键字列表为空");
                        }
                    } else {
                        ll_outer.setVisibility(View.GONE);
                    }
                } else {
                    ll_outer.setVisibility(View.GONE);
                    et_search.clearFocus();
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // A keyboard action searches from page 1 and hides the keyboard; returning false
                // leaves the event unconsumed for the default handling.
                page = 1;
                searchcontent = et_search.getText().toString().trim();
                getQuesList();
                collapseSoftInputMethod();
                return false;
            }
        });
    }

    public void collapseSoftInputMethod() {
        // Uses et_search's window token, so the box must be attached to a window for the keyboard
        // to close.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); 
         }
    /**
     * -1 means no layout height has been measured yet.
     */
    int heightOld = -1;
    int openCount = 0;
     
    @Override
    protected void refreshView() {
        // Clears the hint, then reloads the first page of questions and the keyword suggestions.
        et_search.setHint("");
        page = 1;
        getQuesList();
        getKeywordList();
    }

    @Override
    public void onSuccess(BaseModel res) {
        // Stops the refresh indicator for every response before dispatching on its interface code.
        onCancel(res);
        switch (res.getInfCode()) {

        case InterfaceFinals.INF_QUES_LIST:

            // Re-enables the search button that onClick disabled while this request was running.
            tv_search.setClickable(true);
            if (page == 1) {
                list.clear();
            }

            // The cast matches the ArrayList<QuestionObj> type that getQuesList handed to the
            // task.
            ArrayList<QuestionObj> list_temp = (ArrayList<QuestionObj>) res
                    .getResult();
            // An empty later page steps the page back. An empty first page during a search offers
            // to post a question. Request code 2 brings the user back through onActivityResult.
            // Without search text, nothing is added.
            if (list_temp == null || list_temp.isEmpty()) {
                if (page > 1) {
                    page--;
                } else if (!TextUtils.isEmpty(searchcontent)) {
                    alertDialog = new AlertDialog.Builder(mActivity)
                            .setMessage("没搜到相关问题哦")
                            .setPositiveButton("我要提问",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            alertDialog.dismiss();
                                            startActivityForResult(PutQuestionActivity.class, "1",2);
                                        }
                                    }).setNegativeButton("关闭", null)
                            .create();
                    alertDialog.show();
                }
            } else {
                list.addAll(list_temp);
            }

            // Runs even when nothing was added, so a cleared page 1 still redraws as empty.
            adapter.notifyDataSetChanged();

            break;
        case InterfaceFinals.INF_QUES_KEYWORD_LIST:
            // Fills the existing keywords list in place so otherAdapter keeps the same reference
            // and sees the change.
            ArrayList<KeywordObj> results = (ArrayList<KeywordObj>) res.getResult();
            keywords.clear();
            keywords.addAll(results);
            otherAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    AlertDialog alertDialog;

    @SuppressWarnings("deprecation")
    @Override
    public void onFail(BaseModel res) {
        // Stops the refresh indicator and runs the base failure handling; a failed list request
        // also re-enables search so the button isn't left disabled.
        onCancel(res);
        super.onFail(res);
        switch (res.getInfCode()) {
        case InterfaceFinals.INF_QUES_LIST:
            tv_search.setClickable(true);
            break;

        default:
            break;
        }
    }

    @Override
    public void onCancel(BaseModel res) {
        ptrlv.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.tv_left:
            collapseSoftInputMethod();
            break;
        case R.id.rl_age:
            showDialog(true);
            break;
        case R.id.rl_all:
            showDialog(false);
            break;

        case R.id.tv_search:
            page = 1;
            // This value is untrimmed, but getQuesList rereads and trims the box text before
            // sending.
            searchcontent = et_search.getText().toString();
            getQuesList();
            collapseSoftInputMethod();
            // Disabled until onSuccess or onFail for the list turns it back on, which blocks
            // repeated taps while a search is running.
            tv_search.setClickable(false);
            ll_outer.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }

    private void getKeywordList() {
        // Builds the runtime type ArrayList<KeywordObj> so the task can parse a generic list that
        // erasure would otherwise hide.
        Type t = $Gson$Types.newParameterizedTypeWithOwner(null,
                ArrayList.class, KeywordObj.class);
        BaseAsyncTask<ArrayList<KeywordObj>> task = new BaseAsyncTask<ArrayList<KeywordObj>>(
                mActivity, t, InterfaceFinals.INF_QUES_KEYWORD_LIST, false);
        // beanName and methodName choose the remote service call; the keyword request has no
        // paging or filters.
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("beanName", "zhangyquestionhttpservice");
        value.put("methodName", "getQuestionKeywordList");
        task.setFragment(this);
        task.execute(value);
    }
    
    private void getQuesList() {
        // User and baby are optional; their ids are sent only when present.
        UserObj user = getUserData();
        BabyListObj baby = getBabyOneData();

        Type t = $Gson$Types.newParameterizedTypeWithOwner(null,
                ArrayList.class, QuestionObj.class);
        BaseAsyncTask<ArrayList<QuestionObj>> task = new BaseAsyncTask<ArrayList<QuestionObj>>(
                mActivity, t, InterfaceFinals.INF_QUES_LIST);

        HashMap<String, String> value = new HashMap<String, String>();

        // Page is sent as a string together with the fixed page size from OtherFinals.
        value.put("page", page + "");
        value.put("pagesize", OtherFinals.PAGE_SIZE);
        value.put("beanName", "zhangyquestionhttpservice");
        value.put("methodName", "getQuestionList");
        if (user != null) {
            value.put("userid", user.getUserid());
        }
        if (baby != null) {
            value.put("babyid", baby.getBabyid());
        }
        value.put("agetype", agetype);
        value.put("questiontype", questiontype);
        // Rereading here means the sent search text always matches the current trimmed box
        // content, whatever a caller stored before.
        searchcontent = et_search.getText().toString().trim();
        value.put("searchcontent", searchcontent);

        task.setFragment(this);
        task.execute(value);
    }

    /**
     * isLeft picks the age list, otherwise the status list. The chosen index maps to a code
     * string, and index 0 sends an empty string that clears the filter; picking "1-3岁" (which = 2)
     * sets agetype to "1". Any choice then reloads from page 1 with the other filter unchanged.
     * The dialog is kept in the dialog field and also returned.
     */
    private Dialog showDialog(final boolean isLeft) {
        final String[] items_left = { "全部年龄", "0-1岁", "1-3岁", "3-6岁", "孕期", "其他" };
        final String[] items_right = { "全部问题", "未解决", "已解决" };
        final String[] items = isLeft ? items_left : items_right;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isLeft) {
                    tv_all_age.setText(items_left[which]);
                    switch (which) {
                    case 0:
                        agetype = "";
                        break;
                    case 1:
                        agetype = "0";
                        break;
                    case 2:
                        agetype = "1";
                        break;
                    case 3:
                        agetype = "2";
                        break;
                    case 4:
                        agetype = "3";
                        break;
                    case 5:
                        agetype = "4";
                        break;

                    default:
                        break;
                    }
                } else {
                    tv_all_ques.setText(items_right[which]);
                    switch (which) {
                    case 0:
                        questiontype = "";
                        break;
                    case 1:
                        questiontype = "0";
                        break;
                    case 2:
                        questiontype = "1";
                        break;

                    default:
                        break;
                    }
                }
                // Dismissing before the reload closes the chooser right away instead of leaving it
                // open while the request runs.
                dialog.dismiss();
                page = 1;
                getQuesList();
            }
        });
        dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is used by the post-a-question prompt in onSuccess. Whatever the result
        // code, returning clears the search, hides the suggestions and reloads page 1 without a
        // filter text.
        if(requestCode == 2){
            page = 1;
            et_search.setText("");
            searchcontent = "";
            ll_outer.setVisibility(View.GONE);
            et_search.clearFocus();
            getQuesList();
        }
    }
   
}
