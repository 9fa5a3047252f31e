/*
 * Decodes the whole stream with Movie up front, renders one ARGB bitmap per FRAME_TIME slice of
 * the movie's duration, then cycles through them on a main-looper Handler. If Movie cannot decode
 * the bytes, BitmapFactory is tried and the result shown as a single still frame, or nothing at
 * all when that fails too. draw always paints the current frame scaled to getBounds(), so the host
 * only has to redraw when update() is called.
 */
package www.zsye.com.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Animated GIF: the frames are rendered once from the stream, then shown in turn; the listener's
 * update() is called on each frame change so the host view can redraw.
 */
public class AnimatedGifDrawable extends Drawable {

    public interface UpdateListener {
        void update();
    }

    /**
     * Used both as the step through the movie when sampling frames and as the delay between shown
     * frames, in ms.
     */
    private static final int FRAME_TIME = 100;

    private Bitmap[] mFrames;
    private int mCurrent;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UpdateListener mListener;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            // Wraps to frame 0 after the last, e.g. with 3 frames the index runs 0, 1, 2, 0; the
            // runnable reposts itself each time, so it keeps running once started.
            mCurrent = (mCurrent + 1) % mFrames.length;
            if (mListener != null) {
                mListener.update();
            }
            mHandler.postDelayed(this, FRAME_TIME);
        }
    };

    public AnimatedGifDrawable(InputStream source, UpdateListener listener) {
        mListener = listener;
        byte[] data = readAll(source);
        // Empty input skips Movie entirely; the fallback then gets no bitmap and leaves no frames.
        Movie movie = data.length == 0 ? null : Movie.decodeByteArray(data, 0, data.length);
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            // Rounds the duration up to whole frames: 250 ms gives (250 + 99) / 100 = 3 frames
            // sampled at 0, 100 and 200 ms, and a duration of 0 still gives 1 frame.
            int count = Math.max(1, (movie.duration() + FRAME_TIME - 1) / FRAME_TIME);
            mFrames = new Bitmap[count];
            for (int i = 0; i < count; i++) {
                mFrames[i] = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                movie.setTime(i * FRAME_TIME);
                movie.draw(new Canvas(mFrames[i]), 0, 0);
            }
        } else {
            // Not decodable as a movie: show it as a still picture.
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            mFrames = bmp == null ? new Bitmap[0] : new Bitmap[]{bmp};
        }
        // One frame or none needs no timer, and skipping the post also keeps the modulo in
        // mNextFrame from ever dividing by zero.
        if (mFrames.length > 1) {
            mHandler.postDelayed(mNextFrame, FRAME_TIME);
        }
    }

    /**
     * Reads in 4096-byte chunks to end of stream and closes it; on an IOException the bytes read
     * so far are returned and the stream is left open.
     */
    private static byte[] readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        try {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public void draw(Canvas canvas) {
        // With no frames nothing is drawn, and the intrinsic size methods report -1, meaning no
        // intrinsic size.
        if (mFrames.length > 0) {
            canvas.drawBitmap(mFrames[mCurrent], null, getBounds(), mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mFrames.length > 0 ? mFrames[0].getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mFrames.length > 0 ? mFrames[0].getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because GIF frames and the still fallback can contain transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
