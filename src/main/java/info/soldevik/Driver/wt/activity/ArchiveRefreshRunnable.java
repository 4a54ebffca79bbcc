package info.soldevik.Driver.wt.activity;

import info.soldevik.Driver.wt.CallTimer;

class ArchiveRefreshRunnable implements Runnable {

	final WTArchiveActivity activity;
	
	ArchiveRefreshRunnable(WTArchiveActivity act)
	{
		activity = act;
	}
	/**
	 * Updates the playing item's countdown and reschedules itself every 200 ms. It stops when
	 * nothing plays (-1) or there is no connection.
	 */
	@Override
	public void run() {

		if (activity.clientState.getConnection() != null) {
			int index = activity.clientState.getConnection().getPlayingIndex();
			
			if (index != -1)
			{
				((CallTimer)activity.archiveListView.getAdapter().getItem(index)).updateRemaining();
				
				activity.archiveAdapter.notifyDataSetChanged();
				activity.refreshHandler.schedule(this, 200);
			}
		}
	}
}
