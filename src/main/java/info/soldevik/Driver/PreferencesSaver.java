/*
 * Saves one group of shared-state values, chosen by the UpdateEvent, to the private
 * "DriverActivity" preferences. Each run writes only that group's keys. Values are read from q
 * when run executes, not when the saver is built, so the fields must be set first.
 */
package info.soldevik.Driver;

import android.content.Context;
import android.content.SharedPreferences;

class PreferencesSaver implements Runnable {
  final ClientState q;
  final UpdateEvent target;

  PreferencesSaver(ClientState clientState, UpdateEvent type) {
    q = clientState;
    target = type;
  }

  @Override
  public void run() {
    SharedPreferences.Editor editor =
        q.getSharedPreferences("DriverActivity",
            Context.MODE_PRIVATE).edit();
    switch (target) {
      case ARE_SETTINGS_CHANGED:
        editor.putBoolean("are_settings_changed", q.settingsChanged);
        break;

      case IS_CUSTOM_FARE_CHANGED:
        editor.putBoolean("is_custom_fare_changed", q.customFareChanged);
        break;

      case SERVER_SETTINGS:
        editor.putInt("driver_params_id", q.paramsId);
        editor.putInt("driver_read_timeout", q.readTimeout);
        editor.putInt("driver_reconnect_timeout", q.reconnectTimeout);
        editor.putInt("driver_half_time_window", q.halfTimeWindow);
        editor.putInt("driver_gps_info_send_interval", q.gpsInfoInterval);
        editor.putInt("driver_max_delta_inaccuracy", q.maxDeltaInaccuracy);
        editor.putInt("driver_location_updates_min_time", q.locationMinTime);
        editor.putInt("driver_location_updates_min_distance", q.locationMinDistance);
        break;

      case RADIUSES:
        // Exactly five radii are saved, as radius_0 to radius_4. An array shorter than five
        // throws, and any extra entries are not saved.
        for (int i = 0; i < 5; i++) {
          editor.putInt("radius_" + i, q.radiuses[i]);
        }
        break;

      case MONEY:
        editor.putLong("money", q.money);
        editor.putLong("last_money_update", q.lastMoneyUpdate);
        break;

      case UNCLOSED_ORDERS:
        editor.putString("unclosed_orders", q.unclosedOrders);
        break;
      case POI:
        editor.putString("POIs", q.pointList.serialize());
        break;
    }
    // commit writes synchronously, and its success result is not checked. An event with no
    // matching case still commits an empty edit.
    editor.commit();
  }
}
