/*
 * Lets clearOrders post OrderStore.notifyUi as a Runnable instead of calling it directly.
 */
package info.soldevik.Driver;

class OrderStoreNotifier implements Runnable
{
    final OrderStore owner;
    OrderStoreNotifier(OrderStore owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.notifyUi();
    }
}
