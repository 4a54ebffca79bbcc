/*
 * Click handler bound to one row position that passes the position to the adapter listener's
 * onCancelClicked.
 */
package info.soldevik.Driver;

import android.view.View;

class ItemCancelClickListener implements View.OnClickListener {
	final TextItemAdapter adapter;
	final int position;

	ItemCancelClickListener(TextItemAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.listener.onCancelClicked(position);
	}
}
