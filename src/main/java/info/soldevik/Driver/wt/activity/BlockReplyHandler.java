/*
 * Handles the server's reply to a block request, first closing the progress dialog if one is
 * showing. On 200 it shows a success toast and opens a new loading dialog. It then reloads the
 * user list through BlockReloadRunnable on a new thread. 403, 404 and 500 each show an error
 * toast, and other codes only close the dialog.
 */
package info.soldevik.Driver.wt.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.RadioUtils;

class BlockReplyHandler implements Handler.Callback {

	final WTUserListActivity activity;
	
	BlockReplyHandler(WTUserListActivity act)
	{
		activity = act;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		if (activity.progressDialog != null)
		{
			if (activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
		}
		
		switch (msg.what)
		{
			case 200:
				RadioUtils.showToast(activity.getApplicationContext(), R.string.userBlockOK);
				// A fresh dialog replaces the dismissed one; UserListHandler closes it when the
				// list reply arrives.
				activity.progressDialog = new ProgressDialog(activity);
				activity.progressDialog.setTitle(R.string.msgLoading);
				activity.progressDialog.setMessage(activity.getString(R.string.msgLoadingUserList));
				activity.progressDialog.setIndeterminate(true);
				activity.progressDialog.show();
				
				new Thread(new BlockReloadRunnable(BlockReplyHandler.this)).start();
				break;
				
			case 403:
				RadioUtils.showToast(activity.getApplicationContext(), R.string.notRights);
				break;
			case 404:
				RadioUtils.showToast(activity.getApplicationContext(), R.string.channelNotFound);
				break;
			case 500:
				RadioUtils.showToast(activity.getApplicationContext(), R.string.errServerError);
				break;
		}
		
		return true;
	}
}
