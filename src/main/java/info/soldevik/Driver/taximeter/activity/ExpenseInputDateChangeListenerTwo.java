package info.soldevik.Driver.taximeter.activity;

import android.widget.DatePicker;

/**
 * Second date-change listener tied to an ExpensesInputActivity; it leaves the activity untouched.
 */
class ExpenseInputDateChangeListenerTwo implements DatePicker.OnDateChangedListener {
        final ExpensesInputActivity activity;

        ExpenseInputDateChangeListenerTwo(final ExpensesInputActivity act) {
            this.activity = act;
        }

        @Override
        public void onDateChanged(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
        }

    }
