package com.installshield.wizard;

/**
 * Stand-in for the wizard host (com.installshield): a bean that the wizard runs in sequence. The
 * default execute does nothing.
 */
public class WizardAction extends WizardBean {

    public void execute(WizardBeanEvent event) {
    }
}
