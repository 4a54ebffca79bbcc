/*
 * Closes an order: it removes the order from the store, finishes the feedback screen if that
 * screen shows the order, and broadcasts operation 3 with the order id. It then either requests
 * another order or, when there is no active queue, clears the location and disables orders.
 */
package info.soldevik.Driver;

import android.content.Intent;

class OrderCompleteTask implements Runnable
{
    final ClientState ctx;
    final boolean advance;
    final int id;
    OrderCompleteTask(ClientState ctx, boolean advance, int id)
    {
        this.ctx = ctx;
        this.advance = advance;
        this.id = id;
    }

    @Override
    public void run()
    {
        ctx.orderStore.removeOrder(advance, id);
        FeedbackActivity feedback = ctx.feedbackScreen;
        if(feedback != null)
            feedback.finishIfOrder(id);
        Intent i = new Intent("info.soldevik.Driver.action.FROM_APP");
        i.putExtra("operation", 3);
        i.putExtra("order_id", id);
        ctx.sendBroadcast(i, "info.soldevik.Driver.permission.ALLOW");

        if ((ctx.closeReason == 0) && (ctx.isActive()))
        {
            ctx.notifyOrderClosed();
        }
        ctx.closeReason = 0;
        if (ctx.activeQueue != null)
        {
            // With a non-empty queue up to two orders are kept, otherwise one; for example, a
            // queue of 3 with one stored order triggers a request.
            int needFlag = (ctx.activeQueue.getCount() > 0) ? 2 : 1;
            if (ctx.orderStore.getOrderCount() < needFlag)
            {
                ctx.requestNextOrder();
            }
        }
        else
        {
            ctx.setLocation(0.0F, 0.0F);
            ctx.disableOrders();
            ctx.updateState();
        }
    }
}
