/*
 * Holds per-index state for PointTracker: a squared-radian proximity threshold, points keyed by
 * integer index, and the last index set.
 */
package info.soldevik.Driver.order;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Bucket {
    volatile double distance;
    /**
     * Concurrency level 1 sizes the map for a single writing thread.
     */
    final Map<Integer, LatLng> points = new ConcurrentHashMap<Integer, LatLng>(16, 0.75f, 1);
    // -1 until an index is set
    volatile int lastIndex = -1;
}
