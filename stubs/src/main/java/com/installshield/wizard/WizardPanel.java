package com.installshield.wizard;

import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;

/**
 * Stand-in for the wizard host (com.installshield): a bean shown to the user. The wizard calls
 * queryEnter, shows the panel's view for the user interface, then queryExit, exited and, at install
 * time, execute.
 */
public class WizardPanel extends WizardBean {
    private String description = "";
    private Object view;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        propertyChanged("description");
    }

    /** The view that shows this panel; it hears of property changes. */
    public void setView(Object view) {
        this.view = view;
    }

    public void propertyChanged(String propertyName) {
        if (view instanceof DefaultAWTWizardPanelImpl) {
            ((DefaultAWTWizardPanelImpl) view).propertyChanged(propertyName);
        }
    }

    public boolean queryEnter(WizardBeanEvent event) {
        return true;
    }

    public boolean queryExit(WizardBeanEvent event) {
        return true;
    }

    public void exited(WizardBeanEvent event) {
    }

    public void execute(WizardBeanEvent event) {
    }

    public OptionsTemplateEntry[] getOptionsTemplateEntries(int type) {
        return new OptionsTemplateEntry[0];
    }

    /** The placeholder written in an options file template where the user puts a value. */
    public String getOptionsFileTemplateValueStr() {
        return "<value>";
    }
}
