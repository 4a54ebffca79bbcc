/*
 * Shows one text row per RoomClient. The superclass builds or reuses the row from the given
 * resource, and then its text is replaced with the client's room id.
 */
package info.soldevik.Driver.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.soldevik.Driver.wt.room.RoomClient;

import java.util.List;

/**
 * Radio channels, one row (a TextView) per channel showing its room id.
 */
public class WtListAdapter extends ArrayAdapter<RoomClient> {

	public WtListAdapter(Context context, int resource, List<RoomClient> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only when the row resource is a bare TextView layout.
		TextView v = (TextView) super.getView(position, convertView, parent);
		v.setText(getItem(position).getRoomId());
		return v;
	}
}
