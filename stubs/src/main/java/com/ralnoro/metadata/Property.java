package com.ralnoro.metadata;

/**
 * Stand-in for the vendor's older metadata client API, over the in-memory server of com.ralnoro.metadata.server: a Property object.
 */
public interface Property extends CMetadata {

	public String getDefaultValue();
}
