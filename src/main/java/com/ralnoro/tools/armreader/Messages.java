package com.ralnoro.tools.armreader;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings of the ARM reader, read from messages.properties beside this class.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ralnoro.tools.armreader.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Get a localized string.
	 * 
	 * @param key the key of the string
	 * @return the string, or the key between '!' when the bundle does not hold it
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
