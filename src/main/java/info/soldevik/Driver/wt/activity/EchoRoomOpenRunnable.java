package info.soldevik.Driver.wt.activity;

/**
 * Opens the echo room for this activity; getRoomManager must not return null.
 */
class EchoRoomOpenRunnable implements Runnable {

	final WTSoundSettingsActivity activity;
	
	EchoRoomOpenRunnable(WTSoundSettingsActivity act)
	{
		activity = act;
	}
	
	@Override
	public void run() {
		activity.clientState.getRoomManager().openEchoRoom(activity);
	}
}
