/*
 * Lists the tariffs whose ids TaxiUtils.tariffServicesCsv returns for the shared state, and opens
 * SettingEditActivity to view, edit or create a tariff. onCreate takes the database from the
 * shared state. onResume then re-queries and rebinds the list each time the screen comes back, so
 * a tariff saved or removed in the editor shows up with no further code here. Ids 1 to 10 open
 * read-only and higher ids open editable, and the add button only hands out ids of 11 and above. A
 * long press offers only deletion, which TariffDeleteListener handles. If the database is null,
 * the list stays empty and the add button does nothing.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import info.soldevik.Driver.BaseDriverActivity;
import info.soldevik.Driver.R;
import info.soldevik.Driver.taximeter.TariffCursorAdapter;
import info.soldevik.Driver.taximeter.TaxiUtils;

public class TariffSettingsActivity extends BaseDriverActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private TariffCursorAdapter adapter;
    SQLiteDatabase database;

    /*
     * Add new tariff
     */
    @Override
    public void onClick(View v) {
        Cursor c;
        Intent intent;
        int cnt, cid;

        switch (v.getId()) {
        case R.id.ibPlusLL:
            // Only tariffs with an id above 10 count toward the limit, so at most 7 of them can be
            // created here; with 7 such rows the toast is shown and no editor opens.
            c = database == null ? null : database.rawQuery("select count(_id) cid from tariff where _id>?", new String[] { "10" });
            if (c != null) {
                if (c.moveToFirst()) {
                    cnt = c.getInt(c.getColumnIndex("cid"));
                    if (cnt >= 7) {
                        Toast.makeText(this, R.string.msgEnoughTarif, Toast.LENGTH_SHORT).show();
                    } else {
                        // The editor opens editable with request code 1; when it returns, onResume
                        // rebuilds the list so the new tariff appears.
                        intent = new Intent(this, SettingEditActivity.class);
                        intent.putExtra("readonly", false);

                        // The new id is the first free one from 11, so a gap left by a deleted
                        // tariff is reused instead of reopening an existing tariff.
                        for (cid = 11; DatabaseUtils.longForQuery(database, "select count(_id) from tariff where _id=?", new String[] { "" + cid }) > 0; cid++);
                        intent.putExtra("id", cid);
                        startActivityForResult(intent, 1);
                    }
                }
                c.close();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tariff_settings);

        database = state.getDatabase();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        Intent intent;
        Cursor cCur;
        int cid;

        cCur = (Cursor) adapter.getItem(pos);
        cid = cCur.getInt(cCur.getColumnIndex(BaseColumns._ID));

        intent = new Intent(this, SettingEditActivity.class);
        intent.putExtra("id", cid);
        // Ids 1 to 10 are opened read-only, which matches the add button never creating an id
        // below 11.
        if (cid <= 10) {
            intent.putExtra("readonly", true);
        } else {
            intent.putExtra("readonly", false);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        Cursor cursor = (Cursor) adapter.getItem(pos);
        int cid = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

        AlertDialog.Builder d = new AlertDialog.Builder(this);

        CharSequence[] items = { getString(R.string.lblDel) };

        d.setTitle(getString(R.string.titleChooseEdit));
        // The listener gets the tariff id and this row's cursor; the single item at index 0 is the
        // delete entry.
        d.setItems(items, new TariffDeleteListener(this, cid, cursor));

        d.create().show();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Cursor cCur;

        if (database != null) {
            // Only ids named in the CSV are shown, and an id in the CSV with no tariff row just
            // produces no row; the ids go into the SQL text, so no arguments are bound.
            cCur = database.rawQuery("SELECT _id, name from tariff where _id IN ("
                            + TaxiUtils.tariffServicesCsv(super.state) + ")",
                            new String[] {});
            // The activity manages this cursor, so it is not closed here when a later resume
            // replaces it.
            startManagingCursor(cCur);

            adapter = new TariffCursorAdapter(this, R.layout.tariff_list_layout, cCur, new String[] { "_id",
                            "name" }, new int[] { R.id.tvTariffName });

            ((ListView) findViewById(R.id.lvTariffs)).setAdapter(adapter);
            ((ListView) findViewById(R.id.lvTariffs)).setOnItemClickListener(this);

            findViewById(R.id.lvTariffs).setLongClickable(true);
            ((ListView) findViewById(R.id.lvTariffs)).setOnItemLongClickListener(this);
        }
    }
}
