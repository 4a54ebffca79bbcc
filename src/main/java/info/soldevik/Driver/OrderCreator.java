package info.soldevik.Driver;

class OrderCreator implements Runnable {
  final ClientState q;
  final long id;
  final double startLat;
  final double startLng;
  final double endLat;
  final double endLng;
  final int priceAmount;
  final String orderBaseNumber;
  final String taxiCompanyIndex;
  final String comment;
  final int userCount;
  final long dateTime;
  final long endTime;
  final int orderIdAmount;
  final int maxFare;
  final String startAddress;
  final String endAddress;
  final boolean isExtraChargeOrder;
  final String callingNumber;
  final int profit;
  final float rating;

  OrderCreator(ClientState client, long orderId, double startLat,
      double startLng, double endLat, double endLng, int price,
      String orderBaseNumber, String taxiCompanyIndex, String comment,
      int userCount, long dateTime, long endTime, int orderIdNumber,
      int maxFare, String startAddress, String endAddress,
      boolean isExtraChargeOrder, String callingNumber, int profit,
      float rating) {
    q = client;
    id = orderId;
    this.startLat = startLat;
    this.startLng = startLng;
    this.endLat = endLat;
    this.endLng = endLng;
    priceAmount = price;
    this.orderBaseNumber = orderBaseNumber;
    this.taxiCompanyIndex = taxiCompanyIndex;
    this.comment = comment;
    this.userCount = userCount;
    this.dateTime = dateTime;
    this.endTime = endTime;
    this.orderIdAmount = orderIdNumber;
    this.maxFare = maxFare;
    this.startAddress = startAddress;
    this.endAddress = endAddress;
    this.isExtraChargeOrder = isExtraChargeOrder;
    this.callingNumber = callingNumber;
    this.profit = profit;
    this.rating = rating;
  }

  @Override
  public void run() {
    // The second-to-last number argument comes from the order number: 5 gives 5 * 2 + 1 = 11,
    // which is always odd.
    OrderRecord order = q.buildOrderRecord(false, id, startLat, startLng, endLat,
        endLng, priceAmount, orderBaseNumber, -1, taxiCompanyIndex, comment,
        userCount, dateTime, endTime, profit, maxFare,
        endAddress, startAddress, orderIdAmount * 2 + 1,
        isExtraChargeOrder, callingNumber);
    if (profit > 0) {
      // Field 13 gets the rating to two decimals plus the profit. Rating 4.5 and profit 120 give
      // "<feedback1> 4.50 (<feedback2> 120)". The decimal separator follows the default locale.
      order.put(13, q.getString(R.string.feedback1)
          + " " + String.format("%.2f", rating) + " ("
          + q.getString(R.string.feedback2) + " " + profit + ")");
    }
    try {
      // A failed save only shows a message; the order is still opened and listed.
      q.orderStore.addOrder(maxFare, order);
    } catch (Exception ignored) {
      q.showToast(q.getString(R.string.OrderSaveFail));
    }
    // The order screen opens only while some activity is in the foreground.
    if (q.activityCount > 0) {
        q.currentOrder = order;
        q.startActivity(q.orderInfoIntent);
    }
    // The order sound loops only for orders with a destination, and endAddress must not be null.
    if (endAddress.length() > 0)  {
      ClientState.loopPlayer(q.currOrderPlayer);
    } else {
      ClientState.playPlayer(q.currOrderPlayer);
    }
    q.showOnTopMessage();
  }
}
