/*
 * Background loop that wakes every intervalMs milliseconds. While GPS is required and off, it
 * drops the connection and refreshes the state. Otherwise, once the location listener has a fix,
 * it starts a ConnectionThread on first use and, while enabled, sends a location update plus
 * refresh, SOS and check-in packets depending on which screens have focus. The enable and disable
 * calls only gate the sending; the connection stays open while disabled.
 */
package info.soldevik.Driver.gps;

import android.location.Location;
import android.location.LocationManager;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.DriverMapActivityGM;
import info.soldevik.Driver.DriverMapActivityOSM;
import info.soldevik.Driver.WorkActivity;
import info.soldevik.Driver.network.connection.ConnectionThread;
import info.soldevik.Driver.network.outgoing.CheckIn;
import info.soldevik.Driver.network.outgoing.Sos;
import info.soldevik.Driver.network.outgoing.LocationUpdate;
import info.soldevik.Driver.network.outgoing.Refresh;

public final class TrackerThread extends Thread {
	private final LocationManager locationManager;
	private final BestLocationListener locationSource;
	private final ClientState state;
	private volatile ConnectionThread connection = null;
	private volatile boolean running = false;
	/**
	 * Replaced by state.gpsInfoInterval once a connection is first created.
	 */
	private int intervalMs = 1000;
	// cleared once the thread is interrupted
	volatile boolean active = true;

	public TrackerThread(BestLocationListener locationSource, LocationManager locationManager, ClientState state) {
		this.locationSource = locationSource;
		this.locationManager = locationManager;
		this.state = state;
	}

	private boolean isGpsEnabled() {
		// When GPS is not required, this counts as enabled whatever the provider state.
		return state.gpsRequired ? locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) : true;
	}

	public void enable() {
		running = true;
	}

	public void setIntervalMs(int milliseconds) {
		intervalMs = milliseconds;
	}

	public void disable() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public ConnectionThread getConnection() {
		return connection;
	}

	@Override
	public void interrupt() {
		// active is cleared before the interrupt flag is set, so the GPS-off branch is skipped
		// during the final pass through the loop.
		active = false;

		super.interrupt();
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			// While GPS is off, the connection is dropped and state.refreshState is called on every
			// tick.
			if (!isGpsEnabled() && active) {
				if (connection != null) {
					connection.interrupt();
				}
				connection = null;

				state.refreshState();
			} else {
				final Location currentLocation = locationSource.getLastLocation();
				if (currentLocation != null) {
					final WorkActivity workScreen = state.workScreen;
					// The connection is created lazily on the first tick with a fix. From then on,
					// intervalMs is state.gpsInfoInterval instead of the initial 1000 ms.
					if (connection == null) {
						connection = new ConnectionThread(this, state);
						connection.start();
						intervalMs = state.gpsInfoInterval;

						if (workScreen != null) {
							workScreen.refreshUi();
						}

					}

					if (running) {
						// Each send uses the same fix read at the top of this tick, so the update
						// and the SOS report the same position.
						connection.send(new LocationUpdate(currentLocation));

						if (workScreen != null && workScreen.windowFocused) {
							connection.send(new Refresh());
						}

						if (state.sosActive) {
							connection.send(new Sos(currentLocation.getAccuracy()));
						}

						// Check-in is sent only in work mode 0, when the map screen for the
						// current map type (0 for mapsforge, 1 for Google) exists and has focus.
						if (state.workMode == 0) {
							if (state.mapType == 0) {
								final DriverMapActivityOSM osmActivity = state.mapScreenOsm;
								if (osmActivity != null && osmActivity.windowFocused) {
									connection.send(new CheckIn());
								}
							}

							if (state.mapType == 1) {
								final DriverMapActivityGM gmActivity = state.mapScreenGm;
								if (gmActivity != null && gmActivity.windowFocused) {
									connection.send(new CheckIn());
								}
							}
						}
					}
				}
			}

			try {
				// fetch location each intervalMs
				Thread.sleep(intervalMs);
			} catch (InterruptedException ie) {
				// An interrupted sleep clears the flag, so it is set again before leaving the
				// loop, leaving the thread marked as interrupted.
				active = false;
				Thread.currentThread().interrupt();
				break;
			}
		}

		// On exit, the connection thread is interrupted too, so it does not outlive this thread.
		if (connection != null) {
			connection.interrupt();
			connection = null;
		}
	}
}
