/*
 * Replaces the authorization page's title bar with the app's own. The stock title children are
 * hidden and the bar made transparent, then comm_title is inflated into it. Its right button is
 * hidden, its left button closes the hosting activity, and its title is chosen by the platform
 * being authorized.
 */
package www.zsye.com.ui.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import www.zsye.com.R;

public class ShareAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		// The built-in children are hidden rather than removed, so the inflated bar added after
		// them is the only visible content.
		for (int i = 0; i < getTitleLayout().getChildCount(); i++) {
			getTitleLayout().getChildAt(i).setVisibility(View.GONE);
		}
		getTitleLayout().setBackgroundColor(Color.TRANSPARENT);

		final Context ctx = getTitleLayout().getContext();
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout ll = (RelativeLayout) inflater.inflate(
				R.layout.comm_title, null);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) ctx.getResources().getDimension(R.dimen.dim100)));
		getTitleLayout().addView(ll);
		TextView tv_title = (TextView) ll.findViewById(R.id.tv_title);
		TextView btn_right = (TextView) ll.findViewById(R.id.tv_right);
		btn_right.setVisibility(View.INVISIBLE);
		TextView btn_left = (TextView) ll.findViewById(R.id.tv_left);
		// The cast assumes the title layout's context is an Activity.
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) ctx).finish();
			}
		});

		// Only Sina Weibo, Tencent Weibo and QZone get a title; for any other platform the text
		// from the layout stays.
		if (getPlatformName().equals(SinaWeibo.NAME)) {
			tv_title.setText(ctx.getResources().getString(
					R.string.BindingSina));
		} else if (getPlatformName().equals(TencentWeibo.NAME)) {
			tv_title.setText(ctx.getResources().getString(
					R.string.BindingTencent));
		} else if (getPlatformName().equals(QZone.NAME)) {
			tv_title.setText(ctx.getResources().getString(
					R.string.BindingQQspace));
		}

	}

}
