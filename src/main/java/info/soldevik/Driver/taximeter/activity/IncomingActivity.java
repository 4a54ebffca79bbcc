/*
 * Lists other-income records for a date range, newest first, in a list backed directly by a
 * database cursor. The range starts as one month back until today at 23:59, can be changed in two
 * date dialogs and is kept across recreation through the saved instance state. Each onResume
 * refreshes the date labels, runs the query and attaches a new cursor adapter. Tapping a row
 * offers edit or delete for that record's id, and the plus button opens the input screen for a new
 * record.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import info.soldevik.Driver.BaseDriverActivity;
import info.soldevik.Driver.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IncomingActivity extends BaseDriverActivity implements AdapterView.OnItemClickListener {

    // начало и окончание периода поиска
    Calendar fromCalendar, toCalendar;
    // поля для даты
    EditText fromDateView, toDateView;

    SQLiteDatabase database;

    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Matches the stored cost_date text. Its fixed-width, year-first layout makes BETWEEN compare
     * in time order, with both ends inclusive.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    Cursor cursor;
    SimpleCursorAdapter adapter;

    final void queryIncoming() {
        if (database != null) {
            // date() reduces each stored date-time to its yyyy-MM-dd part for display. _id is
            // selected because SimpleCursorAdapter needs that column.
            String sql = "select date(cost_date) cdate, cost, comments, _id from other_incoming " +
                    "where cost_date between '" + dateTimeFormat.format(fromCalendar.getTime()) +
                    "' and '" + dateTimeFormat.format(toCalendar.getTime()) + "' order by cost_date DESC";

            // The activity takes over the cursor's lifecycle handling. When no database is open,
            // this field is left as it was.
            cursor = database.rawQuery(sql, new String[]{});
            //noinspection deprecation
            startManagingCursor(cursor);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edDateFrom:
                // Dialog ids 1 and 2 must match the cases in onCreateDialog.
                showDialog(1);
                break;
            case R.id.btnPlus:
                startActivity(new Intent(this, IncomingInputActivity.class));
                break;

            case R.id.edDateTo:
                showDialog(2);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.incoming_activity);

        database = state.getDatabase();

        fromDateView = findViewById(R.id.edDateFrom);
        toDateView = findViewById(R.id.edDateTo);

        toCalendar = Calendar.getInstance();
        // The end bound is today at 23:59, so the whole day is in range. The start bound below is
        // one month back at the current time of day.
        toCalendar.set(Calendar.HOUR_OF_DAY, 23);
        toCalendar.set(Calendar.MINUTE, 59);


        fromCalendar = Calendar.getInstance();
        fromCalendar.add(Calendar.MONTH, -1);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = new DatePickerDialog(this, new IncomingStartDateListener(this), fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            case 2:
                dialog = new DatePickerDialog(this, new IncomingEndDateListener(this), toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
                break;
        }
        return dialog;
    }

    /**
     * viewIds and columnNames pair by index: cdate goes to textView, cost to textView2 and
     * comments to textView3.
     */
    private final int[] viewIds = new int[]{R.id.textView, R.id.textView2, R.id.textView3};
    private final String[] columnNames = new String[]{"cdate", "cost", "comments"};

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The field adapter returns its cursor moved to row i, so _id is read from the tapped
        // record.
        Cursor cursor = (Cursor) adapter.getItem(i);

        int recordId = cursor.getInt(cursor.getColumnIndex("_id"));
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setIcon(R.drawable.icon);
        ad.setTitle(getString(R.string.titleChooseEdit));
        // This local adapter shadows the field for the rest of the method and only supplies the
        // dialog's two choices.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        adapter.add(getString(R.string.lblEdit));
        adapter.add(getString(R.string.lblDel));

        // Edit starts selected, and the listener receives the id of the record to act on.
        ad.setSingleChoiceItems(adapter, 0, new IncomingItemActionListener(this, recordId));

        ad.show();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and before onResume, so the restored bounds are the ones shown and
        // queried.
        fromCalendar.setTimeInMillis(savedInstanceState.getLong("dateFrom"));
        toCalendar.setTimeInMillis(savedInstanceState.getLong("dateTo"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        fromDateView.setText(dateFormat.format(fromCalendar.getTime()));
        toDateView.setText(dateFormat.format(toCalendar.getTime()));

        queryIncoming();
        // cursor stays null when no database has been open since creation, which leads to the
        // error toast.
        if (cursor != null) {
            adapter = new SimpleCursorAdapter(
                    this,
                    R.layout.simple_tree_view_child,
                    cursor,
                    columnNames, viewIds);

            ((ListView) findViewById(R.id.lvIncoming)).setAdapter(adapter);

            ((ListView) findViewById(R.id.lvIncoming)).setOnItemClickListener(this);

        } else {
            Toast.makeText(this, R.string.msgErrorDB, Toast.LENGTH_LONG).show();
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both bounds are saved as epoch milliseconds under the keys read back in
        // onRestoreInstanceState.
        outState.putLong("dateTo", toCalendar.getTimeInMillis());
        outState.putLong("dateFrom", fromCalendar.getTimeInMillis());
    }
}
