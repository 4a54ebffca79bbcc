/*
 * Renders each archived call timer as one list row with its start time, a caller label and its
 * remaining duration. ArchiveListHandler builds it over the sorted archive list, and getView
 * reuses a recycled row when one is passed in.
 */
package info.soldevik.Driver.wt.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.CallTimer;
import info.soldevik.Driver.radio.RadioUtils;

import java.text.SimpleDateFormat;
import java.util.List;

class ArchiveListAdapter extends ArrayAdapter<CallTimer> {
	
	final WTArchiveActivity activity;
	
	public ArchiveListAdapter(WTArchiveActivity activity, Context context,
			int textViewResourceId, List<CallTimer> items) {
		super(context, textViewResourceId, items);
		this.activity = activity;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		CallTimer item = getItem(position);

		// A null convertView means there is no recycled row, so a new one is inflated without
		// being attached to the parent.
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(R.layout.wt_archive_list_item, parent, false);
		}

		// Shows only the time of day in 24-hour form, so a call started at 14:05:09 reads
		// "14:05:09"; a new formatter is built for every row.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		((TextView) v.findViewById(R.id.tvDate)).setText(sdf.format(item.getStartDate()));
		// Call sign and first name must be non-null. A non-empty call sign is shown, with the first
		// name appended when present. Otherwise the user name is shown.
		if (!item.getCallSign().equals("")) {
			if (!item.getFirstName().equals("")) {
				((TextView) v.findViewById(R.id.tvName)).setText(item.getCallSign() + " " + item.getFirstName());
			} else {
				((TextView) v.findViewById(R.id.tvName)).setText(item.getCallSign());
			}

		} else
			((TextView) v.findViewById(R.id.tvName)).setText(item.getUserName());

		// The duration text comes from the remaining milliseconds; a paused timer is drawn white,
		// otherwise RadioUtils picks the colour from that same value.
		long remain = item.getRemainingMillis();
		
		TextView tvDuration = ((TextView) v.findViewById(R.id.tvDuration));
		tvDuration.setText(RadioUtils.formatDuration(remain));
		if (item.isPaused())
			tvDuration.setTextColor(Color.WHITE);
		else
			tvDuration.setTextColor(RadioUtils.latencyColor(remain));
		
		return v;
	}
}
