package com.ralnoro.tools.webappconfig.logging;

import java.util.regex.Pattern;

/**
 * @description Filters SAS00N log messages to avoid displaying the password.
 * 
 */
public class SAS00NTransform implements ITransform {

	private Pattern expression;

	public SAS00NTransform() {
		// Matches a {sas00N} tag with one digit, in any case, plus the letters and digits after
		// it. The whole token becomes asterisks.
		expression = Pattern.compile("\\{sas00[0-9]\\}[0-9a-z]+",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
	}

	/**
	 * @see com.ralnoro.tools.webappconfig.logging.ITransform#transform(java.lang.String)
	 */
	@Override
	public String transform(String message) {
		return expression.matcher(message).replaceAll("********");
	}

}
