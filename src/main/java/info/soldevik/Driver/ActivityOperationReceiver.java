/*
 * Reacts to broadcasts carrying an integer "operation" extra by closing the bound activity, or,
 * for operation 2, by showing the critical error screen when the window has focus and an error
 * message is set.
 */
package info.soldevik.Driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles operation broadcasts for the activity.
 */
class ActivityOperationReceiver extends BroadcastReceiver {
    final BaseDriverActivity activity;

    ActivityOperationReceiver(final BaseDriverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent must carry extras, and any operation value other than 1 and 2 is ignored.
        final int operation = intent.getExtras().getInt("operation");
        switch (operation) {
            case 1:
                activity.finish();
                break;
            case 2:
                // For example, a focused window with a non-empty message opens CritErrorActivity,
                // while an unfocused window or an empty message just finishes the activity.
                if (activity.windowFocused && activity.state.errorMessage.length() != 0) {
                    activity.startActivity(new Intent(activity.getApplicationContext(), CritErrorActivity.class));
                } else {
                    activity.finish();
                }
                break;
        }
    }
}
