/*
 * Auto-advance runs on a main-looper Handler: startScroll posts mScrollRunnable after mScrollTime,
 * and each run turns one page and reposts itself until stopScroll removes it. setOvalLayout builds
 * one ImageView per dot, and the page-change listener added in the constructor marks the dot at
 * position modulo the dot count, so an adapter with more pages than dots reuses the dots. After
 * setUnTouchable both touch handlers refuse events and only the timer turns pages.
 */
package www.zsye.com.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * ViewPager that turns to the next page every mScrollTime ms while started, and can keep a row of
 * indicator dots (selected = current page) in step with the page.
 */
public class BannerPager extends ViewPager {

    /**
     * Read each time the runnable is posted, so a value set through setmScrollTime applies from
     * the next post on.
     */
    private int mScrollTime = 4000;
    private boolean unTouchable = false;
    private LinearLayout ovalLayout;
    private int dotCount;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Past the last page it jumps back to 0, e.g. with 5 pages page 4 goes to 0; with
                // no adapter or one page nothing moves but the timer still reposts.
                setCurrentItem(next < getAdapter().getCount() ? next : 0, true);
            }
            mHandler.postDelayed(this, mScrollTime);
        }
    };

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public void setOvalLayout(Context context, LinearLayout ovalLayout, int count, int dotRes) {
        this.ovalLayout = ovalLayout;
        this.dotCount = count;
        ovalLayout.removeAllViews();
        // 4 dp in pixels: at density 2.0 each dot gets 8 px of margin on the left and on the
        // right.
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(dotRes);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            ovalLayout.addView(dot, lp);
        }
        // Marks the dot for the page already showing, since the listener only fires on later page
        // changes.
        selectDot(getCurrentItem());
    }

    private void selectDot(int position) {
        if (ovalLayout == null || dotCount <= 0) {
            return;
        }
        // With 3 dots, page 7 selects dot 7 % 3 = 1; dots beyond the layout's children are never
        // selected.
        int current = position % dotCount;
        for (int i = 0; i < ovalLayout.getChildCount(); i++) {
            ovalLayout.getChildAt(i).setSelected(i == current);
        }
    }

    public void startScroll(Context context) {
        // Removing first means repeated calls leave one pending run instead of stacking several
        // timers.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, mScrollTime);
    }

    public void stopScroll() {
        mHandler.removeCallbacks(mScrollRunnable);
    }

    /** Page turns only by the timer; touches are ignored. */
    public void setUnTouchable() {
        unTouchable = true;
    }

    /** Time between two automatic page turns, in ms. */
    public void setmScrollTime(int scrollTime) {
        mScrollTime = scrollTime;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false from both intercept and touch keeps swipes from turning pages, while
        // setCurrentItem from the timer still works.
        return !unTouchable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !unTouchable && super.onTouchEvent(ev);
    }
}
