package info.soldevik.Driver;

import android.content.DialogInterface;

import info.soldevik.Driver.network.messages.outgoing.FloatValue;

class ConfirmClickListener implements DialogInterface.OnClickListener {
  final ClientState q;

  ConfirmClickListener(ClientState client) {
    q = client;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Assumes the tracker already has a last location; sends its accuracy, then marks the SOS as
    // sent.
    q.connection.send(new FloatValue(q.locationTracker.getLastLocation().getAccuracy()));
    q.sosSent = true;
    if (q.workActivity != null) {
      q.workActivity.updateSosButton();
    }
    (new Thread(new NoOpRunnable(this))).start();
  }

}
