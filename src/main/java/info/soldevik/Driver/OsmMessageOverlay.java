package info.soldevik.Driver;

import android.graphics.Canvas;
import android.graphics.Point;

import org.mapsforge.android.maps.c.a_2;
import org.mapsforge.android.maps.o;

final class OsmMessageOverlay extends a_2 {
    final DriverMapActivityOSM activity;

    OsmMessageOverlay(final DriverMapActivityOSM activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void a(final Canvas canvas, final Point point, final o projection, final byte i) {
        // While not ready, the whole canvas is covered and the loading text is drawn at its
        // centre. There is no shadow-pass check here.
        if (!activity.appState.ready) {
            canvas.drawPaint(activity.appState.palette.backgroundPaint);
            canvas.drawText(activity.loadingText, canvas.getWidth() / 2, canvas.getHeight() / 2, activity.appState.palette.otherPaint);
        }
    }
}
