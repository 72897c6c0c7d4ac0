package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Helper class to manage a single Picklist.
 *
 * Picklist file is defined as "Version 1": A single "PickList-Version=1"
 * Followed by entries of the form: name=aSASfile.jar version=9.9.9.9
 * optional=true The syntax is a property name at the beginning of the line and
 * the value is always after the equals "=" sign. The properties listed above
 * are consider "reserved" for PickList management. The order properties for
 * each entry must adhere to the above order. "Optional=" is not required.
 *
 */
public class Picklist {
	/** Collection of valid Picklist fields. */
	public static enum PicklistPart {
		PICKLIST_VERSION, NAME, VERSION, OPTIONAL, DELETE;

		// V1 properties
		public final static String PICKLIST_VERSION_PROPERTY = "PickList-Version";
		public final static String NAME_V1_PROPERTY = "name";
		public final static String VERSION_V1_PROPERTY = "version";
		public final static String OPTIONAL_V1_PROPERTY = "optional";
		public final static String DELETE_V1_PROPERTY = "delete";

		/**
		 * Parses the part name to return the correct enum. Do not use toString() to keep
		 * toString() mutable.
		 *
		 * @param property Name of the property
		 * @return Correct Enum for that property.
		 */
		public static PicklistPart parse(String property) {
			PicklistPart part;

			if (property.equals(NAME_V1_PROPERTY)) {
				part = NAME;
			} else if (property.equals(VERSION_V1_PROPERTY)) {
				part = VERSION;
			} else if (property.equals(OPTIONAL_V1_PROPERTY)) {
				part = OPTIONAL;
			} else if (property.equals(DELETE_V1_PROPERTY)) {
				part = DELETE;
			} else if (property.equals(PICKLIST_VERSION_PROPERTY)) {
				part = PICKLIST_VERSION;
			} else {
				throw new IllegalArgumentException("Unknown picklist part: " + property);
			}

			return part;
		}
	}

	private final Logger log = Logger.getLogger(Picklist.class.getName());
	private Integer version;

	public Picklist() {
		version = null;
	}

	private final Map<String, PicklistEntry> entryMap = new LinkedHashMap<String, PicklistEntry>();

	/**
	 * Read a Picklist file and initialize this object. If the Picklist version is
	 * not understood, an exception will be thrown.
	 *
	 * @param inputStream Stream used to read the data.
	 * @return entries in the picklist.
	 * @throws IOException If it is not possible to parse the file.
	 */
	public Map<String, PicklistEntry> read(InputStream inputStream) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;
		PicklistPart lastPart = null;
		PicklistEntry entry = null;
		String name = null;

		while ((line = br.readLine()) != null) {
			line = line.trim();

			if (!line.equals("")) {
				// Chop up the line
				final String[] parts = line.split("=", 2);
				if (parts.length == 2) {
					final String property = parts[0].trim();
					final String value = parts[1].trim();

					// An unrecognised property name throws IllegalArgumentException here, before
					// any ordering check, so unknown keys are never skipped.
					final PicklistPart part = PicklistPart.parse(property);

					// The first non-blank line must be the PickList-Version header; until it is
					// read, version stays null and every other property is rejected.
					if (version != null) {
						if (part == PicklistPart.NAME) {
							// Two name= lines in a row mean the previous entry had no version=,
							// which the format forbids.
							if (lastPart == PicklistPart.NAME) {
								throw new IllegalStateException("name= not valid here: " + lastPart);
							}

							// An entry is only stored when the next name= starts, so the map is
							// filled one entry behind the parser.
							if (entry != null) {
								// A repeated name replaces the earlier entry under the same key,
								// keeping its original position in the LinkedHashMap.
								entryMap.put(name, entry);
							}
							entry = new PicklistEntry(value);
							name = value;
						} else if (part == PicklistPart.VERSION) {
							// version= must follow name= directly; this also guarantees entry is
							// non-null before it is used.
							if (lastPart != PicklistPart.NAME) {
								throw new IllegalStateException("version= not valid here: " + lastPart);
							}
							entry.setVersion(value);
						} else if (part == PicklistPart.OPTIONAL) {
							if (lastPart != PicklistPart.VERSION) {
								throw new IllegalStateException("optional= not valid here: " + lastPart);
							}
							entry.setOptional(value);
						} else if (part == PicklistPart.DELETE) {
							// delete= may follow version= or optional=, so both "name, version,
							// delete" and "name, version, optional, delete" are accepted.
							if ((lastPart != PicklistPart.VERSION) && (lastPart != PicklistPart.OPTIONAL)) {
								throw new IllegalStateException("delete= not valid here: " + lastPart);
							}
							entry.setDelete(value);
						} else {
							// Reached for a second PickList-Version line after the header has been
							// read.
							log.error("Found part " + part);
							throw new IllegalStateException("Unexpected picklist entry part on " + line);
						}
					} else {
						if (part != PicklistPart.PICKLIST_VERSION) {
							log.error("Expected part " + PicklistPart.PICKLIST_VERSION + ", found " + part);
							throw new IllegalStateException("Expecting picklist version in " + line);
						}

						// Only the literal "1" is accepted; "01" or "1.0" fail.
						if (value.equals("1")) {
							version = 1;
						} else {
							throw new IllegalArgumentException("Unsupported picklist version " + value);
						}
					}
					// Recorded after every accepted line so the next property can be checked
					// against its predecessor.
					lastPart = part;
				} else {
					throw new IllegalStateException("Invalid picklist line " + line);
				}
			}
		}
		// Don't forget the one we are working on!
		if (entry != null) {
			entryMap.put(name, entry);
		}

