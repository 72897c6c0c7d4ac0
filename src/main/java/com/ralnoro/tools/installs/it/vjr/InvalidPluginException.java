package com.ralnoro.tools.installs.it.vjr;

/**
 * This exception is thrown if a plugin file (jar or versioned plugin zip)
 * is missing or malformed.
 * 
 */
public class InvalidPluginException extends VJRException {

	/**
	 * Fixed serial version for stable serialization.
	 */
	private static final long serialVersionUID = 4188265640283135745L;

	public InvalidPluginException() { }
	
	public InvalidPluginException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public InvalidPluginException(String message) {
		super(message);
	}
	
	public InvalidPluginException(Throwable cause) {
		super(cause);
	}
}
