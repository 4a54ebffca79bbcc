package info.soldevik.Driver;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.List;
import java.util.Map;

import org.mapsforge.a.b_2;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.c.a_2;
import org.mapsforge.android.maps.o;

import info.soldevik.Driver.markers.MapPointOsm;

final class OsmDriverOverlay extends a_2 {
    final DriverMapActivityOSM activity;
    private final Point pixelPoint = new Point();
    private final Point pixelPointNext = new Point();
    private b_2[] points = new b_2[0];
    private String[] labels = new String[0];
    private b_2[] otherPoints = new b_2[0];
    private String[] otherLabels = new String[0];
    private final Object lock = new Object();

    OsmDriverOverlay(final DriverMapActivityOSM activity) {
        super();
        this.activity = activity;
    }

    /**
     * Same drawing order and marker rules as the Google Maps overlay, with no shadow-pass flag and
     * no latitude correction.
     */
    @Override
    protected void a(final Canvas canvas, final Point point, final o projection, final byte i) {
        switch (activity.appState.mode) {
            case 0:
                final b_2[] pts;
                final String[] labs;
                final b_2[] otherPts;
                final String[] otherLabs;
                // Takes the four references together so that a concurrent setMarkers() cannot pair
                // new points with old labels.
                synchronized (lock) {
                    pts = points;
                    labs = labels;
                    otherPts = otherPoints;
                    otherLabs = otherLabels;
                }
                for (int i1 = 0; i1 < pts.length; i1++) {
                    projection.a(pts[i1], pixelPoint);
                    final String label = labs[i1];
                    if (label.length() != 0) {
                        canvas.drawText(label, pixelPoint.x, pixelPoint.y - 13, activity.appState.palette.pointPaint);
                    }
                    canvas.drawCircle(pixelPoint.x, pixelPoint.y, 10, activity.appState.palette.pointPaint);
                }
                for (int i1 = 0; i1 < otherPts.length; i1++) {
                    projection.a(otherPts[i1], pixelPoint);
                    final String label = otherLabs[i1];
                    if (label.length() != 0) {
                        canvas.drawText(label, pixelPoint.x, pixelPoint.y - 13, activity.appState.palette.otherPaint);
                    }
                    canvas.drawCircle(pixelPoint.x, pixelPoint.y, 10, activity.appState.palette.otherPaint);
                }
                break;
            case 1:
                // one paint per point type
                for (int typeIndex = 0; typeIndex < 5; typeIndex++) {
                    final Paint paint = activity.appState.palette.typePaints[typeIndex];
                    for (final MapPointOsm point1 : activity.appState.pointStore.getPoints(typeIndex).values()) {
                        projection.a(point1.getMapPoint(), pixelPoint);
                        canvas.drawText(point1.getDate(), pixelPoint.x, pixelPoint.y - 23, paint);
                        canvas.drawCircle(pixelPoint.x, pixelPoint.y, 20, paint);
                    }
                }
                break;
            case 2:
                projection.a(activity.currentPoint, pixelPoint);
                canvas.drawBitmap(activity.appState.palette.pinBitmap, pixelPoint.x - activity.mapCenterX, pixelPoint.y - activity.mapCenterY, null);
                break;
        }

        // draws current location; is drawn always
        projection.a(activity.getCurrentLocation(), pixelPoint);
        canvas.drawBitmap(activity.appState.palette.locationBitmap, pixelPoint.x - activity.appState.palette.bitmapHalfSize, pixelPoint.y - activity.appState.palette.bitmapHalfSize, null);

        // draws radiuses
        for (int radiusIndex = 0; radiusIndex < 5; radiusIndex++) {
            if (activity.appState.radiusEnabled[radiusIndex]) {
                // radiusValues are scaled by 500, for example 2 becomes 1000. The byte i is passed
                // through unchanged.
                final int radius = (int) projection.a((float) (activity.appState.radiusValues[radiusIndex] * 500), i);
                canvas.drawCircle(pixelPoint.x, pixelPoint.y, radius, activity.appState.palette.radiusPaints[radiusIndex]);
            }
        }

        // draws routes
        for (final Map.Entry<Integer, List<b_2>> entry : activity.routePoints.entrySet()) {
            final Integer id = entry.getKey();
            final List<b_2> route = entry.getValue();
            // Draws one segment per consecutive pair. A route with one point gets only the end
            // marker, and an empty route draws nothing.
            for (int j = 0; j < route.size() - 1; j++) {
                projection.a(route.get(j), pixelPointNext);
                projection.a(route.get(j + 1), pixelPoint);
                canvas.drawLine(pixelPointNext.x, pixelPointNext.y, pixelPoint.x, pixelPoint.y, activity.appState.palette.routePaint);
            }
            if (route.size() > 0) {
                projection.a(route.get(route.size() - 1), pixelPoint);
                canvas.drawBitmap(activity.appState.palette.routeEndBitmap, pixelPoint.x - activity.appState.palette.bitmapHalfSize, pixelPoint.y - activity.appState.palette.bitmapHalfSize, null);
                // speeds must hold a value for every route id, because floatValue() is called on
                // it.
                final int radius = (int) projection.a(activity.speeds.get(id).floatValue(), i);
                canvas.drawCircle(pixelPoint.x, pixelPoint.y, radius, activity.appState.palette.speedPaint);
            }
        }
    }

    @Override
    public void a(final MotionEvent e) {
        // In mode 1 every such event adds a point, with no double-tap check here.
        if (activity.appState.mode == 1) {
            final b_2 point = activity.mapView.getProjection().a((int) e.getX(), (int) e.getY());
            activity.appState.pointStore.addPoint((float) point.a(), (float) point.b());
        }
    }

    /**
     * Sets main and other markers.
     * @param points main markers
     * @param labels main labels
     * @param otherPoints other markers
     * @param otherLabels other labels
     */
    void setMarkers(final b_2[] points, final String[] labels, final b_2[] otherPoints, final String[] otherLabels) {
        synchronized (lock) {
            this.points = points;
            this.labels = labels;
            this.otherPoints = otherPoints;
            this.otherLabels = otherLabels;
        }
    }

    @Override
    public boolean a(final b_2 geoPoint, final MapView mapView) {
        // Taps act only in mode 2 but are consumed in every mode.
        if (activity.appState.mode == 2) {
            final int zoom = activity.mapView.getMapPosition().c();
            // Above zoom 16 the tap picks the point and redraws. Otherwise it centres there and
            // zooms in one step.
            if (zoom > 16) {
                activity.currentPoint = geoPoint;
                activity.redrawOverlays();
            } else {
                activity.mapController.a(geoPoint);
                activity.mapController.a(zoom + 1);
            }
        }
        return true;
    }
}
