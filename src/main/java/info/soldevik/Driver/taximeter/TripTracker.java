package info.soldevik.Driver.taximeter;

import android.location.Location;

import java.util.ArrayList;

/**
 * GPS-based odometer
 */
class TripTracker {
	private final ArrayList<TripListener> listeners;
	private final TripStats stats;
	private final LocationKalmanFilter filter;
	private Location lastLocation;
	private long lastTime;
	private double lastLatitude;
	private double lastLongitude;
	private long startTime;

	/**
	 * Constructor
	 *
	 * @param kalman_filter_meters_per_second Noise level
	 */
	public TripTracker(int kalman_filter_meters_per_second) {
		lastLocation = null;
		listeners = new ArrayList<TripListener>();
		filter = new LocationKalmanFilter(kalman_filter_meters_per_second);
		stats = new TripStats();
		lastLocation = null;
	}

	/**
	 * Haversine formula
	 *
	 * @param aLat  First point latitude
	 * @param aLong First point longitude
	 * @param bLat  Second point latitude
	 * @param bLong Second point longitude
	 * @return Distance between the given points in kilometers
	 */
	private double haversine(double aLat, double aLong, double bLat, double bLong) {
		// Mean Earth radius in kilometres, so the result is in km.
		final double r = 6371;
		final double dLat = Math.toRadians(bLat - aLat);
		final double dLon = Math.toRadians(bLong - aLong);
		final double lat1 = Math.toRadians(aLat);
		final double lat2 = Math.toRadians(bLat);

		final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2)
				* Math.sin(dLon / 2);
		final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return r * c;
	}

	/**
	 * Forget the last location, so the next one starts tracking again
	 */
	public void reset() {
		// Only the last location is cleared. Distance and filter state are kept, and the next fix
		// resets the start time.
		lastLocation = null;
	}

	/**
	 * @param l Current location
	 */
	public synchronized void onLocation(Location l) {
		float dMeters;

		// The first fix only sets the start point and start time; distance accrues from the second
		// fix on.
		if (lastLocation == null) {
			lastLocation = l;
			lastLatitude = l.getLatitude();
			lastLongitude = l.getLongitude();
			lastTime = System.currentTimeMillis();
			startTime = lastTime;
		} else {
			// Fixes without speed change nothing. Fixes with zero speed add no distance, so jitter
			// while standing still does not grow the odometer. Listeners are notified either way.
			if (l.hasSpeed()) {
				if (l.getSpeed() > 0) {
					filter.update(l.getLatitude(), l.getLongitude(), l.getAccuracy(), l.getTime());
					final double nlong = filter.getLongitude();
					final double nlat = filter.getLatitude();
					// Distance is taken between successive filtered positions, not raw fixes.
					dMeters = (float) haversine(lastLatitude, lastLongitude, nlat, nlong) * 1000;
					stats.distanceMeters += dMeters;
					lastLocation = l;
					lastLatitude = nlat;
					lastLongitude = nlong;
					if (l.hasSpeed())
						stats.speedKmh = l.getSpeed() * 3.6f;
					else {
						long dt = System.currentTimeMillis() - lastTime;
						if (dt != 0)
							stats.speedKmh = (dMeters * 3.6f) / (dt / 1000f);
					}
					lastTime = System.currentTimeMillis();
					// Average speed covers all time since the first fix, stops included: 3000 m
					// over 600 s gives 18 km/h.
					long dt = lastTime - startTime;
					if (dt != 0)
						stats.averageSpeedKmh = (stats.distanceMeters * 3.6f) / (dt / 1000f);

				} else {
					lastTime = System.currentTimeMillis();
					stats.speedKmh = 0;
					long dt = lastTime - startTime;
					if (dt != 0)
						stats.averageSpeedKmh = (stats.distanceMeters * 3.6f) / (dt / 1000f);
				}
			}
		}

		// Every listener receives the same TripStats instance, which is updated in place.
		for (TripListener l2 : listeners)
			l2.onStatsUpdated(stats);
	}

	/**
	 * Remove listener for trip updates
	 *
	 * @param listener TripListener instance
	 */
	public void removeListener(TripListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Add listener for trip updates
	 *
	 * @param listener TripListener instance
	 */
	public void addListener(TripListener listener) {
		listeners.add(listener);
	}
}
