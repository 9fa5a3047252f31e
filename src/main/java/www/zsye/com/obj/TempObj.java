/*
 * Mutable bag of string values plus one click flag, each with a plain getter and setter and no
 * checks, so any string field is null until it is set. Implementing Serializable lets it travel as
 * an Intent extra: AccountTest starts ThirdUserLoginActivity with an empty one under the key
 * "data". Nothing ties the fields together, so callers decide which ones a given screen fills.
 */
package www.zsye.com.obj;

import java.io.Serializable;

public class TempObj implements Serializable {
    private String type;
    private String loginType;
    private String buyvipType;
    /**
     * Prices and total_fee are text; a numeric use must parse them, and StrParseUtil.parseInt
     * would return 0 for a decimal such as "9.9" because Integer.parseInt rejects it.
     */
    private String buyvipPrice;
    private String birthday;
    private String payno;
    private String total_fee;
    private String buyvipInfo;
    private String orderid;
    private String tel;
    /**
     * A primitive boolean, so it starts false, unlike the string fields, which start null.
     */
    private boolean clicked;
    private String doctorPrice;
    private String doctorType;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getBuyvipType() {
        return buyvipType;
    }

    public void setBuyvipType(String buyvipType) {
        this.buyvipType = buyvipType;
    }

    public String getBuyvipPrice() {
        return buyvipPrice;
    }

    public void setBuyvipPrice(String buyvipPrice) {
        this.buyvipPrice = buyvipPrice;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPayno() {
        return payno;
    }

    public void setPayno(String payno) {
        this.payno = payno;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setBuyvipInfo(String buyvipInfo) {
        this.buyvipInfo = buyvipInfo;
    }

    public String getBuyvipInfo() {
        return buyvipInfo;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isClicked() {
        return clicked;
    }

    public String getDoctorPrice() {
        return doctorPrice;
    }

    public void setDoctorPrice(String doctorPrice) {
        this.doctorPrice = doctorPrice;
    }

    public String getDoctorType() {
        return doctorType;
    }

    public void setDoctorType(String doctorType) {
        this.doctorType = doctorType;
    }

}
