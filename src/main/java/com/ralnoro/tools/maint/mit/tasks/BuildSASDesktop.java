/*
 * Runs sas.exe against the deskdata.sas program to build the SAS Desktop for the product language,
 * then copies the SAS log into the installer log. execute first calls doSASDesktop, which checks
 * that sas.exe, deskdata.sas and the language's sasv9.cfg exist under ProductHome and stores them
 * in fields. It then makes sure the language's SASCFG directory exists and places the log file
 * there, and only after that can getArgs build the command line, since it reads all four fields. A
 * non-zero return code is only logged; only a failure to start or wait for the process throws.
 * retry reruns execute and rollback does nothing.
 */
package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A task family to execute the sas.exe executable.
 */
public class BuildSASDesktop extends InstallationTask
{
	/**
	 * Set by doSASDesktop only when all three inputs exist; getArgs dereferences them, so it must
	 * not run before doSASDesktop has returned true.
	 */
	private File _sasexe = null;
	private File _deskdata = null;
	private File _configFile = null;
	/**
	 * Set in execute inside the language's SASCFG directory, passed to sas.exe with -log, then
	 * read back and deleted.
	 */
	private File _logFile = null;
	
	
	public BuildSASDesktop()
	{
	}
	
	public String descriptionForLog()
	{
		return "buildsasdesktop";
	}

	public void preExecute()
	{
		notifySetup("SAS Desktop file will be created for language: " + getController().getProperty("ProductLanguage"));
	}

