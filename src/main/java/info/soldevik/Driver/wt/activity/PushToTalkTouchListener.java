package info.soldevik.Driver.wt.activity;

import android.view.MotionEvent;
import android.view.View;

// event button press/release
class PushToTalkTouchListener implements View.OnTouchListener {
	
	final WTPrivateChannelActivity activity;

	PushToTalkTouchListener(WTPrivateChannelActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only press and release (or a cancelled gesture) are handled. Other actions return false.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.startTalking();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activity.stopTalking();
			return true;
		}
		return false;
	}
}
