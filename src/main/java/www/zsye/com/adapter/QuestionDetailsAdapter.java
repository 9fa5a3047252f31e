/*
 * Binds the replies to one question as list rows. getView reuses or inflates
 * lv_item_question_item, then fills the avatar, name, expert badge, accept button, like state and
 * count, time, replied-to block, delete button and content. Taps on the avatar, name, like icon,
 * replied-to block, delete button and, when enabled, the accept button all go to the one shared
 * listener with the row position, so the listener must tell them apart by the view it receives.
 * The question given at construction, together with the logged-in user data, decides whether the
 * accept button is offered.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.obj.QuestionReplyObj;
import www.zsye.com.widget.ExpressionUtil;

public class QuestionDetailsAdapter extends BaseListAdapter<QuestionReplyObj>{
	
	/**
	 * The question these replies belong to; its baby id is compared with the current user's baby
	 * to decide who may accept a reply.
	 */
	protected QuestionObj questionObj;
	
	public QuestionDetailsAdapter(Context context,ArrayList<QuestionReplyObj> list,QuestionObj questionObj){
		
		super(context, list,R.drawable.def_ordinary_users,10);
		this.questionObj = questionObj;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder  = null;
        if (convertView == null) { 
            holder  = new ViewHolder(); 
            convertView = mInflater.inflate(R.layout.lv_item_question_item, null);
            holder.iv_item_head = (ImageView) convertView.findViewById(R.id.iv_item_head);
            holder.tv_reply_expert = (ImageView) convertView.findViewById(R.id.tv_reply_expert); 
            holder.iv_reply_like = (ImageView) convertView.findViewById(R.id.iv_reply_like); 
            holder.tv_reply_name = (TextView) convertView.findViewById(R.id.tv_reply_name); 
            holder.tv_reply_adopt = (TextView) convertView.findViewById(R.id.tv_reply_adopt); 
            holder.tv_reply_number = (TextView) convertView.findViewById(R.id.tv_reply_number);  
            holder.tv_reply_time = (TextView) convertView.findViewById(R.id.tv_reply_time);  
            holder.tv_be_reply = (TextView) convertView.findViewById(R.id.tv_be_reply); 
            holder.tv_reply_content = (TextView) convertView.findViewById(R.id.tv_reply_content);  
            holder.tv_item_delete = (TextView) convertView.findViewById(R.id.tv_item_delete);  
            holder.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
            convertView.setTag(holder);    
        }else { 
	        holder = (ViewHolder) convertView.getTag(); 
        } 
        
        QuestionReplyObj mObj = mList.get(position);
        
        // The avatar URL is the server base, then "/zhangy", then the replier's relative picture
        // path.
        ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy"+mObj.getSpicurl(), holder.iv_item_head,options);
        
        // Each click handler captures the final position and forwards the tapped view with it;
        // with no listener set, taps do nothing.
        holder.iv_item_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onCustomerListener(v, position);
				}
			}
		});
		
		holder.tv_reply_name.setText(mObj.getBabyaname());
		holder.tv_reply_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onCustomerListener(v, position);
				}
			}
		});
        
		// Only user type "2" shows the expert badge.
		if("2".equals(mObj.getUseratype())){
			holder.tv_reply_expert.setVisibility(View.VISIBLE);
		}else{
			holder.tv_reply_expert.setVisibility(View.GONE);
		}
		
		// Recostatus "1" means the question already has an accepted reply, and then the button is
		// never clickable: only a reply with isreco "1" keeps the accepted label, and the rest
		// hide it. The listener is cleared because a recycled row may still hold the one set in
		// the last branch.
		if("1".equals(mObj.getRecostatus())){
			
			holder.tv_reply_adopt.setOnClickListener(null);
			
			if("1".equals(mObj.getIsreco())){
				holder.tv_reply_adopt.setVisibility(View.VISIBLE);
				holder.tv_reply_adopt.setText("已采纳");
			}else {
				holder.tv_reply_adopt.setVisibility(View.GONE);
			}
		}else if ( getUserData()==null		// 用户没有登录 或者 是普通用户(非妈妈)
				|| TextUtils.isEmpty(questionObj.getBabyid())
				|| !questionObj.getBabyid().equals(getBabyOneData().getBabyid())) {
			
			// Reached when no user is logged in, the question has no baby id, or its baby id
			// differs from the current user's baby. The emptiness check comes first, so equals is
			// never called on a null id.
			holder.tv_reply_adopt.setVisibility(View.GONE);
		}
		else {		// 已登陆 并且是提问的妈妈 才可设置采纳按钮的动作
				// Only the asking user gets a visible, clickable accept label.
				holder.tv_reply_adopt.setText("采纳");
				holder.tv_reply_adopt.setVisibility(View.VISIBLE);
				holder.tv_reply_adopt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onCustomerListener(v, position);
						}
					}
				});
			}
	        // The like icon's selected state mirrors ispraise, and only "1" selects it.
	        if("1".equals(mObj.getIspraise())){
	        	
	        	holder.iv_reply_like.setSelected(true);
	        }else {
	        	
	        	holder.iv_reply_like.setSelected(false);
	        }
	        // The listener is attached in both praise states, so a tap is forwarded whether or not
	        // the reply is already liked.
	        holder.iv_reply_like.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onCustomerListener(v, position);
					}
				}
			});	
		holder.tv_reply_number.setText(mObj.getPraisecount());	
		
		holder.tv_reply_time.setText(mObj.getAdddate());
		
		// The replied-to block shows only when both the replier's bid and the target's bid are
		// non-empty, and it displays the target's name.
		if(!TextUtils.isEmpty(mObj.getUserbid()) && !TextUtils.isEmpty(mObj.getBabybid())){
			
			holder.ll_reply.setVisibility(View.VISIBLE);
			holder.tv_be_reply.setText(mObj.getBabybname());
		}else {
			
			holder.ll_reply.setVisibility(View.GONE);
		}
		// This listener is set even while the block is GONE; a hidden view receives no taps.
		holder.ll_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onCustomerListener(v, position);
				}
			}
		});
		
		// The delete button depends on the current user's baby data (ismj "1"), not on the reply,
		// so it shows on every row or on none.
		if("1".equals(getBabyOneData().getIsmj())){
			holder.tv_item_delete.setVisibility(View.VISIBLE);
		}else {
			holder.tv_item_delete.setVisibility(View.GONE);
		}
		
		holder.tv_item_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onCustomerListener(v, position);
				}
			}
		});
		
		String reContent = mObj.getRecontent() ;
		
		// A parse failure is only printed, and the content view keeps its previous text.
		try {
			//提取表情符
			SpannableString  spannableString = ExpressionUtil.getExpressionString(mContext, reContent,OtherFinals.phizregex,holder.tv_reply_content);
			holder.tv_reply_content.setText(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	private class ViewHolder {
        
		ImageView iv_item_head,iv_reply_like,tv_reply_expert;
		TextView  tv_reply_name,tv_reply_adopt,tv_reply_number,tv_reply_time,tv_be_reply,tv_reply_content,tv_item_delete;
		LinearLayout ll_reply;
    }
}
