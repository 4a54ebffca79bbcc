package info.soldevik.Driver;

import android.content.DialogInterface;

class FeedbackCancelListener implements DialogInterface.OnCancelListener {
    final FeedbackActivity activity;

    FeedbackCancelListener(final FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling the dialog still sends code 1.
        activity.state.sender.send(1);
    }
}
