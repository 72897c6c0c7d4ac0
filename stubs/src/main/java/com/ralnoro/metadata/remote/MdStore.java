package com.ralnoro.metadata.remote;

/**
 * Stand-in for the vendor's metadata client API: the store that objects are read into; it knows the factory (and so the server) it
 * belongs to.
 */
public interface MdStore {

	public MdFactory getFactory();
}
