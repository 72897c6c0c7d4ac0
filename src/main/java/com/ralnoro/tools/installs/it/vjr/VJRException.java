/*
 * Checked exception for VJR errors; each constructor hands its message and/or cause unchanged to
 * Exception, so callers must catch or declare it.
 */
package com.ralnoro.tools.installs.it.vjr;

/**
 * This Exception is thrown for VJR errors.
 * 
 *
 */
public class VJRException extends Exception {
	
	private static final long serialVersionUID = -1562150445476421890L;

	public VJRException() { }
	
	public VJRException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public VJRException(String message) {
		super(message);
	}
	
	public VJRException(Throwable cause) {
		super(cause);
	}
}
