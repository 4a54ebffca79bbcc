/*
 * Builds an order record from the trip values, with the cost taken from calcTariffCost, and saves
 * it in the order store. It then makes the record the current order and opens the order info
 * screen. A failed save only shows a toast, so the later steps still run.
 */
package info.soldevik.Driver;

class OrderSaveTask implements Runnable
{
    final ClientState ctx;
    final long startTime;
    final float startLatitude;
    final float startLongitude;
    final float endLatitude;
    final float endLongitude;
    final int distanceMeters;
    final int tariffIndex;
    final int waitTime;
    final String clientMessage;
    final String partner;
    final int agencyPercent;
    final long agencySumCents;
    final long fixedSumCents;
    final int orderId;
    final String passengerName;
    final String phone;
    final boolean hourlyPay;
    final String noncashOrg;

    OrderSaveTask(ClientState ctx, long startTime, float startLatitude, float startLongitude,
                       float endLatitude, float endLongitude, int distanceMeters, int tariffIndex, int waitTime,
                       String clientMessage, String partner, int agencyPercent, long agencySumCents,
                       long fixedSumCents, int orderId, String passengerName, String phone,
                       boolean hourlyPay, String noncashOrg)
    {
        this.ctx = ctx;
        this.startTime = startTime;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
        this.distanceMeters = distanceMeters;
        this.tariffIndex = tariffIndex;
        this.waitTime = waitTime;
        this.clientMessage = clientMessage;
        this.partner = partner;
        this.agencyPercent = agencyPercent;
        this.agencySumCents = agencySumCents;
        this.fixedSumCents = fixedSumCents;
        this.orderId = orderId;
        this.passengerName = passengerName;
        this.phone = phone;
        this.hourlyPay = hourlyPay;
        this.noncashOrg = noncashOrg;
    }

    @Override
    public void run()
    {
        // distanceMeters / 100 is in tenths of a km and the cast truncates, so 1999 becomes 19. The
        // tariff id tariffIndex * 2 + 2 gives 8 for a tariff index of 3.
        OrderRecord order = ctx.buildOrderRecord(true, startTime, startLatitude, startLongitude,
                                endLatitude, endLongitude,
                                (int) (distanceMeters / 100.0),
                                ctx.calcTariffCost(tariffIndex, distanceMeters, waitTime),
                                waitTime,
                                clientMessage, partner, agencyPercent, agencySumCents, fixedSumCents, tariffIndex, orderId,
                                passengerName, phone, tariffIndex * 2 + 2,
                                hourlyPay, noncashOrg);
        // addOrder writes the file before adding the order to the list, so a write failure leaves
        // the order out of the store.
        try
        {
            ctx.orderStore.addOrder(orderId, order);
        }
        catch (Exception e)
        {
            ctx.showToast(ctx.getString(R.string.OrderSaveFail));
        }
        // Runs whether or not the save worked, so the state update follows every attempt.
        ctx.updateState();

        // currentOrder holds the built record even when the store rejected it.
        ctx.currentOrder = order;
        ctx.startActivity(ctx.orderInfoIntent);
    }
}
