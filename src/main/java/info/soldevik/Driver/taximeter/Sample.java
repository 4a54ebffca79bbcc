package info.soldevik.Driver.taximeter;

/**
 * Single Data logger
 */
class Sample {
	/**
	 * Owner
	 */
	final SampleWindow owner;
	/**
	 * Sample value
	 */
	public float value;
	/**
	 * Sample timestamp
	 */
	public long timeMillis;

	/**
	 * Value and timestamp are filled in by SampleWindow.addSample after construction.
	 */
	Sample(SampleWindow sampleWindow) {
		owner = sampleWindow;
	}
}