	public void execute() throws InstallException
	{		
		// Placeholder until executeProcess returns; if the process cannot start, the exception
		// below leaves execute before results is read.
		int results = -9999;
		// Cleared only if reading the SAS log fails, so an unreadable log stays on disk for
		// inspection.
		boolean deleteLog = true;

		log.debug("Build of the SAS Desktop has been requested");
		if (doSASDesktop()) {
			// For ProductLanguage en this is the nls, en, SASCFG path under ProductHome, and the
			// log below becomes sasdesk_en.log in that directory.
			String sascfgRelPath = Utils.joinPath("nls", getController().getProperty("ProductLanguage"), "SASCFG");
			File sascfgDir = new File(getController().getProperty("ProductHome"), sascfgRelPath);
			if (!sascfgDir.exists()) {
				// mkdir creates only the last level, so a missing language directory also ends
				// here; the build is skipped without an exception.
				if (!sascfgDir.mkdir()) {
					log.debug("Unable to create sascfg directory for the SAS Desktop build: " + sascfgDir.getAbsolutePath());
					log.debug("SAS Desktop for " + getController().getProperty("ProductLanguage") + " will not be built");
					return;
				}
			}

			String logFilename = "sasdesk_" + getController().getProperty("ProductLanguage") + ".log";
			_logFile = new File(sascfgDir, logFilename);
			

			log.debug("Arguments: " + getArgs().toString());
			ProcessBuilder pb = new ProcessBuilder(getArgs());
			try {
				// The return code is only classified in the log below (0 success, 1 warning,
				// anything else error); none of these outcomes throws.
				results = executeProcess(pb);
			} catch (Exception e) {
				// Failure to start or wait for sas.exe is fatal; the message carries the full
				// command from pb.command().
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
							this,
							getBundle().messageString("SASDesktop.OperationFailed", pb.command()),
							getEnBundle().messageString("SASDesktop.OperationFailed", pb.command()),
							e);
			}
			
			if (results == 0) {
				log.debug("SAS Desktop build was successful with a return code of " + results);
			} else if (results == 1) {
				log.debug("Warning occured during SAS Desktop build with a return code of " + results);
			} else {
				log.debug("Error occured during SAS Desktop build with a return code of " + results);
			}
			
			FileInputStream logStream = null;
			BufferedReader logReader = null;
			// The log is echoed line by line into the installer log and removed in finally, so a
			// successful read leaves no file behind.
			if (_logFile.exists()) {
				try {
					logStream = new FileInputStream(_logFile);
					logReader = new BufferedReader(new InputStreamReader(logStream));
					String line = null;
					log.debug("The Content of the SAS log for building the SAS Desktop is below");
					while ((line = logReader.readLine()) != null) {
						log.debug(line);
					}
				} catch (Exception e) {
					deleteLog = false;
					log.debug("Unable to open the SAS Desktop build log: " + _logFile.getAbsolutePath());
					log.debug(e.getMessage());
				} finally {
					log.debug("End of the SAS log for building the SAS Desktop");
					if (logReader != null) {
						try {
							logReader.close();
						} catch (Exception e) {
							log.debug("Could not close the input stream for SAS Desktop build log: " +
										      _logFile.getAbsolutePath());
							log.debug(e.getMessage());
						}
					}
					
					if (logStream != null) {
						try {
							logStream.close();
						} catch (Exception e) {
							log.debug("Could not close the SAS Desktop build log: " + _logFile.getAbsolutePath());
							log.debug(e.getMessage());
						}
					}
					
					if (deleteLog) _logFile.delete();					
				}
			}
		} else {
			log.debug("SAS Dekstop will not be built for " + getController().getProperty("ProductLanguage") +
						    " due to a missing sasv9.cfg for the language, core\\sasmacro\\deskdata.sas and/or sas.exe");
		}
	}

	/**
	 * Get the command line and parameters for sas.exe building the SAS Desktop
	 * @return List<String>
	 */
	protected List<String> getArgs() {
		// Order matters for sas.exe: the program file follows the executable, then the options,
		// with -log pointing at the file execute later reads back. Calling this before
		// doSASDesktop and execute have set the fields throws NullPointerException.
		List<String> args = new ArrayList<String>();
		args.add(_sasexe.getAbsolutePath());
		args.add(_deskdata.getAbsolutePath());
		args.add("-CONFIG");
		args.add(_configFile.getAbsolutePath());
		args.add("-icon");
		args.add("-nologo");
		args.add("-unbuflog");
		args.add("-noautoexec");
		args.add("-filesync");
		args.add("HOST");
		args.add("-log");
		args.add(_logFile.getAbsolutePath());
		return args;
	}
	
	/**
	 * Execute the process
	 * @param  ProcessBuilder pb
	 * @return int returnCode
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private int executeProcess(ProcessBuilder pb) throws IOException, InterruptedException
	{
		// Blocks until sas.exe exits; its exit value becomes the code execute classifies.
		Process process = pb.start();
		int rc = process.waitFor();
		return rc;
	}

	public void postExecute() throws Exception
	{
	}

	/**
	 * Reruns the whole existence check, build and log handling.
	 */
	public void retry() throws InstallException
	{
		// retry the execution command
		execute();
	}

	public void rollback() throws InstallException
	{
		// no rollback is needed
	}

	/**
	 * Do we create the SAS Desktop for the product language
	 * @return boolean doSASDesktop
	 */
	protected boolean doSASDesktop() {
		boolean doSASDesktop = false;
		// All three paths are resolved against ProductHome; only the config file depends on the
		// language (nls, language, sasv9.cfg).
		File sasexe = new File(getController().getProperty("ProductHome"), "sas.exe");
		File deskdata = new File(getController().getProperty("ProductHome"), "core\\sasmacro\\deskdata.sas");
		String configFilePath = Utils.joinPath("nls", getController().getProperty("ProductLanguage"), "sasv9.cfg");
		File configFile = new File(getController().getProperty("ProductHome"), configFilePath);
		// Fields change only when every file exists, so a false result leaves any earlier values
		// in place.
		if (sasexe.exists() && deskdata.exists() && configFile.exists()) {
			doSASDesktop = true;
			_sasexe = sasexe;
			_deskdata = deskdata;
			_configFile = configFile;
		}
		
		return doSASDesktop;
	}
}
