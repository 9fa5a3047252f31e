package www.zsye.com.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class BabyListObj implements Serializable {
    private String babydate;
    private String dynamicflag;
    private String babyid;
    private String messageflag;
    private String remindflag;
    private String babysex;
    private String isselect;
    private String advertiseflag;
    private ArrayList<DetailsTagObj> tagList;
    private String unreadcount;
    private String userid;
    private String ismj;
    private String isapp;
    private String spicurl;
    private String babyname;
    private String provice;
    private String area;
    private String city;
    private String registerdate;
    private String integral;
    private String title;
    private String isfriend;
    private ArrayList<AlbumsyearObj> photoList;
    private String iscity;
    private String isage;

    public String getBabydate() {
        return babydate;
    }

    public void setBabydate(String babydate) {
        this.babydate = babydate;
    }

    public String getDynamicflag() {
        return dynamicflag;
    }

    public void setDynamicflag(String dynamicflag) {
        this.dynamicflag = dynamicflag;
    }

    public String getBabyid() {
        return babyid;
    }

    public void setBabyid(String babyid) {
        this.babyid = babyid;
    }

    public String getMessageflag() {
        return messageflag;
    }

    public void setMessageflag(String messageflag) {
        this.messageflag = messageflag;
    }

    public String getRemindflag() {
        return remindflag;
    }

    public void setRemindflag(String remindflag) {
        this.remindflag = remindflag;
    }

    public String getBabysex() {
        return babysex;
    }

    public void setBabysex(String babysex) {
        this.babysex = babysex;
    }

    public String getIsselect() {
        return isselect;
    }

    public void setAdvertiseflag(String advertiseflag) {
        this.advertiseflag = advertiseflag;
    }

    public String getAdvertiseflag() {
        return advertiseflag;
    }

    public ArrayList<DetailsTagObj> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<DetailsTagObj> tagList) {
        this.tagList = tagList;
    }

    public String getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(String unreadcount) {
        this.unreadcount = unreadcount;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getIsmj() {
        return ismj;
    }

    public void setIsapp(String isapp) {
        this.isapp = isapp;
    }

    public String getIsapp() {
        return isapp;
    }

    public String getSpicurl() {
        return spicurl;
    }

    public void setSpicurl(String spicurl) {
        this.spicurl = spicurl;
    }

    public String getBabyname() {
        return babyname;
    }

    public void setBabyname(String babyname) {
        this.babyname = babyname;
    }

    public String getProvice() {
        return provice;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getRegisterdate() {
        return registerdate;
    }

    public String getIntegral() {
        return integral;
    }

    public String getTitle() {
        return title;
    }

    public String getIsfriend() {
        return isfriend;
    }

    public ArrayList<AlbumsyearObj> getPhotoList() {
        return photoList;
    }

    public String getIscity() {
        return iscity;
    }

    public String getIsage() {
        return isage;
    }

}
