/*
 * Shows two pull-to-refresh lists, a dynamic feed and private messages, and two tab labels switch
 * between them. getData loads the dynamic list. The message list is requested each time its tab is
 * opened, until one message response has succeeded. Each list pages through its own counter:
 * pull-down resets it to 1 and pull-up increments it. onSuccess tells the two responses apart by
 * the interface code each BaseAsyncTask was created with, replacing the list on page 1 and
 * appending otherwise; onFail rolls the counter back and onCancel ends the refresh animation of
 * the matching list. Tapping a row opens an album, question, user or chat screen built from that
 * row.
 */
package www.zsye.com.ui.personal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import www.zsye.com.BaseInteractActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.DynamicAdapter;
import www.zsye.com.adapter.MessageAdapter;
import www.zsye.com.adapter.OnCustomListener;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.net.BaseAsyncTask;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.BaseModel;
import www.zsye.com.obj.ChatObj;
import www.zsye.com.obj.DynamicObj;
import www.zsye.com.obj.MessageObj;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.ui.albums.AlbumsDetialActivity;
import www.zsye.com.ui.qa.QuestionDetailActivity;
import www.zsye.com.ui.setting.FeedbackActivity;

/**
 * 动态私信
 * 
 * @category Activity页面
 */
public class InformationActivity extends BaseInteractActivity implements
		View.OnClickListener
{

	private PullToRefreshListView lv_dynamic, lv_message;

	/* 动态列表 */
	private ArrayList<DynamicObj> mList_dynamic;

	private DynamicAdapter adapter_dynamic;

	/* 私信列表 */
	private ArrayList<MessageObj> mList_message;

	private MessageAdapter adapter_message;

	private TextView tv_dynamic, tv_message, tv_line_left, tv_line_right;

	/**
	 * iSMessage is true while the message tab is showing. isFirst stays true until the first
	 * successful message response, so every switch to the message tab issues a request until one
	 * succeeds.
	 */
	private boolean iSMessage = false,isFirst=true;

	/**
	 * Next page to request for each list, counting from 1. Pull-down resets it to 1, pull-up
	 * raises it and onFail lowers it again.
	 */
	private int page_dynamic = 1, page_message = 1;

	/**
	 * These are color resource ids, not color values; getResources().getColor resolves them when a
	 * tab is highlighted.
	 */
	private final int COLOR_ON = R.color.teb7caf, COLOR_OFF = R.color.t909090;

	public InformationActivity()
	{
		super(R.layout.act_information);
	}

	@Override
	protected void getData()
	{
		getDynamicList();
	}

	public void getDynamicList()

	{
		// Builds the generic ArrayList<DynamicObj> type at runtime, because a plain class literal
		// cannot carry the element type the task needs to parse a list response.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
				DynamicObj.class);
		BaseAsyncTask<ArrayList<DynamicObj>> task = new BaseAsyncTask<ArrayList<DynamicObj>>(
				this, t, InterfaceFinals.INF_GET_MY_DYNAMIC_LIST, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page_dynamic + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName","zhangymessagehttpservice");
		value.put("methodName","getDynamicList");

		// userid and babyid are sent only when a user is stored. Inside this branch
		// getBabyOneData() is dereferenced without a null check, so a stored user must come with a
		// baby record.
		if (getUserData() != null)
		{
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		task.execute(value);
	}
	public void getMessageList()
	{
		// Same request shape as getDynamicList, but typed as a MessageObj list and tagged with the
		// message interface code so onSuccess can route it.
		Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class,
				MessageObj.class);
		BaseAsyncTask<ArrayList<MessageObj>> task = new BaseAsyncTask<ArrayList<MessageObj>>(
				this, t, InterfaceFinals.INF_GET_MY_MESSAGE_LIST, false);
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("page", page_message + "");
		value.put("pagesize", OtherFinals.PAGE_SIZE);
		value.put("beanName","zhangymessagehttpservice");
		value.put("methodName","getMyMessageList");

		if (getUserData() != null)
		{
			value.put("userid", getUserData().getUserid());
			value.put("babyid", getBabyOneData().getBabyid());
		}
		task.execute(value);
	}

	@Override
	protected void findView()
	{
		// The left title-bar label acts as a back button.
		this.tv_left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		tv_dynamic = (TextView) findViewById(R.id.tv_dynamic);
		tv_dynamic.setOnClickListener(this);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_message.setOnClickListener(this);
		tv_line_left = (TextView) findViewById(R.id.tv_line_left);
		tv_line_right = (TextView) findViewById(R.id.tv_line_right);
		lv_dynamic = (PullToRefreshListView) findViewById(R.id.lv_dynamic);
		mList_dynamic = new ArrayList<DynamicObj>();
		adapter_dynamic = new DynamicAdapter(InformationActivity.this, mList_dynamic);
		lv_dynamic.setAdapter(adapter_dynamic);
		lv_dynamic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				// Pull-down restarts at page 1, which makes onSuccess clear the list before adding
				// the response.
				page_dynamic = 1;
				getDynamicList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{
				// Pull-up asks for the next page; if the request fails, onFail moves the counter
				// back.
				page_dynamic++;
				getDynamicList();
			}
		});

		adapter_dynamic.setOnCustomListener(new OnCustomListener()
		{

			@Override
			public void onCustomerListener(View v, int position)
			{
				switch (v.getId())
				{
					case R.id.ll_type1:
						/**
						 * 1、2、4 跳转到图片详情，3、5 跳转到问答详情
						 */
						String type=mList_dynamic.get(position).getType();
						// Types 1, 2 and 4 open the album detail, with the photo news id placed in
						// the question id field. Types 3 and 5 open the question detail with the
						// row's question, user and baby ids. Any other type does nothing.
						if("1".equals(type)||"2".equals(type)||"4".equals(type))
						{
							QuestionObj QObj=new QuestionObj();
							QObj.setQuestionid(mList_dynamic.get(position).getPhotonewsid());
							QObj.setIsapp("1");
							startActivity(AlbumsDetialActivity.class,QObj );
						}else if("3".equals(type)||"5".equals(type))
						{
							QuestionObj QObj=new QuestionObj();
							DynamicObj DObj=mList_dynamic.get(position);
							QObj.setQuestionid(DObj.getQuestionid());
							QObj.setUserid(DObj.getUsercid());
							QObj.setBabyid(DObj.getBabycid());
							QObj.setIsapp("1");
							startActivity(QuestionDetailActivity.class, QObj);
						}

						break;
					/**
					 * 跳转到问答详情
					 */
					case R.id.ll_type2:
						QuestionObj QObj=new QuestionObj();
						DynamicObj DObj=mList_dynamic.get(position);
						QObj.setQuestionid(DObj.getQuestionid());
						QObj.setUserid(DObj.getUsercid());
						QObj.setBabyid(DObj.getBabycid());
						QObj.setIsapp("1");
						startActivity(QuestionDetailActivity.class, QObj);
						break;
					/**
					 * 跳转到他人详情
					 */
					case R.id.ll_type3:
						// Opens another user's page from the row's useraid and babyaid.
						BabyListObj obj=new BabyListObj();
						obj.setUserid(mList_dynamic.get(position).getUseraid());
						obj.setBabyid(mList_dynamic.get(position).getBabyaid());
						obj.setIsapp("1");
						startActivity(HisInformationActivity.class,obj);
						break;
					default:
						break;
				}

			}
		});
		lv_message = (PullToRefreshListView) findViewById(R.id.lv_message);
		mList_message = new ArrayList<MessageObj>();
		adapter_message = new MessageAdapter(InformationActivity.this, mList_message);
		lv_message.setAdapter(adapter_message);
		lv_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				page_message = 1;
				getMessageList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{
				page_message++;
				getMessageList();
			}
		});
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3)
			{
				// The position includes the header rows of the wrapped ListView, so subtracting
				// getHeaderViewsCount gives the index in mList_message. With one header, position
				// 1 maps to index 0.
				int i = position
						- lv_message.getRefreshableView()
								.getHeaderViewsCount();
                // Clears the unread badge locally before opening the chat, redrawing only when the
                // count was not already "0".
                if(!"0".equals(mList_message.get(i).getUnreadcount()))
                {
                	mList_message.get(i).setUnreadcount("0");
                	adapter_message.notifyDataSetChanged();
                }
				
				// Builds a ChatObj of type "2" from the row's user id, baby id and baby name and
				// passes it to FeedbackActivity.
				ChatObj cObj=new ChatObj();
				cObj.setType("2");
				cObj.setUseraid(mList_message.get(i).getUserid());
				cObj.setBabyaid(mList_message.get(i).getBabyid());
				cObj.setBabyname(mList_message.get(i).getBabyname());
				cObj.setIsapp("1");
				startActivity(FeedbackActivity.class, cObj);
			}
		});
	}

	@Override
	protected void refreshView()
	{
		tv_left.setText("返回");
		tv_title.setText("动态私信");
		// The initial state matches iSMessage being false: the dynamic list is visible and the
		// message list is gone.
		lv_dynamic.setVisibility(View.VISIBLE);
		lv_message.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(BaseModel res)
	{
		// Ends the pull-to-refresh animation of whichever list the response belongs to, before the
		// data is applied.
		onCancel(res);
		switch (res.getInfCode())
		{
		/* 私信列表 */
			case InterfaceFinals.INF_GET_MY_MESSAGE_LIST:
				// After the first successful message response, switching to the message tab no
				// longer triggers a request.
				isFirst=false;
				ArrayList<MessageObj> obj_message = (ArrayList<MessageObj>) res
						.getResult();
				// Page 1 means a first load or a pull-down, so old rows are replaced; later pages
				// are appended. On page 1 with an empty result, the list ends up empty and a toast
				// is shown.
				if (page_message == 1)
				{
					mList_message.clear();
				}
				if (obj_message == null || obj_message.isEmpty())
				{
					showToast("还没有相关记录哦");
				} else
				{
					mList_message.addAll(obj_message);
				}
				adapter_message.notifyDataSetChanged();
				break;
			/* 动态列表 */
			case InterfaceFinals.INF_GET_MY_DYNAMIC_LIST:
				ArrayList<DynamicObj> obj_dynamic = (ArrayList<DynamicObj>) res
						.getResult();
				// Same replace-or-append rule as in the message branch.
				if (page_dynamic == 1)
				{
					mList_dynamic.clear();
				}
				if (obj_dynamic == null || obj_dynamic.isEmpty())
				{
					showToast("还没有相关记录哦");
				} else
				{
					mList_dynamic.addAll(obj_dynamic);
				}
				adapter_dynamic.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onFail(BaseModel res)
	{
		// onCancel is called here as well, so a failed request still stops the refresh spinner
		// before the base class handles the failure.
		if (res.getInfCode() == InterfaceFinals.INF_GET_MY_DYNAMIC_LIST)
		{
			// This undoes the page increment from the pull-up. The value is never lowered below 1.
			page_dynamic = page_dynamic > 1 ? page_dynamic - 1 : 1;
			onCancel(res);
		} else if (res.getInfCode() == InterfaceFinals.INF_GET_MY_MESSAGE_LIST)
		{
			page_message = page_message > 1 ? page_message - 1 : 1;
			onCancel(res);
		}
		super.onFail(res);
	}

	@Override
	public void onCancel(BaseModel res)
	{
		// Routes by interface code, so only the list that issued the request leaves its refreshing
		// state.
		if (res.getInfCode() == InterfaceFinals.INF_GET_MY_DYNAMIC_LIST)
		{
			lv_dynamic.onRefreshComplete();
		} else if (res.getInfCode() == InterfaceFinals.INF_GET_MY_MESSAGE_LIST)
		{
			lv_message.onRefreshComplete();
		}
		super.onCancel(res);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_dynamic:
				// Acts only when switching away from the message tab; tapping the tab that is
				// already active does nothing. The toggle below then sets iSMessage to false.
				if (iSMessage)
				{
					tv_dynamic.setTextColor(getResources().getColor(COLOR_ON));
					tv_message.setTextColor(getResources().getColor(COLOR_OFF));
					tv_line_left.setVisibility(View.VISIBLE);
					tv_line_right.setVisibility(View.INVISIBLE);
					lv_dynamic.setVisibility(View.VISIBLE);
					lv_message.setVisibility(View.GONE);
					iSMessage = iSMessage ? false : true;
				}
				break;
			case R.id.tv_message:
				if (!iSMessage)
				{
					// The message list is loaded lazily on the first tab switch rather than in
					// getData.
					if(isFirst)
					{
						getMessageList();
					}
					tv_dynamic.setTextColor(getResources().getColor(COLOR_OFF));
					tv_message.setTextColor(getResources().getColor(COLOR_ON));
					tv_line_left.setVisibility(View.INVISIBLE);
					tv_line_right.setVisibility(View.VISIBLE);
					lv_dynamic.setVisibility(View.GONE);
					lv_message.setVisibility(View.VISIBLE);
					iSMessage = iSMessage ? false : true;
				}
				break;

		}

	}

}
