/*
 * Propagates a connection change: stores the flag, enables or disables the driver-state control
 * and the map screen chosen by mapType, and sets the service notification text to connected or
 * disconnected.
 */
package info.soldevik.Driver;

class ConnectionStateUpdater implements Runnable {
  final ClientState q;
  final boolean connected, reset;

  ConnectionStateUpdater(ClientState client, boolean connected, boolean reset) {
    q = client;
    this.connected = connected;
    this.reset = reset;
  }
  @Override
  public void run() {
    q.connected = connected;
    if (q.workScreen != null) {
      q.workScreen.setDriverStateEnabled(connected);
    }
    // Only mapType 0 and 1 are handled; other values leave both map screens as they are.
    switch (q.mapType) {
      case 0:
        if (q.mapScreenOsm != null) {
          q.mapScreenOsm.showDisabledState(connected);
        }
        break;
      case 1:
        if (q.mapScreenGm != null) {
          q.mapScreenGm.showDisabledState(connected);
        }
    }
    // The field is read once, so the null test and the call in each branch use the same reference.
    DriverService driverService = q.driverService;
    if (connected) {
      if (driverService != null) {
        driverService.updateNotification(q.getText(R.string.connected));
      }
    } else {
      // Only a disconnect with reset plays the connection sound; a plain disconnect is silent.
      if (reset) {
        ClientState.playPlayer(q.connectionPlayer);
      }
      if (driverService != null) {
        driverService.updateNotification(q.getText(R.string.disconnected));
      }
    }
  }
}
