/*
 * Read-only holder for five strings, each returned as stored. With no setters or constructor
 * arguments, every field stays null unless something writes the private fields reflectively.
 */
package www.zsye.com.obj;

public class CommentObj {
    private String spicurl;
    private String babyname;
    private String adddate;
    private String content;
    private String commentlevel;

    public String getSpicurl() {
        return spicurl;
    }

    public String getBabyname() {
        return babyname;
    }

    public String getAdddate() {
        return adddate;
    }

    public String getContent() {
        return content;
    }

    public String getCommentlevel() {
        return commentlevel;
    }

}
