/*
 * Shows the bill for the current trip and lets the user choose a tariff and extra services before
 * paying. onResume loads the permitted tariffs into a spinner and selects the tracker's current
 * tariff. Choosing a tariff installs it as GpsTracker's calculator and has it describe the trip
 * with selectedServices, and the resulting string map becomes receipt rows and a total. The pay
 * button saves the trip into trips, records an order price, notifies state and finishes with
 * RESULT_OK. Back finishes with RESULT_CANCELED.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import info.soldevik.Driver.BaseDriverActivity;
import info.soldevik.Driver.R;
import info.soldevik.Driver.taximeter.Tariff;
import info.soldevik.Driver.taximeter.TaxiUtils;
import info.soldevik.Driver.taximeter.TripCoords;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DetailBillActivity extends BaseDriverActivity implements OnItemSelectedListener
{
	/**
	 * Names from R.array.services. Index i pairs with selectedServices[i] and with the receipt key
	 * service_i.
	 */
	private String[] serviceNames;
	Spinner tariffSpinner;
	private SQLiteDatabase database;
	/**
	 * Rebuilt in each onResume. Spinner position i is tariffs.get(i).
	 */
	private final ArrayList<BillTariff> tariffs = new ArrayList<BillTariff>();
	final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
	private final String paidForLabel = "what";
	private final String costLabel = "howmuch";
	/**
	 * SimpleAdapter puts each row's value under labelKeys[k] into the view labelViewIds[k].
	 */
	private final String[] labelKeys =
	{ paidForLabel, costLabel };
	private final int[] labelViewIds =
	{ R.id.tvPaidFor, R.id.tvCost };
	final ArrayList<HashMap<String, Object>> receiptRows = new ArrayList<HashMap<String, Object>>();
	/**
	 * One flag per service, kept between dialog openings and passed to describe.
	 */
	final boolean[] selectedServices = new boolean[19];
	/**
	 * Last map from describe. saveTrip and the pay button read totalMoney from it, so a tariff
	 * must have been selected first.
	 */
	HashMap<String, String> receiptData;


	public DetailBillActivity()
	{}
	
	/**
	 * Linear search that returns the first position with that id, or -1.
	 */
	private int findTariffIndex(final int mTariffId)
	{
		int index = -1;
		for (int i = 0; i < tariffs.size(); i++)
		{
			if (tariffs.get(i).id == mTariffId)
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * trip_odo adds city and out-of-city distance in the meters the Trip accumulates, and
	 * trip_time is the drive time as HH:mm:ss. Start and end coordinates are 0 when never set.
	 * Nothing is saved without a database.
	 */
	private void saveTrip()
	{
		if (database != null)
		{
			final ContentValues cv = new ContentValues();
			cv.put("trip_date", TaxiUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
			cv.put("trip_odo", state.getGpsTracker().getTrip().getCityOdo() + state.getGpsTracker().getTrip().getOutCityOdo());
			cv.put("trip_total_cost", Float.parseFloat(receiptData.get("totalMoney")));
			cv.put("id_tariff", tariffs.get(tariffSpinner.getSelectedItemPosition()).id);
			cv.put("trip_time", TaxiUtils.formatDuration(state.getGpsTracker().getTrip().getDriveTime()));
			final TripCoords coords = state.getGpsTracker().getTrip().toCoords();
			cv.put("start_lat", coords.startLat);
			cv.put("start_lon", coords.startLon);
			cv.put("end_lat", coords.endLat);
			cv.put("end_lon", coords.endLon);
			database.insert("trips", null, cv);
		}
	}
	
	private void addReceiptRow(final String paidFor, final String money)
	{
		final HashMap<String, Object> row = new HashMap<String, Object>(1);
		row.put(paidForLabel, paidFor);
		row.put(costLabel, money);
		receiptRows.add(row);
	}
	
	/**
	 * Rows follow a fixed order: trip time, then the minimum-tariff breakdown when minTarif is
	 * present or the hourly amount otherwise, then the chosen services by index. The total is
	 * shown separately. Absent optional keys add no row. tripTime, timerWait and paidWait hold
	 * milliseconds as decimal strings.
	 */
	void showReceipt(final HashMap<String, String> data)
	{
		receiptRows.clear();
		addReceiptRow(getString(R.string.tripTime), TaxiUtils.formatDuration(Long.parseLong(data.get("tripTime"))));
		final String km = getString(R.string.km);
		if (data.containsKey("minTarif"))
		{
			String what = getString(R.string.lblDo) + " " + data.get("freeKm") + km + " ";
			if (data.containsKey("freeTimeWait")) what += getString(R.string.include) + " " + data.get("freeTimeWait") + getString(R.string.minutes) + " "
					+ getString(R.string.waiting);
			addReceiptRow(what, data.get("minTarif"));
			if (data.containsKey("paidPodacha"))
			{
				what = getString(R.string.podacha2) + " " + data.get("paidPodachaKM") + km + " " + getString(R.string.include) + " " + data.get("paidFreeKM") + km
						+ " " + getString(R.string.free);
				addReceiptRow(what, data.get("paidPodacha"));
			}
			if (data.containsKey("citiOdo"))
			{
				addReceiptRow(getString(R.string.inCiti), data.get("citiOdo") + km);
			}
			if (data.containsKey("nonCitiOdo"))
			{
				addReceiptRow(getString(R.string.outCiti), data.get("nonCitiOdo") + km);
			}
			if (data.containsKey("timerWait"))
			{
				addReceiptRow(getString(R.string.timerWait), TaxiUtils.formatDuration(Long.parseLong(data.get("timerWait"))));
				addReceiptRow(getString(R.string.costWait), data.get("moneyWait"));
			}
			if (data.containsKey("paidWait"))
			{
				addReceiptRow(getString(R.string.msgPaidWait), TaxiUtils.formatDuration(Long.parseLong(data.get("paidWait"))));
				addReceiptRow(getString(R.string.msgPaidWaitCost), data.get("paidWaitCost"));
			}
			if (data.containsKey("initSum"))
			{
				addReceiptRow(getString(R.string.fixed_tax_above) + ":", data.get("initSum"));
			}

		}
		else
		{
			addReceiptRow(getString(R.string.hourMoney), data.get("moneyHour"));
		}
		// Keys service_0 to service_18 are checked, and each is shown under serviceNames[i].
		for (int i = 0; i < 19; i++)
		{
			final String serviceKey = "service_" + i;
			if (data.containsKey(serviceKey))
			{
				addReceiptRow(serviceNames[i], data.get(serviceKey));
			}
		}
		final SimpleAdapter adapter = new SimpleAdapter(this, receiptRows, R.layout.receipt_list_view_layout, labelKeys, labelViewIds);
		final ListView lv = (ListView) findViewById(R.id.lvCheck);
		lv.setAdapter(adapter);
		final TextView tvTotalCost = (TextView) findViewById(R.id.tvTotalCost);	
		tvTotalCost.setText(getString(R.string.msgTotalCost) + data.get("totalMoney"));
	}
	
	
	/**
	 * Checks change selectedServices through BillItemCheckListener, and OK is handled by
	 * BillRecalcListener.
	 */
	private void showServicePicker()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(getString(R.string.titleAddServiceDialog));
		builder.setMultiChoiceItems(serviceNames, selectedServices,new BillItemCheckListener(this));
		builder.setPositiveButton(R.string.btnOK, new BillRecalcListener(this));
		builder.show();
	}
	
	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.btnPlus:
				showServicePicker();
				break;
			case R.id.btnBack:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.btnSend:
				// Offers SMS and email as a single choice with the first preselected.
				// BillActionListener handles the pick.
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.icon);
				builder.setTitle(getString(R.string.titleChooseSend));
				builder.setCancelable(true);
				final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
				listAdapter.add(getString(R.string.sendSMS));
				listAdapter.add(getString(R.string.sendEmail));
				builder.setSingleChoiceItems(listAdapter, 0, new BillActionListener(this));
				builder.show();
				break;
			case R.id.btnPay:
				// The trip row is written before orderPrice is parsed. Integer.parseInt needs
				// totalMoney to be a whole-number string, unlike the float parse in saveTrip.
				saveTrip();
				// orderPrice is recorded only for a trip on an order, whose id is above 0.
				if (state.getGpsTracker().getOrderId() > 0) state.orderPrice = Integer.parseInt(receiptData.get("totalMoney"));
				if (state.cashRingtone != null) state.cashRingtone.play();
				state.onTripPaid();
				setResult(RESULT_OK);
				finish();
				break;
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.detail_bill_activity);
		// The back button starts unclickable, and EnableBackButtonTask is started on a separate
		// thread.
		final View backButton = findViewById(R.id.btnBack);
		backButton.setClickable(false);
		final Thread backBtnTimer = new Thread(new EnableBackButtonTask(this));
		backBtnTimer.start();
		final View spinner = findViewById(R.id.spinner);
		// The tariff choice can be changed only when fareMode is 0.
		spinner.setEnabled(state.fareMode == 0);
	}
	
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View v, final int position, final long id)
	{
		if (parent.getId() == R.id.spinner)
		{
			try
			{
				// The new Tariff becomes GpsTracker's calculator, so getCost there also uses the
				// tariff picked here. On SQLException the calculator and receipt stay as they
				// were.
				state.getGpsTracker().setCalculator(new Tariff(tariffs.get(position).id, state));
				receiptData = state.getGpsTracker().getCalculator().describe(state.getGpsTracker().getTrip(), selectedServices);
				showReceipt(receiptData);

			}
			catch (final SQLException e)
			{
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> arg0)
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.serviceNames = getResources().getStringArray(R.array.services);
		database = state.getDatabase();
		tariffs.clear();
		if (database != null)
		{
			// Builds ", service_1, service_2, ..." leaving out 6, 7, 8 and 19. The leading comma
			// follows the name column.
			String someNames = "";
			for (int i = 1; i <= 19; i++)
			{
				if ((i != 6) && (i != 7) && (i != 8) && (i != 19)) someNames += ", service_" + i;
			}
			// Only tariffs whose ids come from tariffServicesCsv are read, ordered by _id. Of the
			// selected columns, only _id and name are used here.
			final Cursor cursor = database.rawQuery("SELECT _id, beznal_percent, name" + someNames + " from tariff where _id IN (" + TaxiUtils.tariffServicesCsv(state) + ") order by _id", new String[] {});
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					do
					{
						final BillTariff row = new BillTariff(this);
						row.id = cursor.getInt(cursor.getColumnIndex("_id"));
						row.title = cursor.getString(cursor.getColumnIndex("name"));
						tariffs.add(row);
					}
					while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		// Spinner titles keep the order of tariffs, so positions match.
		final String[] items = new String[tariffs.size()];
		for (int i = 0; i < tariffs.size(); i++)
			items[i] = tariffs.get(i).title;
		tariffSpinner = (Spinner) findViewById(R.id.spinner);
		final SpinnerDropDownAdapter tariffAdapter = new SpinnerDropDownAdapter(this, R.layout.simple_spinner_item2, items);
		tariffSpinner.setAdapter(tariffAdapter);
		// выбрать текущий тариф
		tariffSpinner.setSelection(findTariffIndex(state.getGpsTracker().getCalculator().getId()));
		tariffSpinner.setOnItemSelectedListener(this);
	}
}
