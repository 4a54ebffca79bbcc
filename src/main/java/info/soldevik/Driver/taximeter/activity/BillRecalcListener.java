/*
 * Rebuilds the receipt from the current trip with the checked services, stores it in
 * activity.receiptData for the share actions, then redraws it and closes the dialog.
 */
package info.soldevik.Driver.taximeter.activity;

import android.content.DialogInterface;

// пересчитать
class BillRecalcListener implements
        DialogInterface.OnClickListener {
    final DetailBillActivity activity;

    BillRecalcListener(final DetailBillActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.receiptData = activity.state.getGpsTracker().getCalculator().describe(activity.state.getGpsTracker().getTrip(), activity.selectedServices);

        activity.showReceipt(activity.receiptData);
        dialog.dismiss();
    }
}
