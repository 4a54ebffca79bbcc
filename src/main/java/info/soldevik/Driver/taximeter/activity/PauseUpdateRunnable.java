/*
 * Runs on the UI thread to show how long the pause in ShowPauseDialog has lasted.
 */
package info.soldevik.Driver.taximeter.activity;

import info.soldevik.Driver.R;
import info.soldevik.Driver.taximeter.TaxiUtils;

class PauseUpdateRunnable implements Runnable {
	private final PauseTimerTask task;
	PauseUpdateRunnable(PauseTimerTask task){
		this.task=task;
	}
	@Override
	public void run() {
		// Elapsed milliseconds since startValue; a start 90,000 ms ago gives 90000.
		long curPauseLength=System.currentTimeMillis()-task.dialog.startValue;
		try{
			task.dialog.showValue(R.id.llPause, TaxiUtils.formatDuration(curPauseLength),0);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
