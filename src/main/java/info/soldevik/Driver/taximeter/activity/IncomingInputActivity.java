/*
 * Form for adding or editing one row of the other_incoming table, holding a cost, a comment and a
 * date. onCreate reads an optional "id" extra and presets the date picker to today. When that id
 * names an existing row, it also fills the fields from that row. The OK button calls saveEntry,
 * which updates that row or inserts a new one, and then the screen closes. Cancel closes without
 * writing anything.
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
import android.widget.Toast;

import info.soldevik.Driver.BaseDriverActivity;
import info.soldevik.Driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IncomingInputActivity extends BaseDriverActivity {

    private SQLiteDatabase database;
    /**
     * Row being edited, taken from the "id" extra; -1, or any value not above 0, means saving
     * inserts a new row instead.
     */
    private int rowId;
    /**
     * One format serves both reading and writing cost_date, so a stored value must match
     * yyyy-MM-dd HH:mm to be loaded back into the picker.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private void saveEntry() {
        if (database != null) {
            ContentValues values = new ContentValues();

            // -1 stays when parsing fails, so the f <= 0 check below rejects both unreadable text
            // and zero or negative amounts; only the parse failure shows the error toast, a typed
            // 0 is dropped silently.
            float f = -1;
            try {
                String costStr = ((EditText) findViewById(R.id.edCost)).getText().toString();
                f = Float.parseFloat(costStr);
            } catch (NumberFormatException ex) {
                Toast.makeText(this, R.string.msgErrornumber, Toast.LENGTH_LONG).show();
            }

            if (f > 0) {
                values.put("cost", f);
                values.put("comments", ((EditText) findViewById(R.id.edComments)).getText().toString());
                DatePicker dp = findViewById(R.id.dpDateIncoming);
                Calendar c = Calendar.getInstance();
                // Only year, month and day are replaced, so hour and minute keep the current time
                // of day; picking a day at 14:37 stores that day with 14:37.
                c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                values.put("cost_date", dateFormat.format(c.getTime()));
            }

            if (f <= 0) {
                // nothing valid to store; an update with empty values would throw
                return;
            }

            // The update matches the row by its _id; ids at or below 0 take the insert branch with
            // the same values.
            if (rowId > 0) {
                database.update("other_incoming", values, "_id=?", new String[]{"" + rowId});
            } else database.insert("other_incoming", null, values);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                // The screen closes after OK even when saveEntry stored nothing because the cost
                // was not a positive number.
                saveEntry();
                finish();
                break;
            case R.id.btnCancel:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incoming_input_activity);
        rowId = -1;
        Intent ie = getIntent();
        if (ie != null) {
            rowId = ie.getIntExtra("id", -1);
        }
        database = state.getDatabase();

        Calendar calendar = Calendar.getInstance();
        DatePicker datePicker = findViewById(R.id.dpDateIncoming);
        // Today's date is set first, so a new entry, or a row whose cost_date cannot be parsed,
        // still shows a valid day.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);

        if (rowId > 0 && database != null) {
            Cursor cursor = database.rawQuery("select * from other_incoming where _id=?", new String[]{"" + rowId});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ((EditText) findViewById(R.id.edComments)).setText(cursor.getString
                            (cursor.getColumnIndex("comments")));
                    ((EditText) findViewById(R.id.edCost)).setText("" + cursor.getFloat
                            (cursor.getColumnIndex("cost")));
                    Calendar c;
                    try {
                        c = Calendar.getInstance();
                        // A stored date in any other format throws ParseException, which is
                        // ignored, leaving today's date in the picker.
                        c.setTime(dateFormat.parse(cursor.getString
                                (cursor.getColumnIndex("cost_date"))));
                        // Re-initialising here also attaches the date-change listener, which
                        // happens only when an existing row was loaded.
                        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH),
                                new IncomingInputDateChangedListener(IncomingInputActivity.this));
                    } catch (ParseException ignored) {
                    }
                }
                cursor.close();
            }
        }
    }
}
