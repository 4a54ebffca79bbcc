package info.soldevik.Driver.wt.activity;

import android.os.Message;

/**
 * Started when a private call is accepted; it finishes the user list activity.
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
		// the message is built but never sent
		Message msg = new Message();
		// Code 4, with the channel number in arg1.
		msg.what = 4;
		msg.arg1 = channelNum;

		receiver.activity.finish();
	}
}
