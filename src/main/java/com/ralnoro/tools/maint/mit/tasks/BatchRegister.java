package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.MITController;
import com.ralnoro.tools.maint.mit.listener.InstallationProgressListener;
import com.ralnoro.tools.maint.mit.listener.RollbackProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Handles registering COM servers during installation (Windows only)
 */
public class BatchRegister extends InstallationTask 
                           implements InstallationProgressListener, RollbackProgressListener
{
        /**
	 * Metadata file.
	 */
	protected File _metadataFile;
	
	/**
	 * Metadata file name.
	 */
	protected String _metadataFileName;
	
	/**
	 * Metadata DOM.
	 */
	private Document _metadataDocument;
	
	/**
	 * Does the task need to be initialized?
	 */
	private boolean _initialized = false;

	/**
	 * Meta data tags
	 */
	public static final String REGISTER = "register";
	public static final String UNREGISTER = "unregister";
	public static final String TOOL = "tool";
	public static final String NAME = "name";
	
	private static final String EXE = ".exe";
	
	/**
	 * Registers this task with the default controller for both install progress and rollback
	 * progress, so every file action and rollback step reaches the handlers below. Each new
	 * instance adds itself again.
	 */
	public BatchRegister()
	{
		MITController.defaultController().addProgressListener(this);
		MITController.defaultController().addRollbackProgressListener(this);
	}

	public void initialize() {
		_initialized = true;
		log.debug("initialized task BatchRegister");
	}
	
	public void preExecute() throws Exception {
		notifySetup("Registering relevant installed files in the Windows Registry");
	}
	
	public void postExecute() throws Exception {
		notifyProgressComplete(getBundle().messageString("BatchRegister.RegistrationComplete"));
	}
	
	/**
	 * Registers or unregisters a COM server
	 * @param action register or unregister
	 * @param entryData metadata of the file to (un)register
	 */
	public void registerAction(String action, EntryData entryData) {
		if (!_initialized) initialize();
		// Only the exact value "false" of the "register" entry skips the file; a missing or other
		// value still registers.
		if ("false".equals(entryData.getValue(BatchRegister.REGISTER)) ) return;

		ProcessBuilder pb = null;
		String name = entryData.getValue(BatchRegister.NAME);
		Vector<String> execCommand = null; //embedded in the exception
		// Stays null when the entry has no name; the suffix test below then fails, so nameless
		// entries take the tool path.
		File execFile = (name != null) ? new File(name) : null;
		//test if the file to be registered is an exe (so we can use /RegServer parameter)
		if ( name != null && name.toLowerCase().endsWith(EXE) ) { 
		  //windows exe
			if (action.equals(BatchRegister.REGISTER)) {
				// if it's an exe
				execCommand = new Vector<String>(Arrays.asList("cmd.exe",
																											 "/c",
																											 execFile.getName(),
																											 "/RegServer"));

			} else {
				// Only the bare file name is passed to cmd.exe, so the working directory set below
				// must be the file's parent folder for it to resolve.
				execCommand = new Vector<String>(Arrays.asList("cmd.exe",
																											 "/c",
																											 execFile.getName(),
																											 "/UnregServer"));
			}
			
				
			pb = new ProcessBuilder(execCommand);
			pb.directory(execFile.getParentFile());
		} else {
			// Non-exe files need a tool named in metadata, resolved under WINDIR, e.g. WINDIR
			// "C:\Windows" and tool "system32\x.exe" give "C:\Windows\system32\x.exe".
			String tool = entryData.getValue("register_tool");
			if (tool == null || tool.equalsIgnoreCase("")) {
				String errorMessage = null;
				// The English detail text reads as a verb form, e.g. action "register" gives
				// "registering", so action is expected to be one of the two tag constants.
				if (action.equals(BatchRegister.REGISTER)) {	errorMessage = getBundle().messageString("BatchRegister.RegistrationError"); } else { errorMessage = getBundle().messageString("BatchRegister.UnregistrationError"); }
				throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE,
							this,
							errorMessage,
							"Error " + action + "ing file from Windows Registry. Could not find the appropriate tool for " + action + "ing " + name,
							new Exception());                  
			}
			
			String winDir = System.getenv("WINDIR");
			if (winDir == null || winDir.equalsIgnoreCase("")) {
				throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE,
							this,
							getBundle().messageString("BatchRegister.RegistrationError", action),
							"Error " + action + "ing file from Windows Registry. Counld not determine value of environment variable %WINDIR%",
							new Exception());
			}

			String execParams;
			if (action.equals(BatchRegister.REGISTER)) {
				execParams = entryData.getValue("register_params");
			} else {
				execParams = entryData.getValue("unregister_params");
			}
			execCommand = new Vector<String>(Arrays
				.asList("cmd.exe", "/c", winDir + File.separator + tool));
			if (execParams != null) {
				// Parameters are split on single spaces only, so a parameter cannot itself hold a
				// space; empty or all-space input adds nothing.
				StringTokenizer tokens = new StringTokenizer(execParams, " ");
				while (tokens.hasMoreTokens()) {
					execCommand.add(tokens.nextToken());
				}
			}
			// The destination path always goes last, after any parameters.
			execCommand.add(entryData.getDestination().getAbsolutePath());
			pb = new ProcessBuilder(execCommand);
		}
		
		try {  
			log.debug("attempting to " + action + " " + name + " in the Windows Registry by executing " + execCommand);	
			if(pb.directory() != null)
				log.debug("from " + pb.directory().getAbsolutePath());

			Process p = pb.start();
			// Output is read while the process runs, so a tool that writes more than the pipe
			// buffer can still exit.
			
			//write out the errors from registration
			String line = null;
			final BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			Thread errorReader = new Thread() {
				public void run() {
					try {
						String errLine;
						while ((errLine = error.readLine()) != null) {
							log.debug("\tstderr:" + errLine);
						}
						error.close();
					} catch (Exception e) {
						log.debug("could not read stderr: " + e);
					}
				}
			};
			errorReader.start();
			
			//write out the console output from registration
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while ((line = input.readLine()) != null) {
				System.out.println("\tstdout:  " + line);
			}
			input.close();			
			errorReader.join();
			p.waitFor();
			
			// A nonzero exit value is only logged, never thrown, so a failed registration does not
			// stop the install.
			log.debug(action + " complete with exit value " + p.exitValue());
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE,
						this,
						getBundle().messageString("BatchRegister.RegistrationError", action),
						"Error " + action + "ing file from Windows Registry.",
						e);
		}
	}	
	
	/*
	 * Method listener for setting up rollback.
	 */
	public void rollbackProgressBeginningAction(String action, EntryData metaData)
	{	  
	  // Unregisters before rollback only while the file is still on disk; a missing file is
	  // skipped since there is nothing left to unregister.
	  File destinationFile = metaData.getDestination();
	  if (destinationFile.exists())  {
	    registerAction(BatchRegister.UNREGISTER, metaData);
	  }
	}

	public void rollbackProgressCompleteAction(String action, EntryData metaData) {
		progressCompleteAction(action, metaData);
	}

	public void progressFailedAction(String action, EntryData metaData) {
		//the previous version was unregistered when the action began - register it again
		if ( !action.equals("Added") ) {
			registerAction(BatchRegister.REGISTER, metaData);
		}
	}
	
	public void progressBeginningAction(String action, EntryData metaData) {
		log.debug("in progressBeginningAction(" + action + ", " + metaData.getValue(BatchRegister.NAME) );
		if ( action.equals("Added") ) {
			//do nothing - the task hasn't been added to the registry yet - nothing to 
			//unregister
		} else {
			//unregister the previous version - action=Changed or Removed
			registerAction(BatchRegister.UNREGISTER, metaData);				
		}
	}
		
	public void progressCompleteAction(String action, EntryData metaData) {
		// "Removed" files are not registered again after completion; they were unregistered when
		// the action began.
		if ( action.equals("Added")  || action.equals("Changed") ) {
			//register the new version
			registerAction(BatchRegister.REGISTER, metaData);
		}
	}

	/**
	 * Does nothing.
	 * @param task description of task to execute.
	 */
	public void progressBeginningAction(String task) {}
	public void progressCompleteAction(String task) {}
	
	public String descriptionForLog()
	{
		return "BatchRegister"; 
	}	
	
	/**
	 * Get the value of _metadataFile
	 *
	 * @return Returns the _metadataFile.
	 */
	public File getMetadataFile()
	{
		return _metadataFile;
	}
	
	/**
	 * Set the value for _metadataFile
	 */
	public void setMetadataFile(File metadataFile){
		_metadataFile = metadataFile;
	}
	
	/**
	 * Get the value of _metadataFileName
	 *
	 * @return Returns the _metadataFileName.
	 */
	public String getMetadataFileName()
	{
		return _metadataFileName;
	}
	
	/**
	 * Set the value for _metadataFileName
	 */
	public void setMetadataFileName(String metadataFileName){
		_metadataFileName = metadataFileName;
	}	
	
	/**
	 * @return Returns the metadataDocument.
	 */
	protected Document getMetadataDocument() {
		return _metadataDocument;
	}
	/**
	 * @param metadataDocument The metadataDocument to set.
	 */
	protected void setMetadataDocument(Document metadataDocument) {
		_metadataDocument = metadataDocument;
	}
	

    public void rollbackBytesMoved(long numBytes) {
    }

    public void allRollbackCompleteAction() {
    }

    public void rollbackFailure(String reason) {
    }

    public void rollbackProgressBeginningAction(String task) {
    }

    public void rollbackProgressCompleteAction(String task) {
    }

    public void execute() throws InstallException {
    }

    public void retry() throws InstallException {
    }

    public void rollback() throws InstallException {
    }
    
    public void bytesMoved(long numBytes)
    {
        // do nothing, don't care.
    }

    public void installStartedAction()
    {
        // do nothing, don't care.
    }

    public void taskStartedAction(InstallationTask task)
    {
        // do nothing, don't care
    }
    
}
