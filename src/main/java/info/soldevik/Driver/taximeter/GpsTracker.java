/*
 * Turns Android GPS callbacks into a fix flag, running distance statistics and the state of one
 * taximeter trip. Locations accepted in onLocationChanged go to a TripTracker on which this object
 * is registered, and its TripStats come back through onStatsUpdated, which also keeps an odometer
 * row in the odos table. startTrip registers a new Trip on the same tracker, and stopTrip and the
 * trip getters need that Trip to exist. An optional Handler gets message 1 on stats, 2 when the
 * fix is lost or changes, 3 on locations and 4 each second from RefreshTask during a trip.
 */
package info.soldevik.Driver.taximeter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import info.soldevik.Driver.ClientState;

import java.sql.SQLException;
import java.util.Timer;

public class GpsTracker implements GpsStatus.NmeaListener, LocationListener, TripListener
{
	private final LocationManager locationManager;
	private final TripTracker history;
	
	Handler handler = null;
	/**
	 * Latest TripStats from the tracker. Its distanceMeters is the running total behind the
	 * odometer, startOdo and each new Trip's starting distance.
	 */
	private TripStats lastFix;
	/**
	 * Last location received while gpsFixed was true, used for trip start and end coordinates.
	 */
	private Location lastLocation;
	/**
	 * Total distance in meters at the last odometer save.
	 */
	private float lastOdo = 0.0f;
	/**
	 * Distance in meters captured by resetStartOdo. startTrip turns the distance driven since then
	 * into the trip rate in km.
	 */
	private float startOdo;
	/**
	 * Row id in odos. It is -1 until the first save inserts a row, and later saves update that
	 * row.
	 */
	private long odoRecordId = -1;
	private final ClientState client;
	private final SQLiteDatabase database;
	private boolean gpsFixed = false;
	/*число спутников, видимых GPS-приемником*/
	private int satellites = 0;
	/**
	 * Until the first NMEA sentence arrives, every location counts as a fix. After that, only GGA
	 * parsing sets gpsFixed.
	 */
	private boolean nmeaReceived = false;
	/* > 0 — поездка идёт, -2 — поездка не идёт */
	private int tripState = -2; 
	private Tariff calculator;
	private Trip trip;
	private Timer timer;
	private int orderId;	
	
	public GpsTracker(ClientState c)
	{
		client = c;
		lastOdo = 0.0f;
		odoRecordId = -1;
		database = c.getDatabase();
		locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		lastFix = new TripStats();
		history = new TripTracker(30);
		lastFix = new TripStats();
		// Registering here makes the tracker's TripStats arrive in onStatsUpdated.
		history.addListener(this);
		
	}
	
