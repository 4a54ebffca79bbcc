/*
 * Handles operation broadcasts for the Mapsforge map screen: 1 closes it, and 2 opens the critical
 * error screen when the window has focus and appState has a non-empty error message, or otherwise
 * closes it.
 */
package info.soldevik.Driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles operation broadcasts for the map activity.
 */
class OsmOperationReceiver extends BroadcastReceiver {
    final DriverMapActivityOSM activity;

    OsmOperationReceiver(final DriverMapActivityOSM activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The broadcast must carry extras, and any other operation value is ignored.
        final int operation = intent.getExtras().getInt("operation");
        switch (operation) {
            case 1:
                activity.finish();
                break;
            case 2:
                if (activity.windowFocused && activity.appState.errorMessage.length() != 0) {
                    activity.startActivity(new Intent(activity, CritErrorActivity.class));
                } else {
                    activity.finish();
                }
                break;
        }
    }
}
