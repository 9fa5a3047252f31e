// Stand-in for ShareSDK's Platform: sharing hands the text to the device (ACTION_SEND) and completes locally,
// sign-in answers with a local user id.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_EMOJI = 9;
    public static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    Context context;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public boolean isValid() {
        return db.userId != null;
    }

    public void removeAccount() {
        db.userId = null;
    }

    /** Hands the text to the device's share target, then completes on the main thread. */
    public void share(ShareParams params) {
        if (context != null) {
            try {
                context.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, params.title)
                        .putExtra(Intent.EXTRA_TEXT, params.text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // no share target on this device: the share still completes locally
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    /**
     * Signs in as this platform's own local user. Answers on a worker thread as the real SDK
     * does (LogModifyActivity calls Looper.prepare in onComplete).
     */
    public void showUser(String account) {
        db.userId = "local_" + name;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public static class ShareParams {
        public String text;
        public String imagePath;
        public String imageUrl;
        public String title;
        public String titleUrl;
        public String url;
        public String site;
        public String siteUrl;
        public int shareType;
        public Bitmap imageData;

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
