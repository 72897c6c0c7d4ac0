package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.ISecurity_1_1Helper;
import com.ralnoro.metadata.MetadataWorkspace;
import com.ralnoro.tools.webappconfig.util.Logger;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

/**
 * This task sets an internal password for a person
 * for accessing the metadata server.
 */
public class CreateInternalAccount extends TaskImpl {

	// required attributes
	private String host         = null;
	private String port         = null;
	private String user         = null;
	private String password     = null;
	private String personname   = null;
	/**
	 * setoptions is compared to "TRUE" ignoring case; any other value skips the login-option step.
	 * A null value makes doWork fail with a NullPointerException.
	 */
	private String personpassword = null;
	private String setoptions     = "TRUE";
	/**
	 * Instantiates a new task.
	 */

	public CreateInternalAccount()
	{
	}

	/**
	 * Do work to create a new Login.
	 *
	 * @return true, if successful
	 * @throws WebAppConfigException the web app config exception
	 */
	@Override
	public boolean doWork( ) throws WebAppConfigException {
		// Every failure is reported through the false return value; doWork does not throw.
		boolean success = true;
		IOMI cmr = null;
		ISecurity_1_1 security = null;
		MetadataWorkspace workspace = null;
		try {
			workspace = MetadataWorkspace.getWorkspace();

			//-----Connect to the metadata server-----
			cmr = workspace.makeOMRConnection(host, port, user, password);
			// The log line shows host, port and user but never the password.
			Logger.log(3, this, "Successful connection to the metadata server.  Host = " + host + " Port = " + port + " User = " + user);

			// make the 'CMRHandle' available
			workspace.setCMRHandle(cmr);

			// The handle just stored in the workspace is narrowed to the security interface that
			// sets internal passwords.
			security = ISecurity_1_1Helper.narrow(workspace.getCMRHandle());
			Logger.log(3, this, "Security object successfully created.");

			//-----Set internal password for the user-----
			security.SetInternalPassword(personname, personpassword);
			Logger.log(3, this, "Internal password successfully set for " + personname + ".");
			
			//-----Set internal login options for the user-----
			if (this.setoptions.equalsIgnoreCase("TRUE")) {
				// This runs only after the password is set, and only when setoptions is "TRUE" in
				// any case (the default).
				security.SetInternalLoginUserOptions(personname, false, true, false, false, 0, false, false, false, 0L);
				Logger.log(3, this, "Internal login options successfully set for " + personname + ".");
			}
			
		}
		catch ( Exception e ) {
			// Any exception, including one from unset attributes, ends the work here. The close
			// steps below still run for whatever was opened.
			success = false;
			Logger.log(0, this, "ERROR:  Error creating internal login: " + e.getMessage());
		}
		finally {
			try {
				//-----Close the ISecurity object-----
				if (security != null) {
					workspace.closeISecurityConnection(security);
				}

				//-----Close the connection-----
				if (cmr != null) {
					workspace.closeOMRConnection();
					Logger.log(3, this, "Connection to the metadata server successfully closed.");
				}
			}
			catch ( Exception e ) {
				success = false;
				Logger.log(0, this, "ERROR:  Error creating internal login: " + e.getMessage());
			}
		}
		return success;
	}
	public void setHost( String value ) {
		host = value;
	}
	public void setPort( String value ) {
		port = value;
	}
	public void setUser( String value ) {
		user = value;
	}
	public void setPassword( String value ) {
		password = value;
	}
	public void setPersonname( String value ) {
		personname = value;
	}
	public void setPersonpassword( String value ) {
		personpassword = value;
	}
	public void setSetoptions( String value ) {
		setoptions = value;
	}

}
