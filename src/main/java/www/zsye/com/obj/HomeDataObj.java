/*
 * Holds a list of HomeDataListObj entries together with lastid, reqdate and a list of
 * HomeCountObj. All four are read-only here and null until filled, so callers must check the lists
 * before iterating.
 */
package www.zsye.com.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeDataObj implements Serializable {
    private ArrayList<HomeDataListObj> dataList;
    private String lastid;
    private String reqdate;
    private ArrayList<HomeCountObj> countList;

    public ArrayList<HomeDataListObj> getDataList() {
        return dataList;
    }

    public String getLastid() {
        return lastid;
    }

    public String getReqdate() {
        return reqdate;
    }

    public ArrayList<HomeCountObj> getCountList() {
        return countList;
    }

}
