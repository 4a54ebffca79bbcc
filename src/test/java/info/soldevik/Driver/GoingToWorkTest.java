/*
 * Tests the link to the DispatchServer on going to work. Before each test the server gets its
 * serverSettings and the app is started; after each test both are stopped. One test follows the
 * work screen's state button through a dropped link and the reconnect. The other checks that a
 * fare update made while the link is down is sent after the next sync, and is not sent again once
 * answered.
 */
package info.soldevik.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.DispatchServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GoingToWorkTest {
	DispatchServer server;
	ClientState state;

	@Before
	public void start() throws Exception {
		server = Apps.server();
		server.serverSettings = new int[] {1, 30000, 500, 500, 500, 200, 0, 0};
		state = Apps.start();
	}

	@After
	public void stop() {
		Apps.stop(state);
		server.stop();
	}

	@Test
	public void connectsAfterAFixAndSettingsSyncAndReconnectsAfterALostLink() throws Exception {
		WorkActivity work = Apps.goToWork(state, server);
		// The first packet, of type 0x00, carries the password stored by Apps.goToWork.
		assertEquals("pw", server.awaitPacket(0x00, 1000).get("password"));
		View light = work.findViewById(R.id.DriverStateButton);
		assertTrue(Apps.await(light::isEnabled));

		server.dropConnection();
		assertTrue(Apps.await(() -> !state.connected));
		// A focus change refreshes the screen, and the state button stays disabled until the link
		// is back.
		work.onWindowFocusChanged(true);
		assertFalse(light.isEnabled());
		assertTrue(Apps.await(() -> server.isWorking() && light.isEnabled()));
	}

	@Test
	public void aKeyedRequestMadeWhileTheLinkIsDownIsSentAfterTheNextSyncUntilAnswered() throws Exception {
		Apps.goToWork(state, server);
		server.dropConnection();
		assertTrue(Apps.await(() -> !state.connected));
		// The update is made while disconnected; the test expects it to go out, with 7 values,
		// once the link is back.
		state.sendFareUpdate();
		assertTrue(Apps.await(() -> server.isWorking()));
		assertEquals(7, ((String[]) server.awaitPacket(0x10, 5000).get("values")).length);

		// After the update has been answered, a second drop and reconnect send the 0x04 packet but
		// no new 0x10 packet within 500 ms.
		server.clearReceived();
		server.dropConnection();
		assertTrue(Apps.await(() -> !state.connected) && Apps.await(() -> server.isWorking()));
		assertNotNull(server.awaitPacket(0x04, 5000));
		assertNull(server.awaitPacket(0x10, 500));
	}
}
