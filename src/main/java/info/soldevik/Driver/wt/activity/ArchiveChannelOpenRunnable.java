package info.soldevik.Driver.wt.activity;

/**
 * leaveArchive must run before createArchiveChannel. Both are skipped when the service has no client.
 */
class ArchiveChannelOpenRunnable implements Runnable {
	
	final ArchiveListHandler handler;

	ArchiveChannelOpenRunnable(ArchiveListHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		if (handler.activity.clientState.getRoomManager() != null) {
			handler.activity.clientState.getRoomManager().leaveArchive();
			handler.activity.clientState.getRoomManager().createArchiveChannel(handler.activity.archiveList, handler.activity);
		}
	}
}
