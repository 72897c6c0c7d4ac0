package com.ralnoro.tools.qkb.model;

/**
 * Common contract for all objects built from QKB files by QKBObjectFactory.
 */
public interface QKBObject extends Cloneable {
	/**
	 * Get the type of QKB object this is
	 * @return the object type
	 */
	public QKBObjectType getType();
	
	/**
	 * Get the name of the object.
	 * @return The name of the object.
	 */
	public String getName();
	
	/**
	 * Perform a deep clone of the object.
	 * @return The clone of the object.
	 */
	public QKBObject clone();
	
	/**
	 * Determine if another object is equivalent to this one.
	 * @param o The object to compare against
	 * @return True if the objects are the same. False otherwise.
	 */
	public boolean equals(Object o);
}
