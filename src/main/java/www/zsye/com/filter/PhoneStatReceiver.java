/*
 * Pauses background music when a call is placed, rings or is answered, and resumes it when the
 * line goes idle. It does this by starting the music service with the "pause" or "setplay" action.
 */
package www.zsye.com.filter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.util.PreferencesUtil;

public class PhoneStatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Read before branching, but only the idle case uses it; it defaults to false, so music
		// stays paused when the preference was never set.
		boolean isToPlay=PreferencesUtil.getBooleanPreferences(context, PreferenceFinals.KEY_MUSIC_STATUS, false);
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {//去电  
            Intent intent_pause = new Intent("pause");  
            context.startService(intent_pause);  
        }else{
        	
  TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		  
		  switch (tManager.getCallState()) {  
		    // Ringing falls through to off-hook, so both states pause.
		    case TelephonyManager.CALL_STATE_RINGING:// 电话等待接听  
		    case TelephonyManager.CALL_STATE_OFFHOOK:// 电话接听  
		        Intent intent_pause  = new Intent("pause");  
		        context.startService(intent_pause);  
		        break;  
		  
		    case TelephonyManager.CALL_STATE_IDLE:// 电话挂机 
		          if(isToPlay){
		           Intent intent_play = new Intent("setplay");  
		           context.startService(intent_play);
		          }
		      
		        break;  
		  }  
            
        }
	}

}
