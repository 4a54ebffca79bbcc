/*
 * This screen lists room members. onCreate shows a progress dialog and starts
 * UserListRefreshRunnable on a new thread. Tapping a member stores its userName and opens a
 * three-choice dialog handled by UserListDialogClickListener. Four dispatchers wrap the handlers
 * for the list, private room, block and unblock replies. privateReplyReceiver may never have been
 * registered, so onDestroy allows for that.
 */
package info.soldevik.Driver.wt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.RoomUser;
import info.soldevik.Driver.wt.looper.RunnableDispatcher;

/**
 * Members of the current room. Tapping one offers a private room, block or unblock.
 */
public class WTUserListActivity extends Activity implements AdapterView.OnItemClickListener {

	ClientState clientState;
	ProgressDialog progressDialog;
	Dialog blockDialog;
	ListView userListView;
	// the tapped member's numeric user id
	String selectedUserId;
	final RunnableDispatcher userListHandler = new RunnableDispatcher(new UserListHandler(this));
	final RunnableDispatcher privateRoomHandler = new RunnableDispatcher(new UserListReplyHandler(this));
	final RunnableDispatcher blockHandler = new RunnableDispatcher(new BlockReplyHandler(this));
	final RunnableDispatcher unblockHandler = new RunnableDispatcher(new UnblockReplyHandler(this));
	final PrivateReplyReceiver privateReplyReceiver = new PrivateReplyReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clientState = (ClientState) getApplicationContext();
		setContentView(R.layout.wt_user_list);
		userListView = (ListView) findViewById(R.id.lvUsers);
		userListView.setOnItemClickListener(this);
		// The dialog has a title and a message and is indeterminate. Its reference is kept in
		// progressDialog.
		progressDialog = ProgressDialog.show(this, getString(R.string.msgLoading),
				getString(R.string.msgLoadingUserList), true);
		new Thread(new UserListRefreshRunnable(this)).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// userName, not callSign or firstName, is what gets stored as the selected member's id.
		selectedUserId = ((RoomUser) parent.getItemAtPosition(position)).userName;
		// The items keep this order, so the listener receives 0 for private room, 1 for block and
		// 2 for unblock.
		new AlertDialog.Builder(this).setItems(new CharSequence[] {
				getString(R.string.actionPrivateRoom), getString(R.string.actionBlockUser),
				getString(R.string.actionUnBlockUser) }, new UserListDialogClickListener(this)).show();
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that isn't
			// registered. Catching it lets destruction finish.
			unregisterReceiver(privateReplyReceiver);
		} catch (IllegalArgumentException e) {
			// never registered
		}
		super.onDestroy();
	}
}
