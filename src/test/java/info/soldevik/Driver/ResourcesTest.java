package info.soldevik.Driver;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
	@Test
	public void initialLayoutHoldsTheIdsTheStartScreenLooksUp() {
		View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.initial, null);
		for (int id : new int[] {R.id.AgreeWithRules, R.id.ManualTV, R.id.RegistrationTV, R.id.logoTV}) {
			assertNotNull(v.findViewById(id));
		}
	}
}
