package info.soldevik.Driver.wt.activity;

/**
 * Joins the channel with the user name only when a client exists.
 */
class ChannelNotifyRunnable implements Runnable {
	final WTPrivateChannelActivity activity;

	ChannelNotifyRunnable(WTPrivateChannelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.clientState.getRoomManager() != null) {
			activity.clientState.getRoomManager().requestPrivateRoom(activity.channelId, activity.userName);
		}
	}
}
