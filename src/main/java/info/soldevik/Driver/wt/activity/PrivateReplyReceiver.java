/*
 * Handles the broadcast that answers a private call request and closes the progress dialog. If
 * isAllowed is true and channelNum is present, it starts ChannelJoinRunnable on a new thread. A
 * missing channel or a refusal shows a toast, and any exception is only printed.
 */
package info.soldevik.Driver.wt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.RadioUtils;

class PrivateReplyReceiver extends BroadcastReceiver
{
	final WTUserListActivity activity;
	
	PrivateReplyReceiver(WTUserListActivity act)
	{
		super();
		
		this.activity = act;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			boolean yes = intent.getBooleanExtra("isAllowed", false);
			
			if (activity.progressDialog != null)
			{
				if (activity.progressDialog.isShowing())
					activity.progressDialog.dismiss();
			}
			if (yes)
			{
				// -1 is the default when the channelNum extra is absent.
				int channelNum = intent.getIntExtra("channelNum", -1);
				
				if (channelNum != -1)
				{
					new Thread(new ChannelJoinRunnable(PrivateReplyReceiver.this, channelNum)).start();
				}
				else
					RadioUtils.showToast(context, R.string.errRoomNotFound);
			}
			else
			{
				if (context != null)
				{
					RadioUtils.showToast(context, R.string.msgUserRejectCall);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
