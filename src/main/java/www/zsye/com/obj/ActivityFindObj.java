package www.zsye.com.obj;

public class ActivityFindObj {
    private String isnew;

    public String getIsnew() {
        return isnew;
    }

}
