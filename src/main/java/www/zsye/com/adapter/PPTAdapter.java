/*
 * Pages through album photos in a ViewPager, with one black-backed ImageView per page that loads
 * the photo's large-image path. With two or more photos it reports an effectively unbounded page
 * count and maps each page to a photo by modulo, so swiping wraps around. One photo gives one
 * page, and an empty or null list gives none. Clicks report the photo index, not the raw page
 * index.
 */
package www.zsye.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.obj.AlbumsyearObj;

public class PPTAdapter extends PagerAdapter {
	protected ArrayList<AlbumsyearObj> mList;
	protected Context mContext;
	protected DisplayImageOptions options;
	protected OnCustomListener listener;
	protected LayoutInflater mInflater;
	protected static final int NO_DEFAULT = -1;
	protected static final int NO_IMAGE = 0;

	public PPTAdapter(Context ctx, ArrayList<AlbumsyearObj> list) {
		this.mContext = ctx;
		this.mList = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位  
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型  
				.build();
	}

	@Override
	public int getCount() {
		// Example: with 3 photos the count is Integer.MAX_VALUE, and page 7 shows photo 7 % 3 = 1.
		// With 1 photo the count is 1, so the pager cannot scroll past it.
		return (mList == null || mList.size() == 0) ? 0 : (mList.size() != 1 ? Integer.MAX_VALUE : mList.size());
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page's key object is its ImageView, so identity comparison is enough.
		return arg0 == arg1;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A new ImageView is built for every page. destroyItem removes it from the container when
		// the pager drops the page.
		final ImageView iv = new ImageView(mContext);
		iv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		iv.setBackgroundColor(mContext.getResources().getColor(R.color.black));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The click reports the photo index, so the receiver never sees the huge page
					// numbers.
					listener.onCustomerListener(iv, position % mList.size());
				}
			}
		});
		AlbumsyearObj obj = mList.get(position % mList.size());
		ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/app" + obj.getBpicurl(), iv, options);
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void setOnCustomListener(OnCustomListener listener) {
		this.listener = listener;
	}
	
}
