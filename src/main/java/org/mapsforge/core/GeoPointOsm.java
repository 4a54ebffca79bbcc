package org.mapsforge.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A GeoPoint is a pair of latitude and longitude coordinates represented in microdegrees (degrees *
 * 1E6). This class is immutable.
 * 
 */
public class GeoPointOsm implements Serializable, Comparable {
	/**
	 * The latitude of this GeoPoint in microdegrees.
	 */
	public final int latitudeE6;

	/**
	 * The longitude of this GeoPoint in microdegrees.
	 */
	public final int longitudeE6;

	private transient int hash;

	/**
	 * @param latitude
	 *            the latitude coordinate of the GeoPoint in degrees.
	 * @param longitude
	 *            the longitude coordinate of the GeoPoint in degrees.
	 */
	public GeoPointOsm(double latitude, double longitude) {
		// Clipped first, then truncated toward zero, e.g. 52.5000009 degrees gives 52500000.
		this.latitudeE6 = (int) (MercatorProjection.clipLatitude(latitude) * 1E6);
		this.longitudeE6 = (int) (MercatorProjection.clipLongitude(longitude) * 1E6);
		this.hash = computeHash();
	}

	/**
	 * @param latitudeE6
	 *            the latitude coordinate of the GeoPoint in microdegrees (degrees * 10^6).
	 * @param longitudeE6
	 *            the longitude coordinate of the GeoPoint in microdegrees (degrees * 10^6).
	 */
	public GeoPointOsm(int latitudeE6, int longitudeE6) {
		// Goes through degrees so the same clipping applies, e.g. 90000000 becomes 85051128.
		this(latitudeE6 / 1E6, longitudeE6 / 1E6);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The transient hash is not serialized, so it is worked out again.
		in.defaultReadObject();
		this.hash = computeHash();
	}

	private int computeHash() {
		int result = 7;
		result = 31 * result + this.latitudeE6;
		result = 31 * result + this.longitudeE6;
		return result;
	}

	/**
	 * @return the latitude value of this GeoPoint in degrees.
	 */
	public double getLatitude() {
		return this.latitudeE6 / 1E6;
	}

	/**
	 * Orders by longitude first, then latitude. Returns 0 exactly when equals holds.
	 */
	public int compare (GeoPointOsm o) {
		if (this.longitudeE6 > o.longitudeE6) return 1;
		if (this.longitudeE6 < o.longitudeE6) return -1;
		if (this.latitudeE6 > o.latitudeE6) return 1;
		if (this.latitudeE6 < o.latitudeE6) return -1;
		return 0;
	}

	/**
	 * @return the longitude value of this GeoPoint in degrees.
	 */
	public double getLongitude() {
		return this.longitudeE6 / 1E6;
	}

	@Override
	public int compareTo (Object o) {
		// Throws ClassCastException for anything but a GeoPointOsm.
		return compare((GeoPointOsm) o);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof GeoPointOsm)) {
			return false;
		} else {
			GeoPointOsm other = (GeoPointOsm) obj;
			if (this.latitudeE6 != other.latitudeE6) {
				return false;
			} else if (this.longitudeE6 != other.longitudeE6) {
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
		return "GeoPoint [latitudeE6=" + this.latitudeE6 + ", longitudeE6=" + this.longitudeE6 + "]";
	}
}
