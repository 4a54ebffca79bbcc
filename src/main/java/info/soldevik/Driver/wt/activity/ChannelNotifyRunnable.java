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
		if (activity.service.getClient() != null) {
			activity.service.getClient().joinChannel(activity.channelId, activity.userName);
		}
	}
}
