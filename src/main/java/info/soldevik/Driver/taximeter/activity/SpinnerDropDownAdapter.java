/*
 * An array adapter for a spinner whose closed view uses the given text-view resource, while its
 * drop-down rows use the simple_spinner_dropdown layout, filled from the same string array.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.soldevik.Driver.R;

class SpinnerDropDownAdapter extends ArrayAdapter<String> {
    private final String[] items;
    private final LayoutInflater layoutInflater;

    public SpinnerDropDownAdapter(final Activity context, final int textViewResourceId, final String[] objects) {
        super(context, textViewResourceId, objects);
        this.items=objects;
        layoutInflater=context.getLayoutInflater();
    }

    @Override public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
    	View listItemView = convertView;
        // Recycled rows are reused; only a missing convertView is inflated, taking parent's layout
        // params without being added to it.
        if (convertView==null){
        	// Inflate a new view
        	listItemView=layoutInflater.inflate(R.layout.simple_spinner_dropdown, parent, false);
        	}
        TextView v = (TextView) listItemView.findViewById(R.id.tvSpinnerDropDown);
        // items is the array given to the constructor, so position indexes it directly.
        v.setText(items[position]);
        return listItemView;
    }
}
