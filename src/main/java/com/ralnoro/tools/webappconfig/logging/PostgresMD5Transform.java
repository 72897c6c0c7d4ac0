package com.ralnoro.tools.webappconfig.logging;

import java.util.regex.Pattern;

/**
 * @description Filters PostgresMD5 log messages to avoid displaying the
 *              password.
 * 
 */
public class PostgresMD5Transform implements ITransform {

	/**
	 * Matches md5 followed by 32 hex digits, enclosed by the same $_sas_N$ tag on both sides. The
	 * \1 requires the closing tag to equal the opening one.
	 */
	Pattern expression = Pattern.compile(
			"(\\$_sas_[0-9]\\$)md5[0-9a-fA-F]{32}\\1", Pattern.UNICODE_CASE
					| Pattern.CASE_INSENSITIVE);

	public PostgresMD5Transform() {
		super();
	}

	/**
	 * @see com.ralnoro.tools.webappconfig.logging.ITransform#transform(java.lang.String)
	 */
	@Override
	public String transform(String message) {
		return expression.matcher(message).replaceAll("********");
	}

}
