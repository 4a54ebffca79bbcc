/*
 * Greys out the Mapsforge map and shows the loading text at the canvas centre for as long as the
 * shared state is not ready to work.
 */
package info.soldevik.Driver;

import android.graphics.Canvas;
import android.graphics.Point;

import org.mapsforge.android.maps.Projection;
import org.mapsforge.android.maps.overlay.Overlay;

final class OsmMessageOverlay extends Overlay {
    final DriverMapActivityOSM activity;

    OsmMessageOverlay(final DriverMapActivityOSM activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void drawOverlayBitmap(final Canvas canvas, final Point point, final Projection projection, final byte i) {
        // Once readyToWork is set the overlay draws nothing, which leaves the map visible.
        if (!activity.appState.readyToWork) {
            canvas.drawPaint(activity.appState.mapPaints.greyPaint);
            canvas.drawText(activity.loadingText, canvas.getWidth() / 2, canvas.getHeight() / 2, activity.appState.mapPaints.redTextPaint);
        }
    }
}
