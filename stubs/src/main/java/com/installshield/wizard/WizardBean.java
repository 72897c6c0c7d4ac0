package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/**
 * Stand-in for the wizard host (com.installshield): base of every wizard bean. Links a bean to its
 * wizard, whose services resolve strings, hand out services and log events.
 */
public class WizardBean {
    private Wizard wizard;

    public Wizard getWizard() {
        return wizard;
    }

    public void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }

    public WizardServices getServices() {
        return wizard.getServices();
    }

    public Object getService(String name) throws ServiceException {
        return getServices().getService(name);
    }

    public String resolveString(String text) {
        return getServices().resolveString(text);
    }

    public void logEvent(Object source, String type, Object message) {
        getServices().logEvent(source, type, message);
    }

    public boolean isEventLogged(String type) {
        return true;
    }

    /** Build step: a bean declares the classes and services it needs; nothing by default. */
    public void build(WizardBuilderSupport support) {
    }
}
