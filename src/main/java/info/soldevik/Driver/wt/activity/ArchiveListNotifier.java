package info.soldevik.Driver.wt.activity;

/**
 * prepareArchive must run before loadArchive. Both are skipped when the service has no client.
 */
class ArchiveListNotifier implements Runnable {
	
	final ArchiveListHandler handler;

	ArchiveListNotifier(ArchiveListHandler handler) {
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
