/*
 * Connects to the metadata server and reads the internal-login options of the account named by
 * internalUser. If that account has the password strength bypass on or the lockout bypass off, it
 * writes the options back with strength bypass off and lockout bypass on, and keeps the other
 * options it read. The steps run in a fixed order: get a workspace from the factory, open the
 * connection, get the security interface, read and maybe update the account, close the connection
 * and dispose the factory. A failing step sets returnCode to error but does not stop the later
 * steps. The run's result goes both to the return value and to the project property
 * metadatasrv.migrate.completion.status.
 */
package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.iom.SASIOMDefs.DateTimeHolder;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.tools.webappconfig.util.Logger;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import java.rmi.RemoteException;

import org.apache.tools.ant.Project;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;

/**
 * The connection settings, the option holders and the result are static, so every instance of this
 * task shares them. The settings persist from one run to the next; each run resets the result.
 */
public class OverrideInternalAccountDefaultOptions extends TaskImpl  {
    
    /**
     * A null setting is filled from a project property in doWork, and only a null one is, so a
     * value given through a setter wins over the property.
     */
    private static String host=null; 
    private static String port=null;
    private static String user=null;
    private static String password=null;
  //
   // Instantiate SECURITY publically-used object holders
   //
   private static BooleanHolder HasInternalLogin         
       = new BooleanHolder();
   /**
    * These holders are the out parameters of GetInternalLoginUserInfo. Disabled through
    * AccountExpirationDate are sent back to SetInternalLoginUserOptions; BypassStrength and
    * BypassLockout are sent back only after adjustment.
    */
   private static BooleanHolder Disabled                  
       = new BooleanHolder();
   private static BooleanHolder BypassStrength           
       = new BooleanHolder();
   private static BooleanHolder BypassHistory            
       = new BooleanHolder();
   private static BooleanHolder UseStdExpirationDays     
       = new BooleanHolder();
   private static IntHolder     ExpirationDays           
       = new IntHolder(); 
   private static BooleanHolder BypassLockout            
       = new BooleanHolder();
   private static BooleanHolder BypassInactivitySuspension 
       = new BooleanHolder();
   private static BooleanHolder DoesAccountExpire        
       = new BooleanHolder();
   private static DateTimeHolder AccountExpirationDate    
       = new DateTimeHolder();
   private static DateTimeHolder LastPWChange             
       = new DateTimeHolder();
   private static DateTimeHolder LastLogin                
       = new DateTimeHolder();
   private static IntHolder     NumFailures              
       = new IntHolder();
   private static DateTimeHolder LastLockout              
       = new DateTimeHolder();
   private static BooleanHolder LockedOut                
       = new BooleanHolder();
   private static BooleanHolder PWExpired                
       = new BooleanHolder();
   private static BooleanHolder SuspendedForInactivity   
       = new BooleanHolder();
   private static BooleanHolder IsAccountExpired         
       = new BooleanHolder();
   private static MdFactory         mdFactory           = null;

   /**
    * Every later step goes through metadataWorkspace: it opens the connection, carries it as the
    * CMR handle and closes it.
    */
   private static MdOMRConnection   metadataWorkspace   = null;
   private static IOMI              omrConnection       = null;
   
