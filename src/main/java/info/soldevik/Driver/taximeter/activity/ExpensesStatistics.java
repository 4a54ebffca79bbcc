/*
 * Builds a summary table for a date-and-time range. It covers total odometer distance, expense
 * sums per type with their total, trip counts per tariff, total trips and trip earnings, other
 * income, and the net of earnings minus expenses. Four dialogs, two for dates and two for times,
 * write into fromCalendar and toCalendar, and both survive recreation through the saved instance
 * state. Each onResume refreshes the labels, rebuilds rows through loadStatistics and attaches a
 * new SimpleAdapter. Rows listing trips for a tariff are recorded in tariffIds by position, so
 * clicking one opens the tariff statistics screen for that tariff and range.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import info.soldevik.Driver.BaseDriverActivity;
import info.soldevik.Driver.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ExpensesStatistics extends BaseDriverActivity implements AdapterView.OnItemClickListener {

    // дата начала периода
    Calendar fromCalendar;
    // дата окончания
    Calendar toCalendar;
    // поля даты начала и окончания периода
    TextView fromDateView, toDateView;
    // поля для времени начала и окончания периода
    TextView startTimeView, endTimeView;

    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * One stored text format is used for every table filtered here. Its fixed-width, year-first
     * layout keeps string BETWEEN in time order, with both ends inclusive.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Each row is a map holding a label under fieldWhat and a value under fieldHowMuch. fromKeys
     * and toViewIds bind these to tvPaidFor and tvCost.
     */
    private final ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
    private final String fieldWhat = "what";
    private final String fieldHowMuch = "howmuch";
    private final String[] fromKeys = new String[]{fieldWhat, fieldHowMuch};
    private final int[] toViewIds = new int[]{R.id.tvPaidFor, R.id.tvCost};

    final void loadStatistics() {
        // Rows are rebuilt from scratch on every call, because onResume calls this method each
        // time.
        rows.clear();

        SQLiteDatabase db = state.getDatabase();
        if (db != null) {
            // odos and expenses are filtered on their date column. Trips and other income use
            // trip_date and cost_date filters built further down from the same bounds.
            String dateFilter = " date between '" + dateTimeFormat.format(fromCalendar.getTime()) + "' and '" +
                    dateTimeFormat.format(toCalendar.getTime()) + "'";
            // вначале узнаем количество километраж
            String sql = "select sum(odo) a from odos where " + dateFilter;
            // An aggregate without GROUP BY returns one row even when nothing matches, so the
            // distance row is added for every range.
            Cursor cursor1 = db.rawQuery(sql, new String[]{});
            if (cursor1 != null) {
                if (cursor1.moveToFirst()) {
                    String what = getString(R.string.lblTotalOdo);
                    String howmuch = costFormat.format(cursor1.getFloat(cursor1.getColumnIndex("a")));
                    addRow(what, howmuch);
                }
                cursor1.close();
            }

            // Grouping by id_type gives one sum per expense type, and the join supplies the type
            // name.
            sql = "select sum(cost) cost, b.name name, b._id id " +
                    "from expenses, expenses_type b where id_type=b._id and " + dateFilter +
                    " group  by id_type";

            Cursor cursor2 = db.rawQuery(sql, new String[]{});
            float totalExpenses = 0;
            if (cursor2 != null) {
                if (cursor2.moveToFirst()) {
                    // The expenses header, the per-type rows and the total appear only when some
                    // type has expenses in range. Otherwise totalExpenses stays 0.
                    addRow(getString(R.string.lblExp), "");

                    do {
                        float cost = cursor2.getFloat(cursor2.getColumnIndex("cost"));
                        // This running total feeds both the expenses total row and the net result
                        // at the end.
                        totalExpenses += cost;
                        // Leading spaces indent the per-type rows under their header.
                        String what = "      " + cursor2.getString(cursor2.getColumnIndex("name"));
                        String howmuch = "" + costFormat.format(cost);
                        addRow(what, howmuch);

                    } while (cursor2.moveToNext());

                    addRow(getString(R.string.lblTotalExp), costFormat.format(totalExpenses));
                }
                cursor2.close();
            }


            // Cleared here because the positions it stores are valid only for the rows being built
            // now.
            tariffIds.clear();
            // The trips header is added even when no trip falls in the range.
            addRow(getString(R.string.lblTrips), "");
            String dateTripsFilter = " trip_date between '" + dateTimeFormat.format(fromCalendar.getTime()) + "' and '" +
                    dateTimeFormat.format(toCalendar.getTime()) + "'";
            sql = "select count(a._id) id, b.name name, b._id tariffID from trips a,tariff b " +
                    " where a.id_tariff=b._id and " + dateTripsFilter + " group by a.id_tariff";

            cursor2 = db.rawQuery(sql, new String[]{});
            if (cursor2 != null) {
                if (cursor2.moveToFirst()) {

                    do {
                        String what = "      " + cursor2.getString(cursor2.getColumnIndex("name"));
                        String howmuch = "" + cursor2.getInt(cursor2.getColumnIndex("id"));
                        addRow(what, howmuch);
                        // Keyed on the index of the row just added, which equals its ListView
                        // position. Example: distance row 0, expenses header 1, two types at 2 and
                        // 3, total 4, trips header 5, so the first tariff row is stored under 6.
                        tariffIds.put(rows.size() - 1, cursor2.getInt(cursor2.getColumnIndex("tariffID")));

                    } while (cursor2.moveToNext());
                }
                cursor2.close();
            }


            float totalEarn = 0;

            // суммарная стоимость
            sql = "select count(_id) c, sum(trip_total_cost) costs, sum(trip_odo) odo from trips where " + dateTripsFilter;
            // Counts all trips in range regardless of tariff and sums their earnings and distance;
            // as an aggregate without grouping it yields one row.
            cursor2 = db.rawQuery(sql, new String[]{});
            if (cursor2 != null) {
                if (cursor2.moveToFirst()) {
                    // Trip earnings start the income total, and other income is added to it below.
                    totalEarn = cursor2.getFloat(cursor2.getColumnIndex("costs"));
                    addRow(getString(R.string.lblTotalTrips), "" + cursor2.getInt(cursor2.getColumnIndex("c")));
                    addRow(getString(R.string.lblTotalEarnByTrips), costFormat.format(totalEarn));
                }
                cursor2.close();
            }

            // другие доходы
            String dateCostsFilter = " cost_date between '" + dateTimeFormat.format(fromCalendar.getTime()) + "' and '" +
                    dateTimeFormat.format(toCalendar.getTime()) + "'";

            sql = "select sum(cost) c from other_incoming where " + dateCostsFilter;
            cursor2 = db.rawQuery(sql, new String[]{});
            if (cursor2 != null) {
                if (cursor2.moveToFirst()) {
                    float f = cursor2.getFloat(cursor2.getColumnIndex("c"));
                    // Other income gets a row and joins the total only when its sum is positive.
                    if (f > 0) {
                        addRow(getString(R.string.totalOtherIncoming), costFormat.format(f));
                        totalEarn += f;
                    }
                }
                cursor2.close();
            }
            // An empty row sets the net result apart from the lines above.
            addRow("", "");

            // Net result, e.g. trip earnings 100 plus other income 20 minus expenses 30 gives 90.
            addRow(getString(R.string.msgTotalCost), costFormat.format(totalEarn - totalExpenses));
        }
    }

    /**
     * Appends a two-column row at the end, so the order of calls in loadStatistics decides both
     * the display order and the positions saved in tariffIds.
     */
    private void addRow(String what, String howmuch) {
        HashMap<String, Object> m = new HashMap<>(1);
        m.put(fieldWhat, what);
        m.put(fieldHowMuch, howmuch);
        rows.add(m);
    }

    private final DecimalFormat costFormat = new DecimalFormat("0.##");

    /**
     * Maps a row position in rows to the tariff id of that trips row. Only the per-tariff rows
     * have an entry.
     */
    private final HashMap<Integer, Integer> tariffIds = new HashMap<>();

    public void onClick(View view) {
        // Dialog ids are 1 for start date, 2 for end date, 3 for end time and 4 for start time,
        // matching the cases in onCreateDialog.
        switch (view.getId()) {
            case R.id.edStartTime:
                showDialog(4);
                break;
            case R.id.edEndTime:
                showDialog(3);
                break;
            case R.id.edDateFrom:
                showDialog(1);
                break;
            case R.id.edDateTo:
                showDialog(2);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_statistics);

        fromDateView = findViewById(R.id.edDateFrom);
        toDateView = findViewById(R.id.edDateTo);

        startTimeView = findViewById(R.id.edStartTime);
        endTimeView = findViewById(R.id.edEndTime);


        fromCalendar = Calendar.getInstance();
        // The default start is one month back at 00:00 and the default end is today at 23:59.
        // Seconds are left as they are, and the minute-precision filter format drops them.
        fromCalendar.add(Calendar.MONTH, -1);
        fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
        fromCalendar.set(Calendar.MINUTE, 0);

        toCalendar = Calendar.getInstance();
        toCalendar.set(Calendar.MINUTE, 59);
        toCalendar.set(Calendar.HOUR_OF_DAY, 23);

    }

    // обработчики диалога выбора даты и времени
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = new DatePickerDialog(this, new ExpensesStartDateListener(this), fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            case 2:
                dialog = new DatePickerDialog(this, new ExpensesEndDateListener(this), toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
                break;

            case 3:
                // Time pickers change hour and minute on the same calendars the date pickers use,
                // and they run in 24-hour mode.
                dialog = new TimePickerDialog(this, new ExpensesEndTimeListener(this), toCalendar.get(Calendar.HOUR_OF_DAY), toCalendar.get(Calendar.MINUTE), true);
                break;
            case 4:
                dialog = new TimePickerDialog(this, new ExpensesStartTimeListener(this), fromCalendar.get(Calendar.HOUR_OF_DAY), fromCalendar.get(Calendar.MINUTE), true);
                break;
        }
        return dialog;
    }


    // нажатие на элемент списка
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only positions recorded for per-tariff trip rows respond, and every other row is
        // ignored.
        if (tariffIds.get(i) != null) {
            Intent intent = new Intent(this, TariffStatActivity.class);
            intent.putExtra("tID", tariffIds.get(i));
            // The range goes as epoch milliseconds, alongside the tariff id under tID.
            intent.putExtra("dateFrom", fromCalendar.getTimeInMillis());
            intent.putExtra("dateTo", toCalendar.getTimeInMillis());
            startActivity(intent);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and before onResume, so the restored bounds replace the defaults and
        // are what onResume shows and queries.
        fromCalendar.setTimeInMillis(savedInstanceState.getLong("dateFrom"));
        toCalendar.setTimeInMillis(savedInstanceState.getLong("dateTo"));
    }

    /**
     * загружаем статистику
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Labels are set from the calendars on each resume, so restored bounds appear after
        // recreation.
        fromDateView.setText(dateFormat.format(fromCalendar.getTime()));
        toDateView.setText(dateFormat.format(toCalendar.getTime()));

        startTimeView.setText(timeFormat.format(fromCalendar.getTime()));
        endTimeView.setText(timeFormat.format(toCalendar.getTime()));

        loadStatistics();
        // A new adapter is made for every load and binds the rows just rebuilt.
        adapter = new SimpleAdapter(this, rows, R.layout.statistic_list, fromKeys, toViewIds);
        ((ListView) findViewById(R.id.lvStatistic)).setAdapter(adapter);
        ((ListView) findViewById(R.id.lvStatistic)).setOnItemClickListener(this);
    }

    // cохраняем выбранное время и даты
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("dateFrom", fromCalendar.getTimeInMillis());
        outState.putLong("dateTo", toCalendar.getTimeInMillis());
    }

    SimpleAdapter adapter;
}
