package com.ralnoro.tools.installs.it.vjr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Holds a picklist version and a de-duplicated set of plugin SASVersions, and reads or writes them
 * in a "key=value" text format in UTF-8.
 */
public class VJRList
{
	/**
	 * The logger name is a fixed string whose case differs from the class name, so logging
	 * settings must use this exact name.
	 */
	private static final Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.vjr.Vjrlist");
	public static final String VJR_LIST_NAME = "vjrlist";

	/** Defines the parts of the vjrlist file */
	private static enum VjrlistPart {
		PICKLIST_VERSION, NAME, VERSION, OPTIONAL;

		/** The string value of a VjrlistPart.PICKLIST_VERSION attribute */
		public static final String PICKLIST_VERSION_PROPERTY = "PickList-Version";
		/** The string value of a VjrlistPart.NAME attribute */
		public static final String NAME_V1_PROPERTY = "name";
		/** The string value of a VjrlistPart.VERSION attribute */
		public static final String VERSION_V1_PROPERTY = "version";
		/** The string value of a VjrlistPart.OPTIONAL attribute */
		public static final String OPTIONAL_V1_PROPERTY = "optional";

		/**
		 * Parses the passed property into a VjrlistPart; if the property is not
		 * a part of the vjrlist, then an IllegalArgumentException is thrown.
		 * 
		 * @param property the string to parse
		 * @return the matching VjrlistPart
		 */
		public static VjrlistPart parse(String property) {
			// Matching is exact and case-sensitive; a key in any other case throws
			// IllegalArgumentException.
			VjrlistPart part;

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

	// the VJRLIST picklist version value
	private Integer version = null;
	// the unique set of plugins entries based on SASVersion
	final private HashSet<SASVersion> pluginList = new HashSet<SASVersion>();

	/**
	 * Gives the number of distinct plugin entries, because duplicates collapse in the set.
	 */
	public int size() {
		return pluginList.size();
	}

	public void addPluginVersion(SASVersion sasVersion) {
		pluginList.add(sasVersion);
	}

	/**
	 * @return the pluginList
	 */
	public Set<SASVersion> getPluginSet() {
		// Returns the live set itself, so changes a caller makes to it change this list.
		return pluginList;
	}

	/**
	 * Creates or truncates the file and always closes the stream, even when writing fails.
	 */
	public void write(File file) throws IOException
	{
		if (file == null)	throw new NullPointerException("Vjrlist cannot write to null File!");

		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			write(fos);
		}
		finally
		{
			if (fos != null)
			{
				fos.close();
			}
		}
	}

	/**
	 * Throws FileNotFoundException for a missing path and also for a directory. The stream is
	 * closed even if parsing throws.
	 */
	public static VJRList read(File file) throws IOException, InvalidSASVersionException
	{
		if (file == null)	throw new NullPointerException("Vjrlist cannot read from null File!");

		VJRList ret = null;
		if (file.exists() && file.isFile())
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(file);
				ret = VJRList.read(fis);
			}
			finally
			{
				if (fis != null)
				{
					fis.close();
				}

			}
		}
		else
		{
			throw new FileNotFoundException("Vjrlist cannot read a non-existent file: " + file);
		}

