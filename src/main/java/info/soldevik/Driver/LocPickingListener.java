/*
 * Handles taps in the point-of-interest list: choosing a row makes that saved point the current
 * location, enables orders and closes the picker, while the delete button asks for confirmation
 * first.
 */
package info.soldevik.Driver;

import android.app.AlertDialog;

import info.soldevik.Driver.gps.NamedPoint;

class LocPickingListener implements ItemActionListener {
    final LocPickingActivity activity;

    LocPickingListener(final LocPickingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextClicked(final int i) {
        // poi chosen
        final NamedPoint poi = activity.state.pointList.points.get(i);
        activity.state.setLocation(poi.latitude, poi.longitude);
        activity.state.enableOrders();
        activity.finish();
    }

    /**
     * Only the Yes button deletes, through DeletePoiListener; No has no listener and just closes
     * the dialog.
     */
    @Override
    public void onCancelClicked(final int i) {
        // poi delete clicked
        new AlertDialog.Builder(activity).setIcon(0).setMessage(activity.getString(R.string.is_del_poi)).
                setPositiveButton(activity.getString(R.string.yes), new DeletePoiListener(this, i)).
                setNegativeButton(activity.getString(R.string.no), null).create().show();
    }
}
