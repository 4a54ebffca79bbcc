/*
 * Stores the given radius array by reference in the shared state and then posts a RADIUSES update
 * event.
 */
package info.soldevik.Driver;

class RadiusesUpdater implements Runnable {
  final ClientState q;
  final int[] radiuses;

  RadiusesUpdater(ClientState client, int[] radiuses) {
    q = client;
    this.radiuses = radiuses;
  }

  @Override
  public void run() {
    q.radiuses = radiuses;
    q.postUpdate(UpdateEvent.RADIUSES);
  }
}
