/*
 * Shows comment messages as a two-sided chat list. Each row holds an own-side bubble and an
 * other-side bubble, and only one of them is visible. getView picks the side from the adapter's
 * type and the message's user data, loads the avatar through ImageLoader and renders the content
 * with expression images via ExpressionUtil. Own-side avatars use the inherited options. The
 * rounded option built here is used only for the other side under type "1".
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.ChatObj;
import www.zsye.com.widget.ExpressionUtil;

/**
 * 评论adapter
 */
public class chatAdapter extends BaseListAdapter<ChatObj> {
	protected Context mContext;
	/**
	 * Defaults to "1", but the constructor always overwrites it, so a null argument sends every
	 * row down the branch for types other than "1".
	 */
	protected String type = "1";
	protected DisplayImageOptions option;

	public chatAdapter(Context context, ArrayList<ChatObj> list, String type) {
		super(context, list, R.drawable.def_ordinary_users, 10);
		this.mContext = context;
		this.type = type;
		// option caches in memory and on disk, decodes in RGB_565 and rounds corners with radius
		// 10. ic_customer appears while loading, for an empty URI and on failure.
		option = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(R.drawable.ic_customer)
				.resetViewBeforeLoading(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.ic_customer)
				.showImageOnFail(R.drawable.ic_customer).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10)).build();

	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_chat, null);
			viewHolder.ll_others = (LinearLayout) convertView
					.findViewById(R.id.ll_others);
			viewHolder.ll_own = (LinearLayout) convertView
					.findViewById(R.id.ll_own);
			viewHolder.iv_other_head = (ImageView) convertView
					.findViewById(R.id.iv_other_head);
			viewHolder.iv_own_head = (ImageView) convertView
					.findViewById(R.id.iv_own_head);
			viewHolder.tv_other_content = (TextView) convertView
					.findViewById(R.id.tv_other_content);
			viewHolder.tv_own_content = (TextView) convertView
					.findViewById(R.id.tv_own_content);
			viewHolder.tv_feed_time = (TextView) convertView
					.findViewById(R.id.tv_feed_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChatObj mObj = mList.get(position);
		// Only the branch for types other than "1" reads currentBaby, comparing its user and baby
		// ids with the message's.
		BabyListObj currentBaby = getBabyOneData();
		viewHolder.tv_feed_time.setText(mObj.getAdddate());
		SpannableString spannableString = null;
		String content = mObj.getContent();
		// With type "1" the side depends on usertype, and "2" goes on the own side. Other types
		// put a message on the own side only when both its user id and baby id match currentBaby.
		// The same user with another baby lands on the other side.
		if ("1".equals(type)) {
			if ("2".equals(mObj.getUsertype())) {
				viewHolder.ll_others.setVisibility(View.GONE);
				viewHolder.ll_own.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						InterfaceFinals.SERVER + "/files" + mObj.getSpicurl(),
						viewHolder.iv_own_head, options, null);
				// ExpressionUtil receives the content, the regex from OtherFinals.phizregex and
				// the target TextView. Any exception is printed, and the row is still returned.
				try {
					spannableString = ExpressionUtil.getExpressionString(
							mContext, content, OtherFinals.phizregex,
							viewHolder.tv_own_content);
					viewHolder.tv_own_content.setText(spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				viewHolder.ll_others.setVisibility(View.VISIBLE);
				viewHolder.ll_own.setVisibility(View.GONE);
				// no URI: the rounded placeholder image is shown
				ImageLoader.getInstance().displayImage(
						null, viewHolder.iv_other_head,
						option, null);
				try {
					spannableString = ExpressionUtil.getExpressionString(
							mContext, content, OtherFinals.phizregex,
							viewHolder.tv_other_content);
					viewHolder.tv_other_content.setText(spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// equals is called on currentBaby's ids, so this branch needs a non-null currentBaby
			// with non-null user and baby ids. A null id on the message only gives a mismatch.
			if (currentBaby.getUserid().equals(mObj.getUseraid())
					&& currentBaby.getBabyid().equals(mObj.getBabyaid())) {
				viewHolder.ll_others.setVisibility(View.GONE);
				viewHolder.ll_own.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						InterfaceFinals.SERVER + "/files" + mObj.getSpicurl(),
						viewHolder.iv_own_head, options, null);
				try {
					spannableString = ExpressionUtil.getExpressionString(
							mContext, content, OtherFinals.phizregex,
							viewHolder.tv_own_content);
					viewHolder.tv_own_content.setText(spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				viewHolder.ll_others.setVisibility(View.VISIBLE);
				viewHolder.ll_own.setVisibility(View.GONE);
				// Outside type "1", the other side loads the sender's avatar with the inherited
				// options. Under type "1" it shows only the rounded placeholder.
				ImageLoader.getInstance().displayImage(
						InterfaceFinals.SERVER + "/files" + mObj.getSpicurl(),
						viewHolder.iv_other_head, options, null);
				try {
					spannableString = ExpressionUtil.getExpressionString(
							mContext, content, OtherFinals.phizregex,
							viewHolder.tv_other_content);
					viewHolder.tv_other_content.setText(spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		LinearLayout ll_others, ll_own;
		ImageView iv_other_head, iv_own_head;
		TextView tv_other_content, tv_own_content, tv_feed_time;
	}
}
