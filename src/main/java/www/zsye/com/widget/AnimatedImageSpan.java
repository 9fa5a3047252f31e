package www.zsye.com.widget;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Span drawing an AnimatedGifDrawable, which always draws its current frame.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {

    private final AnimatedGifDrawable mDrawable;

    public AnimatedImageSpan(AnimatedGifDrawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }
}
