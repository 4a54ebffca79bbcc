package info.soldevik.Driver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.DispatchServer;

/** Test support: starts the app as the platform does, against the stand-in servers on this machine. */
final class Apps {
	/** The host's media player knows no sound files, so each is given a length before ClientState loads them. */
	static ClientState start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		return (ClientState) RuntimeEnvironment.getApplication();
	}

	/** Starts a stand-in dispatch server and points the app's settings at it, then starts the app. */
	static DispatchServer server() throws Exception {
		DispatchServer server = new DispatchServer(0, 0, 0);
		server.start();
		System.setProperty("dispatch.host", "127.0.0.1");
		System.setProperty("dispatch.port", "" + server.dispatchPort());
		System.setProperty("report.port", "" + server.crashPort());
		System.setProperty("dispatch.url", "http://127.0.0.1:" + server.restPort() + "/neos/");
		return server;
	}

	/** A complete driver profile, as the settings screen saves it, then read back by the app. */
	static void profile(ClientState state) {
		state.getSharedPreferences("DriverActivity", 0).edit().putString("driver_login", "101")
				.putString(state.getString(R.string.DRIVER_PASSWORD_KEY), "pw")
				.putString(state.getString(R.string.DRIVER_PHONE1_KEY), "79001234567").commit();
		state.loadPreferences();
	}

	/** Goes to work as a driver does: profile, service, work screen, a location fix; waits for the settings sync. */
	static WorkActivity goToWork(ClientState state, DispatchServer server) {
		profile(state);
		startService(state);
		WorkActivity work = Robolectric.buildActivity(WorkActivity.class).setup().get();
		work.onWindowFocusChanged(true);
		fix(55.75, 37.62);
		await(() -> server.isWorking() && state.connected);
		return work;
	}

	/** The start screen starts the driver service, which the host then creates. */
	static DriverService startService(ClientState state) {
		Robolectric.buildActivity(DriverActivity.class).setup();
		return Robolectric.buildService(DriverService.class, shadowOf(state).getNextStartedService()).create().startCommand(0, 1).get();
	}

	/** A location fix through the location manager, as a device's GPS gives it. */
	static void fix(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	/** Runs the main looper until the condition holds (the app's threads post to it), at most 10 s. */
	static boolean await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Ends work as End work does: the host pauses the closing work screen (its radio observer thread ends) and
	 * destroys the stopped service, which shuts the client down (tracker and connection threads end). */
	static void stop(ClientState state) {
		if (state.workScreen != null) state.workScreen.onPause();
		if (state.driverService != null) state.driverService.onDestroy();
	}
}
