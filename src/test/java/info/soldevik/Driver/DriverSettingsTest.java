/*
 * Tests the driver profile. Values entered in the DriverSettings preference screen land in the
 * "DriverActivity" shared preferences and are read into ClientState on going to work. An
 * incomplete profile sends WorkActivity back to settings, and getProfileErrors checks the first
 * phone number. Each test starts its own app, and the @After hook passes that state to Apps.stop.
 */
package info.soldevik.Driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DriverSettingsTest {
	/**
	 * Set by each test so that stop() shuts down the app that test started.
	 */
	ClientState state;

	@After
	public void stop() {
		Apps.stop(state);
	}

	@Test
	public void settingsAreSavedAndReadBackWhenTheDriverGoesToWork() {
		state = Apps.start();
		Apps.startService(state);
		state.settingsChanged = false;
		ActivityController<DriverSettings> screen = Robolectric.buildActivity(DriverSettings.class).setup();
		((EditTextPreference) screen.get().findPreference("driver_login")).setText("202");
		((EditTextPreference) screen.get().findPreference(state.getString(R.string.DRIVER_PHONE1_KEY))).setText("79005554433");
		((CheckBoxPreference) screen.get().findPreference(state.getString(R.string.DRIVER_SERVICE06_KEY))).setChecked(true);
		// The screen goes through its full teardown before the stored login is read back from the
		// preferences file named "DriverActivity".
		screen.pause().stop().destroy();
		assertEquals("202", state.getSharedPreferences("DriverActivity", 0).getString("driver_login", ""));

		DriverActivity start = Robolectric.buildActivity(DriverActivity.class).setup().get();
		// Pressing work reads the profile into ClientState: the login, the first phone into
		// phones[0] and the DRIVER_SERVICE06 checkbox into flags[10]. It then opens WorkActivity.
		start.onWorkBtnClick(null);
		assertEquals("202", state.login);
		assertEquals("79005554433", state.phones[0]);
		assertTrue(state.flags[10]);
		assertEquals(WorkActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anIncompleteProfileSendsTheDriverFromWorkToSettings() {
		state = Apps.start();
		// Only the password and the first phone are stored, so the login is missing. The phone
		// "7900123" has only 7 digits, so it fails too. The toast must therefore name the login
		// and phone1 labels but not the password label.
		state.getSharedPreferences("DriverActivity", 0).edit().putString(state.getString(R.string.DRIVER_PASSWORD_KEY), "pw")
				.putString(state.getString(R.string.DRIVER_PHONE1_KEY), "7900123").commit();
		state.loadPreferences();
		Apps.startService(state);
		while (shadowOf(state).getNextStartedActivity() != null);
		// create() alone is enough: the test expects the check to run there, show the toast, start
		// DriverSettings and finish the screen.
		WorkActivity work = Robolectric.buildActivity(WorkActivity.class).create().get();
		String shown = ShadowToast.getTextOfLatestToast();
		assertTrue(shown.contains(state.getString(R.string.login_label)) && shown.contains(state.getString(R.string.phone1_label)));
		assertFalse(shown.contains(state.getString(R.string.password_label)));
		assertEquals(DriverSettings.class.getName(), shadowOf(work).getNextStartedActivity().getComponent().getClassName());
		assertTrue(work.isFinishing());
	}

	@Test
	public void firstPhoneMustHaveElevenOrTwelveDigits() {
		state = Apps.start();
		Apps.profile(state);
		// Only digit strings of 11 or 12 characters pass. 10 and 13 digits fail, "+7900123456"
		// fails because of its plus sign, and "7900-123-4567" fails even though it has 11 digits.
		String[] phones = {"7900123456", "79001234567", "790012345678", "7900123456789", "+7900123456", "7900-123-4567"};
		boolean[] good = {false, true, true, false, false, false};
		for (int i = 0; i < phones.length; i++) {
			state.getSharedPreferences("DriverActivity", 0).edit().putString(state.getString(R.string.DRIVER_PHONE1_KEY), phones[i]).commit();
			// The phone is the assert message, so a failure names the value that broke.
			assertEquals(phones[i], good[i], state.getProfileErrors().isEmpty());
		}
	}
}
