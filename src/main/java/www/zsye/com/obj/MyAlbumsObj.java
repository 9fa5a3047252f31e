/*
 * Holds a list of AlbumsyearObj, a list of AlbumsCommentObj and twelve strings. PhotoList,
 * praisecount, commentcount and ispraise have setters, so a caller can update them in place. The
 * comment list has no setter, but its getter returns the stored list, so entries can still be
 * added or removed through it. Counts are text, so praisecount "4" is written back as "5" after
 * parsing. Nothing here ties ispraise to praisecount, so a caller must keep the two consistent.
 */
package www.zsye.com.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so serializing an instance also writes every AlbumsyearObj and AlbumsCommentObj in
 * its lists, and both types must be serializable for that to succeed.
 */
public class MyAlbumsObj implements Serializable {
    private ArrayList<AlbumsyearObj> photoList;
    private String praisecount;
    private String commentcount;
    private ArrayList<AlbumsCommentObj> commentList;
    private String ispraise;
    private String babyid;
    private String userid;
    private String babyname;
    private String content;
    private String shareurl;
    private String acskey;
    private String adddate;
    private String babydate;
    private String spicurl;

    public void setPhotoList(ArrayList<AlbumsyearObj> photoList) {
        this.photoList = photoList;
    }

    public ArrayList<AlbumsyearObj> getPhotoList() {
        return photoList;
    }

    public String getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(String praisecount) {
        this.praisecount = praisecount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public ArrayList<AlbumsCommentObj> getCommentList() {
        return commentList;
    }

    public String getIspraise() {
        return ispraise;
    }

    public void setIspraise(String ispraise) {
        this.ispraise = ispraise;
    }

    public String getBabyid() {
        return babyid;
    }

    public String getUserid() {
        return userid;
    }

    public String getBabyname() {
        return babyname;
    }

    public String getContent() {
        return content;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getAcskey() {
        return acskey;
    }

    public String getAdddate() {
        return adddate;
    }

    public String getBabydate() {
        return babydate;
    }

    public String getSpicurl() {
        return spicurl;
    }

}
