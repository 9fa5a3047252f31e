/*
 * Read-only holder of four strings. It is Serializable, so it can be written as an element of the
 * question lists in FoundObj and FoundListObj.
 */
package www.zsye.com.obj;

import java.io.Serializable;

public class QuestionListObj implements Serializable {
    private String acskey;
    private String userid;
    private String babyid;
    private String title;

    public String getAcskey() {
        return acskey;
    }

    public String getUserid() {
        return userid;
    }

    public String getBabyid() {
        return babyid;
    }

    public String getTitle() {
        return title;
    }

}
