/*
 * Shows message rows with an unread dot, a picture, the baby name, the content and a relative age
 * such as "刚刚", minutes, hours or days ago. Views are recycled through a ViewHolder, and images
 * load asynchronously from SERVER, then "/zhangy", then spicurl.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.obj.MessageObj;
import www.zsye.com.util.DateUtil;

public class MessageAdapter extends BaseListAdapter<MessageObj> {

	public MessageAdapter(Context context, ArrayList<MessageObj> list){
		super(context, list, R.drawable.def_ordinary_users);
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_message_list, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);	
			viewHolder.iv_point = (ImageView) convertView.findViewById(R.id.iv_point);
			viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);	
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MessageObj obj = mList.get(position);
		// Only an exact "0" hides the dot; INVISIBLE keeps its space so the row layout does not
		// shift.
		if ("0".equals(obj.getUnreadcount())) {
			viewHolder.iv_point.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.iv_point.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + obj.getSpicurl(), viewHolder.iv_pic,options);
		viewHolder.tv_name.setText(obj.getBabyname());
		viewHolder.tv_content.setText(obj.getContent());
		
		// Division by -1000 turns the interval into seconds with its sign flipped, and the
		// thresholds below read the result as seconds elapsed. Example: 150 gives 150/60 = 2,
		// shown as "2分钟前"; 5000 gives 5000/3600 = 1, shown as "1小时前". Any negative value falls
		// into the first branch and shows "刚刚".
		long time = DateUtil.getIntervalTime(obj.getAdddate(), "yyyy-MM-dd HH:mm:ss")/-1000;
		if(time<60)
		{
			viewHolder.tv_time.setText("刚刚");
		}
		else if(time<60*60)
		{
			viewHolder.tv_time.setText((int)(time/60)+"分钟前");
		}
		else if(time<60*60*24)
		{
			viewHolder.tv_time.setText((int)(time/60/60)+"小时前");
		}
		else
			viewHolder.tv_time.setText((int)(time/60/60/24)+"天前");
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_name, tv_content,tv_time;
		private ImageView iv_point,iv_pic;
	}

}
