/*
 * Renders the home feed list, grouping articles by their request date. On each getView call it
 * reloads the read-article keys from preferences and the baby date, then decides whether the row
 * opens a new date group with a header. It then picks one of four layouts: expert text for
 * readtype "3", otherwise by picture count (none, one or two, three or more). ShowItem resets
 * every section, shows the ones for that layout and, except for expert rows, calls ShowData to
 * fill images, counters, time, favorite state, title badges and read colouring. haveRead and
 * babyDate are written in getView before ShowItem and ShowData read them, and currTime stays fixed
 * from construction.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.obj.HomeDataListObj;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.PreferencesUtil;

public class HomeFragmentAdapter extends BaseListAdapter<HomeDataListObj> {
 
	private ArrayList<String> haveRead;
	/**
	 * Formatted once when the adapter is built, so every "today" comparison in the list uses the
	 * day the adapter was created.
	 */
	private String currTime=DateUtil.format(System.currentTimeMillis(),"yyyy-MM-dd");
	private String babyDate;
	
	public HomeFragmentAdapter(Context context, ArrayList<HomeDataListObj> list) {
		super(context, list, -1);
		// The list starts empty here; getView replaces it from preferences on every call.
		if (haveRead==null||haveRead.isEmpty()) {
			haveRead = new ArrayList<String>();
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both values are re-read for every row, so changes saved elsewhere show up on the next
		// bind; the cast expects the preference to hold an ArrayList<String>, and a null result is
		// tolerated by the later null checks.
		babyDate=getBabyOneData().getBabydate();
		haveRead =  (ArrayList<String>) PreferencesUtil.getPreferences(mContext, PreferenceFinals.KEY_HAVE_READ);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_home, null);
			viewHolder.ll_home_head = (LinearLayout) convertView.findViewById(R.id.ll_home_head);
			viewHolder.ll_three_photos = (LinearLayout) convertView.findViewById(R.id.ll_three_photos);
			viewHolder.ll_details = (LinearLayout) convertView.findViewById(R.id.ll_details);
			viewHolder.ll_no_photos = (LinearLayout) convertView.findViewById(R.id.ll_no_photos);
			viewHolder.iv_one_photo = (ImageView) convertView.findViewById(R.id.iv_one_photo);
			viewHolder.iv_favorites = (ImageView) convertView.findViewById(R.id.iv_favorites);
			viewHolder.iv_phone_one = (ImageView) convertView.findViewById(R.id.iv_phone_one);
			viewHolder.iv_phone_two = (ImageView) convertView.findViewById(R.id.iv_phone_two);
			viewHolder.iv_phone_three = (ImageView) convertView.findViewById(R.id.iv_phone_three);
			viewHolder.ll_expert = (LinearLayout) convertView.findViewById(R.id.ll_expert);
			viewHolder.rl_read = (RelativeLayout) convertView.findViewById(R.id.rl_read);
			viewHolder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
			viewHolder.tv_expert = (TextView) convertView.findViewById(R.id.tv_expert);
			viewHolder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
			viewHolder.tv_titles = (TextView) convertView.findViewById(R.id.tv_titles);
			viewHolder.tv_favorites_num = (TextView) convertView.findViewById(R.id.tv_favorites_num);
			viewHolder.tv_eyes = (TextView) convertView.findViewById(R.id.tv_eyes);
			viewHolder.tv_text =(TextView) convertView.findViewById(R.id.tv_text);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_must_read = (TextView) convertView.findViewById(R.id.tv_must_read);
			viewHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			viewHolder.tv_current_size = (TextView) convertView.findViewById(R.id.tv_current_size);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// For position 0 the previous date is taken to be today; for other rows it is the previous
		// item's reqdate.
		HomeDataListObj mObj = mList.get(position);
        String lastdate = currTime;
        if(position>0){lastdate=mList.get(position-1).getReqdate();}
		boolean showHeader = false;
		// A header is shown only when count is not "-1" and the row is first or its date differs
		// from the row above. Example: rows dated A, A, B give headers on rows 0 and 2. When no
		// header is needed, tv_read and tv_must_read keep stale values, but ShowItem hides their
		// containers anyway.
		if(!("-1".equals(mObj.getCount())) && (position == 0 || !lastdate.equals(mObj.getReqdate())))
		{
			showHeader = true;
			viewHolder.tv_read.setText(mObj.getCount()+ "条");
			// The must-read label appears only on the first row, and only when that row's date
			// equals today.
			if(position == 0 && lastdate.equals(mObj.getReqdate()))
				viewHolder.tv_must_read.setVisibility(View.VISIBLE);
			else
				viewHolder.tv_must_read.setVisibility(View.GONE);
		}		
		// Expert rows ignore any pictures.
		if("3".equals(mObj.getReadtype()))
			ShowItem(viewHolder, mObj,2,showHeader,position);
		else
		{
			// getPicList must not be null; one or two pictures both use the single-image layout
			// and show only the first, while three or more use the first three.
			int picSize = mObj.getPicList().size();
			if(picSize==0){
				ShowItem(viewHolder, mObj,0,showHeader,position);
			}
			else if(picSize<=2){
				ShowItem(viewHolder, mObj,1,showHeader,position);
			}
			else
				ShowItem(viewHolder, mObj,3,showHeader,position);
		}
		return convertView;
	}
	
	/**
	 * Every section is hidden first because a recycled view may still show the layout of the item
	 * it held before; showType is 0 for no picture, 1 for one image, 2 for expert text and
	 * anything else for three images.
	 */
	public void ShowItem(ViewHolder viewHolder ,HomeDataListObj mObj,int showType,boolean showHeader,int position)
	{
		viewHolder.ll_home_head.setVisibility(View.GONE);
		viewHolder.rl_read.setVisibility(View.GONE);
		viewHolder.ll_expert.setVisibility(View.GONE);
		viewHolder.ll_three_photos.setVisibility(View.GONE);
		viewHolder.ll_details.setVisibility(View.GONE);
		viewHolder.ll_no_photos.setVisibility(View.GONE);
		viewHolder.iv_one_photo.setVisibility(View.GONE);
		if(0==showType)
		{
			viewHolder.ll_no_photos.setVisibility(View.VISIBLE);
			viewHolder.ll_details.setVisibility(View.VISIBLE);
			ShowData(viewHolder, mObj,0,position);
		}
		else if(1==showType)
		{
			viewHolder.ll_no_photos.setVisibility(View.VISIBLE);
			viewHolder.iv_one_photo.setVisibility(View.VISIBLE);
			viewHolder.ll_details.setVisibility(View.VISIBLE);
			ShowData(viewHolder, mObj,1,position);
		}
		else if(2==showType)
		{
			viewHolder.ll_expert.setVisibility(View.VISIBLE);
			viewHolder.tv_expert.setText(mObj.getContent());
			// ShowData is not called for expert rows, so the read colour is set here from the same
			// haveRead list.
			viewHolder.tv_expert.setTextColor(mContext.getResources().getColor(haveRead != null && haveRead.contains(mObj.getAcskey()) ? R.color.tc9c9c9 : R.color.t565656));
		}
		else
		{
			viewHolder.ll_no_photos.setVisibility(View.VISIBLE);
			viewHolder.ll_details.setVisibility(View.VISIBLE);
	    	viewHolder.ll_three_photos.setVisibility(View.VISIBLE);
			ShowData(viewHolder, mObj,3,position);
		}
		// The header is applied after the body; its age text runs from babyDate to this row's
		// reqdate.
		if (showHeader) {
			viewHolder.ll_home_head.setVisibility(View.VISIBLE);
			viewHolder.rl_read.setVisibility(View.VISIBLE);
			viewHolder.tv_week.setText(mObj.getReqdate() + "  "
					+ DateUtil.getWeek(mObj.getReqdate()));
			viewHolder.tv_current_size.setText("宝宝"+ DateUtil.calculateAgeWithBeginDate(babyDate, mObj.getReqdate(), 1));
		}
	}
	
	/**
	 * count is the layout type from ShowItem; only 1 and 3 load images, and type 3 needs at least
	 * three pictures, which getView guarantees. Each URL is SERVER, then "/zhangy", then the
	 * stored path.
	 */
	public void ShowData(ViewHolder viewHolder ,HomeDataListObj mObj,int count,int position)
	{
		if (1 == count) {
			ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy"+mObj.getPicList().get(0), viewHolder.iv_one_photo, options);
		} else if (3 == count) {
			ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy"+mObj.getPicList().get(0), viewHolder.iv_phone_one, options);
			ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy"+mObj.getPicList().get(1), viewHolder.iv_phone_two, options);
			ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy"+mObj.getPicList().get(2), viewHolder.iv_phone_three, options);
		}
		viewHolder.tv_from.setText(mObj.getSourcename());
		viewHolder.tv_favorites_num.setText(mObj.getCollectcount());
		viewHolder.tv_eyes.setText(mObj.getViewcount());
		viewHolder.tv_text.setText(mObj.getCommentcount());
		// Same-day items show a time of day from addminute; older ones show the day gap plus "天前";
		// an empty reqdate leaves the text blank.
		if(currTime.equals(mObj.getReqdate())){
			viewHolder.tv_time.setText(DateUtil.getTimeOfDay(mObj.getAddminute()));
		}else {
			if (!TextUtils.isEmpty(mObj.getReqdate())) {
				viewHolder.tv_time.setText(DateUtil.getGapCount(mObj.getReqdate(), currTime) +"天前");
			} else {
				viewHolder.tv_time.setText("");
			}
		}
		// Only an exact "0" leaves the favorite icon unselected; any other value, including null,
		// marks it selected.
		if ("0".equals(mObj.getIscollect())) {
			viewHolder.iv_favorites.setSelected(false);
		} else {
			viewHolder.iv_favorites.setSelected(true);
		}
		// Each flag appends a space and covers it with an icon span, so icons follow the title in
		// the order hot, recommended, new. Example: a 5-character subject with ishot and isnew set
		// gets spans over 5–6 and 6–7.
		SpannableStringBuilder msp = new SpannableStringBuilder(mObj.getSubject());
        if("1".equals(mObj.getIshot())){
        	 msp.append(" ");			   
        	msp.setSpan(new ImageSpan(mContext,R.drawable.ic_heat),msp.length()-1,msp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);      	
        }
        if("1".equals(mObj.getIsreco())){
       	 msp.append(" ");		   
       	msp.setSpan(new ImageSpan(mContext,R.drawable.ic_promotion),msp.length()-1,msp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);      	
        }
        if("1".equals(mObj.getIsnew())){
       	 msp.append(" ");		  
       	msp.setSpan(new ImageSpan(mContext,R.drawable.ic_new),msp.length()-1,msp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);      	
        }
		viewHolder.tv_titles.setText(msp);
		// Scans the whole list without stopping at the first match; getAcskey must be non-null
		// whenever haveRead has entries.
		boolean isRead = false;
		//判断是否是已经看过的文章
		if(haveRead!=null&&!haveRead.isEmpty()){
			for (int i = 0; i < haveRead.size(); i++) {
				if(mObj.getAcskey().equals(haveRead.get(i))){
					isRead = true;
				}
			}
		}
		// Read articles are drawn grey in both the title and expert text, unread ones dark.
		if(isRead){
			viewHolder.tv_expert.setTextColor(mContext.getResources().getColor(R.color.tc9c9c9));
			viewHolder.tv_titles.setTextColor(mContext.getResources().getColor(R.color.tc9c9c9));
		}else{
			viewHolder.tv_expert.setTextColor(mContext.getResources().getColor(R.color.t565656));
		    viewHolder.tv_titles.setTextColor(mContext.getResources().getColor(R.color.t565656));
		}
	}


	
	/**
	 * Caches the child views found at inflation, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		private LinearLayout ll_home_head;//每日必读 刷新条目
		private LinearLayout ll_three_photos,ll_no_photos;// 有三张图的item
		private LinearLayout ll_details;
		private ImageView iv_one_photo;// 只有一张图的item
		private LinearLayout ll_expert;
		private RelativeLayout rl_read;//必读时间条目
		private TextView tv_read,tv_expert,tv_from,tv_titles,tv_favorites_num,tv_eyes,tv_text,tv_time,tv_must_read,
		tv_week,tv_current_size;
		private ImageView  iv_favorites,iv_phone_one, iv_phone_two, iv_phone_three;
	
		
	}

}
