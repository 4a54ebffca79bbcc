/*
 * Accumulates the fare inputs of one trip: distance split into cityOdo and outCityOdo, driving,
 * waiting and paused time, an average speed, start and end coordinates, start cost and rate.
 * Distance arrives as cumulative TripStats through onStatsUpdated. TripTimerTask, sharing the
 * package-private fields, adds to driveTime and waitTime each second. setStopped freezes both
 * counts, so while stopped no distance or drive time is added, and a stop period may be added to
 * pausedTime on resume.
 */
package info.soldevik.Driver.taximeter;

import java.util.Timer;

public class Trip implements TripListener
{
	private float rate;
	private double startCost;
	/**
	 * Cumulative distance at the previous stats update, used to turn each total into an increment.
	 */
	private float lastOdo = 0.0f;
	private float cityOdo = 0.0f;
	private float outCityOdo = 0.0f;
	/**
	 * lastTick and lastTimeStamp mark when TripTimerTask last accounted waiting and driving time.
	 */
	long lastTick = 0;
	long waitTime = 0;
	final Timer timer;
	private boolean timerRunning = true;
	long driveTime = 0;
	boolean stopped = false;
	private boolean countsPause = false;
	float speedThreshold = 15f;
	private long pausedTime = 0;
	private double startLatitude;
	private double startLongitude;
	private double endLatitude;
	private double endLongitude;
	private long startTime;
	private TripStats lastFix;
	final SampleWindow speedAverager;
	long lastTimeStamp;

	public Trip(final float initialOdo, final float speedThreshold)
	{
		this.speedThreshold = speedThreshold;
		cityOdo = 0;
		outCityOdo = 0;
		lastTimeStamp = System.currentTimeMillis();
		lastOdo = initialOdo;
		lastFix = new TripStats();
		speedAverager = new SampleWindow(60, 10);
		timer = new Timer();
		// Ticks every 1000 ms from construction and updates driveTime and waitTime; it is
		// cancelled when GpsTracker.stopTrip ends the trip.
		timer.schedule(new TripTimerTask(this), 0, 1000);
		// Stays -1 until the first stop through setStopped(true, ...).
		startTime = -1;
	}
	/**
	 * Returns a fresh snapshot on each call. A coordinate of 0 means it was never set.
	 */
	public TripCoords toCoords()
	{
		final TripCoords coords = new TripCoords(this);
		coords.startLat = startLatitude;
		coords.startLon = startLongitude;
		coords.endLat = endLatitude;
		coords.endLon = endLongitude;
		return coords;
	}
	
	public void setStartCost(final double startCost)
	{
		this.startCost = startCost;
	}
	
	public void setStartCoords(final double lat, final double lon)
	{
		this.startLatitude = lat;
		this.startLongitude = lon;
	}
	
	public void setRate(final float rate)
	{
		this.rate = rate;
	}
	
	@Override
	public void onStatsUpdated(final TripStats newFix)
	{
		// Example: lastOdo 1200 m and a new distance of 1450 m add 250 m to cityOdo, or to
		// outCityOdo after pauseTimer.
		if (!stopped)
		{
			lastFix = newFix;
			speedAverager.addSample(lastFix.speedKmh);
			if (timerRunning) 
				cityOdo += lastFix.distanceMeters - lastOdo; // здесь нужно учесть, что проехал не весь путь между контрольными точками
			else
				outCityOdo += lastFix.distanceMeters - lastOdo;
			lastOdo = lastFix.distanceMeters;
		}
		else
		{
			// While stopped only the baseline moves, so distance covered during a stop is never
			// counted, and no speed sample is taken.
			lastOdo = newFix.distanceMeters;
		}
	}
	
	/**
	 * При остановке (stop = true) запоминает момент остановки, при возобновлении
	 * добавляет время стоянки к pausedTime, если его следует учитывать.
	 */
	public void setStopped(final boolean stop, final boolean useStop)
	{
		if (stop)
		{
			startTime = System.currentTimeMillis();
			countsPause = useStop;
		}
		else
		{
			// Example: a stop at 10000 ms with useStop true and a resume at 70000 ms add 60000 ms.
			// With useStop false nothing is added.
			if (countsPause) pausedTime += System.currentTimeMillis() - startTime;
		}
		stopped = stop;
	}
	
	public double getStartCost()
	{
		return startCost;
	}
	
	public void setEndCoords(final double latitude, final double longitude)
	{
		this.endLatitude = latitude;
		this.endLongitude = longitude;
	}
	
	public float getRate()
	{
		return rate;
	}
	
	public long getStartTime()
	{
		return startTime;
	}
	
	public boolean isCountingPause()
	{
		return countsPause;
	}
	
	/**
	 * @return время без остановок (мс)
	 */
	public long getDriveTime()
	{
		return driveTime;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		if (timer != null) timer.cancel();
	}

	public void resumeTimer()
	{
		timerRunning = true;
	}

	public void pauseTimer()
	{
		// Does not stop TripTimerTask. It only routes later distance to outCityOdo.
		timerRunning = false;
	}

	/**
	 * @return the pausedTime
	 */
	public long getPausedTime()
	{
		return pausedTime;
	}

	public float getAverageSpeed()
	{
		return speedAverager.getAverage();
	}
	
	public long getWaitTime()
	{
		return waitTime;
	}

	/**
	 * @return the cityOdo
	 */
	public float getCityOdo()
	{
		return cityOdo;
	}

	/**
	 * @return the outCityOdo
	 */
	public float getOutCityOdo()
	{
		return outCityOdo;
	}

	public boolean isTimerPaused()
	{
		return !timerRunning;
	}

	public boolean isStopped()
	{
		return stopped;
	}
}
