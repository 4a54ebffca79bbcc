/*
 * Shows the trips recorded under one tariff within a date range, with each trip's date, distance,
 * cost and agent share, plus a totals row. onCreate does all the work. It reads the tariff id and
 * range from the intent and loads the tariff's agent_percent and agent_sum. It then runs a row
 * query for the list and a separate aggregate query for the totals, using percentage formulas when
 * agent_percent is nonzero and fixed-sum formulas otherwise. A header row and a totals footer are
 * built from the same row layout as the trips. Tapping a trip opens a dialog whose map and delete
 * choices TripActionListener handles.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import info.soldevik.Driver.BaseDriverActivity;
import info.soldevik.Driver.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TariffStatActivity extends BaseDriverActivity implements AdapterView.OnItemClickListener {
    /**
     * Day.month.year pattern used only for the caption above the list.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Range bounds are written into the SQL in this form; the fields run from year down to minute
     * with fixed widths, so comparing two such strings as text orders them in time.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Totals print with at most two decimals and no trailing zeros, so 120.5 prints as "120.5" and
     * 120.0 as "120".
     */
    private final DecimalFormat moneyFormat = new DecimalFormat("0.##");
    SimpleCursorAdapter adapter;
    SQLiteDatabase database;
    private Calendar dateFrom;
    private Calendar dateTo;
    /**
     * Id of the tariff being reported, or -1 when the intent has no tID extra.
     */
    private int tariffId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tariff_stat_activity);

        Intent intent = getIntent();
        if (intent != null) {
            tariffId = intent.getIntExtra("tID", -1);

            dateFrom = Calendar.getInstance();
            dateTo = Calendar.getInstance();

            long timestamp;

            // Without a dateFrom extra, the range starts exactly one month before now, at the
            // current time of day.
            timestamp = intent.getLongExtra("dateFrom", -1);
            if (timestamp == -1) {
                dateFrom.add(Calendar.MONTH, -1);
            } else {
                dateFrom.setTimeInMillis(timestamp);
            }

            timestamp = intent.getLongExtra("dateTo", -1);
            if (timestamp == -1) {
                // Without a dateTo extra, the range ends today at 23:59; seconds keep their
                // current value, and the minute-precision query format drops them.
                dateTo.set(Calendar.HOUR_OF_DAY, 23);
                dateTo.set(Calendar.MINUTE, 59);
            } else {
                dateTo.setTimeInMillis(timestamp);
            }
        } else {
            finish();
        }

        ((TextView) findViewById(R.id.tvDate)).setText(getString(R.string.c) + " "
                        + dateFormat.format(dateFrom.getTime()) + " " + getString(R.string.po) + " "
                        + dateFormat.format(dateTo.getTime()));

        Cursor c;
        int agSum;
        float totalPer = 0;
        float totalSum = 0;

        database = state.getDatabase();
        if (database != null) {
            // The tariff's own row decides the formula: a nonzero agent_percent selects the
            // percentage branch, otherwise the fixed agent_sum per trip is used.
            c = database.rawQuery("select agent_percent, agent_sum from tariff where _id=?",
                            new String[] { "" + tariffId });
            if (c != null) {
                if (c.moveToFirst()) {
                    if (c.getInt(c.getColumnIndex("agent_percent")) != 0) {
                        c.close();
                        // Each trip's share is its cost times the percent over 100; for example,
                        // cost 250 at 10 percent gives 25. Distance is trip_odo over 1000, rounded
                        // to one decimal.
                        c = database
                                        .rawQuery(
                                                        "select a._id _id, strftime('%d.%m.%Y %H:%M',trip_date) tdate, round(trip_odo/1000,1) todo, trip_total_cost,(trip_total_cost*b.agent_percent/100) per, start_lat, start_lon, end_lat, end_lon, b.name tname from trips a, tariff b where a.id_tariff=b._id and b._id="
                                                                        + tariffId
                                                                        + " and ( a.trip_date between '"
                                                                        + dateTimeFormat.format(dateFrom.getTime())
                                                                        + "' and '"
                                                                        + dateTimeFormat.format(dateTo.getTime())
                                                                        + "') order by trip_date", new String[] {});
                        // Totals come from a separate aggregate over the same join and range,
                        // without ordering. They are read only if a row comes back, otherwise they
                        // stay 0.
                        Cursor stC = database
                                        .rawQuery(
                                                        "select sum(trip_total_cost*b.agent_percent/100) total_per, sum(trip_total_cost) sttc from trips a, tariff b where a.id_tariff=b._id and b._id="
                                                                        + tariffId
                                                                        + " and ( a.trip_date between '"
                                                                        + dateTimeFormat.format(dateFrom.getTime())
                                                                        + "' and '"
                                                                        + dateTimeFormat.format(dateTo.getTime())
                                                                        + "')", new String[] {});
                        if (stC != null) {
                            if (stC.moveToFirst()) {
                                totalPer = stC.getFloat(stC.getColumnIndex("total_per"));
                                totalSum = stC.getFloat(stC.getColumnIndex("sttc"));
                            }
                            stC.close();
                        }
                    } else {
                        // agSum is put into the SQL as a constant column, so every trip row shows
                        // the same flat share.
                        agSum = c.getInt(c.getColumnIndex("agent_sum"));
                        c.close();
                        // This branch rounds the distance to two decimals, unlike the one decimal
                        // used in the percentage branch.
                        c = database
                                        .rawQuery(
                                                        "select a._id _id, strftime('%d.%m.%Y %H:%M',trip_date) tdate, round(trip_odo/1000,2) todo, trip_total_cost, "
                                                                        + agSum
                                                                        + " per, start_lat, start_lon, end_lat, end_lon, b.name tname from trips a, tariff b where a.id_tariff=b._id and b._id="
                                                                        + tariffId
                                                                        + " and ( a.trip_date between '"
                                                                        + dateTimeFormat.format(dateFrom.getTime())
                                                                        + "' and '"
                                                                        + dateTimeFormat.format(dateTo.getTime())
                                                                        + "') order by trip_date", new String[] {});
                        // The total share comes from the trip count rather than from summing a
                        // column; for example, agent_sum 30 with 4 trips in range gives 120.
                        Cursor stC = database
                                        .rawQuery(
                                                        "select count(a._id) cid, sum(trip_total_cost) sttc from trips a, tariff b where a.id_tariff=b._id and b._id="
                                                                        + tariffId
                                                                        + " and ( a.trip_date between '"
                                                                        + dateTimeFormat.format(dateFrom.getTime())
                                                                        + "' and '"
                                                                        + dateTimeFormat.format(dateTo.getTime())
                                                                        + "')", new String[] {});
                        if (stC.moveToFirst()) {
                            totalPer = agSum * stC.getFloat(stC.getColumnIndex("cid"));
                            totalSum = stC.getFloat(stC.getColumnIndex("sttc"));
                        }
                        stC.close();
                    }
                } else {
                    // When no tariff row matches tariffId, the cursor is cleared, so no list,
                    // title or totals are set up.
                    c.close();
                    c = null;
                }
            }

            if (c != null) {
                // The tariff name is read from the first trip row, so with no trips in range the
                // name view keeps its layout text.
                if (c.moveToFirst()) {
                    ((TextView) findViewById(R.id.tvTarifName)).setText(c.getString(c.getColumnIndex("tname")));
                }
                startManagingCursor(c);

                String[] from = { "tdate", "todo", "trip_total_cost", "per" };
                int[] to = { R.id.tvDate, R.id.tvDist, R.id.tvSum, R.id.tvPer };

                adapter = new SimpleCursorAdapter(this, R.layout.tarif_stat_list, c, from, to);
                ListView lv = (ListView) findViewById(R.id.lvStat);

                View footer;
                TextView foot;

                View header;
                TextView head;

                LayoutInflater inflater = getLayoutInflater();
                // The header reuses the trip row layout so its four columns line up with the data;
                // it takes list position 0.
                header = inflater.inflate(R.layout.tarif_stat_list, null, false);
                head = (TextView) header.findViewById(R.id.tvDate);
                head.setText(R.string.date);
                head.setTextColor(getResources().getColor(R.color.textYellow));

                head = (TextView) header.findViewById(R.id.tvDist);
                head.setText(R.string.dist);
                head.setTextColor(getResources().getColor(R.color.textYellow));

                head = (TextView) header.findViewById(R.id.tvSum);
                head.setText(R.string.sum);
                head.setTextColor(getResources().getColor(R.color.textYellow));

                head = (TextView) header.findViewById(R.id.tvPer);
                head.setText(R.string.per);
                head.setTextColor(getResources().getColor(R.color.textYellow));

                lv.addHeaderView(header);

                // The footer shows the totals in the share and sum columns and a label in the date
                // column; the distance column is blanked.
                footer = inflater.inflate(R.layout.tarif_stat_list, null, false);
                foot = (TextView) footer.findViewById(R.id.tvPer);
                foot.setText(moneyFormat.format(totalPer));
                foot.setTextColor(Color.RED);

                foot = (TextView) footer.findViewById(R.id.tvSum);
                foot.setText(moneyFormat.format(totalSum));

                foot = (TextView) footer.findViewById(R.id.tvDate);
                foot.setText(getString(R.string.lblTotal));

                foot = (TextView) footer.findViewById(R.id.tvDist);
                foot.setText("");

                // Header and footer are added before setAdapter, which ListView on older Android
                // versions requires.
                lv.addFooterView(footer);
                ((ListView) findViewById(R.id.lvStat)).setAdapter(adapter);
                ((ListView) findViewById(R.id.lvStat)).setOnItemClickListener(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // Position 0 is the header and position getCount()+1 is the footer, so only positions 1 to
        // getCount() are trips, shifted down by one. For example, with 3 trips a tap at position 2
        // reads adapter item 1.
        if (pos != 0 && pos <= adapter.getCount()) {
            Cursor c = (Cursor) adapter.getItem(pos - 1);

            int cID = c.getInt(c.getColumnIndex("_id"));

            double slat, slon, elat, elon;

            slat = c.getDouble(c.getColumnIndex("start_lat"));
            slon = c.getDouble(c.getColumnIndex("start_lon"));
            elat = c.getDouble(c.getColumnIndex("end_lat"));
            elon = c.getDouble(c.getColumnIndex("end_lon"));

            AlertDialog.Builder d = new AlertDialog.Builder(this);
            d.setIcon(R.drawable.icon);
            d.setTitle(getString(R.string.titleChooseEdit));

            // The choices are indexed 0 for map and 1 for delete, and 0 is preselected in the
            // dialog.
            ArrayAdapter<String> aa = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);

            aa.add(getString(R.string.lblMap));
            aa.add(getString(R.string.lblDel));

            // The listener receives the start and end coordinates and the trip id read from the
            // tapped row.
            d.setSingleChoiceItems(aa, 0, new TripActionListener(this, slat, slon, elat, elon, cID));
            d.show();
        }
    }
}
