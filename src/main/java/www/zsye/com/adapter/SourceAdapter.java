/*
 * Binds SourceReadObj articles into reused lv_item_home rows for a list. getView inflates the row
 * once, keeps its views in a ViewHolder stored as the view tag, then picks a layout code from the
 * read type and picture count and passes it to ShowItem. ShowItem hides every optional section
 * before showing the ones that code needs, so a recycled row never keeps sections from its earlier
 * item. For article layouts ShowItem calls ShowData, which loads pictures through ImageLoader with
 * the inherited options and builds the title with trailing badge icons.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import www.zsye.com.obj.SourceReadObj;

public class SourceAdapter extends BaseListAdapter<SourceReadObj> {

	public SourceAdapter(Context context, ArrayList<SourceReadObj> list) {
		super(context, list, -1);
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle; the findViewById lookups run only
		// in this branch, and later binds read the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_home, null);
			holder.ll_home_head = (LinearLayout) convertView
					.findViewById(R.id.ll_home_head);
			holder.ll_three_photos = (LinearLayout) convertView
					.findViewById(R.id.ll_three_photos);
			holder.ll_details = (LinearLayout) convertView
					.findViewById(R.id.ll_details);
			holder.ll_no_photos = (LinearLayout) convertView
					.findViewById(R.id.ll_no_photos);
			holder.tv_favorites_num = (TextView) convertView
					.findViewById(R.id.tv_favorites_num);
			holder.tv_eyes = (TextView) convertView.findViewById(R.id.tv_eyes);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.iv_one_photo = (ImageView) convertView
					.findViewById(R.id.iv_one_photo);
			holder.iv_favorites = (ImageView) convertView
					.findViewById(R.id.iv_favorites);
			holder.iv_phone_one = (ImageView) convertView
					.findViewById(R.id.iv_phone_one);
			holder.iv_phone_two = (ImageView) convertView
					.findViewById(R.id.iv_phone_two);
			holder.iv_phone_three = (ImageView) convertView
					.findViewById(R.id.iv_phone_three);
			holder.ll_expert = (LinearLayout) convertView
					.findViewById(R.id.ll_expert);
			holder.rl_read = (RelativeLayout) convertView
					.findViewById(R.id.rl_read);
			holder.tv_expert = (TextView) convertView
					.findViewById(R.id.tv_expert);
			holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
			holder.tv_titles = (TextView) convertView
					.findViewById(R.id.tv_titles);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SourceReadObj mObj = mList.get(position);
		// Read type "3" always uses layout code 2, whatever pictures the item has, and takes no
		// picture count.
		if ("3".equals(mObj.getReadtype())) {
			// 维潜堂
			ShowItem(holder, mObj, 2, position);
		} else {
			// 非维潜堂
			int picSize = mObj.getPicList().size();
			// Other read types choose by picture count: 0 gives code 0, 1 or 2 give code 1 and
			// only the first picture is shown, 3 or more give code 3. For example, 5 pictures give
			// code 3 and only indices 0, 1 and 2 are loaded.
			if (picSize == 0) {
				ShowItem(holder, mObj, 0, position);
			} else if (picSize > 0 && picSize <= 2) {
				ShowItem(holder, mObj, 1, position);
			} else {
				ShowItem(holder, mObj, 3, position);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		LinearLayout ll_home_head, ll_three_photos, ll_details, ll_no_photos,
				ll_expert;
		TextView tv_favorites_num, tv_eyes, tv_text, tv_titles, tv_from,
				tv_expert;
		ImageView iv_one_photo, iv_favorites, iv_phone_one, iv_phone_two,
				iv_phone_three;
		RelativeLayout rl_read;
	}

	/**
	 * Code 0 shows the text block and details, 1 adds the single image, 3 adds the three-photo
	 * strip, and 2 shows only the expert box. Any other code leaves every optional section hidden.
	 * The resets at the top are needed because a recycled row may still show sections from another
	 * layout.
	 */
	public void ShowItem(ViewHolder holder, SourceReadObj mObj, int show,
			int position) {
		holder.ll_home_head.setVisibility(View.GONE);
		holder.rl_read.setVisibility(View.GONE);
		holder.ll_expert.setVisibility(View.GONE);
		holder.ll_three_photos.setVisibility(View.GONE);
		holder.ll_details.setVisibility(View.GONE);
		holder.ll_no_photos.setVisibility(View.GONE);
		holder.iv_one_photo.setVisibility(View.GONE);
		if (show == 0) {
			// 没图片
			holder.ll_no_photos.setVisibility(View.VISIBLE);
			holder.ll_details.setVisibility(View.VISIBLE);
			ShowData(holder, mObj, 0, position);
		} else if (show == 1) {
			// 一图片
			holder.ll_no_photos.setVisibility(View.VISIBLE);
			holder.iv_one_photo.setVisibility(View.VISIBLE);
			holder.ll_details.setVisibility(View.VISIBLE);
			ShowData(holder, mObj, 1, position);
		} else if (show == 2) {
			// 专家点评
			holder.ll_expert.setVisibility(View.VISIBLE);
			// The expert layout sets only tv_expert and does not call ShowData, so fields inside
			// the hidden sections are left as they were.
			holder.tv_expert.setText(mObj.getSubject());
		} else if (show == 3) {
			// 三图片
			holder.ll_no_photos.setVisibility(View.VISIBLE);
			holder.ll_details.setVisibility(View.VISIBLE);
			holder.ll_three_photos.setVisibility(View.VISIBLE);
			ShowData(holder, mObj, 3, position);
		}
	}

	/**
	 * Each image URL is InterfaceFinals.SERVER + "/files" + the stored picture path. Code 1 loads
	 * picture 0 into iv_one_photo. Code 3 loads pictures 0 to 2 into the three slots, which exist
	 * because getView passes 3 only for three or more. Code 0 loads no image. Source, counts and
	 * title are set for every code.
	 */
	@SuppressWarnings("deprecation")
	public void ShowData(ViewHolder holder, SourceReadObj mObj, int phone,
			int position) {
		if (1 == phone) {
			ImageLoader.getInstance().displayImage(
					InterfaceFinals.SERVER + "/files" + mObj.getPicList().get(0),
					holder.iv_one_photo, options);
		} else if (3 == phone) {
			ImageLoader.getInstance().displayImage(
					InterfaceFinals.SERVER + "/files" + mObj.getPicList().get(0),
					holder.iv_phone_one, options);
			ImageLoader.getInstance().displayImage(
					InterfaceFinals.SERVER + "/files" + mObj.getPicList().get(1),
					holder.iv_phone_two, options);
			ImageLoader.getInstance().displayImage(
					InterfaceFinals.SERVER + "/files" + mObj.getPicList().get(2),
					holder.iv_phone_three, options);
		}
		holder.tv_from.setText(mObj.getSourcename());
		// Any iscollect value other than "0", including null, marks the favourite icon as
		// selected.
		if ("0".equals(mObj.getIscollect())) {
			holder.iv_favorites.setSelected(false);
		} else {
			holder.iv_favorites.setSelected(true);
		}
		holder.tv_favorites_num.setText(mObj.getCollectcount());
		holder.tv_eyes.setText(mObj.getViewcount());
		holder.tv_text.setText(mObj.getCommentcount());
		SpannableStringBuilder msp = new SpannableStringBuilder(
				mObj.getSubject());
		// Each flag equal to "1" appends one space and covers it with an ImageSpan, so the icon
		// takes that space's place at the end of the title. With all three flags set, a subject
		// "abc" becomes "abc" plus three spaces, with the heat, promotion and new icons at indices
		// 3, 4 and 5 in that order.
		if ("1".equals(mObj.getIshot())) {
			msp.append(" ");
			msp.setSpan(new ImageSpan(mContext, R.drawable.ic_heat),
					msp.length() - 1, msp.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		if ("1".equals(mObj.getIsreco())) {
			msp.append(" ");
			msp.setSpan(new ImageSpan(mContext, R.drawable.ic_promotion),
					msp.length() - 1, msp.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		if ("1".equals(mObj.getIsnew())) {
			msp.append(" ");
			msp.setSpan(new ImageSpan(mContext, R.drawable.ic_new),
					msp.length() - 1, msp.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		holder.tv_titles.setText(msp);
	}
}
