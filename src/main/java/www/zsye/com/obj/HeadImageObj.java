/*
 * Read-only holder of one string, spicurl, null until filled reflectively.
 */
package www.zsye.com.obj;

public class HeadImageObj {
    private String spicurl;

    public String getSpicurl() {
        return spicurl;
    }

}
