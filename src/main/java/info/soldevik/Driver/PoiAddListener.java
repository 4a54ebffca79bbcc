/*
 * Confirm handler for the add-point dialog: it reads the name typed in the dialog view and, if the
 * name is not blank after trimming, saves the current map point under that name.
 */
package info.soldevik.Driver;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class PoiAddListener implements DialogInterface.OnClickListener {
    final DriverMapActivityOSM activity;
    final View view;

    PoiAddListener(final DriverMapActivityOSM activity, final View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        final String name = ((EditText) view.findViewById(R.id.POINameET)).getText().toString().trim();
        // A name made only of spaces trims to empty, so nothing is stored and no update is posted.
        if (name.length() > 0) {
            // Stores the current point's latitude and longitude narrowed to float, then notifies POI
            // listeners.
            activity.appState.pointList.add(name, (float) activity.currentPoint.getLatitude(), (float) activity.currentPoint.getLongitude());
            activity.appState.postUpdate(UpdateEvent.POI);
        }
    }
}
