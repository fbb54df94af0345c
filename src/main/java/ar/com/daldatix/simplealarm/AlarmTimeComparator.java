/*
 * Orders alarms by timeInMilis ascending, places nulls after every non-null alarm, and breaks
 * equal times by uniqueId so the lower id comes first.
 */
package ar.com.daldatix.simplealarm;

import java.util.Comparator;

// Comparator para ordenar alarmas.
final class AlarmTimeComparator implements Comparator<Alarm> {

	@Override
	public final int compare(Alarm a1, Alarm a2) {
		if (a1 == null && a2 != null) return 1;
		else if (a2 == null && a1 != null) return -1;
		else if (a1 == null && a2 == null) return 0;
		else if (a1.timeInMilis == a2.timeInMilis) return (int) (a1.uniqueId - a2.uniqueId);
		else return a1.timeInMilis > a2.timeInMilis ? 1 : -1;
	}
}
