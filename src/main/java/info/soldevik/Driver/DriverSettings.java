/*
 * Preference screen over the "DriverActivity" shared preferences, the same file
 * ErrorReportingService writes. Any change sets state.settingsChanged, which DriverActivity checks
 * before reloading preferences. On destroy, a set flag posts ARE_SETTINGS_CHANGED. The screen
 * closes at once when the service is not running.
 */
package info.soldevik.Driver;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public final class DriverSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private ClientState state;

	final void markSettingsChanged() {
		state.settingsChanged = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager prefMgr = getPreferenceManager();
		// Must come before addPreferencesFromResource, so the preferences bind to the
		// "DriverActivity" file and not the default one.
		prefMgr.setSharedPreferencesName("DriverActivity");
		addPreferencesFromResource(R.xml.settings);

		state = (ClientState) getApplicationContext();
		if (state.driverService == null) {
			finish();
		} else {
			// установка обработчика изменения настроек
			SettingsChangeListener cl = new SettingsChangeListener(this);
			// Only the two sound preferences get SettingsChangeListener. Every key still reaches
			// onSharedPreferenceChanged while the screen is resumed.
			findPreference(getString(R.string.DRIVER_CONNECTION_SOUND_KEY)).setOnPreferenceChangeListener(cl);
			findPreference(getString(R.string.DRIVER_CHANGESTATE_SOUND_KEY)).setOnPreferenceChangeListener(cl);

			state.settingsScreen = this; // регистрируемся
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is not cleared here, so it stays set for DriverActivity's check.
		if (state.settingsChanged) {
			state.postUpdate(UpdateEvent.ARE_SETTINGS_CHANGED);
		}
		super.onDestroy();
		state.settingsScreen = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is attached only between onResume and onPause, so changes made while the
		// screen is paused do not set the flag.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		markSettingsChanged();
	}
}
