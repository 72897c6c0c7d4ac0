/*
 * Checked exception thrown by resolve when a value or one of its tokens cannot be expanded.
 */
package com.ralnoro.tools.installs.hotfix.sdm;

public class SDMHotFixPropertiesException extends Exception {

    private static final long serialVersionUID = 1L;

    public SDMHotFixPropertiesException(String message) {
        super(message);
    }

    public SDMHotFixPropertiesException(String message, Exception e) {
        super(message, e);
    }
}
