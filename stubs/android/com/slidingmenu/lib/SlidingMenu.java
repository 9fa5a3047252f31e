// Stand-in for the SlidingMenu library: a small working replacement (no dragging, no animation).
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the content with the left (behind) and right (secondary) menus laid over it. A menu is
 * shown by making it visible; it leaves the behind offset of the content uncovered.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int LEFT_RIGHT = 2;

    private final FrameLayout mContent;
    private final FrameLayout mMenu;
    private final FrameLayout mSecondaryMenu;

    public SlidingMenu(Context context) {
        super(context);
        mContent = addFrame();
        mMenu = addFrame();
        mSecondaryMenu = addFrame();
        showContent();
    }

    private FrameLayout addFrame() {
        FrameLayout frame = new FrameLayout(getContext());
        // A shown menu takes the touches over it instead of passing them to the content below.
        frame.setClickable(true);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return frame;
    }

    private void inflate(FrameLayout frame, int res) {
        frame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, frame);
    }

    public void setContent(int res) {
        inflate(mContent, res);
    }

    public void setMenu(int res) {
        inflate(mMenu, res);
    }

    public void setSecondaryMenu(int res) {
        inflate(mSecondaryMenu, res);
    }

    public void setBehindOffsetRes(int res) {
        int offset = getResources().getDimensionPixelSize(res);
        ((LayoutParams) mMenu.getLayoutParams()).rightMargin = offset;
        ((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = offset;
        requestLayout();
    }

    // Drawing and touch settings of the real menu; this stand-in draws no shadow or fade.
    public void setBehindScrollScale(float scale) {
    }

    public void setShadowWidthRes(int res) {
    }

    public void setShadowDrawable(int res) {
    }

    public void setSecondaryShadowDrawable(int res) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setMode(int mode) {
    }

    private void show(View menu) {
        mMenu.setVisibility(menu == mMenu ? VISIBLE : GONE);
        mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? VISIBLE : GONE);
    }

    /** Shows the left menu, or the content when either menu is showing. */
    public void toggle() {
        if (mMenu.getVisibility() == VISIBLE || isSecondaryMenuShowing()) {
            showContent();
        } else {
            show(mMenu);
        }
    }

    public boolean isSecondaryMenuShowing() {
        return mSecondaryMenu.getVisibility() == VISIBLE;
    }

    public void showContent() {
        show(null);
    }

    public void showSecondaryMenu() {
        show(mSecondaryMenu);
    }
}
