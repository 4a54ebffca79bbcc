package info.soldevik.Driver.wt.activity;

import android.os.Handler;
import android.os.Message;

import info.soldevik.Driver.R;
import info.soldevik.Driver.network.outgoing.PrivateChannelRequest;
import info.soldevik.Driver.radio.RadioUtils;

/**
 * Handles the invite result: 200 asks the other user, 403 reports missing rights, and any other
 * code goes to showFailure.
 */
class ChannelInviteHandler implements Handler.Callback {
	
	final WTPrivateChannelActivity activity;
	
	ChannelInviteHandler(WTPrivateChannelActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 200:
				WTPrivateChannelActivity.dialog.setMessage(activity.getString(R.string.msgAskAnotherUser));
				String userIdStr = (String) msg.obj;
				try {
					// msg.obj must contain an underscore followed by the user id, e.g. "x_42"
					// gives 42. invitedUserId must parse as an int.
					int uid = Integer.parseInt(userIdStr.split("_")[1]);
					activity.clientState.connectionManager.sendAsync(new PrivateChannelRequest(Integer.parseInt(activity.invitedUserId), uid));
				} catch (Exception e) {
					// A parse or send failure closes the dialog and shows as a network error.
					e.printStackTrace();
					WTPrivateChannelActivity.dialog.dismiss();
					activity.showFailure(-1);
				}
				break;
			case 403:
				if ((WTPrivateChannelActivity.dialog != null) && WTPrivateChannelActivity.dialog.isShowing())
					WTPrivateChannelActivity.dialog.dismiss();
				RadioUtils.showToast(activity.getApplicationContext(), activity.getString(R.string.msgNotEnoughRights));
				break;
			default:
				if ((WTPrivateChannelActivity.dialog != null) && WTPrivateChannelActivity.dialog.isShowing())
					WTPrivateChannelActivity.dialog.dismiss();
				activity.showFailure(msg.what);
		}
		return true;
	}
}
