/*
 * Draws a vertical strip of section labels and turns touches on it into list jumps. setView must
 * supply the ListView and popup TextView before any touch. updateData reads the labels from the
 * list adapter, which it casts to SectionIndexer. While the finger is down or moving, the label
 * under it is shown in the popup and the list is scrolled to that section. Lifting or cancelling
 * restores a transparent background and hides the popup.
 */
package www.zsye.com.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * @ClassName    Sliderbar.java
 */
public class Sliderbar extends View {

	private ListView mListView;
	
	private TextView mShowCapital;
	
	private int selectColor;
	
	/**
	 * -1 means no background resource, so only selectColor is applied on touch down.
	 */
	private int selectRes=-1;
	
	private Paint paint;
	
	private ArrayList<String> mIndexList;
	
	private SectionIndexer mSectionIndexer;
	
	public Sliderbar(Context context) {
		super(context);
		init();
	}
	
	public Sliderbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@SuppressLint("NewApi")
	public Sliderbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();		
	}
	
	private void init() {
		paint=new Paint();
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(12);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		selectColor=Color.LTGRAY;
		mIndexList=new ArrayList<String>();
	}
	
	/**
	 * 选中字母时的背景颜色
	 * @param colr
	 */
	public void setSelectColor(int colr) {
		this.selectColor=colr;
	}
	
	/**
	 * 选中字母时的背景图片
	 * @param res
	 */
	public void setSelectRes(int res) {
		this.selectRes=res;
	}
	
	public void setView(ListView lv,TextView capitle) {
		this.mListView=lv;
		this.mShowCapital=capitle;
	}
	
	public void updateData() {
		mSectionIndexer=(SectionIndexer)mListView.getAdapter();
		mIndexList.clear();
		if (mSectionIndexer==null) {
			return;
		}
		Object[] sections=mSectionIndexer.getSections();
		if (sections==null) {
			return;
		}
		for (int i = 0; i < sections.length; i++) {
			mIndexList.add(sections[i].toString());
		}
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float center=getMeasuredWidth()/2;
		if (mIndexList!=null&&!mIndexList.isEmpty()) {
			// Both operands are int, so the row height is truncated. For example, a 520 px tall
			// bar with 26 labels gives 20 px rows, and label i has its baseline at 20 × (i + 0.5),
			// which is 10 px for the first label.
			float single=getMeasuredHeight()/mIndexList.size();
			for (int i = 0; i < mIndexList.size(); i++) {
				canvas.drawText(String.valueOf(mIndexList.get(i)), center, single*(i+0.5f), paint);
			}
		}
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (mIndexList==null||mIndexList.isEmpty()) {
			return false;
		}
		float y=event.getY();
		// Maps y to a row in proportion to the height. With 26 labels in 520 px, y = 130 gives
		// 6.5, which is truncated to 6. The clamps below keep touches dragged above or below the
		// bar on the first or last label.
		int index=(int) (mIndexList.size()*y/getMeasuredHeight());
		if (index>=mIndexList.size())
			index=mIndexList.size()-1;
		if (index<0) {
			index=0;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.setBackgroundColor(selectColor);
			if (selectRes!=-1) {
				this.setBackgroundResource(selectRes);
			}
			mShowCapital.setVisibility(View.VISIBLE);
			// falls through: the touched letter is shown and selected right away
		case MotionEvent.ACTION_MOVE:
			mShowCapital.setText(String.valueOf(mIndexList.get(index)));
			if (mSectionIndexer==null) {
				mSectionIndexer=(SectionIndexer)mListView.getAdapter();
			}
			// The label's first character is passed as the section argument, widened to its char
			// code.
			int position=mSectionIndexer.getPositionForSection(mIndexList.get(index).charAt(0));
			if (position==-1) {
				return true;
			}
			mListView.setSelection(position);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			this.setBackgroundColor(Color.TRANSPARENT);
			mShowCapital.setVisibility(View.GONE);
			break;
		}
		// Returning true keeps move and up events coming to this view.
		return true;
	}
	

}
