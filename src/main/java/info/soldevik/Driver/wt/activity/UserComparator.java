package info.soldevik.Driver.wt.activity;

import info.soldevik.Driver.radio.RoomUser;

import java.util.Comparator;

/**
 * A raw Comparator, so both arguments must be RoomUser or the cast throws ClassCastException.
 */
class UserComparator implements Comparator {

	final UserListHandler handler;
	
	UserComparator(UserListHandler hnd)
	{
		handler = hnd;
	}
	
	public int compareUsers(RoomUser o1,
            RoomUser o2) {
		// moderators and superusers go after the others, the rest are ordered by call sign
		boolean last1 = o1.moderator || o1.superuser, last2 = o2.moderator || o2.superuser;
		return last1 != last2 ? (last1 ? 1 : -1) : o1.callSign.compareTo(o2.callSign);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareUsers((RoomUser)lhs, (RoomUser)rhs);
	}
};
