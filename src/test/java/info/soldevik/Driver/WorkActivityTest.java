/*
 * Checks the work screen against the dispatch server from Apps: the free/busy button and its
 * notification follow the server, a pushed user count shows, and each button starts its own
 * screen. A second test starts and ends work and waits until no thread from the app's package is
 * left.
 */
package info.soldevik.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import info.soldevik.Driver.taximeter.activity.TaximeterActivity;
import info.soldevik.Driver.wt.activity.WTUserListActivity;
import standin.DispatchServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WorkActivityTest {
	DispatchServer server;
	ClientState state;

	@After
	public void stop() {
		Apps.stop(state);
		server.stop();
	}

	/**
	 * Reads the class of the next screen started from the app context; it fails with an exception
	 * if none was started.
	 */
	String next() {
		return shadowOf(state).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void workScreenShowsTheDriverStateAndEachButtonOpensItsScreen() throws Exception {
		server = Apps.server();
		state = Apps.start();
		WorkActivity work = Apps.goToWork(state, server);
		Button freeBusy = work.findViewById(R.id.DriverStateButton);
		assertTrue(Apps.await(() -> freeBusy.isEnabled() && freeBusy.getText().equals(state.getString(R.string.driver_busy))));
		freeBusy.performClick();
		assertTrue(Apps.await(() -> freeBusy.getText().equals(state.getString(R.string.driver_free))));
		// The status notification shows the free icon and the connected text once the driver is
		// free.
		Notification light = shadowOf((NotificationManager) state.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7425);
		assertEquals(R.drawable.icon_free, light.icon);
		assertEquals(state.getString(R.string.connected), shadowOf(light).getContentText());
		server.pushStatus(3);
		TextView count = work.findViewById(R.id.users);
		assertTrue(Apps.await(() -> count.getText().toString().equals("3")));

		while (shadowOf(state).getNextStartedActivity() != null);
		work.findViewById(R.id.CoordsUpdButton).performClick();
		assertEquals(DriverMapActivityGM.class.getName(), next());
		work.onTaximeterButtonClick(null);
		assertEquals(TaximeterActivity.class.getName(), next());
		work.onFinanceButtonClick(null);
		assertEquals(FinancialMenuActivity.class.getName(), next());
		work.onShowInfoButtonClick(null);
		assertEquals(AnnouncementsActivity.class.getName(), next());
		count.performClick();
		assertEquals(WTUserListActivity.class.getName(), next());
	}

	@Test
	public void endingWorkEndsTheAppsThreads() throws Exception {
		// Threads alive before the app starts are remembered, so only threads the app created are
		// checked afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		server = Apps.server();
		state = Apps.start();
		Apps.goToWork(state, server);
		assertTrue(state.getRoomManager() != null);
		Apps.stop(state);
		assertTrue(Apps.await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getClass().getName().startsWith("info.soldevik"))));
		// Ending work also clears the room manager.
		assertNull(state.getRoomManager());
	}
}
