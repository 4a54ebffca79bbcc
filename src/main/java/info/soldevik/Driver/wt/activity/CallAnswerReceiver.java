/*
 * Reacts to the broadcast that answers a private call request. It closes the activity's shared
 * progress dialog first. On acceptance it enters the private room with the given channel number on
 * a new thread; a rejection shows a toast.
 */
package info.soldevik.Driver.wt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.RadioUtils;

class CallAnswerReceiver extends BroadcastReceiver {
	
	final WTPrivateChannelActivity activity;
	
	CallAnswerReceiver(WTPrivateChannelActivity activity) {
		this.activity = activity;
	}
	
	public void onReceive(Context context, Intent intent) {
		// whether the other user accepted the private call
		try {
			boolean isAllowed = intent.getBooleanExtra("isAllowed", false);
			if ((WTPrivateChannelActivity.dialog != null) && WTPrivateChannelActivity.dialog.isShowing())
				WTPrivateChannelActivity.dialog.dismiss();
			if (isAllowed) {
				// -1 marks a missing channel number, which is reported as room not found instead
				// of entering a room.
				int channelNum = intent.getIntExtra("channelNum", -1);
				if (channelNum != -1) {
					new Thread(new PrivateRoomEnterRunnable(this, channelNum)).start();
				} else RadioUtils.showToast(context, R.string.errRoomNotFound);
			} else
				if (context != null)
					RadioUtils.showToast(context, R.string.msgUserRejectCall);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
