package com.ralnoro.tools.installs.hotfix.sdm;

/**
 * Checked exception for a missing or wrong setting: a command-line option or the manifest file.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
