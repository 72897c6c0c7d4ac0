package com.ralnoro.tools.installs.it.vjr;

/**
 * This exception is thrown if a versioned plugin name
 * has an invalid format.
 * 
 */
public class InvalidSASVersionException extends InvalidPluginException {

	/**
	 * Fixed serial version for stable serialization.
	 */
	private static final long serialVersionUID = -3635845107658975853L;

	/**
	 * Thrown by SASVersion when a name matches no known format or fails to parse.
	 */
	public InvalidSASVersionException() { }
	
	public InvalidSASVersionException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public InvalidSASVersionException(String message) {
		super(message);
	}
	
	public InvalidSASVersionException(Throwable cause) {
		super(cause);
	}
}
