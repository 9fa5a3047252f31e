package www.zsye.com.obj;

import java.io.Serializable;

public class AlbumsCommentObj implements Serializable {
    private String babyaname;
    private String babyaid;
    private String useraid;
    private String commentid;
    private String commenttype;
    private String babybname;
    private String recontent;

    public String getBabyaname() {
        return babyaname;
    }

    public String getBabyaid() {
        return babyaid;
    }

    public String getUseraid() {
        return useraid;
    }

    public String getCommentid() {
        return commentid;
    }

    public String getCommenttype() {
        return commenttype;
    }

    public String getBabybname() {
        return babybname;
    }

    public String getRecontent() {
        return recontent;
    }

}
