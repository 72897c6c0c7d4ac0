package com.ralnoro.tools.webappconfig.util;

import java.text.Collator;

/**
 * Locale-dependent helpers of the web-app configuration code.
 */
public final class Localization {

	private Localization() {
	}

	public static Collator getCollator() {
		return Collator.getInstance();
	}
}
