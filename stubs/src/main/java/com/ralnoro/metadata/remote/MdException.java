package com.ralnoro.metadata.remote;

/**
 * Stand-in for the vendor's metadata client API: a failed metadata request.
 */
public class MdException extends Exception {

	private static final long serialVersionUID = 1L;

	public MdException(String message) {
		super(message);
	}
}
