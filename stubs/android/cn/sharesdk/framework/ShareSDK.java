// Stand-in for ShareSDK (share and sign-in service): plain, nothing is sent anywhere.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    /**
     * Does nothing here, unlike ShareSDK, which sets itself up before platforms are used.
     */
    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    public static Platform getPlatform(Context context, String name) {
        Platform platform = getPlatform(name);
        platform.context = context.getApplicationContext();
        return platform;
    }

    public static void logDemoEvent(int event, Platform platform) {
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
