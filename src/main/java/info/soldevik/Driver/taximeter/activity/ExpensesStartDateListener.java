/*
 * Applies a date picked for the start of the expenses range to ExpensesStatistics, shows it,
 * reloads the figures and refreshes the list.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class ExpensesStartDateListener implements DatePickerDialog.OnDateSetListener {
	final ExpensesStatistics statistics;
	ExpensesStartDateListener(ExpensesStatistics statistics){
		this.statistics=statistics;
	}

	@Override
	public void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		// Only year, month and day change, so the hour and minute set by the start-time listener
		// stay; monthOfYear is zero-based like Calendar.
		statistics.fromCalendar.set(year, monthOfYear, dayOfMonth);
		statistics.fromDateView.setText(statistics.dateFormat.format(statistics.fromCalendar.getTime()));
		statistics.loadStatistics();
		statistics.adapter.notifyDataSetChanged();
	}
}
