/*
 * Asks the room manager for a private room with the selected user, with the reply going to
 * privateRoomHandler; getRoomManager must not return null here.
 */
package info.soldevik.Driver.wt.activity;

class PrivateRoomRunnable implements Runnable {

	final UserListDialogClickListener listener;
	
	PrivateRoomRunnable(UserListDialogClickListener lst)
	{
		listener = lst;
	}
	
	@Override
	public void run() {
		
		listener.activity.clientState.getRoomManager().requestPrivateRoom(listener.activity.selectedUserId, listener.activity.privateRoomHandler);
	}
}
