/*
 * Applies a date picked for the end of the expenses range to ExpensesStatistics, shows it, reloads
 * the figures and refreshes the list.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class ExpensesEndDateListener implements DatePickerDialog.OnDateSetListener {
	final ExpensesStatistics statistics;
	ExpensesEndDateListener(ExpensesStatistics statistics){
		this.statistics=statistics;
	}

	@Override
	public void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		// Only year, month and day change, so the hour and minute set by the end-time listener
		// stay; monthOfYear is zero-based like Calendar.
		statistics.toCalendar.set(year, monthOfYear, dayOfMonth);
		statistics.toDateView.setText(statistics.dateFormat.format(statistics.toCalendar.getTime()));
		statistics.loadStatistics();
		statistics.adapter.notifyDataSetChanged();
	}
}
