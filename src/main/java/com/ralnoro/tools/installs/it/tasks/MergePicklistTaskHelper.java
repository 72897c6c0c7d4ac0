package com.ralnoro.tools.installs.it.tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a standalone picklist reader with the same format and ordering rules as the inner
 * Picklist class of MergePicklistTask, without logging. Each call to read adds to one shared map.
 */
public class MergePicklistTaskHelper {
	
	/*
	 * Enumeration of various parts of a picklist file entry
	 */
	public enum PicklistPart {
		PICKLIST_VERSION,
		NAME,
		VERSION,
		OPTIONAL;

		// Properties associated with v1 of the picklist format
		public static final String PICKLIST_VERSION_PROPERTY = "PickList-Version";
		public static final String NAME_V1_PROPERTY          = "name";
		public static final String VERSION_V1_PROPERTY       = "version";
		public static final String OPTIONAL_V1_PROPERTY      = "optional";

		/**
		 * Parse the value of a property into its corresponding PicklistPart
		 * value
		 * 
		 * @param property
		 *            {@link String} property value representing a picklist
		 *            entry part
		 * @return the {@link PicklistPart} corresponding to property
		 */
		public static PicklistPart parse(String property) {
			PicklistPart part;
			if (property.equals(NAME_V1_PROPERTY)) {
				part = NAME;
            }
			else if (property.equals(VERSION_V1_PROPERTY)) {
				part = VERSION;
			}
			else if (property.equals(OPTIONAL_V1_PROPERTY)) {
				part = OPTIONAL;
			}
			else if (property.equals(PICKLIST_VERSION_PROPERTY)) {
				part = PICKLIST_VERSION;
			}
			else {
				throw new IllegalArgumentException("Unknown picklist part: " + property);
			}

			return part;
		}
	}

	public static class PicklistEntry {
		final private String name;
		private String version = null;
		private String optional = null;

		public PicklistEntry(String name) {
			super();
			this.name = name;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setOptional(String optional) {
			this.optional = optional;
		}

		public String getVersion() {
			return version;
		}

		public String getOptional() {
			return optional;
		}

		/*
		 * Picklist format of the entry; optional= is written only when set
		 */
		@Override
		public String toString() {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// name
			pw.print(PicklistPart.NAME_V1_PROPERTY);
			pw.print("=");
			pw.println(name);
			// version
			pw.print(PicklistPart.VERSION_V1_PROPERTY);
			pw.print("=");
			if (optional != null) {
				// add line break to be followed by new line in write
				pw.println(version);
				// optional
				pw.print(PicklistPart.OPTIONAL_V1_PROPERTY);
				pw.print("=");
				// optional value
				pw.print(optional);
			}
			else {
				pw.print(version);
			}

			return sw.toString();
		}
	}

	// Version of the picklist format
	private Integer version = null;

	private final Map<String, PicklistEntry> entryMap = new LinkedHashMap<String, PicklistEntry>();

	/**
	 * Reads a picklist from an input stream. The stream is not closed!!
	 * 
	 * @param inputStream
	 *            {@link InputStream} input stream to read from.
	 * @return the entries read, keyed by name
	 * @throws IOException
	 */
	public Map<String, PicklistEntry> read(InputStream inputStream) throws IOException {

		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;
		PicklistPart lastPart = null;
		PicklistEntry entry = null;
		String name = null;
		while ((line = br.readLine()) != null) {
			line = line.trim();

			if (line.equals("")) {
				continue;
			}

			String[] parts = line.split("=", 2);

			if (parts.length == 2) {
				String property = parts[0].trim();
				String value = parts[1].trim();

				PicklistPart part = PicklistPart.parse(property);

				// The version field persists across calls to read. A second stream on the same
				// instance must not repeat the header, because a second PickList-Version line
				// throws.
				if (version != null) {

					if (part == PicklistPart.NAME) {
						if (lastPart == PicklistPart.NAME) {
							throw new IllegalStateException("name= not valid here: " + lastPart);
						}

						// A repeated name replaces the earlier entry but keeps its first insertion
						// position in the map.
						if (entry != null) {
							entryMap.put(name, entry);
						}

						entry = new PicklistEntry(value);
						name = value;
					}
					else if (part == PicklistPart.VERSION) {
						// This check means entry is never null when version= is set.
						if (lastPart != PicklistPart.NAME) {
							throw new IllegalStateException("version= not valid here: " + lastPart);
						}

						entry.setVersion(value);
					}
					else if (part == PicklistPart.OPTIONAL) {
						// optional= is accepted only right after version=, which matches the order
						// toString writes.
						if (lastPart != PicklistPart.VERSION) {
							throw new IllegalStateException("optional= not valid here: " + lastPart);
						}
						entry.setOptional(value);
					}
					else {
						throw new IllegalStateException("Unexpected picklist entry part on " + line);
					}
				}
				else {

					if (part != PicklistPart.PICKLIST_VERSION) {
						throw new IllegalStateException("Expecting picklist version in " + line);
					}

					if (value.equals("1")) {
						version = 1;
					}
					else {
						throw new IllegalArgumentException("Unsupported picklist version " + value);
					}
				}

				lastPart = part;
			}
			else {
				throw new IllegalStateException("Invalid picklist line " + line); 
			}
		}

		if (entry != null) {
			entryMap.put(name, entry);
		}
		// The returned map is the live internal map, not a copy, and it keeps insertion order.
		return entryMap;
	}
}
