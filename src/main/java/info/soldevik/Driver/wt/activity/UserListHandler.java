/*
 * Shows the result of a user-list request, first closing the progress dialog if one is showing. On
 * 200 it sorts the users and installs a new UserListAdapter on the list view. -1, 403 and 500 show
 * specific error toasts, and any other code shows a general one.
 */
package info.soldevik.Driver.wt.activity;

import android.os.Handler;
import android.os.Message;

import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.RadioUtils;
import info.soldevik.Driver.radio.RoomUser;
import info.soldevik.Driver.wt.adapter.UserListAdapter;

import java.util.ArrayList;
import java.util.Collections;

class UserListHandler implements Handler.Callback {

	final WTUserListActivity activity;
	
	UserListHandler(WTUserListActivity act)
	{
		activity = act;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		if (activity.progressDialog != null)
		{
			if (activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
		}
		
		switch (msg.what)
		{
			case -1:
				RadioUtils.showToast(activity.getApplicationContext(), R.string.errNetworkError);
				break;
			case 200:
				// On 200, obj must be an ArrayList of RoomUser; it is sorted in place before
				// display.
				ArrayList<RoomUser> users = (ArrayList<RoomUser>)msg.obj;
				// UserComparator puts moderators and superusers last and orders the rest by call
				// sign. A plain user "B" therefore comes before a moderator "A".
				Collections.sort(users, 
						new UserComparator(UserListHandler.this));
				
				UserListAdapter adapter = new UserListAdapter(activity.getApplicationContext(), 
						R.layout.wt_user_listview, users);
				activity.userListView.setAdapter(adapter);
				break;
			case 403:
				RadioUtils.showToast(activity.getApplicationContext(), R.string.errUserNotInRoom);
				break;
			case 500:
				RadioUtils.showToast(activity.getApplicationContext(), R.string.errServerError);
				break;
			default:
				RadioUtils.showToast(activity.getApplicationContext(), R.string.errGeneralError);
				break;
		}
		
		return true;
	}
}
