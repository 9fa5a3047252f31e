/*
 * Builds a SpannableString for one emoticon: the text is its name from OtherFinals.winkName, and
 * an animated GIF span loaded from the matching raw resource in OtherFinals.emoticons covers that
 * whole text. position indexes both arrays, so they must stay aligned.
 */
package www.zsye.com.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import www.zsye.com.R;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.widget.AnimatedGifDrawable;
import www.zsye.com.widget.AnimatedImageSpan;

public class EmojiUtil {

	public static SpannableString getGifBiaoqing(final Context context,final int position,final View tv){
		AnimatedGifDrawable localAnimatedGifDrawable = null;
        final SpannableString spannableString = new SpannableString(OtherFinals.winkName[position]);
        int id = OtherFinals.emoticons[position];
        // Each frame update calls postInvalidate on tv, which may be called off the UI thread, so
        // the host view redraws to show the next frame.
        localAnimatedGifDrawable = new AnimatedGifDrawable(context.getResources().openRawResource(id),new AnimatedGifDrawable.UpdateListener(){
			@Override
			public void update() {
				
				tv.postInvalidate();
			}});
        // Bounds set a square of R.dimen.dim56 pixels; a Drawable's default bounds are empty, so
        // without this the span would draw at zero size.
        localAnimatedGifDrawable.setBounds(0 , 0 , (int)context.getResources().getDimension(R.dimen.dim56) ,(int)context.getResources().getDimension(R.dimen.dim56));
        AnimatedImageSpan localImageSpan = new AnimatedImageSpan(localAnimatedGifDrawable);
        spannableString.setSpan(localImageSpan, 0 ,
                OtherFinals.winkName[position].length(),
                (Spannable.SPAN_EXCLUSIVE_EXCLUSIVE));
        return spannableString;
	}
}
