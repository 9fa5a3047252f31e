/*
 * Binds question objects to rows of a Q&A list. getView inflates lv_item_qa or reuses a recycled
 * row's ViewHolder, then builds an info line from the baby's sex code and age at posting. It also
 * sets the reply flag, the title with expression images, the posting time, reward coins, resolved
 * state and comment count. The type string given at construction picks the layout: "1" shows the
 * portrait and name in their own views, while any other value hides both and puts the name in
 * front of the info text.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.util.DateUtil;
import www.zsye.com.widget.ExpressionUtil;

@SuppressLint("InflateParams") 
public class QAAdapter extends BaseListAdapter<QuestionObj>{
	
	/**
	 * Layout mode; only "1" is special, and every other value, including this default, takes the
	 * compact branch in getView.
	 */
	private String type = "0";

	public QAAdapter(Context context,ArrayList<QuestionObj> list,String type){
		
		super(context, list,R.drawable.def_big_ordinary_users,10);
		this.type = type;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder  = null;
        if (convertView == null) { 
            holder  = new ViewHolder(); 
            convertView = mInflater.inflate(R.layout.lv_item_qa, null);
        	holder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
        	holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info); 
        	holder.tv_reply_flag = (TextView) convertView.findViewById(R.id.tv_reply_flag); 
        	holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content); 
        	holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time); 
        	holder.iv_coin = (ImageView) convertView.findViewById(R.id.iv_coin); 
        	holder.tv_coin = (TextView) convertView.findViewById(R.id.tv_coin); 
        	holder.tv_unresolved = (TextView) convertView.findViewById(R.id.tv_unresolved); 
        	holder.tv_resolved = (TextView) convertView.findViewById(R.id.tv_resolved); 
        	holder.tv_chat_num = (TextView)convertView.findViewById(R.id.tv_chat_num);
        	holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);    
        }else { 
	        holder = (ViewHolder) convertView.getTag(); 
        } 
        
        QuestionObj obj = mList.get(position);
        
        // The sex code picks the label: "1" gives prince, "0" princess, and anything else, null
        // included, gives unknown. The constant-first equals lets a null code reach the else
        // branch instead of throwing. Each label ends in two spaces that separate it from the age.
        String info = "";
        

		if("1".equals(obj.getBabysex())){
			info += "王子  ";
		}else if("0".equals(obj.getBabysex())){
			info += "公主  ";
		}else {
			info += "未知  ";
		}
		
        String birthDate = obj.getBabydate();
        String addDate = obj.getAdddate();
		// The age runs from the birth date up to the question's add date, so it shows how old the
		// baby was when the question was posted. Appending the builder to a String keeps only its
		// text, so any spans are dropped.
		SpannableStringBuilder age_String = DateUtil.calculateAgeWithBeginDate(birthDate,addDate, 1);
		info += age_String;

		if("1".equals(type)){
			
			holder.tv_name.setText(""+obj.getBabyname());
			// The portrait URL is the server base, then "/zhangy", then the relative picture path
			// from the question.
			ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy"+obj.getSpicurl(), holder.iv_portrait,options);
			holder.tv_info.setText(info);
		}else {
			
			holder.iv_portrait.setVisibility(View.GONE);
			holder.tv_name.setVisibility(View.GONE);
			// In compact mode the name leads the line, so name "Tom" with sex "1" becomes "Tom ",
			// the prince label and the age.
			holder.tv_info.setText(obj.getBabyname()+" "+info);
		}
		
		if("1".equals(obj.getIsanswer())){
			holder.tv_reply_flag.setVisibility(View.VISIBLE);
		}else {
			holder.tv_reply_flag.setVisibility(View.GONE);
		}
 		
		// A parsing failure is printed and skipped, and the content view keeps whatever text it
		// had before.
		try {
			//提取表情符
			SpannableString spannableString = ExpressionUtil.getExpressionString(mContext, obj.getTitle(),OtherFinals.phizregex,holder.tv_content);
			holder.tv_content.setText(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reformats the add date to drop seconds, keeping the date with hours and minutes.
		holder.tv_time.setText(DateUtil.format(obj.getAdddate(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm"));
		
		// Only score "0" hides the coin icon and amount, using INVISIBLE so they keep their space.
		// Any other value shows both and prints the score as text.
		if("0".equals(obj.getScore())){
			holder.iv_coin.setVisibility(View.INVISIBLE);
			holder.tv_coin.setVisibility(View.INVISIBLE);
		}else {
			holder.iv_coin.setVisibility(View.VISIBLE);
			holder.tv_coin.setVisibility(View.VISIBLE);
			holder.tv_coin.setText(""+obj.getScore());
		}
		
		// Only status "0" shows the unresolved label; every other value shows the resolved label
		// instead.
		if("0".equals(obj.getStatus())){
			holder.tv_unresolved.setVisibility(View.VISIBLE);
			holder.tv_resolved.setVisibility(View.GONE);
		}else {
			holder.tv_unresolved.setVisibility(View.GONE);
			holder.tv_resolved.setVisibility(View.VISIBLE);
		}
		// Concatenation with an empty string turns the count into text whatever type it has.
		holder.tv_chat_num.setText(""+obj.getCommentcount());
		
		return convertView;
	}

	/**
	 * Caches one row's views so lookups happen only when a row is inflated.
	 */
	private class ViewHolder {
        
		ImageView iv_portrait ;
		TextView  tv_info,tv_reply_flag,tv_name;
		TextView  tv_content,tv_time;
		ImageView iv_coin;
		TextView  tv_coin;
		TextView  tv_unresolved,tv_chat_num;
		TextView  tv_resolved;
    }
}
