package com.ralnoro.tools.installs.it.cleaner;

import javax.swing.UIManager;

import com.ralnoro.tools.testutil.SwingButtons;

/**
 * Starts the Cleaner as a user does and clicks as a user would: Run, then Yes in the confirmation,
 * then OK in the Done message. The Cleaner ends the JVM itself; exit code 2 means a button never came.
 */
public class CleanerDriver {

    public static void main(String[] args) throws Exception {
        Cleaner.main(args);
        SwingButtons.click("Run", 200);
        SwingButtons.click(UIManager.getString("OptionPane.yesButtonText"), 200);
        SwingButtons.click(UIManager.getString("OptionPane.okButtonText"), 200);
        Thread.sleep(20000);
        System.exit(3);
    }
}
