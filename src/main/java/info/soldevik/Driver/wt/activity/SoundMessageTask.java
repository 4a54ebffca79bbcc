/*
 * Applies one talk-state message on the sound settings activity and keeps its talking flag in step
 * with it. Errors and a stop event clear the flag, and code 1 also re-enables the talk button.
 * Code 2 sets the flag, plays the talk sound and turns the indicator green. The message arrives as
 * an Object and must be an android Message.
 */
package info.soldevik.Driver.wt.activity;

import android.os.Message;

import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.RadioUtils;

class SoundMessageTask implements Runnable {
	
	final WTSoundSettingsActivity activity;
	final private Object message;
	
	SoundMessageTask(WTSoundSettingsActivity activity, Object message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		Message msg = (Message) message;
		switch (msg.what) {
		case -1:
			RadioUtils.showToast(activity.getApplicationContext(), R.string.errNetworkError);
			activity.talking = false;
			break;
		case 1:
			activity.talkButton.setEnabled(true);
			activity.talking = false;
			break;
		case 2:
			activity.talking = true;
			// A talkSoundId of -1 means no talk sound is loaded, so playback is skipped.
			if ((activity.clientState.soundPool != null) && (activity.clientState.talkSoundId != -1)) {
				activity.clientState.soundPool.play(activity.clientState.talkSoundId, 1, 1, 0, 0, 1);
			}
			activity.setIndicator(IndicatorColor.GREEN);
			break;
		case 3:
			switch (msg.arg1) {
			case 3:
				activity.talking = false;
				break;
			}
			break;
		case 403:
			RadioUtils.showToast(activity.getApplicationContext(), R.string.errForbidden);
			activity.talking = false;
			break;
		}
	}
}
