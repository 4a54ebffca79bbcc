package info.soldevik.Driver.wt.activity;

/**
 * Disconnects the shared client connection; getConnection must not return null.
 */
class SoundServiceDisconnectRunnable implements Runnable {

	final WTSoundSettingsActivity activity;
	
	SoundServiceDisconnectRunnable(WTSoundSettingsActivity act)
	{
		activity = act;
	}
	
	@Override
	public void run() {
		activity.clientState.getRoomManager().closeChannel();
	}
}
