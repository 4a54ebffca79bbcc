// Stand-in for mapsforge 0.3's Projection (written from the app's calls).
package org.mapsforge.android.maps;

import android.graphics.Point;

import org.mapsforge.core.GeoPointOsm;

public interface Projection {
	Point toPixels(GeoPointOsm in, Point out);

	GeoPointOsm fromPixels(int x, int y);

	float metersToPixels(float meters, byte zoom);
}
