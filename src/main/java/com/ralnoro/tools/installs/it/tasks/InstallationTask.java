package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.installs.it.AltskuProperties;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.NotificationHandler;
import com.ralnoro.tools.installs.it.schema.install.Copy;
import com.ralnoro.tools.installs.it.schema.install.Delete;
import com.ralnoro.tools.installs.it.schema.install.RunFileUtility;
import com.ralnoro.tools.installs.it.schema.install.gen.ConstrainBy;
import com.ralnoro.tools.installs.it.schema.install.gen.FileExistConstraint;
import com.ralnoro.tools.installs.it.schema.install.gen.FileExistTest;
import com.ralnoro.tools.installs.it.schema.install.gen.HostList;
import com.ralnoro.tools.installs.it.schema.install.gen.InstallType;
import com.ralnoro.tools.installs.it.schema.install.gen.PropertyMatchConstraint;
import com.ralnoro.tools.installs.it.schema.install.gen.PropertyMatchTest;
import com.ralnoro.tools.installs.it.schema.install.gen.Target;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class InstallationTask
{
	public static final String ROLLBACK = "rollbackAndFail";
	public static final String PROMPT = "prompt";
	
	public static final String ADDED_FILE = "Added";
	public static final String CHANGED_FILE = "Changed";
	public static final String REMOVED_FILE = "Removed";
	public static final String CHECKED_FILE = "Checked";
	public static final String BACKED_UP_FILE = "Backed up";
	public static final String METADATA_EVENT = "Metadata event"; 

	protected SSNResource _bundle = new SSNResource(getClass());
	protected SSNResource _enBundle = SSNResource.EnglishResource(getClass());

	protected Logger log = Logger.getLogger(getClass().getName());
	protected Logger fileLog = Logger.getLogger("FileLog");

	protected String _description = null;
	protected HashMap<String, String> dataProperties = new HashMap<String, String>();
	protected int _fileCount = 0;
	
	public static final boolean WINDOWS_OS = TaskHelper.isWindows();
	public static final String SAS_CONFIG_FILENAME = "sasv9.cfg";

	protected String _backupKey = null;
	protected boolean _undo = false;
	protected String _failureAction = ROLLBACK;

	protected HostList _hostList = null;
	protected Controller _controller;

	protected InstallType _data = null;
	protected Target target = null;

	protected String _altsku = null;

	private AltskuProperties props;
	/**
	 * @param controller
	 */
	public InstallationTask(Controller controller)
	{
		setController(controller);
	}

	/**
	 * Default constructor
	 */
	public InstallationTask()
	{
	}

	/**
	 * This method returns the name of the task. This should represent what, if any, sub type a task implementation has.
	 * 
	 * @return name string Default value is blank.
	 */
	public String getSubType()
	{
		return "";
	}

	public void setData(InstallType data)
	{
		_data = data;
	}

	public InstallType getData()
	{
		return _data;
	}

	protected Target getTarget()
	{
		return target;
	}

	public void setTarget(Target target)
	{
		this.target = target;
	}

	public String getAltsku()
	{
		return _altsku;
	}

	/**
	 * Returns the part before the first "__": "ABC__xyz" gives "ABC"; a value with no separator,
	 * or null, is returned unchanged.
	 */
	public String getProdCodeFromAltSku()
	{
		String ret = _altsku;

		if (_altsku != null)
		{
			int seperator = _altsku.indexOf("__");
			
			if ( seperator != -1)
			{
				ret = _altsku.substring(0, seperator);
			}
		}

		return ret;
	}

	public void setAltSku(String altsku)
	{
		_altsku = altsku;
	}

	public String resolveProperty(String value)
	{
		// props is created only in setController, so calling this on an instance built with the
		// default constructor before a controller is set throws a NullPointerException.
		return props.resolve(value);
	}

	public String resolveShortPaths(String value)
	{
		Pattern pShort = Pattern.compile("\\$Short\\{([^\\}]*)\\}");
		Matcher mShort = pShort.matcher(value);
		String shortPath = "";
		StringBuffer resolvedValue = new StringBuffer();

		// Each $Short{...} token is replaced in place and the text between tokens is copied
		// unchanged, so "a $Short{C:\Long Dir} b" becomes "a C:\LONGDI~1 b" on Windows and "a
		// C:\Long Dir b" elsewhere.
		while (mShort.find())
		{
			String longPathValue = mShort.group(1);
			File longPath = new File(longPathValue);

			if (WINDOWS_OS)
			{
                // The native library is checked for each token, before the existence test, so a
                // missing library fails the whole call even when the path itself would not be
                // resolved.
                if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames) ) {
                    String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
                          getBundle().messageString("Controller.MissingJNILib", missingLib),
                          "Unable to load library:  "+missingLib, null);
                }
			
				if (longPath.exists())
				{
					shortPath = SASWinAPI.GetShortPath(longPathValue);
					// appendReplacement treats backslash and dollar sign as escapes in the
					// replacement, so both are escaped first; otherwise a Windows path like
					// C:\Progra~1 would have "\P" read as an escape and a "$" as a group
					// reference.
					mShort.appendReplacement(resolvedValue, shortPath.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$",
							"\\\\\\$"));
					log.info("Changed long path \"" + longPathValue + "\" to short path: \"" + shortPath + "\"");
				}
				else
				{
					// No appendReplacement is done here, so appendTail at the end keeps the whole
					// original $Short{...} token text in the result for a path that does not
					// exist.
					log.warn("Could not resolve \"" + longPath + "\" to short path. Path does not exist.");
				}
			}
			else
			{ // the $Short tag has no effect here.
				mShort.appendReplacement(resolvedValue, longPathValue.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$",
						"\\\\\\$"));
			}
		}
		mShort.appendTail(resolvedValue);
		return resolvedValue.toString();
	}

	@SuppressWarnings("unchecked")
	public void takeAttributesFromMap(HashMap<String, String> parameters)
	{
		for (String key : parameters.keySet())
		{
			// The value is resolved through the altsku properties before it is set, so every
			// setter receives the expanded text, not the raw attribute.
			String resolvedValue = resolveProperty(parameters.get(key));
			// Each map key names a bean property: key "failureAction" calls
			// setFailureAction(String). Only public single-String setters are found by getMethod,
			// and an empty key throws from substring inside the loop before the try block.
			String methodName = "set" + key.substring(0, 1).toUpperCase()
					+ key.substring(1, key.length());
			try
			{
				Class stringParameter[] = { String.class };
				Method method = this.getClass().getMethod(methodName, stringParameter);
				method.invoke(this, new Object[] { resolvedValue });
			}
			catch (Exception e)
			{
				throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
						getBundle().messageString(
								"InstallationTask.UnidentifiedTaskAttribute", key,
								getClass().getName()), getBundle().messageString(
								"InstallationTask.UnidentifiedTaskAttribute", key,
								getClass().getName()), e);
			}
		}
	}

	/**
	 * Intended to be overridden. Prepares for the task.
	 * 
	 * @throws Exception
	 */
	public void preExecute() throws Exception
	{
		// Only the add, change and remove maps are reset here; the files-to-check map keeps
		// whatever it held before.
		setFilesToAdd(new HashMap<String, Long>());
		setFilesToChange(new HashMap<String, Long>());
		setFilesToRemove(new HashMap<String, Long>());

	}

	/**
	 * Get a one line description of the current task. Must be customized for each task type.
	 * 
	 * @return description String
	 */
	public abstract String descriptionForLog();

	/**
	 * @return whether this task should run on the host here.
	 */
	public boolean executeOnCurrentHost()
	{
		// Return true if there is no host list or only a blank one.
		if (getHostList() == null || getHostList().getName().isEmpty())
			return true;

		String OS_Suffix = TaskHelper.getOS_Suffix();

		// Host lists name the Windows platform as "w32", so the "win" suffix is mapped before the
		// substring test; the test is a plain contains, so any host list name holding the suffix
		// as part of a longer word also matches.
		if (OS_Suffix.equalsIgnoreCase("win"))
			OS_Suffix = "w32";

		if (getHostList().getName().contains(OS_Suffix))
			return true;
		else
		{
			String taskDescription = descriptionForLog();
			if (taskDescription == null)
				taskDescription = ".  ";
			else
				taskDescription = "\n" + taskDescription + "\n\t";
			// The log shows the unmapped suffix, so on Windows it prints "win" even though "w32"
			// was the value searched for.
			log.info("Skipping task" + taskDescription + "Package platform (" + TaskHelper.getOS_Suffix()
					+ ") not contained in host list (" + getHostList() + ")");
			return false;
		}
	}

	/**
	 * The thing to do when a task gets run.
	 * 
	 * @throws InstallException
	 */
	public abstract void execute() throws InstallException;

	/**
	 * The thing to do when a task gets retried.
	 * 
	 * @throws InstallException
	 */
	public abstract void retry() throws InstallException;

	/**
	 * Do the rollback for the task.
	 * 
	 * @throws InstallException
	 */
	public abstract void rollback() throws InstallException;

	/**
	 * Intended to be overridden. This should be used to clean up.
	 * 
	 * @throws Exception
	 */
	public abstract void postExecute() throws Exception;

	protected HashMap<String, Long> _filesToAdd = new HashMap<String, Long>();
	protected HashMap<String, Long> _filesToChange = new HashMap<String, Long>();
	protected HashMap<String, Long> _filesToRemove = new HashMap<String, Long>();
	protected HashMap<String, Long> _filesToCheck = new HashMap<String, Long>();

	/**
	 * @param action
	 * @param metaData
	 * @param message
	 */
	public void notifySetup(String action, EntryData metaData, String message)
	{

		String name = metaData.getName();
		// Falls back to the destination's absolute path when the entry has no name, so the entry
		// must then have a destination.
		if (name == null) { name = metaData.getDestination().getAbsolutePath(); }
		String logMessage = name + " is to be " + action;

		if (message != null)
			logMessage += ("(" + message + ")");
		log.info(logMessage);
		this.getNotifier().fireSetupNotification(action, metaData, message);
	}

	/**
	 * @param description
	 * @param logDescription
	 */
	public void notifySetup(String description, String logDescription)
	{
		if (logDescription != null)
			log.info("Setup event:  " + logDescription);
		notifySetup(description);
	}

	/**
	 * @param description
	 */
	public void notifySetup(String description)
	{
		this.getNotifier().fireSetupNotification(description);
	}

	/**
	 * @param description
	 */
	public void notifyProgressComplete(String description)
	{
		log.info("notifyProgressComplete notification broadcast.  Description:  " + description);
		this.getNotifier().fireProgressCompleteNotification(description);
	}

	/**
	 * @param description
	 */
	public void notifyRollbackProgressComplete(String description)
	{
		log.info("notifyRollbackProgressComplete notification broadcast.\n\tDescription:  " + description);
		this.getNotifier().fireRollbackProgressCompleteNotification(description);
	}

	/**
	 * @param action
	 * @param metaData
	 */
	public void notifyProgressComplete(String action, EntryData metaData)
	{
		// A null size is logged as 0 bytes.
		Long size = new Long(0);
		if (metaData.getSize() != null)
			size = metaData.getSize();
		String logMessage = metaData.getName() + " (" + size + " bytes) has been successfully " + action;
		log.info(logMessage);
		this.getNotifier().fireProgressCompleteNotification(action, metaData);
	}

	/**
	 * Get a reference to the notification handler.
	 * 
	 * @return the notification handler.
	 */
	public NotificationHandler getNotifier()
	{
		return NotificationHandler.defaultHandler();
	}

    /**
     * @param action
     * @param metaData
     * @param bytes
     */
    public void notifyRollbackProgressComplete(String action, EntryData metaData, long bytes)
    {
        String logMessage = metaData.getName() + " have been " + action + " (" + bytes + " bytes) for rollback";
        log.info(logMessage);
        // Update controls for rollback.
        log.info("notifyRollbackProgressComplete notification broadcast:\n\taction:  " + action
                + "\n\tmetaData name:  " + metaData.getName() + "\n\tbytes:  " + bytes);
		// Rollback bytes are reported here in addition to any reported while streaming, so a
		// caller that streams with rollback true and also calls this counts the bytes twice.
		this.getNotifier().rollbackBytesMoved(bytes);
		this.getNotifier().fireRollbackProgressCompleteNotification(action, metaData);
    }

	/**
	 * @param description
	 */
	public void notifyProgressStart(String description)
	{
		log.info("notifyProgressStart notification broadcast.\n\tdescription:  " + description);
		this.getNotifier().fireProgressBeginNotification(description);
	}

	/**
	 * @param description
	 */
	public void notifyRollbackProgressStart(String description)
	{
		log.info("notifyRollbackProgressStart notification broadcast.\n\tdescription:  " + description);
		this.getNotifier().fireRollbackProgressBeginNotification(description);
	}

	/**
	 * @param action
	 * @param metaData
	 */
	public void notifyProgressStart(String action, EntryData metaData)
	{
		String logMessage = metaData.getName() + " is about to be " + action;
		fileLog.info(logMessage);
		this.getNotifier().fireProgressBeginNotification(action, metaData);
	}

	/**
	 * @param action
	 * @param metaData
	 */
	public void notifyProgressFailure(String action, EntryData metaData)
	{
		String logMessage = metaData.getName() + " failed to be " + action;
		log.info(logMessage);
		this.getNotifier().fireProgressFailedNotification(action, metaData);
	}

	private static final int bufferSize = 2 * 128 * 1024;
	/**
	 * The buffer is static and shared by every task instance, so concurrent calls to
	 * streamDataWithNotifications from different threads write into the same array; each
	 * read/write pair assumes no other stream is using it at the same time.
	 */
	private static final byte[] buf = new byte[bufferSize];
	public void streamDataWithNotifications(InputStream is, OutputStream os, boolean rollback) throws IOException
	{
		int n;
		// Loops until read returns -1 at end of stream; a read of 0 bytes still passes the test,
		// reports 0 bytes moved and writes nothing. Progress is reported before the chunk is
		// written, so listeners can see bytes counted that a failing write never stored.
		while ((n = is.read(buf)) > -1)
		{
			if (rollback) notifyRollbackBytesMoved(n);
			else notifyBytesMoved(n);
			os.write(buf, 0, n);
		}
	}

	/**
	 * @param action
	 * @param metaData
	 */
	public void notifyRollbackProgressStart(String action, EntryData metaData)
	{
		String logMessage = metaData.getName() + " is about to be " + action + " for rollback";
		fileLog.info(logMessage);
		this.getNotifier().fireRollbackProgressBeginNotification(action, metaData);
	}

	/**
	 * @param bytes
	 */
	public void notifyBytesMoved(long bytes)
	{
		this.getNotifier().bytesMoved(bytes);
	}

	/**
	 * @param bytes
	 */
	public void notifyRollbackBytesMoved(long bytes)
	{
		this.getNotifier().rollbackBytesMoved(bytes);
	}

	/**
	 * @param description
	 */
	public void notifyReboot(String description)
	{
		this.getNotifier().fireRebootFlagNotification(description);
	}

	/**
	 * @param description
	 */
	public void notifyWarning(String description)
	{
		this.getNotifier().fireWarningFlagNotification(description);
	}

	/**
	 * @return the backupKey
	 */
	public String getBackupKey()
	{
		return _backupKey;
	}

	/**
	 * @param backupKey the backupKey to set
	 */
	public void setBackupKey(String backupKey)
	{
		_backupKey = backupKey;
	}

	/**
	 * @return the undo
	 */
	public boolean isUndo()
	{
		// Undo is reported false for any target whose name ends in "uninstall", even when it was
		// set true; getTarget() must be non-null when _undo is true.
		if (_undo && getTarget().getName().endsWith("uninstall"))
			return false;
		return _undo;
	}

	/**
	 * @param undo the undo to set
	 */
	public void setUndo(boolean undo)
	{
		_undo = undo;
	}

	/**
	 * @return the _filesToAdd
	 */
	public HashMap<String, Long> getFilesToAdd()
	{
		return _filesToAdd;
	}

	/**
	 * @param filesToAdd the _filesToAdd to set
	 */
	public void setFilesToAdd(HashMap<String, Long> filesToAdd)
	{
		_filesToAdd = filesToAdd;
	}

	/**
	 * @return the _filesToChange
	 */
	public HashMap<String, Long> getFilesToChange()
	{
		return _filesToChange;
	}

	/**
	 * @param filesToChange the _filesToChange to set
	 */
	public void setFilesToChange(HashMap<String, Long> filesToChange)
	{
		_filesToChange = filesToChange;
	}

	/**
	 * @return the _filesToRemove
	 */
	public HashMap<String, Long> getFilesToRemove()
	{
		return _filesToRemove;
	}

	/**
	 * @param filesToRemove the _filesToRemove to set
	 */
	public void setFilesToRemove(HashMap<String, Long> filesToRemove)
	{
		_filesToRemove = filesToRemove;
	}

	/**
	 * @return the _filesToCheck
	 */
	public HashMap<String, Long> getFilesToCheck()
	{
		return _filesToCheck;
	}

	/**
	 * @param filesToCheck the _filesToCheck to set
	 */
	public void setFilesToCheck(HashMap<String, Long> filesToCheck)
	{
		_filesToCheck = filesToCheck;
	}

	/**
	 * @return the _failureAction
	 */
	public String getFailureAction()
	{
		return _failureAction;
	}

	/**
	 * @param failureAction the _failureAction to set
	 */
	public void setFailureAction(String failureAction)
	{
		_failureAction = failureAction;
	}

	/**
	 * @return the host list of the task data
	 */
	public HostList getHostList()
	{
		// The host list is read from the task data, not from _hostList, so setHostList has no
		// effect on executeOnCurrentHost; getData() must be set first.
		return getData().getHostList();
	}

	/**
	 * @param hostList the _hostList to set
	 */
	public void setHostList(HostList hostList)
	{
		_hostList = hostList;
	}

	/**
	 * @return the _bundle
	 */
	public SSNResource getBundle()
	{
		return _bundle;
	}

	/**
	 * @param bundle the _bundle to set
	 */
	public void setBundle(SSNResource bundle)
	{
		_bundle = bundle;
	}

	/**
	 * @return the _enBundle
	 */
	public SSNResource getEnBundle()
	{
		return _enBundle;
	}

	/**
	 * @param enBundle the _enBundle to set
	 */
	public void setEnBundle(SSNResource enBundle)
	{
		_enBundle = enBundle;
	}

	/**
	 * @return the _controller
	 */
	public Controller getController()
	{
		return _controller;
	}

	/**
	 * @param controller the _controller to set
	 */
	public void setController(Controller controller)
	{
		_controller = controller;
		// The controller must be non-null here; its altsku is read once, so a later change to the
		// controller's altsku is not seen by this task's property resolution.
		props = new AltskuProperties(controller, controller.getAltSku());
	}

	/**
	 * @return the _description
	 */
	public String getDescription()
	{
		return _description;
	}

	/**
	 * @param description the _description to set
	 */
	public void setDescription(String description)
	{
		_description = description;
	}

	/**
	 * @param pb the specified {@link ProcessBuilder } object
	 * @return the process's exit value.
	 * @throws IOException if an I/O error occurs
	 * @throws InterruptedException if the current thread is {@linkplain Thread#interrupt() interrupted} by another
	 *             thread while it is waiting, then the wait is ended and an {@link InterruptedException} is thrown.
	 */
	public static int executeProcess(ProcessBuilder pb, Logger log) throws IOException, InterruptedException
	{
		// Stderr is merged into stdout so the single reader below drains both; reading only one of
		// two separate pipes could block the child once the other pipe's buffer fills.
		pb.redirectErrorStream(true);

		log.info("preparing to execute " + pb.command());
		Process process = pb.start();
		BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = null;
		// The whole output is read before waitFor, so the call does not return until the process
		// closes its output.
		while ((line = input.readLine()) != null)
		{
			log.info(line);
		}
		log.info("Reading output is done.");
		input.close();

		log.info("Waiting for process to signal done.");
		int rc = process.waitFor();
		log.info("execution complete with exit value " + rc);
		return process.exitValue();
	}

	/**
	 * Return the directory location for the SAS home.
	 */
	public static String getSASHome()
	{
		Controller controller = Controller.defaultController();

		String productHomePath = controller.getProperty("SASHome");
		String absolutePath = controller.getFS().getAbsolutePath(productHomePath);
		return absolutePath;
	}

	/**
	 * Process SAS output based on the return code and the SAS log.
	 * 
	 * @param rc the exit code returned from SAS processing.
	 * @param logFilePath the path to the SAS log.
	 * @throws InstallException when errors are detected.
	 */
	protected void processSASOutput(int rc, String logFilePath) throws InstallException
	{
		List<String> errors = new ArrayList<String>();
		File logFile = new File(logFilePath);

		log.info("Invocation of SAS returned " + rc);
		// A return code of 2 or higher counts as an error; 0 and 1 pass.
		if (rc >= 2)
			errors.add("SAS invocation return code of " + rc + "\n");

		// A missing log file is not itself an error; only the return code can then cause a
		// failure.
		if (logFile.exists())
		{
			BufferedReader logReader = null;
			boolean deleteLog = false;

			try
			{
				log.info("SAS log contents:");
				logReader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)));
				String line = null;
				while ((line = logReader.readLine()) != null)
				{
					log.info(line);
				}
				// The log is deleted only when sdm.postinstall is exactly "FALSE" and the log was
				// read through without an IOException; when the property is unset or has any other
				// value the log is kept.
				if ("FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall")))
					deleteLog = true;
			}
			catch (IOException e)
			{
				log.info("Unable to open the SAS log " + logFile, e);
			}
			finally
			{
				log.info("end of SAS log");
				if (logReader != null)
				{
					try
					{
						logReader.close();
					}
					catch (IOException e)
					{
						log.info("Unable to close the SAS log " + logFile, e);
					}
				}
				if (deleteLog)
					logFile.delete();
			}
		}
		// The error list holds only the return code entry; log contents are written to the task
		// log and never examined for errors.
		if (errors.size() > 0)
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
					getBundle().messageString("InstallationTask.SASOutputErrors", errors),
					getEnBundle().messageString("InstallationTask.SASOutputErrors", errors), null);
	}

	public int getFileCount()
	{
		return _fileCount;
	}

	public void setFileCount(int fileCount)
	{
		this._fileCount = fileCount;
	}

	/**
	 * Return the Foundation root / base.home directory.
	 */
	protected String getSASFoundationRoot()
	{
		// This getter has a side effect: it overwrites sas.root with base.home in post-install
		// mode, or with ProductHome on Windows; otherwise it returns whatever sas.root already
		// holds, which may be null and then makes new File(...) in callers throw.
		if ("TRUE".equals(Controller.installProperties.getProperty("sdm.postinstall")))
			setSASFoundationRoot(Controller.installProperties.getProperty("base.home"));
		else
			if (TaskHelper.isWindows())
				setSASFoundationRoot(getController().getProperty("ProductHome"));
		return Controller.installProperties.getProperty("sas.root");
	}

	protected void setSASFoundationRoot(String path)
	{
		Controller.installProperties.setProperty("sas.root", path);
	}

	/**
	 * Return the help directory location.
	 * 
	 * @return the sashelp directory location.
	 */
	protected File getSASHelp()
	{
		File sasroot = new File(getSASFoundationRoot());
		// On Windows sashelp sits under a "core" subdirectory of the root; on other platforms it
		// sits directly under the root.
		if (TaskHelper.isWindows()) sasroot = new File(sasroot, "core");
		return new File(sasroot, "sashelp");
	}

	/**
	 * Assemble the list of arguments to run a SAS program in batch.
	 * 
	 * @param inputFile the file containing the code to run.
	 * @param logFilename the name of the log file SAS will produce.
	 * @return a list containing the arguments. Pass this to a ProcessBuilder
	 */
	protected List<String> getSASBatchArgs(File inputFile, String logFilename)
	{
		File sasexe = getSASExe();
		List<String> args = new ArrayList<String>();
		args.add(sasexe.getPath());
		args.add("-sysin");
		args.add(inputFile.getPath());
		args.addAll(getLogArgs(logFilename));

		args.add("-nodms");

		args.add("-noterminal");
		args.add("-noautoexec");
		// As elsewhere, only an exact "FALSE" selects -nodate; an unset property gives -date.
		if ("FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall")))
			args.add("-nodate");
		else
			args.add("-date");
		args.add("-nostimer");
		args.add("-unbuflog");

		if (TaskHelper.isWindows())
		{
			args.add("-sasuser");
			// The path is wrapped in literal quotes because it is passed as one ProcessBuilder
			// argument; the quotes become part of the argument text that SAS receives.
			args.add("\"" + getInstallMisc() + "\"");
			args.add("-icon");
			args.add("-nosplash");
			args.add("-noprngetlist");
			args.add("-msg");
			// !SASROOT is left for SAS itself to expand, not expanded here.
			args.add("!SASROOT/core/sasmsg");
		}
		else
		if (TaskHelper.isUnix())
		{
			args.add("-filelocks");
			args.add("none");
			args.add("-nonews");
			String foundation = getSASFoundationRoot();
			// Same root, sasuser, and work location.
			args.add("-set");
			args.add("sasroot");
			args.add(foundation);
			args.add("-sasuser");
			args.add(foundation + "/install/admin");
			args.add("-work");
			args.add(foundation + "/install/admin");
			args.add("-msg");
			args.add(foundation + "/sasmsg");
		}

		return args;
	}

	/**
	 * Finds SAS temporary files that are left by the SAS input file and deletes them
	 */
	protected void deleteSASTempFiles()
	{
		// If the directory does not exist or cannot be listed, list() returns null and nothing is
		// deleted. Only .sas7bcat and .sas7bitm files are removed, and delete failures are
		// ignored.
		File dir = new File(getInstallMisc().toString());
		// get list of all files
		String[] files = dir.list();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			// Check if it is a sas temp file
			if (files[i].endsWith(".sas7bcat") || files[i].endsWith(".sas7bitm"))
			{
				String fileDelete = getInstallMisc().toString() + File.separator + files[i];
				File file = new File(fileDelete);
				// delete the file if it exists
				if (file != null && file.exists())
					file.delete();
			}
		}
	}

	/**
	 * Setup for the log file options in getSASBatchArgs
	 */
	private List<String> getLogArgs(String file)
	{
		List<String> args = new ArrayList<String>();
		String logFile = null;

		// In post-install mode the controller's setinit log is used and the given file name is
		// ignored.
		if ("TRUE".equals(Controller.installProperties.getProperty("sdm.postinstall")))
			logFile = getController().getSetinitLog();
		else
			logFile = getSASLog(file);

		// On a platform that is neither Windows nor Unix no -log option is added, and SAS picks
		// its default log location.
		if (TaskHelper.isWindows() || TaskHelper.isUnix())
		{
			args.add("-log");
			args.add(logFile);
		}
		return args;
	}

	/**
	 * Return the File object for the SAS executable. Caller will need to associate some arguments to make it useful.
	 * 
	 * @return the SAS executable program as a File object
	 */
	protected File getSASExe()
	{
		// This placeholder path is returned on unsupported platforms after the fatal log entry; no
		// exception is thrown.
		String sas = "/unsupported_platform";
		if (TaskHelper.isWindows())
			sas = getController().getFS().append(getSASFoundationRoot(), "sas.exe");
		else
		if (TaskHelper.isUnix())
			sas = getController().getFS().append(getSASFoundationRoot(), "bin", "sas_en");
		else
			log.fatal("Not a supported platform for this task: " + TaskHelper.getOS());

		return new File(sas);
	}

	/**
	 * Return the SAS configuration file object for the given language. For English on Unix, the file (sasv9.cfg) in
	 * the SAS root directory is used.
	 * 
	 * @param lang the specified language locate
	 */
	public File getSASConfigFile(String lang)
	{
		String sasRoot = getSASFoundationRoot();
		File config = null;

		// Only English on Unix uses the root-level sasv9.cfg; English on Windows, like every other
		// language, uses nls/<lang>/sasv9.cfg.
		if ("en".equals(lang) && TaskHelper.isUnix())
			config = new File(sasRoot, SAS_CONFIG_FILENAME);

		// Otherwise use the sasv9.cfg under nls/<lang>.
		else
			config = new File(getController().getFS().append(sasRoot, "nls", lang, SAS_CONFIG_FILENAME));

		return config;
	}

	/**
	 * Returns a reference to the InstallMisc directory of SAS home
	 * 
	 * @return the InstallMisc directory reference.
	 */
	protected File getInstallMisc()
	{
		return new File(getSASHome(), "InstallMisc");
	}

	/**
	 * Returns a reference to the log directory of the controller
	 * 
	 * @return the log directory reference.
	 */
	protected File getInstallLogs()
	{
		return getController().getLogPath();
	}

	/**
	 * Return the path to the SAS Log file for the specified program.
	 * 
	 * @param logFilename the name of the log file from the program.
	 * @return the path of the SAS log
	 */
	protected String getSASLog(String logFilename)
	{
		return new File(getInstallLogs(), logFilename).getPath();
	}

	public enum UninstallTarget
	{
		PREINSTALL, INSTALL, POSTINSTALL, SAME
	}

	public UninstallTarget getUninstallTarget()
	{
		return UninstallTarget.SAME;
	}

	protected void copyFile(File from, File to)
	{
		log.info("Copy from: " + from.getAbsolutePath());
		log.info("Copy to: " + to.getAbsolutePath());
		Copy copy = new Copy();
		copy.setFrom(from.getAbsolutePath());
		copy.setTo(to.getAbsolutePath());
		RunFileUtility runFileUtility = new RunFileUtility();
		runFileUtility.setAction("copy");
		runFileUtility.setCopy(copy);
		RunFileUtilityTask runFileUtilityTask = new RunFileUtilityTask();
		runFileUtilityTask.setData(runFileUtility);
		runFileUtilityTask.setController(this.getController());
		// The copy runs synchronously through a new file-utility task that shares this task's
		// controller; any InstallException from it propagates to the caller.
		runFileUtilityTask.execute();
	}

	protected void deleteAtUninstall(File file, Target removalTarget)
	{
		Delete delete = new Delete();
		delete.setFile(file.getAbsolutePath());

		RunFileUtility runFileUtility = new RunFileUtility();
		runFileUtility.setAction("delete");
		runFileUtility.setDelete(delete);

		// Nothing is deleted now; a delete action is appended to the given target's task list to
		// run when that target runs.
		removalTarget.getTasks().add(runFileUtility);
	}
	
	public boolean isConstraintMet()
	{
		boolean isMet = true;
		ConstrainBy constrainBy = getConstrainBy();
		
		if(constrainBy != null)
		{
			if(constrainBy.getLocale() != null)
			{
				log.info("checking constrainBy Locale");
				isMet = isLocaleConstraintMet(resolveProperty(constrainBy.getLocale()));
			}
			
			List<PropertyMatchConstraint> constraints = constrainBy.getPropertyMatch();
			// Checks stop at the first failure, in the order locale, property matches, file
			// exists; later constraints are then not evaluated or logged.
			for(int i = 0; isMet && i < constraints.size(); i++)
			{
				log.info("checking constrainBy PropertyMatch " + i);
				isMet = isPropertyMatchConstraintMet(constraints.get(i));
			}
			
			List<FileExistConstraint> fileConstraints = constrainBy.getFileExist();
			for(int i = 0; isMet && i < fileConstraints.size(); i++)
			{
				log.info("checking constrainBy FileExist " + i);
				isMet = isFileExistConstraintMet(fileConstraints.get(i));
			}
		}
		
		log.info("All constrainBy tests met: " + isMet);
		return isMet;
	}
	
	protected boolean isPropertyMatchConstraintMet(PropertyMatchConstraint propertyMatch)
	{
		boolean isMet = true;
		String value = resolveProperty(propertyMatch.getValue());
		String match = resolveProperty(propertyMatch.getMatch());
		PropertyMatchTest test = propertyMatch.getTest();
		
		// A test value other than EQUALS or NOTEQUALS leaves the constraint met. A null resolved
		// value throws here.
		if(test.equals(PropertyMatchTest.EQUALS))
		{
			isMet = value.equals(match);
			log.info("'" + value + "' equals '" + match + "': " + isMet);
		}
		else if(test.equals(PropertyMatchTest.NOTEQUALS))
		{
			isMet = !value.equals(match);
			log.info("'" + value + "' notequals '" + match + "': " + isMet);
		}
		
		return isMet;
	}
	
	protected boolean isFileExistConstraintMet(FileExistConstraint fileExist)
	{
		boolean isMet = true;
		File path = new File(resolveProperty(fileExist.getPath()));
		FileExistTest test = fileExist.getTest();
		String fileType = fileExist.getType();
		
		// An unrecognized test or a type other than "file" or "directory" leaves the constraint
		// met; a null type throws.
		if(test.equals(FileExistTest.EXIST))
		{	
			if(fileType.equals("file"))
			{
				isMet = path.isFile();
				log.info("'" + path + "' file exists: " + isMet);
			}
			else if(fileType.equals("directory"))
			{
				isMet = path.isDirectory();
				log.info("'" + path + "' directory exists: " + isMet);
			}
		}
		else if(test.equals(FileExistTest.NOTEXIST))
		{
			if(fileType.equals("file"))
			{
				// Not-exist for "file" is also met when the path is a directory, since only isFile
				// is tested; the same holds the other way round for "directory".
				isMet = !path.isFile();
				log.info("'" + path + "' file does not exist: " + isMet);
			}
			else if(fileType.equals("directory"))
			{
				isMet = !path.isDirectory();
				log.info("'" + path + "' directory does not exist: " + isMet);
			}
		}
		
		return isMet;
	}
	
	// Accepts any locale by default.
	protected boolean isLocaleConstraintMet(String locale)
	{
		return true;
	}
	
	protected ConstrainBy getConstrainBy()
	{
		// Requires setData to have been called; otherwise getData() is null and this throws.
		return getData().getConstrainBy();
	}
}
