/*
 * Stops and releases the advance-order player and clears the field, so a later run finds null and
 * does nothing.
 */
package info.soldevik.Driver;

class OrderReleaser implements Runnable {
  final ClientState q;

  OrderReleaser(ClientState client) {
    q = client;
  }

  @Override
  public void run() {
    if (q.advOrderPlayer != null) {
      q.advOrderPlayer.stop();
      q.advOrderPlayer.release();
      q.advOrderPlayer = null;
    }
  }
}
