package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.obj.OrderReadObj;

/**
 * Subscription rows. Each row is a FrameLayout that gets the cancel listener; its second child
 * (the content sliding away over the "cancel" label) carries the list index as its tag.
 */
public class OrderReadAdapter extends BaseListAdapter<OrderReadObj> {
    private View.OnClickListener cancelListener;

    public OrderReadAdapter(Context context, ArrayList<OrderReadObj> list, View.OnClickListener cancelListener) {
        super(context, list, -1);
        this.cancelListener = cancelListener;
    }

    /**
     * Drops the row at pos, only if it is still the one with sourceId.
     */
    public void removeItem(String sourceId, int pos) {
        if (pos < mList.size() && sourceId != null && sourceId.equals(mList.get(pos).getSourceid())) {
            mList.remove(pos);
            notifyDataSetChanged();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.lv_item_order_read, null);
            holder.iv_source_icon = (ImageView) convertView.findViewById(R.id.iv_source_icon);
            holder.tv_source_name = (TextView) convertView.findViewById(R.id.tv_source_name);
            convertView.setOnClickListener(cancelListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderReadObj obj = mList.get(position);
        ((FrameLayout) convertView).getChildAt(1).setTag(position);
        holder.tv_source_name.setText(obj.getSourcename());
        ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + obj.getSourceicon(),
                holder.iv_source_icon, options);
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_source_icon;
        TextView tv_source_name;
    }
}
