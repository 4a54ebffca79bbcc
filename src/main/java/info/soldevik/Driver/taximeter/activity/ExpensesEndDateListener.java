package info.soldevik.Driver.taximeter.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class ExpensesEndDateListener implements DatePickerDialog.OnDateSetListener {
	final ExpensesStatistics statistics;
	ExpensesEndDateListener(ExpensesStatistics statistics){
		this.statistics=statistics;
	}

	@Override
	public void onDateSet(DatePicker paramDatePicker, int paramInt1,
			int paramInt2, int paramInt3) {
		// Only year, month and day change here, so the end time picked separately is kept.
		statistics.toCalendar.set(paramInt1, paramInt2, paramInt3);
		statistics.toDateView.setText(statistics.dateFormat.format(statistics.toCalendar.getTime()));
		statistics.loadStatistics();
		statistics.adapter.notifyDataSetChanged();
	}
}
