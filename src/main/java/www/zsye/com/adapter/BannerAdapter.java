package www.zsye.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.obj.ActivityDetailsObj;

/**
 * Home banner pages, one picture per event. With two or more events the pages wrap around, so the
 * listener gets the raw page position (the caller takes it modulo the list size).
 */
public class BannerAdapter extends BaseVPAdapter<ActivityDetailsObj> {

    public BannerAdapter(Context context, ArrayList<ActivityDetailsObj> list) {
        super(list, context, R.drawable.default_found);
    }

    @Override
    public int getCount() {
        int size = mList == null ? 0 : mList.size();
        return size > 1 ? Integer.MAX_VALUE : size;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView iv = new ImageView(mContext);
        iv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCustomerListener(v, position);
                }
            }
        });
        ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy"
                + mList.get(position % mList.size()).getSpicurl(), iv, options);
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Rebuilds the pages after notifyDataSetChanged, so a new event list shows its pictures.
        return POSITION_NONE;
    }
}
