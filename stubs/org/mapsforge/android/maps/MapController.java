// Stand-in for mapsforge 0.3's MapController (written from the app's calls).
package org.mapsforge.android.maps;

import org.mapsforge.core.GeoPointOsm;

public final class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPointOsm point) {
		mapView.setCenter(point.getLatitude(), point.getLongitude());
	}

	public void setZoom(int zoomLevel) {
		mapView.setZoom(zoomLevel);
	}
}
