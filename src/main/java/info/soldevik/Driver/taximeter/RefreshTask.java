/*
 * Timer task that sends message 4 to the tracker's handler on each run while a handler is set.
 */
package info.soldevik.Driver.taximeter;

import java.util.TimerTask;

class RefreshTask extends TimerTask
{
	final GpsTracker tracker;
	
	RefreshTask(final GpsTracker tracker)
	{
		this.tracker = tracker;
	}
	
	@Override
	public void run()
	{
		if (tracker.handler != null) tracker.handler.sendEmptyMessage(4);
	}
}
