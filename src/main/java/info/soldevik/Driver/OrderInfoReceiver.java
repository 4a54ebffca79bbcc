/*
 * Handles operation broadcasts for the order details screen: 1 closes it, 2 shows the critical
 * error screen when focused with an error set or otherwise closes it, and 3 goes back when the
 * broadcast's order_id equals the displayed order.
 */
package info.soldevik.Driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class OrderInfoReceiver extends BroadcastReceiver {
    final OrderInfoActivity activity;

    OrderInfoReceiver(final OrderInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Bundle extras = intent.getExtras();
        switch (extras.getInt("operation")) {
            case 1:
                activity.finish();
                break;
            case 2:
                if (activity.windowFocused && activity.clientState.errorMessage.length() != 0) {
                    activity.startActivity(new Intent(activity, CritErrorActivity.class));
                } else {
                    activity.finish();
                }
                break;
            case 3:
                // A missing order_id reads as 0, so it matches only when the shown orderId is 0.
                if (extras.getInt("order_id") == activity.orderId) {
                    activity.onBackPressed();
                }
                break;
        }
    }
}
