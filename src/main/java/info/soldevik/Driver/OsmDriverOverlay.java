/*
 * Draws the driver layer on a Mapsforge map, with content picked by the shared work mode, then the
 * current position, the enabled radius rings and each route with an end icon and a speed-sized
 * circle. Markers are swapped in by setMarkers under a lock, and drawing reads them through the
 * same lock. A double tap in mode 1 asks the point tracker for the nearest point, and a tap in
 * mode 2 either picks the pin point or zooms in.
 */
package info.soldevik.Driver;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Map;

import org.mapsforge.core.GeoPointOsm;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.android.maps.overlay.Overlay;

import info.soldevik.Driver.order.OsmPoint;

final class OsmDriverOverlay extends Overlay {
    final DriverMapActivityOSM activity;
    /**
     * Scratch points reused for every projection; pixelPointNext holds the start of each route
     * segment.
     */
    private final Point pixelPoint = new Point();
    private final Point pixelPointNext = new Point();
    /**
     * These are parallel arrays, with labels[i] captioning points[i] and otherLabels[i] captioning
     * otherPoints[i]; they start empty so drawing works before setMarkers is called.
     */
    private GeoPointOsm[] points = new GeoPointOsm[0];
    private String[] labels = new String[0];
    private GeoPointOsm[] otherPoints = new GeoPointOsm[0];
    private String[] otherLabels = new String[0];
    /**
     * Guards the four marker array references as one group.
     */
    private final Object lock = new Object();

