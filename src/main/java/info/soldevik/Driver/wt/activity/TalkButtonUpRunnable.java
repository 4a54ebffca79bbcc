/*
 * Stops speaking on a background thread after a 500 ms pause, keeping the sleep off the caller's
 * thread. Any exception, including an interrupt, is printed and skips stopSpeaking.
 */
package info.soldevik.Driver.wt.activity;

import android.util.Log;

class TalkButtonUpRunnable implements Runnable {

	final WTSoundSettingsActivity activity;
	
	TalkButtonUpRunnable(WTSoundSettingsActivity act)
	{
		activity = act;
	}
	
	@Override
	public void run() {

		try {
			Log.v("w201", "on btntalkup 1 enter " + Thread.currentThread().toString());
			Thread.sleep(500);
			activity.clientState.stopSpeaking();
			Log.v("w201", "on btntalkup 1 exit " + Thread.currentThread().toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
