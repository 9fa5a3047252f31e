/*
 * Callback for a click inside a nested item, carrying the outer position and the inner index.
 */
package www.zsye.com.adapter;

import android.view.View;

public interface OnAlbumListener {
	void onAlbumerListener(View view, int parentPosition, int position);
}
