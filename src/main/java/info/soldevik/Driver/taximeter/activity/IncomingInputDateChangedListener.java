/*
 * Listens for date changes on a picker tied to an IncomingInputActivity; the callback body is
 * empty, so changing the date triggers no work.
 */
package info.soldevik.Driver.taximeter.activity;

import android.widget.DatePicker;

class IncomingInputDateChangedListener implements DatePicker.OnDateChangedListener{
	final IncomingInputActivity activity;
	IncomingInputDateChangedListener(IncomingInputActivity activity){
		this.activity=activity;
	}
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// date changes need no handling here
	}

}
