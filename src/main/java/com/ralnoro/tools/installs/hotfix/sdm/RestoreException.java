/*
 * Checked exception reporting a failure to save or load restore data, with a message, a cause or
 * both.
 */
package com.ralnoro.tools.installs.hotfix.sdm;

public class RestoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public RestoreException(String message) {
        super(message);
    }

    public RestoreException(Exception e) {
        super(e);
    }

    public RestoreException(String message, Exception e) {
        super(message, e);
    }
}
