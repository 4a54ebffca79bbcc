/*
 * Array adapter for the order list that leaves the row content to the base adapter and only sets
 * the light item background on each row view, recycled ones included.
 */
package info.soldevik.Driver;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class OrderListAdapter extends ArrayAdapter<String> {
    final OrderListActivity activity;

    OrderListAdapter(final OrderListActivity activity, final Context context, final int layoutId, final String[] items) {
        super(context, layoutId, items);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        view.setBackgroundResource(R.drawable.lightitem);
        return view;
    }
}
