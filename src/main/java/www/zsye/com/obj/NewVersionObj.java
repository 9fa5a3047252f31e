/*
 * Read-only holder of five strings, each returned as stored. Versioncode is text, so comparing it
 * numerically needs parsing first, since as text "9" sorts after "10".
 */
package www.zsye.com.obj;

public class NewVersionObj {
    private String isupdate;
    private String qzupdate;
    private String descr;
    private String versioncode;
    private String updateurl;

    public String getIsupdate() {
        return isupdate;
    }

    public String getQzupdate() {
        return qzupdate;
    }

    public String getDescr() {
        return descr;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public String getUpdateurl() {
        return updateurl;
    }

}
