package info.soldevik.Driver.order;

import org.mapsforge.core.GeoPointOsm;

/**
 * Point for the mapsforge map, keeping both float degrees and a map point built once at construction.
 */
public final class OsmPoint implements LatLng {
    private final GeoPointOsm point;
    private final float latitude, longitude;
    private final String date;

    /**
     * Package-private so only this package creates points. The date is stored as given, already
     * formatted by the caller.
     */
    OsmPoint(String date, float latitude, float longitude) {
        this.date = date;
        this.latitude = latitude;
        this.longitude = longitude;
        // Degrees are scaled by 1E6 and truncated toward zero, so -12.3456 gives -12345600, give
        // or take float rounding.
        this.point = new GeoPointOsm((int) (latitude * 1E6), (int) (longitude * 1E6));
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
    public GeoPointOsm getMapPoint() {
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
        return "date<" + date + ">; Alat<" + latitude + ">; Alng<" + longitude + ">";
    }

}
