/*
 * Lists expenses for a chosen date range as an expandable list, with one group per expense type
 * that has expenses in the range. Both ends of the range are picked in date dialogs and are kept
 * across recreation through the saved instance state. Each onResume runs the group query and
 * builds the tree adapter when the query returns rows. Clicking a child offers edit or delete for
 * that expense, and the plus button opens the input screen for a new expense.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.Toast;

import info.soldevik.Driver.BaseDriverActivity;
import info.soldevik.Driver.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExpensesListActivity extends BaseDriverActivity implements ExpandableListView.OnChildClickListener {

    // дата начала периода выборки расходов
    Calendar dateFrom;
    // дата окончания периода
    Calendar dateTo;
    // база данных
    SQLiteDatabase database;

    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Matches the text format of stored expense dates. Its fixed-width, year-first layout makes
     * text comparison follow time order, which the inclusive BETWEEN filter in queryExpenses
     * relies on.
     */
    final SimpleDateFormat dateParseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    Cursor cursor;
    SimpleCursorTreeAdapter adapter;

    // делаем запрос расходов
    final Cursor queryExpenses() {
        // запрос id типа расхода и название типа за период
        String sql = "select DISTINCT(a.name), a._id from expenses_type a, expenses b where id_type=a._id and (b.date between '" + dateParseFormat.format(dateFrom.getTime()) +
                "' and '" + dateParseFormat.format(dateTo.getTime()) + "') order BY a._id";
        // возвращаем запрос
        return database.rawQuery(sql, new String[]{});
    }

    // формируем список
    final void buildList() {
//noinspection deprecation
        startManagingCursor(cursor);
        // to which Views correspond the entries of the group-by data
        int groupTo[] = {android.R.id.text1};
        // Child views receive mdate, cost and comments in this order. Those columns come from the
        // child cursors that ExpensesTreeAdapter supplies, not from the group cursor.
        int childTo[] = {R.id.textView, R.id.textView2, R.id.textView3};
        // columns names in the data to use to build group Views
        String groupFrom[] = {"name"};
        // columns names in the data to use to build child Views
        String childFrom[] = {"mdate", "cost", "comments"};
        // The group cursor is already on its first row here, because onResume calls buildList only
        // after moveToFirst succeeds. Each group shows the type name.
        adapter = new ExpensesTreeAdapter(
                this,
                this,
                cursor,
                android.R.layout.simple_expandable_list_item_1, // the layout used for the groups
                groupFrom,
                groupTo,
                R.layout.simple_tree_view_child,
                childFrom,
                childTo);
        // устанавливаем адаптер
        ((ExpandableListView) findViewById(R.id.elvExpenses)).setAdapter(adapter);

        ((ExpandableListView) findViewById(R.id.elvExpenses)).setOnChildClickListener(this);
        // Starts true and becomes false once an adapter has been attached.
        adapterPending = false;
    }

    boolean adapterPending = true;

    @Override
    public boolean onChildClick(ExpandableListView elv, View view, int i, int i1, long itemId) {

        // Offers edit or delete for the clicked expense. The child row id, cast to int, goes to
        // ExpenseItemActionListener, and item 0 (edit) starts selected.
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setIcon(R.drawable.icon);
        ad.setTitle(getString(R.string.titleChooseEdit));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        adapter.add(getString(R.string.lblEdit));
        adapter.add(getString(R.string.lblDel));

        ad.setSingleChoiceItems(adapter, 0, new ExpenseItemActionListener(this, (int) itemId));

        ad.show();

        // Returning true marks the click as handled.
        return true;
    }

    // обрабатываем нажатие на кнопки edTo, edFrom и btnPlus
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edDateTo:
                // Dialog id 2 is the end-date picker and id 1 the start-date picker in
                // onCreateDialog; the numbers in both places must stay in step.
                showDialog(2);
                break;
            case R.id.btnPlus:
                startActivity(new Intent(this, ExpensesInputActivity.class));
                break;
            case R.id.edDateFrom:
                showDialog(1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_list_activity);

        // May be null, in which case onResume skips the query.
        database = state.getDatabase();
        // присваиваем dateTo время и дату в 23:59
        dateTo = Calendar.getInstance();
        // The end bound is today at 23:59, so the whole current day lies inside the inclusive
        // range.
        dateTo.set(Calendar.MINUTE, 59);
        dateTo.set(Calendar.HOUR_OF_DAY, 23);
        // получаем время месяц назад
        dateFrom = Calendar.getInstance();
        // The start bound is one month back at the current time of day, e.g. opening at 14:30
        // gives a start one month earlier at 14:30.
        dateFrom.add(Calendar.MONTH, -1);

        ((EditText) findViewById(R.id.edDateFrom)).setText(dateFormat.format(dateFrom.getTime()));
        ((EditText) findViewById(R.id.edDateTo)).setText(dateFormat.format(dateTo.getTime()));

    }

    // создаем datepicker
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                // Each picker opens on the date its bound held when the dialog was first built,
                // since onCreateDialog is called once per id.
                dialog = new DatePickerDialog(this, new ExpenseListFromDateSetListener(this), dateFrom.get(Calendar.YEAR), dateFrom.get(Calendar.MONTH), dateFrom.get(Calendar.DAY_OF_MONTH));
                break;
            case 2:
                dialog = new DatePickerDialog(this, new ExpenseListToDateSetListener(this), dateTo.get(Calendar.YEAR), dateTo.get(Calendar.MONTH), dateTo.get(Calendar.DAY_OF_MONTH));
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved bounds replace the defaults set there. The keys match
        // those written in onSaveInstanceState.
        dateFrom.setTimeInMillis(savedInstanceState.getLong("dateFrom"));
        dateTo.setTimeInMillis(savedInstanceState.getLong("dateTo"));

    }

    @Override
    protected void onResume() {
        // если startDate после endDate, то сообщаем об этом
        super.onResume();
        // A reversed range only shows a toast and runs no query, so the list keeps whatever it
        // showed before.
        if (dateFrom.after(dateTo)) {
            Toast.makeText(this, R.string.msgDateWrong, Toast.LENGTH_LONG).show();
        } else {
            if (database != null) {
                // делаем запрос расходов
                cursor = queryExpenses();
                if (cursor != null) {

                    // Only a cursor with at least one row reaches buildList. An empty cursor is
                    // closed here, and no adapter is attached on this pass.
                    if (cursor.moveToFirst()) {
                        // формируем список
                        buildList();
                    } else {
                        cursor.close();
                    }
                }
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both bounds are saved as epoch milliseconds under the keys read back in
        // onRestoreInstanceState.
        outState.putLong("dateTo", dateTo.getTimeInMillis());
        outState.putLong("dateFrom", dateFrom.getTimeInMillis());
    }

}
