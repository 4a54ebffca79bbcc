package info.soldevik.Driver.taximeter;

/**
 * Kalman filter for location data
 */
class LocationKalmanFilter {
	private final float noise;
	private long lastTime;
	private double latitude;
	private double longitude;
	private float variance;

	/**
	 * Constructor
	 *
	 * @param noise_mpers Noise level in meters per second
	 */
	public LocationKalmanFilter(float noise_mpers) {
		noise = noise_mpers;
		// A negative variance means no fix yet; the first update only copies the position and sets
		// variance from its accuracy.
		variance = -1;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Add data
	 *
	 * @param latitude          Latitude in decimal degrees
	 * @param longitude         Longitude in decimal degrees
	 * @param accuracyInMeters  Estimated data accuracy in meters
	 * @param timeStampInMillis Timestamp in millis
	 */
	public void update(double latitude, double longitude, float accuracyInMeters, long timeStampInMillis) {
		float K;
		double diff;
		long dt;
		// Accuracy is clamped to at least 1 m so the gain denominator never reaches zero.
		if (accuracyInMeters < 1) {
			accuracyInMeters = 1;
		}
		if (variance < 0) {
			lastTime = timeStampInMillis;
			this.latitude = latitude;
			this.longitude = longitude;
			variance = accuracyInMeters * accuracyInMeters;
		} else {
			dt = timeStampInMillis - lastTime;
			if (dt > 0) {
				// Uncertainty grows with elapsed time: at 3 m/s noise, 2000 ms adds 2000 * 9 /
				// 1000 = 18.
				variance += dt * noise * noise / 1000f;
				lastTime = timeStampInMillis;
			}
			// measure update
			K = variance / (variance + accuracyInMeters * accuracyInMeters);
			// K lies between 0 and 1. A fix whose squared accuracy equals the current variance
			// moves the estimate halfway and halves the variance.
			diff = latitude - this.latitude;
			this.latitude += K * diff;
			diff = longitude - this.longitude;
			this.longitude += K * diff;
			variance = (1 - K) * variance;
		}
	}

	public double getLongitude() {
		return longitude;
	}

}
