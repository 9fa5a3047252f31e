/*
 * Holds fifteen strings. Only ispraise and praisecount have setters, so only those two can be
 * changed in place. Both are text and nothing here links them, so a toggle means setting ispraise
 * and writing praisecount back by hand: for example, "7" becomes "8" via Integer.parseInt and
 * String.valueOf.
 */
package www.zsye.com.obj;

public class QuestionReplyObj {
    private String babyaname;
    private String relpyid;
    private String useraid;
    private String babyaid;
    private String ispraise;
    private String userbid;
    private String babybid;
    private String praisecount;
    /**
     * Recostatus and isreco are separate fields, and this class does not relate their values.
     */
    private String recostatus;
    private String useratype;
    private String spicurl;
    private String isreco;
    private String adddate;
    private String babybname;
    private String recontent;

    public String getBabyaname() {
        return babyaname;
    }

    public String getRelpyid() {
        return relpyid;
    }

    public String getUseraid() {
        return useraid;
    }

    public String getBabyaid() {
        return babyaid;
    }

    public String getIspraise() {
        return ispraise;
    }

    public void setIspraise(String ispraise) {
        this.ispraise = ispraise;
    }

    public String getUserbid() {
        return userbid;
    }

    public String getBabybid() {
        return babybid;
    }

    public String getPraisecount() {
        return praisecount;
    }

    public void setPraisecount(String praisecount) {
        this.praisecount = praisecount;
    }

    public String getRecostatus() {
        return recostatus;
    }

    public String getUseratype() {
        return useratype;
    }

    public String getSpicurl() {
        return spicurl;
    }

    public String getIsreco() {
        return isreco;
    }

    public String getAdddate() {
        return adddate;
    }

    public String getBabybname() {
        return babybname;
    }

    public String getRecontent() {
        return recontent;
    }

}
