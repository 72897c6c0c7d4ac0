package com.ralnoro.tools.armreader;

/**
 * Exception thrown when an ARM file cannot be analyzed.
 */
public class ArmReaderException extends Exception {

	//Just here to stop complaints at compile time.
	private static final long serialVersionUID = 1L;

	/**
	 * Construct exception with a short description of the specific problem encountered.
	 * 
	 * @param errorMessage Error message to display to a user
	 */
	public ArmReaderException(String errorMessage) {
		// The message is meant for display to a user.
		super(errorMessage);
	}
}
