/*
 * Read-only pair of strings, areaname and areaid, each returned as stored.
 */
package www.zsye.com.obj;

public class ProvinceObj {
    private String areaname;
    private String areaid;

    public String getAreaname() {
        return areaname;
    }

    public String getAreaid() {
        return areaid;
    }

}
