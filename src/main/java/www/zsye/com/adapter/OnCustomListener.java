/*
 * Callback for a click on a view in a row, carrying the row position.
 */
package www.zsye.com.adapter;

import android.view.View;

public interface OnCustomListener {
	void onCustomerListener(View view, int position);
}
