/*
 * Turns the receipt held by DetailBillActivity into an outgoing message, depending on which item
 * of the bill's share menu was tapped. Item 0 opens an SMS composer with the selected tariff and
 * the total. Item 1 builds a plain-text email listing every receipt row and opens a mail-app
 * chooser. Both read activity.receiptData and activity.receiptRows as they stand at click time, so
 * a recalculation done before sharing is what gets sent.
 */
package info.soldevik.Driver.taximeter.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import info.soldevik.Driver.R;

import java.util.Calendar;
import java.util.HashMap;

class BillActionListener implements DialogInterface.OnClickListener {
    final DetailBillActivity activity;

    BillActionListener(final DetailBillActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // which is the index of the tapped menu item; any value other than 0 or 1 only dismisses
        // the dialog.
        switch (which) {
            case 0:
                final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("vnd.android-dir/mms-sms");
                // The body is the two string prefixes, a space, the spinner's current item, a
                // colon and the total, so tariff "Day" with total 350 ends in "Day:350".
                sendIntent.putExtra("sms_body",
                        activity.getString(R.string.sms1)
                                + activity.getString(R.string.msgWhatTarrif) + " "
                                + activity.tariffSpinner.getSelectedItem() + ":"
                                + activity.receiptData.get("totalMoney"));
                // Any exception from starting the composer, not only a missing handler, becomes a
                // toast, so the dialog still closes.
                try {
                    activity.startActivity(sendIntent);
                } catch (final Exception e) {
                    Toast.makeText(activity.getApplicationContext(), R.string.errSmsService, Toast.LENGTH_LONG).show();
                }
                break;

            case 1:// отправить отчет
                final String subject = activity.getString(R.string.lblEmailBillSubj)
                        + " "
                        + activity.dateFormat.format(Calendar.getInstance().getTime());
                String msg = activity.getString(R.string.msgTitleEmail) + "\n";

                // Each row adds one "what: howmuch" line, so a receipt with no rows yields just
                // the title, separator and total.
                for (final HashMap<String, Object> row : activity.receiptRows) {
                    msg = msg + row.get("what") + ": " + row.get("howmuch") + "\n";
                }
                msg = msg + "---------\n" + activity.getString(R.string.msgTotalCost)
                        + activity.receiptData.get("totalMoney");

                final Intent emailIntent = new Intent(Intent.ACTION_SEND);

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
                emailIntent.setType("message/rfc822");
                try {
                    // Wrapping the intent in createChooser makes the user pick the mail app each
                    // time instead of using a default.
                    activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.lblTitleMailAgent)));
                } catch (final ActivityNotFoundException ex) {
                    Toast.makeText(activity.getApplicationContext(), R.string.errEmailService,
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Runs after either branch, including when starting the activity failed.
        dialog.dismiss();
    }
}
