package info.soldevik.Driver;

class FareOrderCreator implements Runnable {
  final ClientState q;
  final long id;
  final float startLat;
  final float startLng;
  final float endLat;
  final float endLng;
  final int price;
  final int maxFare;
  final int fareGroup;
  final String startAddress;
  final String endAddress;
  final int discountGroup;
  final long startTime;
  final long endTime;
  final int userCount;
  final boolean isExtraChargeOrder;
  final String extraChargePayment;

  FareOrderCreator(ClientState client, long id, float startLat,
      float startLng, float endLat, float endLng, int price, int maxFare,
      int fareGroup, String startAddress, String endAddress,
      int discountGroup, long startTime, long endTime, int userCount,
      boolean isExtraChargeOrder, String extraChargePayment) {
    q = client;
    this.id = id;
    this.startLat = startLat;
    this.startLng = startLng;
    this.endLat = endLat;
    this.endLng = endLng;
    this.price = price;
    this.maxFare = maxFare;
    this.fareGroup = fareGroup;
    this.startAddress = startAddress;
    this.endAddress = endAddress;
    this.discountGroup = discountGroup;
    this.startTime = startTime;
    this.endTime = endTime;
    this.userCount = userCount;
    this.isExtraChargeOrder = isExtraChargeOrder;
    this.extraChargePayment = extraChargePayment;
  }

  @Override
  public void run() {
    // Price arrives in hundredths and is truncated, so 1999 becomes 19, while calculateFare
    // receives the full value. The second-to-last number argument is maxFare * 2 + 2, so 5 gives
    // 12, which is always even.
    q.currentOrder = q.buildOrderRecord(true, id, startLat, startLng, endLat, endLng,
        (int) (price / 100.0),
        q.calcTariffCost(maxFare, price, fareGroup),
        fareGroup, startAddress, endAddress, discountGroup, startTime,
        endTime, maxFare, userCount, "", "", maxFare * 2 + 2,
        isExtraChargeOrder, extraChargePayment);
    // Opens the order screen without checking for a foreground activity.
    q.startActivity(q.orderInfoIntent);
  }
}
