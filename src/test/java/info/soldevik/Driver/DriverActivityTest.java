/*
 * Tests the start screen DriverActivity under Robolectric. Each test starts the app through
 * Apps.start(), builds the screen and calls one of its click handlers with a null view. The first
 * test follows the service from the intent the screen starts, through a service built from that
 * intent, to its stop. The other two check that the settings button depends on
 * ClientState.serviceStarting and that sharing goes through a chooser.
 */
package info.soldevik.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DriverActivityTest {
	@Test
	public void startScreenStartsTheServiceWithItsNotificationAndEndWorkStopsIt() {
		ClientState state = Apps.start();
		DriverActivity screen = Robolectric.buildActivity(DriverActivity.class).setup().get();
		// Robolectric records service starts without running them, so the service is built by hand
		// from the recorded intent.
		Intent started = shadowOf(state).getNextStartedService();
		assertEquals(DriverService.class.getName(), started.getComponent().getClassName());

		// startCommand(0, 1) passes no flags and start id 1; after it the asserts expect the
		// service in state.driverService and a notification posted under id 7425.
		ServiceController<DriverService> service = Robolectric.buildService(DriverService.class, started).create().startCommand(0, 1);
		assertNotNull(state.driverService);
		NotificationManager nm = (NotificationManager) state.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(7425));

		screen.onEndWorkBtnClick(null);
		assertEquals(DriverService.class.getName(), shadowOf(state).getNextStoppedService().getComponent().getClassName());
		// The stop request is only recorded, so destroy() runs the teardown that the last asserts
		// check: the reference is cleared and the notification is removed.
		service.destroy();
		assertNull(state.driverService);
		assertNull(shadowOf(nm).getNotification(7425));
	}

	@Test
	public void settingsOpenOnlyWhileAllowed() {
		ClientState state = Apps.start();
		DriverActivity screen = Robolectric.buildActivity(DriverActivity.class).setup().get();
		while (shadowOf(state).getNextStartedActivity() != null);
		// With serviceStarting false the button opens nothing and shows the have_to_exit toast;
		// with true it opens DriverSettings.
		state.serviceStarting = false;
		screen.onSettingsBtnClick(null);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(state.getString(R.string.have_to_exit), ShadowToast.getTextOfLatestToast());

		state.serviceStarting = true;
		screen.onSettingsBtnClick(null);
		assertEquals(DriverSettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareOffersTheAppThroughAChooser() {
		ClientState state = Apps.start();
		DriverActivity screen = Robolectric.buildActivity(DriverActivity.class).setup().get();
		screen.onShareBtnClick(null);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real ACTION_SEND intent in EXTRA_INTENT, and that intent holds
		// the share_msg text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(state.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
