/*
 * Float latitude and longitude in degrees, so PointTracker can measure distances to points of
 * either map type.
 */
package info.soldevik.Driver.order;

interface LatLng {

    public float getLatitude();

    public float getLongitude();
}
