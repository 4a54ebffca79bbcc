package info.soldevik.Driver.wt.activity;

/**
 * Sleeps 500 ms before it stops talking, so it must run off the UI thread.
 */
class DelayedStopRunnable implements Runnable {
	
	final WTPrivateChannelActivity activity;

	DelayedStopRunnable(WTPrivateChannelActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		try {
			Thread.sleep(500);
			activity.clientState.stopSpeaking();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
