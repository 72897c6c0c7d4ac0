/*
 * Reports installer events without a GUI by logging them to log4j at fatal level and never showing
 * a dialog. Each failure callback logs its message, then the exception and each of its stack
 * frames on separate lines. The configuration, setup and unnecessary-install callbacks then call
 * doSystemExit, which records the failure on the controller's SAS controller when a controller is
 * set and throws instead of stopping the JVM. The rollback outcome hooks also throw, so callers
 * must catch Exception to end the run. logReference builds text that points to the log4j file and
 * caches it for later calls.
 */
package com.ralnoro.tools.installs.it.view;

import java.io.File;

public class HeadlessView extends MITView
{
    /**
     * Stays null until logReference or setLogReference assigns it; getLogReference returns it as
     * is.
     */
    private String _logReference = null;
    
    /*
     * @see com.ralnoro.tools.installs.it.view.MITView#rollbackFailurePrompt(java.lang.String, java.lang.Throwable)
     */
    public boolean rollbackFailurePrompt(String rollbackFailureMessage, Throwable t)
    {
        log.fatal(rollbackFailureMessage);
        // With a null Throwable, only the message is logged.
        if (t != null)
        {
            log.fatal(t);
            log.fatal(t);
            StackTraceElement[] stElem = t.getStackTrace();
            // Logging frame by frame puts every stack line into the log as its own fatal entry.
            for (int i = 0; i < stElem.length; i++)
            {
                log.fatal(stElem[i]);
            }
            
        }
        // Always reports the prompt as accepted, since no user is asked.
        return true;
    }

    /*
     * @see com.ralnoro.tools.installs.it.view.MITView#applicationFailure(java.lang.Exception)
     */
    public void applicationFailure(Exception e) throws Exception
    {
        // Only logs; unlike setupFailure, it does not call doSystemExit, so the caller continues.
        if (e != null)
        {
            log.fatal(e);
            StackTraceElement[] stElem = e.getStackTrace();
            for (int i = 0; i < stElem.length; i++)
            {
                log.fatal(stElem[i]);
            }
        }
    }

    /*
     * @see com.ralnoro.tools.installs.it.view.MITView#logReference(boolean)
     */
    public String logReference(boolean addLinkPrefix)
    {
        // Calculate it the first time through.
        if (_logReference == null && addLinkPrefix)
        {
            // The log path comes from a system property; if it is unset or not an existing file,
            // nothing is cached here.
            String logPath = System.getProperty("log4j.appender.LogFile.file");

            if (logPath != null && new File(logPath).isFile())
            {
                // The cached text is the localized "see log" message, a colon, a line break and
                // the log file path.
                _logReference = getBundle().messageString("SwingView.SeeLog")
                                + ":\n"
                                + System.getProperty("log4j.appender.LogFile.file");
            }
        }
        
        // An empty string is cached when nothing was built, so a later call with addLinkPrefix
        // true returns it without looking at the log path again.
        if (_logReference == null)
        {
            // Never return null.
            _logReference = new String();
        }
        
        return _logReference;
    }

    /*
     * @see com.ralnoro.tools.installs.it.view.MITView#improperConfiguration(java.lang.String, java.lang.Exception)
     */
    public void improperConfiguration(String errorMessage, Exception e) throws Exception
    {
        log.fatal(errorMessage);
        if (e != null)
        {
            log.fatal(e);
            StackTraceElement[] stElem = e.getStackTrace();
            for (int i = 0; i < stElem.length; i++)
            {
                log.fatal(stElem[i]);
            }
            
        }
        // doSystemExit always throws, so this method never returns normally.
        doSystemExit(1);
    }
    
    public void installationUnnecessary(String errorMessage) throws Exception
    {
        log.fatal(errorMessage);
        // The 0 is ignored by doSystemExit, which still records an install failure and throws.
        doSystemExit(0);
    }
    public void displayConfirmationMessage(String message, int messageType)
    {
        // Hands off to the five-argument overload, which does nothing in this view.
        displayConfirmationMessage(message, messageType, null, false, null);
    }

    // Nothing is displayed in headless mode.
    public void displayConfirmationMessage(String message, int messageType,
                                           String title, boolean exitUponConfirm,
                                           Integer exitCode)
    {}

    /*
     * @see com.ralnoro.tools.installs.it.view.MITView#setupFailure(java.lang.String, java.lang.Exception)
     */
    public void setupFailure(String errorMessage, Exception e) throws Exception
    {
        log.fatal(errorMessage);
        if (e != null)
        {
            log.fatal(e);
            StackTraceElement[] stElem = e.getStackTrace();
            for (int i = 0; i < stElem.length; i++)
            {
                log.fatal(stElem[i]);
            }
            
        }
        doSystemExit(1);
    }
    
    public void packageVerificationFailure(String detailedMessage) throws Exception
    {
    	// Throws at once, without logging detailedMessage or recording the failure on the
    	// controller.
    	throw new Exception("Install Failure");
    }

    public String getLogReference()
    {
        // Can return null when logReference has not run yet and nothing was set.
        return _logReference;
    }

    public void setLogReference(String logReference)
    {
        _logReference = logReference;
    }
    
    /* 
     * Print to the user that fatal error has occurred during an
     * install and that Mit is exiting.
     */
    public void exitWithoutRollback()
    {
        // The same notice is logged and also printed to standard output.
        log.fatal("Failure occurred with no rollbacks.  Exiting...");
        System.out.println(getBundle().getString("SwingView.ErrorOccurred") + ".  " + getBundle().getString("Common.Exiting"));
        if (getController() != null)
        {
            // Record the install failure.
            getController().getSASController().recordInstallFailure();
            // Hotfix installs exit with an error code.
            if (getController().isHotfix())
            {
                // Only hotfix installs end the JVM here, with -1; other installs return normally
                // after the failure is recorded.
                System.exit(-1);
            } 
        } 
    } 

	/**
	 * Records the install failure and throws instead of exiting the JVM.
	 * 
	 * @param returnCode not used
	 * @throws Exception always
	 */
	public void doSystemExit(int returnCode) throws Exception
	{
		// Record the install failure
		if(getController() != null) 
			getController().getSASController().recordInstallFailure();
		// Callers get the same message as from packageVerificationFailure and cannot tell the two
		// apart by it.
		throw new Exception("Install Failure");
	}
	
    /*
     *  
     * @see com.ralnoro.tools.installs.it.view.MITView#rollbackSuccessful()
     */
    public void rollbackSuccessful() throws Exception
    {
    	// Runs the base hook first, then logs and throws; the -3 appears only in the message text.
    	super.rollbackSuccessful();
    	log.warn("Install failed but rollback was successful, exiting with error code -3");
    	throw new Exception("Install failed but rollback was successful, exiting with error code -3");
    }
  
    /*
     *  
     * @see com.ralnoro.tools.installs.it.view.MITView#rollbackUnsuccessful()
     */
    public void rollbackUnsuccessful() throws Exception
    {
    	// Same order as rollbackSuccessful; the -4 appears only in the message text.
    	super.rollbackUnsuccessful();
    	log.warn("Install failed and rollback was not successful, exiting with error code -4");
    	throw new Exception("Install failed and rollback was not successful, exiting with error code -4");
    }
}
