/*
 * Opens a time picker preset to selectedTime's hour and minute; the final true selects the 24-hour
 * clock, and the choice goes to timeSetListener.
 */
package info.soldevik.Driver.wt.activity;

import android.app.TimePickerDialog;
import android.view.View;

import java.util.Calendar;

class TimeButtonClickListener implements View.OnClickListener {

	final WTArchiveActivity activity;
	
	TimeButtonClickListener(WTArchiveActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onClick(View view) {
		TimePickerDialog tdlg = new TimePickerDialog(activity, activity.timeSetListener, 
        		activity.selectedTime.get(Calendar.HOUR_OF_DAY), 
        		activity.selectedTime.get(Calendar.MINUTE), 
        		true);
        tdlg.show();
	}
}
