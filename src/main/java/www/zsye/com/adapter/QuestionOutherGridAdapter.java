package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.obj.KeywordObj;

/**
 * Grid of hot question keywords.
 */
public class QuestionOutherGridAdapter extends BaseListAdapter<KeywordObj> {

    public QuestionOutherGridAdapter(Context context, ArrayList<KeywordObj> list) {
        super(context, list, -1);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gv_item_keyword, null);
            viewHolder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_keyword.setText(mList.get(position).getKeyword());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_keyword;
    }
}
