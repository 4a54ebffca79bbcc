/*
 * Stores the hour and minute chosen in the archive time dialog in the shared selectedTime
 * calendar, leaving its date as it was, then refreshes the labels and reloads the archive.
 */
package info.soldevik.Driver.wt.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class ArchiveTimeSetListener implements TimePickerDialog.OnTimeSetListener {

	final WTArchiveActivity activity;
	
	ArchiveTimeSetListener(WTArchiveActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		
		activity.selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		activity.selectedTime.set(Calendar.MINUTE, minute);
		
		activity.updateDateTimeLabels();
		activity.reloadArchive();
	}
}
