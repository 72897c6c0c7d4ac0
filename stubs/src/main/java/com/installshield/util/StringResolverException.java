package com.installshield.util;

/**
 * Stand-in for the wizard host (com.installshield): a checked failure with a message.
 */
public class StringResolverException extends Exception {

    public StringResolverException(String message) {
        super(message);
    }
}
