package info.soldevik.Driver.taximeter;

/**
 * Trip data listener
 */
interface TripListener {
	/**
	 * Called when trip data changed
	 *
	 * @param stats Trip data
	 */
	void onStatsUpdated(TripStats stats);

}
