/*
 * Lists the signed-in user's subscriptions and lets the user cancel one. onResume and
 * pull-to-refresh call loadOrders, and its response in onSuccess replaces or extends orderList,
 * the list given to OrderReadAdapter. Tapping a row's cancel control slides that row's second
 * child 130 px to the right. When the slide ends, the row index from the child's tag is saved to
 * position and sourceId and the cancel request is sent. The cancel response removes the row
 * through the adapter using those saved fields, so they always hold the most recent cancel. A
 * failed list load hides the list and shows a reload link.
 */
package www.zsye.com.ui.setting;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.OrderReadAdapter;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.DetailsTodayObj;
import www.zsye.com.obj.OrderReadObj;

/**
 * 我的订阅
 */
public class OrderReadManagerActivity extends BaseInteractActivity {
    // 订阅列表(接口)
    private static final int INF_SUBSCRIBE_LIST = 92;
    // 取消订阅(接口)
    private static final int INF_CANCEL_SUBSCRIBE= 94 ;

    /**
     * Built in findView from orderList and cancelListener. It must exist before the first
     * loadOrders response arrives.
     */
    private OrderReadAdapter adapter;
    private PullToRefreshListView listView;
    private LinearLayout failedLayout;
    private TextView reloadText;

    /**
     * Passed to the adapter and changed only in place, by clear, addAll and the adapter's
     * removeItem.
     */
    ArrayList<OrderReadObj> orderList = new ArrayList<OrderReadObj>();

    int page = 1;
	/**
	 * Set when a cancel animation ends and read when the cancel response arrives. A later cancel
	 * overwrites it.
	 */
	int position;
    String sourceId;



	DetailsTodayObj detailsToday;

	/**
	 * 取消订阅
	 * @param index 列表中的位置
	 */
	public void cancelSubscribe(int index){
		// Sends cancelSubscribeType for the entry at index, which must be a valid orderList index.
		// userid is added only when user data exists.
		BaseAsyncTask<Object> http = new BaseAsyncTask<Object>(this, Object.class, INF_CANCEL_SUBSCRIBE);
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("page", page + "");
		p.put("pagesize", OtherFinals.PAGE_SIZE);
		p.put("beanName", "zhangyreadhttpservice");
		p.put("methodName", "cancelSubscribeType");
		if(getUserData() != null){
			p.put("userid", getUserData().getUserid());
		}
		p.put("sourceid", orderList.get(index).getSourceid());
		http.execute(p);
	}


    /**
     * Passed to the adapter. It expects v to be a FrameLayout whose child at index 1 carries the
     * row index as an Integer tag.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			int left = 130; // 动画终点x坐标
			int topMargin = (int) v.getY(); // 该控件左顶点y坐标

			final View child = ((FrameLayout) v).getChildAt(1);
			//构造动画
			TranslateAnimation animation = new TranslateAnimation(
					0, left, topMargin, topMargin);
			// Without fill-after the child goes back to its place when the animation ends; the row
			// disappears only when the adapter removes it.
			animation.setFillAfter(false);
			animation.setStartOffset(0);
			animation.setDuration(500);


			child.startAnimation(animation);

			//动画结束后再取消订阅
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The index is read when the animation ends, so it is the tag value at that
					// moment.
					int index = (Integer) child.getTag();
					position = index;
					sourceId = orderList.get(index).getSourceid();
					cancelSubscribe(index);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

        }
    };

    public OrderReadManagerActivity() {
        super(R.layout.activity_order_read_manager);
    }


    @Override
    protected void findView() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_order_read);
        failedLayout = (LinearLayout) findViewById(R.id.ll_failed);
        reloadText = (TextView) findViewById(R.id.tv_reload);
		adapter = new OrderReadAdapter(this, orderList, cancelListener);
		listView.setAdapter(adapter);
        tv_left.setText("返回");
        tv_title.setText("我的订阅");

		detailsToday = new DetailsTodayObj();

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                page = 1;
                loadOrders();
            }
        });
    }

    @Override
    protected void getData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadOrders();
    }

    /**
     * 获取订阅列表
     */
    final void loadOrders() {
        // The ArrayList<OrderReadObj> type lets the response deserialize into typed entries. The
        // cast in onSuccess relies on it.
        ParameterizedType type = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, OrderReadObj.class);
        // The typed ArrayList<OrderReadObj> is passed instead of a Class, unlike cancelSubscribe.
        BaseAsyncTask<ArrayList<OrderReadObj>> http = new BaseAsyncTask<ArrayList<OrderReadObj>>(this, type, INF_SUBSCRIBE_LIST);
        HashMap<String, String> p = new HashMap<String, String>();
        // Only the page and user are sent here; pagesize is not sent.
        p.put("page", page + "");
        p.put("beanName", "zhangyreadhttpservice");
        p.put("methodName", "findSubscribeType");
        if (getUserData() != null) {
            p.put("userid", getUserData().getUserid());
        }
        http.execute(p);
    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void onSuccess(BaseModel bm) {
        onCancel(bm);
        switch (bm.getInfCode()) {
            case INF_SUBSCRIBE_LIST:
                ArrayList<OrderReadObj> list = (ArrayList<OrderReadObj>) bm.getResult();
                if (page == 1) {
                    orderList.clear();
                }
                // An empty or null result keeps the existing rows on later pages and shows a hint,
                // but the list is still made visible.
                if (list != null && !list.isEmpty()) {
                    orderList.addAll(list);
                } else {
                    showToast("还没有相关订阅哦");
                }
                listView.setVisibility(View.VISIBLE);
                failedLayout.setVisibility(View.GONE);
                // Removes the reload handler that onFail may have set, so reloadText does nothing
                // once a load succeeds.
                reloadText.setOnClickListener(null);
                adapter.notifyDataSetChanged();
                break;
			case INF_CANCEL_SUBSCRIBE:
				// Uses the position and sourceId saved when the animation ended, not data from the
				// response.
				adapter.removeItem(sourceId, position);
				showToast("取消订阅成功");
				break;
            default:
                break;
        }
    }

    @Override
    public void onFail(BaseModel bm) {
        // Runs the base failure handling first, then stops the refresh spinner the same way
        // onSuccess does.
        super.onFail(bm);
        onCancel(bm);
        switch (bm.getInfCode()) {
            case INF_SUBSCRIBE_LIST:
                listView.setVisibility(View.GONE);
                failedLayout.setVisibility(View.VISIBLE);
                // The reload tap repeats loadOrders with the current page.
                reloadText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadOrders();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(BaseModel bm) {
        // Stops the pull-to-refresh spinner. onSuccess and onFail both call it for every interface
        // code.
        listView.onRefreshComplete();
    }

}
