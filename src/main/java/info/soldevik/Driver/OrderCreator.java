/*
 * Handles an incoming order. It builds the record with the leading false flag and adds feedback
 * text when profit is positive. It saves the record in the order store, shows it when an activity
 * is running, then plays the order sound and shows the on-top message. Unlike FareOrderCreator,
 * the price arrives as a ready string and the distance is already in tenths.
 */
package info.soldevik.Driver;

class OrderCreator implements Runnable {
  final ClientState q;
  final long timeShiftMs;
  final double startLat;
  final double startLng;
  final double endLat;
  final double endLng;
  /**
   * Passed to the record unchanged, with no metre conversion.
   */
  final int distanceTenths;
  final String clientPrice;
  final String clientMessage;
  final String partner;
  final int agencyPercent;
  final long agencySumCents;
  final long fixedSumCents;
  final int tariffIndex;
  final int orderId;
  final String passengerPhone;
  final String passengerName;
  final boolean hourlyPay;
  final String noncashOrg;
  final int profit;
  final float rating;

  OrderCreator(ClientState client, long timeShiftMs, double startLat,
      double startLng, double endLat, double endLng, int distanceTenths,
      String clientPrice, String clientMessage, String partner,
      int agencyPercent, long agencySumCents, long fixedSumCents, int tariffIndex,
      int orderId, String passengerPhone, String passengerName,
      boolean hourlyPay, String noncashOrg, int profit,
      float rating) {
    q = client;
    this.timeShiftMs = timeShiftMs;
    this.startLat = startLat;
    this.startLng = startLng;
    this.endLat = endLat;
    this.endLng = endLng;
    this.distanceTenths = distanceTenths;
    this.clientPrice = clientPrice;
    this.clientMessage = clientMessage;
    this.partner = partner;
    this.agencyPercent = agencyPercent;
    this.agencySumCents = agencySumCents;
    this.fixedSumCents = fixedSumCents;
    this.tariffIndex = tariffIndex;
    this.orderId = orderId;
    this.passengerPhone = passengerPhone;
    this.passengerName = passengerName;
    this.hourlyPay = hourlyPay;
    this.noncashOrg = noncashOrg;
    this.profit = profit;
    this.rating = rating;
  }

  /**
   * The call puts -1 in the wait-time slot and profit in the slot that FareOrderCreator fills with
   * tariffIndex.
   */
  @Override
  public void run() {
    // The tariff id comes from the tariff index: 5 gives 5 * 2 + 1 = 11,
    // which is always odd.
    OrderRecord order = q.buildOrderRecord(false, timeShiftMs, startLat, startLng, endLat,
        endLng, distanceTenths, clientPrice, -1, clientMessage, partner,
        agencyPercent, agencySumCents, fixedSumCents, profit, orderId,
        passengerName, passengerPhone, tariffIndex * 2 + 1,
        hourlyPay, noncashOrg);
    // Entry 13 is overwritten with the feedback line. For example, rating 4.5 and profit 3 give
    // feedback1 + " 4.50 (" + feedback2 + " 3)", and the decimal separator follows the default
    // locale.
    if (profit > 0) {
      order.put(13, q.getString(R.string.feedback1)
          + " " + String.format("%.2f", rating) + " ("
          + q.getString(R.string.feedback2) + " " + profit + ")");
    }
    // A failed save only shows a toast; the order is still displayed and announced below.
    try {
      q.orderStore.addOrder(orderId, order);
    } catch (Exception ignored) {
      q.showToast(q.getString(R.string.OrderSaveFail));
    }
    // With no running activity the order is saved but currentOrder stays as it was and no screen
    // opens.
    if (q.activityCount > 0) {
        q.currentOrder = order;
        q.startActivity(q.orderInfoIntent);
    }
    // The order sound loops only for orders with a passenger name, and passengerName must not be null.
    if (passengerName.length() > 0)  {
      ClientState.loopPlayer(q.currOrderPlayer);
    } else {
      ClientState.playPlayer(q.currOrderPlayer);
    }
    // Runs for every order, after the sound has started.
    q.showOnTopMessage();
  }
}
