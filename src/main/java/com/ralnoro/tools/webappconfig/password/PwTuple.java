/*
 * Immutable record of a user id, a password and a file name. ErrorHandling formats it for
 * listings, and it sorts by user id.
 */
package com.ralnoro.tools.webappconfig.password;

import com.ralnoro.tools.webappconfig.util.ErrorHandling;

import java.util.Comparator;

import org.apache.tools.ant.Task;

public class PwTuple {
	private static final Comparator _comparator = new PwTupleComparator();

	private final String _userid;
	private final String _password;
	private final String _fileName;

	PwTuple(String userid, String password, String fileName) {
		_userid = userid;
		_password = password;
		_fileName = fileName;
	}

	public String getRepresentation(Task task) {
		return ErrorHandling.generatePasswordListingItem(task, _userid, _password, _fileName);
	}

	public static Comparator getComparator() {
		return _comparator;
	}

	String getUserID() {
		return _userid;
	}

	/**
	 * Orders tuples by user id, ignoring case. Both arguments must be PwTuple instances with
	 * non-null ids, or the cast or the comparison throws.
	 */
	static class PwTupleComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			PwTuple match0 = (PwTuple) o1;
			PwTuple match1 = (PwTuple) o2;

			return String.CASE_INSENSITIVE_ORDER.compare(match0.getUserID(),
					match1.getUserID());
		}
	}
}
