package com.ralnoro.tools.maint.mit.view;

import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.maint.mit.MITController;

import org.apache.log4j.Logger;

/**
 * Base view of the maintenance tool, whose callbacks do nothing. Subclasses override the ones
 * that must report to a user or end the run. Only improperConfiguration may throw a checked
 * exception: the others are called where the controller cannot pass one on.
 */
public class MITView
{
    protected Logger log = Logger.getLogger(getClass().getName());
    protected SSNResource _bundle = new SSNResource(getClass());
    protected MITController _controller;

    public boolean rollbackFailurePrompt(String rollbackFailureMessage, Throwable t)
    {
        // By default this answers true (roll back) without prompting.
        return true;
    }

    public void improperConfiguration(String errorMessage, Exception e) throws Exception
    {}

    public void setupFailure(String errorMessage, Exception e)
    {}

    public void packageVerificationFailure(String detailedMessage)
    {}

    public void applicationFailure(Exception e)
    {}

    public void displayConfirmationMessage(String message, int messageType)
    {}

    public String logReference(boolean addLinkPrefix)
    {
        return "";
    }

    /**
     * A fatal error has occurred during an install with no rollbacks.
     */
    public void exitWithoutRollback()
    {}

    public void rollbackSuccessful()
    {}

    public void rollbackUnsuccessful()
    {}

    public SSNResource getBundle()
    {
        return _bundle;
    }

    public MITController getController()
    {
        return _controller;
    }

    public void setController(MITController controller)
    {
        _controller = controller;
    }
}
