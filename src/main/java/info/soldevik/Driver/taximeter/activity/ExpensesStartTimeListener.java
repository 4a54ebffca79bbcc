/*
 * Applies a picked start time to the expenses range in ExpensesStatistics, shows it, then reloads
 * the statistics before telling the adapter its data changed.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class ExpensesStartTimeListener implements TimePickerDialog.OnTimeSetListener{
	final ExpensesStatistics statistics;
	ExpensesStartTimeListener(ExpensesStatistics statistics){
		this.statistics=statistics;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Only hour and minute change, so the picked date and any seconds already in fromCalendar
		// remain; picking 08:30 leaves the day untouched.
		statistics.fromCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
		statistics.fromCalendar.set(Calendar.MINUTE,minute);
		statistics.startTimeView.setText(statistics.timeFormat.format(statistics.fromCalendar.getTime()));
		statistics.loadStatistics();
		statistics.adapter.notifyDataSetChanged();
	}
}
