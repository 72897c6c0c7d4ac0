package com.installshield.wizard.i18n;

import java.util.ListResourceBundle;

/**
 * Stand-in for the wizard host (com.installshield): common wizard captions; "&" marks a mnemonic.
 */
public class WizardResources extends ListResourceBundle {

    protected Object[][] getContents() {
        return new Object[][] {
            {"browse", "Browse..."},
            {"browseWithMn", "B&rowse..."},
        };
    }
}
