/*
 * Handles the SOS confirmation by sending an Sos message with the last location's accuracy,
 * marking SOS active in the shared state and refreshing the work screen's SOS button.
 */
package info.soldevik.Driver;

import android.content.DialogInterface;

import info.soldevik.Driver.network.outgoing.Sos;

class ConfirmClickListener implements DialogInterface.OnClickListener {
  final ClientState q;

  ConfirmClickListener(ClientState client) {
    q = client;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // getAccuracy is called directly on the last location, so a location must be available when
    // the user confirms.
    q.connectionManager.sendAsync(new Sos(q.locationListener.getLastLocation().getAccuracy()));
    q.sosActive = true;
    if (q.workScreen != null) {
      q.workScreen.updateSosButton();
    }
    (new Thread(new NoOpRunnable(this))).start();
  }

}
