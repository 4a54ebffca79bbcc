/*
 * Opens a date picker preset to the year, month and day in selectedTime; the pick is delivered to
 * the activity's dateSetListener.
 */
package info.soldevik.Driver.wt.activity;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

class DateButtonClickListener implements View.OnClickListener {

	final WTArchiveActivity activity;
	
	DateButtonClickListener(WTArchiveActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onClick(View view) {
		new DatePickerDialog(activity, activity.dateSetListener, 
        		activity.selectedTime.get(Calendar.YEAR), 
        		activity.selectedTime.get(Calendar.MONTH),
        		activity.selectedTime.get(Calendar.DAY_OF_MONTH))
        .show();
	}
}
