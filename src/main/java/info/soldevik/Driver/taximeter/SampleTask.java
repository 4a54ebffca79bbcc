/*
 * Timer task whose every scheduled run prunes expired samples from its owning window.
 */
package info.soldevik.Driver.taximeter;

import java.util.TimerTask;

class SampleTask extends TimerTask {
	final SampleWindow owner;

	SampleTask(SampleWindow sampleWindow) {
		owner = sampleWindow;
	}

	@Override
	public void run() {
		owner.removeExpired();
	}

}
