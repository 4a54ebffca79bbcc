package info.soldevik.Driver;

class OrderSaveTask implements Runnable
{
    final ClientState ctx;
    final long startTime;
    final float startLatitude;
    final float startLongitude;
    final float endLatitude;
    final float endLongitude;
    final int fare;
    final int count;
    final int zone;
    final String fromAddress;
    final String toAddress;
    final int payType;
    final long orderId;
    final long createdAt;
    final int orderIndex;
    final String remark;
    final String phone;
    final boolean isCash;
    final String note;

    OrderSaveTask(ClientState ctx, long startTime, float startLatitude, float startLongitude,
                       float endLatitude, float endLongitude, int fare, int count, int zone,
                       String fromAddress, String toAddress, int payType, long orderId,
                       long createdAt, int orderIndex, String remark, String phone,
                       boolean isCash, String note)
    {
        this.ctx = ctx;
        this.startTime = startTime;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
        this.fare = fare;
        this.count = count;
        this.zone = zone;
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.payType = payType;
        this.orderId = orderId;
        this.createdAt = createdAt;
        this.orderIndex = orderIndex;
        this.remark = remark;
        this.phone = phone;
        this.isCash = isCash;
        this.note = note;
    }

    @Override
    public void run()
    {
        // fare is in hundredths and the cast truncates, so 1999 becomes 19. The argument count * 2
        // + 2 gives 8 for a count of 3.
        OrderRecord order = ctx.buildOrderRecord(true, startTime, startLatitude, startLongitude,
                                endLatitude, endLongitude,
                                (int) (fare / 100.0),
                                ctx.calcTariffCost(count, fare, zone),
                                zone,
                                fromAddress, toAddress, payType, orderId, createdAt, count, orderIndex,
                                remark, phone, count * 2 + 2,
                                isCash, note);
        try
        {
            // The file is keyed by orderIndex, not orderId.
            ctx.orderStore.addOrder(orderIndex, order);
        }
        catch (Exception e)
        {
            // On a save failure only a message is shown. updateState still runs, and the order
            // still becomes current and is opened.
            ctx.showToast(ctx.getString(R.string.OrderSaveFail));
        }
        ctx.updateState();

        ctx.currentOrder = order;
        ctx.startActivity(ctx.orderInfoIntent);
    }
}
