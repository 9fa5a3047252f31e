/*
 * Holds twenty-seven read-only strings: logincount, readcount, questioncount, then t1 through t24.
 * No setters exist, so every value comes from reflective filling and is null until then. The t
 * fields are separate fields rather than an array, so code that walks them must call each getter
 * in turn. The counts are text and need parsing before any arithmetic.
 */
package www.zsye.com.obj;

/**
 * Not Serializable, so an instance cannot go through Java serialization as it is.
 */
public class MyAchivementObj {
    private String logincount;
    private String readcount;
    private String questioncount;
    private String t1;
    private String t2;
    private String t3;
    private String t4;
    private String t5;
    private String t6;
    private String t7;
    private String t8;
    private String t9;
    private String t10;
    private String t11;
    private String t12;
    private String t13;
    private String t14;
    private String t15;
    private String t16;
    private String t17;
    private String t18;
    private String t19;
    private String t20;
    private String t21;
    private String t22;
    private String t23;
    private String t24;

    public String getLogincount() {
        return logincount;
    }

    public String getReadcount() {
        return readcount;
    }

    public String getQuestioncount() {
        return questioncount;
    }

    /**
     * getT1 through getT24 each return only their own field; a getter wired to the neighbouring
     * field would still compile, so check the pairing when editing.
     */
    public String getT1() {
        return t1;
    }

    public String getT2() {
        return t2;
    }

    public String getT3() {
        return t3;
    }

    public String getT4() {
        return t4;
    }

    public String getT5() {
        return t5;
    }

    public String getT6() {
        return t6;
    }

    public String getT7() {
        return t7;
    }

    public String getT8() {
        return t8;
    }

    public String getT9() {
        return t9;
    }

    public String getT10() {
        return t10;
    }

    public String getT11() {
        return t11;
    }

    public String getT12() {
        return t12;
    }

    public String getT13() {
        return t13;
    }

    public String getT14() {
        return t14;
    }

    public String getT15() {
        return t15;
    }

    public String getT16() {
        return t16;
    }

    public String getT17() {
        return t17;
    }

    public String getT18() {
        return t18;
    }

    public String getT19() {
        return t19;
    }

    public String getT20() {
        return t20;
    }

    public String getT21() {
        return t21;
    }

    public String getT22() {
        return t22;
    }

    public String getT23() {
        return t23;
    }

    public String getT24() {
        return t24;
    }

}
