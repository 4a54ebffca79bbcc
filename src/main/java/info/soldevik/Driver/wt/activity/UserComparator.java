package info.soldevik.Driver.wt.activity;

import info.soldevik.Driver.radio.RoomSettings;

import java.util.Comparator;

/**
 * A raw Comparator, so both arguments must be RoomSettings or the cast throws ClassCastException.
 */
class UserComparator implements Comparator {

	final UserListHandler handler;
	
	UserComparator(UserListHandler hnd)
	{
		handler = hnd;
	}
	
	public int compareUsers(RoomSettings o1,
            RoomSettings o2) {
		// enabled or locked entries go after the others, the rest are ordered by title
		boolean last1 = o1.enabled || o1.locked, last2 = o2.enabled || o2.locked;
		return last1 != last2 ? (last1 ? 1 : -1) : o1.title.compareTo(o2.title);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareUsers((RoomSettings)lhs, (RoomSettings)rhs);
	}
};