    OsmDriverOverlay(final DriverMapActivityOSM activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void drawOverlayBitmap(final Canvas canvas, final Point point, final Projection projection, final byte zoomLevel) {
        switch (activity.appState.workMode) {
            case 0:
                final GeoPointOsm[] pts;
                final String[] labs;
                final GeoPointOsm[] otherPts;
                final String[] otherLabs;
                // Takes a consistent snapshot of the four arrays, then draws outside the lock.
                synchronized (lock) {
                    pts = points;
                    labs = labels;
                    otherPts = otherPoints;
                    otherLabs = otherLabels;
                }
                // Each label sits 13 pixels above a 10-pixel circle, and an empty label draws only
                // the circle; labs must be at least as long as pts.
                for (int i1 = 0; i1 < pts.length; i1++) {
                    projection.toPixels(pts[i1], pixelPoint);
                    final String label = labs[i1];
                    if (label.length() != 0) {
                        canvas.drawText(label, pixelPoint.x, pixelPoint.y - 13, activity.appState.mapPaints.greenTextPaint);
                    }
                    canvas.drawCircle(pixelPoint.x, pixelPoint.y, 10, activity.appState.mapPaints.greenTextPaint);
                }
                for (int i1 = 0; i1 < otherPts.length; i1++) {
                    projection.toPixels(otherPts[i1], pixelPoint);
                    final String label = otherLabs[i1];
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
                    // Values are cast to OsmPoint, and each one gets its date 23 pixels above a
                    // 20-pixel circle in its type's paint.
                    for (final Object point1 : activity.appState.pointTracker.getPoints(typeIndex).values()) {
                        projection.toPixels(((OsmPoint) point1).getMapPoint(), pixelPoint);
                        canvas.drawText(((OsmPoint) point1).getDate(), pixelPoint.x, pixelPoint.y - 23, paint);
                        canvas.drawCircle(pixelPoint.x, pixelPoint.y, 20, paint);
                    }
                }
                break;
            case 2:
                // In mode 2 the pin bitmap is offset by mapCenterX and mapCenterY from the picked
                // point.
                projection.toPixels(activity.currentPoint, pixelPoint);
                canvas.drawBitmap(activity.appState.mapPaints.pointBitmap, pixelPoint.x - activity.mapCenterX, pixelPoint.y - activity.mapCenterY, null);
                break;
        }

        // draws current location; is drawn always
        projection.toPixels(activity.getCurrentLocation(), pixelPoint);
        canvas.drawBitmap(activity.appState.mapPaints.currentPositionBitmap, pixelPoint.x - activity.appState.mapPaints.halfIconWidth, pixelPoint.y - activity.appState.mapPaints.halfIconWidth, null);

        // draws radiuses
        for (int radiusIndex = 0; radiusIndex < 5; radiusIndex++) {
            // Only slots whose spareFlags entry is set are drawn, each with the stroke paint of
            // the same index; no extra latitude factor is applied here.
            if (activity.appState.spareFlags[radiusIndex]) {
                // radiusValues are scaled by 500, for example 2 becomes 1000. The zoomLevel is passed
                // through unchanged.
                final int radius = (int) projection.metersToPixels((float) (activity.appState.radiuses[radiusIndex] * 500), zoomLevel);
                canvas.drawCircle(pixelPoint.x, pixelPoint.y, radius, activity.appState.mapPaints.strokePaints[radiusIndex]);
            }
        }

        // draws routes
        for (final Map.Entry<Integer, ArrayList<GeoPointOsm>> entry : activity.routePoints.entrySet()) {
            final Integer id = entry.getKey();
            final ArrayList<GeoPointOsm> route = entry.getValue();
            // A route of n points gives n-1 lines; a single-point route draws no line but still
            // gets the end icon and circle.
            for (int j = 0; j < route.size() - 1; j++) {
                projection.toPixels(route.get(j), pixelPointNext);
                projection.toPixels(route.get(j + 1), pixelPoint);
                canvas.drawLine(pixelPointNext.x, pixelPointNext.y, pixelPoint.x, pixelPoint.y, activity.appState.mapPaints.blackPaint);
            }
            if (route.size() > 0) {
                projection.toPixels(route.get(route.size() - 1), pixelPoint);
                canvas.drawBitmap(activity.appState.mapPaints.emergPositionBitmap, pixelPoint.x - activity.appState.mapPaints.halfIconWidth, pixelPoint.y - activity.appState.mapPaints.halfIconWidth, null);
                // speeds must hold an entry for every route id; its value is narrowed to float
                // metres.
                final int radius = (int) projection.metersToPixels(activity.speeds.get(id).floatValue(), zoomLevel);
                canvas.drawCircle(pixelPoint.x, pixelPoint.y, radius, activity.appState.mapPaints.translucentRedPaint);
            }
        }
    }

    @Override
    public void onDoubleTap(final MotionEvent e) {
        // Only in point mode: the touch position becomes a map point whose coordinates are
        // narrowed to float for findNearest.
        if (activity.appState.workMode == 1) {
            final GeoPointOsm point = activity.mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
            activity.appState.pointTracker.findNearest((float) point.getLatitude(), (float) point.getLongitude());
        }
    }

    /**
     * Sets main and other markers.
     * @param points main markers
     * @param labels main labels
     * @param otherPoints other markers
     * @param otherLabels other labels
     */
    void setMarkers(final GeoPointOsm[] points, final String[] labels, final GeoPointOsm[] otherPoints, final String[] otherLabels) {
        // All four references change together, so drawing never pairs new points with old labels.
        synchronized (lock) {
            this.points = points;
            this.labels = labels;
            this.otherPoints = otherPoints;
            this.otherLabels = otherLabels;
        }
    }

    @Override
    public boolean onTap(final GeoPointOsm geoPoint, final MapView mapView) {
        // Taps act only in mode 2. Above zoom 16 the tap sets the pin point and redraws at once;
        // otherwise the map centres on it and zooms in one level, for example from 12 to 13. The
        // tap is consumed in every mode.
        if (activity.appState.workMode == 2) {
            final int zoom = activity.mapView.getMapPosition().zoomLevel;
            if (zoom > 16) {
                activity.currentPoint = geoPoint;
                activity.redrawOverlays();
            } else {
                activity.mapController.setCenter(geoPoint);
                activity.mapController.setZoom(zoom + 1);
            }
        }
        return true;
    }
}
