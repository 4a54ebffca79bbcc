/*
 * Handles the POI name dialog's button. It trims the text typed in POINameET, and if the result is
 * not empty it adds a named point at the map's currentPoint and posts a POI update.
 */
package info.soldevik.Driver;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class PoiNameDialogListener implements DialogInterface.OnClickListener {
	final DriverMapActivityGM map;
	final View dialogView;

	PoiNameDialogListener(DriverMapActivityGM m, View v) {
		map = m;
		dialogView = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String pointName = ((EditText) dialogView.findViewById(R.id.POINameET)).getText()
				.toString().trim();
		// A name that is empty or only whitespace is dropped, and no update is posted.
		if (pointName.length() > 0) {
			// Coordinates are stored in microdegrees, so they are divided by 1E6. For example,
			// 59950000 becomes 59.95 degrees, which is then narrowed to float.
			map.appState.pointList
					.add(pointName, (float) (map.currentPoint.getLatitudeE6() / 1E6),
							(float) (map.currentPoint.getLongitudeE6() / 1E6));
			map.appState.postUpdate(UpdateEvent.POI);
		}
	}
}
