package com.ralnoro.tools.installs.hotfix.sdm;

/**
 * Checked exception for failures while file, zip and checksum helpers in Utils.
 */
public class UtilsException extends Exception {

    private static final long serialVersionUID = 1L;

    public UtilsException(String message) {
        super(message);
    }

    public UtilsException(String message, Throwable cause) {
        super(message, cause);
    }
}
