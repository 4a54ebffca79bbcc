/*
 * Tests the map screens under Robolectric: the offline mapsforge screen and the
 * DriverMapActivityGM screen. goToWork starts the server and app, creating the offline map file
 * first when the osm screen is wanted. openMap then presses the work screen's map button, and
 * started() builds whichever screen the app recorded. Drawn captures what a map view draws, so
 * tests can check texts, bitmaps and circles at projected pixels. The tests cover order markers
 * and radii, claiming a channel point by double tap, picking a destination, the GPS, state and
 * satellite buttons, saved points and the radius menu.
 */
package info.soldevik.Driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.GeoPointOsm;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DispatchServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapScreensTest {
	/** Where ClientState.initMapType looks for the offline map: when it is there, the mapsforge screen opens. */
	static final File MAP_FILE = new File("/mnt/sdcard/offline.map");
	DispatchServer server;
	ClientState state;
	/**
	 * Kept across calls, so a second openMap in the same test presses the map button on the same
	 * work screen.
	 */
	WorkActivity work;

	@After
	public void stop() {
		if (state != null)
			Apps.stop(state);
		server.stop();
	}

	/** Goes to work (with the offline map file when osm) and presses the work screen's map button. */
	<T extends Activity> T openMap(Class<T> screen) throws Exception {
		// Only the first call goes to work, so the first screen requested decides whether the
		// offline map file exists.
		if (work == null)
			goToWork(screen == DriverMapActivityOSM.class);
		work.onCoordsUpdButtonClick(null);
		return started(screen);
	}

	void goToWork(boolean offlineMap) throws Exception {
		if (offlineMap) {
			MAP_FILE.getParentFile().mkdirs();
			// The file is empty; the test relies only on whether it exists.
			MAP_FILE.createNewFile();
		}
		if (server == null)
			server = Apps.server();
		state = Apps.start();
		try {
			work = Apps.goToWork(state, server);
		} finally { // the service has looked for it; other test runs on this machine look there too
			// getParentFile().delete() fails, and so keeps the directory, if it still holds other
			// files.
			if (offlineMap && MAP_FILE.delete())
				MAP_FILE.getParentFile().delete();
		}
		// Waits for state.readyToWork, which is set after going to work.
		assertTrue(Apps.await(() -> state.readyToWork));
	}

	/** Creates the screen of this class that the app started, as the platform does. */
	<T extends Activity> T started(Class<T> screen) {
		Intent i;
		while (!(i = shadowOf(state).getNextStartedActivity()).getComponent().getClassName().equals(screen.getName()));
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** What a map view draws: texts, bitmaps and circles as {x, y, radius}. */
	static final class Drawn extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<Bitmap> bitmaps = new ArrayList<>();
		final List<float[]> circles = new ArrayList<>();

		Drawn(View map) {
			// The backing bitmap takes the view's size, so the view must already be laid out with
			// a nonzero width and height, or createBitmap throws.
			super(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
			map.draw(this);
		}

		/**
		 * The overrides only record the call and paint nothing; other overloads of drawText and
		 * drawBitmap are not captured.
		 */
		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float x, float y, Paint paint) {
			bitmaps.add(bitmap);
		}

		@Override
		public void drawCircle(float x, float y, float radius, Paint paint) {
			circles.add(new float[] {x, y, radius});
		}

		/**
		 * Matches within 1 pixel on x, y and radius; for example, a circle drawn at (100.6, 200)
		 * with radius 10.8 matches Point(100, 200) with radius 10.
		 */
		boolean circle(Point at, float radius) {
			for (float[] c : circles)
				if (Math.abs(c[0] - at.x) <= 1 && Math.abs(c[1] - at.y) <= 1 && Math.abs(c[2] - radius) <= 1)
					return true;
			return false;
		}
	}

	@Test
	public void offlineMapShowsPositionRadiiAndOrderMarkersInTheModeTheMenuChose() throws Exception {
		DriverMapActivityOSM map = openMap(DriverMapActivityOSM.class);
		map.setRadiusBtnClick(null);
		MapMenuActivity menu = started(MapMenuActivity.class);
		// Picks the mode view tagged "0"; applying the settings must set workMode to 0.
		menu.findViewById(R.id.map_mode).findViewWithTag("0").performClick();
		menu.onChangeSettingsBtnClick(null);
		assertEquals(0, state.workMode);

		server.pushMapPoints(Arrays.asList(new DispatchServer.Point(55.76f, 37.63f, "Main st 1")),
				Arrays.asList(new DispatchServer.Point(55.74f, 37.60f, "Other 2")));
		assertTrue(Apps.await(() -> new Drawn(map.mapView).texts.containsAll(Arrays.asList("Main st 1", "Other 2"))));
		Drawn drawn = new Drawn(map.mapView);
		org.mapsforge.android.maps.Projection projection = map.mapView.getProjection();
		// Each order point is drawn as a 10-pixel circle at its projected position.
		assertTrue(drawn.circle(projection.toPixels(new GeoPointOsm(55.76, 37.63), null), 10));
		assertTrue(drawn.circle(projection.toPixels(new GeoPointOsm(55.74, 37.60), null), 10));
		assertTrue(drawn.bitmaps.contains(state.mapPaints.currentPositionBitmap));
		// The radii are drawn around the position 55.75, 37.62: radius i covers radiuses[i] × 500
		// metres, so a value of 2 gives 1000 m converted to pixels at the current zoom.
		Point position = projection.toPixels(new GeoPointOsm(55.75, 37.62), null);
		for (int i = 0; i < 5; i++)
			assertTrue(drawn.circle(position, projection.metersToPixels(state.radiuses[i] * 500, map.mapView.getMapPosition().zoomLevel)));
	}

	/** A finger down and up at the same place on a map view, at this uptime. */
	static void touch(View map, Point at, long time) {
		map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		// Down and up at the same point, 50 ms apart; two such touches 100 ms apart form the
		// double tap used below.
		map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
	}

	@Test
	public void channelPointsShowTheirTimesAndADoubleTapClaimsTheNearestLockingTheMapUntilTheReply() throws Exception {
		DriverMapActivityGM map = openMap(DriverMapActivityGM.class);
		assertEquals(1, state.workMode);
		long time = 1700000010000L; // hh:mm:30, whatever the small clock offset
		server.pushChannelPoints(2, true, Arrays.asList(new DispatchServer.Point(7, time, 55.76f, 37.63f),
				new DispatchServer.Point(9, time + 600000, 55.70f, 37.50f)), new int[0], 1);
		// The second point is 600000 ms, ten minutes, later, so the two labels show different
		// times.
		String hhmm = new SimpleDateFormat("HH:mm").format(new Date(time)), later = new SimpleDateFormat("HH:mm").format(new Date(time + 600000));
		assertTrue(Apps.await(() -> new Drawn(map.mapView).texts.containsAll(Arrays.asList(hhmm, later))));
		// This GeoPoint takes microdegrees: 55.76° becomes 55760000.
		Point seven = map.mapView.getProjection().toPixels(new GeoPoint(55760000, 37630000), null);
		assertTrue(new Drawn(map.mapView).circle(seven, 20));

		long now = SystemClock.uptimeMillis();
		// 15 pixels off on both axes, about 21 pixels from point 7, so the claim must go to that
		// nearest point on channel 2.
		Point near = new Point(seven.x + 15, seven.y + 15);
		touch(map.mapView, near, now);
		touch(map.mapView, near, now + 100);
		DispatchServer.Packet claim = server.awaitPacket(0x0D, 5000);
		assertEquals(2, claim.get("channel"));
		assertEquals(7, claim.get("pointId"));
		// The map stays disabled until the server's reply enables it again.
		assertFalse(map.mapView.isEnabled());
		assertTrue(Apps.await(() -> map.mapView.isEnabled()));
	}

	@Test
	public void aTapMovesThePinAndContinueSetsTheDestination() throws Exception {
		goToWork(true);
		Robolectric.buildActivity(LocPickingActivity.class).setup().get().byMapBtnClick(null);
		DriverMapActivityOSM map = started(DriverMapActivityOSM.class);
		assertEquals(View.VISIBLE, map.findViewById(R.id.continueLL).getVisibility());
		GeoPointOsm target = new GeoPointOsm(55.7612, 37.6034);
		// One tap per zoom level, from the current level up to 17 inclusive; a start at 15 gives
		// three taps. The pixel position is projected again on each pass because the projection
		// changes with the zoom.
		for (int zoom = map.mapView.getMapPosition().zoomLevel; zoom <= 17; zoom++) {
			touch(map.mapView, map.mapView.getProjection().toPixels(target, null), SystemClock.uptimeMillis());
			// Advances the main looper by a second between taps, so posted work runs and the taps
			// are a second apart.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(17, map.mapView.getMapPosition().zoomLevel);
		assertEquals(55.7612, map.currentPoint.getLatitude(), 1e-4);
		assertEquals(37.6034, map.currentPoint.getLongitude(), 1e-4);
		assertTrue(new Drawn(map.mapView).bitmaps.contains(state.mapPaints.pointBitmap));

		server.clearReceived();
		// Continue finishes the screen, stores the latitude in state and sends the destination in
		// a 0x17 packet followed by a 0x04 packet with online set to true.
		map.onContinueBtnClick(null);
		assertTrue(map.isFinishing());
		assertEquals(55.7612, state.latitude, 1e-4);
		DispatchServer.Packet destination = server.awaitPacket(0x17, 5000);
		assertEquals(55.7612, (Float) destination.get("lat"), 1e-4);
		assertEquals(37.6034, (Float) destination.get("lon"), 1e-4);
		assertEquals(true, server.awaitPacket(0x04, 5000).get("online"));
	}

	static boolean shows(View button, int drawable) {
		// Compares constant states, because getBackground and getDrawable return separate drawable
		// objects for the same resource.
		return button.getBackground().getConstantState().equals(button.getContext().getDrawable(drawable).getConstantState());
	}

	@Test
	public void gpsFreeBusyAndSatelliteButtons() throws Exception {
		DriverMapActivityGM map = openMap(DriverMapActivityGM.class);
		View gps = map.findViewById(R.id.DisableGPSButton);
		assertTrue(shows(gps, R.drawable.coords_on));
		gps.performClick();
		assertFalse(state.gpsRunning);
		assertTrue(shows(gps, R.drawable.coords_off));
		gps.performClick();
		assertTrue(Apps.await(() -> state.gpsRunning));
		assertTrue(shows(gps, R.drawable.coords_on));

		map.onWindowFocusChanged(true);
		Button driverState = map.findViewById(R.id.DriverStateButton);
		assertEquals(map.getString(R.string.driver_busy), driverState.getText());
		server.clearReceived();
		driverState.performClick();
		// The state button is disabled while the request is pending and is enabled again when the
		// reply comes, now showing driver_free.
		assertFalse(driverState.isEnabled());
		assertEquals(true, server.awaitPacket(0x04, 5000).get("online"));
		assertTrue(Apps.await(() -> driverState.isEnabled()));
		assertEquals(map.getString(R.string.driver_free), driverState.getText());
		assertTrue(state.isActive());
		driverState.performClick();
		assertEquals(false, server.awaitPacket(0x04, 5000).get("online"));
		assertTrue(Apps.await(() -> map.getString(R.string.driver_busy).equals(driverState.getText())));

		// Satellite mode must persist: the map reopened from the same work screen is still in
		// satellite mode.
		map.findViewById(R.id.SatelliteModeBtn).performClick();
		assertTrue(map.mapView.isSatellite());
		map.finish();
		assertTrue(openMap(DriverMapActivityGM.class).mapView.isSatellite());
	}

	/** Presses a dialog's positive button; the dialog hands the press on through the main looper. */
	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void poisAreSavedPickedAsDestinationDeletedAndKeptOverARestart() throws Exception {
		DriverMapActivityGM map = openMap(DriverMapActivityGM.class);
		map.onWindowFocusChanged(true);
		for (String name : new String[] {"Work", "Home"}) {
			// The names are entered with spaces around them; the list shows them trimmed, with the
			// later one, "Home", first.
			map.onSavePOIBtnClick(null);
			AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) named.findViewById(R.id.POINameET)).setText(" " + name + " ");
			ok(named);
		}
		LocPickingActivity picking = Robolectric.buildActivity(LocPickingActivity.class).setup().get();
		ListView list = picking.findViewById(R.id.poilist);
		assertEquals("Home", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString());
		// The cancel button and the confirm dialog delete "Home", which leaves only "Work".
		list.getAdapter().getView(0, null, list).findViewById(R.id.cancel).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, list.getAdapter().getCount());

		server.clearReceived();
		// Picking "Work" finishes the screen and sends a 0x17 packet at the position it was saved
		// at, latitude 55.75.
		list.getAdapter().getView(0, null, list).findViewById(R.id.text).performClick();
		assertTrue(picking.isFinishing());
		assertEquals(55.75, (Float) server.awaitPacket(0x17, 5000).get("lat"), 1e-4);
		assertEquals(55.75, state.latitude, 1e-4);

		// Lets pending work run; then clearing the points and reloading the preferences shows that
		// only "Work" was stored, at longitude 37.62.
		shadowOf(Looper.getMainLooper()).idle();
		state.pointList.points.clear();
		state.loadPreferences();
		assertArrayEquals(new String[] {"Work"}, state.pointList.getNames());
		assertEquals(37.62, state.pointList.points.get(0).longitude, 1e-4);
	}

	@Test
	public void theMapMenuSendsTheRadiiOfTheEnabledClassesAndAppliesTheReply() throws Exception {
		// The server is created here with permissionFlags before openMap, because goToWork builds
		// a server only when none exists.
		server = Apps.server();
		server.permissionFlags = new boolean[] {true, false, true, false, false};
		DriverMapActivityGM map = openMap(DriverMapActivityGM.class);
		map.setRadiusBtnClick(null);
		MapMenuActivity menu = started(MapMenuActivity.class);
		View vehicles = menu.findViewById(R.id.vehicles);
		// A class whose permission flag is false has its spinner hidden: tag "1" is gone and tag
		// "2" is shown.
		assertEquals(View.GONE, vehicles.findViewWithTag("1").getVisibility());
		Spinner third = vehicles.findViewWithTag("2");
		assertEquals(View.VISIBLE, third.getVisibility());
		int[] values = menu.getResources().getIntArray(R.array.radiusValues);
		// The spinner starts on the entry of radiusValues that equals the stored radius.
		assertEquals(state.radiuses[2], values[third.getSelectedItemPosition()]);
		third.setSelection(1);
		// Lets the selection listener run before the settings are applied.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		server.clearReceived();
		menu.onChangeSettingsBtnClick(null);
		int[] sent = (int[]) server.awaitPacket(0x11, 5000).get("values");
		// Only index 2 changes in the sent values; the reply then updates state and is saved under
		// "radius_2".
		assertArrayEquals(new int[] {state.radiuses[0], state.radiuses[1], values[1], state.radiuses[3], state.radiuses[4]}, sent);
		assertTrue(Apps.await(() -> state.radiuses[2] == values[1]));
		assertEquals(values[1], state.getSharedPreferences("DriverActivity", 0).getInt("radius_2", 0));
	}
}
