package com.installshield.wizard.awt;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardUI;

/**
 * Stand-in for the wizard host (com.installshield): the awt user interface of a wizard.
 */
public class AWTWizardUI extends WizardUI {

    public AWTWizardUI(Wizard wizard) {
        super(wizard);
    }
}
