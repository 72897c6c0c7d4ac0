package com.ralnoro.app;

/**
 * Stand-in for the vendor's jar repository (VJR): a dotted version such as 9.4.0.1, compared
 * segment by segment (numerically where both segments are numbers).
 */
public final class VersionSpec implements Comparable<VersionSpec> {

	private final String[] segments;
	private final String text;

	public VersionSpec(String text) {
		this.text = text;
		this.segments = text.split("\\.");
	}

	/** Whether this version starts with all segments of the requested one (9.4 matches 9.4.0.1). */
	boolean matches(VersionSpec requested) {
		if (requested.segments.length > segments.length) {
			return false;
		}
		for (int i = 0; i < requested.segments.length; i++) {
			if (compare(segments[i], requested.segments[i]) != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int compareTo(VersionSpec other) {
		for (int i = 0; i < Math.min(segments.length, other.segments.length); i++) {
			int c = compare(segments[i], other.segments[i]);
			if (c != 0) {
				return c;
			}
		}
		return segments.length - other.segments.length;
	}

	private static int compare(String a, String b) {
		try {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	@Override
	public String toString() {
		return text;
	}
}
