package com.ralnoro.tools.webappconfig.logging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter the log message (ant property name dumps) to avoid displaying decoded
 * password data.
 */
public class DecodedPasswordTransform implements ITransform {

	private Pattern expression;

	public DecodedPasswordTransform() {
		expression = Pattern
				.compile(
						"(Setting (ro )?project property: (.*\\.)?(pass|passwd|password|dbpass).*) -> .*",
						Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
	}

	/**
	 * @see com.ralnoro.tools.webappconfig.logging.ITransform#transform(java.lang.String)
	 */
	@Override
	public String transform(String message) {
		// Only names whose first or a dot-separated segment starts with pass, passwd, password or
		// dbpass match. "db.Password -> x" matches, "mypassword -> x" does not.
		Matcher matcher = expression.matcher(message);
		return matcher.replaceAll("$1 -> ********");

	}

}
