/*
 * Binds track-detail comments to list rows: the commenter's portrait and name, an optional reply
 * target, time, emoticon-rendered content and a delete control. Rows are reused through a
 * ViewHolder tag, and every bind resets visibility and listeners so a recycled row shows only the
 * current item's state. Clicks on the reply target, the delete control and the whole material area
 * all go to the shared listener with the clicked view and row position. The delete control's
 * visibility follows a flag from getBabyOneData(), not the comment.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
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
import www.zsye.com.obj.DetailCommentsObj;
import www.zsye.com.widget.ExpressionUtil;

/**
 * 轨迹详情列表适配器
 * 
 */
public class DetailsTodayAdapter extends BaseListAdapter<DetailCommentsObj> {

	/**
	 * 有参构造
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            数据集合
	 */
	public DetailsTodayAdapter(Context context,
			ArrayList<DetailCommentsObj> list) {
		// Passes a drawable resource and the extra value 10 to the base adapter constructor.
		super(context, list, R.drawable.def_ordinary_users, 10);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// First-time rows look up all eight child views and store them in the tag; recycled rows
		// reuse them.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_details, null);
			viewHolder.iv_comment_head = (ImageView) convertView
					.findViewById(R.id.iv_comment_head);
			viewHolder.tv_reply = (TextView) convertView
					.findViewById(R.id.tv_reply);
			viewHolder.tv_be_reply = (TextView) convertView
					.findViewById(R.id.tv_be_reply);
			viewHolder.tv_huifu = (TextView) convertView
					.findViewById(R.id.tv_huifu);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_item_delete=(TextView) convertView.findViewById(R.id.tv_item_delete);
			viewHolder.ll_material=(LinearLayout) convertView.findViewById(R.id.ll_material);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DetailCommentsObj mObj = mList.get(position);
		ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + mObj.getSpicurl(),
				viewHolder.iv_comment_head, options);
		// 回复人名字
		viewHolder.tv_reply.setText(mObj.getBabyaname());
		// 评论类型为2时显示被回复人
		if ("2".equals(mObj.getCommenttype())) {
			// Type "2" is a reply, so the label and the replied-to name are both shown and the
			// name becomes clickable.
			viewHolder.tv_huifu.setVisibility(View.VISIBLE);
			viewHolder.tv_be_reply.setText(mObj.getBabybname());
			viewHolder.tv_be_reply.setVisibility(View.VISIBLE);
			// A fresh listener per bind captures this row's position, replacing the one from the
			// item the recycled row last showed.
			viewHolder.tv_be_reply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCustomerListener(v, position);
					}
				}
			});

		} else {
			viewHolder.tv_huifu.setVisibility(View.GONE);
			viewHolder.tv_be_reply.setVisibility(View.GONE);
			// Removing the listener keeps a hidden, recycled name view from reporting a click for
			// an earlier item.
			viewHolder.tv_be_reply.setOnClickListener(null);
		}
		viewHolder.tv_time.setText(mObj.getAdddate());
		// ismj为1时显示删除按钮
		String ismj=getBabyOneData().getIsmj();
		// "1" shows the delete control; any other value, null included, hides it, while its click
		// listener is still attached below.
		if("1".equals(ismj)){
			viewHolder.tv_item_delete.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_item_delete.setVisibility(View.GONE);
			
		}
		// The listener is attached whatever the visibility, so it only fires when the control is
		// shown.
		viewHolder.tv_item_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		String reContent = mObj.getRecontent();
		// If emoticon parsing throws, the trace is printed and the content view is not updated on
		// this bind.
		try {
			SpannableString sb = ExpressionUtil.getExpressionString(mContext,
					reContent, OtherFinals.phizregex,
					viewHolder.tv_content);
			viewHolder.tv_content.setText(sb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The whole material block reports taps, letting the listener tell it apart from the other
		// controls by the view passed in.
		viewHolder.ll_material.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the portrait, the reply and time text views, the delete control and the tappable
	 * material block.
	 */
	private class ViewHolder {

		ImageView iv_comment_head;
		TextView tv_reply, tv_be_reply,tv_huifu;
		TextView tv_time, tv_content,tv_item_delete;
		LinearLayout ll_material;
	}
}
