/*
 * Styles rows of the order details list by position, using index fields of the activity to pick
 * backgrounds for the message, link, action and call rows.
 */
package info.soldevik.Driver;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class OrderInfoAdapter extends ArrayAdapter<String> {
    final OrderInfoActivity activity;

    OrderInfoAdapter(final OrderInfoActivity activity, final Context context, final int layoutId, final List items) {
        super(context, layoutId, items);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final TextView textView = ((TextView) super.getView(position, convertView, parent));
        // Backgrounds are set in sequence and the last matching test wins, so a row matching no
        // field keeps the info colour; if fields share a position, callIndex beats the button
        // rows, which beat the light rows.
        textView.setBackgroundResource(R.color.info);
        if (position == activity.clientMessageIndex) {
            textView.setBackgroundResource(R.drawable.bubble_yellow);
        }
        if (position == activity.routeToClientIndex || position == activity.clientRouteIndex || position == activity.showFaresIndex) {
            textView.setBackgroundResource(R.drawable.lightitem);
        }
        if (position == activity.closeOrderIndex || position == activity.runTaximeterIndex || position == activity.takeOrderIndex) {
            textView.setBackgroundResource(R.drawable.button);
        }
        if (position == activity.callIndex) {
            textView.setBackgroundResource(R.drawable.phoneitem);
        }
        textView.setTextColor(Color.BLACK);
        // Every row gets black text, and every row except the client message gets a 10-pixel left
        // inset with no other padding.
        if (position != activity.clientMessageIndex) {
            textView.setPadding(10, 0, 0, 0);
        }
        return textView;
    }
}
