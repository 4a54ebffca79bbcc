/*
 * Click handler bound to one row position that passes the position to the adapter listener's
 * onTextClicked.
 */
package info.soldevik.Driver;

import android.view.View;

class ItemTextClickListener implements View.OnClickListener {
	final TextItemAdapter adapter;
	final int position;

	ItemTextClickListener(TextItemAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.listener.onTextClicked(position);
	}
}
