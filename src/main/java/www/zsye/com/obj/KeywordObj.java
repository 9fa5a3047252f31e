/*
 * Read-only holder of one string, keyword, returned as stored.
 */
package www.zsye.com.obj;

public class KeywordObj {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

}
