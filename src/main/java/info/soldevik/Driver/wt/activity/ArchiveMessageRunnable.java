/*
 * Applies an archive playback message to the list. Code 2 starts the CallTimer at the row given in
 * obj and posts the periodic refresh. Code 3 cancels that refresh and stops and resets the row's
 * timer. Both redraw the list through archiveAdapter, and other codes are ignored.
 */
package info.soldevik.Driver.wt.activity;

import android.os.Message;

import info.soldevik.Driver.radio.CallTimer;

class ArchiveMessageRunnable implements Runnable {

	final WTArchiveActivity activity;
	final Object message;
	
	ArchiveMessageRunnable(WTArchiveActivity act, Object msg)
	{
		activity = act;
		message = msg;
	}
	
	@Override
	public void run() {
		Message msg = (Message)message;
		
		int position = 0;
		
		switch (msg.what)
		{
			case 2:
				try {
					// If obj is not an Integer, the cast fails, the exception is printed and
					// position stays 0, so row 0 is used.
					position = (Integer)msg.obj; 
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				if (position >= 0 && activity.archiveListView.getAdapter().getCount() > 0
						&& position < activity.archiveListView.getAdapter().getCount())
				{
					CallTimer ctmr = (CallTimer)activity.archiveListView.getAdapter().getItem(position);
					ctmr.start();
					
					activity.archiveAdapter.notifyDataSetChanged();
					activity.refreshHandler.post(activity.refreshRunnable);
				}
				break;
				
			case 3:
				// The refresh is removed first, so ArchiveRefreshRunnable stops re-posting itself
				// before the timer is reset.
				activity.refreshHandler.removeCallbacks(activity.refreshRunnable);
				
				try {
					position = (Integer)msg.obj;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				if (position < activity.archiveListView.getAdapter().getCount()
						&& position != -1)
				{
					CallTimer ctmr = (CallTimer)activity.archiveListView.getAdapter().getItem(position);
					ctmr.setPaused(true);
					ctmr.setRunning(false);
					ctmr.resetRemaining();
					
					activity.archiveAdapter.notifyDataSetChanged();
				}
				break;
		}
	}
}
