package www.zsye.com.obj;

import java.io.Serializable;

public class AlbumsyearObj implements Serializable {
    private String bpicurl;
    private boolean selected;
    private String acskey;
    private String photonewsid;
    private String photoid;
    private String spicurl;
    private String month;
    private String adddate;

    public void setBpicurl(String bpicurl) {
        this.bpicurl = bpicurl;
    }

    public String getBpicurl() {
        return bpicurl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAcskey() {
        return acskey;
    }

    public String getPhotonewsid() {
        return photonewsid;
    }

    public String getPhotoid() {
        return photoid;
    }

    public String getSpicurl() {
        return spicurl;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getAdddate() {
        return adddate;
    }

}
