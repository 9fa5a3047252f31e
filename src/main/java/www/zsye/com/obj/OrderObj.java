/*
 * Read-only holder of ten strings, except status, the one field with a setter, which overwrites it
 * without checking the value. Prices stay text, so any sum or rounding needs parsing first, and an
 * empty or malformed price makes Double.parseDouble throw NumberFormatException.
 */
package www.zsye.com.obj;

import java.io.Serializable;

/**
 * Serializable, and every field is a String, so serializing an instance needs no other
 * serializable types.
 */
public class OrderObj implements Serializable {
    private String vipPrice;
    private String vipInfo;
    private String vipType;
    private String status;
    private String babysex;
    private String doctorPrice;
    private String doctorType;
    private String orderid;
    private String babydate;
    private String mobile;

    public String getVipPrice() {
        return vipPrice;
    }

    public String getVipInfo() {
        return vipInfo;
    }

    public String getVipType() {
        return vipType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getBabysex() {
        return babysex;
    }

    public String getDoctorPrice() {
        return doctorPrice;
    }

    public String getDoctorType() {
        return doctorType;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getBabydate() {
        return babydate;
    }

    public String getMobile() {
        return mobile;
    }

}
