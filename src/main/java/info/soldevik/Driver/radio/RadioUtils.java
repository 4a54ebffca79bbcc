/*
 * Shared helpers for the radio code: the server base URL and timeout, reading an HTTP reply into a
 * string, turning status codes into toasts and latencies into colors, locking screen orientation,
 * and formatting a duration. readResponseBody closes the stream and disconnects the connection
 * itself, so a connection can be read through it only once.
 */
package info.soldevik.Driver.radio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.widget.Toast;

import info.soldevik.Driver.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;

public class RadioUtils {
    /**
     * Volatile so that a new value written by one thread is seen by request threads building URLs
     * from it. Endpoint names such as "login" are appended directly, so the value must end with
     * "/".
     */
    public static volatile String serverUrl = "http://203.0.113.10:8080/radio-servlet-1.0-SNAPSHOT/";

    public static long timeoutMillis = 4000;

	/**
	 * Thresholds are checked from the top: above 20000 is red, 10001 to 20000 is yellow, exactly 0
	 * is white, and anything else, including negatives, is green. For example, 15000 gives yellow
	 * and 800 gives green.
	 */
	public static int latencyColor(long latency) {
		return latency > 20000 ? Color.RED : (latency > 10000 ? Color.YELLOW : (latency == 0 ? Color.WHITE
				: Color.GREEN));
	}

	/**
	 * Reads the body of a 200 reply, or the error stream for any other status. Lines are
	 * concatenated with their line breaks dropped, so "a\nb" comes back as "ab". The stream is
	 * closed first, then the connection is disconnected, even when reading throws.
	 */
	public static String readResponseBody(HttpURLConnection connection) throws IOException {
		StringBuilder result = new StringBuilder();
		try {
			InputStream inputStream = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

				String line;
				while ((line = in.readLine()) != null) {
					result.append(line);
				}
			} finally {
				inputStream.close();
			}
		} finally {
			connection.disconnect();
		}
		return result.toString();
	}

	/**
	 * Only 401, 500 and -1 produce a toast; RoomManager reports a network failure as -1. Any other
	 * code shows nothing.
	 */
	public static void showErrorMessage(int code, Context context) {
		switch(code){
			case (HttpURLConnection.HTTP_UNAUTHORIZED):{
                showToast(context, R.string.errUnAuth);
				break;
			}
			case (HttpURLConnection.HTTP_INTERNAL_ERROR):{
                showToast(context, R.string.errInternalServerError);
				break;
			}
			case (-1):{
                showToast(context, R.string.errNetworkError);
				break;
			}
		default:
			break;
		}
	}

    // Locks the activity to the orientation it is currently shown in
    public static void lockOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int height, width;
		// Display.getSize exists only from API 13, so older devices use the width and height
		// getters instead.
		if (Build.VERSION.SDK_INT < 13) {
			height = display.getHeight();
			width = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
			width = size.x;
		}
        // The rotation alone cannot tell portrait from landscape, because the device's natural
        // orientation may be either. The current aspect decides between the two candidates. For
        // example, a portrait-natural phone at ROTATION_90 is wider than tall, so it is locked to
        // landscape.
        switch (rotation) {
            case Surface.ROTATION_90:
                if (width > height)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_180:
                if (height > width)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case Surface.ROTATION_270:
                if (width > height)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                if (height > width)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void showToast(Context context, int resId){
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

	/**
	 * Produces minutes, then seconds with one decimal. The cast applies to millis before the
	 * divisions. Example: 75500 gives 1 minute and 75.5 % 60 = 15.5, so the result is "1.15.5".
	 * For 5000 the result is "0.05.0", because seconds are padded to two integer digits.
	 */
	public static String formatDuration(long millis){
		DecimalFormat format = new DecimalFormat("#.#");
		format.setMinimumIntegerDigits(2);
		format.setMinimumFractionDigits(1);
		format.setMaximumFractionDigits(1);
		String result =  (int)millis/60/1000 + ".";
		result += format.format((millis/1000f)%60);
		return result;
	}
}
