/*
 * Date-change listener bound to the expense input screen; its callback body is empty, so moving
 * the picker here triggers no action.
 */
package info.soldevik.Driver.taximeter.activity;

import android.widget.DatePicker;

class ExpenseEditDateChangeListener implements DatePicker.OnDateChangedListener {
        final ExpensesInputActivity activity;

        ExpenseEditDateChangeListener(final ExpensesInputActivity act) {
            this.activity = act;
        }

        @Override
        public void onDateChanged(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
        }

    }
