package info.soldevik.Driver;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.DispatchServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GoingToWorkTest {
	DispatchServer server;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void connectsAfterAFixAndSettingsSync() throws Exception {
		server = Apps.server();
		ClientState state = Apps.start();
		Apps.goToWork(state, server);
		assertTrue(Apps.await(() -> server.isWorking()));
		assertTrue(Apps.await(() -> state.connected));
	}
}
