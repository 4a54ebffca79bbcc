/*
 * Marks the settings as changed whenever a watched preference changes, and returns true so the new
 * value is always accepted and saved.
 */
package info.soldevik.Driver;

import android.preference.Preference;

class SettingsChangeListener implements Preference.OnPreferenceChangeListener {
    final DriverSettings settings;

    SettingsChangeListener(final DriverSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object o) {
        settings.markSettingsChanged();
        return true;
    }
}
