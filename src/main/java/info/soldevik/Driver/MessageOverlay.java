/*
 * Covers the whole Google map with a grey fill and a centred loading text until the shared state
 * reports it is ready to work, then adds nothing of its own.
 */
package info.soldevik.Driver;

import android.graphics.Canvas;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Displays busy messages over the map.
 */
final class MessageOverlay extends Overlay {
    final DriverMapActivityGM activity;

    MessageOverlay(final DriverMapActivityGM activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean draw(final Canvas canvas, final MapView mapView, final boolean shadow, final long when) {
        if (!shadow && !activity.appState.readyToWork) {
            canvas.drawPaint(activity.appState.mapPaints.greyPaint);
            // The text is anchored at the canvas centre, and its horizontal alignment follows
            // redTextPaint.
            canvas.drawText(activity.loadingText, canvas.getWidth() / 2, canvas.getHeight() / 2, activity.appState.mapPaints.redTextPaint);
        }
        super.draw(canvas, mapView, shadow);
        return true;
    }
}
