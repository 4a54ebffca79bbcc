/*
 * Re-requests the user list after a successful unblock; the reply goes to userListHandler.
 */
package info.soldevik.Driver.wt.activity;

class UnblockReloadRunnable implements Runnable {

	final UnblockReplyHandler handler;
	
	UnblockReloadRunnable(UnblockReplyHandler hnd)
	{
		handler = hnd;
	}
	
	@Override
	public void run() {
		handler.activity.clientState.getRoomManager().requestUsers(handler.activity.userListHandler);
	}
	
}
