package com.ralnoro.tools.installs.iqt;

import java.util.Comparator;

/*
 * This class is used to sort the collections of ValidationTypes during compare.
 * It implements the Comparator interface, and this instance is given to the Collections.sort method
 * along with the collection to be sorted.  Only the prodcode of the ValidationType objects is
 * compared, using String.compareTo.
 */

public class ValidationTypeComparator implements Comparator<ValidationType>{

	/**
	 * Orders entries by product code only, so entries with the same code keep their list order,
	 * since Collections.sort is stable. A null product code throws.
	 */
	@Override
	public int compare(ValidationType vt1, ValidationType vt2) {

		int twelveByteCompare = vt1.getProdcode().compareTo(vt2.getProdcode());
		
		return twelveByteCompare;

	}
}
