package com.ralnoro.tools.installs.hotfix.sdm;

/**
 * Checked exception for failures while extracting, backing up or restoring the hot fix files.
 */
public class ExtractException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExtractException(String message) {
        super(message);
    }

    public ExtractException(String message, Throwable cause) {
        super(message, cause);
    }
}
