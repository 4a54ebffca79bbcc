package info.soldevik.Driver.wt.activity;

/**
 * Stops the channel through the service on the calling thread.
 */
class ChannelStopRunnable implements Runnable {
	
	final WTPrivateChannelActivity activity;
	
	ChannelStopRunnable(WTPrivateChannelActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.clientState.resumeChannel();
	}
}