		// The live internal map is returned, so later merges are visible through it and callers
		// can change it.
		return (entryMap);
	}

	/**
	 * Writes the Picklist to a stream as a version 1 PickList file.
	 *
	 * @param outputStream Stream to which the information shall be written
	 * @throws UnsupportedEncodingException
	 */
	public void write(OutputStream outputStream) throws UnsupportedEncodingException {
		// A Picklist that was never read or merged has no version and cannot be written.
		if (version == null) {
			throw new IllegalStateException("Picklist version can't be null");
		}

		// Entry text is encoded as US-ASCII; characters outside that range are written with the
		// encoder's replacement.
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(outputStream, "US-ASCII"));
		pw.print(PicklistPart.PICKLIST_VERSION_PROPERTY);
		pw.print("=");
		pw.println(version);

		for (String name : entryMap.keySet()) {
			// A blank line separates the header and each entry block; read() skips blank lines, so
			// the output reads back.
			pw.println("");
			pw.println(entryMap.get(name));
		}
		pw.flush();
	}

	/**
	 * Add or update the entries of a Picklist.
	 *
	 * @param merge New picklist to add/merge
	 */
	public void mergeWith(Picklist merge) {
		// The version is taken from the merged list unconditionally.
		this.version = merge.version;

		for (String jarName : merge.entryMap.keySet()) {
			String existingVer;
			boolean deleteRequested = false;
			PicklistEntry mergeEntry = merge.entryMap.get(jarName);
			// get the version in merge entry
			String mergeVer = mergeEntry.getVersion();
			// Any delete= value, including "false", counts as a delete request; only its presence
			// is checked.
			if (mergeEntry.getDelete() != null) {
				deleteRequested = true;
			}

			if (entryMap.keySet().contains(jarName)) {
				PicklistEntry entry = entryMap.get(jarName);
				// get the version in current entry
				existingVer = entry.getVersion();
				if (deleteRequested) {
					removeFromPicklist(existingVer, mergeVer, jarName);
				} else {
					// Add if the current version is higher than the picklist version
					if (DiskInfoAPI.compareFileVersionStrings(existingVer, mergeVer) > 0) {
						log.info("Updating picklist entry for " + jarName + " to " + mergeVer);
						entry.setVersion(mergeVer);
						entry.setOptional(mergeEntry.getOptional());
					} else {
						log.info("Keeping existing picklist entry for " + jarName + " at " + existingVer);
					}
				}
			} else {
				if (deleteRequested) {
					log.info("Merge picklist entry for " + jarName + " at " + mergeVer
							+ " ignored, entry not found in target picklist");
				} else {
					log.info("Adding new picklist entry for " + jarName + " at " + mergeVer);
					// The merge list's entry object itself is stored, so later changes to it
					// through either Picklist are shared.
					entryMap.put(jarName, mergeEntry);
				}
			}
		}
	}

	/**
	 * Remove a picklist entry when a delete is requested and the versions match.
	 *
	 * @param existingVer    version of file in existing picklist
	 * @param mergeVer       version in merge file
	 * @param jarName        Name of the JAR
	 */
	public void removeFromPicklist(String existingVer, String mergeVer, String jarName) {
		// An entry is removed only when the delete request names exactly the existing version; any
		// other version leaves it in place.
		if (DiskInfoAPI.compareFileVersionStrings(existingVer, mergeVer) == 0) {
			entryMap.remove(jarName);
			log.info("Removing picklist entry for " + jarName + " at " + mergeVer);
		} else {
			log.info("Merge picklist entry for " + jarName + " at " + mergeVer + " does not match " + existingVer
					+ " in target picklist");
		}
	}
}
