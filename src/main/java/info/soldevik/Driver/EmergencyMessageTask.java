/*
 * Handles one emergency report from a driver; the comma-separated params must hold exactly six
 * fields, or nothing happens. On a driver's first report it builds a timestamped HTML line from
 * the header strings and the escaped fields. It appends that line to the shared emergency text,
 * republishes the announcement, loops the alarm sound and shows the siren button. Every valid
 * report also updates the driver's map point.
 */
package info.soldevik.Driver;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

class EmergencyMessageTask implements Runnable
{
    final ClientState ctx;
    final String params;
    final int driver;
    final double currentLatitude;
    final double currentLongitude;
    final float accuracy;

    EmergencyMessageTask(ClientState ctx, String params, int driver,
                         double currentLatitude, double currentLongitude, float accuracy)
    {
        this.ctx = ctx;
        this.params = params;
        this.driver = driver;
        this.currentLatitude = currentLatitude;
        this.currentLongitude = currentLongitude;
        this.accuracy = accuracy;
    }

    @Override
    public void run()
    {
        // split drops trailing empty strings, so a params string whose last fields are empty gives
        // fewer than six parts and is ignored.
        String p[] = params.split(",");
        if (p.length == 6)
        {
            // Indexes 0 to 4 of this array are read below, so it must hold at least five entries.
            String hdr[] = ctx.getResources().getStringArray(R.array.driver_emerg_msg);
            // the message text is added only once per driver
            if (!ctx.emergencyDriverIds.contains(driver))
            {
                ctx.emergencyDriverIds.add(driver);
                SimpleDateFormat fmt = new SimpleDateFormat("[HH:mm:ss] ");
                StringBuilder b = new StringBuilder(fmt.format(new Date()));
                b.append(hdr[0]).append(' ').append(TextUtils.htmlEncode(p[0]));
                if (p[1].length() > 0)
                    b.append(", ").append(hdr[1]).append(' ').append(TextUtils.htmlEncode(p[1]));
                b.append(' ').append(hdr[2]).append(": ").append(TextUtils.htmlEncode(p[2])).append(' ').append(TextUtils.htmlEncode(p[3])).append("; ").
                  append(hdr[3]).append(' ').append(TextUtils.htmlEncode(p[4])).append("; ").
                  append(hdr[4]).append(' ');
                // The sixth field lists phone numbers separated by '@'. Each number becomes a tel:
                // link, the links are joined by commas, and the last one ends with a period and a
                // line break; for example "1@2" gives two links.
                String whereabout[] = p[5].split("@");
                for(int i = 0; i < whereabout.length; i++)
                {
                    String number = TextUtils.htmlEncode(whereabout[i]);
                    b.append("<a href=\"tel:").append(number).append("\">").append(number).append("</a>");
                    if (i == whereabout.length - 1)
                        b.append(".<br>");
                    else
                        b.append(", ");
                }
                ctx.emergencyText += b;
                ctx.updateAnnouncement(ctx.announcementChecksum, ctx.emergencyText);
                ClientState.loopPlayer(ctx.emergPlayer);
                WorkActivity uiContext = ctx.workScreen;
                if (uiContext != null)
                    uiContext.showSirenButton();
            }
            // The map marker is updated on every message, repeat drivers included, while mapType
            // is at least 0.
            if (ctx.mapType >= 0)
                ctx.trackStore.addPoint(driver, currentLatitude, currentLongitude, accuracy);
        }
    }
}
