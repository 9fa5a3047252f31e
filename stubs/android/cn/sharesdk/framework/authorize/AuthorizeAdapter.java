// Stand-in for ShareSDK's AuthorizeAdapter. The stand-in opens no authorize page, so nothing calls onCreate.
package cn.sharesdk.framework.authorize;

import android.widget.LinearLayout;

public class AuthorizeAdapter {

    public void onCreate() {
    }

    public LinearLayout getTitleLayout() {
        return null;
    }

    public String getPlatformName() {
        return null;
    }
}
