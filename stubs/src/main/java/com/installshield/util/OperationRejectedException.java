package com.installshield.util;

/**
 * Stand-in for the wizard host (com.installshield): a checked failure with a message.
 */
public class OperationRejectedException extends Exception {

    public OperationRejectedException(String message) {
        super(message);
    }
}
