/*
 * Applies a picked end time to the expenses range in ExpensesStatistics, shows it, then reloads
 * the statistics before telling the adapter its data changed.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class ExpensesEndTimeListener implements TimePickerDialog.OnTimeSetListener{
	final ExpensesStatistics statistics;
	ExpensesEndTimeListener(ExpensesStatistics statistics){
		this.statistics=statistics;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Only hour and minute change, so the picked date and any seconds already in toCalendar
		// remain; picking 14:05 leaves the day untouched.
		statistics.toCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
		statistics.toCalendar.set(Calendar.MINUTE,minute);
		statistics.endTimeView.setText(statistics.timeFormat.format(statistics.toCalendar.getTime()));
		statistics.loadStatistics();
		statistics.adapter.notifyDataSetChanged();
	}
}
