package com.ralnoro.util;

/**
 * Stand-in for the vendor's string utilities: only the comparison the web-app tasks call.
 */
public final class Strings {

	private Strings() {
	}

	/**
	 * Whether a and b are equal, case-sensitively or not, with surrounding blanks removed first
	 * when trim; two nulls are equal.
	 */
	public static boolean equal(String a, String b, boolean caseSensitive, boolean trim) {
		if (a == null || b == null) {
			return a == b;
		}
		String x = trim ? a.trim() : a;
		String y = trim ? b.trim() : b;
		return caseSensitive ? x.equals(y) : x.equalsIgnoreCase(y);
	}
}
