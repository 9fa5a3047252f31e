package www.zsye.com.obj;

import java.util.ArrayList;

public class AdviseObj {
    private ArrayList<HomeDataListObj> dataList;
    private String lastid;
    private String reqdate;

    public ArrayList<HomeDataListObj> getDataList() {
        return dataList;
    }

    public String getLastid() {
        return lastid;
    }

    public String getReqdate() {
        return reqdate;
    }

}
