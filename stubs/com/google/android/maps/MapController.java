// Stand-in for the Google Maps v1 add-on's MapController (written from the app's calls).
package com.google.android.maps;

public final class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** No animation: the map jumps to the point. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}
}
