/*
 * Background task that records a tapped archive row in the room manager, doing nothing when there
 * is no room manager; the log lines mark entry and exit with the running thread.
 */
package info.soldevik.Driver.wt.activity;

import android.util.Log;

class ArchiveItemClickRunnable implements Runnable {

	final WTArchiveActivity activity;
	final int position;
	
	ArchiveItemClickRunnable(WTArchiveActivity act, int pos)
	{
		activity = act;
		position = pos;
	}
	
	@Override
	public void run() {
		Log.v("w201", "onitemclick 2 enter " + Thread.currentThread().toString());
		if (activity.clientState.getRoomManager() != null)
			activity.clientState.getRoomManager().setArchivePosition(position);
		Log.v("w201", "onitemclick 2 exit " + Thread.currentThread().toString());
	}
}
