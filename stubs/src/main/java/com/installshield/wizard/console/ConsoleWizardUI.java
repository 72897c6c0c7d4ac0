package com.installshield.wizard.console;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardUI;

/**
 * Stand-in for the wizard host (com.installshield): the console user interface of a wizard.
 */
public class ConsoleWizardUI extends WizardUI {

    public ConsoleWizardUI(Wizard wizard) {
        super(wizard);
    }
}
