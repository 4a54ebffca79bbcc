/*
 * This receiver handles outgoing-call and phone-state broadcasts by setting the app's talking
 * flag. When a call starts, and a room manager exists, it runs CallMuteTask on a new thread.
 */
package info.soldevik.Driver.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import info.soldevik.Driver.ClientState;

public class IncomingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// This assumes the application object is a ClientState.
		ClientState state = (ClientState) context.getApplicationContext();
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			state.setTalking(true);
			if(state.getRoomManager() != null ){
				try {
					new Thread(new CallMuteTask(state)).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Any other action is treated as a phone-state change. OFFHOOK matches no case, so the
			// flag set while ringing stays true through the call until IDLE.
			switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				state.setTalking(false);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				state.setTalking(true);
				if(state.getRoomManager() != null ){
					try {
						new Thread(new CallMuteTask(state)).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

}
