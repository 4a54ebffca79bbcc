/*
 * Once a second, adds elapsed time to a Trip's driveTime unless the trip is stopped, and to
 * waitTime when it is also below the speed threshold.
 */
package info.soldevik.Driver.taximeter;

import java.util.TimerTask;

class TripTimerTask extends TimerTask
{
	final Trip trip;
	
	TripTimerTask(final Trip trip)
	{
		this.trip = trip;
	}

	@Override
	public void run()
	{
		final long currentTime = System.currentTimeMillis();
		// The first run only sets lastTick. lastTick is then reset on every branch, so each run
		// counts just the latest interval.
		if (trip.lastTick == 0) trip.lastTick = currentTime;
		if (trip.speedAverager.getAverage() < trip.speedThreshold)
		{
			if (!trip.stopped)
			{
				trip.waitTime += currentTime - trip.lastTick;
				trip.lastTick = currentTime;
			}
			else
			{
				trip.lastTick = currentTime;
			}
		}
		else
		{
			trip.lastTick = currentTime;
		}
		if (!trip.stopped)
		{
			trip.driveTime += currentTime - trip.lastTimeStamp;
			trip.lastTimeStamp = currentTime;
		}
		else
		{
			trip.lastTimeStamp = currentTime;
		}
	}
}
