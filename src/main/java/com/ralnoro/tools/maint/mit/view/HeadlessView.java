/*
 * Handles the maintenance tool's failure callbacks for a run with no user interface, writing every
 * problem to the log. Setup, package and configuration problems throw to stop the run. Application
 * failures and exits without rollback return normally and go through recordFailure, which reaches
 * the controller's SAS controller.
 */
package com.ralnoro.tools.maint.mit.view;

import com.ralnoro.tools.installs.it.view.ConfigurationException;
import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.MITController;

/**
 * View for silent runs. Problems go to the log; a configuration or package problem ends the run
 * with an exception, and a failed installation is recorded, so that the run ends with an error
 * code.
 */
public class HeadlessView extends MITView
{
    @Override
    public boolean rollbackFailurePrompt(String rollbackFailureMessage, Throwable t)
    {
        // Nobody to ask: log and roll back.
        log.fatal(rollbackFailureMessage, t);
        return true;
    }

    @Override
    public void improperConfiguration(String errorMessage, Exception e) throws Exception
    {
        log.fatal(errorMessage, e);
        throw new ConfigurationException(errorMessage);
    }

    @Override
    public void setupFailure(String errorMessage, Exception e)
    {
        log.fatal(errorMessage, e);
        // This method has no throws clause, so InstallException must be unchecked. The message
        // fills both text arguments and the cause is kept.
        throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, errorMessage, errorMessage, e);
    }

    @Override
    public void packageVerificationFailure(String detailedMessage)
    {
        log.fatal(detailedMessage);
        throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, detailedMessage, detailedMessage, null);
    }

    @Override
    public void applicationFailure(Exception e)
    {
        // Nothing is thrown here; the call returns after the failure is recorded.
        MITController.logStackTrace(e);
        recordFailure();
    }

    @Override
    public String logReference(boolean addLinkPrefix)
    {
        // A missing controller and a missing log path both lead to the empty result.
        String logPath = getController() == null ? null : getController().getLogPath();
        if (logPath == null)
        {
            return "";
        }
        // With the prefix, the result is the bundle's "SwingView.SeeLog" text, a colon and a line
        // break, then the path.
        return addLinkPrefix ? getBundle().messageString("SwingView.SeeLog") + ":\n" + logPath : logPath;
    }

    @Override
    public void exitWithoutRollback()
    {
        log.fatal("Failure occurred with no rollbacks.  Exiting...");
        recordFailure();
    }

    @Override
    public void rollbackSuccessful()
    {
        log.warn("Install failed but rollback was successful");
    }

    @Override
    public void rollbackUnsuccessful()
    {
        log.warn("Install failed and rollback was not successful");
    }

    private void recordFailure()
    {
        // Both objects are checked, so with either one missing the failure is not recorded and no
        // exception is raised.
        if (getController() != null && getController().getSASController() != null)
        {
            getController().getSASController().recordInstallFailure();
        }
    }
}
