/*
 * Acts on the option chosen for a user: which 0 asks for a private room, 1 opens the block form, 2
 * unblocks. Options 0 and 2 show the progress dialog and start their request on a new thread.
 * Option 1 leaves that to BlockClickListener. Replies reach the activity's handlers, and the other
 * user's answer to a private room also arrives as a broadcast.
 */
package info.soldevik.Driver.wt.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import info.soldevik.Driver.R;

class UserListDialogClickListener implements DialogInterface.OnClickListener {

	final WTUserListActivity activity;
	
	UserListDialogClickListener(WTUserListActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which)
		{
			case 0: // private room
				activity.progressDialog = new ProgressDialog(activity);
				activity.progressDialog.setIndeterminate(true);
				activity.progressDialog.setMessage(activity.getString(R.string.msgGetPrivateRoom));
				activity.progressDialog.show();
				
				new Thread(new PrivateRoomRunnable(UserListDialogClickListener.this)).start();
				// The receiver is registered here, so PrivateReplyReceiver hears the private reply
				// broadcast once option 0 has been chosen.
				activity.registerReceiver(activity.privateReplyReceiver,
						new IntentFilter("info.soldevik.Driver.wt.broadcast_private_reply"));
				break;
			case 1: // block
				activity.blockDialog = new Dialog(activity);
				activity.blockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				activity.blockDialog.setContentView(R.layout.wt_blockuser_dialog);
				activity.blockDialog.setCanceledOnTouchOutside(true);
				
				Button btnBlock = (Button)activity.blockDialog.findViewById(R.id.btnBlock);
				final EditText edReason = (EditText)activity.blockDialog.findViewById(R.id.edReason);
				final EditText edDuration = (EditText)activity.blockDialog.findViewById(R.id.edTime);
				// The listener keeps both fields so BlockRunnable can read the reason and duration
				// after the click.
				btnBlock.setOnClickListener(new BlockClickListener(UserListDialogClickListener.this, edReason, edDuration));
				activity.blockDialog.show();
				break;
			case 2: // unblock
				activity.progressDialog.setIndeterminate(true);
				activity.progressDialog.setMessage(activity.getString(R.string.actionUnBlockUser));
				activity.progressDialog.show();
				
				new Thread(new UnblockRunnable(UserListDialogClickListener.this)).start();
				break;
		}
	}
}
