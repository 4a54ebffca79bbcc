/*
 * Sends an unblock request for the selected user, skipping it without a room manager; the answer
 * goes to unblockHandler.
 */
package info.soldevik.Driver.wt.activity;

class UnblockRunnable implements Runnable {

	final UserListDialogClickListener listener;
	
	UnblockRunnable(UserListDialogClickListener lst)
	{
		listener = lst;
	}
	
	@Override
	public void run() {
		
		if (listener.activity.clientState.getRoomManager() != null)
		{
			listener.activity.clientState.getRoomManager().requestUnblock(listener.activity.selectedUserId, listener.activity.unblockHandler);
		}
	}
}
