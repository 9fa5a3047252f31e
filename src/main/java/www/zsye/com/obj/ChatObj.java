/*
 * Carries nine text values with no logic: each getter returns its field as stored, and each setter
 * overwrites it with no check, trim or conversion. Only type, isapp, babyname, babyaid and useraid
 * can be set here. Adddate, content, usertype and spicurl have getters alone, so they stay null
 * unless written reflectively or by deserialization.
 */
package www.zsye.com.obj;

import java.io.Serializable;

/**
 * Serializable, so an instance can be copied whole through Java serialization. No serialVersionUID
 * is declared, so Java derives one from the class shape, and adding or removing fields changes it.
 */
public class ChatObj implements Serializable {
    private String type;
    private String isapp;
    private String babyname;
    private String adddate;
    private String babyaid;
    private String useraid;
    private String content;
    private String usertype;
    private String spicurl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsapp() {
        return isapp;
    }

    public void setIsapp(String isapp) {
        this.isapp = isapp;
    }

    public String getBabyname() {
        return babyname;
    }

    public void setBabyname(String babyname) {
        this.babyname = babyname;
    }

    public String getAdddate() {
        return adddate;
    }

    public String getBabyaid() {
        return babyaid;
    }

    public void setBabyaid(String babyaid) {
        this.babyaid = babyaid;
    }

    public String getUseraid() {
        return useraid;
    }

    public void setUseraid(String useraid) {
        this.useraid = useraid;
    }

    public String getContent() {
        return content;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getSpicurl() {
        return spicurl;
    }

}
