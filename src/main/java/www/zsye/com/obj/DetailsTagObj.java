/*
 * Holds five strings for one tag. Only ischoose can be changed after filling, through setIschoose,
 * which overwrites it without checking the value.
 */
package www.zsye.com.obj;

import java.io.Serializable;

/**
 * Serializable, because serializing a DetailsTodayObj also writes every element of its tag list.
 */
public class DetailsTagObj implements Serializable {
    private String tagdetailid;
    private String tagid;
    private String acskey;
    private String ischoose;
    private String tagname;

    public String getTagdetailid() {
        return tagdetailid;
    }

    public String getTagid() {
        return tagid;
    }

    public String getAcskey() {
        return acskey;
    }

    public void setIschoose(String ischoose) {
        this.ischoose = ischoose;
    }

    public String getIschoose() {
        return ischoose;
    }

    public String getTagname() {
        return tagname;
    }

}
