/*
 * Applies a picked start date to IncomingActivity's range, re-runs the income query and rebinds
 * the adapter to the fresh cursor.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class IncomingStartDateListener implements DatePickerDialog.OnDateSetListener{
	final IncomingActivity activity;
	IncomingStartDateListener(IncomingActivity activity){
		this.activity=activity;
	}
	@Override
	public void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		// Unlike the end-date listener, the hour and minute already in fromCalendar are kept.
		activity.fromCalendar.set(year, monthOfYear, dayOfMonth);
		activity.fromDateView.setText(activity.dateFormat.format(activity.fromCalendar.getTime()));
		activity.queryIncoming();
		if (activity.adapter == null) return;
        // Releases the old cursor from activity management before changeCursor closes it.
        activity.stopManagingCursor(activity.adapter.getCursor());
        activity.adapter.changeCursor(activity.cursor);
        activity.adapter.notifyDataSetChanged();
	}

}
