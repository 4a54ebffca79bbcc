/*
 * Decodes two lists of map points with descriptions, first the wanted points and then the unwanted
 * ones, and hands both to the Google Maps screen if it is open. Each list is an int count followed
 * by that many entries of a latitude float, a longitude float and a string.
 */
package info.soldevik.Driver.network.incoming;

import com.google.android.maps.GeoPoint;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.DriverMapActivityGM;
import info.soldevik.Driver.network.PacketReader;

final public class MapPointsReply extends PacketReader {
    public MapPointsReply(byte[] b, ClientState client) {
        super(b);
        // The count is checked against the packet size before any array is allocated.
        int size = checkCount(readInt(), b);
        GeoPoint[] points = new GeoPoint[size];
        String[] descriptions = new String[points.length];
        GeoPoint tmp;
        for (int i = 0; i < points.length; i++) {
            // Degrees are scaled to microdegrees and cut toward zero, so a latitude of 10.25
            // becomes 10250000.
            tmp = new GeoPoint((int) ((readFloat() * 1E06)), (int) ((readFloat() * 1E06)));
            points[i] = tmp;
            descriptions[i] = readString();
        }
        size = checkCount(readInt(), b);
        GeoPoint[] unwantedPoints = new GeoPoint[size];
        String[] unwantedDescriptions = new String[unwantedPoints.length];
        GeoPoint tmp2;
        for (int i = 0; i < unwantedPoints.length; i++) {
            tmp2 = new GeoPoint((int) ((readFloat() * 1E06)), (int) ((readFloat() * 1E06)));
            unwantedPoints[i] = tmp2;
            unwantedDescriptions[i] = readString();
        }
        // When the map screen is null, the decoded points are dropped.
        DriverMapActivityGM ctx = client.mapScreenGm;
        if (ctx != null) {
            ctx.updateRoutes(points, descriptions, unwantedPoints, unwantedDescriptions);
        }
    }

    // every point takes at least two floats in the packet
    private static int checkCount(int count, byte[] packet) {
        // A count above packet.length / 8 cannot fit, so a 100-byte packet allows at most 12
        // points.
        if (count < 0 || count > packet.length / 8)
            throw new IllegalArgumentException("Invalid point count: " + count);
        return count;
    }
}
