/*
 * Keeps one point list and one float per driver id for the mapsforge map, in the same way as the
 * Google map store. The extra step is that each addPoint ends by asking the shared ClientState to
 * refresh the map.
 */
package info.soldevik.Driver.gps;

import info.soldevik.Driver.ClientState;
import org.mapsforge.core.GeoPointOsm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class OsmTrackStore implements TrackStore {

	private final Map<Integer, ArrayList<GeoPointOsm>> tracks = new HashMap<Integer, ArrayList<GeoPointOsm>>();
	private final Map<Integer, Float> speeds = new HashMap<Integer, Float>();
	private final ClientState state;

	public OsmTrackStore(ClientState state) {
		this.state = state;
	}

	@Override
	public Map<Integer, Float> getSpeeds() {
		return speeds;
	}

	@Override
	public void addPoint(int driverId, final double latitude, final double longitude, final float accuracy) {
		ArrayList<GeoPointOsm> currentTrack = tracks.get(driverId);
		if (currentTrack == null) {
			currentTrack = new ArrayList<GeoPointOsm>();
			tracks.put(driverId, currentTrack);
		}
		// The cast truncates toward zero, so 10.5 degrees becomes 10500000.
		currentTrack.add(new GeoPointOsm((int) (latitude * 1E6), (int) (longitude * 1E6)));
		speeds.put(driverId, accuracy);
		if (currentTrack.size() > 2 * 24 * 60) {
			currentTrack.remove(0);
		}

		// This runs after the trim, so the refresh sees the track already capped at 2880 points.
		state.refreshMap();
	}

	/**
	 * @return all key - track associations, may be empty not null
	 */
	public Map<Integer, ArrayList<GeoPointOsm>> getTracks() {
		return tracks;
	}
}
