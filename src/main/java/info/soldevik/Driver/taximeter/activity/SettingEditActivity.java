/*
 * Screen for viewing and editing one tariff row, chosen by the "id" intent extra, with a
 * "readonly" extra that locks every input. onCreate binds the inputs, shows optional rows
 * according to state.flags, and closes at once for ids 7 and 8 when no emergency flag is on.
 * onResume loads the row into the inputs, or marks the tariff as new when no row has that id.
 * saveTariff runs from both onPause and onSaveInstanceState, writing the form back with update or
 * insert and pushing the same values into the shared state object.
 */
package info.soldevik.Driver.taximeter.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import info.soldevik.Driver.BaseDriverActivity;
import info.soldevik.Driver.R;
import info.soldevik.Driver.UpdateEvent;
import info.soldevik.Driver.taximeter.TaxiUtils;

public class SettingEditActivity extends BaseDriverActivity {
    /**
     * Fetched from the shared state in onResume, so it is refreshed each time the screen comes
     * back to the foreground.
     */
    private SQLiteDatabase database;
    /**
     * Tariff row id, -999 when the extra is missing; ids up to 10 count as settings tariffs and
     * higher ones as custom fares when saving.
     */
    private int tariffId;
    /**
     * When true, saveTariff writes nothing and all inputs are disabled; onCreate sets it from the
     * "readonly" extra, which defaults to true.
     */
    private boolean readonly = false;
    /**
     * Set in onResume: true when no row has tariffId, which makes saveTariff insert with that id
     * instead of updating.
     */
    private boolean isNew = false;
    private EditText nameEdit;
    private EditText minOrderEdit;
    private EditText minKmEdit;
    private EditText cityCostEdit;
    private EditText outCityCostEdit;
    private EditText agencyPercentEdit;
    private EditText agencySumEdit;
    private EditText costWaitEdit;
    private EditText freeTimeWaitEdit;
    private EditText paidWaitEdit;
    private EditText hourRateEdit;
    private EditText beznalEdit;
    private EditText salonLoadEdit;
    private EditText childSeatEdit;
    private EditText animalsEdit;
    private EditText driverEdit;
    private EditText otherEdit;
    private EditText podachaKmEdit;
    private EditText courierEdit;
    private EditText transferEdit;
    private EditText speakEnglishEdit;
    private EditText farkopEdit;
    private EditText evacuationEdit;
    private EditText buksirEdit;
    private EditText gasEdit;
    private EditText wheelsEdit;
    private EditText twelveVEdit;
    private EditText lockEdit;
    private CheckBox favCheckBox;

