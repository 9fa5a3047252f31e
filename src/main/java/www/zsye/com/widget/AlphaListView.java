/*
 * Combines a full-size ListView, a centered popup TextView and a narrow index bar on the right
 * into one RelativeLayout. The caller passes an adapter that also implements SectionIndexer.
 * setAdapter hands the list and the popup to the Sliderbar, and notifyDataSetChanged refreshes
 * both the list and the bar's labels. Because setAdapter does not read the sections itself, the
 * bar shows no labels until notifyDataSetChanged has been called at least once.
 */
package www.zsye.com.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @ClassName    AlphaListView.java
 * @Description  字母排序的ListView
 */

public class AlphaListView extends RelativeLayout {

	private ListView mListView;
	private Sliderbar mSliderbar;
	private TextView mShowText;
	/**
	 * Null until setAdapter runs; kept so notifyDataSetChanged can forward to it.
	 */
	private BaseAdapter adapter;
	
	public AlphaListView(Context context) {
		super(context);
		init(context);
	}
	
	public AlphaListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	
	public AlphaListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	private void init(Context ctx) {
		LayoutParams lp_match=new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mListView=new ListView(ctx);
		mListView.setLayoutParams(lp_match);
		// Children are added list first, popup second and bar last, so the popup and bar draw
		// above the list.
		addView(mListView);
		
		mShowText=new TextView(ctx);
		mShowText.setTextColor(Color.WHITE);
		mShowText.setTextSize(30);
		mShowText.setBackgroundColor(Color.GRAY);
		LayoutParams lp_wrap=new LayoutParams(100, 100);
		lp_wrap.addRule(CENTER_IN_PARENT);
		mShowText.setPadding(20, 20, 20, 20);
		mShowText.setLayoutParams(lp_wrap);
		mShowText.setGravity(Gravity.CENTER);
		// Hidden until the Sliderbar shows it on touch down, and hidden again on touch up or
		// cancel.
		mShowText.setVisibility(View.GONE);
		addView(mShowText);
		
		mSliderbar=new Sliderbar(ctx);
		LayoutParams lp_bar=new LayoutParams(50,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lp_bar.addRule(ALIGN_PARENT_RIGHT);
		lp_bar.setMargins(0, 20, 0, 20);
		mSliderbar.setLayoutParams(lp_bar);
		addView(mSliderbar);		
	}

	/**
	 * 选中时的背景颜色
	 * @param color
	 */
	public void setSliderSelectBackColor(int color) {
		mSliderbar.setSelectColor(color);
	}
	
	/**
	 * 选中时的背景图片
	 * @param resId
	 */
	public void setSliderSelectBackRes(int resId) {
		mSliderbar.setSelectRes(resId);
	}
	
	/**
	 * 必须设置adapter，并且实现SectionIndexer
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter=adapter;
		mListView.setAdapter(adapter);
		mSliderbar.setView(mListView, mShowText);
	}
	
	/**
	 * 通知数据改变
	 */
	public void notifyDataSetChanged() {
		// setAdapter must have run first, since adapter starts out null.
		adapter.notifyDataSetChanged();
		mSliderbar.updateData();
	}
	
	/**
	 * 获得listView的引用
	 * @return ListView
	 */
	public ListView getListView() {
		return mListView;
	}
	
}
