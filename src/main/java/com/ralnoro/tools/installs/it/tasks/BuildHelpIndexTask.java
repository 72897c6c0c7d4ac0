package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.NotificationHandler;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.listener.InstallationProgressListener;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Help-cache rebuild task. It listens to install progress and marks the cache for a rebuild when a
 * file lands under the help path. It then runs docsetup once as a post-process step.
 */
public class BuildHelpIndexTask extends InstallationTask implements InstallationProgressListener {
	
	/**
	 * Path for UNIX native help files (relative to the SASROOT)
	 */
	private final String UNIX_HELP_PATH = "X11/native_help";
	
	/**
	 * Path for Windows Component help files (relative to SASROOT) 
	 */
	private final String WINDOWS_HELP_PATH = "core"+File.separator+"help";
	
	/**
	 * UNIX location of docsetup utility used to rebuild help cache
	 */
	private final String UNIX_DOCSETUP_PATH = "utilities/bin/tkdocsetup";
	
	/**
	 * Windows location of docsetup utility used to rebuild help cache
	 */
	private final String WINDOWS_DOCSETUP_PATH = "docsetup";
	
	private String sas_foundation = null;
	
	private static final String TASK_NAME = "helpCacheRebuild";
	
	/**
	 * The command list is static and setCommandArguments replaces it with a new list on each call,
	 * so a later call neither repeats arguments nor depends on what rollback left.
	 */
	private static List<String> _command = new ArrayList<String>();
	
	/**
	 * This flag is shared by every instance. It is set by progressCompleteAction on UNIX and is
	 * always set on Windows in executeAtEnd.
	 */
	private static boolean _updateCache = false;
	
	protected static Logger ClassLog = Logger.getLogger(BuildHelpIndexTask.class);
	protected static SSNResource ClassBundle = new SSNResource(BuildHelpIndexTask.class);
	protected static SSNResource ClassENBundle = SSNResource.EnglishResource(BuildHelpIndexTask.class);
	
	/**
	 * Only the first instance built is kept here. The static postProcess always runs that one,
	 * whichever instance queued it.
	 */
	private static BuildHelpIndexTask globalBuildHelpIndex = null;
	protected static List<File> _deleteDirsList = new ArrayList<File>();
	
