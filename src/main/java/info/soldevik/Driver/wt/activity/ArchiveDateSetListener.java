/*
 * Copies the date picked in the archive date dialog into the shared selectedTime calendar, then
 * refreshes the labels and reloads the archive for that moment.
 */
package info.soldevik.Driver.wt.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class ArchiveDateSetListener implements DatePickerDialog.OnDateSetListener {

	final WTArchiveActivity activity;
	
	ArchiveDateSetListener(WTArchiveActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
		
		activity.selectedTime.set(Calendar.YEAR, year);
		// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; March arrives
		// as 2.
		activity.selectedTime.set(Calendar.MONTH, monthOfYear);
		activity.selectedTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		
		activity.updateDateTimeLabels();
		activity.reloadArchive();
	}
}
