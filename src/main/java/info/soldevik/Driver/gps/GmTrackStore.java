/*
 * Keeps one point list and one float per driver id for the Google map. addPoint creates a driver's
 * list on first use, appends the point in microdegrees, puts the accuracy argument into the speed
 * map under that driver, and drops the oldest point once the list grows past the limit.
 */
package info.soldevik.Driver.gps;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class GmTrackStore implements TrackStore {

    private final Map<Integer, ArrayList<GeoPoint>> tracks = new HashMap<Integer, ArrayList<GeoPoint>>();
    private final Map<Integer, Float> speeds = new HashMap<Integer, Float>();

    @Override
    public Map<Integer, Float> getSpeeds() {
        return speeds;
    }

    @Override
    public void addPoint(int driverId, final double latitude, final double longitude, final float accuracy) {
        ArrayList<GeoPoint> currentTrack = tracks.get(driverId);
        if (currentTrack == null) {
            currentTrack = new ArrayList<GeoPoint>();
            tracks.put(driverId, currentTrack);
        }
        currentTrack.add(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
        speeds.put(driverId, accuracy);
        // 2 * 24 * 60 = 2880, and the check runs after the add, so a list never holds more than
        // 2880 points.
        if (currentTrack.size() > 2 * 24 * 60) {
            currentTrack.remove(0);
        }
    }

    public Map<Integer, ArrayList<GeoPoint>> getTracks() {
        return tracks;
    }
}
