/*
 * Selects the last row of the archive list view so the newest call shows; with an empty list the
 * position passed is -1.
 */
package info.soldevik.Driver.wt.activity;

class ListScrollRunnable implements Runnable {

	final ArchiveListHandler handler;
	
	ListScrollRunnable(ArchiveListHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		handler.activity.archiveListView.setSelection(handler.activity.archiveListView.getCount() - 1);
	}
}
