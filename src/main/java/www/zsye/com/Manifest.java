/*
 * Declares the app's custom JPush message permission name as a string constant.
 */
package www.zsye.com;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "www.zsye.com.permission.JPUSH_MESSAGE";
        
        public permission() {
        }
    }
}
