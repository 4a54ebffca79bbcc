package info.soldevik.Driver.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import info.soldevik.Driver.ClientState;

/**
 * Keeps the best fix seen so far, judged by age, accuracy value and provider.
 */
public final class BestLocationListener implements LocationListener {
    /**
     * Volatile because the tracker thread reads it while location callbacks write it.
     */
    private volatile Location lastLocation;
    private final ClientState state;

    public BestLocationListener(ClientState state) {
        this.state = state;
    }

    private boolean isBetterLocation(Location location) {
        if (lastLocation == null) {
            // A new location is always better than no location
            return true;
        }

        boolean result = false;

        // Check whether the new location fix is newer or older
        final long timeDelta = location.getTime() - lastLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > state.halfTimeWindow;
        final boolean isSignificantlyOlder = timeDelta < -state.halfTimeWindow;
        final boolean isNewer = timeDelta > 0l;

        // If it's been more than state.halfTimeWindow since the current location, use the
        // new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            result = true;
            // If the new location is more than state.halfTimeWindow older, it must be
            // worse
        } else if (!isSignificantlyOlder) {
            // Check whether the new location fix is more or less accurate
            final int accuracyDelta = (int) (location.getAccuracy() - lastLocation.getAccuracy());
            final boolean isLessAccurate = accuracyDelta > 0;
            final boolean isMoreAccurate = accuracyDelta < 0;
            final boolean isSignificantlyLessAccurate = accuracyDelta > state.maxDeltaInaccuracy;

            // Check if the old and new location are from the same provider
            final boolean isFromSameProvider = isSameProvider(location.getProvider(), lastLocation.getProvider());

            // Accepted when the new accuracy value is at least 1 lower. It is also accepted when
            // newer and not higher, or when newer, from the same provider and at most
            // maxDeltaInaccuracy higher.
            result = isMoreAccurate || (isNewer && !isLessAccurate) || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
        }

        return result;
    }

    /**
     * Null-safe: two null providers count as the same.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /*
     * LocationListener
     */

    /**
     * Keeps the new location if it is better than the last one
     */
    @Override
    public void onLocationChanged(Location location) {
        if (isBetterLocation(location)) {
            this.lastLocation = location;
        }
    }

    /**
     * NOOP
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * NOOP
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * NOOP
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
