package com.ralnoro.tools.qkb.model;

/**
 * The types of objects that can be found within a QKB container.
 */
public enum QKBObjectType {
	/**
	 * The Locale object type.
	 */
	LOCALE("Locale Settings", "Locale"),
	
	/**
	 * The Datatype object type.
	 */
	DATATYPE("Datatype", "Datatype"),
	
	/**
	 * The Token object type.
	 */
	TOKEN("Token", "Token"),
	
	/**
	 * The Library object type.
	 */
	LIBRARY(null, "Library"),
	
	/**
	 * A Definition object type.
	 */
	DEFINITION(null, "Definition"),
	
	/**
	 * The object type is unknown.
	 */
	UNKNOWN(null, "Unknown");
	
	/**
	 * The tag value as contained in a QKB file. This is the value associated with the 'type' attribute in the XML file.
	 */
	final public String tag;
	
	/**
	 * The user-friendly name for the object type.
	 */
	final public String name;
	
	/**
	 * Returns the tag value for the object type.
	 * @see java.lang.Enum#toString()
	 */
	public String toString() { return tag; }
	
	/**
	 * Constructor
	 * @param t The XML tag value.
	 * @param n The user-friendly name.
	 */
	QKBObjectType(String t, String n) {
		// Types with a null tag are never matched against file types by the factory.
		tag = t;
		name = n;
	}
}
