package com.installshield.wizard.service;

/**
 * Stand-in for the wizard host (com.installshield): the settings of the wizard log. Log output is
 * on; stack traces of logged exceptions are off.
 */
public class WizardLog {

    public boolean isLogOutputEnabled() {
        return true;
    }

    public boolean getLogExceptionStackTraces() {
        return false;
    }
}
