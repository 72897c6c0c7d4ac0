package com.ralnoro.iom.SASIOMDefs;

/**
 * Stand-in for the vendor's IOM definitions: the error an IOM call reports.
 */
public class GenericError extends Exception {

	private static final long serialVersionUID = 1L;

	public GenericError(String message) {
		super(message);
	}
}
