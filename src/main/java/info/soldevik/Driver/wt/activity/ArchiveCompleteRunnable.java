/*
 * Leaves the archive through the room manager of the activity's client state, and does nothing
 * when the client state has no room manager.
 */
package info.soldevik.Driver.wt.activity;

class ArchiveCompleteRunnable implements Runnable {
	
	final WTArchiveActivity activity;

	ArchiveCompleteRunnable(WTArchiveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.clientState.getRoomManager() != null) {
			activity.clientState.getRoomManager().leaveArchive();
		}
	}
	
	
}
