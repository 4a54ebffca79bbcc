/*
 * Runs one driver job per test against a local DispatchServer. Each test goes to work through
 * Apps, pushes packets from the server or clicks on screens, and then waits on the main looper for
 * the result on screen or in the packets the server received. Screens the app starts are rebuilt
 * from the intents it queued, so they get the extras the app put in them. Each setup writes the
 * server settings and a short GPS send interval before the app loads them. Teardown ends the app
 * session before stopping the server.
 */
package info.soldevik.Driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.DispatchServer;

/** The work a driver does against the dispatch server, each job from the screen or the server's packet to what shows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DispatchJobsTest {
	DispatchServer server;
	ClientState state;

	@Before
	public void start() throws Exception {
		server = Apps.server();
		server.serverSettings = new int[] {1, 30000, 500, 200, 200, 200, 0, 0};
		state = Apps.start();
		// The tracker's period as the last session's server settings left it, so location updates come at once.
		state.getSharedPreferences("DriverActivity", 0).edit().putInt("driver_gps_info_send_interval", 200).commit();
	}

	@After
	public void stop() {
		Apps.stop(state);
		server.stop();
	}

	/** Waits for the app to start an activity that matches (those started before it are passed over). */
	Intent started(Predicate<Intent> which) {
		// A one-element array holds the match, because the lambda may only capture effectively
		// final locals.
		Intent[] found = {null};
		Apps.await(() -> {
			// Each getNextStartedActivity call removes an intent from the queue, so non-matching
			// intents are lost for later calls. The loop stops at the first match and leaves later
			// intents queued. If nothing matches within 10 s, null is returned.
			for (Intent i; found[0] == null && (i = shadowOf(state).getNextStartedActivity()) != null;)
				if (which.test(i))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	Intent started(Class<?> screen) {
		// Implicit intents with no component, such as a dial or view intent, never match a screen.
		return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
	}

	<T extends android.app.Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	/** Confirms the dialog on screen; its listener runs on the main looper. */
	static void yes() {
		// Only the most recently created alert dialog is confirmed, so each yes() must follow the
		// dialog it answers.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean toastHas(String text) {
		// String.valueOf turns "no toast yet" into the text "null" instead of throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text);
	}

	@Test
	public void freeBusyToggleFollowsTheServerAndShowsWhyOrdersAreRefused() throws Exception {
		WorkActivity work = Apps.goToWork(state, server);
		Button light = work.findViewById(R.id.DriverStateButton);
		assertTrue(Apps.await(light::isEnabled));
		// Each click toggles the state, and the wait holds until the button is enabled again with
		// the new label: first free, then busy.
		light.performClick();
		assertTrue(Apps.await(() -> light.isEnabled() && light.getText().equals(state.getString(R.string.driver_free))));
		light.performClick();
		assertTrue(Apps.await(() -> light.isEnabled() && light.getText().equals(state.getString(R.string.driver_busy))));

		// With only the second refusal flag set, the test expects the OrdersNotAllowedReason2
		// toast while the label stays busy.
		server.refusalReasons = new boolean[] {false, true, false, false};
		light.performClick();
		assertTrue(Apps.await(() -> toastHas(state.getString(R.string.OrdersNotAllowedReason2))));
		assertEquals(state.getString(R.string.driver_busy), light.getText());
	}

	/** An offer with tariff index 4 and payment type 1 (non-cash). */
	void offer(int id, String address, String passenger, String phone) {
		server.pushOrderOffer(id, 4, 55.75f, 37.62f, 0, 0, 120, "Center", address, 0, 0, 0, passenger, phone, "", 1, 0, 0, false, "");
	}

	@Test
	public void anOfferSoundsIsListedAndIsClosedWithFeedback() throws Exception {
		WorkActivity work = Apps.goToWork(state, server);
		// The driver answers "no" to the prompt the app shows at start, so the next on-top message can show.
		ActivityController<OnTopMsgActivity> startMessage = Robolectric.buildActivity(OnTopMsgActivity.class, started(OnTopMsgActivity.class)).setup();
		startMessage.get().onRightBtnClick(null);
		startMessage.destroy();
		server.pushStatus(1);
		offer(42, "Lenina 1", "Ivan", "79115550011");
		// The app must send a 0x0A packet carrying id 42 for the first offer before the second
		// offer is pushed.
		assertEquals(42, server.awaitPacket(0x0A, 5000).get("orderId"));
		offer(43, "Mira 5", "Olga", "79115550022");
		// Both offers are stored, the order sound is playing, and a new on-top message screen has
		// been started.
		assertTrue(Apps.await(() -> state.orderStore.getOrderCount() == 2));
		assertTrue(state.currOrderPlayer.isPlaying());
		assertNotNull(started(OnTopMsgActivity.class));

		work.onShowOrderButtonClick(null);
		ListView rows = open(OrderListActivity.class).findViewById(R.id.list);
		assertEquals(2, rows.getAdapter().getCount());
		// Rows follow arrival order, so row 0 is order 42.
		shadowOf(rows).performItemClick(0);
		OrderInfoActivity info = open(OrderInfoActivity.class);
		assertEquals(42, info.orderId);
		// Each of the offer's values shows in its own row, and the call row dials the phone.
		java.util.List<Object> shown = new java.util.ArrayList<>();
		for (int i = 0; i < info.getListAdapter().getCount(); i++)
			shown.add(info.getListAdapter().getItem(i));
		assertTrue(shown.toString(), shown.contains(state.getString(R.string.FirstName) + ": Ivan"));
		// The offer's payment type 1 is expected to show as entry 1 of the order_for array.
		assertTrue(shown.toString(), shown.contains(state.getResources().getStringArray(R.array.order_for)[1]));
		// The click handler is called directly with null views, using the row indexes the info
		// screen exposes.
		info.onListItemClick(null, null, info.callIndex, 0);
		assertEquals("tel:79115550011", shadowOf(info).getNextStartedActivity().getDataString());
		info.onListItemClick(null, null, info.closeOrderIndex, 0);
		FeedbackActivity feedback = open(FeedbackActivity.class);
		((RatingBar) feedback.findViewById(R.id.drvRatingBar)).setRating(5);
		((EditText) feedback.findViewById(R.id.FinalPriceET)).setText("350");
		feedback.onSendBtnClick(null);
		// The feedback packet carries the order id and the typed price as the integer 350. After
		// that, order 42 is removed and only 43 remains.
		DispatchServer.Packet sent = server.awaitPacket(0x0C, 5000);
		assertEquals(42, sent.get("orderId"));
		assertEquals(350, sent.get("finalPrice"));
		assertTrue(Apps.await(() -> state.orderStore.getOrderCount() == 1 && feedback.isFinishing()));
		assertEquals(43, state.orderStore.orders.get(0).getId());
	}

	@Test
	public void anAdvanceOrderIsTakenAndItsInfoShown() throws Exception {
		Apps.goToWork(state, server);
		server.pushActiveOrder(1, 77, 0L, "Lenina 1", "Mira 5", 0, 0L, 0L, 0, 55.75f, 37.62f, 0f, 0f, 0, true, "");
		OrderInfoActivity offer = open(OrderInfoActivity.class);
		offer.onWindowFocusChanged(true);
		// Reply code 2 makes the first take attempt fail with the toast that another driver has
		// the order.
		server.takeReplyCode = 2;
		offer.onListItemClick(null, null, offer.takeOrderIndex, 0);
		yes();
		DispatchServer.Packet take = server.awaitPacket(0x0E, 5000);
		assertEquals(77, take.get("orderId"));
		assertEquals(1, take.get("paymentType"));
		assertTrue(Apps.await(() -> toastHas(state.getString(R.string.AdvOrderIsTakenByAnotherDriver))));

		server.takeReplyCode = 0;
		// Reply code 0 with a record makes the second attempt succeed. The app then opens a new
		// info screen for the taken order, which offers closing.
		server.takeReplyRecord = new Object[] {1, "A-1", "B-2", 120, 0L, "Lenina 1", "Mira 5", 0, 0L, 0L, 77, 55.75f, 37.62f, 0f, 0f, 0, false, "call me"};
		offer.onListItemClick(null, null, offer.takeOrderIndex, 0);
		yes();
		OrderInfoActivity taken = open(OrderInfoActivity.class);
		assertEquals(1, state.orderStore.getOrderCount());
		assertTrue(taken.closeOrderIndex >= 0);
	}

	@Test
	public void announcementsShowOnTheirScreen() throws Exception {
		WorkActivity work = Apps.goToWork(state, server);
		server.pushAnnouncement(0, "Road <b>closed</b>");
		assertTrue(Apps.await(() -> state.getAnnouncementText().length() > 0));
		work.onShowInfoButtonClick(null);
		TextView text = open(AnnouncementsActivity.class).findViewById(R.id.AnnouncementsTV);
		// The HTML tags are stripped, so "Road <b>closed</b>" shows as "Road closed". The second
		// push below must update the screen that is already open.
		assertEquals("Road closed", text.getText().toString());
		server.pushAnnouncement(0, "Bridge open");
		assertTrue(Apps.await(() -> text.getText().toString().equals("Bridge open")));
	}

	@Test
	public void sosSendsTheAccuracyAndAnotherDriversEmergencySoundsTheSiren() throws Exception {
		WorkActivity work = Apps.goToWork(state, server);
		work.onDriverSOSButtonClick(null);
		yes();
		// The accuracy of 5 comes from the fix in Apps.fix. One 0x07 packet is expected before the
		// 0x03 packet and one after it, and then the SOS button is disabled.
		assertEquals(5f, (Float) server.awaitPacket(0x07, 5000).get("accuracy"), 0);
		assertNotNull(server.awaitPacket(0x03, 5000));
		assertEquals(5f, (Float) server.awaitPacket(0x07, 5000).get("accuracy"), 0);
		assertTrue(Apps.await(() -> !work.findViewById(R.id.DriverSOSButton).isEnabled()));

		// Only the name and phone fields of the comma-separated emergency text are checked on the
		// announcements screen.
		server.pushEmergency(7, "Petrov,17,Lenina,1,white Lada,79001112233", 55.7f, 37.6f, 10f);
		assertTrue(Apps.await(() -> state.emergPlayer.isPlaying()));
		assertEquals(View.VISIBLE, work.findViewById(R.id.DriverSOSOffSirenBtn).getVisibility());
		work.onShowInfoButtonClick(null);
		TextView text = open(AnnouncementsActivity.class).findViewById(R.id.AnnouncementsTV);
		assertTrue(text.getText().toString().contains("Petrov"));
		assertTrue(text.getText().toString().contains("79001112233"));

		// EMULATE makes calls in a wrong player state act as on a device. The second work session
		// below must still start the siren.
		shadowOf(state.emergPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
		Apps.stop(state); // the siren sounds again in the next work session
		Apps.goToWork(state, server);
		server.pushEmergency(8, "Sidorov,3,Mira,2,black Volga,79005556677", 55.7f, 37.6f, 10f);
		assertTrue(Apps.await(() -> state.emergPlayer.isPlaying()));
	}

	@Test
	public void moneyUpdateIsShownOnceAndInTheFinanceMenu() throws Exception {
		WorkActivity work = Apps.goToWork(state, server);
		work.onFinanceButtonClick(null);
		TextView money = open(FinancialMenuActivity.class).findViewById(R.id.moneyTV);
		server.pushMoney(5, 1250);
		// The amount 1250 is expected to show as +12.50, formatted with the default locale, both
		// in a toast and in the finance menu.
		String shown = String.format("%+.2f", 12.5);
		assertTrue(Apps.await(() -> toastHas(shown) && money.getText().toString().contains(shown)));
		assertTrue(state.cashPlayer.isPlaying());
		server.pushMoney(5, -300);
		server.pushMoney(6, 0);
		assertTrue(Apps.await(() -> money.getText().toString().contains(String.format("%+.2f", 0.0))));
		// The -3.00 update, pushed under the same first argument 5 as the shown one, must not
		// raise a toast. The later 0.00 update under 6 still reaches the menu.
		assertFalse(ShadowToast.showedToast(state.getString(R.string.lastMoneyUpdate) + ": " + String.format("%+.2f", -3.0)));
	}

	@Test
	public void anAppUpdateOfferedInsteadOfTheHandshakeIsWrittenAndInstalled() throws Exception {
		// Protocol version 22 makes the server answer Hello with an app update instead of the
		// handshake.
		server.protocolVersion = 22;
		Apps.profile(state);
		Apps.startService(state);
		Robolectric.buildActivity(WorkActivity.class).setup().get().onWindowFocusChanged(true);
		Apps.fix(55.75, 37.62);
		assertTrue(Apps.await(() -> server.received().stream().anyMatch(p -> p.name.equals("Hello"))));
		byte[] apk = new byte[20000]; // framed in more than one read
		// A non-zero last byte makes a truncated or zero-padded file fail the byte comparison.
		apk[19999] = 1;
		server.pushAppUpdate(apk);
		Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("Driver.apk", install.getData().getLastPathSegment());
	}

	@Test
	public void aFatalCodeShowsItsAlertAndTheCriticalErrorScreen() throws Exception {
		WorkActivity work = Apps.goToWork(state, server);
		DriverService service = state.driverService;
		server.pushFatalCode(2);
		// Fatal code 2 is expected to show entry 3 of fatal_alert_messages.
		String alert = state.getResources().getStringArray(R.array.fatal_alert_messages)[3];
		// isStoppedBySelf only records the stopSelf call, so onDestroy is run by hand afterwards.
		assertTrue(Apps.await(() -> shadowOf(service).isStoppedBySelf()));
		assertTrue(Apps.await(() -> !server.isConnected()));
		service.onDestroy();
		ActivityController<CritErrorActivity> screen = Robolectric.buildActivity(CritErrorActivity.class, started(CritErrorActivity.class)).setup();
		assertEquals(alert, ((TextView) screen.get().findViewById(R.id.msgTV)).getText().toString());
		// The alert text must survive the activity being recreated.
		screen.recreate(); // turning the device
		assertEquals(alert, ((TextView) screen.get().findViewById(R.id.msgTV)).getText().toString());
	}

	@Test
	public void aCrashOnTheConnectionThreadIsReportedOnTheSecondPort() throws Exception {
		Apps.goToWork(state, server);
		// The test expects this packet to make the connection thread throw
		// ArrayIndexOutOfBoundsException.
		server.push(9, "I", 1);
		Intent report = null;
		// The app starts the report service from its own thread, so this loop polls the
		// started-service queue without idling the main looper.
		for (long end = System.currentTimeMillis() + 10000; report == null && System.currentTimeMillis() < end; Thread.sleep(20))
			report = shadowOf(state).getNextStartedService();
		Robolectric.buildService(ErrorReportingService.class, report).create().startCommand(0, 1);
		String text = server.awaitCrashReport(10000);
		// "&101&" is the driver login saved by Apps.profile, set off by ampersands in the report.
		assertTrue(text, text.contains("&101&") && text.contains("ArrayIndexOutOfBoundsException"));
		// The default "x" keeps a missing key from passing. Only an empty stored error, written
		// after the report is sent, satisfies the check.
		assertTrue(Apps.await(() -> state.getSharedPreferences("DriverActivity", 0).getString("error", "x").isEmpty()));
	}
}
