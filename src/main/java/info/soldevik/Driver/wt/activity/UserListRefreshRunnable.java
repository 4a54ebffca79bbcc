package info.soldevik.Driver.wt.activity;

/**
 * Requests the user list of the current channel.
 */
class UserListRefreshRunnable implements Runnable {

	final WTUserListActivity activity;
	
	UserListRefreshRunnable(WTUserListActivity act)
	{
		activity = act;
	}
	
	@Override
	public void run() {
		
		activity.clientState.getRoomManager().requestUsers(activity.userListHandler);
	}
}
