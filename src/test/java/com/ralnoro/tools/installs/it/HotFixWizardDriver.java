package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.testutil.SwingButtons;

/**
 * Starts the hot fix wizard as a user does and clicks as a user would: Next on the start page,
 * Next on the summary, Next when the installation is done, then Finish. The wizard ends the JVM
 * itself; exit code 2 means a button never came (or stayed disabled).
 */
public class HotFixWizardDriver {

    public static void main(String[] args) throws Exception {
        HotFixMain.main(args);
        SwingButtons.click("Next >", 1200);
        SwingButtons.click("Next >", 1200);
        SwingButtons.click("Next >", 1200);
        SwingButtons.click("Finish", 1200);
        Thread.sleep(20000);
        System.exit(3);
    }
}
