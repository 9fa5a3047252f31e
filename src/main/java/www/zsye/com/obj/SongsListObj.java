/*
 * Holds one song entry as string fields read through getters; only musictype, ispraise and
 * praisecount have setters, so only they can change after the object is filled. Implementing
 * Serializable lets the whole object pass through Java serialization, which
 * PreferencesUtil.setPreferences uses for any value that is not a String or Boolean.
 */
package www.zsye.com.obj;

import java.io.Serializable;

public class SongsListObj implements Serializable {
    private String musicurl;
    private String musictype;
    /**
     * VerifyUtil.whetherSongs matches songs by this value alone, so two entries with equal acskey
     * count as the same song, and an entry whose acskey is null never matches.
     */
    private String acskey;
    private String title;
    private String musicname;
    private String ispraise;
    private String spicurl;
    private String filesize;
    private String filelength;
    private String praisecount;
    private String content;

    public String getMusicurl() {
        return musicurl;
    }

    public String getMusictype() {
        return musictype;
    }

    public void setMusictype(String musictype) {
        this.musictype = musictype;
    }

    public String getAcskey() {
        return acskey;
    }

    public String getTitle() {
        return title;
    }

    public String getMusicname() {
        return musicname;
    }

    public String getIspraise() {
        return ispraise;
    }

    public void setIspraise(String ispraise) {
        this.ispraise = ispraise;
    }

    public String getSpicurl() {
        return spicurl;
    }

    public String getFilesize() {
        return filesize;
    }

    public String getFilelength() {
        return filelength;
    }

    public String getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(String praisecount) {
        this.praisecount = praisecount;
    }

    public String getContent() {
        return content;
    }

}
