package com.ralnoro.meta.SASOMI;

/**
 * Stand-in for the vendor's IOM security interface helper: narrows a connection to its security
 * interface.
 */
public final class ISecurity_1_1Helper {

	private ISecurity_1_1Helper() {
	}

	public static ISecurity_1_1 narrow(Object handle) {
		if (!(handle instanceof ISecurity_1_1)) {
			throw new ClassCastException("not a security interface: " + handle);
		}
		return (ISecurity_1_1) handle;
	}
}