	/**
	 * Registering as a progress listener comes first so that file-completion events can set the
	 * update flag before executeAtEnd runs.
	 */
	public BuildHelpIndexTask() {
		NotificationHandler.defaultHandler().addProgressListener(this);
		String key;		
		if (globalBuildHelpIndex == null) {
			globalBuildHelpIndex = this;
		}
		// The task is queued only when the property is "FALSE". Otherwise it runs at once during
		// construction.
		if ("FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall"))) {			
			key = Controller.defaultController().getAltSku().concat(this.getClass().getName());
			Controller.defaultController().getPostProcessingTasks().put(key,
					new ProcessingTaskInfo(this.getClass().getName(), "postProcess"));
			Controller.defaultController().getPostProcessingQueue().add(
					new ProcessingTask(this.getClass(), "postProcess"));
		} else {
			try {
				setController(Controller.defaultController());
				postProcess();
			} catch (Exception e) {
				Controller.logStackTrace(e);
			}
		}
	}

	public void notifySetup(String action, EntryData metaData, String message) {
		if (message != null) {
			fileLog.info(message);
		}
		NotificationHandler.defaultHandler().fireSetupNotification(action, metaData, message);
		return;
	}
	
	public void execute() throws InstallException {
		
	}

	public void preExecute() {
	}

	/**
	 * Entry point named by the queued ProcessingTask. It needs a constructor to have run first, or
	 * the instance it calls is null.
	 */
	public static int postProcess() throws Exception {
		return (globalBuildHelpIndex.executeAtEnd());
	}

	/**
	 * Returns 0 on success or when nothing changed, and -1 when the process fails or the cache
	 * scan throws. The command is built before the flag is checked, so it is always built.
	 */
	public int executeAtEnd() throws Exception {
		setCommandArguments();

		String cachePath = null;
		String logDir = null;

		String sasRoot = Controller.defaultController().getProperty("home_base");

		if (TaskHelper.isUnix()) {
			
			logDir = getInstallLogs().getPath();	
			// The UNIX path is written with "/" inside the literal rather than File.separator.
			cachePath = sasRoot + File.separator + "X11/native_help";
		} else {
			logDir = getInstallLogs().getPath();	
			cachePath = sasRoot + File.separator + WINDOWS_HELP_PATH;
			_updateCache=true;
		}
		
		File cachePathDir = new File(cachePath);
		
		// On UNIX this is reached only if an installed file's destination started with the native
		// help path.
		if (_updateCache) {
			new File(logDir).mkdirs();
			
			ClassLog.info("Preparing to run " + _command);
			ProcessBuilder pb = new ProcessBuilder(_command);
			notifySetup("Preparing to change all index files in the help cache path.");
			
			pb.directory(new File(sasRoot));
			
			try 
			{
				executeProcess(pb, ClassLog);
				
				// Report each help directory containing a navigation file as changed.

				for (String f : cachePathDir.list()) {
						
					File helpContentDir = new File(cachePath+File.separator+f,"helpnav.hlp");
					log.info("Passing directory " + helpContentDir + " for validation.");
					if (helpContentDir.exists()) {
						EntryData helpCacheDirList = new EntryData(helpContentDir);
						
				        if (helpCacheDirList.getDestination().isDirectory())
				        {
							notifyProgressComplete("Changed", helpCacheDirList);
				        }
			        }
				}
			}
			catch (Exception e)
			{
				ClassLog.error(ClassBundle.messageString("HelpCacheRebuild.OperationFailed")+pb.command());
				return (-1);
			}
			
		// Register the "en_index.txt" file and its directory for removal at uninstall.
		
		String helpDir = getSASFoundationRoot()+File.separator+"core"+File.separator+"help";
		
	    // The backslashes make this name match only as a Windows path. On UNIX the file would not
	    // be found.
	    File fileToDelete = new File(helpDir, "en\\common.hlp\\en_index.txt");
	    if (fileToDelete.exists()) {		    	
	    	deleteAtUninstall(fileToDelete, getTarget());
	    	deleteAtUninstall(fileToDelete.getParentFile(), getTarget());
	    }
	    
	    // Register the remaining listed directories for removal at uninstall
	    
	    for (File dirToDelete : _deleteDirsList) {
	    	if (dirToDelete.exists())
	    		deleteAtUninstall(dirToDelete, getTarget());
	    }
		}
		else
			ClassLog.info("No help content changed, so no need to update cache.");
		return (0);		
	}

	public void postExecute() throws Exception {
	}

	public void retry() throws InstallException {
		this.execute();
	}

	public void rollback() throws InstallException {
		_command = null;
	}
	
	/**
	 * Sets the command arguments depending on the OS
	 * @return the docsetup command line
	 */
	private List<String> setCommandArguments() {
		
		File docsetup = null;
		File nativeHelpDir = null;
		File nlsDir = null;
		File nlsLang = null;
		String helpPath = null;
		String tempLogDir = null;
		String docsetupPath = null;
		
		if (TaskHelper.isWindows()) {
			helpPath = WINDOWS_HELP_PATH;
			docsetupPath = WINDOWS_DOCSETUP_PATH;
		}
		else {
			helpPath = UNIX_HELP_PATH;
			docsetupPath = UNIX_DOCSETUP_PATH;
		}

		tempLogDir = getInstallLogs().getPath();
		
		sas_foundation = Controller.defaultController().getProperty("home_base");
		docsetup = new File(sas_foundation+File.separator+docsetupPath);
		nativeHelpDir = new File(sas_foundation+File.separator+helpPath);
		
		nlsDir = new File(sas_foundation+File.separator+"nls");
		// Each entry of the help directory counts as a language only if nls has a directory of the
		// same name. A missing help directory gives null and no language is added.
		String[] helpLangs = nativeHelpDir.list();
	
		
		File logDir = new File(tempLogDir);
		File logFile = getLogFile(logDir);
		
		// Build the command
		
		_command = new ArrayList<String>();
		_command.add(docsetup.getAbsolutePath());
		_command.add("-log");
		_command.add(logFile.getAbsolutePath());
		_command.add("-buildindex");

		for (int i=0; helpLangs != null && i < helpLangs.length; i++) {
			String helpLang = helpLangs[i];
			nlsLang = new File(nlsDir+File.separator+helpLang);
			if (nlsLang.isDirectory()) {
				_command.add("-lang");
				_command.add(helpLang);
			}
		}

		_command.add("-path");
		_command.add(nativeHelpDir.getAbsolutePath());
		_command.add("-navigation");
		_command.add("helpnav");
		_command.add("-output");
		_command.add(nativeHelpDir.getAbsolutePath());
		_command.add("-v");
		
		return (_command);
	}
	
	/**
	 * Picks the first name that does not exist yet. For example, docsetup_240101.000 exists, so
	 * the next is docsetup_240101.001. Three digits are used, but past 999 the number just grows
	 * wider.
	 */
	protected static File getLogFile(File logDir)
	{
		String prefix = "docsetup_";
		String date = getLogDate();
		int seq = 0;
		File logFile;
		do {
			logFile = new File(logDir, prefix+date+"."+String.format("%03d", seq));
			seq++;
		} while (logFile.exists());
		return (logFile);
	}
	
	private static String getLogDate()
	{
		SimpleDateFormat ymd = new SimpleDateFormat("yyMMdd");
		String date = ymd.format(Calendar.getInstance().getTime());
		return (date);
	}

	@Override
	public String descriptionForLog() {
		Map<String, String> params = new HashMap<String, String>();
		return (TaskHelper.getDescriptionForLog(TASK_NAME, params));
	}

	public static String getTaskName() {
		return (TASK_NAME);
	}

	@Override
	public void bytesMoved(long numBytes) {
		
	}

	@Override
	public void installStartedAction() {
		
	}

	@Override
	public void installCompletedAction() {
		
	}

	@Override
	public void progressBeginningAction(String action, EntryData metaData) {

	}

	@Override
	public void progressBeginningAction(String description) {

	}

	/**
	 * Once the flag is set, later events skip the path check. On Windows the prefix test is plain
	 * string matching, so a sibling path with the same prefix also matches.
	 */
	@Override
	public void progressCompleteAction(String action, EntryData metaData) {
		sas_foundation = Controller.defaultController().getProperty("home_base");
		
		if (!_updateCache) {
			
			if (TaskHelper.isUnix()) {
				
				String unix_help_cache_path = sas_foundation+File.separator+UNIX_HELP_PATH;
				String destPath = metaData.getDestination().getAbsolutePath();
				if (destPath.equals(unix_help_cache_path) || destPath.startsWith(unix_help_cache_path + File.separator)) {
					_updateCache = true;
					log.info("Detected installation/modification of Unix native help files at "+unix_help_cache_path);
				}
					
			} 
			else {
				
				String windows_help_cache_path = sas_foundation+File.separator+WINDOWS_HELP_PATH;
				log.info(metaData.getDestination().getAbsolutePath().startsWith(windows_help_cache_path));
				if (metaData.getDestination().getAbsolutePath().startsWith(windows_help_cache_path)) {
					_updateCache = true;
					log.info("Detected installation/modification of Windows component help files at "+windows_help_cache_path);
				}
				
			} 		

		}
		
	}

	@Override
	public void progressCompleteAction(String description) {
		
	}

	@Override
	public void progressFailedAction(String action, EntryData metaData) {
		
	}

	@Override
	public void taskStartedAction(InstallationTask task) {
		
	}

}
