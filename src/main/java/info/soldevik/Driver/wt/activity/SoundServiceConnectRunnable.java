package info.soldevik.Driver.wt.activity;

/**
 * Connects the shared client connection for this activity; getConnection must not return null.
 */
class SoundServiceConnectRunnable implements Runnable {

	final WTSoundSettingsActivity activity;
	
	SoundServiceConnectRunnable(WTSoundSettingsActivity act)
	{
		activity = act;
	}
	
	@Override
	public void run() {
		activity.clientState.getRoomManager().openEchoRoom(activity);
	}
}
