/*
 * Read-only record of sixteen fields: fourteen strings and two lists. No setter exists, so every
 * field, both lists included, is null until something writes the private fields reflectively, and
 * callers must null-check the lists before iterating. The class is not Serializable, so Java
 * serialization of an instance fails with NotSerializableException.
 */
package www.zsye.com.obj;

import java.util.ArrayList;

public class DynamicObj {
    private String type;
    private String photonewsid;
    private String questionid;
    private String usercid;
    private String babycid;
    private String useraid;
    private String babyaid;
    private String content;
    private String adddate;
    /**
     * Contents is a separate field from content, and getContent and getContents read different
     * values.
     */
    private String contents;
    private String spicurl;
    private String babyaname;
    private String babybname;
    /**
     * The list getters return the stored lists directly, so edits made through them change this
     * object.
     */
    private ArrayList<AlbumsyearObj> photoList;
    private String replay;
    private ArrayList<String> picList;

    public String getType() {
        return type;
    }

    public String getPhotonewsid() {
        return photonewsid;
    }

    public String getQuestionid() {
        return questionid;
    }

    public String getUsercid() {
        return usercid;
    }

    public String getBabycid() {
        return babycid;
    }

    public String getUseraid() {
        return useraid;
    }

    public String getBabyaid() {
        return babyaid;
    }

    public String getContent() {
        return content;
    }

    public String getAdddate() {
        return adddate;
    }

    public String getContents() {
        return contents;
    }

    public String getSpicurl() {
        return spicurl;
    }

    public String getBabyaname() {
        return babyaname;
    }

    public String getBabybname() {
        return babybname;
    }

    public ArrayList<AlbumsyearObj> getPhotoList() {
        return photoList;
    }

    public String getReplay() {
        return replay;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }

}
