/*
 * Opens an order from the list: the clicked row's record becomes the shared current order, and
 * then the prepared order info intent is started.
 */
package info.soldevik.Driver;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class OrderItemClickListener implements AdapterView.OnItemClickListener {
    final OrderListActivity owner;
    final List orders;

    OrderItemClickListener(final OrderListActivity owner, final List orders) {
        this.owner = owner;
        this.orders = orders;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {
        // The position indexes the orders list directly, so that list must be in the same order as
        // the adapter's rows.
        owner.state.currentOrder = (OrderRecord) orders.get(position);
        owner.startActivity(owner.orderInfoIntent);
    }
}
