/*
 * Read-only aggregate of the same six nested members FoundListObj carries, plus findList, a list
 * of FoundListObj. It has no setters, so its parts come from reflective filling or
 * deserialization. Because the getters return the stored references, a caller can still change
 * contents by editing the returned lists in place.
 */
package www.zsye.com.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class FoundObj implements Serializable {
    private FoundBuyInfoObj buyInfo;
    private ArrayList<QuestionListObj> questionList;
    private ArrayList<SongsListObj> songList;
    private ArrayList<SongsListObj> storyList;
    private ArrayList<FoundListObj> findList;
    private DoctorObj doctorInfo;
    private ArrayList<AlbumsyearObj> photoList;

    public FoundBuyInfoObj getBuyInfo() {
        return buyInfo;
    }

    public ArrayList<QuestionListObj> getQuestionList() {
        return questionList;
    }

    public ArrayList<SongsListObj> getSongList() {
        return songList;
    }

    public ArrayList<SongsListObj> getStoryList() {
        return storyList;
    }

    public ArrayList<FoundListObj> getFindList() {
        return findList;
    }

    public DoctorObj getDoctorInfo() {
        return doctorInfo;
    }

    public ArrayList<AlbumsyearObj> getPhotoList() {
        return photoList;
    }

}
