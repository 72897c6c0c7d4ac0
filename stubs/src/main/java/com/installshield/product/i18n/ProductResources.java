package com.installshield.product.i18n;

import java.util.ListResourceBundle;

/**
 * Stand-in for the wizard host (com.installshield): product panel messages.
 */
public class ProductResources extends ListResourceBundle {

    protected Object[][] getContents() {
        return new Object[][] {
            {"DestinationPanel.description", "Choose the folder where {0} is installed."},
            {"DestinationPanel.destinationDirectory", "Destination folder"},
            {"DestinationPanel.specifyDirectory", "Please enter a destination folder."},
            {"notWritable", "The folder {0} cannot be written."},
            {"DestinationPanel.ote1Title", "{0} install location"},
            {"DestinationPanel.ote1Doc", "The folder where the product is installed."},
            {"DestinationPanel.consolePrompt", "Enter the folder to install to, or press Enter to accept the default"},
        };
    }
}
