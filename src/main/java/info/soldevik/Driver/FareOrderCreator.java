/*
 * Builds the current order for a locally started fare, marked by the leading true flag, with a
 * cost computed from the tariff, distance and wait time, and then opens the order info screen. The
 * record goes straight into currentOrder and is not added to the order store. The constructor only
 * copies its arguments, and run combines them.
 */
package info.soldevik.Driver;

class FareOrderCreator implements Runnable {
  final ClientState q;
  final long timeShiftMs;
  final float startLat;
  final float startLng;
  final float endLat;
  final float endLng;
  /**
   * In metres: run truncates this to tenths of a km for the record but passes the full value to
   * calcTariffCost.
   */
  final int distanceMeters;
  final int tariffIndex;
  /**
   * Passed both to the cost calculation and as the record's wait time.
   */
  final int waitTime;
  final String clientMessage;
  final String partner;
  final int agencyPercent;
  final long agencySumCents;
  final long fixedSumCents;
  final int orderId;
  final boolean hourlyPay;
  final String noncashOrg;

  FareOrderCreator(ClientState client, long timeShiftMs, float startLat,
      float startLng, float endLat, float endLng, int distanceMeters, int tariffIndex,
      int waitTime, String clientMessage, String partner,
      int agencyPercent, long agencySumCents, long fixedSumCents, int orderId,
      boolean hourlyPay, String noncashOrg) {
    q = client;
    this.timeShiftMs = timeShiftMs;
    this.startLat = startLat;
    this.startLng = startLng;
    this.endLat = endLat;
    this.endLng = endLng;
    this.distanceMeters = distanceMeters;
    this.tariffIndex = tariffIndex;
    this.waitTime = waitTime;
    this.clientMessage = clientMessage;
    this.partner = partner;
    this.agencyPercent = agencyPercent;
    this.agencySumCents = agencySumCents;
    this.fixedSumCents = fixedSumCents;
    this.orderId = orderId;
    this.hourlyPay = hourlyPay;
    this.noncashOrg = noncashOrg;
  }

  /**
   * Compared with OrderCreator's call, the passenger name and phone slots get empty strings, and
   * the slot that OrderCreator fills with profit gets tariffIndex.
   */
  @Override
  public void run() {
    // The distance arrives in metres and is truncated to tenths of a km, so 1999 becomes 19, while
    // calcTariffCost receives the full value. The tariff id is tariffIndex * 2 + 2, so 5 gives
    // 12, which is always even.
    q.currentOrder = q.buildOrderRecord(true, timeShiftMs, startLat, startLng, endLat, endLng,
        (int) (distanceMeters / 100.0),
        q.calcTariffCost(tariffIndex, distanceMeters, waitTime),
        waitTime, clientMessage, partner, agencyPercent, agencySumCents,
        fixedSumCents, tariffIndex, orderId, "", "", tariffIndex * 2 + 2,
        hourlyPay, noncashOrg);
    // currentOrder is assigned before the launch, so anything that reads it after the info screen
    // opens sees this fare.
    q.startActivity(q.orderInfoIntent);
  }
}
