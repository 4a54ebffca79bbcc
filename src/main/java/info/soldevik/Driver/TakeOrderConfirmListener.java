/*
 * When the dialog button is clicked, this queues a TakeAdvanceOrder under key 3 with the
 * activity's order index, order id and client price, then finishes the activity.
 */
package info.soldevik.Driver;

import android.content.DialogInterface;

import info.soldevik.Driver.network.outgoing.TakeAdvanceOrder;

class TakeOrderConfirmListener implements DialogInterface.OnClickListener {
    /**
     * The order fields are read from this activity in onClick, so they take the values they hold
     * at click time.
     */
    final OrderInfoActivity activity;

    TakeOrderConfirmListener(final OrderInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The activity finishes right after send(), without waiting for a reply.
        activity.clientState.connectionManager.addPacket(3, new TakeAdvanceOrder(activity.orderForIndex, activity.orderId, activity.clientPrice));
        activity.finish();
    }
}
