/*
 * Applies private channel status messages to the activity's views: code 1 shows the entering text,
 * 2 turns the background red and 3 reports a member event.
 */
package info.soldevik.Driver.wt.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import info.soldevik.Driver.R;

class ChannelStatusHandler implements Handler.Callback {
	
	final WTPrivateChannelActivity activity;

	ChannelStatusHandler(WTPrivateChannelActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.statusText.setText(R.string.msgEnterToChannel);
			break;
		case 2:
			activity.backgroundView.setBackgroundColor(Color.RED);
			break;
		case 3: // channel member event
			// arg1 picks the event: 0 join, 1 leave and 2 speaking, each followed by msg.obj as
			// the name; 3 clears the text.
			switch (msg.arg1) {
			case 0:
				activity.statusText.setText(activity.getString(R.string.msgJoin) + ": " + msg.obj);
				break;
			case 1:
				activity.statusText.setText(activity.getString(R.string.msgLeaveChannel) + ": " + msg.obj);
				break;
			case 2:
				activity.statusText.setText(activity.getString(R.string.msgSpeak) + ": " + msg.obj);
				break;
			case 3:
				activity.statusText.setText("");
				break;
			}
			break;
		}
		return true;
	}
}
