package info.soldevik.Driver.taximeter.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import info.soldevik.Driver.R;

import java.util.Calendar;

/**
 * Applies the start date picked for the expense list. It moves activity.dateFrom to 00:00 of that
 * day, shows the date, reruns the expense query and hands the new cursor to the list. Seconds and
 * milliseconds are not reset, so they keep their earlier values.
 */
class ExpenseListFromDateSetListener implements DatePickerDialog.OnDateSetListener {
        final ExpensesListActivity activity;

        ExpenseListFromDateSetListener(final ExpensesListActivity act) {
            this.activity = act;
        }

        @Override
        public void onDateSet(final DatePicker view, final int year,
                              final int monthOfYear, final int dayOfMonth) {
            // monthOfYear is zero-based, like Calendar's month field, so it passes through
            // unchanged.
            activity.dateFrom.set(year, monthOfYear, dayOfMonth);

            activity.dateFrom.set(Calendar.HOUR_OF_DAY, 0);
            activity.dateFrom.set(Calendar.MINUTE, 0);

            final EditText tvDateFrom = (EditText) activity.findViewById(R.id.edDateFrom);
            tvDateFrom.setText(activity.dateFormat.format(activity.dateFrom.getTime()));

            activity.cursor = activity.queryExpenses();

            // With a live adapter, the new cursor is managed before the old one is released and
            // swapped out by changeCursor, which closes it. While the adapter is pending,
            // buildList runs only if rows came back, and an empty cursor is closed.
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
