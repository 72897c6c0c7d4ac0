package com.ralnoro.metadata;

/**
 * Stand-in for the vendor's older metadata client API, over the in-memory server of com.ralnoro.metadata.server: a PropertyGroup object.
 */
public interface PropertyGroup extends CMetadata {

	public AssociationList getGroupedProperties(boolean fetch) throws MdException;
}
