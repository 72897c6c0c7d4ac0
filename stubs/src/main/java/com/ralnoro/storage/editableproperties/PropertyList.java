package com.ralnoro.storage.editableproperties;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's editable-properties library: properties written as text in the
 * order they were added.
 */
public class PropertyList {

	private final List<String[]> properties = new ArrayList<String[]>();

	public void addProperty(String name, String value) {
		properties.add(new String[] { name, value });
	}

	/** Writes one "name=value" line per property, escaped as java.util.Properties reads it. */
	public void save(Writer writer) throws IOException {
		for (String[] p : properties) {
			writer.write(escape(p[0], true) + "=" + escape(p[1], false) + "\n");
		}
		writer.flush();
	}

	private static String escape(String s, boolean key) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\n' || c == '\r' || (key && (c == '=' || c == ':' || c == ' ')) || (i == 0 && c == ' ')) {
				out.append('\\').append(c == '\n' ? 'n' : c == '\r' ? 'r' : c);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
