package info.soldevik.Driver.wt.activity;

/**
 * Starts talking through the client state on the calling thread.
 */
class TalkStartRunnable implements Runnable {
	
	final WTPrivateChannelActivity activity;
	
	TalkStartRunnable(WTPrivateChannelActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.clientState.startSpeaking();
	}
}
