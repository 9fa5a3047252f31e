/*
 * Read-only holder of one string, orderno, returned as stored.
 */
package www.zsye.com.obj;

public class OrderNoObj {
    private String orderno;

    public String getOrderno() {
        return orderno;
    }

}
