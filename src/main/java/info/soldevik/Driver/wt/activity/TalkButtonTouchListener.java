/*
 * Push-to-talk: a press calls onTalkButtonDown then startTalkRequest, and a release or cancelled
 * gesture calls onTalkButtonUp. Other actions, such as moves, return false and are not consumed.
 */
package info.soldevik.Driver.wt.activity;

import android.view.MotionEvent;
import android.view.View;

class TalkButtonTouchListener implements View.OnTouchListener {

	final WTSoundSettingsActivity activity;
	
	TalkButtonTouchListener(WTSoundSettingsActivity act)
	{
		activity = act;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		boolean result = true;
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				activity.onTalkButtonDown();
				activity.startTalkRequest();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				activity.onTalkButtonUp();
				break;
			default:
				result = false;
				break;
		}
		
		return result;
	}
	
}
