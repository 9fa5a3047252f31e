/*
 * Holds sixteen fields: fifteen strings and a list of picture strings. Setters exist only for
 * isapp, questionid, userid and babyid, so a caller can build an instance carrying just those four
 * values while the rest stay null. The other fields come only from reflective filling or
 * deserialization.
 */
package www.zsye.com.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable. PicList holds Strings, so the whole object serializes with no other types needed.
 */
public class QuestionObj implements Serializable {
    private String isapp;
    private String questionid;
    private String spicurl;
    private String babyname;
    private String babydate;
    private String adddate;
    /**
     * Score and commentcount are text, so numeric use needs parsing: Integer.parseInt("3") plus 1
     * gives 4, written back only as a string.
     */
    private String score;
    private String commentcount;
    private String status;
    private String title;
    private String content;
    /**
     * getPicList returns this stored list directly, and it is null when nothing filled it, so
     * check it before iterating.
     */
    private ArrayList<String> picList;
    private String userid;
    private String babyid;
    private String babysex;
    private String isanswer;

    public void setIsapp(String isapp) {
        this.isapp = isapp;
    }

    public String getIsapp() {
        return isapp;
    }

    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public String getSpicurl() {
        return spicurl;
    }

    public String getBabyname() {
        return babyname;
    }

    public String getBabydate() {
        return babydate;
    }

    public String getAdddate() {
        return adddate;
    }

    public String getScore() {
        return score;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getBabyid() {
        return babyid;
    }

    public void setBabyid(String babyid) {
        this.babyid = babyid;
    }

    public String getBabysex() {
        return babysex;
    }

    public String getIsanswer() {
        return isanswer;
    }

}
