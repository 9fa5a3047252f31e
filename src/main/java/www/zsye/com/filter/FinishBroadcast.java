/*
 * Closes the activity this receiver is registered with when a broadcast carrying the shared finish
 * action arrives, so one broadcast can close every activity listening for it.
 */
package www.zsye.com.filter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import www.zsye.com.finals.OtherFinals;

public class FinishBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        if (OtherFinals.BROAD_ACTION.equals(action)){
            ((Activity)context).finish();
        }
    }
}
