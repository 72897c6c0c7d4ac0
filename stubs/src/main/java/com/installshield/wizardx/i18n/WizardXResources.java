package com.installshield.wizardx.i18n;

import java.util.ListResourceBundle;

/**
 * Stand-in for the wizard host (com.installshield): messages of the input panels and the directory
 * browser.
 */
public class WizardXResources extends ListResourceBundle {

    protected Object[][] getContents() {
        return new Object[][] {
            {"UserInputPanel.directoryExistsError", "The folder {0} does not exist."},
            {"UserInputPanel.invalidDirectory", "The folder is not valid."},
            {"DirectoryInputComponent.DirectoryName", "&Directory Name:"},
            {"DirectoryInputComponent.selectDirectory", "Select a folder"},
            {"DirectoryBrowser.Folder", "Folder:"},
        };
    }
}
