/*
 * Read-only holder of seven strings, except unreadcount, the one field with a setter. Unreadcount
 * is text, so clearing it means writing a string such as "0", and summing it across entries means
 * parsing each value first.
 */
package www.zsye.com.obj;

public class MessageObj {
    private String unreadcount;
    private String userid;
    private String babyid;
    private String babyname;
    private String spicurl;
    private String content;
    private String adddate;

    public String getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(String unreadcount) {
        this.unreadcount = unreadcount;
    }

    public String getUserid() {
        return userid;
    }

    public String getBabyid() {
        return babyid;
    }

    public String getBabyname() {
        return babyname;
    }

    public String getSpicurl() {
        return spicurl;
    }

    public String getContent() {
        return content;
    }

    public String getAdddate() {
        return adddate;
    }

}
