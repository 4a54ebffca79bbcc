/*
 * Static helpers for lenient number parsing, for money, duration and date formatting, and for
 * building the list of tariff ids a client may use.
 */
package info.soldevik.Driver.taximeter;

import info.soldevik.Driver.ClientState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TaxiUtils {
	
	public static float parseFloatSafe(final String str)
	{
		float value = 0;
		try
		{
			value = Float.parseFloat(str);
		}
		catch (final NumberFormatException e)
		{
		}
		return value;
	}
	
	public static String formatMoney(final float money)
	{
		// Locale.ENGLISH keeps a dot as the decimal separator, so 7.5f becomes 7.50.
		return String.format(Locale.ENGLISH, "%.2f", money);
	}
	
	public static String formatDuration(final long duration)
	{
		// Example: 3725000 ms is 3725 s, giving 1 hour with 125 s left, then 2 minutes and 5
		// seconds: 01:02:05.
		final int secondsTotal = (int) duration / 1000;
		final int hours = secondsTotal / 3600;
		final int remainingSeconds = secondsTotal - hours * 3600;
		final int minutes = remainingSeconds / 60;
		final int seconds = remainingSeconds - minutes * 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}
	
	public static String formatDate(final long millis, final String pattern)
	{
		// Uses the default locale and time zone, with a new formatter per call.
		final SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(millis));
	}
	
	public static String tariffServicesCsv(final ClientState state)
	{
		String services = "";
		// Ids 11 to 17 are always included, then 2j+1 and 2j+2 for each set spare flag j. Flags 0
		// and 2 give 11,12,13,14,15,16,17,1,2,5,6. The list is never empty, so the final substring
		// only drops a trailing comma.
		for (int i = 1; i < 8; i++)
		{
			services += (i + 10) + ",";
		}
		for (int j = 0; j < 5; j++)
		{
			if (state.spareFlags[j]) services += ((j * 2) + 1) + "," + ((j * 2) + 2) + ",";
		}
		return services.substring(0, services.length() - 1);
	}
	
	public static int parseIntSafe(final String str)
	{
		// Both unparseable text and null give 0, since Integer.parseInt reports null as
		// NumberFormatException.
		int value = 0;
		try
		{
			value = Integer.parseInt(str);
		}
		catch (final NumberFormatException e)
		{}
		return value;
	}
}