	/**
	 * Stores the distance in km (meters / 1000) with the current local time, so 12345 m is saved
	 * as 12.345. Nothing is written when the database is null.
	 */
	private void saveOdometer(final float odo)
	{
		if (database != null)
		{
			final ContentValues cv = new ContentValues();
			cv.put("date", TaxiUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
			cv.put("odo", odo / 1000);
			if (odoRecordId == -1)
			{
				// SQLiteDatabase.insert returns -1 on failure, which keeps odoRecordId at -1, so
				// the next save inserts again.
				odoRecordId = database.insert("odos", null, cv);
			}
			else
			{
				database.update("odos", cv, "_id=?", new String[] { "" + odoRecordId });
			}
		}
	}
	
	public Trip getTrip()
	{
		return trip;
	}
	
	public void setOrderId(final int orderId)
	{
		this.orderId = orderId;
	}
	
	/**
	 * Starts fare accounting without touching tripState. setTripState must set a value above 0 for
	 * setWaiting, isTripTimerPaused and start-coordinate capture to act on this trip.
	 */
	public void startTrip(final int id, final double startCost)
	{
		// The trip starts from the current total distance, so only meters driven after this call
		// are counted. 15 is its speed threshold.
		trip = new Trip(lastFix.distanceMeters, 15);
		trip.setStartCost(startCost);
		// Example: startOdo 2000 m and a current distance of 5500 m give a rate of 3.5.
		trip.setRate((lastFix.distanceMeters - startOdo) / 1000.0f);
		if (lastLocation != null) trip.setStartCoords(lastLocation.getLatitude(), lastLocation.getLongitude());
		if (history != null) history.addListener(trip);
		try
		{
			// If the Tariff cannot be loaded, the previous calculator stays in place.
			calculator = new Tariff(id, client);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		// Fires at once and then every 1000 ms until stopTrip cancels the timer.
		final RefreshTask task = new RefreshTask(this);
		timer = new Timer();
		timer.schedule(task, 0, 1000);
	}
	
	public void setHandler(final Handler handler)
	{
		this.handler = handler;
	}
	
	@Override
	public void onStatsUpdated(final TripStats newFix)
	{
		lastFix = newFix;
		final float distance = lastFix.distanceMeters;
		// Example: lastOdo 2000 m and distance 3100 m give 1.1 km, so 3100 m is saved. At 2900 m
		// (0.9 km) nothing is saved.
		final float distanceSinceLastOdo = (distance - lastOdo) / 1000.0f;
		if (distanceSinceLastOdo > 1.0f) // обновлять одометр не чаще, чем раз в 1 км
		{
			lastOdo = distance;
			saveOdometer(lastOdo);
		}
		if (handler != null) handler.sendEmptyMessage(1);
	}
	
	public void setCalculator(final Tariff calculator)
	{
		this.calculator = calculator;
	}
	
	/**
	 * Ignored unless tripState is above 0. Pausing the trip timer makes the Trip book further
	 * distance as out-of-city.
	 */
	public void setWaiting(final boolean paused)
	{
		if (tripState > 0)
		{
			if (paused)
				trip.pauseTimer();
			else
				trip.resumeTimer();
		}
	}
	
	public void setStopped(final boolean pause, final boolean countPause)
	{
		if (trip != null) trip.setStopped(pause, countPause);
	}
	
	/** Запрашивает у провайдера GPS обновления местоположения (при minDistance = 0)
		и подписывается на NMEA-сообщения.
	 */
	public void startGps()
	{
		// Any exception here, such as a SecurityException when location permission is missing, is
		// ignored, and the history is still reset.
		try
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, this);
			locationManager.addNmeaListener(this);
		}
		catch (final Exception e)
		{}
		if (history != null) history.reset();
	}
	
