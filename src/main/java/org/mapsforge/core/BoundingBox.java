package org.mapsforge.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A bounding box represents an area between a minimum and a maximum latitude and longitude.
 */
public class BoundingBox implements Serializable {
	/**
	 * The maximum latitude of the bounding box in microdegrees.
	 */
	public final int maxLatitudeE6;

	/**
	 * The maximum longitude of the bounding box in microdegrees.
	 */
	public final int maxLongitudeE6;

	/**
	 * The minimum latitude of the bounding box in microdegrees.
	 */
	public final int minLatitudeE6;

	/**
	 * The minimum longitude of the bounding box in microdegrees.
	 */
	public final int minLongitudeE6;

	/**
	 * Cached in the constructor, because all fields are final.
	 */
	private transient int hash;

	/**
	 * @param minLatitudeE6
	 *            the minimum latitude of the bounding box.
	 * @param minLongitudeE6
	 *            the minimum longitude of the bounding box.
	 * @param maxLatitudeE6
	 *            the maximum latitude of the bounding box.
	 * @param maxLongitudeE6
	 *            the maximum longitude of the bounding box.
	 */
	public BoundingBox(int minLatitudeE6, int minLongitudeE6, int maxLatitudeE6, int maxLongitudeE6) {
		this.minLatitudeE6 = minLatitudeE6;
		this.minLongitudeE6 = minLongitudeE6;
		this.maxLatitudeE6 = maxLatitudeE6;
		this.maxLongitudeE6 = maxLongitudeE6;
		this.hash = computeHash();
	}

	/**
	 * Inclusive at both ends.
	 */
	private static boolean isInRange(int value, int min, int max) {
		return min <= value && value <= max;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The transient hash is not serialized, so it is worked out again.
		in.defaultReadObject();
		this.hash = computeHash();
	}

	private int computeHash() {
		int result = 7;
		// Uses the same fields as equals, so equal boxes hash alike.
		result = 31 * result + this.maxLatitudeE6;
		result = 31 * result + this.maxLongitudeE6;
		result = 31 * result + this.minLatitudeE6;
		result = 31 * result + this.minLongitudeE6;
		return result;
	}

	/**
	 * @return the geographical center point of this bounding box.
	 */
	public GeoPointOsm center() {
		// Halves the span before adding, e.g. min 10 and max 21 give 10 + 5 = 15. Integer division
		// rounds toward zero.
		int latDiff = (this.maxLatitudeE6 - this.minLatitudeE6) / 2;
		int lonDiff = (this.maxLongitudeE6 - this.minLongitudeE6) / 2;
		return new GeoPointOsm(this.minLatitudeE6 + latDiff, this.minLongitudeE6 + lonDiff);
	}

	/**
	 * Checks whether this bounding box contains the given geographical point.
	 * 
	 * @param geoPoint
	 *            the point which should be checked.
	 * @return true if this bounding box contains the specified point, false otherwise.
	 */
	public boolean contains(GeoPointOsm geoPoint) {
		// Points on an edge count as inside. A box whose min exceeds its max contains no points.
		return isInRange(geoPoint.latitudeE6, this.minLatitudeE6, this.maxLatitudeE6)
				&& isInRange(geoPoint.longitudeE6, this.minLongitudeE6, this.maxLongitudeE6);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof BoundingBox)) {
			return false;
		} else {
			BoundingBox other = (BoundingBox) obj;
			if (this.maxLatitudeE6 != other.maxLatitudeE6) {
				return false;
			} else if (this.maxLongitudeE6 != other.maxLongitudeE6) {
				return false;
			} else if (this.minLatitudeE6 != other.minLatitudeE6) {
				return false;
			} else if (this.minLongitudeE6 != other.minLongitudeE6) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return this.hash;
	}

	@Override
	public String toString() {
		return "BoundingBox [minLatitudeE6=" + this.minLatitudeE6 + ", minLongitudeE6=" + this.minLongitudeE6 + ", maxLatitudeE6="
				+ this.maxLatitudeE6 + ", maxLongitudeE6=" + this.maxLongitudeE6 + "]";
	}
}
