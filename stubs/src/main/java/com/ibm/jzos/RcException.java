package com.ibm.jzos;

/**
 * Stand-in for IBM's z/OS Java library (com.ibm.jzos): a z/OS service that ended with a non-zero
 * return code. JavaEditX catches it as a ZFileException.
 */
public class RcException extends ZFileException {

	private static final long serialVersionUID = 1L;

	private final int rc;

	public RcException(String message, int rc) {
		super(message);
		this.rc = rc;
	}

	public int getRc() {
		return rc;
	}
}
