/*
 * Asks the driver to turn on location: opens the system location settings once per setting of
 * openLocationSettings, and shows a toast at most once every 20 seconds.
 */
package info.soldevik.Driver;

import android.content.Intent;
import android.provider.Settings;

class GpsSettingsPrompt implements Runnable {
  final ClientState q;

  GpsSettingsPrompt(ClientState client) {
    q = client;
  }

  @Override
  public void run() {
    if (q.openLocationSettings) {
      // The flag is cleared before the launch, so a failed launch is not retried on the next run.
      q.openLocationSettings = false;
      Intent gpsOptionsIntent = new Intent(
          Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // A launch failure is swallowed, and the toast check below still runs.
      try {
        q.startActivity(gpsOptionsIntent);
      } catch (Exception ex) {
      }
    }
    if (System.currentTimeMillis() - q.lastGpsWarningTime > 20000) {
      q.lastGpsWarningTime = System.currentTimeMillis();
      q.showToast(q.getString(R.string.enable_GPS));
    }
  }
}
