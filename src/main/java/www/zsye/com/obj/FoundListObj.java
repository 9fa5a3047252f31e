/*
 * Groups nested content: lists of SongsListObj (songs and stories share that type),
 * QuestionListObj and AlbumsyearObj, plus a DoctorObj, a FoundBuyInfoObj and two strings. Every
 * nested member has a setter, so a caller can build or replace parts, while newmoduletype and
 * newisshow are read-only. Setters store the reference they are given, so later edits to a passed
 * list show up here too.
 */
package www.zsye.com.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so serializing an instance also serializes every nested object and list element.
 * Each of those types must be serializable, or writing fails with NotSerializableException.
 */
public class FoundListObj implements Serializable {
    private String newmoduletype;
    private ArrayList<SongsListObj> songList;
    private ArrayList<SongsListObj> storyList;
    private DoctorObj doctorInfo;
    private FoundBuyInfoObj buyInfo;
    private ArrayList<QuestionListObj> questionList;
    private ArrayList<AlbumsyearObj> photoList;
    private String newisshow;

    public String getNewmoduletype() {
        return newmoduletype;
    }

    public void setSongList(ArrayList<SongsListObj> songList) {
        this.songList = songList;
    }

    public ArrayList<SongsListObj> getSongList() {
        return songList;
    }

    public void setStoryList(ArrayList<SongsListObj> storyList) {
        this.storyList = storyList;
    }

    public ArrayList<SongsListObj> getStoryList() {
        return storyList;
    }

    public void setDoctorInfo(DoctorObj doctorInfo) {
        this.doctorInfo = doctorInfo;
    }

    public DoctorObj getDoctorInfo() {
        return doctorInfo;
    }

    public void setBuyInfo(FoundBuyInfoObj buyInfo) {
        this.buyInfo = buyInfo;
    }

    public FoundBuyInfoObj getBuyInfo() {
        return buyInfo;
    }

    public void setQuestionList(ArrayList<QuestionListObj> questionList) {
        this.questionList = questionList;
    }

    public ArrayList<QuestionListObj> getQuestionList() {
        return questionList;
    }

    public void setPhotoList(ArrayList<AlbumsyearObj> photoList) {
        this.photoList = photoList;
    }

    public ArrayList<AlbumsyearObj> getPhotoList() {
        return photoList;
    }

    public String getNewisshow() {
        return newisshow;
    }

}
