package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.obj.ProvinceObj;

/**
 * Province, city or district names, one per row.
 */
public class SelectCityAdapter extends BaseListAdapter<ProvinceObj> {

    public SelectCityAdapter(Context context, ArrayList<ProvinceObj> list) {
        super(context, list, -1);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.lv_item_city, null);
            viewHolder.tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_city_name.setText(mList.get(position).getAreaname());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_city_name;
    }
}
