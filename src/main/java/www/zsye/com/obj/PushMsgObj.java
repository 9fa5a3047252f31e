/*
 * Read-only holder of six strings. Type sits beside questionid and photonewsid; this class only
 * returns them as stored, and the choice of which id to use is made outside it.
 */
package www.zsye.com.obj;

public class PushMsgObj {
    private String type;
    private String questionid;
    private String userid;
    private String babyid;
    private String photonewsid;
    private String babyname;

    public String getType() {
        return type;
    }

    public String getQuestionid() {
        return questionid;
    }

    public String getUserid() {
        return userid;
    }

    public String getBabyid() {
        return babyid;
    }

    public String getPhotonewsid() {
        return photonewsid;
    }

    public String getBabyname() {
        return babyname;
    }

}
