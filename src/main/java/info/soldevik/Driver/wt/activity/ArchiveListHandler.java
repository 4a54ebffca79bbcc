/*
 * Handles the archive list reply on the activity's message handler. Every reply first closes the
 * progress dialog. A 200 sorts the delivered call timers, binds them to a new adapter, scrolls to
 * the newest entry and, when the list is non-empty, opens the archive channel on a background
 * thread; any other code shows an error toast.
 */
package info.soldevik.Driver.wt.activity;

import android.os.Handler;
import android.os.Message;

import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.CallTimer;
import info.soldevik.Driver.radio.RadioUtils;

import java.util.ArrayList;
import java.util.Collections;

class ArchiveListHandler implements Handler.Callback {
	final WTArchiveActivity activity;

	ArchiveListHandler(WTArchiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			if ((activity.dialog != null) && activity.dialog.isShowing()) {
				activity.dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (msg.what) {
		// msg.obj must be an ArrayList of CallTimer; it is sorted in place and becomes
		// activity.archiveList, the same list the adapter and the channel runnable read.
		case 200:
			activity.archiveList = (ArrayList<CallTimer>) msg.obj;
			Collections.sort(activity.archiveList, new ArchiveItemComparator(this));
			activity.archiveAdapter = new ArchiveListAdapter(activity, activity.getApplicationContext(), R.layout.wt_simple_list_item,
					activity.archiveList);
			activity.archiveListView.setAdapter(activity.archiveAdapter);
			// Posted so that the scroll to the last, newest row runs after the list view has taken
			// the new adapter.
			activity.archiveListView.post(new ListScrollRunnable(this));
			if (activity.archiveList.size() > 0) {
				new Thread(new ArchiveChannelOpenRunnable(this)).start();
			}
			break;
		case 400:
			RadioUtils.showToast(activity.getApplicationContext(), R.string.errUserNotInRoom);
			break;
		case 401:
			RadioUtils.showToast(activity.getApplicationContext(), R.string.errUnAuth);
			break;
		case 404:
			RadioUtils.showToast(activity.getApplicationContext(), R.string.errRoomNotFound);
			break;
		case 500:
			RadioUtils.showToast(activity.getApplicationContext(), R.string.errInternalServerError);
			break;
		case -1:
			RadioUtils.showToast(activity.getApplicationContext(), R.string.errNetworkError);
			break;
		default:
			RadioUtils.showToast(activity.getApplicationContext(), R.string.errCantGetArchiveList);
		}
		return true;
	}
}
