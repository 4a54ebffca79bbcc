/*
 * Draws the driver layer on the Google map, with content picked by the shared work mode: labelled
 * green and red markers in mode 0, tracked points per type in mode 1, or the picked-point pin in
 * mode 2. After that it draws the current-position icon, the enabled radius circles around it and
 * each route with an end icon and a speed-sized circle. setMarkers swaps the marker arrays under a
 * lock, and draw reads them through the same lock. Taps zoom in or pick the pin point, and double
 * taps in mode 1 ask the point tracker for the nearest point.
 */
package info.soldevik.Driver;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Map;

import info.soldevik.Driver.order.GmPoint;

/**
 * For Google Maps driver.
 */
final class DriverMapOverlay extends Overlay {
    final DriverMapActivityGM activity;
    /**
     * Scratch points reused for every projection instead of allocating one per point;
     * pixelPointNext holds the start of each route segment.
     */
    private final Point pixelPoint = new Point();
    private final Point pixelPointNext = new Point();
    /**
     * These are parallel arrays, where labels[i] captions points[i] and otherLabels[i] captions
     * otherPoints[i]; they start empty so draw works before setMarkers is first called.
     */
    private GeoPoint[] points = new GeoPoint[0];
    private String[] labels = new String[0];
    private GeoPoint[] otherPoints = new GeoPoint[0];
    private String[] otherLabels = new String[0];
    /**
     * Guards the four marker array references as one group.
     */
    private final Object lock = new Object();
    /**
     * Time of the last ACTION_UP in point mode, compared against the next ACTION_DOWN to detect a
     * double tap.
     */
    private long lastTapTime;

    DriverMapOverlay(final DriverMapActivityGM activity) {
        super();
        this.activity = activity;
    }

    /**
     * Sets main and other markers.
     * @param points main markers
     * @param labels main labels
     * @param otherPoints other markers
     * @param otherLabels other labels
     */
    void setMarkers(final GeoPoint[] points, final String[] labels, final GeoPoint[] otherPoints, final String[] otherLabels) {
        // All four references change together under the lock, so draw never pairs new points with
        // old labels.
        synchronized (lock) {
            this.points = points;
            this.labels = labels;
            this.otherPoints = otherPoints;
            this.otherLabels = otherLabels;
        }
    }

