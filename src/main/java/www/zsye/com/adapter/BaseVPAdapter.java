package www.zsye.com.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * Base of the pager adapters, with the same fields as BaseListAdapter; one page per list item
 * unless a subclass overrides getCount.
 */
public abstract class BaseVPAdapter<T> extends PagerAdapter {
    protected Context mContext;
    protected ArrayList<T> mList;
    protected LayoutInflater mInflater;
    protected DisplayImageOptions options;
    protected OnCustomListener listener;

    public BaseVPAdapter(ArrayList<T> list, Context context, int defaultImageRes) {
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        options = BaseListAdapter.buildOptions(defaultImageRes, 0);
    }

    public void setOnCustomListener(OnCustomListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewGroup) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
