package www.zsye.com.obj;

import java.util.ArrayList;

public class ActivityListObj {
    private ArrayList<ActivityDetailsObj> activityList;
    private ArrayList<ActivityFindObj> findList;

    public ArrayList<ActivityDetailsObj> getActivityList() {
        return activityList;
    }

    public ArrayList<ActivityFindObj> getFindList() {
        return findList;
    }

}
