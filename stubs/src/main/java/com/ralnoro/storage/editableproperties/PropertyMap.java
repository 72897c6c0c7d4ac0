package com.ralnoro.storage.editableproperties;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the vendor's editable-properties library: properties text read in file order.
 */
public class PropertyMap {

	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	/** Reads properties text (java.util.Properties syntax), keeping the order of the keys. */
	public void load(Reader reader) throws IOException {
		final Map<String, String> target = properties;
		new Properties() {
			private static final long serialVersionUID = 1L;

			@Override
			public synchronized Object put(Object key, Object value) {
				target.put((String) key, (String) value);
				return null;
			}
		}.load(reader);
	}

	/** The property names. */
	public Iterator getPropertyIterator() {
		return properties.keySet().iterator();
	}

	public String getProperty(String name) {
		return properties.get(name);
	}
}
