package info.soldevik.Driver.taximeter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

/**
 * Data averaging class
 */
class SampleWindow {
	/**
	 * Samples container
	 */
	private final ArrayList<Sample> samples;
	/**
	 * Timer instance
	 */
	final Timer tim;
	/**
	 * Window length in seconds
	 */
	private int windowSeconds;
	/**
	 * Time-consuming operation indicator
	 */
	private boolean busy = false;

	/**
	 * Constructor
	 *
	 * @param updatePeriod      Expired data removal period, in seconds
	 * @param windowLengthInSec Window length, in seconds
	 */
	public SampleWindow(int windowLengthInSec, int updatePeriod) {
		windowSeconds = windowLengthInSec;
		samples = new ArrayList<Sample>();
		// The task runs removeExpired on the timer's own thread, first at once and then every
		// updatePeriod seconds; updatePeriod must be at least 1, because Timer rejects a period of
		// zero.
		tim = new Timer();// RemoveExpirdatedSamples
		// timer
		tim.schedule(new SampleTask(this), 0, updatePeriod * 1000);

	}

	/**
	 * Removes expired data
	 */
	final synchronized void removeExpired() {
		long now = System.currentTimeMillis();

		if ((samples != null) && (!busy)) {
			busy = true;
			for (final Iterator<Sample> iter = samples.iterator(); iter.hasNext(); ) {
				// A sample is dropped once it is older than the window. With a 10-second window, a
				// sample stamped at 1000 ms is removed by a run at 11001 ms or later.
				if ((now - iter.next().timeMillis) > (windowSeconds * 1000))
					iter.remove();
			}
			busy = false;
		}
	}

	/**
	 * @return Data average
	 */
	public synchronized float getAverage() {
		int n = 0;
		float sum = 0;
		int waitFail = 0;
		boolean took = false;
		do {
			if (waitFail < 3) {
				if (!busy) {
					took = true;
					busy = true;
					for (Sample sample : samples) {
						n++;
						sum += sample.value;
					}
					busy = false;
				} else {
					try {
						Thread.sleep(50);
						waitFail++;
					} catch (InterruptedException e) {
						e.printStackTrace();
						sum = 0;
						took = true;
					}
				}
			} else {
				sum = 0;
				took = true;
			}
		} while (!took);
		// An empty window, or three busy waits in a row, returns 0 instead of dividing by zero.
		return (n > 0) ? sum / n : 0;
	}

	/**
	 * @param val Data to add
	 */
	public synchronized void addSample(float val) {
		// While the busy flag is set the value is dropped, not queued.
		if (!busy) {
			busy = true;
			final Sample s = new Sample(this);
			s.value = val;
			s.timeMillis = System.currentTimeMillis();
			samples.add(s);
			busy = false;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		tim.cancel();
	}

}
