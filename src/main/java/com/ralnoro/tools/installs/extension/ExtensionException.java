/*
 * Defines the unchecked exception that the extension code throws for unreadable registry files,
 * unknown extensions or products, and unknown register actions.
 */
package com.ralnoro.tools.installs.extension;

public class ExtensionException extends RuntimeException {
    public ExtensionException() {
    }

    public ExtensionException(String message, Throwable cause) {
	super(message, cause);
    }

    public ExtensionException(String message) {
	super(message);
    }

    public ExtensionException(Throwable cause) {
	super(cause);
    }

    private static final long serialVersionUID = 7962500358839293077L;
}
