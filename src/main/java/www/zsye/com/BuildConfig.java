package www.zsye.com;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