    /**
     * Reads every input, writes the tariff row and mirrors the values into state. Nothing happens
     * when the screen is read-only, the database is missing or closed, or the name is blank after
     * trimming, for example "   ".
     */
    private void saveTariff()
    {
        String name=nameEdit.getText().toString();
        if (!readonly && database!=null && database.isOpen() && !name.trim().equals(""))
        {
            // Fields read back with getInt in onResume go through parseIntSafe and those read with
            // getFloat go through parseFloatSafe, so the types written here match the types
            // loaded.
            int minOrder = TaxiUtils.parseIntSafe(minOrderEdit.getText().toString());
            float costKmCity = TaxiUtils.parseFloatSafe(cityCostEdit.getText().toString());
            float hourRate = TaxiUtils.parseFloatSafe(hourRateEdit.getText().toString());

            float costKmOut = TaxiUtils.parseFloatSafe(outCityCostEdit.getText().toString());
            float slowSpeedCost = TaxiUtils.parseFloatSafe(costWaitEdit.getText().toString());
            int minKm = TaxiUtils.parseIntSafe(minKmEdit.getText().toString());

            int agentPercent = TaxiUtils.parseIntSafe(agencyPercentEdit.getText().toString());
            int agentSum = TaxiUtils.parseIntSafe(agencySumEdit.getText().toString());
            int freeTimeWait = TaxiUtils.parseIntSafe(freeTimeWaitEdit.getText().toString());
            int beznalPercent = TaxiUtils.parseIntSafe(beznalEdit.getText().toString());
            float paidWait = TaxiUtils.parseFloatSafe(paidWaitEdit.getText().toString());
            float podachaKm = TaxiUtils.parseFloatSafe(podachaKmEdit.getText().toString());
            float other = TaxiUtils.parseFloatSafe(otherEdit.getText().toString());
            float salonLoad = TaxiUtils.parseFloatSafe(salonLoadEdit.getText().toString());
            float childSeat = TaxiUtils.parseFloatSafe(childSeatEdit.getText().toString());
            float animals = TaxiUtils.parseFloatSafe(animalsEdit.getText().toString());
            float driver = TaxiUtils.parseFloatSafe(driverEdit.getText().toString());
            float courier = TaxiUtils.parseFloatSafe(courierEdit.getText().toString());
            float transfer = TaxiUtils.parseFloatSafe(transferEdit.getText().toString());
            float speakEnglish = TaxiUtils.parseFloatSafe(speakEnglishEdit.getText().toString());

            // These seven values go to service_12 to service_18; onCreate reveals the rows for
            // service_13 to service_18 only for tariffs 7 and 8 with the matching flag on.
            float Fark = TaxiUtils.parseFloatSafe(farkopEdit.getText().toString());
            float Evac = TaxiUtils.parseFloatSafe(evacuationEdit.getText().toString());
            float Buks = TaxiUtils.parseFloatSafe(buksirEdit.getText().toString());
            float Gas = TaxiUtils.parseFloatSafe(gasEdit.getText().toString());
            float Wheel = TaxiUtils.parseFloatSafe(wheelsEdit.getText().toString());
            float twelveV = TaxiUtils.parseFloatSafe(twelveVEdit.getText().toString());
            float Lock = TaxiUtils.parseFloatSafe(lockEdit.getText().toString());

            ContentValues cv = new ContentValues();
            cv.put("name", name);
            // type_of_vehicle and hour_rate_km_limit are fixed at 1 and 0 whatever the form holds.
            cv.put("type_of_vehicle", 1);
            // The guard above admits only editable tariffs, so this column is always written as
            // false.
            cv.put("readonly", readonly);
            cv.put("min_order", minOrder);
            // fav takes the checkbox state; onResume reads it back as an integer.
            cv.put("fav", favCheckBox.isChecked());
            cv.put("min_km", minKm);
            cv.put("cost_km_city", costKmCity);
            cv.put("hour_rate",hourRate);
            cv.put("slow_speed_cost",slowSpeedCost);
            cv.put("beznal_percent",beznalPercent);
            cv.put("agent_percent",agentPercent);
            cv.put("agent_sum",agentSum);
            cv.put("cost_km_out",costKmOut);
            cv.put("hour_rate_km_limit",0);
            cv.put("free_time_wait",freeTimeWait);
            cv.put("paid_wait", paidWait);

            // Service columns are numbered, not named, so this mapping must match the reads in
            // onResume: service_1 is the salon load input and service_5 the other input; service_6
            // to service_8 are not part of this form.
            cv.put("service_1", salonLoad);
            cv.put("service_2", childSeat);
            cv.put("service_3", animals);
            cv.put("service_4", driver);
            cv.put("service_5", other);

            cv.put("service_9", courier);
            cv.put("service_10", transfer);
            cv.put("service_11", speakEnglish);


            cv.put("service_12", Fark);
            cv.put("service_13", Evac);
            cv.put("service_14", Buks);
            cv.put("service_15", Gas);
            cv.put("service_16", Wheel);
            cv.put("service_17", twelveV);
            cv.put("service_18", Lock);

            // paid_podacha sits outside the service_N numbering but is loaded the same way in
            // onResume.
            cv.put("paid_podacha", podachaKm);

            // isNew comes from onResume. An update touching 0 rows, such as for an id with no row,
            // shows the toast and returns before state is touched.
            if (!isNew) {
                if (database.update("tariff", cv, "_id=?", new String[]{"" + tariffId}) == 0) {
                    Toast.makeText(this, R.string.cantUpdateTarif, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            else
            {
                // The row keeps the id the caller chose, so the same tariffId finds it on the next
                // load.
                cv.put("_id", tariffId);
                database.insert("tariff", null, cv);
            }

            // Money values reach state as strings from TaxiUtils.formatMoney while counts and
            // percentages pass as ints; the argument order here must follow setTariff's
            // parameters.
            if (tariffId > 0) {
                    state.setTariff(tariffId, minOrder, TaxiUtils.formatMoney(costKmCity),
                            TaxiUtils.formatMoney(hourRate),
                            TaxiUtils.formatMoney(costKmOut),
                            TaxiUtils.formatMoney(slowSpeedCost),
                            minKm,
                            agentPercent,
                            agentSum,
                            freeTimeWait,
                            beznalPercent,
                            TaxiUtils.formatMoney(paidWait),
                            TaxiUtils.formatMoney(podachaKm),
                            TaxiUtils.formatMoney(other),
                            TaxiUtils.formatMoney(salonLoad),
                            TaxiUtils.formatMoney(childSeat),
                            TaxiUtils.formatMoney(animals),
                            TaxiUtils.formatMoney(driver),
                            TaxiUtils.formatMoney(courier),
                            TaxiUtils.formatMoney(transfer),
                            TaxiUtils.formatMoney(speakEnglish),
                            TaxiUtils.formatMoney(Fark),
                            TaxiUtils.formatMoney(Evac),
                            TaxiUtils.formatMoney(Buks),
                            TaxiUtils.formatMoney(Gas),
                            TaxiUtils.formatMoney(Wheel),
                            TaxiUtils.formatMoney(twelveV),
                            TaxiUtils.formatMoney(Lock),
                            name);
                    // Ids up to 10 only raise settingsChanged; higher ids set customFareChanged,
                    // post IS_CUSTOM_FARE_CHANGED and call sendFareUpdate, in that order.
                    if (tariffId<=10)
                        state.settingsChanged=true;
                    else {
                         state.customFareChanged=true;
                         state.postUpdate(UpdateEvent.IS_CUSTOM_FARE_CHANGED);
                         state.sendFareUpdate();
                    }

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_edit);
        state.loadPreferences();
        // All inputs are bound before the intent is read, because the readonly block below
        // disables them.
        nameEdit=findViewById(R.id.edName);
        minOrderEdit=findViewById(R.id.edMinOrder);
        minKmEdit=findViewById(R.id.edKmInMinOrder);
        cityCostEdit=findViewById(R.id.edCityCost);
        outCityCostEdit=findViewById(R.id.edOutCityCost);
        agencyPercentEdit=findViewById(R.id.edPerAgency);
        agencySumEdit=findViewById(R.id.edSumAgency);
        costWaitEdit=findViewById(R.id.edCostWait);
        freeTimeWaitEdit=findViewById(R.id.edFreeTimeWait);
        paidWaitEdit=findViewById(R.id.edPaidWait);
        hourRateEdit=findViewById(R.id.edHourRate);
        beznalEdit=findViewById(R.id.edBeznal);
        salonLoadEdit=findViewById(R.id.edSalonLoad);
        childSeatEdit=findViewById(R.id.edChildSeat);
        animalsEdit=findViewById(R.id.edAnimals);
        driverEdit=findViewById(R.id.edDriver);
        otherEdit=findViewById(R.id.edOther);
        podachaKmEdit=findViewById(R.id.edPodachaKM);
        courierEdit =findViewById(R.id.edCourier);
        transferEdit =findViewById(R.id.edTransfer);
        speakEnglishEdit =findViewById(R.id.edSpeakEnglish);

        farkopEdit=findViewById(R.id.edFarkop);
        evacuationEdit=findViewById(R.id.edEvacuation);
        buksirEdit=findViewById(R.id.edBuksir);
        gasEdit=findViewById(R.id.edGas);
        wheelsEdit=findViewById(R.id.edWheels);
        twelveVEdit=findViewById(R.id.ed12V);
        lockEdit=findViewById(R.id.edLock);

        favCheckBox=findViewById(R.id.cbIsFav);

        Intent ie=getIntent();
      if (ie == null) {
          finish();
      }
        // -999 marks a missing id; onResume skips the query for it since it is not above 0.
        tariffId=ie.getIntExtra("id",-999);
        // A missing extra means read-only, so a caller must pass false explicitly to allow edits.
        readonly=ie.getBooleanExtra("readonly",true);
        // Only tariffs above 10 get an editable name; the readonly block below can still disable
        // it again.
        if (tariffId>10)
            nameEdit.setEnabled(true);

        // Flags 9 to 16 each reveal one optional service row; a flag that is off leaves that
        // layout as the XML defines it.
        if (state.flags[9])
            findViewById(R.id.linearLayout11).setVisibility(View.VISIBLE);
        if (state.flags[10])
            findViewById(R.id.linearLayout12).setVisibility(View.VISIBLE);
        if (state.flags[11])
            findViewById(R.id.linearLayout13).setVisibility(View.VISIBLE);
        if (state.flags[12])
            findViewById(R.id.linearLayout14).setVisibility(View.VISIBLE);
        if (state.flags[13])
            findViewById(R.id.linearLayout19).setVisibility(View.VISIBLE);
        if (state.flags[14])
            findViewById(R.id.linearLayout20).setVisibility(View.VISIBLE);
        if (state.flags[15])
            findViewById(R.id.linearLayout21).setVisibility(View.VISIBLE);
        if (state.flags[16])
            findViewById(R.id.linearLayout22).setVisibility(View.VISIBLE);

        // Tariffs 7 and 8 need at least one of flags 17 to 22; with none set the screen closes
        // with a message. With only flags[19] set, the caption and the gas row appear and the
        // other emergency rows keep their layout visibility.
        if ( ((tariffId==7)||(tariffId==8)) ) {
            boolean emergencyEnabled=false;
            for (int j = 17; j <= 22; j++)
                if (state.flags[j]) emergencyEnabled = true;

            if (!emergencyEnabled) { // выходим с сообщением,
                Toast.makeText(getApplicationContext(), getString(R.string.check_emerg_param), Toast.LENGTH_LONG).show();
                finish();
                // Returning skips the readonly setup; after finish() inside onCreate Android
                // destroys the activity without running onResume or onPause.
                return;
            } else {
                findViewById(R.id.tvEmergCaption).setVisibility(View.VISIBLE);
                if (state.flags[17])
                   findViewById(R.id.llEvacuation).setVisibility(View.VISIBLE);

                if (state.flags[18])
                    findViewById(R.id.llBuksir).setVisibility(View.VISIBLE);
                if (state.flags[19])
                    findViewById(R.id.llGas).setVisibility(View.VISIBLE);
                if (state.flags[20])
                    findViewById(R.id.llWheels).setVisibility(View.VISIBLE);
                if (state.flags[21])
                    findViewById(R.id.ll12V).setVisibility(View.VISIBLE);
                if (state.flags[22])
                    findViewById(R.id.llLock).setVisibility(View.VISIBLE);

            }
        }

        // Every input, including the checkbox, is disabled; saveTariff also refuses to write while
        // readonly is true, so both checks keep a read-only tariff from being changed here.
        if (readonly) {
            nameEdit.setEnabled(false);
            minOrderEdit.setEnabled(false);
            minKmEdit.setEnabled(false);
            cityCostEdit.setEnabled(false);
            outCityCostEdit.setEnabled(false);
            agencyPercentEdit.setEnabled(false);
            agencySumEdit.setEnabled(false);
            costWaitEdit.setEnabled(false);
            freeTimeWaitEdit.setEnabled(false);
            paidWaitEdit.setEnabled(false);
            hourRateEdit.setEnabled(false);
            beznalEdit.setEnabled(false);
            salonLoadEdit.setEnabled(false);
            childSeatEdit.setEnabled(false);
            animalsEdit.setEnabled(false);
            driverEdit.setEnabled(false);
            otherEdit.setEnabled(false);
            podachaKmEdit.setEnabled(false);

            courierEdit.setEnabled(false);
            transferEdit.setEnabled(false);
            speakEnglishEdit.setEnabled(false);

            farkopEdit.setEnabled(false);
            evacuationEdit.setEnabled(false);
            buksirEdit.setEnabled(false);
            gasEdit.setEnabled(false);
            wheelsEdit.setEnabled(false);
            twelveVEdit.setEnabled(false);
            lockEdit.setEnabled(false);

            favCheckBox.setEnabled(false);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause means leaving the screen by any route, such as back or switching apps,
        // writes the form.
        saveTariff();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Inside this method the Bundle parameter hides the inherited state field; the restored id
        // is in place before onResume loads the row with it, and a bundle without "id" yields 0,
        // which skips loading.
        tariffId=state.getInt("id");
    }

    @Override
    protected void onResume() {
        super.onResume();
        database=this.state.getDatabase();

        // Non-positive ids skip loading entirely, so isNew stays false and a later save attempts
        // an update.
        if (database!=null && tariffId>0) {
                Cursor cursor = database.rawQuery("select * from tariff where _id=?",
                        new String[]{"" + tariffId});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // A found row clears isNew, so a later save updates it instead of
                        // inserting.
                        isNew = false;
                        nameEdit.setText(cursor.getString(cursor.getColumnIndex
                                ("name")));
                        // fav is stored as an integer; any value above 0 ticks the box.
                        favCheckBox.setChecked(cursor.getInt(cursor.getColumnIndex
                                ("fav")) > 0);

                        // Numbers are shown through "" + value, so an int 25 appears as "25" and a
                        // float 25 as "25.0".
                        minOrderEdit.setText("" + cursor.getInt(cursor.getColumnIndex
                                ("min_order")));

                        minKmEdit.setText("" + cursor.getInt(cursor.getColumnIndex
                                ("min_km")));
                        cityCostEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("cost_km_city")));
                        outCityCostEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("cost_km_out")));

                        agencyPercentEdit.setText("" + cursor.getInt(cursor.getColumnIndex
                                ("agent_percent")));
                        agencySumEdit.setText("" + cursor.getInt(cursor.getColumnIndex
                                ("agent_sum")));

                        costWaitEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("slow_speed_cost")));
                        freeTimeWaitEdit.setText("" + cursor.getInt(cursor.getColumnIndex
                                ("free_time_wait")));
                        paidWaitEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("paid_wait")));
                        hourRateEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("hour_rate")));

                        beznalEdit.setText("" + cursor.getInt(cursor.getColumnIndex
                                ("beznal_percent")));

                        salonLoadEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_1")));
                        childSeatEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_2")));
                        animalsEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_3")));
                        driverEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_4")));
                        otherEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_5")));
                        podachaKmEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("paid_podacha")));
                        courierEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_9")));
                        transferEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_10")));
                        speakEnglishEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_11")));

                        farkopEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_12")));
                        evacuationEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_13")));
                        buksirEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_14")));
                        gasEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_15")));
                        wheelsEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_16")));
                        twelveVEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_17")));
                        lockEdit.setText("" + cursor.getFloat(cursor.getColumnIndex
                                ("service_18")));


                    } else // нет тарифа с заданным id
                    {
                        // идет создание "нового" , пишем при сохранении
                        isNew = true;
                    }
                    cursor.close();
                }
        }

        // The lock icon is shown only while the tariff is read-only, and is refreshed on every
        // resume.
        findViewById(R.id.ivLock).setVisibility(readonly?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
            // saveTariff also runs here besides onPause; the Bundle parameter hides the state
            // field in this method, but saveTariff uses the field. The id is stored afterwards for
            // onRestoreInstanceState.
            saveTariff();
        state.putInt("id",tariffId);
    }
}
