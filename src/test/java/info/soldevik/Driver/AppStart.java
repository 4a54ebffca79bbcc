/*
 * Starts the whole app once under Robolectric. Apps.server() runs first because it writes the
 * dispatch ports into system properties before the app reads them. The radio server's base URL is
 * then set on the dispatch server. Each screen and the service are built from the intent the app
 * itself started, which is taken from the shadows. Nothing is asserted: the run fails only if a
 * step throws. The finally block stops both servers even when a step throws.
 */
package info.soldevik.Driver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.DispatchServer;
import standin.RadioServer;

/**
 * Starts the app as a phone does, with Robolectric as the platform, against the stand-in servers on this
 * machine: the launcher activity from the manifest, its driver service, the work screen, a location fix.
 * Writes target/screen.png and prints the screen's visible texts. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class AppStart {
	@Test
	public void run() throws Exception {
		DispatchServer dispatch = Apps.server();
		RadioServer radio = new RadioServer(0, 0);
		radio.start();
		dispatch.radioServerUrl = radio.getBaseUrl();
		System.setProperty("radio.session", "1");
		System.out.println("dispatch server at 127.0.0.1:" + dispatch.dispatchPort() + ", radio server at " + radio.getBaseUrl());
		try {
			ClientState state = Apps.start();
			Apps.profile(state);
			Intent launch = state.getPackageManager().getLaunchIntentForPackage(state.getPackageName());
			ActivityController<DriverActivity> start = Robolectric.buildActivity(DriverActivity.class, launch).setup();
			ServiceController<DriverService> service = Robolectric.buildService(DriverService.class,
					shadowOf(state).getNextStartedService()).create().startCommand(0, 1);
			start.get().onWorkBtnClick(null);
			ActivityController<WorkActivity> work = Robolectric.buildActivity(WorkActivity.class,
					shadowOf(start.get()).getNextStartedActivity()).setup().windowFocusChanged(true);
			Apps.fix(55.75, 37.62);
			// Apps.await gives false after 10 s instead of throwing, so a timeout only shows up as
			// false in the printed line.
			boolean connected = Apps.await(() -> dispatch.isWorking() && state.connected);
			System.out.println("connected to the dispatch server: " + connected);
			// An enabled talk button on the work screen is taken as the sign that the radio room
			// is online.
			System.out.println("radio online: " + Apps.await(() -> work.get().findViewById(R.id.talkButton).isEnabled()));

			View screen = work.get().getWindow().getDecorView();
			// The qualifiers give w480dp-h800dp at mdpi, where 1 dp is 1 px. Measuring at exactly
			// 480x800 px therefore fills the bitmap created below.
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
			Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// With NATIVE graphics mode, draw renders real pixels into the bitmap, so the PNG
			// shows the actual screen.
			screen.draw(new Canvas(picture));
			File png = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen picture: " + png.getAbsolutePath());
			System.out.println("visible texts on " + work.get().getClass().getSimpleName() + ":");
			printTexts(screen);

			service.destroy();
			// Destroying the service is expected to finish both screens. Their lifecycles are
			// ended only after the wait, whether or not it succeeded.
			Apps.await(() -> work.get().isFinishing() && start.get().isFinishing());
			work.pause().stop().destroy();
			start.pause().stop().destroy();
		} finally {
			radio.stop();
			dispatch.stop();
		}
		System.out.println("stopped: driver service, screens and stand-in servers");
	}

	/** Prints the text of each shown TextView (buttons included) under the view, in tree order. */
	static void printTexts(View view) {
		// isShown is false when this view or any of its ancestors is hidden, so a hidden subtree
		// is skipped whole.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
