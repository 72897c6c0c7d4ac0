package com.installshield.wizard.service;

/**
 * Stand-in for the wizard host (com.installshield): a failure of a wizard service. Its data is the
 * cause, if any.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public Object getData() {
        return getCause();
    }
}
