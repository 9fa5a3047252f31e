/*
 * Binds a list of album posts to rows that show the baby's name, the text with inline expressions,
 * the baby's age at posting, the post time, praise and comment counts, an avatar, a nested photo
 * grid and a nested comment list. The constructor reads the current baby, user and ismj value
 * once, and getView uses them to decide whether a row shows its delete button. Each clickable part
 * of a row reports to one of two callbacks. Whole-row actions go to the inherited listener with
 * the row position. Photo and comment items go to the OnAlbumListener with the row position and
 * the inner index.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.MyAlbumsObj;
import www.zsye.com.obj.UserObj;
import www.zsye.com.util.DateUtil;
import www.zsye.com.util.StrParseUtil;
import www.zsye.com.widget.ExpandableHeightListView;
import www.zsye.com.widget.ExpressionUtil;
import www.zsye.com.widget.NoScrollGridView;

public class MyImagePublishAdapter extends BaseListAdapter<MyAlbumsObj> {
	private OnAlbumListener albumListener; 
	private BabyListObj baby;
	private UserObj user;
	/**
	 * Parsed once from the baby's ismj value. Any value above zero makes the delete button visible
	 * on every post, whoever wrote it.
	 */
	private int ismj;
	public MyImagePublishAdapter(Context context, ArrayList<MyAlbumsObj> list) {
		super(context, list, R.drawable.def_big_ordinary_users, 10);
		baby = getBabyOneData();
		// getIsmj is called directly on the result, so getBabyOneData must return a baby when the
		// adapter is built.
		ismj = StrParseUtil.parseInt(baby.getIsmj());
		user = getUserData();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so that the anonymous listeners below can reach this row's grid and comment list.
		final ViewHolder h;
		if (convertView == null) {
			h = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_post, null);
			h.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			h.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			h.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			h.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			h.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			h.tv_good_num = (TextView) convertView.findViewById(R.id.tv_good_num);
			h.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
			h.iv_touxiang = (ImageView) convertView.findViewById(R.id.iv_touxiang);
			h.iv_zan = (ImageView) convertView.findViewById(R.id.iv_zan);
			h.ngv_albums_year = (NoScrollGridView) convertView.findViewById(R.id.gv_photoview);
			h.lv_comment = (ExpandableHeightListView) convertView.findViewById(R.id.lv_comment);
			h.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			h.ll_zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
			h.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		// Every listener below captures this position. Because rows are recycled, all listeners
		// are set again on each bind, so a click always reports the position the row currently
		// shows.
		MyAlbumsObj obj = mList.get(position);
		h.tv_name.setText(obj.getBabyname()); // 宝宝名
		try {
			// The pattern matches bracketed tokens of ASCII letters, digits or CJK ideographs,
			// e.g. "[微笑]". A failure is logged and the plain content is shown instead.
			SpannableString spannableString = ExpressionUtil.getExpressionString(mContext, obj.getContent(),
    				OtherFinals.phizregex, h.tv_content);
			h.tv_content.setText(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
			h.tv_content.setText(obj.getContent());
		}
		// The age is only computed when both the post date and the baby's birth date are present.
		// Otherwise the text is cleared, so a recycled row does not keep an earlier post's age.
		if (!TextUtils.isEmpty(obj.getAdddate()) && !TextUtils.isEmpty(obj.getBabydate())) {
			h.tv_age.setText(DateUtil.calculateAgeWithBeginDate(obj.getBabydate(), obj.getAdddate(), 1)); // 宝宝年龄
		} else h.tv_age.setText("");
		h.tv_time.setText(obj.getAdddate()); // 时间
        h.tv_good_num.setText(" " + obj.getPraisecount());
        h.tv_comment_num.setText(" " + obj.getCommentcount());
        // The avatar path is relative and is joined to the server base and "/app".
        ImageLoader.getInstance().displayImage(
        		InterfaceFinals.SERVER + "/app" + obj.getSpicurl(), h.iv_touxiang, options);
        // Only the exact string "1" counts as praised. Any other value, null included, deselects
        // the icon, which also resets a recycled row.
        if ("1".equals(obj.getIspraise())) {
        	h.iv_zan.setSelected(true);
        } else h.iv_zan.setSelected(false);
        // Delete is offered when ismj is above zero, or when the post's user id and baby id both
        // match the current user and baby. INVISIBLE rather than GONE keeps the row layout stable.
        if ((obj != null && ismj > 0) || 
        	(obj != null && baby != null && user != null && 
        	obj.getUserid().equals(user.getUserid()) && obj.getBabyid().equals(baby.getBabyid()))) {
        	h.tv_delete.setVisibility(View.VISIBLE);
        } else h.tv_delete.setVisibility(View.INVISIBLE);
		// A new grid adapter is built on every bind. A photo click reports the grid view, the row
		// position and the photo index.
		AlbumGridYearAdapter adapter = new AlbumGridYearAdapter(mContext, obj.getPhotoList());
		h.ngv_albums_year.setAdapter(adapter);
		h.ngv_albums_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int photoPosition, long id) {
				if (albumListener != null) {
					albumListener.onAlbumerListener(h.ngv_albums_year, position, photoPosition);
				}
			}
		}); // Gridview
		AlbumCommentAdapter comment_adapter = new AlbumCommentAdapter(mContext, obj.getCommentList());
		h.lv_comment.setAdapter(comment_adapter);
		// A comment click reports the comment list view, the row position and the comment index.
		h.lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int commentPosition, long id) {
				if (albumListener != null) {
					albumListener.onAlbumerListener(h.lv_comment, position, commentPosition);
				}
			}
		});
		// Clicks that the comment adapter raises itself are passed on with the view it reports, so
		// the receiver can tell them apart from whole-comment clicks.
		comment_adapter.setOnCustomListener(new OnCustomListener() {
			@Override
			public void onCustomerListener(View view, int commentPosition) {
				if (albumListener != null) {
					albumListener.onAlbumerListener(view, position, commentPosition);
				}
			}
		});
		// A null or empty comment list hides the list entirely, so no empty block is drawn.
		if (obj.getCommentList() == null || obj.getCommentList().isEmpty()) {
			h.lv_comment.setVisibility(View.GONE);
		} else h.lv_comment.setVisibility(View.VISIBLE);
		// ll_comment, ll_zan, iv_share, tv_delete, iv_touxiang and tv_name all send the same
		// position to the same listener. The receiver must tell them apart by the view passed in.
		h.ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		h.ll_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		h.iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		h.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		h.iv_touxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		h.tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		return convertView;
	}
	
	public void setOnAlbumListener(OnAlbumListener albumListener) {
		this.albumListener = albumListener;
	}
	
	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ViewHolder {
		private TextView tv_name, tv_content, tv_age, tv_time, tv_delete;
		private TextView tv_good_num, tv_comment_num;
		private ImageView iv_touxiang, iv_share, iv_zan;
		private NoScrollGridView ngv_albums_year;
		private ExpandableHeightListView lv_comment;
		private LinearLayout ll_comment, ll_zan;
	}
}
