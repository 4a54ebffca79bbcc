/*
 * Cancel handler for a feedback dialog: it calls removePacket(1) on the connection manager held by
 * the activity's state and leaves the activity open.
 */
package info.soldevik.Driver;

import android.content.DialogInterface;

class FeedbackCancelListener implements DialogInterface.OnCancelListener {
    final FeedbackActivity activity;

    FeedbackCancelListener(final FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling the dialog drops pending request 1.
        activity.state.connectionManager.removePacket(1);
    }
}
