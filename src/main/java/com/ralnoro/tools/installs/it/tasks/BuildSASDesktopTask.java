/*
 * Builds the SAS Desktop data for each installed language by running SAS as a child process, then
 * registers the generated sascfg files for removal at uninstall. The constructor stores itself in
 * a static reference and either queues the static postInstall for later or calls it at once, and
 * postInstall dispatches to the Unix or Windows path on that stored instance. The Unix path runs
 * bin/sas_<lang> on install/pgm/deskdata.sas for the en language only. The Windows path first
 * checks for sas.exe and deskdata.sas, then runs sas.exe once per nls language that has a
 * sasv9.cfg.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BuildSASDesktopTask extends InstallationTask {

	private File _sasexe = null;
	private File _deskdata = null;
	private String _configFile = null;
	private File _logFile = null;
	/**
	 * The last constructed instance; the static postInstall calls through it, so a constructor
	 * must run before postInstall.
	 */
	private static BuildSASDesktopTask _buildSASDesktop = null;
	/**
	 * Static SAS root shared by every instance, set from the home_base property by the constructor
	 * and read through getSASRoot.
	 */
	private static String _SASRoot;
	/**
	 * Filled by setLangsToBuild or setLangsToBuildUnix, which append without clearing.
	 */
	private Vector<String> _languages = new Vector<String>();
	/**
	 * File names looked up in each language's sascfg directory for uninstall registration;
	 * setCfgFileList appends to it and never clears it.
	 */
	private static List<String> _sascfgFiles = new ArrayList<String>();
	private void setCfgFileList() 
	{
		_sascfgFiles.add("deskact.sas7bdat");
		_sascfgFiles.add("deskact.sas7bndx");
		_sascfgFiles.add("deskfd.sas7bdat");
		_sascfgFiles.add("deskfd.sas7bndx");
		_sascfgFiles.add("deskobj.sas7bdat");
		_sascfgFiles.add("deskobj.sas7bndx");
		_sascfgFiles.add("feeddet.sas7bdat");
		_sascfgFiles.add("feeddet.sas7bndx");
		_sascfgFiles.add("feeder.sas7bdat");
		_sascfgFiles.add("feeder.sas7bndx");
		_sascfgFiles.add("regstry.sas7bitm");
	}
	
	/**
	 * The constructor for BuildSASDesktopTask
	 */
	public BuildSASDesktopTask() {
		// Assigned before postInstall can run in the else branch below, since postInstall reads
		// this static reference.
		_buildSASDesktop = this;
		String key;
		setController(Controller.defaultController());
		setSASRoot(getController().getProperty("home_base"));	
		// As in the help-index task: unless sdm.postinstall is "FALSE", postInstall runs inside
		// the constructor.
		if ("FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall"))) {			
			// The key joins the alternate SKU with this class name, and the queued task names the
			// static postInstall method to call later.
			key = Controller.defaultController().getAltSku().concat(this.getClass().getName());
			Controller.defaultController().getPostProcessingTasks().put(key,
					new ProcessingTaskInfo(this.getClass().getName(), "postInstall"));
			Controller.defaultController().getPostProcessingQueue().add(
					new ProcessingTask(this.getClass(), "postInstall"));
		} else {
			postInstall();
		}
	}
	/**
	 * Return the short description for logging
	 * @return the task description
	 */
	@Override
	public String descriptionForLog() {
		return "BuildSASDesktopTask";
	}
	@Override
	public void preExecute() {
		notifySetup("SAS Desktop will be created");
	}
	
	/**
	 * Do the install operations
	 */
	public static int postInstall () {
		int returnCode=0;
		if (TaskHelper.isUnix()){
			returnCode = _buildSASDesktop.unxPostInstallExecute();
		} else {
			returnCode = _buildSASDesktop.winPostInstallExecute();
		}
		
		return returnCode;
	}
	/**
	 * Returns 0 whatever exit code SAS gives; only an exception from starting or waiting on the
	 * process returns -1 and stops the remaining languages.
	 */
	protected int unxPostInstallExecute() {
		setLangsToBuildUnix();		
	    new File(getSASRoot() + File.separator + "install" + File.separator + "admin" + File.separator + "tmp" ).mkdirs();
		// This file is used for log processing. The SAS -log argument comes from getLog,
		// which returns this same file's path.
		_logFile = new File( getSASRoot() + "/install/admin/logs/desktop_"+System.currentTimeMillis()+".log" );
		setCfgFileList();
		for ( String lang : getLangsToBuild()) {
			log.info("Arguments: " + getUnixArgs(lang).toString());
			int results = 0;
			// The argument list is built again here, with the same log name as the one
			// logged just above.
			ProcessBuilder pb = new ProcessBuilder(getUnixArgs(lang));
			try {
				results = InstallationTask.executeProcess(pb, log);
			} catch (Exception e) {
				log.error(getBundle().messageString("SASDesktop.OperationFailed"), e);
				return (-1);
			}
									
			// Exit code 1 is logged as warnings and 2 as errors; any other code gets no extra
			// message here.
			processSASOutput(results,_logFile.getAbsolutePath());
			
			if ( results == 1 ) 
			{
				log.info("There were warning(s) in the SAS log while building the SAS Desktop, please see the SAS log content above for more details");
			}
			else if ( results == 2 )
			{
				log.error("There were error(s) in the SAS log while building the SAS Desktop, please see the SAS log content above for more details");
			}
			// Registration happens only on the queued route, where sdm.postinstall is "FALSE".
			if ("FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall"))) {
				File sascfgDir = new File(getSASRoot() + "/nls/" + lang + "/sascfg");
				for (String cfgfile : _sascfgFiles)
				{
					File fileToDelete = new File(sascfgDir, cfgfile);
					
			    	log.debug("DEBUG: unxPostInstallExecute: Registering " + fileToDelete.getAbsolutePath() + " for uninstall");
				    if (fileToDelete.exists()) {
				    	
				    	deleteAtUninstall(fileToDelete, getTarget());
				    }
				    else
				    	log.debug("DEBUG: unxPostInstallExecute: Did not find " + fileToDelete.getAbsolutePath());
				    
				}
		    	// The directory is registered even when none of its listed files existed.
		    	deleteAtUninstall(sascfgDir, getTarget());
			}
		}
		return (0);		
	}
	/**
	 * Returns -1 when the sascfg directory cannot be made or SAS fails to start, otherwise the
	 * exit code of the last language built, or 0 if none was built.
	 */
	protected int winPostInstallExecute() {
		Process process = null;
		int results = 0;		
		setLangsToBuild();
		// doSASDesktop also stores the sas.exe and deskdata.sas paths that getWinArgs and the skip
		// message below read.
		if ( doSASDesktop() )
		{
			boolean deletedir = false;
			// Register the files to delete at uninstall
			setCfgFileList();
			log.info("Building SAS Desktop for the following languages: " + getLangsToBuild().toString());
			for ( String lang : getLangsToBuild())
			{
				log.info("Building SAS Desktop for " + lang);
				deletedir = false;
				String sascfgRelPath = Utils.joinPath("nls",lang,"SASCFG");
				File sascfgDir = new File(getSASRoot(),sascfgRelPath);
				if ( !sascfgDir.exists() ) 
				{
					// mkdir makes only the last level, which works here because setLangsToBuild
					// already found nls/<lang>/sasv9.cfg; a failure returns at once and skips the
					// languages after it.
					if ( !sascfgDir.mkdir() )
					{
						log.info("Unable to create sascfg directory for the SAS Desktop build: " + sascfgDir.getAbsolutePath());
						log.info("SAS Desktop for " + getController().getProperty("ProductLanguage") + " will not be built");
						deletedir = false;
						return (-1);
					} else {
						 deletedir = true;
					}
				}	
				// The same sasv9.cfg that setLangsToBuild checked, for example
				// SASROOT/nls/en/sasv9.cfg.
				_configFile = (Utils.joinPath(Utils.joinPath(getSASRoot(), "nls", lang ), "sasv9.cfg") );
	            String logFilename = "sasdesk.log";
	            _logFile=new File(sascfgDir, logFilename);
				log.info("Arguments: " + getWinArgs().toString());
				ProcessBuilder pb = new ProcessBuilder(getWinArgs());

				try {
					// Unlike the Unix path, the process is started directly and its exit code
					// comes from waitFor.
					process = pb.start();
					results = process.waitFor();
				} catch (Exception e) {
					log.error(getBundle().messageString("SASDesktop.OperationFailed"), e);
					return (-1);
				}
				
				processSASOutput(results,_logFile.getAbsolutePath());
				
				if ( results == 1 ) {
					log.info("There were warning(s) in the SAS log while building the SAS Desktop, please see the SAS log content above for more details");
				} else if (results == 2) {
					log.error("There were error(s) in the SAS log while building the SAS Desktop, please see the SAS log content above for more details");					
				}
				
				// Register the generated sascfg files for removal at uninstall
				if ("FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall"))) {
					for (String cfgfile : _sascfgFiles)
					{
						File fileToDelete = new File(sascfgDir, cfgfile);
					    if (fileToDelete.exists()) 
					    {					    	
					    	deleteAtUninstall(fileToDelete, getTarget());
					    }
					}
					// deletedir is reset for each language, so only a directory created for
					// this language is registered.
					if (deletedir) deleteAtUninstall(sascfgDir, getTarget());
				}
			}
		} else {
			log.info("SAS Dekstop will not be built for " + getController().getProperty("ProductLanguage") +
					", deskdata.sas=" + _deskdata.getAbsolutePath() + ", sas.exe=" + _sasexe.getAbsolutePath());
		}
		return (results);
	}
	
	/**
	 * Collects every language directory under nls that contains a sasv9.cfg
	 */
	public void setLangsToBuild() 
	{
		// A missing or unreadable nls folder makes listFiles return null, so no language is added
		// and the loop below is skipped.
		File topNlsfolder = new File(getController().getFS().append(getSASRoot(), "nls"));
		log.info("Scanning " + topNlsfolder.getAbsolutePath() + " for installed languages");
		File[] langDirs = topNlsfolder.listFiles();
		if ( langDirs != null )
		{
			for (File lang : langDirs )
			{
				if ( lang.isDirectory() )
				{
					File cfgFile = new File(getController().getFS().append(lang.getAbsolutePath(), "sasv9.cfg"));
					if ( cfgFile.isFile() )
					{
						getLangsToBuild().add(lang.getName());
					}
				}
			}
		}
	}
	
	public void setLangsToBuildUnix() 
	{
			// Unix builds only English, and only if nls/en is a directory.
			File enNlsDir = new File(getController().getFS().append(getSASRoot(), "nls", "en"));
			if ( enNlsDir.isDirectory() )
			{
				getLangsToBuild().add(enNlsDir.getName());
			}
		}
	
	/**
	 * Gets the languages to build
	 * @return the language names
	 */
	public Vector<String> getLangsToBuild() 
	{
		return _languages;
	}
	
	@Override
	public void execute() throws InstallException {
		// When the 12ByteCode property is "base" in any case, the static root is set back to
		// home_base.
		if ("base".equalsIgnoreCase(getController().getProperty("12ByteCode")) ) {
			/**
			 * Set the SAS Root to the original install location
			 */
			setSASRoot(getController().getProperty("home_base"));
		}
	}
	
	/**
	 * Formulate the sas execution 
	 * @return the Windows SAS command line
	 */
	protected List<String> getWinArgs() {
		List<String> args = new ArrayList<String>();
		// Relies on doSASDesktop having set _sasexe and _deskdata, and on the caller's loop having
		// set _configFile and _logFile first.
		args.add(this._sasexe.getAbsolutePath());
		args.add(this._deskdata.getAbsolutePath());
		args.add("-CONFIG");
		args.add(_configFile);
		args.add("-sasuser");
		args.add("\""+getInstallMisc()+"\"");
		args.add("-icon");
		args.add("-nologo");
		args.add("-noterminal");
		args.add("-noprngetlist");
		args.add("-unbuflog");
		args.add("-noautoexec");
		args.add("-filesync");
		args.add("HOST");
		args.add("-log");
		args.add(_logFile.getAbsolutePath());
		return (args);
	}
	
	protected List<String> getUnixArgs(String lang) {
			List<String> args = new ArrayList<String>();
			// One executable per language, for example SASROOT/bin/sas_en for lang "en".
			args.add(this.getSASRoot()+"/bin/sas_"+lang);
			args.add("-nodms");
			args.add("-noterminal");
			args.add("-set");
			args.add("sasroot");
			args.add(getSASRoot());
			args.add("-sasuser");
			// The JVM temp directory serves as both the sasuser and the work location.
			args.add(getWorkArea());
			args.add("-msg");
			args.add(getSASRoot()+"/sasmsg");
			args.add("-work");
			args.add(getWorkArea());
			args.add("-log");
			// getLog reads _logFile, so unxPostInstallExecute must set it before this list is
			// built.
			args.add(this.getLog());
			args.add("-filelocks");
			args.add("none");
			args.add("-nonews");
			args.add("-nonotes");
			args.add("-nodate");
			args.add("-nostimer");
			args.add("-ls");
			args.add("78");
			args.add("-filesync");
			args.add("host");
			args.add("-ps");
			args.add("60");
			args.add("-setinit");
			args.add("-noautoexec");
			args.add(this.getSASRoot() + "/install/pgm/deskdata.sas");
			return (args);
	}
	private String getLog()
	{
		return _logFile.getAbsolutePath();
	}
	
	private String getWorkArea()
	{
		return System.getProperty("java.io.tmpdir");
	}
	
	@Override
	public void postExecute() throws Exception {
	}

	@Override
	public void retry() throws InstallException {
		this.execute();
		return;
	}

	@Override
	public void rollback() throws InstallException {
		return;
	}
	
	protected boolean doSASDesktop() 
	{
		boolean doSASDesktop = false;
		File sasexe = new File(getSASRoot(), "sas.exe");
		// Backslash separators suit the Windows-only path that calls this check.
		File deskdata = new File(getSASRoot(),"core\\sasmacro\\deskdata.sas");
		// Keep the checked paths so they can be reported when the build is skipped
		this._sasexe = sasexe;
		this._deskdata = deskdata;
		// Both files must exist; otherwise the build is skipped and the stored paths are only
		// logged.
		if ( sasexe.exists() && deskdata.exists() )
		{
			doSASDesktop = true;
		} 
		return (doSASDesktop);
	}

	public static String getSASRoot() {
		return _SASRoot;
	}

	public static void setSASRoot(String sASRoot) {
		_SASRoot = sASRoot;
	}

}
