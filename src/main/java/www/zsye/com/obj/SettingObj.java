/*
 * Read-only holder of four text flags, each returned as stored; this class neither interprets
 * their values nor lets callers change them.
 */
package www.zsye.com.obj;

public class SettingObj {
    private String dynamicflag;
    private String messageflag;
    private String remindflag;
    private String advertiseflag;

    public String getDynamicflag() {
        return dynamicflag;
    }

    public String getMessageflag() {
        return messageflag;
    }

    public String getRemindflag() {
        return remindflag;
    }

    public String getAdvertiseflag() {
        return advertiseflag;
    }

}
