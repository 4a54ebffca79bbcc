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
		if (handler.activity.service.getClient() != null) {
			handler.activity.service.getClient().prepareArchive();
			handler.activity.service.getClient().loadArchive(handler.activity.archiveList, handler.activity);
		}
	}
}
