/*
 * Turns text into a SpannableString in which regex matches are replaced by animated GIF image
 * spans. getExpressionString compiles the pattern case-insensitively and calls dealExpression.
 * dealExpression maps each match through JudgmentName to a drawable field name, loads that raw
 * resource as an AnimatedGifDrawable and attaches it as a span. Each GIF update invalidates the
 * given TextView so the image keeps animating.
 */
package www.zsye.com.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.zsye.com.R;
import www.zsye.com.finals.OtherFinals;

public class ExpressionUtil {

	
	/**
	 * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
	 * @param context
	 * @param spannableString
	 * @param patten
	 * @param start
	 * @param tv
	 * @throws Exception
	 */
	public static void dealExpression(Context context,SpannableString spannableString, Pattern patten, int start,final TextView tv) throws Exception {
        Matcher matcher = patten.matcher(spannableString);
        // Only the first match at or after start is handled in this loop. After setting its span,
        // the method recurses from the match end and then breaks, so every later match is handled
        // by the nested call.
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            // Reflection reads the static value of the R.drawable field whose name JudgmentName
            // returns.
            int resId = Integer.parseInt(R.drawable.class.getDeclaredField(JudgmentName(key)).get(null).toString());
            AnimatedGifDrawable gifDrawable = new AnimatedGifDrawable(context.getResources().openRawResource(resId), new AnimatedGifDrawable.UpdateListener() {
                @Override
                public void update() {
                    tv.postInvalidate();
                }
            });
            //设置表情的宽高，也就一个方块的大小
            gifDrawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.dim56), (int) context.getResources().getDimension(R.dimen.dim56));

            if (resId !=0) {
            	AnimatedImageSpan imageSpan = new AnimatedImageSpan(gifDrawable);
            	int end = matcher.start() + key.length();
                spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (end < spannableString.length()) {
                    dealExpression(context,spannableString, patten, end,tv);
                }
                break;
            }
        }
    }

	public static SpannableString getExpressionString(Context context, String str, String zhengze,final TextView tv) {  
        SpannableString spannableString = new SpannableString(str);  
       Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);  
        try {  
            dealExpression(context,spannableString,sinaPatten,0,tv);
     
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return spannableString;  
    }  
	/*
     * 将表情名转换为对应的资源名，找不到时原样返回
     */
    public static String JudgmentName(String str) {
        // winkName and pinyinName are read as parallel arrays: the first equal entry in winkName
        // selects the pinyinName at the same index.
        for (int i = 0; i < OtherFinals.winkName.length; i++) {
            if (str.equals(OtherFinals.winkName[i])) {
                str = OtherFinals.pinyinName[i];
                break;
            }
        }
        return str;
    }
}
