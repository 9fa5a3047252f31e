package www.zsye.com.obj;

import java.io.Serializable;

public class ActivityDetailsObj implements Serializable {
    private String linkurl;
    private String spicurl;

    public String getLinkurl() {
        return linkurl;
    }

    public String getSpicurl() {
        return spicurl;
    }

}
