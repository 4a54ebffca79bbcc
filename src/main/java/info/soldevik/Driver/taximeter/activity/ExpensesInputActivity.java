/*
 * Shows a form for one expense record and writes it to the expenses table, either inserting a new
 * row or updating the row whose id came in the launching intent. onCreate loads the expense types
 * into the spinner and sets the date picker to today. When editing, it also fills the fields from
 * the stored row. The OK button runs saveExpense, and the screen closes only when saveExpense
 * returns a positive result.
 */
package info.soldevik.Driver.taximeter.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import info.soldevik.Driver.BaseDriverActivity;
import info.soldevik.Driver.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExpensesInputActivity extends BaseDriverActivity {

    private DatePicker datePicker;
    private Spinner typeSpinner;
    /**
     * True for a new record. It becomes false when the intent carries a non-zero "id", which is
     * then kept in recordId so that saving updates instead of inserting.
     */
    private boolean isNew;
    /**
     * Shows a stored cost with at most two decimals and no trailing zeros, e.g. 12.0 as "12" and
     * 3.456 as "3.46".
     */
    private final DecimalFormat costFormat = new DecimalFormat("0.##");
    /**
     * Expense dates are stored as text in this pattern, which is the same pattern the list and
     * statistics screens use in their range filters.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Types are kept in query order, so a spinner position indexes this list to reach the type's
     * database id.
     */
    private final ArrayList<ExpenseEntry> expenseTypes = new ArrayList<>();
    private int recordId;

    /**
     * Returns -1 after a toast when the cost is zero or not a number, which leaves the screen
     * open. Otherwise it returns 1, including when no database is open.
     */
    private int saveExpense() {
        SQLiteDatabase database = state.getDatabase();
        // если база открыта
        if (database != null) {
            ContentValues values = new ContentValues();
            // получаем значение стоимости
            float f = 0;
            // Unparseable text leaves f at 0, so it is rejected the same way as an explicit zero.
            try {
                f = Float.parseFloat(((EditText) findViewById(R.id.edCost)).getText().toString());
            } catch (NumberFormatException e) {/**/}
            // если стоимость ноль, то сообщаем об этом
            if (f == 0) {
                Toast.makeText(this, R.string.msgEnterAmount, Toast.LENGTH_LONG).show();
                return -1;
            }
            values.put("cost", f);
            // получаем расстояние
            int distance = 0;
            // A blank or non-numeric odometer field is stored as 0 rather than rejected.
            try {
                distance = Integer.parseInt((((EditText) findViewById(R.id.edProbeg)).getText().toString()));
            } catch (NumberFormatException e) {/**/}
            values.put("odo", distance);
            // получаем коментарий
            values.put("comments", ((EditText) findViewById(R.id.edComments)).getText().toString());
            // получаем дату расхода
            Calendar calendar = Calendar.getInstance();
            // Only year, month and day are replaced, so the stored value keeps the hour and minute
            // at the moment of saving.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            values.put("date", dateFormat.format(calendar.getTime()));
            // получаем id типа расхода
            long itemId = typeSpinner.getSelectedItemId();
            // The spinner item id is used as a position into expenseTypes, and that entry's id is
            // the value stored in id_type.
            values.put("id_type", expenseTypes.get((int) itemId).id);

            if (isNew) {
                database.insert("expenses", null, values);
            } else {
                database.update("expenses", values, "_id=?", new String[]{"" + recordId});
            }
        }

        return 1;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOK:
                int i = saveExpense();
                // Only a positive result closes the screen, so a rejected amount keeps the entered
                // values for correction.
                if (i > 0) {
                    finish();
                }
                break;
            case R.id.btnCancel:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.expenses_input_activity);

        typeSpinner = findViewById(R.id.spinner);
        datePicker = findViewById(R.id.dpDateExpenses);

        isNew = true;

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which means a new record.
            recordId = intent.getIntExtra("id", 0);
            if (recordId != 0) {
                isNew = false;
            }
        }

        // Cleared before loading so that the type list starts empty.
        expenseTypes.clear();

        SQLiteDatabase database = state.getDatabase();
        if (database != null) {
            Cursor c = database.rawQuery("SELECT name, _id from expenses_type", new String[]{});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ExpenseEntry expenseEntry = new ExpenseEntry(this);
                        expenseEntry.id = c.getInt(c.getColumnIndex("_id"));
                        expenseEntry.name = c.getString(c.getColumnIndex("name"));
                        expenseTypes.add(expenseEntry);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        Calendar calendar = Calendar.getInstance();
        // Starts on today's date. For an existing record the picker is initialised again below
        // with the stored date.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new ExpenseInputDateChangeListener(this));

        // Spinner labels follow expenseTypes order, so position i here matches
        // expenseTypes.get(i).
        String[] names = new String[expenseTypes.size()];
        for (int i = 0; i < expenseTypes.size(); i++) {
            names[i] = expenseTypes.get(i).name;
        }
        SpinnerDropDownAdapter adapter = new SpinnerDropDownAdapter(this, R.layout.simple_spinner_item, names);
        typeSpinner.setAdapter(adapter);

        if (!isNew) {
            Cursor cursor = database.rawQuery("select a.date, a.cost, a.odo, a._id, a.comments, a.id_type " +
                    " from expenses a where a._id=" + recordId, new String[]{});
            if (cursor != null && cursor.moveToFirst()) {
                ((EditText) findViewById(R.id.edComments)).setText(cursor.getString(cursor.getColumnIndex("comments")));
                ((EditText) findViewById(R.id.edCost)).setText(costFormat.format(cursor.getFloat(cursor.getColumnIndex("cost"))));
                ((EditText) findViewById(R.id.edProbeg)).setText(cursor.getInt(cursor.getColumnIndex("odo")) + "");
                int t = cursor.getInt(cursor.getColumnIndex("id_type"));
                // Selects the spinner position one below the stored type id, e.g. id_type 3
                // selects position 2.
                typeSpinner.setSelection(t - 1);
                try {
                    Calendar c1 = Calendar.getInstance();
                    // The stored text must follow dateFormat. A value that does not parse is
                    // logged, and the picker keeps today's date.
                    c1.setTime(dateFormat.parse(cursor.getString(cursor.getColumnIndex("date"))));
                    datePicker.init(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), new ExpenseEditDateChangeListener(this));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null) cursor.close();
        }

    }
}
