package info.soldevik.Driver.wt.activity;

import android.os.Message;

/**
 * Started when a private call is accepted; it hands the call to the work screen and finishes the
 * user list activity.
 */
class ChannelJoinRunnable implements Runnable {

	final PrivateReplyReceiver receiver;
	final int channelNum;
	
	ChannelJoinRunnable(PrivateReplyReceiver rcvr, int ch)
	{
		receiver = rcvr;
		channelNum = ch;
	}
	
	@Override
	public void run() {
		Message msg = new Message();
		// Code 4, with the channel number in arg1: the work screen opens the private channel.
		msg.what = 4;
		msg.arg1 = channelNum;
		if (receiver.activity.clientState.workScreen != null)
			receiver.activity.clientState.workScreen.update(null, msg);

		receiver.activity.finish();
	}
}