    @Override
    public boolean draw(final Canvas canvas, final MapView mapView, final boolean shadow, final long when) {
        if (!shadow) { // the shadow pass is skipped
            switch (activity.appState.workMode) {
                case 0:
                    final GeoPoint[] pts;
                    final String[] labs;
                    final GeoPoint[] otherPts;
                    final String[] otherLabs;
                    // Takes a consistent snapshot of the four arrays and then draws outside the
                    // lock, so setMarkers is not held up while drawing.
                    synchronized (lock) {
                        pts = points;
                        labs = labels;
                        otherPts = otherPoints;
                        otherLabs = otherLabels;
                    }
                    // Each label sits 13 pixels above a 10-pixel circle, and an empty label draws
                    // only the circle; labs must be at least as long as pts.
                    for (int i = 0; i < pts.length; i++) {
                        mapView.getProjection().toPixels(pts[i], pixelPoint);
                        final String label = labs[i];
                        if (label.length() != 0) {
                            canvas.drawText(label, pixelPoint.x, pixelPoint.y - 13, activity.appState.mapPaints.greenTextPaint);
                        }
                        canvas.drawCircle(pixelPoint.x, pixelPoint.y, 10, activity.appState.mapPaints.greenTextPaint);
                    }
                    for (int i = 0; i < otherPts.length; i++) {
                        mapView.getProjection().toPixels(otherPts[i], pixelPoint);
                        final String label = otherLabs[i];
                        if (label.length() != 0) {
                            canvas.drawText(label, pixelPoint.x, pixelPoint.y - 13, activity.appState.mapPaints.redTextPaint);
                        }
                        canvas.drawCircle(pixelPoint.x, pixelPoint.y, 10, activity.appState.mapPaints.redTextPaint);
                    }
                    break;
                case 1:
                    // one paint per point type
                    for (int typeIndex = 0; typeIndex < 5; typeIndex++) {
                        final Paint paint = activity.appState.mapPaints.textPaints[typeIndex];
                        // Values are cast to GmPoint, and each one gets its date 23 pixels above a
                        // 20-pixel circle in the paint for its type.
                        for (final Object point : activity.appState.pointTracker.getPoints(typeIndex).values()) {
                            mapView.getProjection().toPixels(((GmPoint) point).getGeoPoint(), pixelPoint);
                            canvas.drawText(((GmPoint) point).getDate(), pixelPoint.x, pixelPoint.y - 23, paint);
                            canvas.drawCircle(pixelPoint.x, pixelPoint.y, 20, paint);
                        }
                    }
                    break;
                case 2:
                    mapView.getProjection().toPixels(activity.currentPoint, pixelPoint);
                    // The pin is offset by mapCenterX and mapCenterY rather than by
                    // halfIconWidth.
                    canvas.drawBitmap(activity.appState.mapPaints.pointBitmap, pixelPoint.x - activity.mapCenterX, pixelPoint.y - activity.mapCenterY, null);
                    break;
            }

            // draws current location; is drawn always
            final Location location = activity.getCurrentLocation();
            // The current position is projected into pixelPoint, which the radius circles below
            // reuse as their centre.
            mapView.getProjection().toPixels(DriverMapActivityGM.toGeoPoint(location), pixelPoint);
            canvas.drawBitmap(activity.appState.mapPaints.currentPositionBitmap, pixelPoint.x - activity.appState.mapPaints.halfIconWidth, pixelPoint.y - activity.appState.mapPaints.halfIconWidth, null);

            // latitude correction, since metersToEquatorPixels is exact only at the equator
            final double radiusMultiplier = 1 / Math.cos(Math.toRadians(location.getLatitude()));

            // draws radiuses
            for (int radiusIndex = 0; radiusIndex < 5; radiusIndex++) {
                // Only slots whose spareFlags entry is set are drawn, each with the stroke paint
                // of the same index.
                if (activity.appState.spareFlags[radiusIndex]) {
                    // Worked example: a radius setting of 2 becomes 1000 metres, and at latitude
                    // 60 the multiplier 1/cos 60° = 2 doubles its equator pixel size.
                    final int radius = (int) (mapView.getProjection().metersToEquatorPixels(activity.appState.radiuses[radiusIndex] * 500) * radiusMultiplier);
                    canvas.drawCircle(pixelPoint.x, pixelPoint.y, radius, activity.appState.mapPaints.strokePaints[radiusIndex]);
                }
            }

            // draws routes
            for (final Map.Entry<Integer, ArrayList<GeoPoint>> entry : activity.routePoints.entrySet()) {
                final Integer id = entry.getKey();
                final ArrayList<GeoPoint> route = entry.getValue();
                // A route of n points gives n-1 lines; a single-point route draws no line but
                // still gets the end icon and circle.
                for (int j = 0; j < route.size() - 1; j++) {
                    mapView.getProjection().toPixels(route.get(j), pixelPointNext);
                    mapView.getProjection().toPixels(route.get(j + 1), pixelPoint);
                    canvas.drawLine(pixelPointNext.x, pixelPointNext.y, pixelPoint.x, pixelPoint.y, activity.appState.mapPaints.blackPaint);
                }
                if (route.size() > 0) {
                    mapView.getProjection().toPixels(route.get(route.size() - 1), pixelPoint);
                    canvas.drawBitmap(activity.appState.mapPaints.emergPositionBitmap, pixelPoint.x - activity.appState.mapPaints.halfIconWidth, pixelPoint.y - activity.appState.mapPaints.halfIconWidth, null);
                    // The circle uses the route's speeds entry as metres, corrected by the same
                    // latitude factor; speeds must hold a value for every route id.
                    final int radius = (int) (mapView.getProjection().metersToEquatorPixels(activity.speeds.get(id)) * radiusMultiplier);
                    canvas.drawCircle(pixelPoint.x, pixelPoint.y, radius, activity.appState.mapPaints.translucentRedPaint);
                }
            }
        }
        // Returning true asks the map view to call draw again right away.
        super.draw(canvas, mapView, shadow);
        return true;
    }

    @Override
    public boolean onTap(final GeoPoint geoPoint, final MapView mapView) {
        // Above zoom level 16 a tap sets the point for the mode-2 pin; at 16 or below it centres
        // on the tap and zooms in one level, for example from 14 to 15. This runs in every work
        // mode and consumes the tap.
        final int zoom = activity.mapView.getZoomLevel();
        if (zoom > 16) {
            activity.currentPoint = geoPoint;
        } else {
            activity.mapController.setCenter(geoPoint);
            activity.mapController.setZoom(zoom + 1);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e, final MapView mapView) {
        // adds a point on double tap
        final boolean pointMode = activity.appState.workMode == 1;
        if (pointMode) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    final long time = System.currentTimeMillis();
                    // A press within the platform double-tap timeout of the previous release
                    // counts as a double tap; the touch point is turned into degrees, so
                    // latitudeE6 59912345 becomes 59.912345, and passed to findNearest.
                    if (time - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                        final GeoPoint point = mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
                        activity.appState.pointTracker.findNearest((float) (point.getLatitudeE6() / 1e6), (float) (point.getLongitudeE6() / 1e6));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    lastTapTime = System.currentTimeMillis();
                    break;
            }
        }
        // Returning false lets the event carry on to the map's own handling.
        return false;
    }
}
