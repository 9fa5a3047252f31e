/*
 * Describes one reading item as strings plus a list of picture strings, exposed only through
 * getters with no setters or constructor. Counts such as viewcount and flags such as ishot are
 * kept as text, not numbers or booleans, so a numeric use must parse them; StrParseUtil.parseInt
 * yields 0 when such a string is null or malformed.
 */
package www.zsye.com.obj;

import java.util.ArrayList;

public class SourceReadObj {
    private String evereadid;
    private String readtype;
    /**
     * getPicList hands out this list itself, so a caller that changes it changes this object; with
     * no initializer it is null until filled.
     */
    private ArrayList<String> picList;
    private String subject;
    private String sourcename;
    private String iscollect;
    private String collectcount;
    private String viewcount;
    private String commentcount;
    private String ishot;
    private String isreco;
    private String isnew;

    public String getEvereadid() {
        return evereadid;
    }

    public String getReadtype() {
        return readtype;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }

    public String getSubject() {
        return subject;
    }

    public String getSourcename() {
        return sourcename;
    }

    public String getIscollect() {
        return iscollect;
    }

    public String getCollectcount() {
        return collectcount;
    }

    public String getViewcount() {
        return viewcount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public String getIshot() {
        return ishot;
    }

    public String getIsreco() {
        return isreco;
    }

    public String getIsnew() {
        return isnew;
    }

}
