package com.ralnoro.metadata;

/**
 * Stand-in for the vendor's older metadata client API, over the in-memory server of com.ralnoro.metadata.server: a failed metadata request.
 */
public class MdException extends Exception {

	private static final long serialVersionUID = 1L;

	public MdException(String message) {
		super(message);
	}
}
