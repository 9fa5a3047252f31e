/*
 * Binds one class-circle comment per list row: the commenter's name, an optional reply target, the
 * comment text with emoticons rendered, and a delete control. getView reuses rows through a
 * ViewHolder kept in the view's tag. Each bind re-applies every visible state, because a recycled
 * row still shows whatever the previous position set. All three clickable controls report to the
 * shared listener with the clicked view and the row position.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.obj.AlbumsCommentObj;
import www.zsye.com.widget.ExpressionUtil;

/**
 * 班级圈评论列表数据适配器
 */
public class AlbumCommentAdapter extends BaseListAdapter<AlbumsCommentObj> {
    /**
     * Hands the context, the list and a drawable resource to the base adapter; this class adds no
     * state of its own.
     */
    public AlbumCommentAdapter(Context context, ArrayList<AlbumsCommentObj> list) {
        super(context, list, R.drawable.def_big_ordinary_users);
    }

    /**
     * Inflating with a null parent skips the parent's layout params; the annotation silences the
     * lint warning for that.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row looks up its child views once and stores them in the tag, so a recycled row
        // reads them back instead of searching the layout again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.lv_item_albums_comment, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_cus_name = (TextView) convertView.findViewById(R.id.tv_cus_name);
            viewHolder.tv_commemt = (TextView) convertView.findViewById(R.id.tv_commemt);
            viewHolder.ll_answer = (LinearLayout) convertView.findViewById(R.id.ll_answer);
            viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AlbumsCommentObj obj = mList.get(position);
        viewHolder.tv_name.setText(obj.getBabyaname());
        String type = obj.getCommenttype();
        // Only comment type "2" shows the reply block with the second name; any other type, null
        // included, hides it.
        if ("2".equals(type)) {
            viewHolder.ll_answer.setVisibility(View.VISIBLE);
            viewHolder.tv_cus_name.setText(obj.getBabybname());
        } else {
            viewHolder.ll_answer.setVisibility(View.GONE);
        }
        // The delete control depends on a flag read from getBabyOneData() on every bind, not on
        // the comment itself, so all rows show it or none do.
        String ismj=getBabyOneData().getIsmj();
        if("1".equals(ismj)){
            viewHolder.tv_delete.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tv_delete.setVisibility(View.GONE);
        }
        String reContent=obj.getRecontent();
        try {
            // The emoticon pattern from OtherFinals is applied to the raw text; if parsing throws,
            // the trace is printed and setText is skipped.
            SpannableString sb= ExpressionUtil.getExpressionString(mContext,reContent,OtherFinals.phizregex,viewHolder.tv_commemt);
            viewHolder.tv_commemt.setText(sb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are replaced on every bind so the captured position matches the row's current
        // item, not the item it showed before recycling.
        viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCustomerListener(v, position);
                }
            }
        });
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCustomerListener(v, position);
                }
            }

        });
        viewHolder.tv_cus_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCustomerListener(v, position);
                }
            }

        });
        return convertView;
    }

    /**
     * Holds the row's child views found once at inflation; ll_answer is the block shown only for
     * type "2" replies.
     */
    private class ViewHolder {
        LinearLayout ll_answer;
        private TextView tv_name, tv_cus_name, tv_commemt,tv_delete;
    }

}