   /**
    * When this is null, doWork connects and disconnects but reads and changes no account.
    */
   private static String internalUser=null;
   private static Project project;
   /**
    * Only RETURN_CODE_ERROR counts as failure; doWork returns true for both other codes.
    */
   private static final int RETURN_CODE_SUCCESS = 0;
   private static final int RETURN_CODE_WARNING = 1;
   private static final int RETURN_CODE_ERROR = 2;
   private static int returnCode = RETURN_CODE_SUCCESS;
   private static String errorMessage = null;
   private static boolean sdwDebugMode = false;
	/**
	 * Each step logs one status line before the next step starts, and the closing step runs after
	 * every earlier step, whatever happened in them.
	 */
	public boolean doWork() throws WebAppConfigException {
		int logType = 2;
		String status = null;
		returnCode = RETURN_CODE_SUCCESS;
		project= getProject();
		// Debug mode is on only when the property equals "true", ignoring case, and is passed on
		// to the factory.
		sdwDebugMode = project.getProperty("wizard.debug.mode").equalsIgnoreCase("true");
		//
		// Acquire IOM metadata workspace object
		//
		try {
			mdFactory = new MdFactoryImpl(false);
			mdFactory.setDebug(sdwDebugMode);
			mdFactory.setLoggingEnabled(false);
            //
            // Set the PrintStream for MetadataUtil to print messages to
            //
			mdFactory.getUtil().setOutputStream(System.out);
			metadataWorkspace = mdFactory.getConnection();
			logType = 3;
			status = ErrorHandling.generateMetadataServerWorkspaceInfoMessage(this);
		}
		catch (Exception e) {
			logType = 0;
			errorMessage = e.getLocalizedMessage();
			// The message of the exception is preferred, and the generic workspace error text is
			// used only when the exception has none.
			status = errorMessage != null ? errorMessage : ErrorHandling.generateMetadataServerWorkspaceErrorMessage(this);		
			returnCode = RETURN_CODE_ERROR;
		}
		Logger.log(logType, this, status);
		
		// The settings are static, so a value filled in here stays for later runs even if the
		// project property changes.
		if (host==null)
			host = project.getProperty("iomsrv.metadatasrv.host");
		if (port == null)
			port = project.getProperty("iomsrv.metadatasrv.port");
		if (user == null)
		  user = project.getProperty("oma.person.bootstrap.login.userid");
		if (password == null)
		  password = project.getProperty("oma.person.bootstrap.login.passwd");
        //
        // Attempt to connect to the metadata server
        //
         logType = 2;
        try {
            omrConnection =
                metadataWorkspace.makeOMRConnection(host, port, user, password);
            // A null connection is treated the same as a thrown failure: it is logged as an error
            // and sets returnCode to error.
            if (omrConnection != null) {
		        Logger.log(3, this,ErrorHandling.generateMetadataServerConnectionInfoMessage(this, host, port, user));
		        // On a good connection the status reports the outcome so far, so an error from
		        // getting the workspace is reported here as an internal account error.
		        switch (returnCode) {
			        case RETURN_CODE_WARNING:
				        logType = 1;
				        status = errorMessage != null ? errorMessage : ErrorHandling.generateInternalAccountWarningMessage(this);
				        break;
			        case RETURN_CODE_ERROR:
				        logType = 0;
				        status = errorMessage != null ? errorMessage : ErrorHandling.generateInternalAccountErrorMessage(this);
				        break;
			        default:
				        logType = 3;
				        status = ErrorHandling.generateInternalAccountInfoMessage(this);
		        }
		    }
		    else {
			      logType = 0;
			      status = ErrorHandling.generateIOMServerConnectionErrorMessage(this);
			      returnCode = RETURN_CODE_ERROR;
		    }
            
        }
        catch (Exception e) {
            errorMessage = e.getLocalizedMessage();
            logType = 0;
            status = ErrorHandling.generateOMRServerConnectionErrorMessage(this);
            // The exception text is appended to the generic message, giving "<message>: <detail>",
            // or the message plus "." when the exception has none.
            status += errorMessage != null ? ": " + errorMessage : ".";
            returnCode = RETURN_CODE_ERROR;
        }
        Logger.log(logType, this,status);
        //
        // Obtain the SECURITY Interface from the IOM server
        //
        ISecurity_1_1          security               = null;
        // accessVerb stays null unless an update starts, so an error raised while only reading
        // passes null to the error message builders.
        String                 accessVerb             = null;
        String                 successVerb            = null;
        logType = 2;
        // Failures caught by the outer handler are logged and mark the task as failed.
        try {
            //
            // Set the MetadataWorkspace handle to be used
            //
            metadataWorkspace.setCMRHandle(omrConnection);
            //
            // Obtain a handle to the SECURITY CORBA interface
            //
             security = ISecurity_1_1Helper.narrow(metadataWorkspace.getCMRHandle());

            // Logged once narrow returns without throwing.
            Logger.log(3, this,ErrorHandling.generateSecurityInterfaceAcquiredMessage(this));
            //
            // Retrieve the existing internal login user information for the given userid
            //
			if(internalUser != null){ 	
				try {
                    // Fills the static holders with the account's current options; every holder is
                    // overwritten by this call.
                    security.GetInternalLoginUserInfo(internalUser,
					    HasInternalLogin,
					    Disabled,
					    BypassStrength,
					    BypassHistory,
					    UseStdExpirationDays,
					    ExpirationDays,
					    BypassLockout,
					    BypassInactivitySuspension,
					    DoesAccountExpire,
					    AccountExpirationDate,
					    LastPWChange,
					    LastLogin,
					    NumFailures,
					    LastLockout,
					    LockedOut,
					    PWExpired,
					    SuspendedForInactivity,
					    IsAccountExpired);				
					 // For example, if strength bypass is false and lockout bypass is true, the
					 // condition below fails and no write happens.
					 Logger.log(2, this,ErrorHandling.generateInternalAccountInformationRetrievedMessage(this, internalUser));
					// Only update when the password strength bypass is on or the lockout bypass is off
					if (BypassStrength.value || !BypassLockout.value){
						accessVerb = "updating";
						successVerb = "Updated";
						// Turn the password strength bypass off and the lockout bypass on
						boolean updatedBypassStrength = BypassStrength.value;
						// Example: strength true, lockout true gives false and true, so one
						// override message is logged and one write is made; strength false,
						// lockout false gives false and true.
						boolean updatedBypassLockout  = BypassLockout.value;
						if (BypassStrength.value){
						  updatedBypassStrength = false;
						  Logger.log(2, this,ErrorHandling.generateInternalAccountPasswordOverrideMessage(this, internalUser));
						}
						if (!BypassLockout.value){
						  updatedBypassLockout = true;
                          Logger.log(2, this,ErrorHandling.generateInternalAccountLockoutOverrideMessage(this, internalUser));
						}
                        //
                        // Now override the settings with the current state of the holder objects
                        //
					    security.SetInternalLoginUserOptions(internalUser, 
							    Disabled.value,
							    updatedBypassStrength, 
							    BypassHistory.value, 
							    UseStdExpirationDays.value, 
							    ExpirationDays.value, 
							    updatedBypassLockout,
							    BypassInactivitySuspension.value,
							    DoesAccountExpire.value, 
  				                AccountExpirationDate.value);
                        // Logged only after SetInternalLoginUserOptions returns without throwing.
                        Logger.log(2, this,ErrorHandling.generateInternalAccountInformationUpdatedMessage(this, internalUser));
					}
				  }
				 catch (GenericError e) {
					 // A failure in the read or the write is logged here and marks the run as
					 // failed, and the closing step still runs.
					 errorMessage = e.getLocalizedMessage(); 
					 logType = 0;
					 status = errorMessage != null ? errorMessage : ErrorHandling.generateInternalAccountGenErrMessage(this, accessVerb, internalUser);
					 Logger.log(logType, this,status);
					 returnCode = RETURN_CODE_ERROR;
                  }
				 catch (Exception e) {
					 errorMessage = e.getLocalizedMessage(); 
					 logType = 0;
					 status = errorMessage != null ? errorMessage : ErrorHandling.generateInternalAccountExceptionMessage(this, accessVerb, internalUser);
					 Logger.log(logType, this,status);
					 returnCode = RETURN_CODE_ERROR;
				  }
			}
		}
        catch (Exception e) {
             // Catches failures before the account step, such as setting the CMR handle or
             // narrowing it.
             errorMessage = e.getLocalizedMessage(); 
             logType = 0;
             status = errorMessage != null ? errorMessage : ErrorHandling.generateSecurityInterfaceFailedMessage(this);
             Logger.log(logType, this,status);
             returnCode = RETURN_CODE_ERROR;
        }
	    //
	    // Close the metadata server connection and release the IOM server factory
	    //
	    logType = 2;
	    try {
		 // Closing runs whether or not the earlier steps succeeded, and any exception
		 // from it is caught.
		 try {
		  metadataWorkspace.closeOMRConnection();
		 }
		 finally {
		  // The factory is disposed even when closing the connection throws.
		  mdFactory.dispose();
		 }
		 logType = 3;
		 status = ErrorHandling.generateMetadataServerCloseConnectionInfoMessage(this);
		}
	    catch (Exception e) {
          errorMessage = e.getLocalizedMessage();
          logType = 0;
          // A failure while closing is logged as an error but leaves returnCode unchanged, so on
          // its own it does not make the task fail.
          status = errorMessage != null ? errorMessage : ErrorHandling.generateMetadataServerConnectionErrorMessage(this);
	    }
	    Logger.log(logType, this,status);
	    //
	    // Since we're at end of processing lets set the property with the result of the operation before we fall out
	    //
	    project.setProperty("metadatasrv.migrate.completion.status", returnCode != RETURN_CODE_ERROR ? "success" : "fail");
	    // The value returned matches the property set just before: true unless some step set the
	    // error code.
	    return returnCode != RETURN_CODE_ERROR;  
   }
    /**
     * These setters write static fields, so a value set on one instance is used by every instance.
     */
    public void setHost(String m_host) {
      host = m_host;
    }
    public void setPort(String m_port) {
      port = m_port;
    }
    public void setUser(String m_user) {
       user = m_user;
    }
    public void setPassword(String m_password) {
       password = m_password;
    }
    public void setInternalUser(String m_internalUser){
        internalUser = m_internalUser;
    }


}
