/*
 * Read-only holder of seven strings. Oldprice and nowprice stay text, so any arithmetic or
 * comparison needs parsing first: Double.parseDouble("19.9") gives 19.9, while empty or
 * non-numeric text throws NumberFormatException.
 */
package www.zsye.com.obj;

import java.io.Serializable;

public class FoundBuyInfoObj implements Serializable {
    private String acskey;
    private String buyurl;
    private String name;
    private String spicurl;
    private String oldprice;
    private String nowprice;
    private String unit;

    public String getAcskey() {
        return acskey;
    }

    public String getBuyurl() {
        return buyurl;
    }

    public String getName() {
        return name;
    }

    public String getSpicurl() {
        return spicurl;
    }

    public String getOldprice() {
        return oldprice;
    }

    public String getNowprice() {
        return nowprice;
    }

    public String getUnit() {
        return unit;
    }

}
