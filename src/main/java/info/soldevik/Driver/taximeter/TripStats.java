package info.soldevik.Driver.taximeter;

/**
 * Trip statistics
 */
public class TripStats {
	/**
	 * Distance in meters
	 */
	public float distanceMeters = 0;
	/**
	 * Current speed in kph
	 */
	public float speedKmh = 0;
	/**
	 * Average speed in kph
	 */
	public float averageSpeedKmh = 0;
}
