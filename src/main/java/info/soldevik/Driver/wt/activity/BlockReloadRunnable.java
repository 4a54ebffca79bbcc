/*
 * Re-requests the user list after a successful block; the reply goes to userListHandler.
 */
package info.soldevik.Driver.wt.activity;

class BlockReloadRunnable implements Runnable {

	final BlockReplyHandler handler;
	
	BlockReloadRunnable(BlockReplyHandler hnd)
	{
		handler = hnd;
	}
	
	@Override
	public void run() {
		handler.activity.clientState.getRoomManager().requestUsers(handler.activity.userListHandler);
	}
	
}
