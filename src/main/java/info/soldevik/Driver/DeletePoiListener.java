/*
 * Positive-button handler of the delete-point dialog: it removes the point at the list index
 * captured when the dialog was built, calling through the owner's activity.
 */
package info.soldevik.Driver;

import android.content.DialogInterface;

class DeletePoiListener implements DialogInterface.OnClickListener {
    final LocPickingListener owner;
    final int index;

    DeletePoiListener(final LocPickingListener owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        owner.activity.removePoi(index);
    }
}
