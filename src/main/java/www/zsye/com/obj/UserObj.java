/*
 * User record read through getters, where integral is the only field with a setter. babyList holds
 * the user's BabyListObj entries; AccountTest reads this object back from PreferencesUtil under
 * the key "user" and checks getBabyList().size() after babies are added or deleted.
 */
package www.zsye.com.obj;

import java.io.Serializable;
import java.util.ArrayList;

public class UserObj implements Serializable {
    private ArrayList<BabyListObj> babyList;
    private String userid;
    private String ishy;
    private String invitecode;
    private String integral;
    private String username;
    private String stopdate;
    private String mobile;
    private String nowdate;

    public ArrayList<BabyListObj> getBabyList() {
        return babyList;
    }

    public String getUserid() {
        return userid;
    }

    public String getIshy() {
        return ishy;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getIntegral() {
        return integral;
    }

    public String getUsername() {
        return username;
    }

    public String getStopdate() {
        return stopdate;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNowdate() {
        return nowdate;
    }

}
