package info.soldevik.Driver.wt.activity;

/**
 * Leaves the private room, if the radio is in one, for the channel it came from.
 */
class PrivateRoomLeaveRunnable implements Runnable {

	final WTPrivateChannelActivity activity;

	PrivateRoomLeaveRunnable(WTPrivateChannelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.clientState.getRoomManager().closePrivateRoom();
	}
}
