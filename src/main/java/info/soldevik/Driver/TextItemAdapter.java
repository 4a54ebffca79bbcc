/*
 * Adapter for a fixed array of labels. Each row is inflated from the given layout and must contain
 * R.id.text and R.id.cancel. getView reuses rows through an ItemViewHolder stored in the view's
 * tag, and binds click handlers that report the row's position to ItemActionListener.
 */
package info.soldevik.Driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class TextItemAdapter extends BaseAdapter {
	final ItemActionListener listener;

	private final LayoutInflater inflater;
	private final CharSequence[] items;
	private final int layoutResId;

	TextItemAdapter(Context context, CharSequence[] items, int layoutResId, ItemActionListener listener) {
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layoutResId = layoutResId;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself rather than the label, so callers map the index back to
		// their own data.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ItemViewHolder holder;
		// A null view means nothing can be recycled. The views are looked up once and cached in
		// the tag so later reuse skips findViewById.
		if (view == null) {
			view = inflater.inflate(layoutResId, null);
			holder = new ItemViewHolder();
			holder.textView = (TextView) view.findViewById(R.id.text);
			holder.cancelView = (ImageView) view.findViewById(R.id.cancel);
			view.setTag(holder);
		}
		else {
			holder = (ItemViewHolder) view.getTag();
		}

		holder.textView.setText(items[position]);
		// New listeners are bound on every call because a recycled view may previously have shown
		// a different position.
		holder.textView.setOnClickListener(new ItemTextClickListener(this, position));
		holder.cancelView.setOnClickListener(new ItemCancelClickListener(this, position));

		return view;
	}
}
