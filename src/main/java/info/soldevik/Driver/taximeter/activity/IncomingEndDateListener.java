/*
 * Applies a picked end date to IncomingActivity's range, re-runs the income query and swaps the
 * new cursor into the list adapter.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class IncomingEndDateListener implements DatePickerDialog.OnDateSetListener{
	final IncomingActivity activity;
	IncomingEndDateListener(IncomingActivity activity){
		this.activity=activity;
	}
	@Override
	public void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		activity.toCalendar.set(year, monthOfYear, dayOfMonth);
		// Moving the time to 23:59 lets the range reach the end of the chosen day, so entries from
		// earlier that day still match.
		activity.toCalendar.set(Calendar.HOUR_OF_DAY,23);
		activity.toCalendar.set(Calendar.MINUTE,59);
		activity.toDateView.setText(activity.dateFormat.format(activity.toCalendar.getTime()));
		activity.queryIncoming();
		// queryIncoming has already run; with no adapter yet there is nothing to rebind.
		if (activity.adapter == null) return;
        // The old cursor is released from activity management before changeCursor closes it, so
        // the activity does not later requery or close it.
        activity.stopManagingCursor(activity.adapter.getCursor());
        activity.adapter.changeCursor(activity.cursor);
        activity.adapter.notifyDataSetChanged();
	}

}
