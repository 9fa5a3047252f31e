/*
 * Serializable value object for one subscription entry: string fields for user id, baby id, source
 * id, source name, source icon and acskey, each with a plain getter and setter. Nothing is
 * validated, so any field may be null until it is set.
 */
package www.zsye.com.obj;

import java.io.Serializable;

/**
 * 订阅实体
 */
public class OrderReadObj implements Serializable {
    /**
     * Fields start null. Each setter stores the string it is given, including null or empty
     * values.
     */
    private String userid;
    private String babyid;
    /**
     * orderList.get(index).getSourceid() in OrderReadManagerActivity reads this to pick the
     * subscription to cancel.
     */
    private String sourceid; // 订阅源ID
    private String sourcename; // 订阅源
    private String sourceicon; // 订阅图标
    private String acskey;

    public String getAcskey() {
        return acskey;
    }

    public void setAcskey(String acskey) {
        this.acskey = acskey;
    }

    public String getBabyid() {
        return babyid;
    }

    public void setBabyid(String babyid) {
        this.babyid = babyid;
    }

    public String getSourceicon() {
        return sourceicon;
    }

    public void setSourceicon(String sourceicon) {
        this.sourceicon = sourceicon;
    }

    public String getSourceid() {
        return sourceid;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
