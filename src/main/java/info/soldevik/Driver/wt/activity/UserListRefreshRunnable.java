package info.soldevik.Driver.wt.activity;

/**
 * Requests the user list for the activity's current channel number.
 */
class UserListRefreshRunnable implements Runnable {

	final WTUserListActivity activity;
	
	UserListRefreshRunnable(WTUserListActivity act)
	{
		activity = act;
	}
	
	@Override
	public void run() {
		
		activity.clientState.getRoomManager().sendRequest(activity.channelNum);
	}
}
