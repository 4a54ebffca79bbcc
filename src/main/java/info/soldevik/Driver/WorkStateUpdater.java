/*
 * Stores the given count as pendingOnTop and, if the work screen exists, shows it as the user
 * count.
 */
package info.soldevik.Driver;

class WorkStateUpdater implements Runnable {
  final ClientState q;
  final int info;

  WorkStateUpdater(ClientState client, int workState) {
    q = client;
    info = workState;
  }

  @Override
  public void run() {
    q.pendingOnTop = info;
    if (q.workScreen != null) {
      q.workScreen.setUserCount(info);
    }
  }
}
