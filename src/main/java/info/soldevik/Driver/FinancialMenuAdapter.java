/*
 * Array adapter for the financial menu that keeps the base adapter's text row and restyles it,
 * centred on a light item background.
 */
package info.soldevik.Driver;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class FinancialMenuAdapter extends ArrayAdapter<String> {
    final FinancialMenuActivity activity;

    FinancialMenuAdapter(final FinancialMenuActivity activity, final Context context, final int layoutId, final String[] items) {
        super(context, layoutId, items);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The row layout must have a TextView as its root because the base view is cast to it;
        // styling is reapplied on every call, including recycled rows.
        final TextView textView = ((TextView) super.getView(position, convertView, parent));
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.lightitem);
        return textView;
    }
}
