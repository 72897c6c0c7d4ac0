/*
 * Defines the view hooks that the installer calls on errors, rollbacks and confirmations, each
 * with an empty or fixed default. By default rollbackFailurePrompt returns true and logReference
 * returns null; subclasses such as HeadlessView override these. The class also holds a logger, a
 * localized bundle and an English bundle for the runtime class, and the controller that subclasses
 * use to record failures.
 */
package com.ralnoro.tools.installs.it.view;

import com.ralnoro.tools.installs.it.Controller;

import org.apache.log4j.Logger;

public class MITView
{
    /**
     * getClass() gives the runtime subclass, so the logger and both bundles are resolved for the
     * subclass rather than for MITView.
     */
    protected Logger log = Logger.getLogger(getClass().getName());
    protected SSNResource _bundle = new SSNResource(getClass());
    protected SSNResource _enBundle = SSNResource.EnglishResource(getClass());
    protected Controller _controller;
    
    /**
     * Leaves the controller null until setController is called; HeadlessView checks for null
     * before using it.
     */
    public MITView()
    {}
    
    public MITView(Controller controller)
    {
        setController(controller);
    }

    public boolean rollbackFailurePrompt(String rollbackFailureMessage, Throwable t)
    {
        // The default accepts the rollback failure without asking the user.
        return true;
    }

    public void improperConfiguration(String errorMessage, Exception e) throws Exception
    {}

    public void setupFailure(String errorMessage, Exception e) throws Exception
    {}

    public void packageVerificationFailure(String detailedMessage) throws Exception
    {}

    public void applicationFailure(Exception e) throws Exception
    {}

    public void displayConfirmationMessage(String message, int messageType)
    {}
    
    public void displayConfirmationMessage(String message, int messageType,
        String title, boolean exitUponConfirm, Integer exitCode)
        {}
    
    public SSNResource getBundle()
    {
        return _bundle;
    }
    
    public void setBundle(SSNResource bundle)
    {
        _bundle = bundle;
    }

    /**
     * A convenience method that returns the log reference with its prefix.
     */
    public String logReference()
    {
        // Returns null unless a subclass overrides logReference(boolean).
        return logReference(true);
    }
    
    public String logReference(boolean addLinkPrefix)
    {
        return null;
    }
    
    /* 
     * Called when a fatal error has occurred during an
     * install with no rollbacks.
     */
    public void exitWithoutRollback()
    {       
    } 
    
    /* 
     *
     * A rollback was considered successful.
     */
    public void rollbackSuccessful() throws Exception
    {       
    } 
    
    /* 
     * A rollback was not considered successful.
     */
    public void rollbackUnsuccessful() throws Exception
    {       
    } 
    
    public Controller getController()
    {
        return _controller;
    }
    
    public void setController(Controller controller)
    {
        _controller = controller;
    }
}