		return ret;
	}

	/**
	 * Reads a vjrlist InputStream and constructs a VJRList object. Assumes the
	 * UTF-8 character encoding. Closing the InputStream is the caller's
	 * responsibility.
	 * 
	 * @param inputStream the InputStream to read
	 * @return A new VJRList from the InputStream.
	 * @throws IOException if there is a problem after normal IO operations.
	 * @throws InvalidSASVersionException if there is a parsing problem
	 *         generating the VJRList objects
	 */
	public static VJRList read(InputStream inputStream) throws IOException, InvalidSASVersionException
	{
		VJRList vjrlist = new VJRList();

		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

		String line = null;

		// ensure that name precedes version
		VjrlistPart lastPart = null;
		// for creating SASVersions
		String name = null;
		String version = null;

		// Parsing is a small state machine. The PickList-Version line must come before any other
		// key. After it, each "name=" must be followed by "version=" before the next "name=". A
		// name with no version is dropped without an error.
		while ((line = br.readLine()) != null)
		{
			line = line.trim();
			// the file could contain blank lines
			if (!line.equals(""))
			{
				// the fields are in a x=y format
				String[] parts = line.split("=", 2);
				// if the string does not contain two fields, then there was a
				// parsing error
				if (parts.length == 2)
				{
					String property = parts[0].trim();
					String value = parts[1].trim();
					VjrlistPart part = VjrlistPart.parse(property);

					if (vjrlist.version != null)
					{
						// if the part is the name field, then there was
						// possibly a prior plugin entry in the vjrlist, thus
						// persist the plugin and move to the next plugin entry
						if (part == VjrlistPart.NAME)
						{
							// Two name lines in a row are rejected. At the start lastPart is
							// PICKLIST_VERSION, so the first name passes this check.
							if (lastPart == VjrlistPart.NAME)
							{
								throw new IllegalStateException("name= not valid here: " + lastPart);
							}
							else
							{
								// A pair is saved only when the next name arrives or the input
								// ends. Until then the pending pair lives in the local variables.
								if ((name != null) && (version != null))
								{
									// plugin parts are valid so create an SASVersion
									vjrlist.pluginList.add(new SASVersion(name+"_"+version));
								}

								name = value;
								version = null;
							}
						}
						else if (part == VjrlistPart.VERSION)
						{
							// A version is only accepted directly after a name, so a second
							// version for the same name is rejected.
							if (lastPart != VjrlistPart.NAME)
							{
								throw new IllegalStateException("version= not valid here: " + lastPart);
							}
							else
							{
								version = value;
							}
						}
						else
						{
							// After the header, a second PickList-Version line or an optional line
							// also ends up here and is rejected.
							log.error("Found part " + part);
							throw new IllegalStateException("Unexpected vjrlist entry part on " + line);
						}
					}
					// the vjrlist version should be at the beginning of the file
					else if (part == VjrlistPart.PICKLIST_VERSION)
					{
						// Only the header value "1" is accepted. It is compared as a string, so
						// "01" is rejected.
						if (!value.equals("1"))
						{
							throw new IllegalArgumentException("Unsupported vjrlist version " + value);
						}
						vjrlist.version = 1;
					}
					else
					{
						log.error("Expected part " + VjrlistPart.PICKLIST_VERSION + ", found " + part);
						throw new IllegalStateException("Expecting vjrlist version in " + line);
					}

					lastPart = part;
				}
				else
				{
					throw new IllegalStateException("Invalid vjrlist line " + line);
				}
			}
		}

		// add the last entry
		if ((name != null) && (version != null))
		{
			// plugin parts are valid so create an SASVersion
			vjrlist.pluginList.add(new SASVersion(name+"_"+version));
		}

		return vjrlist;
	}


	/**
	 * Returns the pick list plugin entry string representation of the
	 * SASVersion.
	 * 
	 * @param sasVersion the plugin to convert
	 * @return the pick list string
	 */
	protected String toPicklistString(SASVersion sasVersion) {
		// For example, plugin name "foo" and version "1.2" give "name=foo", a line separator, then
		// "version=1.2" with no line end of its own. The caller supplies that line end.
		StringWriter sw = new StringWriter();

		PrintWriter pw = new PrintWriter(sw);

		pw.print(VjrlistPart.NAME_V1_PROPERTY);
		pw.print("=");
		pw.println(sasVersion.getPluginName());

		pw.print(VjrlistPart.VERSION_V1_PROPERTY);
		pw.print("=");
		pw.print(sasVersion.getVersion());

		return sw.toString();
	}

	/**
	 * Writes this VJRList to the OutputStream in the vjrlist format. Writes out
	 * in the UTF-8 character encoding. The stream is not closed by this method.
	 * 
	 * @param outputStream
	 * @throws UnsupportedEncodingException if there is a problem converting the
	 *           string to bytes using the UTF-8 encoding.
	 */
	public void write(OutputStream outputStream) throws UnsupportedEncodingException
	{
		// A list that was never read from a file gets version 1 here, and the field keeps that
		// value after the write.
		if(version==null) 
			version = new Integer(1);

		PrintWriter pw = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"));
		// start with the version
		pw.print(VjrlistPart.PICKLIST_VERSION_PROPERTY);
		pw.print("=");
		pw.println(version);

		// HashSet iteration order is not defined, so the entry order in the output can differ from
		// run to run. Each entry is preceded by a blank line.
		for (SASVersion sasVersion : pluginList)
		{
			// print an empty line as a separator
			pw.println("");
			pw.println(toPicklistString(sasVersion));
		}
		// Only flush is called, never close, so the caller's stream stays open.
		pw.flush();
	}
}
