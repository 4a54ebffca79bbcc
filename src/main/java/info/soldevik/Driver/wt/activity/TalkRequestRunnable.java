package info.soldevik.Driver.wt.activity;

/**
 * Starts talking on the calling thread. It logs entry and exit with the thread name.
 */
class TalkRequestRunnable implements Runnable {

	final WTSoundSettingsActivity activity;
	
	TalkRequestRunnable(WTSoundSettingsActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		android.util.Log.v("w201", "on btntalkup 3 enter " + Thread.currentThread().toString());
		activity.clientState.startSpeaking();
		android.util.Log.v("w201", "on btntalkup 3 exit " + Thread.currentThread().toString());
	}
}
