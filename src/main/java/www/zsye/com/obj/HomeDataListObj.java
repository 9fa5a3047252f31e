/*
 * Holds one list entry of nineteen fields: eighteen strings and a picture list. Count, iscollect,
 * collectcount, commentcount, viewcount and dataid have setters, so a caller can update them in
 * place; everything else is read-only here. All counts are text, so changing one means parsing and
 * writing back a string: for example, collectcount "12" becomes "13" via Integer.parseInt, adding
 * 1, then String.valueOf.
 */
package www.zsye.com.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable. The picture list holds Strings, so serializing an entry needs no further
 * serializable types.
 */
public class HomeDataListObj implements Serializable {
    private String count;
    private String reqdate;
    private String articleid;
    private String acskey;
    private String readtype;
    private String iscollect;
    private String collectcount;
    private String commentcount;
    private String viewcount;
    private String dataid;
    /**
     * getPicList returns this stored list itself, so edits made through it change the entry, and
     * it may be null if nothing filled it.
     */
    private ArrayList<String> picList;
    private String content;
    private String sourcename;
    private String addminute;
    private String subject;
    /**
     * Ishot, isreco and isnew are separate text flags returned as stored; this class does not
     * interpret their values.
     */
    private String ishot;
    private String isreco;
    private String isnew;
    private String tagnames;

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }

    public String getReqdate() {
        return reqdate;
    }

    public String getArticleid() {
        return articleid;
    }

    public String getAcskey() {
        return acskey;
    }

    public String getReadtype() {
        return readtype;
    }

    public void setIscollect(String iscollect) {
        this.iscollect = iscollect;
    }

    public String getIscollect() {
        return iscollect;
    }

    public void setCollectcount(String collectcount) {
        this.collectcount = collectcount;
    }

    public String getCollectcount() {
        return collectcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public String getViewcount() {
        return viewcount;
    }

    public void setViewcount(String viewcount) {
        this.viewcount = viewcount;
    }

    public String getDataid() {
        return dataid;
    }

    public void setDataid(String dataid) {
        this.dataid = dataid;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }

    public String getContent() {
        return content;
    }

    public String getSourcename() {
        return sourcename;
    }

    public String getAddminute() {
        return addminute;
    }

    public String getSubject() {
        return subject;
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

    public String getTagnames() {
        return tagnames;
    }

}
