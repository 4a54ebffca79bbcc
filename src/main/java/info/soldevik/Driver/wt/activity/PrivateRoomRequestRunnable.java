package info.soldevik.Driver.wt.activity;

/**
 * Asks for a private room with the invited user, only when a client exists. The reply goes to
 * inviteHandler.
 */
class PrivateRoomRequestRunnable implements Runnable {
	final WTPrivateChannelActivity activity;

	PrivateRoomRequestRunnable(WTPrivateChannelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.clientState.getRoomManager() != null) {
			activity.clientState.getRoomManager().requestPrivateRoom(activity.invitedUserId, activity.inviteHandler);
		}
	}
}
