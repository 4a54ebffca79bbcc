/*
 * Keeps five buckets of map points keyed by integer index. addPoint shifts the timestamp by
 * state.timeOffset, formats it as HH:mm, and stores a mapsforge or Google map point according to
 * state.mapType. It also shows a message when the point lies within half of advOrderRadius of the
 * current position. findNearest looks through every bucket for the closest point to a tap and
 * queues a MapPointTap packet for it.
 */
package info.soldevik.Driver.order;

import android.location.Location;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.gps.BestLocationListener;
import info.soldevik.Driver.network.outgoing.MapPointTap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public final class PointTracker {
	// SimpleDateFormat isn't thread-safe !!!
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private final Bucket[] buckets;
	private final BestLocationListener locationSource;
	private final ClientState state;

	public PointTracker(BestLocationListener locationSource, ClientState state) {
		this.locationSource = locationSource;
		this.state = state;
		// Each bucket's nearby radius is half of state.advOrderRadius. Dividing its square by the
		// squared radius gives the same squared-radian units that distanceSquared returns.
		final double distance = state.advOrderRadius * 0.5d;
		// 4.0589641E07 = 6371 * 6371, the squared earth radius in km
		final double distSquare = distance * distance / 4.0589641E07d;
		// Every bucketIndex argument must be 0 to 4, or the array access throws
		// ArrayIndexOutOfBoundsException.
		final int size = 5;
		buckets = new Bucket[size];
		for (int i = 0; i < size; i++) {
			buckets[i] = new Bucket();
			buckets[i].distance = distSquare;
		}
	}

	/**
	 * Uses a flat-earth approximation in squared radians, with the longitude difference scaled by
	 * the cosine of the mean latitude. For a 0.01 degree latitude step, 0.000174533 squared gives
	 * about 3.05e-8, and times 4.0589641E07 that is about 1.24 km², or 1.11 km.
	 */
	private static double distanceSquared(double lat1, double lng1, double lat2, double lng2) {
		final double deltaAdjacent = Math.toRadians(lat2 - lat1);
		final double deltaOpposite = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians(lat2 + lat1) / 2);

		return deltaAdjacent * deltaAdjacent + deltaOpposite * deltaOpposite;
	}

	public Map<Integer, LatLng> getPoints(int bucketIndex) {
		return buckets[bucketIndex].points;
	}

	public void findNearest(float latitude, float longitude) {
		if (state.mapEnabled) {
			// The map is switched off before the search. It is switched back on here only when no
			// point qualifies, and stays off after a packet is queued.
			state.setMapEnabled(false);
			// Only a point whose squared distance is below this starting bound can be chosen.
			// Among those, the closest one across all buckets wins.
			double minDist = 0.00012072045672934135d, dist;
			int index = -1, curBucketIndex = -1;
			for (int bucketIndex = 0; bucketIndex < buckets.length; bucketIndex++) {
				for (Map.Entry<Integer, LatLng> entry : buckets[bucketIndex].points.entrySet()) {
					final LatLng point = entry.getValue();
					if ((dist = distanceSquared(point.getLatitude(), point.getLongitude(), latitude, longitude)) < minDist) {
						minDist = dist;
						index = entry.getKey();
						curBucketIndex = bucketIndex;
					}
				}
			}
			// A match is sent only when its key is positive. Priority 5 is passed to the
			// connection manager with the packet.
			if (index > 0) {
				state.connectionManager.addPacket(5, new MapPointTap(curBucketIndex, index));
			} else {
				state.setMapEnabled(true);
			}
		}
	}

	public void removePoint(int bucketIndex, int index) {
		buckets[bucketIndex].points.remove(index);
	}

	public void addPoint(int bucketIndex, int index, long timestamp, final float latitude, final float longitude) {
		// current location determination
		final double currentLat, currentLng;
		// A nonzero state.latitude is taken as a known position. Otherwise the listener's last fix
		// is used, and it must be non-null here.
		if (state.latitude != 0f) {
			currentLat = state.latitude;
			currentLng = state.longitude;
		} else {
			final Location currentLocation = locationSource.getLastLocation();
			currentLat = currentLocation.getLatitude();
			currentLng = currentLocation.getLongitude();
		}

		// Both sides are squared radians, so the comparison needs no square root.
		if (distanceSquared(latitude, longitude, currentLat, currentLng) <= buckets[bucketIndex].distance) {
			state.showOnTopMessage();
		}

		// coordinates insertion
		timestamp = state.timeOffset + timestamp;
		// Map type 0 stores a mapsforge point and 1 a Google map point. Any other type stores
		// nothing, though the message above may already have been shown.
		switch (state.mapType) {
		case 0:
			buckets[bucketIndex].points.put(index, new OsmPoint(timeFormat.format(new Date(timestamp)), latitude, longitude));
			break;

		case 1:
			buckets[bucketIndex].points.put(index, new GmPoint(timeFormat.format(new Date(timestamp)), latitude, longitude));
			break;

		default:
			// do nothing
			break;
		}
	}

	public void clearPoints(int bucketIndex) {
		buckets[bucketIndex].points.clear();
	}

	/**
	 * This is a plain store: -1 means unset, and nothing here checks the values.
	 */
	public void setLastIndex(int bucketIndex, int lastIndex) {
		buckets[bucketIndex].lastIndex = lastIndex;
	}

	public int getLastIndex(int bucketIndex) {
		return buckets[bucketIndex].lastIndex;
	}
}
