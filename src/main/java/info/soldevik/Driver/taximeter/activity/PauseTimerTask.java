/*
 * A timer task that, on each tick, hands a new PauseUpdateRunnable to the activity's UI thread,
 * because the timer runs on its own background thread.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.Activity;

import java.util.TimerTask;

class PauseTimerTask extends TimerTask {
	final ShowPauseDialog dialog;
	final Activity activity;
	PauseTimerTask(ShowPauseDialog dialog, Activity activity){
		this.dialog=dialog;
		this.activity=activity;
	}
	@Override
	public void run() {
		this.activity.runOnUiThread(new PauseUpdateRunnable(this));
	}

}
