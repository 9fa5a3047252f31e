/*
 * Static values shared across the app: Wid and Hei in raw pixels, plus a float Den.
 */
package www.zsye.com;

public class AppSession {
	public static int Wid;//原px
	public static int Hei;//原px
	public static float Den;
}
