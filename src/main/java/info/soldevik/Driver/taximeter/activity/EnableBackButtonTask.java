/*
 * Sleeps five seconds on the thread that runs it, then makes the back button clickable through
 * runOnUiThread; if the sleep is interrupted, the button stays unclickable.
 */
package info.soldevik.Driver.taximeter.activity;

import info.soldevik.Driver.R;

class EnableBackButtonTask implements Runnable {
    final DetailBillActivity activity;

    EnableBackButtonTask(final DetailBillActivity act) {
        this.activity = act;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000);

            activity.runOnUiThread(() -> activity.findViewById(R.id.btnBack).setClickable(true));
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
    }
}
