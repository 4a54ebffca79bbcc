/*
 * Per-driver track storage: addPoint records a fix under a driver id, and getSpeeds returns one
 * float per id.
 */
package info.soldevik.Driver.gps;

import java.util.Map;

public interface TrackStore {

    public Map<Integer, Float> getSpeeds();

    public void addPoint(int driverId, final double latitude, final double longitude, final float accuracy);
}
