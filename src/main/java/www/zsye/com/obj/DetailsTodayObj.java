/*
 * Gathers one record's scalar text fields, a list of DetailsTagObj and a list of picture strings.
 * Setters exist only for type, sourceid and sourcename. The rest, including both lists, are
 * read-only here and stay null until filled reflectively or by deserialization. The list getters
 * hand back the stored lists themselves, so a caller that adds, removes or edits entries changes
 * this object.
 */
package www.zsye.com.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailsTodayObj implements Serializable {
    private String type;
    private String sourceid;
    private String sourcename;
    private String subject;
    private String iscollect;
    private String collectcount;
    private String commentcount;
    private String content;
    /**
     * Serializing this object also serializes every element here, so DetailsTagObj must stay
     * Serializable.
     */
    private ArrayList<DetailsTagObj> tagList;
    private ArrayList<String> bigPicList;
    private String shareurl;
    private String readtype;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public String getSourceid() {
        return sourceid;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    public String getSourcename() {
        return sourcename;
    }

    public String getSubject() {
        return subject;
    }

    public String getIscollect() {
        return iscollect;
    }

    public String getCollectcount() {
        return collectcount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<DetailsTagObj> getTagList() {
        return tagList;
    }

    public ArrayList<String> getBigPicList() {
        return bigPicList;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getReadtype() {
        return readtype;
    }

}
