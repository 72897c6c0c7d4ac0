/*
 * Sets the installer's process exit code from a configured string: execute resolves the string,
 * parses it as an integer and passes it to the exit code service that build declares as required.
 */
package com.ralnoro.tools.install;

import com.installshield.wizard.service.exitcode.ExitCodeService;

/**
 ******************************************************************************
 *
 * Purpose:  This action is used to return an exit code back to the
 *  operating system.
 *
 * @see     com.installshield.wizard.service.exitcode.ExitCodeService
 *
 ******************************************************************************
 */
public class SetReturnCode extends com.installshield.wizard.WizardAction {

    private String returnCode = "";

    public SetReturnCode() {
    }

    public void execute(com.installshield.wizard.WizardBeanEvent evt) {

        try {
            ExitCodeService es = (ExitCodeService) getService("exitCodeService");
            // An empty or non-numeric resolved string makes parseInt throw; the catch below only
            // prints the trace, and no exit code is set.
            es.setExitCode(Integer.parseInt(resolveString(returnCode)));
        } catch(Exception e) {
        	e.printStackTrace();
		}
    }

    public void build(com.installshield.wizard.WizardBuilderSupport support) {
        support.putRequiredService("exitCodeService");
    }

    public void setReturnCode(String code) {
        returnCode = code;
    }

    public String getReturnCode() {
        return returnCode;
    }
}
