/*
 * Date-change listener holding the expense input screen; onDateChanged does nothing, so date
 * changes reported here are ignored.
 */
package info.soldevik.Driver.taximeter.activity;

import android.widget.DatePicker;

class ExpenseInputDateChangeListener implements DatePicker.OnDateChangedListener {
        final ExpensesInputActivity activity;

        ExpenseInputDateChangeListener(final ExpensesInputActivity act) {
            this.activity = act;
        }

        @Override
        public void onDateChanged(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
        }
    }
