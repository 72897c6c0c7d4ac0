package com.ralnoro.tools.webappconfig.util;

/**
 * The error that a web-app configuration task reports; TaskImpl turns it into a failed build.
 */
public class WebAppConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public WebAppConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
