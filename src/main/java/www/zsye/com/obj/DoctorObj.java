/*
 * Read-only holder for five strings, each returned as stored. Isbuy is kept as text, and how its
 * value is read is left to the caller.
 */
package www.zsye.com.obj;

import java.io.Serializable;

public class DoctorObj implements Serializable {
    private String name;
    private String title;
    private String spicurl;
    private String descr;
    private String isbuy;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getSpicurl() {
        return spicurl;
    }

    public String getDescr() {
        return descr;
    }

    public String getIsbuy() {
        return isbuy;
    }

}
