package info.soldevik.Driver.taximeter.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import info.soldevik.Driver.R;

import java.util.Calendar;

/**
 * Applies the end date picked for the expense list. The date is shown first, then dateTo is pushed
 * to 23:59 of that day, and the list is requeried the same way as for the start date.
 */
class ExpenseListToDateSetListener implements DatePickerDialog.OnDateSetListener {
        final ExpensesListActivity activity;

        ExpenseListToDateSetListener(final ExpensesListActivity act) {
            this.activity = act;
        }

        @Override
        public void onDateSet(final DatePicker view, final int year,
                              final int monthOfYear, final int dayOfMonth) {
            activity.dateTo.set(year, monthOfYear, dayOfMonth);

            final EditText tvDateTo = (EditText) activity.findViewById(R.id.edDateTo);
            tvDateTo.setText(activity.dateFormat.format(activity.dateTo.getTime()));

            // Seconds and milliseconds are left as they were, so the end bound is 23:59 plus
            // whatever seconds the calendar already held.
            activity.dateTo.set(Calendar.MINUTE, 59);
            activity.dateTo.set(Calendar.HOUR_OF_DAY, 23);

            activity.cursor = activity.queryExpenses();

            // The old cursor stops being managed only after the new one is registered, and
            // changeCursor closes it. When the adapter is pending, an empty result is closed
            // instead of built.
            if (!activity.adapterPending) {
                activity.startManagingCursor(activity.cursor);

                activity.stopManagingCursor(activity.adapter.getCursor());
                activity.adapter.changeCursor(activity.cursor);
                activity.adapter.notifyDataSetChanged();
            } else {
                if (activity.cursor.moveToFirst())
                    activity.buildList();
                else
                    activity.cursor.close();
            }
        }
    }
