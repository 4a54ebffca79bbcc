package info.soldevik.Driver.wt.activity;

/**
 * Stops talking 500 ms after release, then clears the talking flag. If the sleep is interrupted,
 * talking stays set.
 */
class TalkUpDelayRunnable implements Runnable {
	
	final WTSoundSettingsActivity activity;
	
	TalkUpDelayRunnable(WTSoundSettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try {
			android.util.Log.v("w201", "on btntalkup 2 enter " + Thread.currentThread().toString());
			Thread.sleep(500);
			activity.clientState.stopSpeaking();
			activity.talking = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		android.util.Log.v("w201", "on btntalkup 2 exit " + Thread.currentThread().toString());
	}
}
