/*
 * Checked exception SDMStatus uses to report a failed SDM check, optionally wrapping the cause.
 */
package com.ralnoro.tools.installs.hotfix.sdm;

public class SDMStatusException extends Exception {

    private static final long serialVersionUID = 1L;

    public SDMStatusException(String message) {
        super(message);
    }

    public SDMStatusException(String message, Exception e) {
        super(message, e);
    }
}
