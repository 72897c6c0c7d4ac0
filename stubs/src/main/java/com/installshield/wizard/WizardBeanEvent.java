package com.installshield.wizard;

import java.util.EventObject;

/**
 * Stand-in for the wizard host (com.installshield): the event handed to a bean when the wizard
 * runs it.
 */
public class WizardBeanEvent extends EventObject {

    public WizardBeanEvent(Object source) {
        super(source);
    }
}
