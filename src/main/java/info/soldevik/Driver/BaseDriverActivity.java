/*
 * Base class for the driver screens. On creation it takes the shared ClientState (the application
 * object), listens for the app-wide FROM_APP broadcast, and checks whether the driver service
 * exists. If the service is missing, only DriverActivity starts it and sets serviceStarting; any
 * other screen finishes itself. windowFocused mirrors window focus for subclasses and receivers.
 */
package info.soldevik.Driver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public abstract class BaseDriverActivity extends Activity {
	public volatile ClientState state;
	public boolean windowFocused = false;

	private final BroadcastReceiver appEventReceiver = new ActivityOperationReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getApplicationContext must be the ClientState application subclass, or this cast throws.
		state = (ClientState) getApplicationContext();
		registerReceiver(appEventReceiver, new IntentFilter(
				"info.soldevik.Driver.action.FROM_APP"));
		if (state.driverService == null) {
			if (this instanceof DriverActivity) {
				startService(new Intent(getApplicationContext(),
						DriverService.class));
				state.serviceStarting = true;
			} else
				finish();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregistering is wrapped so that a failure here cannot stop super.onDestroy from
			// running.
			unregisterReceiver(appEventReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();

		state = null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
	}

}
