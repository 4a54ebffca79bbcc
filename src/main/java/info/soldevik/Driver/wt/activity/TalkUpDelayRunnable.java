package info.soldevik.Driver.wt.activity;

/**
 * Starts the channel 500 ms after release, then clears talking. If the sleep is interrupted,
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
			activity.clientState.refreshChannel();
			activity.talking = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		android.util.Log.v("w201", "on btntalkup 2 exit " + Thread.currentThread().toString());
	}
}
