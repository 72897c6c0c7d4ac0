package com.ralnoro.tools.installs.it.tasks;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Representation of a single picklist entry.
 */
public class PicklistEntry {
	/**
	 * Fixed at construction; it is the key under which Picklist stores this entry.
	 */
	private final String name;
	private String version;
	private String optional;
	private String delete;

	/**
	 * Creates a PicklistEntry for a given file.
	 *
	 * @param name Name of the file
	 */
	public PicklistEntry(String name) {
		version = null;
		optional = null;
		delete = null;
		this.name = name;
	}

	/**
	 * Sets the version of the picklist entry.
	 *
	 * @param version Version of the file
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Sets wether this entry is optional.
	 *
	 * @param optional yes or no
	 */
	public void setOptional(String optional) {
		this.optional = optional;
	}

	/**
	 * Sets wether this entry is deleted.
	 *
	 * @param delete yes or no
	 */
	public void setDelete(String delete) {
		this.delete = delete;
	}

	/**
	 * Gets the version of the picklist entry.
	 *
	 * @return the version as a string
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Gets wether this entry is optional.
	 *
	 * @return yes or no
	 */
	public String getOptional() {
		return optional;
	}

	/**
	 * Gets wether this entry is deleted.
	 *
	 * @return yes or no
	 */
	public String getDelete() {
		return delete;
	}

	/**
	 * Provides a string representation of this entry.
	 *
	 * @return Text
	 */
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		pw.print(Picklist.PicklistPart.NAME_V1_PROPERTY);
		pw.print("=");
		pw.println(name);

		pw.print(Picklist.PicklistPart.VERSION_V1_PROPERTY);
		pw.print("=");
		// A version that was never set prints as "version=null".
		pw.println(version);

		if (optional != null) {
			pw.print(Picklist.PicklistPart.OPTIONAL_V1_PROPERTY);
			pw.print("=");
			// The last property is written with print, not println, so the text carries no
			// trailing line break; write() adds it with println.
			pw.print(optional);
		}

		if (delete != null) {
			// keep delete= on its own line after optional=
			if (optional != null) {
				// Without this break, optional= and delete= would run together on one line and
				// read() would treat "delete=..." as part of the optional value.
				pw.println();
			}
			pw.print(Picklist.PicklistPart.DELETE_V1_PROPERTY);
			pw.print("=");
			pw.print(delete);
		}
		pw.flush();
		return (sw.toString());
	}
}
