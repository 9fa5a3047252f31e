package www.zsye.com.util;

/**
 * Number parsing that gives 0 for null, empty or malformed strings, and phone number checks.
 */
public class StrParseUtil {

    public static int parseInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // 中国大陆手机号：1开头的11位数字
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }
}
