/*
 * Shows the stored orders as a numbered list. fillOrderList builds one row for each entry of
 * state.orderStore.orders and hands the same list to the click listener. Registering in
 * state.orderListScreen lets other code refill the list while the screen exists.
 */
package info.soldevik.Driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import java.util.List;

public final class OrderListActivity extends BaseDriverActivity {
	Intent orderInfoIntent;
	private ListView orderList;

	void fillOrderList() {
		List<OrderRecord> orders = state.orderStore.orders;
		String[] items = new String[orders.size()];
		
		for (int i = 0; i < items.length; i++) {
			OrderRecord order = orders.get(i);
			// Example: the third order with id 57 reads "3) ", then the order label, then "№57"
			// and the value under key 6.
			items[i] = 
				(i + 1) + ") " + getString(R.string.order) + " №" + order.getId() + " " + order.get(6);
		}
		
		orderList.setOnItemClickListener(new OrderItemClickListener(this, orders));
		orderList.setAdapter(new OrderListAdapter(this, this,
				android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.order_list);
		orderList = findViewById(R.id.list);

		orderInfoIntent = new Intent(this, OrderInfoActivity.class);
		fillOrderList();

		// Set after the first fill, so an outside refresh never finds the list without an adapter.
		state.orderListScreen = this;
	}

	@Override
	protected void onDestroy() {
		state.orderListScreen = null;
		super.onDestroy();
	}
}
