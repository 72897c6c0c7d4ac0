package com.ralnoro.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor's jar repository (VJR): a pick list, version 1. The first line is
 * "PickList-Version=1"; then each entry is "name=x.jar", "version=9.9" and optionally
 * "optional=true" (or "delete=..."), one property a line.
 */
public class PickList {

	/** One entry: name (without ".jar"), requested version, optional. */
	static final class Entry {
		final String name;
		VersionSpec version;
		boolean optional;

		Entry(String name) {
			this.name = name.endsWith(".jar") ? name.substring(0, name.length() - 4) : name;
		}
	}

	final List<Entry> entries = new ArrayList<Entry>();

	public PickList(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		boolean versioned = false;
		Entry entry = null;
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			int eq = line.indexOf('=');
			String key = eq < 0 ? line : line.substring(0, eq).trim();
			String value = eq < 0 ? "" : line.substring(eq + 1).trim();
			if (!versioned) {
				if (!key.equals("PickList-Version") || !value.equals("1")) {
					throw new IOException("not a version 1 pick list: " + line);
				}
				versioned = true;
			} else if (key.equals("name")) {
				entry = new Entry(value);
				entries.add(entry);
			} else if (key.equals("version") && entry != null) {
				entry.version = new VersionSpec(value);
			} else if (key.equals("optional") && entry != null) {
				entry.optional = Boolean.parseBoolean(value);
			} else if (!key.equals("delete")) {
				throw new IOException("unexpected pick list line: " + line);
			}
		}
	}
}
