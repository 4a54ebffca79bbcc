/*
 * Applies a driver availability change everywhere it shows: the work screen, the map screen chosen
 * by mapType, the state-change sound, the shared active flag and the service icon. Each screen or
 * service is updated only when its reference is non-null.
 */
package info.soldevik.Driver;

class AvailabilityUpdater implements Runnable {

  final ClientState q;
  final boolean available;

  AvailabilityUpdater(ClientState client, boolean isAvailable) {
    q = client;
    available = isAvailable;
  }

  @Override
  public void run() {
    if (q.workScreen != null) {
      q.workScreen.setDriverState(available);
    }
    // mapType 0 updates the OSM-named screen and 1 the GM-named one; any other value leaves both
    // maps unchanged.
    switch (q.mapType) {
      case 0:
        if (q.mapScreenOsm != null) {
          q.mapScreenOsm.updateDriverState(available);
        }
        break;
      case 1:
        if (q.mapScreenGm != null) {
          q.mapScreenGm.updateDriverState(available);
        }
    }
    ClientState.playPlayer(q.changeStatePlayer);
    q.active = available;
    if (q.driverService != null) {
      if (available) {
        q.driverService.updateIcon(R.drawable.icon_free);
      } else {
        q.driverService.updateIcon(R.drawable.icon_busy);
      }
    }
  }
}
