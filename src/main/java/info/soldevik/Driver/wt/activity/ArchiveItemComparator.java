/*
 * Orders call timers by start date, oldest first; ArchiveListHandler sorts the archive list with
 * it before the list is bound to its adapter.
 */
package info.soldevik.Driver.wt.activity;

import info.soldevik.Driver.radio.CallTimer;

import java.util.Comparator;

class ArchiveItemComparator implements Comparator<CallTimer> {

	final ArchiveListHandler handler;
	
	ArchiveItemComparator(ArchiveListHandler handler) {
		this.handler = handler;
	}

	public int compareByDate(CallTimer o1, CallTimer o2) {
		return o1.getStartDate().compareTo(o2.getStartDate());
	}

	// oldest first
	@Override
	public int compare(CallTimer t1, CallTimer t2) {
		return compareByDate(t1, t2);
	}
}
