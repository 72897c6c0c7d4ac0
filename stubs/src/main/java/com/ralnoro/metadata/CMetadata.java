package com.ralnoro.metadata;

/**
 * Stand-in for the vendor's older metadata client API, over the in-memory server of com.ralnoro.metadata.server: a metadata object.
 */
public interface CMetadata {

	public String getId();

	public String getName();
}
