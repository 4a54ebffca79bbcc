package info.soldevik.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.soldevik.Driver.taximeter.Tariff;
import info.soldevik.Driver.taximeter.Trip;
import info.soldevik.Driver.taximeter.TripStats;
import info.soldevik.Driver.taximeter.activity.DetailBillActivity;
import info.soldevik.Driver.taximeter.activity.ShowPauseDialog;
import info.soldevik.Driver.taximeter.activity.TaximeterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.DispatchServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TaximeterTest {
	/** Preset tariff 1 as the server sends it: minimum 50 with 1 km, 10 a km, waiting 60 a minute, paid pause 60 a minute, salon load 100, agent 10 %. */
	static final String TARIFF_1 = "50@10@0@20@60@1@10@0@0@0@60@0@0@100@0@0@0@0@0@0@0@0@0@0@0@0@0";
	static final int[] DIGITS = {R.drawable.d0, R.drawable.d1, R.drawable.d2, R.drawable.d3, R.drawable.d4, R.drawable.d5,
			R.drawable.d6, R.drawable.d7, R.drawable.d8, R.drawable.d9, R.drawable.ddot, R.drawable.dddot};
	DispatchServer server;
	ClientState state;
	ActivityController<TaximeterActivity> meter;

	@After
	public void stop() {
		if (meter != null) meter.pause(); // as when work ends, so a running trip's display ticks reach no screen
		Apps.stop(state);
		if (server != null) server.stop();
	}

	WorkActivity work() throws Exception {
		server = Apps.server();
		server.alternativeModes[0] = TARIFF_1;
		state = Apps.start();
		WorkActivity work = Apps.goToWork(state, server);
		assertTrue(Apps.await(() -> TARIFF_1.equals(state.tariffRows[0])));
		return work;
	}

	/** The next screen the app started of this class (others started meanwhile are passed over), created and shown. */
	<T extends Activity> ActivityController<T> started(Class<T> c) {
		Intent[] found = {null};
		Apps.await(() -> {
			for (Intent i; (i = shadowOf(state).getNextStartedActivity()) != null;)
				if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName()))
					return (found[0] = i) != null;
			return false;
		});
		return Robolectric.buildActivity(c, found[0]).setup();
	}

	/** The texts of each row of a list, as its adapter shows them. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Clicks a dialog's list item or button, then lets the dialog act. */
	static void choose(int item, int button) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out, as a shown dialog is
		if (item >= 0) shadowOf(d).clickOnItem(item);
		if (button != 0) d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A short trip from the work screen's taximeter button to its bill. */
	DetailBillActivity billOfATrip() throws Exception {
		work().onTaximeterButtonClick(null);
		TaximeterActivity meter = (this.meter = started(TaximeterActivity.class)).get();
		Button start = meter.findViewById(R.id.btnStart);
		for (int i = 0; i < 3; i++) meter.onClick(start);
		drive(55.76, 37.62);
		drive(55.77, 37.62);
		meter.onClick(start);
		return started(DetailBillActivity.class).get();
	}

	/** A fix with speed, as a moving car's GPS gives it. */
	static void drive(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setSpeed(20);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The characters a digit display shows. */
	static String shown(Activity a, int id) {
		LinearLayout ll = a.findViewById(id);
		String s = "";
		for (int i = 0; i < ll.getChildCount(); i++) {
			int res = shadowOf(((ImageView) ll.getChildAt(i)).getDrawable()).getCreatedFromResId();
			for (int k = 0; k < DIGITS.length; k++)
				if (DIGITS[k] == res) s += "0123456789.:".charAt(k);
		}
		return s;
	}

	/** Minimum, waiting beyond 0 free minutes and km beyond 1 free km at tariff 1's prices, plus the paid pause. */
	static long fare(Trip trip) {
		return Math.round(50 + (int) (trip.getWaitTime() / 1000) + (trip.getCityOdo() / 1000 - 1) * 10 + (int) (trip.getPausedTime() / 1000));
	}

	@Test
	public void metersAnOrderTripWithWaitingAndAPaidPause() throws Exception {
		work();
		server.pushOrderOffer(77, 0, 55.75f, 37.62f, 0, 0, 0, "", "Lenina 1", 0, 0, 0, "Ivan", "79001112233", "", 0, 0, 0, false, "");
		OrderInfoActivity info = started(OrderInfoActivity.class).get();
		int run = 0;
		while (!state.getString(R.string.run_taximeter).equals(info.getListAdapter().getItem(run))) run++;
		info.onListItemClick(null, null, run, run);

		TaximeterActivity meter = (this.meter = started(TaximeterActivity.class)).get();
		Button start = meter.findViewById(R.id.btnStart);
		meter.onClick(start); // driving to the client
		meter.onClick(start); // at the client: the dispatcher is told
		String ready = server.awaitDriverReady(5000);
		assertTrue(ready, ready.contains("\"order_id\":77") && ready.contains("\"phone_num\":\"79001112233\"") && ready.contains("\"driver_id\":101"));
		Thread.sleep(2100); // the client takes a while: waiting accrues
		meter.onClick(start);
		assertEquals(state.getString(R.string.btnFinish), start.getText());
		Trip trip = state.getGpsTracker().getTrip();
		assertTrue(trip.getWaitTime() >= 1000);

		drive(55.76, 37.62);
		drive(55.77, 37.62);
		drive(55.78, 37.62);
		assertTrue(trip.getCityOdo() > 2000);
		assertTrue(Apps.await(() -> shown(meter, R.id.llCost).equals("" + fare(trip))));
		assertEquals(String.format("%.1f", trip.getCityOdo() / 1000).replace(',', '.'), shown(meter, R.id.llCurOdo));

		meter.findViewById(R.id.tgbPause).performClick();
		choose(1, 0); // paid
		ShowPauseDialog pause = started(ShowPauseDialog.class).get();
		assertEquals(state.getString(R.string.choisePaid), ((TextView) pause.findViewById(R.id.lblHeader)).getText());
		Thread.sleep(1100);
		pause.onClick(pause.findViewById(R.id.btnClose));
		shadowOf(meter).receiveResult(pause.getIntent(), Activity.RESULT_OK, null);
		assertTrue(trip.getPausedTime() >= 1000);
		assertTrue(Apps.await(() -> shown(meter, R.id.llCost).equals("" + fare(trip))));

		meter.onClick(start);
		started(DetailBillActivity.class);
	}

	@Test
	public void billTakesServicesAndPayingSavesTheTrip() throws Exception {
		DetailBillActivity bill = billOfATrip();
		TextView total = bill.findViewById(R.id.tvTotalCost);
		// The trip's own total (its fare rules are pinned by the other two tests); the services change it.
		long fare = Long.parseLong(total.getText().toString().substring(state.getString(R.string.msgTotalCost).length()));
		assertTrue(fare >= 50);

		bill.onClick(bill.findViewById(R.id.btnPlus));
		choose(0, AlertDialog.BUTTON_POSITIVE); // salon load, 100
		assertEquals(state.getString(R.string.msgTotalCost) + (fare + 100), total.getText().toString());
		bill.onClick(bill.findViewById(R.id.btnPlus));
		choose(0, 0);
		choose(6, AlertDialog.BUTTON_POSITIVE); // 10 % off
		// The fare under the shown (rounded) one has its fraction, so 10 % off lands within one of it.
		long off = Long.parseLong(total.getText().toString().substring(state.getString(R.string.msgTotalCost).length()));
		assertTrue(off + " for " + fare, Math.abs(off - fare * 0.9f) < 1);

		bill.onClick(bill.findViewById(R.id.btnPay));
		assertTrue(bill.isFinishing());
		Cursor c = state.getDatabase().rawQuery("select trip_total_cost, id_tariff, trip_odo from trips", null);
		assertTrue(c.moveToFirst());
		assertEquals(off, c.getLong(0));
		assertEquals(1, c.getInt(1));
		assertTrue(c.getFloat(2) > 1000);
		c.close();
		shadowOf(meter.get()).receiveResult(bill.getIntent(), Activity.RESULT_OK, null);
		assertTrue(meter.get().isFinishing());
		assertEquals(-2, state.getGpsTracker().getTripState());
	}

	@Test
	public void hourlyAndDistanceTariffsBillAsTheyMeter() throws Exception {
		state = Apps.start();
		// By the hour at 3600, and with no minimum at 10 a km; both with the approach beyond 1 km at 10.
		state.saveTariff(state.getDatabase(), 2, "-1@10@3600@0@0@0@0@0@0@0@0@1@0@0@0@0@0@0@0@0@0@0@0@0@0@0@0");
		state.saveTariff(state.getDatabase(), 3, "0@10@0@0@0@0@0@0@5@0@0@1@0@0@0@0@0@0@0@0@0@0@0@0@0@0@0");
		Trip trip = new Trip(0, 15);
		trip.setRate(3);
		TripStats moved = new TripStats();
		moved.distanceMeters = 2500;
		moved.speedKmh = 50;
		trip.onStatsUpdated(moved);
		Thread.sleep(2100);
		trip.setStopped(true, false); // its clock stops

		Tariff hourly = new Tariff(2, state);
		float cost = hourly.calculateCost(trip);
		assertEquals(Math.round(trip.getDriveTime() / 1000f), cost, 0); // 1 a second, no approach
		assertTrue(cost >= 1 && cost < 10); // an hour's rate, not a minute's
		HashMap<String, String> bill = hourly.describe(trip, new boolean[19]);
		assertEquals(Math.round(cost) + "", bill.get("totalMoney"));
		assertEquals(bill.get("moneyHour"), bill.get("totalMoney"));
		Tariff byKm = new Tariff(3, state);
		assertEquals(25 + 20, byKm.calculateCost(trip), 0);
		assertEquals("45", byKm.describe(trip, new boolean[19]).get("totalMoney"));
	}

	@Test
	public void aTripBillsNeitherAnEarlierTripsPauseNorWhatWasDrivenWhileStopped() throws Exception {
		state = Apps.start();
		// No minimum, 10 a km beyond 1 free km, a paid pause at 600 a minute.
		state.saveTariff(state.getDatabase(), 3, "0@10@0@0@0@1@0@0@5@0@600@0@0@0@0@0@0@0@0@0@0@0@0@0@0@0@0");
		Tariff tariff = new Tariff(3, state);
		Trip paused = new Trip(0, 15);
		paused.setStopped(true, true);
		Thread.sleep(1100);
		paused.setStopped(false, false);
		assertTrue(tariff.calculateCost(paused) >= 10);

		Trip trip = new Trip(200, 15);
		trip.setStopped(true, false); // a free stop, while the tracker still counts
		TripStats fix = new TripStats();
		fix.distanceMeters = 1200;
		trip.onStatsUpdated(fix);
		trip.setStopped(false, false);
		fix.distanceMeters = 3700;
		trip.onStatsUpdated(fix);
		assertEquals(2500, trip.getCityOdo(), 0);
		assertEquals(15, tariff.calculateCost(trip), 0);
		assertEquals("15", tariff.describe(trip, new boolean[19]).get("totalMoney"));
	}

	@Test
	public void meterResumedAfterWorkEndedCloses() throws Exception {
		work().onTaximeterButtonClick(null);
		ActivityController<TaximeterActivity> screen = started(TaximeterActivity.class);
		screen.pause();
		Apps.stop(state); // work ends meanwhile, and the tracker with it
		screen.resume().pause();
		assertTrue(screen.get().isFinishing());
	}
}
