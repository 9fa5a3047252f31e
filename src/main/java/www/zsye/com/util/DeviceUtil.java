/*
 * Thin wrappers over Android system services and build info: the telephony device ID, the OS
 * release string, and hiding the soft keyboard for a given text field.
 */
package www.zsye.com.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DeviceUtil {

	
	/**
	 * 得到当前手机的IMEI
	 */
	public static String getIMEI(Context ctx) {
		if(ctx == null){
			return "";
		}
		// getDeviceId requires the READ_PHONE_STATE permission and may return null.
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * 得到Android的系统版本
	 */
	public static String getSysVersion() {

		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 隐藏输入法键盘
	 * @param ctx  Context
	 * @param et 文本输入框
	 */
	public static void hideKeyboard(Context ctx, EditText et) {
		// A null field is ignored; the keyboard is hidden by the field's window token.
		if (et != null) {
			InputMethodManager imm = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
	

}
