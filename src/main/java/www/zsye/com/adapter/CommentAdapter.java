/*
 * Binds baby comments to list rows: a portrait loaded from the server, name, time,
 * emoticon-rendered content and a star rating. getView inflates a row once, keeps its child views
 * in a ViewHolder tag, then fills every field from the CommentObj at the position. Every field is
 * rewritten on each bind, so recycled rows carry nothing over.
 */
package www.zsye.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import www.zsye.com.R;
import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.obj.CommentObj;
import www.zsye.com.widget.ExpressionUtil;

/**
 * 宝贝评论显示数据适配器
 */
public class CommentAdapter extends BaseListAdapter<CommentObj> {
    /**
     * 有参构造
     *
     * @param context 上下文
     * @param list    数据集合
     */
    public CommentAdapter(Context context, ArrayList<CommentObj> list) {
        // Gives the base adapter the context, the list and a drawable resource; the image display
        // options used below come from the base class.
        super(context, list, R.drawable.def_comment);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Without a view to reuse, the row layout is inflated with no parent and its views are
        // cached in the tag; otherwise the cached holder is read back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.lv_item_comment, null);
            viewHolder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.rb=(RatingBar)convertView.findViewById(R.id.rb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommentObj obj = mList.get(position);
        // The address is the server base, then "/zhangy", then the item's path, so a path of
        // "/p.jpg" loads SERVER + "/zhangy/p.jpg".
        ImageLoader.getInstance().displayImage(InterfaceFinals.SERVER + "/zhangy" + obj.getSpicurl(),
                viewHolder.iv_portrait, options);
        // Name and time are shown as received; the time string is not reformatted here.
        viewHolder.tv_name.setText(obj.getBabyname());
        viewHolder.tv_time.setText(obj.getAdddate());
        String reContent=obj.getContent();
        try {
            // Bracketed emoticon tokens such as "[ab12]" are handed to ExpressionUtil. If it
            // throws, the exception is logged and the plain content is shown instead.
            SpannableString sb= ExpressionUtil.getExpressionString(mContext,reContent,OtherFinals.phizregex,viewHolder.tv_content);
            viewHolder.tv_content.setText(sb);
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.tv_content.setText(reContent);
        }
        // The strings "1" to "5" set the rating to their own number, so "3" sets a rating of 3.
        // Any other level, null included, sets 0, as a new row shows.
        String level=obj.getCommentlevel();
        if("1".equals(level)){
        	viewHolder.rb.setRating(1);
        }else if("2".equals(level) ){
        	viewHolder.rb.setRating(2);
        }else if("3".equals(level)){
        	viewHolder.rb.setRating(3);
        }else if("4".equals(level)){
        	viewHolder.rb.setRating(4);
        }else if("5".equals(level)){
        	viewHolder.rb.setRating(5);
        }else{
        	viewHolder.rb.setRating(0);
        }
        return convertView;
    }
 
	/**
	 * Caches the portrait, the three text views and the rating bar so getView does not search the
	 * layout on every bind.
	 */
	private class ViewHolder {

        private ImageView iv_portrait;
        private TextView tv_name, tv_time,tv_content;
        private RatingBar rb;
    }
}
