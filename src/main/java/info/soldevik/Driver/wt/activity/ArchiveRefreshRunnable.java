/*
 * Ticks the playing archive row: while the room manager reports a position other than -1, it
 * updates that CallTimer's remaining time and redraws the list.
 */
package info.soldevik.Driver.wt.activity;

import info.soldevik.Driver.radio.CallTimer;

class ArchiveRefreshRunnable implements Runnable {

	final WTArchiveActivity activity;
	
	ArchiveRefreshRunnable(WTArchiveActivity act)
	{
		activity = act;
	}
	@Override
	public void run() {

		if (activity.clientState.getRoomManager() != null) {
			int index = activity.clientState.getRoomManager().getArchivePosition();
			
			if (index != -1)
			{
				((CallTimer)activity.archiveListView.getAdapter().getItem(index)).updateRemaining();
				
				activity.archiveAdapter.notifyDataSetChanged();
				// Re-posting every 200 ms keeps the loop going until the position becomes -1 or
				// the room manager is null.
				activity.refreshHandler.postDelayed(this, 200);
			}
		}
	}
}
