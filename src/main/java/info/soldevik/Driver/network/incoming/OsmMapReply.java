/*
 * Decodes two count-prefixed lists of latitude, longitude and description, wanted then unwanted,
 * into mapsforge points, and hands them to the OSM map screen if it is open. The layout is the
 * same as the Google Maps points reply.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.DriverMapActivityOSM;
import info.soldevik.Driver.network.PacketReader;
import org.mapsforge.core.GeoPointOsm;

final public class OsmMapReply extends PacketReader {
	public OsmMapReply(byte[] b, ClientState client) {
		super(b);
		// The count is validated before the arrays are allocated.
		int size = checkCount(readInt(), b);
		GeoPointOsm[] points = new GeoPointOsm[size];
		String[] descriptions = new String[points.length];
		GeoPointOsm tmp;
		for (int i = 0; i < points.length; i++) {
			// Float degrees times 1E06, cut to an int, so 10.25 becomes 10250000.
			tmp = new GeoPointOsm((int) ((readFloat() * 1E06)), (int) ((readFloat() * 1E06)));
			points[i] = tmp;
			descriptions[i] = readString();
		}
		size = checkCount(readInt(), b);
		GeoPointOsm[] unwantedPoints = new GeoPointOsm[size];
		String[] unwantedDescriptions = new String[unwantedPoints.length];
		GeoPointOsm tmp2;
		for (int i = 0; i < unwantedPoints.length; i++) {
			tmp2 = new GeoPointOsm((int) ((readFloat() * 1E06)), (int) ((readFloat() * 1E06)));
			unwantedPoints[i] = tmp2;
			unwantedDescriptions[i] = readString();
		}
		// When no OSM screen is set, the decoded data is discarded.
		DriverMapActivityOSM ctx = client.mapScreenOsm;
		if (ctx != null) {
			ctx.updateRoutes(points, descriptions, unwantedPoints, unwantedDescriptions);
		}
	}

	// every point takes at least two floats in the packet
	private static int checkCount(int count, byte[] packet) {
		// Each point needs at least 8 bytes, so a 64-byte packet allows at most 8 points.
		if (count < 0 || count > packet.length / 8)
			throw new IllegalArgumentException("Invalid point count: " + count);
		return count;
	}
}
