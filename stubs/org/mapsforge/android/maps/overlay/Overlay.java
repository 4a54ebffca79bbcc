// Stand-in for mapsforge 0.3's overlay.Overlay (written from the app's calls).
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import org.mapsforge.core.GeoPointOsm;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;

public abstract class Overlay {
	/** The view that last drew this overlay; requestRedraw invalidates it. */
	private volatile MapView mapView;

	protected abstract void drawOverlayBitmap(Canvas canvas, Point drawPosition, Projection projection, byte drawZoomLevel);

	public boolean onTap(GeoPointOsm geoPoint, MapView mapView) {
		return false;
	}

	/** Called by MapView on a double tap. */
	public void onDoubleTap(MotionEvent e) {
	}

	/** Safe from any thread. */
	public final void requestRedraw() {
		MapView view = mapView;
		if (view != null) view.postInvalidate();
	}

	/** Called by MapView on every draw, on the UI thread. */
	public final void draw(Canvas canvas, MapView mapView) {
		this.mapView = mapView;
		drawOverlayBitmap(canvas, new Point(), mapView.getProjection(), mapView.getMapPosition().zoomLevel);
	}
}
