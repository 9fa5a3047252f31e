/*
 * Read-only holder of eleven strings, returned unchanged by their getters. No setter or
 * constructor writes them, so a fresh instance answers null everywhere until the private fields
 * are filled reflectively. The paired names useraid/userbid, babyaid/babybid and
 * babyaname/babybname are separate fields, so calling the partner getter by mistake silently
 * returns the other side's value.
 */
package www.zsye.com.obj;

public class DetailCommentsObj {
    private String babyaname;
    private String acskey;
    private String useraid;
    private String babyaid;
    private String userbid;
    private String babybid;
    private String spicurl;
    private String commenttype;
    private String babybname;
    private String adddate;
    private String recontent;

    public String getBabyaname() {
        return babyaname;
    }

    public String getAcskey() {
        return acskey;
    }

    public String getUseraid() {
        return useraid;
    }

    public String getBabyaid() {
        return babyaid;
    }

    public String getUserbid() {
        return userbid;
    }

    public String getBabybid() {
        return babybid;
    }

    public String getSpicurl() {
        return spicurl;
    }

    public String getCommenttype() {
        return commenttype;
    }

    public String getBabybname() {
        return babybname;
    }

    public String getAdddate() {
        return adddate;
    }

    public String getRecontent() {
        return recontent;
    }

}
