package com.ibm.jzos;

/**
 * Stand-in for IBM's z/OS Java library (com.ibm.jzos): a data set that cannot be opened or read.
 */
public class ZFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZFileException(String message) {
		super(message);
	}
}
