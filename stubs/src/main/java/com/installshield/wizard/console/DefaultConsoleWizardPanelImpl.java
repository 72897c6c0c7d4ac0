package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;

/**
 * Stand-in for the wizard host (com.installshield): the console view of a panel.
 */
public abstract class DefaultConsoleWizardPanelImpl {
    private WizardPanel panel;

    public WizardPanel getPanel() {
        return panel;
    }

    public void setPanel(WizardPanel panel) {
        this.panel = panel;
    }

    public String resolveString(String text) {
        return panel.resolveString(text);
    }

    protected abstract void consoleInteraction(TTYDisplay display);

    /** Shows the panel on the console once. */
    public void interact(TTYDisplay display) {
        consoleInteraction(display);
    }

    public void build(WizardBuilderSupport support) {
    }
}
