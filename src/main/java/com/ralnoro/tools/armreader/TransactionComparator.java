package com.ralnoro.tools.armreader;

import java.util.Comparator;
import java.util.Hashtable;

/**
 * Builds a repository of comparators to sort Transaction properties.
 */
public class TransactionComparator {

	// Table of comparators keyed by sort name.
	public static Hashtable lookupTable = new Hashtable();

	/**
	 * Comparator by occurrences, largest first.
	 */
	public static Comparator byOccurrences = new Comparator() {
		public int compare(Object o1, Object o2) {
			int v1 = ((Transaction) o1).getOccurrences();
			int v2 = ((Transaction) o2).getOccurrences();
			// Reversed order puts the largest first. The same pattern is used in every numeric
			// comparator below.
			return v1 < v2 ? 1 : v1 == v2 ? 0 : -1;
		}
	};

	/**
	 * Comparator by total wall time, largest first.
	 */
	public static Comparator byWallTotal = new Comparator() {
		public int compare(Object o1, Object o2) {
			double v1 = ((Transaction) o1).getWallTime();
			double v2 = ((Transaction) o2).getWallTime();
			// A NaN value compares as not less and not equal, so it returns -1 from both sides and
			// breaks the comparator contract.
			return v1 < v2 ? 1 : v1 == v2 ? 0 : -1;
		}
	};

	/**
	 * Comparator by average wall time, largest first.
	 */
	public static Comparator byWallAvg = new Comparator() {
		public int compare(Object o1, Object o2) {
			// Averages divide by occurrences, which is at least 1 for every Transaction, so there
			// is no division by zero.
			double v1 = ((Transaction) o1).getWallTime() / (double) ((Transaction) o1).getOccurrences();
			double v2 = ((Transaction) o2).getWallTime() / (double) ((Transaction) o2).getOccurrences();
			return v1 < v2 ? 1 : v1 == v2 ? 0 : -1;
		}
	};

	/**
	 * Comparator by total cpu time, largest first.
	 */
	public static Comparator byCpuTotal = new Comparator() {
		public int compare(Object o1, Object o2) {
			double v1 = ((Transaction) o1).getCpuTime();
			double v2 = ((Transaction) o2).getCpuTime();
			return v1 < v2 ? 1 : v1 == v2 ? 0 : -1;
		}
	};

	/**
	 * Comparator by average cpu time, largest first.
	 */
	public static Comparator byCpuAvg = new Comparator() {
		public int compare(Object o1, Object o2) {
			double v1 = ((Transaction) o1).getCpuTime() / (double) ((Transaction) o1).getOccurrences();
			double v2 = ((Transaction) o2).getCpuTime() / (double) ((Transaction) o2).getOccurrences();
			return v1 < v2 ? 1 : v1 == v2 ? 0 : -1;
		}
	};

	/**
	 * Comparator by total system time, largest first.
	 */
	public static Comparator bySysTotal = new Comparator() {
		public int compare(Object o1, Object o2) {
			double v1 = ((Transaction) o1).getSysTime();
			double v2 = ((Transaction) o2).getSysTime();
			return v1 < v2 ? 1 : v1 == v2 ? 0 : -1;
		}
	};

	/**
	 * Comparator by average system time, largest first.
	 */
	public static Comparator bySysAvg = new Comparator() {
		public int compare(Object o1, Object o2) {
			double v1 = ((Transaction) o1).getSysTime() / (double) ((Transaction) o1).getOccurrences();
			double v2 = ((Transaction) o2).getSysTime() / (double) ((Transaction) o2).getOccurrences();
			return v1 < v2 ? 1 : v1 == v2 ? 0 : -1;
		}
	};

	/**
	 * Comparator by total rows returned, largest first.
	 */
	public static Comparator byRowsTotal = new Comparator() {
		public int compare(Object o1, Object o2) {
			long v1 = ((Transaction) o1).getNumRows();
			long v2 = ((Transaction) o2).getNumRows();
			return v1 < v2 ? 1 : v1 == v2 ? 0 : -1;
		}
	};

	/**
	 * Comparator by average rows returned, largest first.
	 */
	public static Comparator byRowsAvg = new Comparator() {
		public int compare(Object o1, Object o2) {
			double v1 = ((Transaction) o1).getNumRows() / (double) ((Transaction) o1).getOccurrences();
			double v2 = ((Transaction) o2).getNumRows() / (double) ((Transaction) o2).getOccurrences();
			return v1 < v2 ? 1 : v1 == v2 ? 0 : -1;
		}
	};

	/**
	 * Comparator by region levels.
	 * For now do basically case-sensitive alpha ascending.
	 */
	public static Comparator byRegionLevels = new Comparator() {
		public int compare(Object o1, Object o2) {
			String v1 = ((Transaction) o1).getRegionLevels();
			String v2 = ((Transaction) o2).getRegionLevels();
			// Region levels are null until stop has run, and such a Transaction makes this throw
			// NullPointerException.
			return v1.compareTo(v2);
		}
	};

	/**
	 * Comparator by the aggregate levels.
	 * For now do basically case-sensitive alpha ascending.
	 */
	public static Comparator byAggrLevels = new Comparator() {
		public int compare(Object o1, Object o2) {
			String v1 = ((Transaction) o1).getAggrLevels();
			String v2 = ((Transaction) o2).getAggrLevels();
			return v1.compareTo(v2);
		}
	};

	/**
	 * Static initializer to put names into hash table.
	 */
	static {
		// The keys are the lowercase names that lookup accepts; lookup returns null for any other
		// name.
		lookupTable.put("occurrences", byOccurrences); //$NON-NLS-1$
		lookupTable.put("wall", byWallTotal); //$NON-NLS-1$
		lookupTable.put("wallavg", byWallAvg); //$NON-NLS-1$
		lookupTable.put("cpu", byCpuTotal); //$NON-NLS-1$
		lookupTable.put("cpuavg", byCpuAvg); //$NON-NLS-1$
		lookupTable.put("sys", bySysTotal); //$NON-NLS-1$
		lookupTable.put("sysavg", bySysAvg); //$NON-NLS-1$
		lookupTable.put("rows", byRowsTotal); //$NON-NLS-1$
		lookupTable.put("rowsavg", byRowsAvg); //$NON-NLS-1$
		lookupTable.put("regionlevels", byRegionLevels); //$NON-NLS-1$
		lookupTable.put("aggrlevels", byAggrLevels); //$NON-NLS-1$
	}

	/**
	 * Look up sorter.
	 *
	 * @param comparatorName the name to look up in the comparator table
	 * @return the comparator
	 */
	public static Comparator lookup(String comparatorName) {
		return (Comparator) lookupTable.get(comparatorName);
	}

}
