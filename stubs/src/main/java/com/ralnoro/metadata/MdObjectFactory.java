package com.ralnoro.metadata;

/**
 * Stand-in for the vendor's older metadata client API, over the in-memory server of com.ralnoro.metadata.server: the factory of object stores.
 */
public class MdObjectFactory {

	private static final MdObjectFactory INSTANCE = new MdObjectFactory();

	private boolean loggingEnabled;

	public static MdObjectFactory getInstance() {
		return INSTANCE;
	}

	public void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	/** A new store; the objects read into it are the server's. */
	public static Object createObjectStore() {
		return new Object();
	}
}
