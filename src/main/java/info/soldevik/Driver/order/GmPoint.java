/*
 * Immutable point for the Google map. It keeps float degrees for distance checks through LatLng, a
 * GeoPoint built once in microdegrees, and a preformatted date string.
 */
package info.soldevik.Driver.order;

import com.google.android.maps.GeoPoint;

public final class GmPoint implements LatLng {
    private final GeoPoint point;
    private final float latitude, longitude;
    private final String date;

    GmPoint(String date, float latitude, float longitude) {
        this.date = date;
        this.latitude = latitude;
        this.longitude = longitude;
        // The cast truncates toward zero, so 10.5 becomes 10500000.
        this.point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
    }

    @Override
    public float getLatitude() {
        return latitude;
    }

    @Override
    public float getLongitude() {
        return longitude;
    }

    /**
     * @return fully initialized non-empty instance
     */
    public GeoPoint getGeoPoint() {
        return point;
    }

    /**
     * @return fully initialized non-empty instance
     */
    public String getDate() {
        return date;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints the date and the float degrees, not the microdegree GeoPoint.
        return "date<" + date + ">; Alat<" + latitude + ">; Alng<" + longitude + ">";
    }

}
