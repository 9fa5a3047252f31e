// Stand-in for ShareSDK's PlatformDb: holds the signed-in local user id.
package cn.sharesdk.framework;

public class PlatformDb {

    String userId;

    public String getUserId() {
        return userId;
    }
}
