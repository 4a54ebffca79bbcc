// Stand-in for mapsforge 0.3's MapView (written from the app's calls): it renders no map tiles.
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mapsforge.core.GeoPointOsm;
import org.mapsforge.core.MapPosition;
import org.mapsforge.core.MercatorProjection;
import org.mapsforge.android.maps.overlay.Overlay;

/**
 * Keeps a centre and zoom level, projects with Web Mercator (256 px tiles), draws a plain
 * background under the overlays, pans on drag and hands single and double taps to the overlays.
 */
public class MapView extends ViewGroup implements Projection {
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final ZoomControls zoomControls;
	private final GestureDetector gestures;
	private volatile double centerLatitude, centerLongitude;
	private volatile byte zoomLevel = 1;

	/**
	 * Any Context is accepted here, unlike mapsforge's MapView, which throws
	 * IllegalArgumentException unless the context is a MapActivity.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(v -> setZoom(zoomLevel + 1));
		zoomControls.setOnZoomOutClickListener(v -> setZoom(zoomLevel - 1));
		zoomControls.setVisibility(GONE);
		addView(zoomControls);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				setCenter(MercatorProjection.pixelYToLatitude(originY() + getHeight() / 2.0 + dy, zoomLevel),
						MercatorProjection.pixelXToLongitude(originX() + getWidth() / 2.0 + dx, zoomLevel));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				GeoPointOsm p = fromPixels((int) e.getX(), (int) e.getY());
				for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(p, MapView.this); i--);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				for (Overlay overlay : overlays) overlay.onDoubleTap(e);
				return true;
			}
		});
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return this;
	}

	public MapPosition getMapPosition() {
		return new MapPosition(new GeoPointOsm(centerLatitude, centerLongitude), zoomLevel);
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls.setVisibility(on ? VISIBLE : GONE);
	}

	/** No renderer: the map file is not read and no tiles are drawn. */
	public void setMapFile(File mapFile) {
	}

	/** No renderer, so there are no map labels to scale. */
	public void setTextScale(float textScale) {
	}

	void setCenter(double latitude, double longitude) {
		centerLatitude = MercatorProjection.clipLatitude(latitude);
		centerLongitude = MercatorProjection.clipLongitude(longitude);
		postInvalidate();
	}

	void setZoom(int zoom) {
		zoomLevel = (byte) Math.max(1, Math.min(zoom, 20));
		postInvalidate();
	}

	/** World pixel x of the view's left edge. */
	private double originX() {
		return MercatorProjection.longitudeToPixelX(centerLongitude, zoomLevel) - getWidth() / 2.0;
	}

	/** World pixel y of the view's top edge. */
	private double originY() {
		return MercatorProjection.latitudeToPixelY(centerLatitude, zoomLevel) - getHeight() / 2.0;
	}

	@Override
	public Point toPixels(GeoPointOsm in, Point out) {
		if (out == null) out = new Point();
		out.x = (int) (MercatorProjection.longitudeToPixelX(in.getLongitude(), zoomLevel) - originX());
		out.y = (int) (MercatorProjection.latitudeToPixelY(in.getLatitude(), zoomLevel) - originY());
		return out;
	}

	@Override
	public GeoPointOsm fromPixels(int x, int y) {
		return new GeoPointOsm(MercatorProjection.pixelYToLatitude(originY() + y, zoomLevel),
				MercatorProjection.pixelXToLongitude(originX() + x, zoomLevel));
	}

	@Override
	public float metersToPixels(float meters, byte zoom) {
		return (float) (meters / MercatorProjection.groundResolution(centerLatitude, zoom));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(238, 236, 230));
		for (Overlay overlay : overlays) overlay.draw(canvas, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (isEnabled()) gestures.onTouchEvent(e);
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		measureChildren(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = zoomControls.getMeasuredWidth(), h = zoomControls.getMeasuredHeight();
		zoomControls.layout((r - l - w) / 2, b - t - h, (r - l + w) / 2, b - t);
	}
}
