/*
 * Handles the free or paid pause choice. It marks the tracker stopped, with the second flag true
 * only for the paid item (which 1), then opens ShowPauseDialog with request code 2. An OK result
 * from that dialog clears the stop in TaximeterActivity.onActivityResult.
 */
package info.soldevik.Driver.taximeter.activity;

import android.content.DialogInterface;
import android.content.Intent;

class PauseChoiceListener implements DialogInterface.OnClickListener{
        final TaximeterActivity activity;

        PauseChoiceListener(final TaximeterActivity act) {
            this.activity = act;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            activity.state.getGpsTracker().setStopped(activity.pauseToggle.isChecked(),which>0);

            final Intent intent = new Intent(activity.getApplicationContext(), ShowPauseDialog.class);
            intent.putExtra("startValue",System.currentTimeMillis());
            intent.putExtra("pauseType",which==0);
            activity.startActivityForResult(intent,2);

            // Keeps onResume from opening a second pause dialog.
            activity.allowToStart = false;

            dialog.dismiss();
        }
    }
