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
    if (q.workActivity != null) {
      q.workActivity.setDriverStateEnabled(connected);
    }
    // Only the map activity for map type 0 or 1 is told; other values update no map.
    switch (q.mapType) {
      case 0:
        if (q.osmMapActivity != null) {
          q.osmMapActivity.showDisabledState(connected);
        }
        break;
      case 1:
        if (q.googleMapActivity != null) {
          q.googleMapActivity.showDisabledState(connected);
        }
    }
    DriverService driverService = q.driverService;
    if (connected) {
      if (driverService != null) {
        driverService.updateNotification(q.getText(R.string.connected));
      }
    } else {
      // Only a disconnect with reset stops the connection timer; a plain disconnect leaves it
      // running.
      if (reset) {
        ClientState.stopTimer(q.connectionTimer);
      }
      if (driverService != null) {
        driverService.updateNotification(q.getText(R.string.disconnected));
      }
    }
  }
}
