/*
 * Orders objects by their own compareTo through one shared instance; getInstance ignores its class
 * argument, and non-Comparable arguments fail with ClassCastException.
 */
package util.persistent;

import java.util.Comparator;

public class NaturalComparator implements Comparator {
	private static NaturalComparator INSTANCE = new NaturalComparator();

	private NaturalComparator() {
	}

	public static NaturalComparator getInstance(Class clazz) {
		return INSTANCE;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareNatural((Comparable)o1, (Comparable)o2);
	}

	public int compareNatural(Comparable c1, Comparable c2) {
		return c1.compareTo(c2);
	}
}
