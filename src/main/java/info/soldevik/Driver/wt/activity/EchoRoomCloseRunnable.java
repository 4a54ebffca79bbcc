package info.soldevik.Driver.wt.activity;

/**
 * Closes the echo room for the channel it came from; getRoomManager must not return null.
 */
class EchoRoomCloseRunnable implements Runnable {

	final WTSoundSettingsActivity activity;
	
	EchoRoomCloseRunnable(WTSoundSettingsActivity act)
	{
		activity = act;
	}
	
	@Override
	public void run() {
		activity.clientState.getRoomManager().closeChannel();
	}
}
