/*
 * Start screen that makes the links in its text views clickable and draws a gradient logo in
 * portrait orientation. Its buttons lead to the settings screen, the work screen, a share chooser,
 * or end work by stopping DriverService. Flags in the shared state decide whether settings may
 * open and whether preferences are reloaded before the work screen starts.
 */
package info.soldevik.Driver;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public final class DriverActivity extends BaseDriverActivity {
	private Intent settingsIntent;
	private Intent workIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.initial);

		((TextView) findViewById(R.id.AgreeWithRules)).setMovementMethod(LinkMovementMethod.getInstance());

		// делаем активными все веб-ссылки в следующих TextView
		((TextView) findViewById(R.id.ManualTV)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.RegistrationTV)).setMovementMethod(LinkMovementMethod.getInstance());

		// The gradient logo is drawn only in portrait. post queues the runnable on the view, so it
		// runs after onCreate returns instead of during it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			TextView logoTV = (TextView) findViewById(R.id.logoTV);
			logoTV.post(new GradientTextRunnable(this, logoTV));
		}

		// создаём intent'ы для настроек водителя и процесса "В работе"
		settingsIntent = new Intent(this, DriverSettings.class);
		workIntent = new Intent(this, WorkActivity.class);
	}

	public void onEndWorkBtnClick(View v) {
		// Stopping the service runs its onDestroy, which calls shutdown, before this screen
		// closes.
		stopService(new Intent(getApplicationContext(), DriverService.class));
		finish();
	}

	public void onSettingsBtnClick(View v) {
		// Settings open only while serviceStarting is true. Otherwise a toast tells the driver to
		// exit first.
		if (state.serviceStarting) {
			startActivity(settingsIntent);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.have_to_exit), Toast.LENGTH_LONG).show();
		}
	}

	public void onShareBtnClick(View v) {
		// The share intent carries a plain-text subject and body from string resources, and the
		// chooser lets the user pick the target app.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg));
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share_txt)));
	}

	public void onWorkBtnClick(View v) {
		// Preferences are reloaded only when DriverSettings has set settingsChanged, so an
		// untouched configuration is not read again on each start.
		if (state.settingsChanged) {
			state.loadPreferences();
		}
		startActivity(workIntent);
	}
}
