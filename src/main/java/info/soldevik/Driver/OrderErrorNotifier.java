/*
 * Shows a toast for order error codes 1 to 4, then re-enables the map. Any other code shows no
 * toast but still re-enables the map.
 */
package info.soldevik.Driver;

class OrderErrorNotifier implements Runnable {
  final ClientState q;
  final int error;

  OrderErrorNotifier(ClientState client, int errorCode) {
    q = client;
    error = errorCode;
  }

  @Override
  public void run() {
    // The codes mean: an advance order already exists, another driver took it, the order is in
    // another town, or orders are not allowed.
    switch (error) {
      case 1:
        q.showToast(q.getString(R.string.alreadyHasAdvOrder));
        break;
      case 2:
        q.showToast(q.getString(R.string.AdvOrderIsTakenByAnotherDriver));
        break;
      case 3:
        q.showToast(q.getString(R.string.anotherTown));
        break;
      case 4:
        q.showToast(q.getString(R.string.OrdersNotAllowed));
    }
    q.setMapEnabled(true);
  }
}
