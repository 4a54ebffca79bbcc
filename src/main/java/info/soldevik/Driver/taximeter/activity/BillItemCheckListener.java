/*
 * Copies each checkbox toggle in the services dialog into activity.selectedServices at the item's
 * position, which BillRecalcListener later passes to the calculator.
 */
package info.soldevik.Driver.taximeter.activity;

import android.content.DialogInterface;

class BillItemCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    final DetailBillActivity activity;

    BillItemCheckListener(final DetailBillActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which,
                        final boolean isChecked) {
        activity.selectedServices[which] = isChecked;
    }
}
