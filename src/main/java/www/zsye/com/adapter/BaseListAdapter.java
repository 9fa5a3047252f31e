package www.zsye.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.UserObj;
import www.zsye.com.util.PreferencesUtil;

/**
 * Base of the list and grid adapters: holds the list, an inflater, image options built from a
 * placeholder (none when it is not positive) and an optional click listener.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected ArrayList<T> mList;
    protected LayoutInflater mInflater;
    protected DisplayImageOptions options;
    protected OnCustomListener listener;

    public BaseListAdapter(Context context, ArrayList<T> list, int defaultImageRes) {
        this(context, list, defaultImageRes, 0);
    }

    public BaseListAdapter(Context context, ArrayList<T> list, int defaultImageRes, int cornerRadius) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        options = buildOptions(defaultImageRes, cornerRadius);
    }

    static DisplayImageOptions buildOptions(int defaultImageRes, int cornerRadius) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true);
        if (defaultImageRes > 0) {
            builder.showImageOnLoading(defaultImageRes).showImageForEmptyUri(defaultImageRes)
                    .showImageOnFail(defaultImageRes);
        }
        if (cornerRadius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
        }
        return builder.build();
    }

    public void setOnCustomListener(OnCustomListener listener) {
        this.listener = listener;
    }

    protected BabyListObj getBabyOneData() {
        return (BabyListObj) PreferencesUtil.getPreferences(mContext, PreferenceFinals.KEY_BABY);
    }

    protected UserObj getUserData() {
        return (UserObj) PreferencesUtil.getPreferences(mContext, PreferenceFinals.KEY_USER);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
