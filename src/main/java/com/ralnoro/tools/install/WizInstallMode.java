/*
 * A wizard condition that is true when the configured mode name matches the kind of user interface
 * the running wizard uses: awt, swing, console, or silent for anything else. The comparison is
 * case-sensitive, and describe words the rule as equal or not equal depending on getEvaluate.
 */
package com.ralnoro.tools.install;

import com.installshield.wizard.WizardUI;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.swing.SwingWizardUI;

/**
 ******************************************************************************
 *
 * Purpose:  This condition is used to allow a panel to be evaluated based on
 *  the installation mode, as given by the type of the Wizard's user interface.
 *
 ******************************************************************************
 */
public class WizInstallMode extends com.installshield.wizard.WizardBeanCondition {

    /**
     * Defaults to silent; only the exact lower-case names awt, swing, console and silent can ever
     * match.
     */
    private String  installMode = "silent";

    public WizInstallMode() {}

    public void setInstallMode(String value) {installMode = value;}
    public String  getInstallMode()          {return installMode;}

    public String describe() {

        if(getEvaluate() == 1)
            return "Install Mode must be equal to "     + installMode;
        else
            return "Install Mode must not be equal to " + installMode;
    }

    public String defaultName() {return "Install Mode";}

    protected boolean evaluateTrueCondition() {

        boolean ans  = false;
        WizardUI ui  = getWizardBean().getWizard().getUI();

    	if(ui instanceof AWTWizardUI) {
            ans = (installMode.equals("awt"));
    	} else if(ui instanceof SwingWizardUI) {
            ans = (installMode.equals("swing"));
    	} else if(ui instanceof ConsoleWizardUI) {
            ans = (installMode.equals("console"));
    	} else {
            ans = (installMode.equals("silent"));
        }
        return ans;
    }
}
