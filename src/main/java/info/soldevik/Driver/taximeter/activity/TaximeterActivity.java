/*
 * Runs the taximeter screen. Its start button steps the shared GpsTracker through trip states -2,
 * -1, 0 and 1, and refreshDisplay redraws the button from the state the tracker holds, so both
 * must agree on those four values. A tariff spinner is filled from the local database, pause and
 * city toggles feed the tracker, and amounts are drawn as image glyphs. The activity registers
 * itself as state.taximeterScreen while alive, and its TaximeterHandler is attached to the tracker
 * only between onResume and onPause. Finishing the bill with OK in state 1 resets the tracker to
 * -2 and closes the screen.
 */
package info.soldevik.Driver.taximeter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import info.soldevik.Driver.BaseDriverActivity;
import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.LocPickingActivity;
import info.soldevik.Driver.OrderRecord;
import info.soldevik.Driver.R;
import info.soldevik.Driver.network.POJO.DriverWait;
import info.soldevik.Driver.taximeter.GpsTracker;
import info.soldevik.Driver.taximeter.TaxiUtils;
import info.soldevik.Driver.taximeter.TripStats;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TaximeterActivity extends BaseDriverActivity implements
    AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener{


	/**
	 * Created once in onCreate and handed to the tracker on each resume, so tracker updates reach
	 * this screen only while it is in the foreground.
	 */
	private Handler updateListener;

	/**
	 * Whole numbers only, so 57.6 is shown as "58" under DecimalFormat's default half-even
	 * rounding.
	 */
	private final DecimalFormat speedFormat = new DecimalFormat("####");
    /**
     * One decimal with at least one integer digit: 0.04 gives "0.0" and 12.36 gives "12.4".
     */
    final DecimalFormat distanceFormat = new DecimalFormat("###0.0");
	final DecimalFormat costFormat = new DecimalFormat("#######");

	/**
	 * Kept in the same order as the spinner entries, so a spinner position is also an index into
	 * this list.
	 */
	private final ArrayList<TariffItem> tariffs=new ArrayList<TariffItem>();
	/**
	 * -1 when the screen was opened without an order; the ready notification is sent only for
	 * values above 0.
	 */
	private int orderId=-1;
	/**
	 * -1 means no tariff has been chosen yet, in which case selectCurrentTariff picks the first
	 * favorite.
	 */
	private int tariffId=-1;

	private Button startButton;
	private Button fakeGpsButton;
	private Intent pickLocIntent;

	private ToggleButton cityToggle;
	ToggleButton pauseToggle;

	long lastPauseTime = 0;

	/**
	 * Cleared once a pause dialog has been opened and saved across recreation, so onResume does
	 * not reopen that dialog.
	 */
	boolean allowToStart = true;

	/**
	 * Starting amount from the launching intent, with negative values clamped to 0; it is passed
	 * to startTrip when the trip begins.
	 */
	private double startSum=0;
	/**
	 * Builds one ImageView for a digit 0-9, for -1 (the dot glyph) or for -2 (the glyph at index
	 * 11, which showDigits uses for ':'). Type 1 picks the second image set, and any other type
	 * picks the first.
	 */
	private ImageView createDigitView(int value, int type) {

		// Values outside -2..9 are drawn as 0, so the array index below cannot go out of range.
		if (value < -2 || value > 9)
			value = 0;

		int[] digit;
		switch (type) {
		case 0:
			digit = new int[] { R.drawable.d0, R.drawable.d1, R.drawable.d2,
					R.drawable.d3, R.drawable.d4, R.drawable.d5, R.drawable.d6,
					R.drawable.d7, R.drawable.d8, R.drawable.d9,
					R.drawable.ddot, R.drawable.dddot};
			break;
		case 1:
			digit = new int[] { R.drawable.d0_g, R.drawable.d1_g,
					R.drawable.d2_g, R.drawable.d3_g, R.drawable.d4_g,
					R.drawable.d5_g, R.drawable.d6_g, R.drawable.d7_g,
					R.drawable.d8_g, R.drawable.d9_g, R.drawable.ddot_g,
					R.drawable.dddot_g };
			break;
		default:
			digit = new int[] { R.drawable.d0, R.drawable.d1, R.drawable.d2,
					R.drawable.d3, R.drawable.d4, R.drawable.d5, R.drawable.d6,
					R.drawable.d7, R.drawable.d8, R.drawable.d9,
					R.drawable.ddot, R.drawable.dddot };
			break;
		}
		final LinearLayout.LayoutParams lpLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 5-pixel left margin spaces consecutive glyphs inside the container.
		lpLayoutParams.setMargins(5, 0, 0, 0);

		final ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(lpLayoutParams);
		imageView.setAdjustViewBounds(true);
		if (value == -1) {// a "." character
			imageView.setImageResource(digit[10]);
		} else if(value == -2){
			imageView.setImageResource(digit[11]);
		}else {
			imageView.setImageResource(digit[value]);
		}
		return imageView;
	}

	/**
	 * Replaces every view in the container with one glyph per character: "12,5" becomes 1, 2, dot,
	 * 5, and "00:00:00" becomes six digits with two separators.
	 */
	final void showDigits(int containerId, String digits, final int type) {

		final LinearLayout llContainer = (LinearLayout) findViewById(containerId);
		llContainer.removeAllViews();

		// Commas and dots both end up as the dot glyph.
		digits = digits.replace(',', '.');

		for (int i = 0; i < digits.length(); i++) {
			// Any other character, such as a letter or a minus sign, makes parseInt throw, so it
			// is drawn as 0 because digit keeps this value.
			int digit = 0;
			try {
				if(digits.charAt(i)=='.'||digits.charAt(i)==',')
					digit=-1;
				else if(digits.charAt(i)==':')
					digit=-2;
				else
					digit = Integer.parseInt("" + digits.charAt(i));
			} catch (NumberFormatException notDigit) {
			}
			final ImageView imageView = createDigitView(digit, type);
			llContainer.addView(imageView);
		}
	}
	/**
	 * Updates the destination button from the client state. When trips are not allowed, only the
	 * disabled background is set and the text is left as is. Otherwise a set location shows a
	 * cancel label and no location shows the pick label.
	 */
	private void updateFakeGpsButton() {
		if(!state.isTripAllowed()){
			fakeGpsButton.setBackgroundResource(R.drawable.fake_gps_disabled);
		}else {
			if(state.hasLocation()){
				fakeGpsButton.setText(getString(R.string.cancel));
				fakeGpsButton.setBackgroundResource(R.drawable.fake_gps_on);
			}else{
				fakeGpsButton.setText(getString(R.string.destination_point));
				fakeGpsButton.setBackgroundResource(R.drawable.fake_gps_off);
			}
		}
	}
	/**
	 * Refills tariffs with the rows whose ids appear in TaxiUtils.tariffServicesCsv(state),
	 * ordered by id. It returns true only if at least one row was read; a null database or cursor
	 * leaves the list empty.
	 */
	private boolean loadTariffs(){
		Boolean retVal=false;
		final String sql="SELECT _id, name, fav from tariff where _id IN ("+TaxiUtils.tariffServicesCsv(state)+") order by _id";


        // Clearing first keeps the repeated calls from onResume and onRestoreInstanceState from
        // duplicating entries.
        tariffs.clear();

        final SQLiteDatabase db = state.getDatabase();

        if(db!=null){
            final Cursor c = db.rawQuery(sql,new String[]{});

            if(c!=null){
                if(c.moveToFirst()){
                    retVal=true;
                    do{
                        final TariffItem i=new TariffItem(this);
                        i.id=c.getInt(c.getColumnIndex("_id"));
                        i.name=c.getString(c.getColumnIndex("name"));
                        // Any fav value above 0 counts as a favorite.
                        i.favorite=(c.getInt(c.getColumnIndex("fav"))>0);
                        tariffs.add(i);
                    }while(c.moveToNext());
                }
                c.close();
            }
        }

        if(!retVal){
        }

        return retVal;
	}
	/**
	 * Chooses the spinner position for tariffId and selects it; an empty list leaves the spinner
	 * untouched.
	 */
	private void selectCurrentTariff(){
		int pos = 0;

		if(tariffs.size()==0)
			return;

		// With no tariff chosen, the first favorite wins, or position 0 if there is none, and
		// tariffId takes its id. For example, ids 3, 5, 7 with only 5 a favorite give position 1
		// and tariffId 5.
		if(tariffId==-1){
			int ix=-1;
			for(int k=0;k<tariffs.size();k++){
				if(tariffs.get(k).favorite)
				{
					ix=k;
					break;
				}
			}
			if(ix!=-1)
				pos=ix;
			tariffId=tariffs.get(pos).id;
		}else{
			// A matching id selects its position; when the search falls back to 0, tariffId itself
			// is not changed here.
			for(pos=0;pos<tariffs.size();pos++)
				if(tariffs.get(pos).id==tariffId)
					break;
			// tariff not in the list: fall back to the first one
			if(pos==tariffs.size())
				pos=0;
		}
		final Spinner s=(Spinner)findViewById(R.id.spTarif);
		s.setSelection(pos);
	}
	/**
	 * Reloads tariffs and rebuilds the spinner adapter from their names in list order, then
	 * restores the selection with the listener already attached.
	 */
	private void setupTariffSpinner(){
		loadTariffs();
		final String[] arrayNames=new String[tariffs.size()];

		for(int k=0;k<tariffs.size();k++){
			arrayNames[k]=tariffs.get(k).name;
		}

		final Spinner s=(Spinner)findViewById(R.id.spTarif);
		final SpinnerDropDownAdapter adapter = new SpinnerDropDownAdapter(this, R.layout.simple_spinner_item, arrayNames);

		s.setAdapter(adapter);
		s.setOnItemSelectedListener(this);

		selectCurrentTariff();
	}

	/**
	 * Redraws the speed, the GPS icon and the start and pause controls from the tracker's latest
	 * fix and trip state; a state outside -2..1 leaves those controls untouched.
	 */
	final void refreshDisplay(){

		final TripStats stats = state.getGpsTracker().getLastFix();

		TextView tv=(TextView)findViewById(R.id.tvSpeed);
		tv.setText(speedFormat.format(stats.speedKmh));
		ImageView iv=(ImageView)findViewById(R.id.ivGPS);
		iv.setImageResource(state.getGpsTracker().isGpsFixed()?R.drawable.gps_receiving_64
										 : R.drawable.gps_disconnected_64);

		// States -2 and -1 come before startTrip, so pause is disabled and unchecked; states 0 and
		// 1 enable it and keep its checked state.
		switch (state.getGpsTracker().getTripState()) {
			case -2:
			{
				startButton.setText(getString(R.string.btnOrder));
				startButton.setBackgroundResource(R.drawable.btn_left_order);
				pauseToggle.setEnabled(false);
				pauseToggle.setChecked(false);
			}
			break;

			case -1: {
				startButton.setText(getString(R.string.btnWait));
				startButton.setBackgroundResource(R.drawable.btn_left_wait);
				pauseToggle.setEnabled(false);
				pauseToggle.setChecked(false);
			}
			break;
			case 0: {
				startButton.setText(getString(R.string.btnStart));
				startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_left_go));
				pauseToggle.setEnabled(true);
			}
			break;
			case 1: {
				startButton.setText(getString(R.string.btnFinish));
				startButton.setBackgroundResource(R.drawable.btn_left_normal);
				pauseToggle.setEnabled(true);
			}
			break;
        }
	}

	 /**
	  * Returns the order id read from the intent, or -1 without one.
	  */
	 public int getOrderId(){
		 return orderId;
	 }
	/**
	 * Request 1 is the bill screen opened in trip state 1, and request 2 is ShowPauseDialog; any
	 * other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//if we have 1 - report was OK
		if(requestCode==1 && resultCode==RESULT_OK){
			startButton.setText(getString(R.string.btnOrder));
			startButton.setBackgroundResource(R.drawable.btn_left_order);

			// On an accepted bill, the trip is stopped, the tracker returns to -2 and the controls
			// are reset before this screen closes.
			state.getGpsTracker().stopTrip();
			state.getGpsTracker().setTripState(-2);

			cityToggle.setChecked(false);
			pauseToggle.setEnabled(false);
			pauseToggle.setChecked(false);
			finish();
		}
		// Closing the pause dialog with OK clears both stop flags, the same call made when the
		// pause toggle is switched off.
		if(requestCode==2 && resultCode == RESULT_OK){
			state.getGpsTracker().setStopped(false,false);
		}
	}
	/**
	 * Only the city toggle acts here, by setting the tracker's waiting flag. The pause toggle also
	 * reports here but falls through, because its handling is in onClick. The setChecked calls in
	 * onResume and onRestoreInstanceState also run this method.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
			case R.id.tbCity:
				state.getGpsTracker().setWaiting(isChecked);
				break;
		}
	}
	/**
	 * Dispatches clicks by view id. For btnStart, each press advances the tracker by one state (-2
	 * to -1 to 0 to 1), and a press in state 1 opens the bill.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fakeGPS:
				// When trips are not allowed, the button does nothing.
				if(!state.isTripAllowed())
					break;

				// A set location is cleared to (0, 0) and orders are disabled. Otherwise the
				// picker opens, and the button is refreshed again when focus returns.
				if(state.hasLocation()){
					state.setLocation(0,0);

					state.disableOrders();
				}else {
					startActivity(pickLocIntent);
				}
				updateFakeGpsButton();
				break;

			case R.id.ivGPS:
				// GPS settings open only while the window has focus.
				if(windowFocused)
					state.showGpsSettings(this);
			break;

			case R.id.btnStart:
				// With no tariff loaded, an error toast is shown and the state is not changed.
				if(tariffs.size()==0){
					Toast.makeText(TaximeterActivity.this, R.string.errTariff,  Toast.LENGTH_LONG).show();
					break;
				}
				switch (state.getGpsTracker().getTripState()) {
				 case -2: {
							// -2 to -1: the display is zeroed, the start odometer is reset and
							// orders are disabled.
							TextView tv=(TextView)findViewById(R.id.tvSpeed);
							tv.setText("0");
							showDigits(R.id.llCost, "0", 0);
		                    showDigits(R.id.llCurOdo, "0.0", 0);
		                    showDigits(R.id.llTrafficJam, "00:00:00", 0);

		                    if (state.waitRingtone != null)
	                        	state.waitRingtone.play();

		                    state.getGpsTracker().resetStartOdo();

                            startButton.setText(getString(R.string.btnWait));
                            startButton.setBackgroundResource(R.drawable.btn_left_wait);

                            state.getGpsTracker().setTripState(-1);
                            state.disableOrders();
                            updateFakeGpsButton();
						}
				 break;
				 // -1 to 0: the order id is handed to the tracker before startTrip begins the trip
				 // with the chosen tariff and startSum.
				 case -1:
						{
                            //если мы работаем по заказу то нужно отправить сообщение серверу что мы ждем
							final OrderRecord rec=state.currentOrder;
                            if(rec!=null&&orderId>0){
                                // The request is queued asynchronously and DriverWaitCallback
                                // ignores its outcome, so the trip starts whether or not it
                                // succeeds.
                                ClientState.getDriverApi().notifyDriverReady(new DriverWait(
                                    orderId,
                                    (String)rec.get(10),
                                    state.userId
                                    ))
                                    .enqueue(new DriverWaitCallback(this));
                            }

							 if (state.takeOrderRingtone != null)
								state.takeOrderRingtone.play();

	                            startButton.setText(getString(R.string.btnStart));
	                            startButton.setBackgroundResource(R.drawable.btn_left_go);

	                           	state.getGpsTracker().setTripState(0);

	                           	state.getGpsTracker().setOrderId(orderId);

	                           	state.getGpsTracker().startTrip(tariffId, startSum);

	                           	pauseToggle.setEnabled(true);
							}
					 break;
				 // 0 to 1: the tracker's waiting flag is synced with the city toggle at this
				 // point.
				 case 0:
	                        if (state.startRingtone != null)
	                        	state.startRingtone.play();

	                        startButton.setText(getString(R.string.btnFinish));
	                        startButton.setBackgroundResource(R.drawable.btn_left_normal);

							state.getGpsTracker().setTripState(1);
	                        state.getGpsTracker().setWaiting(cityToggle.isChecked());
	                        pauseToggle.setEnabled(true);
					break;
				 case 1:
					 	if (state.stopRingtone != null)
                        	state.stopRingtone.play();

					 	// The result returns with request code 1 and is handled in
					 	// onActivityResult.
					 	final Intent intent = new Intent(getApplicationContext(), DetailBillActivity.class);
                        startActivityForResult(intent,1);
					break;
				default:
						break;
				}
				break;
			case R.id.tgbPause:
				// The toggle has already flipped when the click arrives, so checked means a pause
				// is being requested.
				if(pauseToggle.isChecked()) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(R.drawable.icon);
					builder.setTitle(getString(R.string.titleChoosePause));

					// The dialog is not cancelable, so it closes only through PauseChoiceListener,
					// which dismisses it.
					builder.setCancelable(false);

					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

					adapter.add(getString(R.string.choiceFree));
					adapter.add(getString(R.string.choisePaid));

					// Item 0 starts pre-checked; the free item at index 0 and the paid item at
					// index 1 are the which values PauseChoiceListener reads.
					builder.setSingleChoiceItems(adapter, 0, new PauseChoiceListener(this));

					builder.show();
				}else {
					state.getGpsTracker().setStopped(false, false);
				}

				break;
			}
	}


	/**
	 * Reads orderId, tariffID and startSum from the launching intent, wires both toggles to this
	 * listener and builds the handler. The handler is attached and the spinner filled later, in
	 * onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.taxometer);

		// Cleared again in onDestroy.
		state.taximeterScreen=this;

		startButton = (Button) findViewById(R.id.btnStart);

		TextView tv=(TextView)findViewById(R.id.tvSpeed);
        tv.setText("0");
        showDigits(R.id.llCost, "0", 0);
        showDigits(R.id.llCurOdo, "0", 0);
        showDigits(R.id.llTrafficJam, "00:00:00", 0);

        startButton.setText(getString(R.string.btnOrder));

    	Intent intent = getIntent();
    	if (intent != null){
    		orderId = intent.getIntExtra("orderId", -1);
    		tariffId = intent.getIntExtra("tariffID", -1);
    		startSum = intent.getDoubleExtra("startSum", 0);
    	}

    	if(startSum<=0) startSum=0 ;

    	cityToggle = (ToggleButton) findViewById(R.id.tbCity);
    	cityToggle.setOnCheckedChangeListener(this);

    	pauseToggle = (ToggleButton) findViewById(R.id.tgbPause);
    	pauseToggle.setOnCheckedChangeListener(this);



		updateListener = new TaximeterHandler(this);

		// The tariff spinner can be changed only when fareMode is 0.
		findViewById(R.id.spTarif).setEnabled(state.fareMode==0);

		//no turning off of display
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		state.startGps();

		pickLocIntent=new Intent(this,LocPickingActivity.class);

		fakeGpsButton=(Button)findViewById(R.id.fakeGPS);

		updateFakeGpsButton();
	}
	@Override
	protected void onDestroy() {
		state.taximeterScreen=null;
		super.onDestroy();
	}
	/**
	 * tariffs has the spinner's order, so the position maps straight to a tariff, and the tracker
	 * is told at once.
	 */
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		switch(parent.getId()){
			case R.id.spTarif:
				tariffId=tariffs.get(position).id;
				state.getGpsTracker().setTariffId(tariffId);
				break;
		}
	}
	@Override
	public void onNothingSelected(final AdapterView<?> args0) {
	}
	@Override
	protected void onPause() {
		// Detaching the handler stops tracker updates from reaching this screen while it is not in
		// the foreground.
		if (state.getGpsTracker() != null) state.getGpsTracker().clearHandler();
		super.onPause();
	}
	/**
	 * Restores the saved keys, then reloads and reselects the tariffs. Setting cityToggle here
	 * also runs onCheckedChanged, which updates the tracker's waiting flag.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		tariffId = savedInstanceState.getInt("tariffID");

		cityToggle.setChecked(savedInstanceState.getBoolean("citi"));
		allowToStart=savedInstanceState.getBoolean("allowToStart");

		loadTariffs();

		selectCurrentTariff();
	}
	/**
	 * Finishes if there is no tracker. Otherwise it attaches the handler, redraws the screen and
	 * rebuilds the spinner around the right tariff.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		final GpsTracker engine = state.getGpsTracker();

		if(engine==null){
			finish();
		}else {
			engine.setHandler(updateListener);
			refreshDisplay();

			// From state 0 onward, the tracker's calculator decides the tariff, overriding any
			// saved or passed-in id.
			if(engine.getTripState()>=0){
				tariffId=state.getGpsTracker().getCalculator().getId();
			}

			setupTariffSpinner();

			if(engine.getTripState()>0){
				// Setting the pause toggle here does not open the choice dialog, since that
				// happens only in onClick.
				pauseToggle.setChecked(engine.isTripStopped());
				// If the trip was left paused and no pause dialog has been opened since, the
				// dialog is reopened with the trip's start time and a pause type that is the
				// inverse of isCountingPause.
				if(allowToStart && engine.getTrip().isStopped()) {
					allowToStart=false;
					final Intent intent = new Intent(getApplication(), ShowPauseDialog.class);
					intent.putExtra("startValue",engine.getTrip().getStartTime());
					intent.putExtra("pauseType",!engine.getTrip().isCountingPause());
					startActivityForResult(intent,2);

				}
			}else
				pauseToggle.setChecked(false);

			// This setChecked also passes the value through onCheckedChanged to setWaiting.
			cityToggle.setChecked(state.getGpsTracker().isTripTimerPaused());
		}
	}
	/**
	 * These keys must match the ones read in onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tariffID", tariffId);
		outState.putBoolean("citi", cityToggle.isChecked());
		outState.putBoolean("allowToStart", allowToStart);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Refreshing when focus returns picks up a location chosen in the picker opened from
		// onClick.
		if(hasFocus){
			updateFakeGpsButton();
		}
	}
}
