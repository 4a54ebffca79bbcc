package info.soldevik.Driver.wt.activity;

/**
 * Puts the radio into the private room of the accepted call and shows its events on the private
 * channel screen.
 */
class PrivateRoomEnterRunnable implements Runnable {

	final CallAnswerReceiver receiver;
	final int channelNum;
	
	PrivateRoomEnterRunnable(CallAnswerReceiver receiver, int channelNum) {
		this.receiver = receiver;
		this.channelNum = channelNum;
	}
	
	@Override
	public void run() {
		receiver.activity.clientState.getRoomManager().openPrivateRoom(channelNum, receiver.activity);
	}
}
