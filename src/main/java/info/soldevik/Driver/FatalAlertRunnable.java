/*
 * Disconnects, stores the fatal_alert_messages entry at index as the error message and stops the
 * service notification. An index outside that array throws before the notification is stopped.
 */
package info.soldevik.Driver;

class FatalAlertRunnable implements Runnable {

  final ClientState q;
  final int index;

  FatalAlertRunnable(ClientState client, int errorIndex) {
    q = client;
    index = errorIndex;
  }

  @Override
  public void run() {
    q.disconnect();
    q.errorMessage = q.getResources().getStringArray(R.array.fatal_alert_messages)[index];
    if (q.driverService != null) {
      q.driverService.stopNotification();
    }
  }

}
