package com.installshield.wizard.swing;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardUI;

/**
 * Stand-in for the wizard host (com.installshield): the swing user interface of a wizard.
 */
public class SwingWizardUI extends WizardUI {

    public SwingWizardUI(Wizard wizard) {
        super(wizard);
    }
}
