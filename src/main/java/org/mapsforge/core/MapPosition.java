package org.mapsforge.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A MapPosition is a pair consisting of a {@link GeoPointOsm} and a byte zoomLevel. This class is immutable.
 */
public class MapPosition implements Serializable {

	/**
	 * The center point of the map position.
	 */
	public final GeoPointOsm geoPoint;

	/**
	 * The zoom level of the map position.
	 */
	public final byte zoomLevel;

	/**
	 * Cached in the constructor, including geoPoint's hash at that time.
	 */
	private transient int hash;

	/**
	 * @param geoPoint
	 *            the center point of the map position (may be null).
	 * @param zoomLevel
	 *            the zoom level of the map position.
	 */
	public MapPosition(GeoPointOsm geoPoint, byte zoomLevel) {
		this.geoPoint = geoPoint;
		this.zoomLevel = zoomLevel;
		this.hash = computeHash();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The transient hash is not serialized, so it is worked out again.
		in.defaultReadObject();
		this.hash = computeHash();
	}

	private int computeHash() {
		int result = 7;
		// A null point hashes as 0, consistent with equals treating two null points as equal.
		result = 31 * result + (this.geoPoint == null ? 0 : this.geoPoint.hashCode());
		result = 31 * result + this.zoomLevel;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof MapPosition)) {
			return false;
		} else {
			MapPosition other = (MapPosition) obj;
			// Two positions with null points are equal when their zoom levels match.
			if (this.geoPoint == null) {
				if (other.geoPoint != null) {
					return false;
				}
			} else if (!this.geoPoint.equals(other.geoPoint)) {
				return false;
			}
			if (this.zoomLevel != other.zoomLevel) {
				return false;
			}
			return true;
		}
	}

	@Override
	public int hashCode() {
		return this.hash;
	}

	@Override
	public String toString() {
		return "MapPosition [geoPoint=" + this.geoPoint + ", zoomLevel=" + zoomLevel + "]";
	}
}