	/**
	 * On SQLException the previous calculator is kept.
	 */
	public void setTariffId(final int tariffId)
	{		
		try
		{
			calculator = new Tariff(tariffId, client);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 *  Останавливает обновления данных, 
	 * связанных с gps, ранее зарегистрированных для приема. 
	 */
	public void stopGps()
	{
		// Exceptions are ignored. The history and any trip are left as they are.
		try
		{
			locationManager.removeUpdates(this);
			locationManager.removeNmeaListener(this);
			
		}
		catch (final Exception e)
		{
		} 
	}
	
	public void setTripState(final int state)
	{
		this.tripState = state;
	}
	
	public int getOrderId()
	{
		return orderId;
	}
	
	public Tariff getCalculator()
	{
		return calculator;
	}
	
	public void resetStartOdo()
	{
		startOdo = lastFix.distanceMeters;
	}
	
	public boolean isGpsFixed()
	{
		return gpsFixed;
	}
	
	/**
	 * Returns -1 when there is no tariff or no trip yet. Otherwise the tariff prices the current
	 * trip.
	 */
	public float getCost()
	{
		float cost = -1.0f;
		final boolean enableCalcCost = (calculator != null) & (trip != null);
		if (!enableCalcCost) return cost;
		cost = calculator.calculateCost(trip);
		return cost;
	}
	
	public int getTripState()
	{
		return tripState;
	}
	
	/**
	 * This getter and the four after it read the current Trip, so they throw NullPointerException
	 * before startTrip has created one.
	 */
	public long getDrivingTime()
	{
		return trip.getDriveTime();
	}
	
	public float getCityDistance()
	{
		return trip.getCityOdo();
	}
	
	public float getOutCityDistance()
	{
		return trip.getOutCityOdo();
	}
	
	public long getWaitTime()
	{
		return trip.getWaitTime();
	}
	
	public float getSpeed()
	{
		return trip.getAverageSpeed();
	}
	
	/**
	 * Stops trip and resets tripState.
	 */
	public void stopTrip()
	{
		// Requires a trip from startTrip. End coordinates stay unset when no location was ever
		// accepted.
		if (lastLocation != null) 
			trip.setEndCoords(lastLocation.getLatitude(), lastLocation.getLongitude());
		tripState = -2;
		// After removal the trip receives no more distance.
		if (history != null) 
			history.removeListener(trip);
		// The refresh timer started in startTrip and the trip's own timers are cancelled here.
		if (timer != null)
		{
			timer.purge();
			timer.cancel();
		}
		trip.timer.cancel();
		trip.speedAverager.tim.cancel();
		// If the trip was already stopped, it is resumed first, so pause time counted since that
		// stop is added to pausedTime. It then ends stopped with countPause false.
		if (trip.isStopped()) setStopped(false, false);
		setStopped(true, false);
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		// Before any NMEA arrives, the location itself is taken as proof of a fix. After that,
		// locations are dropped while gpsFixed is false.
		if (!nmeaReceived) 
			gpsFixed = true;
		if (gpsFixed) {
            lastLocation = location;
			if (trip != null && tripState > 0) 
			{
				final TripCoords coords = trip.toCoords();
				// Fills the start coordinates when either is still 0, for example when startTrip
				// ran before the first location.
				if (coords.startLat == 0 || coords.startLon == 0) 
					trip.setStartCoords(lastLocation.getLatitude(), lastLocation.getLongitude());
			}
			history.onLocation(location);
			if (handler != null) handler.sendEmptyMessage(3);
		}
	}
	
	@Override
	public void onNmeaReceived(final long timestamp, final String nmea)
	{
		nmeaReceived = true;
		
		// nmeaReceived is set for every sentence, even one skipped below.
		final String[] tokens = nmea.split(",");
		if (tokens.length < 8) return;
		if (tokens[0].equals("$GPGGA") || tokens[0].equals("$GNGGA")) 
		{
			try
			{
				final boolean oldFix = gpsFixed;
				// In GGA, field 6 is the fix quality and field 7 the satellite count. Example:
				// quality 1 with 05 satellites gives a fix, while quality 1 with 03 does not.
				final int fixQuality = Integer.parseInt(tokens[6]);
				satellites = Integer.parseInt(tokens[7]);
				gpsFixed = (fixQuality > 0) && (satellites >= 4);
				// Message 2 is sent only when the fix flag changes.
				if (handler != null && gpsFixed != oldFix) handler.sendEmptyMessage(2);
			}
			catch (final NumberFormatException e)
			{
				// Empty or non-numeric fields clear the fix without sending message 2. When a
				// field fails to parse, satellites keeps its previous value.
				gpsFixed = false;
			}
		}
	}
	
	@Override
	public void onProviderDisabled(String provider)
	{
		// Message 2 is sent even when the fix was already lost.
		if (provider.equals(LocationManager.GPS_PROVIDER))
		{
			gpsFixed = false;
			if (handler != null) 
				handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras)
	{
		if (provider.equals(LocationManager.GPS_PROVIDER))
		{
			// AVAILABLE changes nothing. The fix returns only through NMEA or, before any NMEA,
			// through a new location.
			if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE)
			{
				gpsFixed = false;
				if (handler != null) 
					handler.sendEmptyMessage(2);				
			}
		}
	}
	
	public boolean isTripStopped()
	{
		return trip != null && trip.isStopped();
	}
	
	public boolean isTripTimerPaused()
	{
		// Needs a trip whenever tripState is above 0.
		return tripState > 0 && trip.isTimerPaused();
	}
	
	/**
	 * Сохраняет одометр, отписывается от трекера и останавливает обновления местоположения.
	 */
	public void release()
	{
		// запомнить, на сколько метров проехали
		final float distance = lastFix.distanceMeters;
		// Saves the current distance even if less than 1 km has passed since the last save.
		saveOdometer(distance);
		history.removeListener(this);
		locationManager.removeUpdates(this);
		locationManager.removeNmeaListener(this);
	}

	public TripStats getLastFix()
	{
		return lastFix;
	}

	public void clearHandler() 
	{
		this.handler = null;		
	}
}
