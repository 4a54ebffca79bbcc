/*
 * Turns talk messages into the sound screen's state. Code 1 re-enables the talk button and clears
 * talking. Code 2 sets talking, plays the talk sound and lights the indicator green. Errors -1 and
 * 403 show a toast and clear talking, and other codes are ignored.
 */
package info.soldevik.Driver.wt.activity;

import android.os.Handler;
import android.os.Message;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.RadioUtils;

class SoundSettingsHandler implements Handler.Callback {

	final WTSoundSettingsActivity activity;
	
	SoundSettingsHandler(WTSoundSettingsActivity act)
	{
		activity = act;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		ClientState settings = activity.clientState;
		
		switch (msg.what)
		{
			case -1: // network error
				RadioUtils.showToast(activity.getApplicationContext(), R.string.errNetworkError);
				activity.talking = false;
				break;
				
			case 1:
				activity.talkButton.setEnabled(true);
				activity.talking = false;
				break;
				
			case 2:
				activity.talking = true;
				// A missing soundPool or a talkSoundId of -1 skips the sound.
				if (settings.soundPool != null && settings.talkSoundId != -1)
				{
					// Full volume on both channels, priority 0, no loop, normal rate.
					settings.soundPool.play(settings.talkSoundId, 1, 1, 0, 0, 1);
				}
				activity.setIndicator(IndicatorColor.GREEN);
				break;
				
			case 3:
				switch (msg.arg1)
				{
					// Only arg1 of 3 clears talking; other sub-codes change nothing.
					case 3:
						activity.talking = false;
						break;
				}
				break;
				
			case 403: // forbidden
				RadioUtils.showToast(activity.getApplicationContext(), R.string.errForbidden);
				activity.talking = false;
				break;
		}
		return true;
	}
}
