/*
 * Binds class-circle notices to list rows, each row holding three alternative layouts of which one
 * is shown per item type. Type "6" uses the second layout for a question and answer, type "7" the
 * third for a friend request, and any other type the first, which also varies its comment area and
 * nested picture grid for types "1" to "5". Because rows are recycled, each branch also clears the
 * text, and hands an empty address to the images, of the layouts it hides. All three layouts
 * report taps to the shared listener with the row position.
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
import www.zsye.com.obj.DynamicObj;
import www.zsye.com.util.DateUtil;
import www.zsye.com.widget.ExpressionUtil;
import www.zsye.com.widget.NoScrollGridView;

/**
 * 班级圈数据适配器
 */
public class DynamicAdapter extends BaseListAdapter<DynamicObj> {
	/**
	 * 有参构造
	 *
	 * @param context 上下文
	 * @param list    数据集合
	 */
	public DynamicAdapter(Context context, ArrayList<DynamicObj> list) {
		// Gives the base adapter the context, the list and a drawable resource used alongside the
		// shared image options.
		super(context, list, R.drawable.def_ordinary_users);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// All three layouts live in one inflated row, so every child view is looked up once here
		// and cached in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_dynamic, null);
			viewHolder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
			viewHolder.tv_time1 = (TextView) convertView.findViewById(R.id.tv_time1);
			viewHolder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
			viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			viewHolder.tv_hint2 = (TextView) convertView.findViewById(R.id.tv_hint2);
			viewHolder.tv_time2 = (TextView) convertView.findViewById(R.id.tv_time2);
			viewHolder.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
			viewHolder.tv_name3 = (TextView) convertView.findViewById(R.id.tv_name3);
			viewHolder.tv_hint3 = (TextView) convertView.findViewById(R.id.tv_hint3);
			viewHolder.tv_layout = (TextView) convertView.findViewById(R.id.tv_layout);
			viewHolder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
			viewHolder.iv_pic3 = (ImageView) convertView.findViewById(R.id.iv_pic3);
			viewHolder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			viewHolder.ll_type1 = (LinearLayout) convertView.findViewById(R.id.ll_type1);
			viewHolder.ll_type2 = (LinearLayout) convertView.findViewById(R.id.ll_type2);
			viewHolder.ll_type3 = (LinearLayout) convertView.findViewById(R.id.ll_type3);
			viewHolder.gv_baby = (NoScrollGridView) convertView.findViewById(R.id.gv_baby);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DynamicObj obj = mList.get(position);
		String type=obj.getType();
		// Type "6" shows only the second layout, and both the comment area and tv_layout are
		// hidden.
		if("6".equals(type)){
			viewHolder.ll_type1.setVisibility(View.GONE);
			viewHolder.ll_type2.setVisibility(View.VISIBLE);
			viewHolder.ll_type3.setVisibility(View.GONE);
			viewHolder.ll_comment.setVisibility(View.GONE);
			viewHolder.tv_layout.setVisibility(View.GONE);
			viewHolder.tv_hint2.setText(obj.getContent());
			// The source and target patterns differ only in the seconds field.
			viewHolder.tv_time2.setText(DateUtil.format( obj.getAdddate(),"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
			viewHolder.tv_answer.setText("我的回答："+obj.getContents());
			
			// The first and third layouts are hidden here; their views are emptied so a later
			// reuse starts blank.
			ImageLoader.getInstance().displayImage("", viewHolder.iv_pic1, options);
			viewHolder.tv_name1.setText("");
			viewHolder.tv_time1.setText("");
			viewHolder.tv_message.setText("");
			viewHolder.tv_zan.setText("");
			viewHolder.tv_comment.setText("");
			
			ImageLoader.getInstance().displayImage("", viewHolder.iv_pic3, options);
			viewHolder.tv_name3.setText("");
			viewHolder.tv_hint3.setText("");

		}else if ("7".equals(type)) {
			// Type "7" shows only the third layout, with the other item's picture and name and a
			// fixed friend-request hint.
			viewHolder.ll_type1.setVisibility(View.GONE);
			viewHolder.ll_type2.setVisibility(View.GONE);
			viewHolder.ll_type3.setVisibility(View.VISIBLE);
			viewHolder.ll_comment.setVisibility(View.GONE);
			viewHolder.tv_layout.setVisibility(View.GONE);
			String spicurl = obj.getSpicurl();
			// The address is the server base, "/zhangy" and the item's path, so a path of "/h.jpg"
			// loads SERVER + "/zhangy/h.jpg".
			ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy"+spicurl,
					viewHolder.iv_pic3, options);
			viewHolder.tv_name3.setText(obj.getBabyaname());
			viewHolder.tv_hint3.setText("添加你为好友，点击查看详情");
			
			// The second and first layouts are emptied for the same reuse reason as in the type
			// "6" branch.
			viewHolder.tv_hint2.setText("");
			viewHolder.tv_time2.setText("");
			viewHolder.tv_answer.setText("");
			
			ImageLoader.getInstance().displayImage("", viewHolder.iv_pic1, options);
			viewHolder.tv_name1.setText("");
			viewHolder.tv_time1.setText("");
			viewHolder.tv_message.setText("");
			viewHolder.tv_zan.setText("");
			viewHolder.tv_comment.setText("");

		}else {
			// Every other type uses the first layout; the nested checks below pick its comment
			// text and grid adapter.
			viewHolder.ll_type1.setVisibility(View.VISIBLE);
			viewHolder.ll_type2.setVisibility(View.GONE);
			viewHolder.ll_type3.setVisibility(View.GONE);
			String spicurl = obj.getSpicurl();
			ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy"+spicurl,
					viewHolder.iv_pic1, options);
			viewHolder.tv_name1.setText(obj.getBabyaname());
		
			// The time uses the same two patterns as type "6", so both layouts show it without
			// seconds.
			viewHolder.tv_time1.setText(DateUtil.format( obj.getAdddate(),"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
			
			// The message line is the second name, a full-width colon, then the contents, e.g.
			// name "A" and contents "hi" give "A：hi".
			String contents=obj.getBabybname()+"："+obj.getContents();
			String content=obj.getContent();
			// Both texts share one try, so if the first parse throws, the second view is not
			// updated either.
			try {
				SpannableString sb_contents= ExpressionUtil.getExpressionString(mContext,contents,OtherFinals.phizregex,viewHolder.tv_message);
				viewHolder.tv_message.setText(sb_contents);
				SpannableString sb_content=ExpressionUtil.getExpressionString(mContext,content,OtherFinals.phizregex,viewHolder.tv_zan);
				viewHolder.tv_zan.setText(sb_content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Type "1" hides the comment area and fills the grid from the photo list.
			if ("1".equals(obj.getType())) {
				viewHolder.tv_comment.setText("");
				viewHolder.ll_comment.setVisibility(View.GONE);
				viewHolder.tv_layout.setVisibility(View.GONE);
				InformationBabyAdapter babyadapter = new InformationBabyAdapter(
						mContext, obj.getPhotoList());
				viewHolder.gv_baby.setAdapter(babyadapter);
			} else if ("2".equals(obj.getType())) {
				// Type "2" shows the comment area with a fixed caption and, like type "1", fills
				// the grid from the photo list.
				viewHolder.tv_comment.setText("评论了你的照片");
				viewHolder.ll_comment.setVisibility( View.VISIBLE);
				viewHolder.tv_layout.setVisibility(View.VISIBLE);
				InformationBabyAdapter babyadapter = new InformationBabyAdapter(
						mContext, obj.getPhotoList());
				
				viewHolder.gv_baby.setAdapter(babyadapter);
			} else if ("3".equals(obj.getType())) {
				// Types "3" and "4" prefix the reply text with a fixed caption and run it through
				// the emoticon parser.
				String replay ="回复了你的评论："+ obj.getReplay();
				try {
					SpannableString sb= ExpressionUtil.getExpressionString(mContext,replay,OtherFinals.phizregex,viewHolder.tv_comment);
					viewHolder.tv_comment.setText(sb);
				} catch (Exception e) {
					e.printStackTrace();
				}
				viewHolder.ll_comment.setVisibility(View.VISIBLE);
				viewHolder.tv_layout.setVisibility(View.VISIBLE);
				// Types "3" and "5" fill the grid from the picture list with the question adapter;
				// types "1", "2" and "4" use the photo list with the baby adapter.
				InformationQaAdapter qaadapter = new InformationQaAdapter(
						mContext, obj.getPicList());
				viewHolder.gv_baby.setAdapter(qaadapter);
			} else if ("4".equals(obj.getType())) {
				String replay ="回复了你的回复："+ obj.getReplay();
				try {
					SpannableString sb= ExpressionUtil.getExpressionString(mContext,replay,OtherFinals.phizregex,viewHolder.tv_comment);
					viewHolder.tv_comment.setText(sb);
				} catch (Exception e) {
					e.printStackTrace();
				}
				viewHolder.ll_comment.setVisibility(View.VISIBLE);
				viewHolder.tv_layout.setVisibility(View.VISIBLE);
				InformationBabyAdapter babyadapter = new InformationBabyAdapter(
						mContext, obj.getPhotoList());
				viewHolder.gv_baby.setAdapter(babyadapter);
			} else if ("5".equals(obj.getType())) {
				// Type "5" shows a fixed caption without reply text.
				viewHolder.tv_comment.setText("回复了你的提问");
				viewHolder.ll_comment.setVisibility(View.VISIBLE);
				viewHolder.tv_layout.setVisibility(View.VISIBLE);
				InformationQaAdapter qaadapter = new InformationQaAdapter(
						mContext, obj.getPicList());
				viewHolder.gv_baby.setAdapter(qaadapter);
			}
			
			// After the first-layout branches, the second and third layouts are emptied so no
			// earlier item's text remains.
			viewHolder.tv_hint2.setText("");
			viewHolder.tv_time2.setText("");
			viewHolder.tv_answer.setText("");
			
			ImageLoader.getInstance().displayImage("", viewHolder.iv_pic3, options);
			viewHolder.tv_name3.setText("");
			viewHolder.tv_hint3.setText("");
		}
		
		// The three layouts get listeners on every bind, replacing the ones from the previous item
		// so the captured position is current.
		viewHolder.ll_type1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		viewHolder.ll_type2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		viewHolder.ll_type3.setOnClickListener(new View.OnClickListener() {
			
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
	 * Groups the views of all three layouts: names ending in 1 belong to the first, 2 to the
	 * second, 3 to the third, plus the shared grid and comment area.
	 */
	private class ViewHolder {
		private ImageView iv_pic1, iv_pic3;
		private TextView tv_name1, tv_time1, tv_zan, tv_comment, tv_message;
		private TextView tv_hint2, tv_time2, tv_answer;
		private TextView tv_name3, tv_hint3;
		private LinearLayout ll_type1, ll_type2, ll_type3, ll_comment;
		private NoScrollGridView gv_baby;
		private TextView tv_layout;
	}
}
