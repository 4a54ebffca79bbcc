/*
 * Asks the room manager for the active room's archive at the moment in selectedTime, with replies
 * going to archiveHandler; getRoomManager must not return null here.
 */
package info.soldevik.Driver.wt.activity;

class ArchiveLoadRunnable implements Runnable {

	final WTArchiveActivity activity;
	
	ArchiveLoadRunnable(WTArchiveActivity act)
	{
		activity = act;
	}
	
	@Override
	public void run() {
		activity.clientState.getRoomManager().requestArchiveForDate(activity.clientState.getRoomManager().getActiveRoomId(),
				activity.selectedTime.getTime(), 
				activity.archiveHandler);
	}
}
