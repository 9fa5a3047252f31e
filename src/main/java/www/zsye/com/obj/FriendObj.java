/*
 * Read-only holder of one string, letter, returned exactly as stored.
 */
package www.zsye.com.obj;

public class FriendObj {
    private String letter;

    public String getLetter() {
        return letter;
    }

}
