/*
 * Handles operation broadcasts for the financial menu: 1 closes it, 2 shows the critical error
 * screen or closes it, and 4 refreshes the money text; other values are ignored.
 */
package info.soldevik.Driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinancialOperationReceiver extends BroadcastReceiver {
    final FinancialMenuActivity activity;

    FinancialOperationReceiver(final FinancialMenuActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final int operation = intent.getExtras().getInt("operation");
        switch (operation) {
            case 1:
                activity.finish();
                break;
            case 2:
                // The error screen opens only when the window has focus and clientState holds a
                // non-empty message; otherwise the activity just finishes.
                if (activity.windowFocused && activity.clientState.errorMessage.length() != 0) {
                    activity.startActivity(new Intent(activity, CritErrorActivity.class));
                } else {
                    activity.finish();
                }
                break;
            case 4:
                activity.updateMoneyText();
                break;
        }
    }
}
