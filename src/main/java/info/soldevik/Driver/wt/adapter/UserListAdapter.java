package info.soldevik.Driver.wt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.soldevik.Driver.radio.RoomUser;

import java.util.List;

/**
 * Room members, one row (a TextView) per member showing "callSign firstName".
 */
public class UserListAdapter extends ArrayAdapter<RoomUser> {

	public UserListAdapter(Context context, int resource, List<RoomUser> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getView(position, convertView, parent);
		RoomUser user = getItem(position);
		v.setText(user.callSign + " " + user.firstName);
		// a member the server lists as blocked is greyed out
		v.setEnabled(!user.blocked);
		return v;
	}
}
