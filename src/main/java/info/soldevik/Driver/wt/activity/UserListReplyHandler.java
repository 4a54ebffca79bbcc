/*
 * Handles the private room reply. On 200 it changes the progress message and sends a
 * PrivateChannelRequest asynchronously, pairing the selected user with the driver id parsed from
 * obj. 403 and any other code close the progress dialog and show an error.
 */
package info.soldevik.Driver.wt.activity;

import android.os.Handler;
import android.os.Message;

import info.soldevik.Driver.R;
import info.soldevik.Driver.network.outgoing.PrivateChannelRequest;
import info.soldevik.Driver.radio.RadioUtils;

class UserListReplyHandler implements Handler.Callback {

	final WTUserListActivity activity;
	
	UserListReplyHandler(WTUserListActivity act)
	{
		activity = act;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		switch (msg.what)
		{
			case 200:
				// On 200 the progress dialog stays open while the other user is asked;
				// PrivateReplyReceiver closes it when the answer arrives.
				activity.progressDialog.setMessage(activity.getString(R.string.msgAskAnotherUser));
				String arg = (String)msg.obj;
				try {

					String[] list = arg.split("_");
					// The id is the text after the first underscore, so "x_42" gives 42. A missing
					// part or a non-number is caught and printed, and nothing is sent.
					int driverId = Integer.parseInt(list[1]);
					activity.clientState.connectionManager.sendAsync(new PrivateChannelRequest(Integer.parseInt(activity.selectedUserId), driverId));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 403:
				if (activity.progressDialog != null)
				{
					if (activity.progressDialog.isShowing())
						activity.progressDialog.dismiss();
				}
				RadioUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.msgNotEnoughRights));
				break;
			default:
				if (activity.progressDialog != null)
				{
					if (activity.progressDialog.isShowing())
						activity.progressDialog.dismiss();
				}
				RadioUtils.showErrorMessage(msg.what, activity.getApplicationContext());
				break;
		}
		
		return true;
	}
}
