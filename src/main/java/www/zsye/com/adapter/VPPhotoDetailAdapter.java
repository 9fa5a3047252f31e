/*
 * Pages full-size growth-album photos in a ViewPager. instantiateItem builds one ImageView per
 * page and wires click and long-click callbacks that report the page position. It then loads the
 * large picture URL through ImageLoader while one shared ProgressDialog is shown. destroyItem
 * removes that page view from the pager again.
 */
package www.zsye.com.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.obj.AlbumsyearObj;

/**
 * 成长相册，查看大图
 */
public class VPPhotoDetailAdapter extends BaseVPAdapter<AlbumsyearObj> {
	/**
	 * One dialog, created in the constructor, serves every page; each loading outcome callback
	 * cancels it.
	 */
	ProgressDialog pd;
	private OnCustomerLongListener longListener;

	public VPPhotoDetailAdapter(ArrayList<AlbumsyearObj> list, Context ctx) {
		super(list, ctx, -1);
		pd = new ProgressDialog(ctx);
	}

	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageView iv = new ImageView(mContext);
		android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(params);
		iv.setAdjustViewBounds(true);
		iv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so the view's click handling
				// may still run after it.
				if (longListener != null) {
					longListener.onCustomerLongListener(v, position);
				}
				return false;
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The short-click listener is inherited from the base adapter and may be null.
				if (listener != null) {
					listener.onCustomerListener(v, position);
				}
			}
		});
		ImageLoader.getInstance().displayImage(
				InterfaceFinals.SERVER + "/files" + mList.get(position).getBpicurl(), iv,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The custom progress layout is applied after show() at each load start,
						// replacing the dialog's default content.
						pd.show();
						pd.setContentView(R.layout.dia_progress_bigphoto);

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						pd.cancel();
						Toast.makeText(mContext, "加载图片失败", Toast.LENGTH_SHORT)
								.show();

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						pd.cancel();
						iv.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						pd.cancel();
						Toast.makeText(mContext, "加载图片失败", Toast.LENGTH_SHORT)
								.show();
					}
				});
		// The user cannot close the shared dialog with back or by tapping outside it, so it ends
		// only when a loading callback cancels it.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		container.addView(iv);
		return iv;
	}

	public interface OnCustomerLongListener {
		public void onCustomerLongListener(View v, int position);
	}

	public void setOnCustomerLongListener(OnCustomerLongListener listener) {
		this.longListener = listener;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
