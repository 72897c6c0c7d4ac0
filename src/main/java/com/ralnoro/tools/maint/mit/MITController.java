/*
 * Drives a maintenance install or uninstall that XML build files describe. configure reads the
 * arguments, and setupInstallationForArgs expands a chain file into parallel lists of build files
 * and package dirs. initializeBuildFileAtIndex then turns each file into a property map and a task
 * list, both keyed by that file. The current build file decides what getProperty, setProperty,
 * executeScript, preExecute and rollbackStartingWithTask see, so callers switch to a file before
 * touching it. Setup, progress, rollback and completion events go to registered listeners, plugins
 * among them. For uninstalls, recorded invocations are walked to find prerequisite uninstalls, and
 * the backups made under BackupRoot during install are deleted.
 */
package com.ralnoro.tools.maint.mit;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.Utilities;
import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;
import com.ralnoro.tools.installs.it.UninstallsDisabledException;
import com.ralnoro.tools.installs.it.listener.InstallListener;
import com.ralnoro.tools.installs.it.listener.InstallationCompletionListener;
import com.ralnoro.tools.maint.mit.listener.InstallationProgressListener;
import com.ralnoro.tools.maint.mit.listener.InstallationSetupListener;
import com.ralnoro.tools.maint.mit.listener.RollbackProgressListener;
import com.ralnoro.tools.maint.mit.plugins.InstallationPlugin;
import com.ralnoro.tools.maint.mit.plugins.PluginLoader;
import com.ralnoro.tools.maint.mit.tasks.AssembleMVSJobcode;
import com.ralnoro.tools.maint.mit.tasks.BatchRegister;
import com.ralnoro.tools.maint.mit.tasks.BuildSASDesktop;
import com.ralnoro.tools.maint.mit.tasks.ClearVJRCacheTask;
import com.ralnoro.tools.maint.mit.tasks.CreateUnixLink;
import com.ralnoro.tools.maint.mit.tasks.EmbedJavaAppTask;
import com.ralnoro.tools.maint.mit.tasks.EntryData;
import com.ralnoro.tools.maint.mit.tasks.ExecuteExternalApplication;
import com.ralnoro.tools.maint.mit.tasks.HelloWorldTask;
import com.ralnoro.tools.maint.mit.tasks.IniModifyTask;
import com.ralnoro.tools.maint.mit.tasks.InstallationTask;
import com.ralnoro.tools.maint.mit.tasks.RebuildSASregistry;
import com.ralnoro.tools.maint.mit.tasks.RegistryEditor;
import com.ralnoro.tools.maint.mit.tasks.SASConfigEditor;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.maint.mit.tasks.UnixShortcut;
import com.ralnoro.tools.maint.mit.tasks.UpdateChecksums;
import com.ralnoro.tools.maint.mit.tasks.WinFontInstallTask;
import com.ralnoro.tools.maint.mit.tasks.WindowsShortcut;
import com.ralnoro.tools.maint.mit.tasks.ZipExtractor;
import com.ralnoro.tools.installs.it.view.ConfigurationException;
import com.ralnoro.tools.installs.it.view.DocClassLoader;
import com.ralnoro.tools.maint.mit.view.Kit;
import com.ralnoro.tools.maint.mit.view.MITView;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.installs.resource.FileSystem;
import com.ralnoro.tools.installs.resource.JavaIOFileSystem;
import com.ralnoro.util.SasPasswordString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.ClosedByInterruptException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MITController {	
	/**
	 * configure compares this option case-insensitively and calls setSingleUninstall. That clears
	 * chainedUninstall, so setupInstallationForArgs builds no chain of prerequisite uninstalls and
	 * uses the given build or chain file as it is.
	 */
	public static final String SINGLE_UNINSTALL = "-singleUninstall";	
	
	/**
	 * initializePlugins loads this class by name and registers it as the task class for
	 * LOAD_PLUGIN. Through createTask, a loadPlugin element in a build file then becomes a
	 * PluginLoader.
	 */
	protected static final String PLUGIN_CLASSNAME = "com.ralnoro.tools.maint.mit.plugins.PluginLoader";
	
	/**
	 * initializeTasksForTarget sends elements with this name to addPlugin. They never enter a
	 * build file's task list, so they are not pre-executed, executed or rolled back as tasks.
	 */
	protected static final String LOAD_PLUGIN = "loadPlugin";
	
	/**
	 * The title of the application.
	 */
	public static final String TITLE = "Maintenance Install Tool";//i18n

	/**
	 * Static, so it survives reset and is shared by every controller in the JVM. It is set by
	 * -silent. When true, setupInstallationForArgs forces HeadlessView even over -view, and the
	 * constructor or main runs the installation without a wizard.
	 */
	public static boolean silent = false;
	
	/**
	 * Replaced by the value after -language in configure; reset does not restore it.
	 */
	public static String language = "en";
	
	/**
	 * Static. initializeBuildFileAtIndex sets it, and never clears it, when a build file has
	 * uninstall=true. switchToBuildFileAtIndex recomputes it from the current file. Tasks and
	 * plugins receive its value through setUndo when they are created, so a later change does not
	 * reach tasks already built.
	 */
	public static boolean uninstall_mode = false;
	
	/**
	 * Set by either -skipusercheck or -skipadmincheck; reset does not clear it.
	 */
	public static boolean skipUserChk = false;

	/**
	 * To make the loader accessible
	 * to other classes that might need to load a resource
	 */
	public static DocClassLoader loader;
	
	/**
	 * Shared by the whole class. Its appenders come from whatever configuration was last applied
	 * through PropertyConfigurator, either the console-mode setup or initializeLogging.
	 */
	protected static Logger log = Logger.getLogger(MITController.class);
	
	/**
	 * The path where the system log will be written.
	 */
	protected String _logPath = null;

	/**
	 * The original build file that describes the software to install.
	 */
	protected File _buildFile = null;
	
	/**
	 * Have we started the execution of the build file?
	 */
	protected boolean _started = false;

	/**
	 * Holds the installation tasks to run.
	 */
	protected HashMap<File, Vector<InstallationTask>> _installTasksPerBuild = new HashMap<File, Vector<InstallationTask>>();

	/**
	 * The properties defined for a build file.
	 */
	protected Map<File, Map<String, String>> _propertyHelpers = new HashMap<File, Map<String, String>>();

	/**
	 * The qualified name of the class that implements {@link MITView}.
	 */
	protected String _viewClassname;

	/**
	 * The path for all operations.
	 */
	protected String _packageDir = ".";
	
	/**
	 * Directory that holds the code source of this class, that is, the parent of the jar.
	 * setInstallAppLocation fills it. The MVS setup copies resources from it, setToolVersion reads
	 * the jar version there, and setupBackup archives every plain file in it.
	 */
	protected String _sourceLocation = null;
	
	/**
	 * Filled by setToolVersion from the tool jar; here it is only logged.
	 */
	protected String _toolVersion = null;

	/**
	 * The MITView subclass instance that acts as the view in our model-view-controller architecture.
	 */
	protected MITView _view;

	/**
	 * The registered listeners.
	 */
	private Vector<InstallationCompletionListener> _installationCompletionListeners = new Vector<InstallationCompletionListener>();
	/**
	 * Each list is walked by its own fire methods. addPlugin puts a plugin into every list whose
	 * listener interface its class implements, so one plugin can receive several kinds of
	 * notification.
	 */
	private Vector<InstallationProgressListener> _installationProgressListeners = new Vector<InstallationProgressListener>();
	private Vector<RollbackProgressListener> _rollbackProgressListeners = new Vector<RollbackProgressListener>();
	private Vector<InstallationSetupListener> _installationSetupListeners = new Vector<InstallationSetupListener>();

	/**
	 * A localized in-memory repository for localizable resources.
	 */
	private SSNResource _bundle;
	/**
	 * English counterpart of _bundle. Text written to the log or the console comes from _enBundle;
	 * text shown to the user comes from _bundle.
	 */
	private SSNResource _enBundle;

	/**
	 * A new instance replaces this on every setupInstallationForArgs call. It gates each build
	 * file in initializeBuildFileAtIndex, gives access to the maintenance record when uninstalls
	 * are planned, and finishes successful runs in postExecute.
	 */
	protected SASController _sasController;
	
	/**
	 * The chain file to run
	 */
	protected File _chainFile;
	
	/**
	 * A list of build files for installation. 
	 */
	Vector<File> _buildFiles = new Vector<File>();
	
	/**
	 * In a chained install, the base directory will change for each chain file
	 */
	Vector<File> _packageDirs = new Vector<File>();
	
	/**
	 * If true, product version checking is bypassed.
	 */
	protected boolean _versionCheckingBypassed = false;
	
	/**
	 * Set by -skipVersionCheck and also by -alwaysOverwrite. The language flag below is set by
	 * -skipLanguageCheck. reset clears both.
	 */
	protected boolean _maintenanceVersionCheckingSkipped = false;
	protected boolean _languageCheckSkipped = false;

	/**
	 * If true, existing files are always overwritten.
	 */
	protected boolean _alwaysOverwrite = false;
	
	/**
	 * The name of the ordered product with a version.
	 */
	protected String _packageIdentifier = null;

	/**
	 * Set by -clientserver and read through isMVAWinClientServer; reset leaves it as it was.
	 */
	protected boolean _clientserver = false;
	
	/**
	 * While this is true, executeScript blocks in wait() on this controller before each applicable
	 * task and again after the last one. The thread that clears it has to hold the controller's
	 * monitor and call notify or notifyAll, so that the waiting loop checks the flag again.
	 */
	protected boolean _interrupt = false; //used to detect the abort/retry dilemma
	
	/**
	 * Value given after -hlq. On MVS it replaces zos.high.level.qualifier from
	 * mvs.install.properties.
	 */
	protected String _hlqArg;
	
	/**
	 * Kept as the text "true" or "false" because it is copied straight into the zos.job.submit
	 * install property. -nojobsubmit changes it to "false", which makes isRegistryUpdateByScript
	 * true for single-platform MVS targets.
	 */
	public String _mvsJobSubmit = "true";
	
	/**
	 * The no-argument constructor assigns this, and every other constructor runs that one first.
	 * The controller constructed most recently is therefore the one defaultController returns.
	 */
	protected static MITController _defaultController;
	
	/**
	 * One build file path for each line of the chain file, in file order. setupInstallationForArgs
	 * appends one entry to _buildFiles and one to _packageDirs for each line, so the same index
	 * names the same entry in all three vectors.
	 */
	private Vector<String> _chainfileLines = new Vector<String>();
	
	/**
	 * ProductLanguage of each build file. initializeBuildFileAtIndex appends it before any
	 * validity check, so index i matches build file i, and the entry is null when the file has no
	 * language.
	 */
	protected Vector<String> _installLanguages = new Vector<String>();
	
	/**
	 * All install files used relative to this run.  Maintained so that
	 * an MVS post-installation step can run, updating the deployment registry as needed.
	 */
	protected Vector<File> _allInstallFiles = new Vector<File>();
	
	/**
	 * Chain line of the current build file, set whenever a build file with a chain line becomes
	 * current. metadataBackupDirectory and the backup chain written in setupInstallationForArgs
	 * are built from it.
	 */
	protected String _chainFileEntry;
	
	/**
	 * The default name of the file into which trace data are logged.
	 */
	protected static File _defaultRuntimeLog;
	
	/**
	 * Audit logger, used when ProvideAuditLogs is enabled.
	 */
	protected AuditLogger _auditLogger;
	
	/**
	 * Plugin class names that initializePlugins loads once. setupInstallationForArgs adds
	 * AltDestinationCopier to the first list and an OS-specific listener to the second; MVS and
	 * OpenVMS get no OS-specific listener.
	 */
	protected Vector<String> defaultPlugins = new Vector<String>();
	protected Vector<String> defaultOSPlugins = new Vector<String>();
	
	/**
	 * Plugin instances created by addPlugin. shouldFireNotificationForListener lets their
	 * notifications through even though they are in no task list. initializeBuildFileAtIndex loads
	 * the default plugins only while this list is empty.
	 */
	protected Vector<InstallationPlugin> loadedPlugins = new Vector<InstallationPlugin>();
	
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	
	/**
	 * Backup paths, archives and chain reading go through this abstraction instead of java.io
	 * directly. A subclass can substitute another implementation through setFS.
	 */
	public FileSystem _fs = new JavaIOFileSystem();
	
	/**
	 * Keys of the per-hotfix maps that hotfixProperties returns. MAINTENANCE also names the
	 * directory under ProductHome that holds backup roots.
	 */
	public static final String MAINTENANCE = "maintenance";
	public static final String VERSION = "version";
	public static final String TWELVE_BYTE = "twelveByte";
	public static final String HOST = "host";
	public static final String MVS_HOST = "mvs";
	
	/**
	 * Maps a build file element name to the InstallationTask class that createTask creates. The
	 * constructor fills it with the built-in names.
	 */
	protected HashMap<String, Class<?>> _taskDefinitions = new HashMap<String, Class<?>>();

	/**
	 * A later registration under the same name replaces the earlier class.
	 */
	public void addTaskDefinition(String name, Class<?> handler) {
		_taskDefinitions.put(name, handler);
	}
	
	public Class<?> getTaskDefinition(String name) {
		return _taskDefinitions.get(name);
	}
	
	/**
	 * Returns the live map, so a caller's changes affect createTask.
	 */
	public HashMap<String, Class<?>> getTaskDefinitions() {
		return _taskDefinitions;
	}
	
	protected HashSet<String> analyzedUninstallXMLs = new HashSet<String>();
	
	/**
	 * When set, getBuildFileLocation returns this instead of the build file's absolute path.
	 * setupBackup and uninstallExists read the build file through that location.
	 */
	protected String _buildFileLocation;
	/**
	 * When set, getChainFilePath returns this instead of the chain file's absolute path; reset
	 * clears it.
	 */
	protected String _chainFilePath;
	
	/**
	 * The raw value given after -packageDir. It is kept while _packageDir later changes to each
	 * build file's own directory.
	 */
	protected String _basePackageDir;
	
	/**
	 * Names of build file properties. getProperty and setProperty lower-case their keys, so these
	 * names match whatever case the file uses.
	 */
	public static final String TWELVE_BYTE_CODE = "12ByteCode";
	public static final String PRODUCT = "Product";
	public static final String PRODUCT_NAME = "ProductName";
	public static final String PRODUCT_VERSION = "ProductVersion";
	public static final String REQUIRED_PRODUCT_VERSION = "RequiredProductVersion";
	public static final String HOTFIX_VERSION = "HotFixVersion";
	public static final String ALLOW_UNINSTALL = "AllowUninstall";
	public static final String PROVIDE_AUDIT_LOGS = "ProvideAuditLogs";
	public static final String DEFER_POST_PROCESSING = "DeferPostProcessing";
	public static final String CREATE_BACKUP_LOC = "CreateBackupLoc";
	
	/**
	 * Volatile, so a write from another thread is seen by executeScript, which reads it between
	 * tasks.
	 */
	protected volatile boolean _installCancelled = false;
	
	/**
	 * Listeners are kept in a Vector with no duplicate check. Adding the same listener twice
	 * delivers each notification to it twice.
	 */
	public void addProgressListener(InstallationProgressListener listener) {
		getInstallationProgressListeners().add(listener);
	}
	
	public void removeProgressListener(InstallationProgressListener listener) {
		getInstallationProgressListeners().remove(listener);
	}
	
	public void addRollbackProgressListener(RollbackProgressListener listener) {
		getRollbackProgressListeners().add(listener);
	}
	public void addSetupListener(InstallationSetupListener listener) {
		getInstallationSetupListeners().add(listener);
	}
	
	public void removeSetupListener(InstallationSetupListener listener) {
		getInstallationSetupListeners().remove(listener);
	}
	public void addCompletionListener(InstallationCompletionListener listener) {
		getInstallationCompletionListeners().add(listener);
	}
	
	/**
	 * Returns false only when three things hold: the listener is an InstallationTask, a build file
	 * is current, and the listener is neither a loaded plugin nor in the current build file's task
	 * list. Views, the audit logger and any other listener that is not a task always pass. Every
	 * fire method below applies this filter to each listener.
	 */
	public boolean shouldFireNotificationForListener(InstallListener listener) {
		// Having tasks inserted in the task list by subclasses which do not have
		// appropriately implemented listener classes can result in 
		// spurious notifications.
		if (listener instanceof InstallationTask && getBuildFile() != null && !loadedPlugins.contains(listener) && !getInstallTasksPerBuild().get(getBuildFile()).contains(listener)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Notifies setup listeners of a setup action.
	 * 
	 * @param message  Not passed on to the listeners
	 */
	public void fireSetupNotification(String action, EntryData metaData, String message) {
		// The fire methods walk the live Vector with its fail-fast iterator. A listener that adds
		// or removes a listener of the same kind inside its callback ends the loop with
		// ConcurrentModificationException.
		Iterator<InstallationSetupListener> iter = getInstallationSetupListeners().iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((InstallationSetupListener)listener).setupAction(action, metaData);
			}
		}
	}
	
	/**
	 * Static accessor for the controller constructed most recently. The MVS branch of the argument
	 * constructor uses it to read the tool location.
	 */
	public static MITController defaultController() {
		return _defaultController;
	}
	
	/**
	 * Notifies setup listeners of a setup message.
	 * 
	 * @param description  A message detailing the actions taken so far and the work to come
	 */
	public void fireSetupNotification(String description) {
		// Applies the same filter as the overload above, but listeners receive only the
		// description, with no action name or EntryData.
		Iterator<InstallationSetupListener> iter = _installationSetupListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((InstallationSetupListener)listener).setupAction(description);
			}
		}
	}

	/**
	 * Notifies progress listeners that an action has completed.
	 */
	public void fireProgressCompleteNotification(String action, EntryData metaData) {
		// Begin, complete and failed notices all go to the same progress listener list. Each has
		// two overloads: one passes an action with EntryData, the other a single description.
		Iterator<InstallationProgressListener> iter = _installationProgressListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((InstallationProgressListener)listener).progressCompleteAction(action, metaData);
			}
		}
	}
	
	/**
	 * Notifies progress listeners that the installation has started.
	 */
	public void fireInstallStartedNotification() {
		Iterator<InstallationProgressListener> iter = _installationProgressListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((InstallationProgressListener)listener).installStartedAction();
			}
		}
	}
	
	/**
	 * Notifies completion listeners that the installation is complete.
	 */
	public void fireInstallCompleteNotification() {	
		Iterator<InstallationCompletionListener> iter = getInstallationCompletionListeners().iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((InstallationCompletionListener)listener).installationComplete();
			}
		}
	}
	
	/**
	 * Passes the task object itself, so listeners can inspect the task that is starting.
	 */
	public void fireTaskStartedNotification(InstallationTask task) {
		Iterator<InstallationProgressListener> iter = _installationProgressListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();		
			if (shouldFireNotificationForListener(listener)) {
				((InstallationProgressListener)listener).taskStartedAction(task);
			}
		}
	}
	
	/**
	 * Notifies rollback listeners that a rollback action has completed.
	 */
	public void fireRollbackProgressCompleteNotification(String action, EntryData metaData) {
		// Rollback notices go to the rollback listener list, which addPlugin fills with plugins
		// that implement RollbackProgressListener.
		Iterator<RollbackProgressListener> iter = getRollbackProgressListeners().iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((RollbackProgressListener)listener).rollbackProgressCompleteAction(action, metaData);
			}
		}
	}
	
	/**
	 * Notifies progress listeners that an action has completed.
	 * 
	 * @param description  A message describing the completed action
	 */
	public void fireProgressCompleteNotification(String description) {
		Iterator<InstallationProgressListener> iter = _installationProgressListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((InstallationProgressListener)listener).progressCompleteAction(description);
			}
		}
	}
	
	/**
	 * Notifies rollback listeners that a rollback action has completed.
	 * 
	 * @param description  A message describing the completed action
	 */
	public void fireRollbackProgressCompleteNotification(String description) {
		Iterator<RollbackProgressListener> iter = getRollbackProgressListeners().iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((RollbackProgressListener)listener).rollbackProgressCompleteAction(description);
			}
		}
	}
	
	

	/**
	 * Notifies progress listeners that an action is beginning.
	 */
	public void fireProgressBeginNotification(String action, EntryData metaData) {
		Iterator<InstallationProgressListener> iter = _installationProgressListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((InstallationProgressListener)listener).progressBeginningAction(action, metaData);
			}
		}
	}
	
	public void fireProgressFailedNotification(String action, EntryData metaData) {
		Iterator<InstallationProgressListener> iter = _installationProgressListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((InstallationProgressListener)listener).progressFailedAction(action, metaData);
			}
		}
	}
	
	/**
	 * Notifies rollback listeners that a rollback action is beginning.
	 */
	public void fireRollbackProgressBeginNotification(String action, EntryData metaData) {
		Iterator<RollbackProgressListener> iter = getRollbackProgressListeners().iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((RollbackProgressListener)listener).rollbackProgressBeginningAction(action, metaData);
			}
		}
	}

	/**
	 * Notifies progress listeners that an action is beginning.
	 * 
	 * @param description  A message describing the action
	 */
	public void fireProgressBeginNotification(String description) {
		Iterator<InstallationProgressListener> iter = _installationProgressListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((InstallationProgressListener)listener).progressBeginningAction(description);
			}
		}
	}
	
	/**
	 * Notifies rollback listeners that a rollback action is beginning.
	 * 
	 * @param description  A message describing the action
	 */
	public void fireRollbackProgressBeginNotification(String description) {
		Iterator<RollbackProgressListener> iter = _rollbackProgressListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((RollbackProgressListener)listener).rollbackProgressBeginningAction(description);
			}
			
		}
	}

	/**
	 * Passes the byte count unchanged to each progress listener that passes the filter;
	 * rollbackBytesMoved does the same for rollback listeners.
	 */
	public void bytesMoved(long numBytes) {
		Iterator<InstallationProgressListener> iter = _installationProgressListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((InstallationProgressListener)listener).bytesMoved(numBytes);
			}
		}
	}

	public void rollbackBytesMoved(long numBytes) {
		Iterator<RollbackProgressListener> iter = getRollbackProgressListeners().iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
			((RollbackProgressListener)listener).rollbackBytesMoved(numBytes);
			}
		}
	}
	
	/**
	 * Notifies completion listeners of an installation failure.
	 * 
	 * @param description  A message detailing the failure and rollback states
	 */
	public void fireFailureNotification(String description) {
		// Failure notices go to the completion listeners, the same list that receives
		// installationComplete. handleRuntimeError sends one after rolling back a task that is
		// rollbackAndFail or unrecoverable.
		Iterator<InstallationCompletionListener> iter = _installationCompletionListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((InstallationCompletionListener)listener).installationFailure(description);
			}
		}
	}
	
	/**
	 * rollbackStartingWithTask calls this once, after every selected task has been rolled back,
	 * whether or not some of those rollbacks threw.
	 */
	public void fireAllRollbackCompleteNotification() {
		Iterator<RollbackProgressListener> iter = _rollbackProgressListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((RollbackProgressListener)listener).allRollbackCompleteAction();
			}
		}
	}
	
	/**
	 * Notifies rollback listeners of a rollback failure.
	 * 
	 * @param description  A message detailing the failure and rollback states
	 */
	public void fireRollbackFailureNotification(String description) {
		Iterator<RollbackProgressListener> iter = _rollbackProgressListeners.iterator();
		while (iter.hasNext()) {
			InstallListener listener = iter.next();
			if (shouldFireNotificationForListener(listener)) {
				((RollbackProgressListener)listener).rollbackFailure(description);
			}
		}
	}

	/**
	 * Calculates the default log path: a timestamped MIT_*.log file in the default log directory.
	 * The file is chosen once and reused afterwards.
	 * 
	 * @return The path where the system will try to log.
	 */
	public static String defaultLogPath() {
		// The name comes from DATE_FORMAT_NOW, so it carries a timestamp down to the second.
		// _defaultRuntimeLog is static and set only while it is null, so every later call in the
		// JVM returns the same file, even after reset.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW); 
	    	
		if(getDefaultRuntimeLog() ==null) {
			setDefaultRuntimeLog(new File(defaultLogDirectory(), "MIT_" + sdf.format(cal.getTime()) + ".log"));
		}
		
		return getDefaultRuntimeLog().getAbsolutePath();
	}
	
	/**
	 * Returns the default log directory, SASHome/InstallMisc/InstallLogs/Maintenance.
	 */
	public static File defaultLogDirectory() {		
		
		// When SASHome is unset, System.getProperty returns null and File ignores a null parent.
		// The result is then the relative path InstallMisc/InstallLogs/Maintenance under the
		// working directory.
		File logsDir = new File(new File(System.getProperty("SASHome"),"InstallMisc"), "InstallLogs");
		return new File(logsDir, "Maintenance");
	}
		
	/**
	 * Resets all process state back to their defaults.  This ensures previous processes in the same jvm
	 * do not cause interference in subsequent runs.
	 */
	public void reset() {
		// reset leaves the static flags (silent, uninstall_mode, skipUserChk), listener lists,
		// plugins, task and property maps, the view object and the audit logger untouched, so they
		// carry over into the next run.
		setInvalidBuildFileIndices(new HashMap<Integer, String>());
		setChainFile(null);
		setAlwaysOverwrite(false);
		setChainFilePath(null);
		setLanguageCheckSkipped(false);
		setProductVersionCheckingBypassed(false);
		setMaintenanceVersionCheckingSkipped(false);
		// Given null, setViewClassname only stores the name and creates nothing, so the current
		// view object stays in place.
		try {
			setViewClassname(null);
		}
		catch(Exception e) {}
		setPackageDir(".");
		setBuildFile(null);
		setLogPath(null);
		setChainfileLines(new Vector<String>());
		setPackageDirs(new Vector<File>());
		setBuildFiles(new Vector<File>());
		setInvalidBuildFileIndices(new HashMap<Integer, String>());
		_installLanguages = new Vector<String>();
	}

	/**
	 * Sets the default controller.
	 */
	public MITController() {
		// Registering first means that code run later from the constructors, such as the MVS
		// branch of the argument constructor, finds this instance through defaultController.
		_defaultController = this;
		setBundle(new SSNResource(MITController.class));
		setEnBundle(SSNResource.EnglishResource(MITController.class));
		
		// These are the element names allowed in a build file's targets. createTask falls back to
		// a case-insensitive match, so an element named Hello also finds HelloWorldTask.
		addTaskDefinition("hello", HelloWorldTask.class);
		addTaskDefinition("embedjava", EmbedJavaAppTask.class);
		addTaskDefinition("execute", ExecuteExternalApplication.class);
		addTaskDefinition("winshortcut", WindowsShortcut.class);
		addTaskDefinition("unixshortcut", UnixShortcut.class);
		addTaskDefinition("extract", ZipExtractor.class);
		addTaskDefinition("winRegistry", RegistryEditor.class);
		addTaskDefinition("unixLink", CreateUnixLink.class);
		addTaskDefinition("fileRegistration", BatchRegister.class);
		addTaskDefinition("updatechecksums", UpdateChecksums.class);
		addTaskDefinition("updateSASConfig", SASConfigEditor.class);
		addTaskDefinition("mvsextract", AssembleMVSJobcode.class);
		addTaskDefinition("buildsasregistry", RebuildSASregistry.class);
		addTaskDefinition("iniModify", IniModifyTask.class);
		addTaskDefinition("clearVjrCache", ClearVJRCacheTask.class);
		addTaskDefinition("buildsasdesktop", BuildSASDesktop.class);
		// The font task class supplies its own element name.
		addTaskDefinition(WinFontInstallTask.getTaskName(), WinFontInstallTask.class);
		
		// reset runs after the task definitions are in place and does not touch them, so
		// setupInstallationForArgs can call it again without losing them.
		reset();
	}
		
	/**
	 * Creates a controller configured from the command line arguments, running
	 * the installation automatically when in silent mode.
	 * @param args The command line arguments.
	 * @throws Exception If something goes wrong with the install.
	 */
	public MITController(String[] args) throws Exception {
		this(args, true);
	}
	
	/**
	 * Creates a controller configured from the command line arguments.
	 * @param args The command line arguments.
	 * @param automaticallyExecute Whether to run the installation when in silent mode.
	 * @throws Exception If something goes wrong with the install.
	 */
	public MITController(String[] args, boolean automaticallyExecute) throws Exception {
		// The no-argument constructor runs first, so the bundles, task names and default
		// controller exist before any argument is read.
		this();
		
		// On MVS, SASHome, silent mode, job submission and the high level qualifier must be known
		// before mvs.install.properties can be found and adjusted. These options are therefore
		// scanned here, ahead of the full pass in configure, which sees them again.
		if (TaskHelper.getOS() == TaskHelper.OS_MVS ) {
			for (int i = 0; i<args.length; i++) {
				if (args[i].equalsIgnoreCase("-sashome")) {
					System.setProperty("SASHome", args[i+1]);
				}
				else if (args[i].equalsIgnoreCase("-silent")) {
					silent = true;
				}
				else if (args[i].equalsIgnoreCase("-nojobsubmit")) {
					_mvsJobSubmit = "false";
				}
				else if (args[i].equalsIgnoreCase("-hlq")){
					try {
						_hlqArg = args[i+1];
						i++;
					}
					catch(ArrayIndexOutOfBoundsException e) {
						throw(new ConfigurationException("You must specify a high level qualifier value when using the -hlq argument"));
					}
				}			
			}
			File propertiesFile = new File(System.getProperty("SASHome"), "mvs.install.properties");
			
			//Check to see if the properties file is present, if it isn't, organize for the hotfix
			//setup script to be run and create it.
			if (!propertiesFile.exists()){
				// Must run before defaultController().getInstallAppLocation(). Until then
				// _sourceLocation is still null, because setupInstallationForArgs has not run yet.
				setInstallAppLocation();
				File resourceBase = new File(defaultController().getInstallAppLocation(), "MVSResources");
				File setupScript = new File(resourceBase, "hotfixsetup.rexx");
				File encoderClass = new File(resourceBase, "PasswordEncoder.class");
				File encoderDestDirectory = new File(System.getProperty("SASHome") + "/InstallMisc/" + "com/ralnoro/tools/maint/mit/");
				encoderDestDirectory.mkdirs();
				File sascore = new File(defaultController().getInstallAppLocation(), "sas.core.jar");
				JavaIOFileSystem.copy(setupScript.getAbsolutePath(), System.getProperty("SASHome") + "/InstallMisc/" + "hotfixsetup.rexx");
				JavaIOFileSystem.copy(sascore.getAbsolutePath(), System.getProperty("SASHome") + "/InstallMisc/" + "sas.core.jar");
				JavaIOFileSystem.copy(encoderClass.getAbsolutePath(), encoderDestDirectory + "/PasswordEncoder.class");
				if (!silent) {
					JOptionPane.showMessageDialog(null, getBundle().messageString("MITController.MissingMVSStartupProps", System.getProperty("SASHome") + "/InstallMisc/" + "hotfixsetup.rexx"), 
							getBundle().messageString("MITController.MissingPropertiesHeader"), JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
				else {
					System.out.println(getEnBundle().messageString("MITController.MissingMVSStartupProps", System.getProperty("SASHome") + "/InstallMisc/" + "hotfixsetup.rexx"));
					System.exit(0);
				}
			}
			
			// A load failure prints its trace and is rethrown, which ends construction; finally
			// closes the stream in either case.
			InputStream is = null;
			Properties properties = new Properties();
			try {
				is = new FileInputStream(propertiesFile);
				if (is == null) {
					System.out.println("Error loading " + propertiesFile.getAbsolutePath());
					System.exit(0);
				}
				else {
					properties.load(is);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			finally {
				if (is != null){
					is.close();	
				}
			}
			
			/* 
			 * With the setup properties loaded, prepare the parameters used to generate the
			 * assembly and submit jobs that apply the hotfixes in the package.
			 */
			properties.setProperty("zos.install.action", "C");
			//setting the order encoding according to the second encoding value
			properties.setProperty("order.encoding", properties.getProperty("zos.encoding2"));
			// AssembleMVSJobcode holds these parameters in static maps, so every controller in the
			// JVM shares the values used to generate the jobs.
			AssembleMVSJobcode.UserParams.put("HOTFIX", "X");
			AssembleMVSJobcode.UserParams.put("ORDERENCODING", properties.getProperty("zos.encoding2"));
			//If user has supplied an hlq, ignore what is in the mvs.properties file
			if (_hlqArg != null ) {
				properties.setProperty("zos.high.level.qualifier", _hlqArg);
			}
			// zos.job.submit follows -nojobsubmit, whatever the file says.
			properties.setProperty("zos.job.submit", _mvsJobSubmit);
			
			try {
				// The stored password is decoded before use. If decoding fails, the trace is
				// printed and the encoded value stays in the properties.
				String password = properties.getProperty("zos.host.logon.password");
				properties.setProperty("zos.host.logon.password", SasPasswordString.decode(password));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs configure over all the arguments, so the MVS options scanned above are applied
			// a second time. The properties reach AssembleMVSJobcode only after that.
			setupInstallationForArgs(args);
			
			setInstallProperties(properties);
		}
		else {
			// Off z/OS no jobs are submitted: the default keeps the completion messages on their
			// non-MVS path.
			AssembleMVSJobcode.installProperties.setProperty("zos.job.submit", _mvsJobSubmit);
			// set up the installation
			setupInstallationForArgs(args);
		}
		
		// When there is at least one build file and every one has been marked invalid,
		// construction ends here. No MVS staging values are set and no silent run starts; main, in
		// silent mode, then exits with status 1.
		if (getInvalidBuildFileIndices().size() > 0 && getInvalidBuildFileIndices().size() == getBuildFiles().size()) {
			return;
		}
		if (TaskHelper.getOS() == TaskHelper.OS_MVS) {
			File ebcFile = null;
			
			// The default control member name is a fixed prefix plus the upper-cased order
			// encoding. It is stored as a property of the current build file unless that file
			// already defines CntlEBC.
			if (getProperty("CntlEBC") == null) {
				setProperty("CntlEBC", "R13D92" + AssembleMVSJobcode.installProperties.getProperty("order.encoding").toUpperCase());
			}
			
			File resourceBase = new File(defaultController().getInstallAppLocation(), "MVSResources");
			ebcFile = new File(resourceBase, getProperty("CntlEBC"));
			AssembleMVSJobcode.installProperties.setProperty("order.cntlebc.file", ebcFile.getAbsolutePath());
			AssembleMVSJobcode.UserParams.put("CNTLEBC", ebcFile.getAbsolutePath());
			// configure stores -stagequal as the stageQualifier system property. Without it, the
			// HotFixVersion of the current build file is used; that file is the last one
			// initialized. Example: a qualifier of X7 gives STAGEQUAL ".X7" and a full stage
			// prefix of the CUSTPRODQUAL value followed by ".X7".
			String stageQual = System.getProperty("stageQualifier");
			
			if (stageQual == null) {
				stageQual = getProperty("HotFixVersion");
			}
			
			AssembleMVSJobcode.UserParams.put("STAGEQUAL", "." + stageQual);
			AssembleMVSJobcode.fullStagePrefix = AssembleMVSJobcode.UserParams.get("CUSTPRODQUAL") + "." + stageQual;
		}
		
		// main passes false and runs the installation itself so that it can use the exit code.
		// Other callers in silent mode get the run started here, inside the constructor.
		if (MITController.silent && automaticallyExecute) {
			this.runInstallation();
		}
	}
	
	/**
	 * Starts the tool: with -silent it runs the installation and exits with its code (1 when no
	 * build file applies); without it, it opens the wizard, which ends the program.
	 */
	public static void main(String[] args) {
		try {
			// automaticallyExecute is false, so the silent run below happens exactly once and its
			// return code reaches System.exit.
			MITController controller = new MITController(args, false);
			if (!MITController.silent) {
				Kit kit = new Kit();
				kit.setController(controller);
				kit.showWizard();
				return;
			}
			if (controller.getInvalidBuildFileIndices().size() == controller.getBuildFiles().size()) {
				// the reasons are in the log
				System.exit(1);
			}
			// runInstallation returns 0 or -1. A failed silent run therefore exits with status -1,
			// which POSIX systems report as 255.
			System.exit(controller.runInstallation());
		} catch (Exception e) {
			// Any exception from construction or from the run prints only its message, or its type
			// when it has no message, and exits with status 1.
			System.err.println(e.getMessage() != null ? e.getMessage() : e.toString());
			System.exit(1);
		}
	}

	/**
	 * Pre-executes every build file that is valid and may be uninstalled, then runs
	 * ExecutionThread synchronously. Calling run() directly means join() returns at once. A failed
	 * pre-execution, a failed installation or any exception gives -1.
	 */
	public int runInstallation() {
		try {
			// Build files are switched to in index order. A file is skipped when it is an
			// uninstall whose AllowUninstall is false, or when its index is marked invalid. The
			// first pre-execution failure returns -1 before any task executes.
			int numBuildFiles = getBuildFiles().size();
			for (int i = 0; i < numBuildFiles; i++) {
				// Switching first makes getProperty, preExecute and uninstall_mode refer to this
				// build file.
				switchToBuildFileAtIndex(i);
				String allowUninstall = getProperty(MITController.ALLOW_UNINSTALL);
				if(MITController.uninstall_mode && (allowUninstall != null) && (allowUninstall.equalsIgnoreCase("false"))) {
					continue;
				}
				if (getInvalidBuildFileIndices().containsKey(i)) {
					continue;
				}
				log.info(getBundle().messageString("MITController.HotFixInstall", getProperty("HotFixVersion")));
				if (!preExecute()) {
					return -1;
				}
			}
			ExecutionThread executionThread = new ExecutionThread(this, null);
			executionThread.run();
			executionThread.join();
			// The result is read from the SASController's failure state. postExecute calls
			// recordInstallFailure both for failed runs and when SASController.postExecute throws.
			return getSASController().isInstallFailed() ? -1 : 0;
		}
		catch (Exception e) {
			MITController.logStackTrace(e);
			return -1;
		}
	}
	
	/**
	 * Configures log4j to write DEBUG output to the given file and INFO output to the console.
	 * With a null location, an empty configuration is applied.
	 * 
	 * @param configFileLocation The path of the log file
	 * @param bundle
	 * @param enBundle
	 * @throws Exception
	 */
	public static void initializeLogging(String configFileLocation, SSNResource bundle, SSNResource enBundle) throws Exception {
		Properties properties = new Properties();
		if (configFileLocation != null) {
			File outputFile = new File(configFileLocation);
			File logPathDirectory = outputFile.getParentFile();
			// The log file's parent directory is created if it is missing. If that fails, an
			// unrecoverable InstallException is thrown before log4j is reconfigured.
			if(!logPathDirectory.isDirectory() && !logPathDirectory.mkdirs()) {
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, bundle.messageString("MITController.LogCreationError", configFileLocation), enBundle.messageString("MITController.LogCreationError", configFileLocation), null);
			}
			
			// The file gets everything from DEBUG up, with the pattern "[%6r] %8c{1} : %m%n":
			// milliseconds since start padded to 6, the last part of the logger name padded to 8,
			// then the message. The console shows INFO and above as the bare message.
			properties.setProperty("log4j.rootLogger", "DEBUG, LogFile, Console");
			properties.setProperty("log4j.appender.LogFile", "org.apache.log4j.FileAppender");
			properties.setProperty("log4j.appender.LogFile." + "file", configFileLocation);
			properties.setProperty("log4j.appender.LogFile.Threshold", "DEBUG");
			properties.setProperty("log4j.appender.LogFile.layout", "org.apache.log4j.PatternLayout");
			properties.setProperty("log4j.appender.LogFile.layout.ConversionPattern", "[%6r] %8c{1} : %m%n");
			properties.setProperty("log4j.appender.Console", "org.apache.log4j.ConsoleAppender");
			properties.setProperty("log4j.appender.Console.layout", "org.apache.log4j.PatternLayout");
			properties.setProperty("log4j.appender.Console.layout.ConversionPattern", "%m%n");
			properties.setProperty("log4j.appender.Console.Threshold", "INFO");
		}
	
		PropertyConfigurator.configure(properties);
	}

	public void setupInstallationForArgs(String[] args) throws Exception {
		// Clears the previous run's file lists and options, so a controller reused in the same JVM
		// starts from configure's defaults.
		reset();
		
		//we're not yet ready to parse ALL the arguments, but let's check the ones 
		//that will set up other parts of the UI
		Properties properties = new Properties();
		// The bundled log4j configuration covers logging only until initializeLogging below
		// reconfigures log4j with the run's log file.
		boolean testMode = System.getProperty("testMode") != null && System.getProperty("testMode").equalsIgnoreCase("true");
		if (Arrays.asList(args).contains("-consoleMode") || testMode) {
			//console or test mode, initialize log4j from the bundled properties
			System.out.println("init log4j.props");
			String logProps = "com/ralnoro/tools/maint/mit/log4j.properties";
			InputStream is = null;
			try {
				is = getClass().getClassLoader().getResourceAsStream(logProps);
				if (is == null) {
					System.out.println("Error loading log4j properties file");
				}
				else {
					properties.load(is);
				}
				PropertyConfigurator.configure(properties);
			}
			finally{
				if (is!=null) {
					is.close();
				}
			}
		}
		//Now process all arguments; -sashome decides where the log goes
		configure(args);
		
		// reset leaves the log path null, so the timestamped default under SASHome is used unless
		// a subclass set one. configure has already applied -sashome, which decides that location.
		if (getLogPath() == null) {
			setLogPath(MITController.defaultLogPath());
		} 
		initializeLogging(getLogPath(), getBundle(), getEnBundle());
		
		// -view chooses the class only outside silent mode. Silent mode always ends with
		// HeadlessView, which replaces any view that -view created.
		if (getViewClassname() == null && !MITController.silent) {
			log.debug("View class not specified.");
			setViewClassname("com.ralnoro.tools.maint.mit.view.SwingView");
			log.debug("Defaulting to SwingView because we are not in silent mode");
		}
		if (MITController.silent) {
			setViewClassname("com.ralnoro.tools.maint.mit.view.HeadlessView");
			log.debug("Defaulting to HeadlessView because we are in silent mode");
		}
		// A fresh SASController for each call. Its initialize runs before any build file is read,
		// because initializeBuildFileAtIndex calls its preExecute.
		setSASController(new SASController(this));
		getSASController().initialize();
		// The tool location is set here for the log lines below and for the tool archiving in
		// setupBackup.
		setInstallAppLocation();
		setToolVersion();
		log.debug("Location of loaded sas.tools.maint.mit.jar: " + getInstallAppLocation());
		log.debug("Software Version(sas.tools.maint.mit.jar): " + getToolVersion());
		
		// Runs only when the first build file is marked uninstall=true and -singleUninstall was
		// not given. The hotfix being removed, and everything applied on top of it, are resolved
		// into full build file paths. Those paths are written to prereqChain.xml in the package
		// directory, which then replaces the chain.
		if (uninstallExists() && isChainedUninstall()) {
			//in order for the uninstall to work, we need to run through any maintenance
			//that has been applied to this product since this build file was applied.
			BufferedWriter out = null;
			File newChain = null;
			String hotfixID = null;
			String uninstallXML = null;
			try {
				if (getChainFile() != null) {
					// The first key of the LinkedHashMap is the HotFixVersion of the earliest
					// chain line that has one, so a chained uninstall is planned from that hotfix.
					LinkedHashMap<String, String> refs = referencedHotfixIDs(getChainFilePath(),getPackageDir());
					hotfixID = (String)refs.keySet().toArray()[0];
					uninstallXML = refs.get(hotfixID);
				} else {
					hotfixID = referencedHotfixID(getBuildFileLocation());
					uninstallXML = getBuildFileLocation();
				}
				// An UninstallsDisabledException from this call leaves the chain lines empty and
				// the configured build or chain file in place, so the run goes on without a
				// prerequisite chain.
				setChainfileLines(getPrerequisiteUninstalls(hotfixID, uninstallXML));
				newChain = new File(getPackageDir(), "prereqChain.xml");
				out = new BufferedWriter(new FileWriter(newChain));
				
				for (String uninstallLine : getChainfileLines()) {
					out.write(uninstallLine + System.getProperty("line.separator"));
				}
				setChainFile(newChain);
				// A null package dir makes the loop below use each prereqChain line as written,
				// because those lines are already full paths.
				setPackageDir(null);
			} catch (UninstallsDisabledException f) {
				//We've encountered a hot fix ID where AllowUninstall has been flagged in the installation file
			}
			catch (Exception e) {
				getView().improperConfiguration(getBundle().messageString("MITController.UninstallDeterminationError"), e);
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
		if (getChainFile() != null) {
			// The chain file is read only when uninstall planning has not already filled the
			// lines.
			if (getChainfileLines().size() == 0) {
				FileReader inFile = null;
				BufferedReader in = null;
				log.debug("processing chain file:  " + getChainFile());
				try {
					inFile = new FileReader(getChainFile());
					in = new BufferedReader(inFile);
					String line = "";
					// Blank lines are skipped: the inner loop stops at an empty line, and the
					// outer loop keeps reading. For the lines "a.xml", "" and "b.xml", the lines
					// kept are a.xml and b.xml.
					while (in.ready()) {
						line = in.readLine();
						while (line != null && line.length() > 0) {
							getChainfileLines().add(line);
							line = in.readLine();
						}
					}
				} finally {
					in.close();
					inFile.close();
				}
			}
			File buildFile = null;
			for (String line : getChainfileLines()) {
				// Chain lines are relative to the package directory unless it is null. Each build
				// file's own parent directory becomes its package directory, so entries of one
				// chain can have different package dirs.
				if (getPackageDir() != null) {
					buildFile = new File(getPackageDir(), line);
				}
				else {
					buildFile = new File(line);
				}
				// A chain that names a missing file fails the whole setup before any build file is
				// parsed.
				if (!buildFile.isFile()) {
					throw(new ConfigurationException("Build file specified in chain file (" + buildFile + ") does not exist"));
				}
				log.debug("adding build file " + buildFile + " to list of installs to process");
				getBuildFiles().add(buildFile);
				getPackageDirs().add(buildFile.getParentFile());
			}
		}
		else {
			log.debug("no chain file specified.  Install will work from the install.xml directly");
			// Without a chain there is exactly one build file, either from configure's -f or the
			// install.xml default, with the package dir as configured.
			getBuildFiles().add(getBuildFile());
			getPackageDirs().add(new File(getPackageDir()));
		}
		// Windows gets the provisioning listener. Other systems, except MVS and OpenVMS, get the
		// help cache rebuild. AltDestinationCopier is added on all systems.
		if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS) {
			defaultOSPlugins.add("com.ralnoro.tools.maint.mit.plugins.SMSProvisioningListener");
		}
		else if (TaskHelper.getOS() != TaskHelper.OS_MVS && TaskHelper.getOS() != TaskHelper.OS_OPENVMS) {
			defaultOSPlugins.add("com.ralnoro.tools.maint.mit.plugins.HelpCacheRebuild");
		}
		defaultPlugins.add("com.ralnoro.tools.maint.mit.plugins.AltDestinationCopier");

		// Each build file is parsed and checked in order. Invalid ones are skipped for backup
		// bookkeeping but keep their index, so the parallel vectors stay aligned.
		int numBuildFiles = getBuildFiles().size();
		HashMap<String, Vector<String>> uninstallLinesPerBackupRoot = new HashMap<String, Vector<String>>();
		for (int i = 0; i < numBuildFiles; i++) {
			initializeBuildFileAtIndex(i);
			if (getInvalidBuildFileIndices().containsKey(i))  {
				continue;
			}
			
			// Backup chains list installs newest first. Each entry is prefixed with its language
			// directory when the build file has one, and the file is rewritten after each build
			// file. The chain file of a backup root lists the build files kept under it.
			if (!MITController.uninstall_mode && (getProperty("BackupRoot") != null) && (TRUE.equalsIgnoreCase(getProperty(MITController.CREATE_BACKUP_LOC)))) {
				// Build files that share a BackupRoot share one list. Example: build files A then
				// B with the same root and language en give en/B followed by en/A, each joined
				// with the file system separator, once B is handled.
				Vector<String> uninstallLines = uninstallLinesPerBackupRoot.computeIfAbsent(getProperty("BackupRoot"), root -> new Vector<String>());
				//newest install goes first, so the backup chain lists installs in reverse order of application
				if (_installLanguages.get(i) != null) {
					uninstallLines.add(0, _installLanguages.get(i) + getFS().separator() + getChainFileEntry());
				}
				else {
					uninstallLines.add(0, getChainFileEntry());
				}
				
				// The file is rewritten after each build file, so it always lists the installs set
				// up so far under this root.
				writeBackupChainFile(uninstallLines);
			}
		}
	}	
	
	
	/**
	 * True unless -singleUninstall was given; reset does not restore it.
	 */
	public boolean isChainedUninstall() {
		return chainedUninstall;
	}

	public Vector<String> getUninstallChainFromInvocation(String originalUninstallInvocation) throws Exception {
		//passed back invocation (string) looks like one of the below:
		//-alwaysOverwrite -chain lib/reverse_chain.xml -packageDir /sas/config/Application/SASFoundation/9.2
		//-alwaysOverwrite -f lib/12ByteCodeA.install.xml-reversable-M3_M2.xml -packageDir /sas/config/prereqtest2/maintenance/installs/9.2_EN BBS_M3_M2_HF101
		
		Pattern p = Pattern.compile(".*(\\-chain|\\-chainFile)\\s\\\"*([^-&&[^\\\"]]*).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		// Two forms are accepted. A recorded invocation with -chain or -chainFile plus -packageDir
		// is planned from the first hotfix of that chain. One with -f, -buildfile or -file plus
		// -packageDir is planned from that build file. null is returned when neither form matches.
		Matcher m = p.matcher(originalUninstallInvocation);
		// In both patterns, the leading greedy .* makes the last occurrence of the option match.
		// The captured group skips any opening quotes and runs up to the next hyphen or double
		// quote. For "-chain lib/c.xml -packageDir /p", the chain group trims to lib/c.xml and the
		// package dir group gives /p.
		Pattern packageDirPattern = Pattern.compile(".*-packageDir\\s\\\"*([^-&&[^\\\"]]*).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher packageDirMatcher = packageDirPattern.matcher(originalUninstallInvocation);
		if (m.matches() && packageDirMatcher.matches()) {
			String chainFile = m.group(2).trim();
			String packageDir = packageDirMatcher.group(1);
			LinkedHashMap<String, String> refs = referencedHotfixIDs(chainFile, packageDir);
			String key = (String)refs.keySet().toArray()[0];
			return getPrerequisiteUninstalls(key, refs.get(key));
		} else {
			p = Pattern.compile(".*(\\-f|\\-buildfile|\\-file)\\s\\\"*([^-&&[^\\\"]]*).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			m = p.matcher(originalUninstallInvocation);
			if (m.matches() && packageDirMatcher.matches()) {
				// This branch takes its values through getUninstallOption. Its argument pattern
				// ends only at whitespace or a closing quote, so a file name that contains hyphens
				// stays whole.
				String uninstallLine = getUninstallOption(originalUninstallInvocation, FILE_OPTION_RE);
				String packageDir = getUninstallOption(originalUninstallInvocation, PACKAGEDIR_OPTION_RE);
				String lineHotfixID = referencedHotfixID(uninstallLine);
				// The recorded build file name is relative to the recorded package dir.
				String fullPath = new File(packageDir, uninstallLine).getPath();
				return getPrerequisiteUninstalls(lineHotfixID, fullPath);
				
			}
		}
		return null;
	}
	
	public Vector<String> getPrerequisiteUninstalls(String hotfixID, String uninstallXML) throws Exception, UninstallsDisabledException {
		//hotfixID is the hotfixID being removed.  If it is present in the maintenance record, then
		//certain actions will need to be taken since installation will consist of replacing the code
		//for this hotfix with newer code.
		Vector<String> hfIDs = new Vector<String>();
		Vector<String> installXMLs = new Vector<String>();
		
		log.debug("=============== begin determining prerequisite uninstalls ===============");
		// Maintenance record access stays open for the whole recursive walk. finally closes it,
		// also when UninstallsDisabledException ends the walk. The returned build file paths are
		// in the order they were collected; hfIDs is filled alongside and then discarded.
		getSASController().getAccess().open();
		try {
			getPrerequisiteUninstalls(hotfixID, uninstallXML, null, hfIDs, installXMLs, 0, new Vector<String>());
		} finally {
			getSASController().getAccess().close();
		}
		
		log.debug("===============  end determining prerequisite uninstalls  ===============");
		return installXMLs;
	}
	
	public void getPrerequisiteUninstalls(String hotfixID, String uninstallXML, HashMap<String, HashMap<String, String>> hotfixProperties, Vector<String> hfIDs, Vector<String> installXMLs, int level, Vector<String> visitedChains) throws Exception, UninstallsDisabledException {
		// Recursive step. hotfixProperties is parsed once at the top and passed down. level only
		// sets the tab indentation of the debug log. hfIDs keeps a hotfix from being handled
		// twice, and visitedChains keeps a chain from being read twice.
		StringBuffer indentionBuffer = new StringBuffer();
		for (int i = 0; i < level; i++) {
			indentionBuffer.append("\t");
		}
		String indent = indentionBuffer.toString();
		level++;
		if (hotfixProperties == null) {
			hotfixProperties = hotfixProperties();
		}
		log.debug(indent + "processing hot fix " + hotfixID);
		
		// hotfixID must be a hotfix listed in the record that hotfixProperties parsed. Its
		// twelve-byte code, version and host select the removable hotfixes.
		Vector<String> removableHotfixes = getSASController().getRemovableHotfixes(hotfixID, (hotfixProperties.get(hotfixID)).get(TWELVE_BYTE), (hotfixProperties.get(hotfixID)).get(VERSION), (hotfixProperties.get(hotfixID)).get(HOST));
		
		// An empty list sets the flag that marks this hotfix as older than the product's current
		// maintenance, so its own code is kept. A single entry is processed directly.
		if (removableHotfixes.size() < 2) {
			log.debug(indent + hotfixID + " has no newer hotfixes");
			getUninstallDataUninstalls(hotfixID, uninstallXML, hotfixProperties, hfIDs, installXMLs, level, visitedChains, removableHotfixes.size() == 0);
			
		} else { //for this hotfixID there is an array returned
			// After reversing, entries are handled from the end of the returned list backward.
			// Example: for [H, N1, N2] the walk recurses into N2, then N1, then reaches H and
			// processes H's chain. The uninstall lines of N2 and N1 are therefore collected before
			// H's.
			Collections.reverse(removableHotfixes);
			log.debug(indent + "Processing newer hotfixes for " + hotfixID);
			for (String removableHotfix : removableHotfixes) {
				if (hfIDs.contains(removableHotfix)) {
					continue;
				}
				// Reaching hotfixID ends the loop, so entries after it in the reversed order are
				// not visited. The flag passed here is false, since the list holds at least two
				// entries.
				if (removableHotfix.equals(hotfixID)) { 
					//All newer hotfixes have been processed; only the chain of this hotfix remains.
					log.debug(indent + " Almost done!  Just need to process the chain!");
					getUninstallDataUninstalls(hotfixID, null, hotfixProperties, hfIDs, installXMLs, level, visitedChains, removableHotfixes.size() == 0);
					return;
				}
				getPrerequisiteUninstalls(removableHotfix, null, hotfixProperties, hfIDs, installXMLs, level, visitedChains);				
			}
		}
	}
	
	public void getUninstallDataUninstalls(String hotfixID, String uninstallXML, HashMap<String, HashMap<String, String>> hotfixProperties, Vector<String> hfIDs, Vector<String> installXMLs, int level, Vector<String> visitedChains, boolean hotfixIDPreCurrentMaint) throws Exception, UninstallsDisabledException {
		// Reads the invocation recorded for hotfixID and appends the build files it must remove.
		// If any file about to be added has AllowUninstall false, UninstallsDisabledException is
		// thrown, which abandons the whole plan.
		StringBuffer indentionBuffer = new StringBuffer();
		for (int i = 0; i < level; i++) {
			indentionBuffer.append("\t");
		}
		
		String indent = indentionBuffer.toString();

		String invocation = getSASController().uninstallStringForHotfix(hotfixID);
		// A hotfix that has to be removed but has no recorded invocation stops the planning with a
		// localized message.
		if (invocation == null) {
			//No uninstall data was recorded for a hotfix that must be removed.
			log.debug("Missing data for required uninstall dependency.  Hotfix ID:  " + hotfixID);
			throw(new Exception(getBundle().messageString("MITController.MissingUninstall", hotfixID)));
		}
		
		// If the invocation has no -packageDir, neither branch below adds anything for this
		// hotfix.
		String packageDir = getUninstallOption(invocation, PACKAGEDIR_OPTION_RE);
		
		//If the hotfix ID passed in is not the one corresponding to the current maintenance level, 
		//then we must track down chain information for the invocation for that specific hotfix ID
		//in order to ensure that we don't miss any artifacts that need cleaned up.  Otherwise, we can
		//simply use the uninstall line we were passed.
		String chainFile = getUninstallOption(invocation, CHAINFILE_OPTION_RE);
		// The chain file is looked up by name in the package dir. Example: a recorded "-chain
		// lib/c.xml -packageDir /p" gives /p/c.xml.
		if ((chainFile != null) && (packageDir != null)) {
			// the recorded -packageDir follows the chain option, so the chain file lies in it (see configure)
			chainFile = new File(packageDir, new File(chainFile).getName()).getPath();
			// A chain that has already been read adds only this hotfix's own build file, looked up
			// in the chain when none was passed in. If the hotfix is older than the current
			// maintenance, nothing is added.
			if (visitedChains.contains(chainFile)) {
				if (hotfixIDPreCurrentMaint == false) {
					if (uninstallXML == null) {
						uninstallXML = referencedHotfixIDs(chainFile, packageDir).get(hotfixID);
					}
					HashMap<String, String> uninstallXMLProperties = propertiesForBuildFile(uninstallXML);
					String allowUninstall = uninstallXMLProperties.get(MITController.ALLOW_UNINSTALL);
					if("false".equalsIgnoreCase(allowUninstall)) {
						throw new UninstallsDisabledException();
					}
					hfIDs.add(hotfixID);
					installXMLs.add(uninstallXML);
				}
				return;
			} else {
				visitedChains.add(chainFile);
			}
			log.debug(indent + "processing " + hotfixID + " chain reference:  " + chainFile);
			// getFS opens the chain, so the path is read through the same file system abstraction
			// as the backups.
			InputStream is = getFS().getInputStream(chainFile);
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			try {
			String line = null;
			String lineFile = null;
			// Each chain line is resolved against the package dir, and lines whose build file has
			// no HotFixVersion are skipped. A line for another hotfix is planned recursively on
			// the spot, so its dependencies are collected before the lines that follow it.
			while (in.ready()) {
				line = in.readLine();
				
				lineFile = new File(packageDir, line).getPath();
				String lineHotfixID = referencedHotfixID(lineFile);
				if (lineHotfixID == null) {
					continue;
				}
				if (hotfixIDPreCurrentMaint && hotfixID.equals(lineHotfixID) ) {
					//The hotfix ID we were passed in corresponds to maintenance earlier than the
					//currently applied version, so its code must not be removed.  Skip it.
					log.debug(indent + "even though " +hotfixID + " is in the path of hotfixes to remove, " +
							"we will not remove it because a newer maintenance version has been " +
							"applied to its product");
					continue;
				} 
				if (installXMLs.contains(lineFile)) {
					//a hotfix can be installed in all languages from the same uninstall file.  We only want that file
					//to show up once in the uninstall chain, so for all languages after the first, ignore their
					//uninstall files
					continue;
				}
				// This hotfix's own line is added, and reading continues, so later lines for other
				// hotfixes are still planned.
				if (lineHotfixID.equals(hotfixID)) {
					//we've hit the point in the stream that corresponds to this line.  Add it to the map and then exit
					HashMap<String, String> uninstallXMLProperties = propertiesForBuildFile(lineFile);
					String allowUninstall = uninstallXMLProperties.get(MITController.ALLOW_UNINSTALL);
					if("false".equalsIgnoreCase(allowUninstall)) {
						throw new UninstallsDisabledException();
					}
					log.debug(indent + "adding " + lineHotfixID + " uninstall line to returned values");
					hfIDs.add(lineHotfixID);
					installXMLs.add(lineFile);
					continue;
				}
				getPrerequisiteUninstalls(lineHotfixID, lineFile, hotfixProperties, hfIDs, installXMLs, level, visitedChains);
			}
			} finally {
				in.close();
			}
		} else {
			
			//no chain file, so use the single build file of the invocation
			String uninstallLine = getUninstallOption(invocation, FILE_OPTION_RE);
			if ((uninstallLine != null) && (packageDir != null)) {
				// the build file is named relative to the invocation's packageDir, as chain lines are
				uninstallLine = new File(packageDir, uninstallLine).getPath();
				String lineHotfixID = referencedHotfixID(uninstallLine);
				// When the flag is set, this hotfix's own build file is not removed, so nothing is
				// added.
				if (hotfixIDPreCurrentMaint) {
					//The hotfix ID we were passed in corresponds to maintenance earlier than the
					//currently applied version, so its code must not be removed.
					log.debug(indent + "even though " +hotfixID + " is in the path of hotfixes to remove, " +
							"we will not remove it because a newer maintenance version has been " +
							"applied to its product");
					return;
				}
				HashMap<String, String> uninstallXMLProperties = propertiesForBuildFile(uninstallLine);
				String allowUninstall = uninstallXMLProperties.get(MITController.ALLOW_UNINSTALL);
				if("false".equalsIgnoreCase(allowUninstall)) {
					throw new UninstallsDisabledException();
				}
				log.debug(indent + "adding " + uninstallLine + " uninstall line to returned values");
				hfIDs.add(lineHotfixID);
				installXMLs.add(uninstallLine);
			}
		}
	}
	
	/**
	 * @param invocation The uninstall invocation from which an option should be extracted
	 * @param optionRe A regular expression group matching the option name.
	 * @return the argument following the option, with quotes removed, or null if the option is absent
	 */
	String getUninstallOption(String invocation, String optionRe) {
		// optionRe has its own group, so the argument is group 2. Example: with FILE_OPTION_RE and
		// -f "a b.xml" -packageDir /p, group 2 is the quoted "a b.xml", returned as a b.xml. The
		// leading .* is greedy, so the last occurrence of the option wins.
		String re = ".*" + optionRe + "\\s+" + "(" +
				MITController.FILE_ARG_RE +
				")" + ".*";
		Pattern p = Pattern.compile(re, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(invocation);
		
		String option = null;
		if(m.matches()) {
			option = fixArgumentString(m.group(2));
		}
		return option;
	}
	
	/**
	 * Trims, then removes every double quote, but only when the argument starts with one; null
	 * passes through. Example: the input space, "x y", space comes back as x y.
	 */
	private String fixArgumentString(String argument) {
		if (argument != null) {
			argument = argument.trim();
			if (argument.startsWith("\"")) {
				argument = argument.replace("\"", "");
			}
		}
		return(argument);
	}
	
	/**
	 * Expects each hotfix element to be nested as host, product, version, maintenance level,
	 * hotfix. The ids are read from those ancestors by position, and the twelve-byte code from the
	 * product's twelveByte attribute. A hotfix id listed twice keeps its last entry.
	 */
	public HashMap<String, HashMap<String, String>> hotfixProperties() throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = builder.parse(getSASController().getUninstallXML());
		String xpathString = "//hotfix";
		XPathFactory factory = XPathFactory.newInstance();
		XPath xPath =  factory.newXPath();
		NodeList hotfixes = null;
		hotfixes = (NodeList)xPath.evaluate(xpathString, document, 
				XPathConstants.NODESET);
		HashMap<String, HashMap<String, String>> retval = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> properties = null;
		for (int i = 0; i < hotfixes.getLength(); i++) {
			properties = new HashMap<String, String>();
			Element hotfixTag = (Element)hotfixes.item(i);
			Element maintenanceLevelTag = (Element)hotfixTag.getParentNode();
			Element versionTag = (Element)maintenanceLevelTag.getParentNode();
			Element productTag = (Element)versionTag.getParentNode();
			Element hostTag = (Element)productTag.getParentNode();
			properties.put(MAINTENANCE, maintenanceLevelTag.getAttribute("id"));
			properties.put(VERSION, versionTag.getAttribute("id"));
			properties.put(TWELVE_BYTE, productTag.getAttribute(TWELVE_BYTE));
			properties.put(HOST, hostTag.getAttribute("id"));
			retval.put(hotfixTag.getAttribute("id"), properties);
		}
		return retval;
	}

	/**
	 * Parses the file on each call. XPath NODE returns the first matching property in document
	 * order, so with several HotFixVersion properties the first one wins; null when there is none.
	 */
	public String referencedHotfixID(String installXMLPath) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = builder.parse(installXMLPath);
		String xpathString = "//property[@name='HotFixVersion']";
		XPathFactory factory = XPathFactory.newInstance();
		XPath xPath =  factory.newXPath();
		Element target = null;
		target = (Element)xPath.evaluate(xpathString, document, 
				XPathConstants.NODE);
		if (target == null) {
			return null;
		}
		return target.getAttribute("value");
	}
	
	/**
	 * Maps each chain line's HotFixVersion to its path, prefixed with packageDir and the platform
	 * separator; lines without one are dropped. When two lines name the same hotfix, the later
	 * path is stored, but the key keeps the position of the first, because re-inserting into a
	 * LinkedHashMap does not reorder it.
	 */
	public LinkedHashMap<String, String> referencedHotfixIDs(String chainFile, String packageDir) throws Exception {
		LinkedHashMap<String, String> retval = new LinkedHashMap<String, String>();
		log.debug("looking up referenced hotfixIDs for chain " + chainFile);
		InputStream is = getFS().getInputStream(chainFile);
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line = null;
		try {
		while (in.ready()) {
			line = packageDir + File.separator + in.readLine();
			// An empty line ends the inner loop; the outer loop then reads on while the stream
			// still reports data ready.
			while (line != null && line.length() > 0) {
				String hotfixID = referencedHotfixID(line);
				if (hotfixID != null) {
					retval.put(hotfixID, line);
				}
				line = in.readLine();
				if (line != null && line.length() > 0)
					line = packageDir + File.separator + line;		
			}
		}
		} finally {
			in.close();
		}
		return retval;
	}
	
	public String getFormattedHeaderForCurrentInstall() {
		// The bold tag opens inside the first message argument and is closed after the optional
		// language name.
		StringBuffer headerInfo = new StringBuffer(getBundle().messageString("MITController.Version", "<b>"+getProperty("ProductName"), getProperty("RequiredProductVersion")));
		if (getProperty("ProductLanguage") == null || getProperty("ProductLanguage").equalsIgnoreCase("xx") || (isHotfix() && TaskHelper.getOS() == TaskHelper.OS_MVS)) {
			headerInfo.append("</b>");
		} else {
			// The language name is found by key. Example: ProductLanguage de looks up
			// Common.LangCodeDE.txt. It is left out when the language is missing or "xx", or for
			// an MVS hotfix.
			headerInfo.append(" " + getBundle().messageString("Common.LangCode" + getProperty("ProductLanguage").toUpperCase() + ".txt") + "</b>");
		} 
		String host = getProperty("Host");
		// The host name is added only for a single-platform build file. It uses the Host value
		// already translated by interpretHost, such as win.
		if ((host != null) && (getProperty("HostMultiPlatform") == null)) {
			headerInfo.append(" - " + Utilities.osDisplayStrings.get(host));
		}
		return(headerInfo.toString());
	}
	
	/**
	 * Reports whether the first build file has uninstall=true. For a chain, only the first line of
	 * the chain file is checked. A relative location is resolved against the package dir. The
	 * reader opened here is closed after that line is read.
	 */
	public boolean uninstallExists() throws Exception {
		String buildLocation = null;
		if (getChainFilePath() != null) {
			InputStream is = getFS().getInputStream(getChainFilePath());
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			buildLocation = in.readLine();
			in.close();
		} else {
			buildLocation = getBuildFileLocation();
		}
		String fullBuildLocation = null;
		
		
		
		// A location that is absolute, or that already starts with the package dir, is used as is;
		// otherwise it is joined to the package dir. Example: package dir /pkg and line sub/i.xml
		// give /pkg/sub/i.xml.
		if (new File(buildLocation).isAbsolute() || buildLocation.startsWith(getPackageDir())) {
			fullBuildLocation = buildLocation;
		} else {
			fullBuildLocation = new File(getPackageDir(), buildLocation).getPath();
		}
		// Compared case-insensitively; a missing property counts as false.
		String uninstallValue = propertiesForBuildFile(fullBuildLocation).get("uninstall");
		if (uninstallValue == null) {
			return false;
		}
		if (uninstallValue.equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike getProperty, keys keep their case from the file. A later property with the same name
	 * overwrites an earlier one. A property with no value attribute maps to the empty string,
	 * which getAttribute returns for absent attributes.
	 */
	public HashMap<String, String> propertiesForBuildFile(String buildFilePath) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = builder.parse(new File(buildFilePath));
		String xpathString = "//property";
		XPathFactory factory = XPathFactory.newInstance();
		XPath xPath =  factory.newXPath();
		NodeList nodes = (NodeList)xPath.evaluate(xpathString, document, XPathConstants.NODESET);
		HashMap<String, String> retval = new HashMap<String, String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
			    Element element = (Element) node;
			    retval.put(element.getAttribute("name"), element.getAttribute("value"));
			}
		}
		return retval;
	}
	
	/**
	 * Returns the property for the key, as defined for the current build file.
	 * 
	 * @param key The key of the property to retrieve.
	 * @return The value associated with that key, or null if there's no such value,
	 */
	public String getProperty(String key) {
		return getProperty(getBuildFile(), key);
	}
	
	/**
	 * Returns the property for the key, as defined for the given build file.
	 * 
	 * @param key The key of the property to retrieve.
	 * @return The value associated with that key, or null if there's no such value,
	 */
	public String getProperty(File buildfile, String key) {
		// When buildfile has no map yet, an empty map is stored under the current build file and
		// null is returned. Keys are lower-cased, so a null key throws NullPointerException.
		Map<String, String> propertyHelper = getPropertyHelpers().get(buildfile);

		if (propertyHelper == null) {
			propertyHelper = new HashMap<String, String>();
			getPropertyHelpers().put(getBuildFile(), propertyHelper);
		}
		
		return propertyHelper.get(key.toLowerCase());
	}
	
	/**
	 * Sets the property described by key to the value of value.
	 * 
	 * @param key The name of the property.
	 * @param value The value to associate with key.
	 */
	public void setProperty(String key, String value) {
		// Writes into the current build file's map, creating it on first use. Before any build
		// file is set, the map is kept under a null key, which HashMap allows. Keys are
		// lower-cased, so HotFixVersion and hotfixversion are the same entry and the later value
		// wins.
		Map<String, String> propertyHelper = getPropertyHelpers().get(getBuildFile());
		
		if (propertyHelper == null) {
			propertyHelper = new HashMap<String, String>();
			getPropertyHelpers().put(getBuildFile(), propertyHelper);
		}
		
		propertyHelper.put(key.toLowerCase(), value);
	}
	
	public void initializeBuildFileAtIndex(int index) throws Exception {
		
		// Makes the file current, so every setProperty below lands in its own map. The package dir
		// stored here is the path as given; switchToBuildFileAtIndex later makes it absolute.
		setBuildFile(getBuildFiles().get(index));
			
		log.debug("initializing build file:  " +getBuildFile());
		setPackageDir(getPackageDirs().get(index).getPath());
		if ((getChainfileLines().size() > 0) && (index <= getChainfileLines().size())) {
			setChainFileEntry(getChainfileLines().get(index));
		}
		
		// build the document.
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = builder.parse(getBuildFile());
		
		// pull out the properties
		NodeList propertyNodes = document.getElementsByTagName("property");
		String language = null;
		for (int i = 0; i < propertyNodes.getLength(); i++) {
			NamedNodeMap attrs = propertyNodes.item(i).getAttributes();
			// Every property element must carry both a name and a value attribute. Names are
			// matched case-sensitively here, even though storage lower-cases them.
			String name = attrs.getNamedItem("name").getNodeValue();
			String value = attrs.getNamedItem("value").getNodeValue();
			if (name.equals("Host")) {
				// Host is stored after translation by interpretHost. PRT also sets
				// HostMultiPlatform to prt, which marks the file as multi-platform for the header,
				// the MVS checks and post-processing.
				setProperty(name, interpretHost(value));
				if (value.equalsIgnoreCase("PRT")) {
					setProperty("HostMultiPlatform", value.toLowerCase());  
				}
			}
			else if (name.equals("ProductLanguage")) {
				language = value;
				setProperty(name, value);
			}
			else if (name.equals("uninstall")) {
				if (value.equalsIgnoreCase("true")) {
					// An uninstall build file turns on the static uninstall_mode here; the switch
					// below recomputes it from this file.
					uninstall_mode = true;
				}
				setProperty(name, value);
			}
			else{
				setProperty(name,value);
			}
		}
		// Each build file's map records the SASHome system property as it stands when the file is
		// parsed.
		setProperty("SASHome", System.getProperty("SASHome"));
		_installLanguages.add(language);
		//if target platform is MVS and not multiplatform set appropriate properties
		if ("mvs".equalsIgnoreCase(getProperty("host")) && (getProperty("HostMultiPlatform") == null)) {
			// These three values are set after the file's own properties, so they override
			// whatever the file says. A single-platform MVS target defers post-processing and
			// keeps no audit logs or backups; every other target does the opposite.
			setProperty(PROVIDE_AUDIT_LOGS, "false");
			setProperty(DEFER_POST_PROCESSING, "true");
			setProperty(CREATE_BACKUP_LOC, "false");
		}
		else {
			setProperty(PROVIDE_AUDIT_LOGS, "true");
			setProperty(DEFER_POST_PROCESSING, "false");
			setProperty(CREATE_BACKUP_LOC, "true");
		}
		//add some checks for the required properties
		if (getProperty("ProductName") == null) {
			// A missing ProductName, RequiredProductVersion or Host is reported through the view's
			// improperConfiguration.
			getView().improperConfiguration(_bundle.messageString("MITController.MissingProductName"), null);
		}
		if (getProperty("RequiredProductVersion") == null) {
			getView().improperConfiguration(_bundle.messageString("MITController.MissingProductVersion"), null);
		}
		if (getProperty("Host") == null) {
			getView().improperConfiguration(_bundle.messageString("MITController.MissingHost"), null);
		}
		if (getProperty("uninstallProvided") != null && getProperty("uninstallProvided").equalsIgnoreCase("true")) {
			setProperty("uninstallProvided", "true");
		}
		// Recomputes uninstall_mode from this file and makes the package dir absolute. This
		// happens before the SASController check and before tasks are created with that undo flag.
		switchToBuildFileAtIndex(index);
				
		
		
		// A false result from the SASController skips everything below: no tasks, backups or audit
		// logger for this index.
		if (getSASController().preExecute(index)) {
			//We shouldn't allow uninstallation attempts for certain hotfixes.  If detected,
			//return without initialization -- making sure to flag the record as not allowing uninstallation
			String allowUninstall = getProperty(MITController.ALLOW_UNINSTALL);
			if(MITController.uninstall_mode && (allowUninstall != null) && (allowUninstall.equalsIgnoreCase("false"))) {
				getInvalidBuildFileIndices().put(index, getBundle().messageString("MITController.RemovalNotAllowed"));
				return;
			}
			
			// BackupRoot is ProductHome joined with maintenance, then the package identifier, made
			// absolute. Without ProductHome no BackupRoot is set, so no backups are made for this
			// file.
			if (getProperty("ProductHome") != null) {
				String backupRoot = Utils.joinPath(getProperty("ProductHome"), MAINTENANCE);
				setProperty("BackupRoot", new File(backupRoot, getPackageIdentifier()).getAbsolutePath());
			}
			// the default plugins serve every build file of the run, so they are loaded once
			if (loadedPlugins.isEmpty()) {
				initializePlugins();
			}
			
			// Tasks keep target order (preinstall, install, postinstall) and document order within
			// each target; loadPlugin elements are registered as plugins instead.
			Vector<InstallationTask> tasksForBuild = new Vector<InstallationTask>();
			tasksForBuild.addAll(initializeTasksForTarget(document, "preinstall"));
			tasksForBuild.addAll(initializeTasksForTarget(document, "install"));
			tasksForBuild.addAll(initializeTasksForTarget(document, "postinstall"));
			getInstallTasksPerBuild().put(getBuildFile(), tasksForBuild);
			
			// A build file with no task for this host is marked invalid with the wrong-host
			// message.
			if (!someTaskApplies()) {
				getInvalidBuildFileIndices().put(index, getBundle().messageString("MITController.WrongHost"));
				return;
			};
			//Create the directories for archiving existing files to be removed/overwritten
			if (!MITController.uninstall_mode && (getProperty("BackupRoot") != null) && (TRUE.equalsIgnoreCase(getProperty(MITController.CREATE_BACKUP_LOC)))) {
				// The chain line decides where the metadata copy goes; without a chain, only the
				// build file's name is used.
				if ((_chainfileLines.size() > 0) && (index <= _chainfileLines.size())) {
					setupBackup(_chainfileLines.get(index));
				} else {
					setupBackup(null);
				}
			}
			
			// One AuditLogger, named after the first build file, logs the whole run.
			if (getProperty(MITController.PROVIDE_AUDIT_LOGS).equalsIgnoreCase(TRUE) && getAuditLogger() == null) {
				// ProvideAuditLogs was set above for every file, so the lookup is never null here;
				// the first file that enables it creates the only logger.
				setAuditLogger(new AuditLogger(this));
				addSetupListener(getAuditLogger());
				addProgressListener(getAuditLogger());
			}	
			// Recorded for postProcess, which visits each installed file again for deferred
			// post-processing.
			getAllInstallFiles().add(getBuildFile());
			
			log.debug(getBuildFile() + " initializion complete");
		}
	}
	
	/**
	 * The method must be public, take no arguments and return primitive int. postProcess invokes
	 * it with a null target, so it has to be static. Registering the same Method twice keeps one
	 * entry. Any problem, including a missing method, becomes an unrecoverable tool
	 * InstallException.
	 */
	public void registerPostProcessingMethod(Class<?> postProcessor, String methodName) {
		try {
			Method method = postProcessor.getMethod(methodName);
			if (!method.getReturnType().equals(Integer.TYPE)) {
				throw(new Exception("improper post processing method return type"));
			}
			if (!getPostProcessingMethods().contains(method)) {
				getPostProcessingMethods().add(method);
			}
		} catch (Exception e) {
			throw(new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, getBundle().messageString("MITController.InstallationFailure", getLogPath()), getEnBundle().messageString("MITController.InstallationFailure", getLogPath()), e));
		}		
	}
	
	/**
	 * True for a single-platform MVS target when jobs are not submitted. Example: -nojobsubmit
	 * sets _mvsJobSubmit to "false", which gives true; the default "true" gives false.
	 */
	public boolean isRegistryUpdateByScript() {
		AssembleMVSJobcode.installProperties.get("zos.job.submit");
		return "mvs".equalsIgnoreCase(getProperty("host")) && getProperty("HostMultiPlatform") == null && !"TRUE".equalsIgnoreCase(_mvsJobSubmit);
	}
	
	/**
	 * Runs the registered methods in registration order and returns the first non-zero status
	 * without touching the deployment registry. For script-driven registry updates, it then
	 * deletes any existing DepRegUpdateData.xml under SASHome/InstallMisc. Each installed build
	 * file with DeferPostProcessing true is then finished as a success. Any exception is logged
	 * and gives -1.
	 */
	public int postProcess() {
		try {
			int retval = 0;
			log.debug("Post processing across alt-skus");
			Iterator<Method> methodIterator = getPostProcessingMethods().iterator();
			while(methodIterator.hasNext()) {
				Method method = methodIterator.next();
				log.debug("invoking " + method.getDeclaringClass().getName() + "." + method.getName());
				retval = (Integer)method.invoke(null);
				log.debug(method.getDeclaringClass().getName() + "." + method.getName() + " returned " + retval);
				if (retval != 0) {
					log.debug("returning " + retval + " since post-processing method had non-zero return status");
					return retval;
				}
			}
			log.debug("Multi-alt-sku post processing complete.  Updating deployment registry with new maintenance levels");
			if (isRegistryUpdateByScript()) {
				File registryData = new File(new File(System.getProperty("SASHome"), "InstallMisc"), "DepRegUpdateData.xml");
				if (registryData.isFile()) {
					registryData.delete();
				}
			}
			Iterator<File> installFiles = getAllInstallFiles().iterator();
			while (installFiles.hasNext()) {
				File installedFile = installFiles.next();
				log.debug("switching context to " + installedFile.getAbsolutePath());
				// switchToBuildFile sets only the build file and package dir; uninstall_mode and
				// the chain entry keep their last values.
				switchToBuildFile(installedFile);
				if (getProperty(DEFER_POST_PROCESSING).equalsIgnoreCase("true")) {
					log.debug("updating deployment registry for " + getProperty(MITController.TWELVE_BYTE_CODE));
					postExecute(null, false);
				}
			}
			log.debug("all installs complete.  Returning 0");
			return 0;
		}
		catch (Exception e) {
			MITController.logStackTrace(e);
			return -1;
		}
	}
		
	/**
	 * Examples: W32 gives win, LAX gives lax, and PRT in any case gives the suffix of the running
	 * OS from TaskHelper.
	 */
	public String interpretHost(String hostValueInInstallFile) {
		if (!hostValueInInstallFile.equalsIgnoreCase("PRT")) {
			if (hostValueInInstallFile.equalsIgnoreCase("W32")) {

				return "win";	
			}
			return hostValueInInstallFile.toLowerCase();
		}
		return TaskHelper.getOS_Suffix();		
	}
	
	/**
	 * Call this before reading a build file's properties or tasks by index. In uninstall mode, a
	 * new DocClassLoader over the package dir replaces the static loader, so resources load from
	 * that build file's directory.
	 */
	public void switchToBuildFileAtIndex(int index) throws Exception {
		setBuildFile(getBuildFiles().get(index));
		if ((getChainfileLines().size() > 0) && (index <= getChainfileLines().size())) {
			setChainFileEntry(getChainfileLines().get(index));
		}
		setPackageDir(getPackageDirs().get(index).getAbsolutePath());
		MITController.uninstall_mode = (getProperty("uninstall") != null && getProperty("uninstall").equalsIgnoreCase("true")) ? true : false;
		if (MITController.uninstall_mode) {
			MITController.loader =  new DocClassLoader(getPackageDir());
		}
	}
	
	public void switchToBuildFile(File buildFile) throws Exception {
		setBuildFile(buildFile);
		setPackageDir(buildFile.getParent());
	}
	
	/**
	 * Hands the properties to the static setter of AssembleMVSJobcode, so every controller in the
	 * JVM shares them.
	 */
	public static void setInstallProperties(Properties properties) {
		AssembleMVSJobcode.setInstallProperties(properties);
	}
	
	/**
	 * True whenever a chain file is set, including the prereqChain.xml generated for an uninstall.
	 */
	public boolean isChainedInstall() {
		if (getChainFile() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when MaintVersion is absent or equals RequiredMaintVersion. Example: 4 and 4 is a
	 * hotfix; 5 against 4 is not. When MaintVersion is set, RequiredMaintVersion must be present
	 * too. Before any build file is parsed, both are null, so this returns true.
	 */
	public boolean isHotfix(){
		String requiredMaintVersion = getProperty("RequiredMaintVersion");
		String maintVersion = getProperty("MaintVersion");
		return maintVersion == null || requiredMaintVersion.equals(maintVersion);
	}
	
	/**
	 * The same SASHome[/language] layout that setupBackup creates under BackupRoot; postExecute
	 * deletes it on uninstall.
	 */
	public String getBackupRootDirectory() {
		if ((getProperty("ProductLanguage") != null)) {
			return getFS().append(getProperty("BackupRoot"), "SASHome", getProperty("ProductLanguage"));
		} else { 
			return getFS().append(getProperty("BackupRoot"), "SASHome");
		}
	}
	
	/**
	 * Mirrors a file's location into the backup tree in one of three layouts. Paths inside SASHome
	 * keep their path relative to SASHome under BackupRoot/SASHome[/language]. Windows drive paths
	 * go under BackupRoot/drive_<letter>[/language]. Any other path goes under
	 * BackupRoot[/language] with a leading separator removed.
	 */
	public String getBackupDestination(String location, boolean createParents) {
		String retval = null;
		String canonicalLocation = null;
		String canonicalSASHome = null;
		try {
			canonicalLocation  = getFS().getCanonicalPath(location);
			canonicalSASHome = getFS().getCanonicalPath(System.getProperty("SASHome"));
		}
		catch (Exception e) {
			throw(new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, 
					getBundle().messageString("MITController.BackupCreationFailure", location), 
					"Failure determining backup destination " + location, e));
		}
		
		// The canonical location must lie in SASHome, whole directory names compared, so a sibling
		// such as SASHome2 does not match.
		if (new File(canonicalLocation).toPath().startsWith(canonicalSASHome)) {
			// Example: SASHome /h and file /h/x/y.txt with language en give
			// BackupRoot/SASHome/en/x/y.txt.
			String postfix = canonicalLocation.substring(canonicalSASHome.length(), canonicalLocation.length());
			if(postfix.startsWith("/") || postfix.startsWith("\\")) {
				postfix = postfix.substring(1, postfix.length());
			}
			if ((getProperty("ProductLanguage") != null)) {
				retval = getFS().append(getProperty("BackupRoot"), "SASHome", getProperty("ProductLanguage"), postfix);
			} else { 
				retval = getFS().append(getProperty("BackupRoot"), "SASHome", postfix);
			}
		} else if (location.matches("^[a-zA-Z]:\\\\.*")){ 
			
			//Check for windows drive letters at the beginning of the path
			if ((getProperty("ProductLanguage") != null)) {
				// The raw location is used here, not the canonical one. Example: C:\d\f.txt keeps
				// d\f.txt after the first three characters, giving BackupRoot/drive_C/d\f.txt,
				// with the language placed after the drive part.
				retval = getFS().append(getProperty("BackupRoot"), "drive_" + location.substring(0, 1), getProperty("ProductLanguage"), location.substring(3, location.length()));
			} else {
				retval = getFS().append(getProperty("BackupRoot"), "drive_" + location.substring(0, 1), location.substring(3, location.length()));
			}
		} else {
			String postfix = location;
			if(postfix.startsWith("/") || postfix.startsWith("\\")){ 
				postfix = postfix.substring(1, postfix.length());
			}
			
			if ((getProperty("ProductLanguage") != null)) {
				retval = getFS().append(getProperty("BackupRoot"), getProperty("ProductLanguage"), postfix);
			} else { 
				retval = getFS().append(getProperty("BackupRoot"), postfix);
			}
		}
		
		// With createParents, a directory location gets its mirror directory created, while a file
		// location gets only the mirror's parent. A failed mkdirs throws an unrecoverable
		// InstallException.
		if (!getFS().exists(retval) && createParents) {
			if (createParents) {			
				boolean buildDirs = false;
				if (getFS().isDirectory(location)) {
					buildDirs = (getFS().mkdirs(retval));
					if (!buildDirs) {
						throw(new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().
								messageString("MITController.BackupCreationFailure", retval), 
									"Failure creating backup directory at " + retval, null));
					}
				} else {
					if (!getFS().exists(getFS().getParent(retval))) {
						buildDirs = (getFS().mkdirs(getFS().getParent(retval)));			
						if (!buildDirs) {
							throw(new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().
									messageString("MITController.BackupCreationFailure", retval), 
										"Failure creating backup directory at " + retval, null));
						}
					}
				}
			}
		}
		return retval;
	}
	
	/**
	 * The language is added only during install, because the backup chain used for uninstall
	 * already starts each line with the language. An entry that already starts with the Metadata
	 * path is taken as a full path. Without a chain entry, the Metadata path is returned unchecked
	 * and is not created.
	 */
	public String metadataBackupDirectory() {
		String uninstallData = null;
		uninstallData = getFS().append(getProperty("BackupRoot"), "Metadata");
		if (getProperty("ProductLanguage") != null && ! uninstall_mode) {
			uninstallData = getFS().append(uninstallData, getProperty("ProductLanguage"));
		}
		String chainFileEntry = getChainFileEntry();
		if (chainFileEntry != null) {
			if (chainFileEntry.startsWith(uninstallData)) {
				uninstallData = getFS().getParent(chainFileEntry);
			} else {
				uninstallData = getFS().getParent(getFS().append(uninstallData, getChainFileEntry()));
			}
			if (!getFS().exists(uninstallData)) {
				if (!getFS().mkdirs(uninstallData)) {
					throw(new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().messageString("MITController.DirectoryCreationError", uninstallData), "Error creating directory:  " + uninstallData, null));
				}
			}
		}
		return uninstallData;
	}
	
	/*
	 * Creates the backup layout below BackupRoot:
	 * 		SASHome/<language>
	 * 		Metadata/<language>
	 * and archives the install script, the install tool and the package information.
	 */
	public void setupBackup(String chainFileLine) throws Exception {
		// Backups hang off the absolute form of BackupRoot, so every path below is independent of
		// the working directory.
		String backupFile = getFS().getAbsolutePath(getProperty("BackupRoot"));
		
		String language = getProperty("ProductLanguage");
		// Create the directory for backups of files found within SAS Home
		String backupSASHome = getFS().append(backupFile, "SASHome", language);
		// A failure to create either directory is reported through the view's setupFailure.
		if (!getFS().isDirectory(backupSASHome) && !getFS().mkdirs(backupSASHome)) {
			getView().setupFailure(_bundle.messageString("MITController.BackupCreationFailure"), null);
		}
		log.debug("Created backup directory for files located within SAS Home:  " + backupSASHome);
		
		
		String backupMetadata = getFS().append(backupFile, "Metadata", language);
		
		if (!getFS().isDirectory(backupMetadata) && !getFS().mkdirs(backupMetadata)) {
			getView().setupFailure(_bundle.messageString("MITController.BackupCreationFailure"), null);
		}
		log.debug("Created backup directory for install metadata:  " + backupMetadata);
		
		// The uninstall process requires the installation script that prompted our installation,
		// updated with an uninstall flag directing the overall process to perform an uninstall.
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// The build file is read through getBuildFileLocation, which can differ from getBuildFile
		// when a location has been set.
		Document document = builder.parse(getFS().getInputStream(getBuildFileLocation()));
		NodeList propertyNodes = document.getElementsByTagName("property");
		//Make sure the uninstall property is set to true in the backup
		boolean uninstallExists = false; 
		for (int i = 0; i < propertyNodes.getLength(); i++) {
			NamedNodeMap attrs = propertyNodes.item(i).getAttributes();
			// The property name is matched in any case and its value forced to true; if there are
			// several uninstall properties, all are updated.
			if ((attrs.getNamedItem("name").getNodeValue()).equalsIgnoreCase("uninstall")) {
				uninstallExists = true;
				if (!(attrs.getNamedItem("value").getNodeValue()).equalsIgnoreCase("true")) {
					(attrs.getNamedItem("value")).setNodeValue("true");
				}
			}
		}
		if (!uninstallExists) {
			Element uninstallProperty = document.createElement("property");
			uninstallProperty.setAttribute("name", "uninstall");
			uninstallProperty.setAttribute("value", "true");
			// The property is added to the root element, whatever nodes come before it.
			document.getDocumentElement().appendChild(uninstallProperty);
		}
		String backup = backupMetadata;
                
		if (chainFileLine == null) {
			// The build file's last name component, split on either separator. Example:
			// C:\pkg\install.xml gives install.xml.
			Vector<String> dirComponents = new Vector<String>(Arrays.asList(getBuildFileLocation().split("/|\\\\")));
			backup = getFS().append(backup, dirComponents.get(dirComponents.size() - 1));
		} else {
			backup = getFS().append(backup, chainFileLine);
			String parent = getFS().getParent(backup);
			if (!getFS().isDirectory(parent) &&  (!getFS().mkdirs(parent))) {
				throw(new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().messageString("MITController.UninstallSetupError"), "Error setting up uninstall tooling", null));			
			}
		}
		// Stored as BackupInstallFile on the current build file, so each build file of a chain
		// keeps its own backup copy path.
		setBackupInstallFile(backup);
		OutputStream out = null;
		
		
		try {
			// The indentation width of 4 is set through the processor's indent-amount output
			// property.
			Transformer tr = TransformerFactory.newInstance().newTransformer();
			tr.setOutputProperty(OutputKeys.INDENT, "yes");
			tr.setOutputProperty(OutputKeys.METHOD, "xml");
			tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		    out = getFS().getOutputStream(backup);
		    tr.transform(new DOMSource(document), new StreamResult(out));
		} finally {
			if (out != null) {
				out.close();
			}
		}
		log.debug("Updated install script for uninstall:  " + backup);
		
		
		String docBackupDir = null;
		String source = null;
		String destination = null;
		// Copy the MIT tools(jars) to the InstallMisc directory
		boolean testMode = System.getProperty("testMode") != null && System.getProperty("testMode").equalsIgnoreCase("true");
		String backupDir = getFS().append(System.getProperty("SASHome"),"InstallMisc","MIT");
		// _installToolArchived makes the tool copy happen once per controller, for the first build
		// file with backups. Test mode creates the directory but copies nothing.
		if (!isInstallToolArchived()) {
			log.debug("Archiving MIT resources to " + backupDir);
			try {
				if (!getFS().isDirectory(backupDir)) {
					if (!getFS().mkdirs(backupDir)) {
						throw(new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().messageString("MITController.UninstallSetupError"), "Error setting up uninstall tooling", null));			
					}
				}
				if (!testMode) {
					String[] libs = getFS().getChildren(getInstallAppLocation());
					for (int i = 0; i < libs.length; i++) {
						source = getFS().append(getInstallAppLocation(),libs[i]);
						if (getFS().isDirectory(source)) {
							continue;
						}
						
						destination = getFS().append(backupDir, libs[i]);
						log.debug("moving " + source + " to " + destination);
						getFS().copyFile(source, destination);
						// On systems other than Windows, each copy also takes the source's
						// permission bits through DiskInfoAPI, which needs the JNI library. A
						// missing library or a failed mode change is an unrecoverable error.
						if (Utilities.getOS() != Utilities.OS_WINDOWS) {
							if(!JNIUtils.libraryLoaded(SASController.JNI_LIB_BASE, DiskInfoAPI.libNames)) {
								String missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
								throw(new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().messageString("MITController.MissingJNILib", missingLib), 
										"Unable to load library:  " + missingLib, null));							
							}
							int sourcePermissions = 0;
							int success = -1;
							try {
								sourcePermissions = DiskInfoAPI.GetOctalFileMode(source);
								success = DiskInfoAPI.SetOctalFileMode(destination, sourcePermissions);
								if(success != 0) {
									throw(new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().messageString("ZipExtractor.FilePermissionChangeFailure", sourcePermissions, destination), 
										"Error setting permissions to " + sourcePermissions + " for file " + destination, null));
									}
								}
							catch(Exception e){
								throw(new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().messageString("ZipExtractor.FilePermissionChangeFailure", sourcePermissions, destination), 
										"Error setting permissions to " + sourcePermissions + " for file " + destination, null));
								}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				log.error("Error moving " + source + " to " + destination + " while preserving the install tool for rollbacks", e);
				getView().setupFailure(_bundle.messageString("MITController.MITCopyFailure", source, destination), e);
			}
			log.debug("Archived Tool for uninstallation purposes:  " + backupDir);
			setInstallToolArchived(true);
		}
			
		
		// Determine the metadata directory for the package information
		if (chainFileLine == null) {
			docBackupDir = backupMetadata;
		} else {
			// With a chain line, the package information goes into that line's directories under
			// Metadata/<language>. Example: chain line sub/dir/b.xml with language en gives
			// Metadata/en/sub/dir. Without one, it goes beside the rewritten build file.
			Vector<String> dirComponents = new Vector<String>(Arrays.asList(chainFileLine.split("/|\\\\")));
			dirComponents.remove(dirComponents.size() - 1);
			dirComponents.add(0, "Metadata");
			dirComponents.add(1, language);
			docBackupDir = getFS().append(backupFile, dirComponents);
			if (!getFS().isDirectory(docBackupDir) &&  (!getFS().mkdirs(docBackupDir))) {
				throw(new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().messageString("MITController.UninstallSetupError"), "Error setting up uninstall tooling.", null));
			}
		}
		// Only the first info*.properties file that copies successfully is archived; a failed copy
		// is reported, and the next candidate is tried.
		String[] docs = getFS().getChildren(getPackageDir());
		String packageFile = null; 
		for (int i = 0; i < docs.length; i++) {
			packageFile = getFS().append(getPackageDir(), docs[i]);
			if (getFS().isDirectory(packageFile)) {
				continue;
			}
			//Only Worry about the files beginning with "info" and ending  with ".properties"
			if (!docs[i].startsWith("info") || !docs[i].endsWith(".properties")) {
				continue;
			} else {
				destination = getFS().append(docBackupDir, docs[i]);
				try {	
					getFS().copyFile(packageFile, destination);
					log.debug("Archived package information for uninstallation purposes:  " + destination);
					break;
				} catch (Exception e) {
					getView().setupFailure(_bundle.messageString("MITController.MITCopyFailure", packageFile, destination), e);
				}
			}
		}

		// The cleanup script is written again for every build file with backups, in the shared
		// tool directory.
		writeCleanupScript(backupDir);
	}

	/**
	 * Writes a one-line launcher that runs the Cleaner class from the archived tool jar with the
	 * java under the JREHOME property. cleanup.bat on Windows quotes its paths; cleanup.sh on Unix
	 * does not; other systems get no script. Write and permission failures are only logged.
	 */
	private void writeCleanupScript(String backupDir) {
		String javaLoc = null;
		String scriptFile = null;
		javaLoc = getSASController().getController().getProperty("JREHOME");
		javaLoc = Utils.joinPath(javaLoc, "bin", "java");
		String jarFile = Utils.joinPath(backupDir, "sas.tools.maint.mit.jar");
		Writer writer = null;
		String script = null;
		if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS) {
			scriptFile = Utils.joinPath(backupDir, "cleanup.bat");
			script = "\"" + javaLoc + "\" -cp \"" + jarFile + "\" com.ralnoro.tools.installs.it.cleaner.Cleaner";
		} else if (TaskHelper.isUnix()){
			scriptFile = Utils.joinPath(backupDir, "cleanup.sh");
			script = javaLoc + " -cp " + jarFile + " com.ralnoro.tools.installs.it.cleaner.Cleaner";
		} else {
			log.debug("Cleanup script not supported unless Windows or Unix");
			return;
		}
		try {
			writer = new OutputStreamWriter(getFS().getOutputStream(scriptFile));
			writer.write(script);
		} catch (IOException e) {
			log.error("Error writing cleanup script: " + scriptFile, e);
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				log.error("Error closing cleanup script: " + scriptFile, e);
			}
		}
		if (TaskHelper.isUnix()) {
			try {
				DiskInfoAPI.SetOctalFileMode(scriptFile, 755);
			} catch (Exception e) {
				log.error("Error changing cleanup script permissions: " + scriptFile, e);
			}
		}
		log.debug("Created cleanup script:  " + scriptFile);
	}

/**
 * Writes the given lines, in the given order, each followed by the platform line separator, to
 * BackupRoot/Metadata/<chain file name>. Does nothing when there is no chain file. Write errors
 * are reported through setupFailure.
 */
public void writeBackupChainFile(Vector<String> installLines) {
		
		if (getChainFile() != null) { //not all single uninstalls contain a chain line
			String destinationChainFile = getFS().append(getProperty("BackupRoot"), "Metadata", getChainFile().getName());
			Writer output = null;
			try {
				output = new BufferedWriter(new OutputStreamWriter(getFS().getOutputStream(destinationChainFile)));
				for (String line : installLines){
					output.write(line + System.getProperty("line.separator"));
				}
								
			} catch (IOException e) {
				log.error("Error moving " + getChainFilePath() + " to " + destinationChainFile + " while preserving the install tool data for rollbacks", e);
				getView().setupFailure(_bundle.messageString("MITController.MITDataCopyFailure", getChainFilePath(), destinationChainFile), e);
			}
			finally {
				try { 
				output.close(); }
				catch (IOException e) {
					log.error("Error moving " + getChainFilePath() + " to " + destinationChainFile + " while preserving the install tool data for rollbacks", e);
					getView().setupFailure(_bundle.messageString("MITController.MITDataCopyFailure", getChainFilePath(), destinationChainFile), e);
				}
			}
			log.debug("Archived chain file for uninstallation purposes:  " + destinationChainFile);
		}
	}
	
	/**
	 * Options are matched case-insensitively and processed left to right, so their order matters.
	 * Example: "-f a/b.xml -packageDir /p" ends with /p/b.xml, the subdirectory dropped, while
	 * "-packageDir /p -f a/b.xml" gives /p/a/b.xml.
	 */
	public void configure(String[] args) throws ConfigurationException {
	    for (int i = 0; i < args.length; i++) {
	        String arg = args[i];
	        
	        if (arg.equalsIgnoreCase("-chainFile")) {
                try {
                	// After reset the package dir is ".", so a -chainFile name is relative to it
                	// or to a -packageDir given earlier; -chain below is used exactly as written.
                	if (getPackageDir() != null) {
                		this.setChainFile(new File(getPackageDir(), args[i + 1]));
                	}
                	else {
                		this.setChainFile(new File(args[i + 1]));
                	}
                    i++;
                }
                catch(Exception e) {
                    throw(new ConfigurationException("You must specify a filename when using the -chainFile argument"));
                }
            }
	        else if (arg.equalsIgnoreCase("-chain")) {
                try {
                	this.setChainFile(new File(args[i + 1]));
                    i++;
                }
                catch(Exception e) {
                    throw(new ConfigurationException("You must specify a filename when using the -chain argument"));
                }
            }
            else if (arg.equalsIgnoreCase("-bypassVersionCheck")) {
                this.setProductVersionCheckingBypassed(true);
            }
            else if (arg.equalsIgnoreCase("-skipVersionCheck")) {
                this.setMaintenanceVersionCheckingSkipped(true);
            }
            else if (arg.equalsIgnoreCase("-alwaysOverwrite")) {
                // -alwaysOverwrite also skips the maintenance version check; -skipFileVersionCheck
                // only turns on overwriting.
                this.setAlwaysOverwrite(true);
                this.setMaintenanceVersionCheckingSkipped(true);
            }
            else if (arg.equalsIgnoreCase("-skipFileVersionCheck")) {
                this.setAlwaysOverwrite(true);
            }
            else if (arg.equalsIgnoreCase("-skipLanguageCheck")) {
                this.setLanguageCheckSkipped(true);
            }
            else if (arg.equalsIgnoreCase(MITController.SINGLE_UNINSTALL)) {
            	this.setSingleUninstall();
            }
            else if (arg.equalsIgnoreCase("-clientserver")) {
            	this.setMVAWinClientServer(true);
            }
            else if (arg.equalsIgnoreCase("-view")) {
                try {
                	// The view is created right away, so a bad class name fails here as a
                	// ConfigurationException.
                	this.setViewClassname(args[i + 1]);
                    i++;
                }
                catch(Exception e) {
                    throw(new ConfigurationException("You must specify a classname when using the -view argument"));
                }
            }
            else if (arg.equalsIgnoreCase("-language")) {
                try {
                	MITController.language = args[i + 1];
                    i++;
                }
                catch(Exception e) {
                    throw(new ConfigurationException("You must specify a value when using the -language argument"));
                }
            }
            else if (arg.equalsIgnoreCase("-sashome")) {
                try {
                	System.setProperty("SASHome", args[i + 1]);
                    i++;
                }
                catch(Exception e) {
                    throw(new ConfigurationException("You must specify a value when using the -SASHome argument"));
                }
            }
            else if (arg.equalsIgnoreCase("-packageDir")) {
                try {
                	this.setBasePackageDir(args[i + 1]);
                	this.setPackageDir(args[i + 1]);
                	// The loader is rebuilt for the new directory, and a build or chain file named
                	// earlier is moved by file name onto it.
                	MITController.loader = new DocClassLoader(getPackageDir());

                	if (getBuildFile() != null) {
                		this.setBuildFile(new File(getPackageDir() + "/" + getBuildFile().getName()));
                	}
                	
                	if (getChainFile() != null) {
                		this.setChainFile(new File(getPackageDir() + "/" + getChainFile().getName()));
                	}
                	
                    i++;
                }
                catch(ArrayIndexOutOfBoundsException e) {
                    throw(new ConfigurationException("You must specify a directory when using the -packageDir argument"));
                }
            }
            else if (arg.equalsIgnoreCase("-buildfile") || 
                     arg.equalsIgnoreCase("-file") || 
                     arg.equalsIgnoreCase("-f")) {
                try {
                	if (getPackageDir() != null) {
                		this.setBuildFile(new File(getPackageDir(), args[i + 1]));
                	}
                	else {
                		this.setBuildFile(new File(args[i + 1]));
                	}
                    i++;
                }
                catch(ArrayIndexOutOfBoundsException e) {
                    throw(new ConfigurationException("You must specify a buildfile when using the -buildfile argument"));
                }                
            }
            else if (arg.equalsIgnoreCase("-silent")) {
                MITController.silent = true;
            }
            else if (arg.equalsIgnoreCase("-skipusercheck")){
            	MITController.skipUserChk = true;
            }
            else if (arg.equalsIgnoreCase("-skipadmincheck")){
            	MITController.skipUserChk = true;
            }
            else if (arg.equalsIgnoreCase("-stagequal")) {
                try {
                	// Stored as a system property so that the MVS branch of the constructor can
                	// read it as stageQualifier.
                	System.setProperty("stageQualifier", args[i + 1]);
                    i++;
                }
                catch(ArrayIndexOutOfBoundsException e) {
                    throw(new ConfigurationException("You must specify a stage qualifier value when using the -stagequal argument"));
                }
            }
            else if (arg.equalsIgnoreCase("-nojobsubmit")) {
					_mvsJobSubmit = "false";
			}
			else if (arg.equalsIgnoreCase("-hlq")){
				try {
					_hlqArg = args[i+1];
					i++;
				}
				catch(ArrayIndexOutOfBoundsException e) {
					throw(new ConfigurationException("You must specify a high level qualifier value when using the -hlq argument"));
				}
			}
            else if (arg.equalsIgnoreCase("-consoleMode")) {
            	// setupInstallationForArgs handles this option before configure runs.
            	; //do nothing; already processed
            }
            else if (arg.equalsIgnoreCase("-help")) {
            	// Help is printed only on MVS for a hotfix, and the JVM then exits with status 0.
            	// Before any build file is parsed, isHotfix returns true, so on MVS -help prints;
            	// on other systems it is ignored.
            	if (isHotfix() && TaskHelper.getOS() == TaskHelper.OS_MVS) {
					String helpString = "Your hotfix package can be run with several optional command line parameters to give you the ability to customize how and where you would like the fix applied.  To run the install, simply invoke the hotfix package as follows:\n" + 
						"<hotfixid>.bin -- <optional parameters>\n" + 
						"Optional parameters include:\n" +
						"\t-stagequal <value> The text that will be appended to the high level qualifier to distinguish the hot fix installation from the production image.  The default value of this parameter is the hotfix ID.\n" +
						"\t-help Prints this message and exits\n" +
						"\t-hlq <value> The production high level qualifier which this hot fix will be applied to.  The default value of this parameter is the value found in " + System.getProperty("SASHome") + "/mvs.install.properties, and is referenced by the property named zos.high.level.qualifier.\n" +
						"\t-nojobsubmit If the install tooling should automatically submit the maintenance jobs to the Job Entry System, this value should be present, and have a value of 'true'\n" +
						"\t-alwaysOverwrite Allows a package to be reinstalled over an existing successful install.  This can be used if you need to repair a corrupted hotfix image.  It simply writes over top of any existing content." +
						"\n\t-silent Causes the install to run without creating X11 windows to provide user feedback and interaction.  All user I/O will be on the console.\n" +
						"\t-finalizeinstall After the jobs created by running the installer with -nojobsubmit have completed, the hotfix package should be invoked again with this option.  This allows the install tooling to update launcher scripts, configuration files, reset system caches, and update installation records.  A -nojobsubmit install is not complete or functional until this step has completed.";
					String [] helpPieces = helpString.split("\n");
					StringBuffer finalHelp = new StringBuffer();
					for (int j = 0; j < helpPieces.length; j++) {
						int length = helpPieces[j].length();
						// Lines under 80 characters are kept as they are. Longer ones are wrapped
						// at spaces before the next word would take the current output line to 80
						// characters; each continuation line starts with a newline and two tabs.
						if (length < 80) {
							finalHelp.append(helpPieces[j]);
						}
						else {
							String[] words = helpPieces[j].split(" ");
							int currentHelpLength = finalHelp.length();
							int wordIndex = 0;
							while (wordIndex < words.length) {
								while (wordIndex < words.length && 
										((finalHelp.length() - currentHelpLength) + (words[wordIndex].length()) < 80)) {
									finalHelp.append(words[wordIndex] + " ");
									wordIndex++;
								}
								// currentHelpLength marks where the current output line starts, so
								// the length test measures only that line.
								currentHelpLength = finalHelp.length();
								if (wordIndex < words.length) {
									finalHelp.append("\n\t\t" + words[wordIndex] + " ");
								}
								wordIndex++;
							}
						}
						finalHelp.append("\n");
					}
					System.out.println(finalHelp);
					System.exit(0);
            	}
            }
            else if (arg.startsWith("-")){	
	            // Any other "-name value" pair becomes a system property. Example: -foo bar sets
	            // foo to bar. A -foo at the end, or one followed by another option, is ignored.
	            if (args.length <= i + 1 || args[i + 1] == null || args[i + 1].startsWith("-")){
	            	//no value follows the option
	            }
	            else {
	            	System.setProperty(arg.substring(1, arg.length()), args[i + 1]);
	            	i++;
	            }
            }
	    }
	    
        // With neither a build file nor a chain file, install.xml in the package dir is assumed,
        // and the existence check below then applies to it.
        if (getBuildFile() == null && getChainFile() == null) {
        	if (getPackageDir() != null) {
        		this.setBuildFile(new File(getPackageDir() + "/install.xml"));
	        } else {
	            this.setBuildFile(new File("install.xml"));
	        }
        }

        if (getBuildFile() != null) {
	        if (!getBuildFile().exists())
	            throw(new ConfigurationException("Install file: " + getBuildFile() + " does not exist"));
        } else if (getChainFile() == null) {
        	File possibleBuildFile = new File(getPackageDir() + "/install.xml");
        	if (!possibleBuildFile.exists()) {
        		throw(new ConfigurationException("Either a build file or a chain file must be specified"));
        	}
        	this.setBuildFile(possibleBuildFile);
        } else {
            if (!getChainFile().exists())
                throw(new ConfigurationException("The chain file you specified " + getChainFile() + " does not exist"));
        }
	}
	
	/**
	 * Only the first target with this name is used, through XPath NODE; a missing target gives an
	 * empty list. Only element children become tasks, so text and comments between them are
	 * ignored.
	 */
	public Vector<InstallationTask> initializeTasksForTarget(Document document, String targetName) throws Exception {
		String xpathString = "//target[@name='" + targetName + "']";
		XPathFactory factory = XPathFactory.newInstance();
		XPath xPath =  factory.newXPath();
		Node target = null;
		try {
			target = (Node)xPath.evaluate(xpathString, document, 
				XPathConstants.NODE);
		}
		catch(XPathExpressionException e) {
			//this is OK. means there are no tasks for this target.
		}
		if (target == null) {
			return new Vector<InstallationTask>();
		}
		NodeList taskList = target.getChildNodes();
		Vector<InstallationTask> retval = new Vector<InstallationTask>(taskList.getLength());
		InstallationTask iTask = null;
		for (int i = 0; i < taskList.getLength(); i++) {
			Node item = taskList.item(i);
			if(item instanceof Element) {
				Element task = (Element)taskList.item(i);
				iTask = createTask(task.getTagName(), task.getAttributes());
			// Plugins named in the build file are registered as listeners through addPlugin
			// instead of being returned as tasks.
			if (task.getTagName().equals(LOAD_PLUGIN)) {
					PluginLoader lp = (PluginLoader) iTask;
					addPlugin(lp);
				}
				else {
					retval.add(iTask);
				}
			}
		}
		
		return retval;
	}
	/**
	 * Creates an InstallationTask instance, setting up its attributes
	 * based on the supplied XML attributes.
	 * @param taskName The name of the task to create (e.g. hello)
	 * @param attributes The XML attributes, which will be mapped to
	 * Java properties on the object representing the created InstallationTask.
	 * @return A new InstallationTask
	 * @throws Exception If the task cannot be created
	 */
	public InstallationTask createTask(String taskName, NamedNodeMap attributes) throws Exception {
		Attr attribute = null;
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Each XML attribute becomes a parameter under its own name; takeAttributesFromMap then
		// applies them to the task.
		for (int i = 0; i < attributes.getLength(); i++) {
			attribute = (Attr)attributes.item(i);
			parameters.put(attribute.getName(), attribute.getValue());
		}
		return createTask(taskName, parameters);
	}

	/**
	 * Creates an InstallationTask instance, setting up its attributes
	 * based on the supplied parameters.
	 * @param taskName The name of the task to create (e.g. hello)
	 * @param parameters The attribute values, which will be mapped to
	 * Java properties on the object representing the created InstallationTask.
	 * @return A new InstallationTask
	 * @throws Exception If the task cannot be created
	 */
	@SuppressWarnings("unchecked")
	public InstallationTask createTask(String taskName, HashMap<String, String> parameters) throws Exception {
		// Tries the exact name first, then a case-insensitive scan in HashMap iteration order. An
		// unknown name is reported through packageVerificationFailure.
		Class<InstallationTask> taskClass = (Class<InstallationTask>)getTaskDefinition(taskName);
		if (taskClass == null) {
			for (String key : getTaskDefinitions().keySet()) {
				if (key.equalsIgnoreCase(taskName)) {
					taskClass = (Class<InstallationTask>) getTaskDefinition(key);
					break;
				}
			}
			if (taskClass == null) {
				log.error("Could not find corresponding class for " + taskName  + ".  Exiting");
				getView().packageVerificationFailure(getBundle().messageString("MITController.UnknownTask"));
			}
		}
		InstallationTask retval = taskClass.newInstance();

		// Each task gets this controller, the current uninstall_mode as its undo flag, and then
		// its attributes, in that order.
		retval.setController(this);
		retval.setUndo(uninstall_mode);
		retval.takeAttributesFromMap(parameters);

		return retval;
	}

	/**
	 * Loads the class by name through its no-argument constructor and sets it up the same way as a
	 * task.
	 */
	public InstallationPlugin createPlugin(String pluginClass, HashMap<String, String> parameters) throws Exception {
		InstallationPlugin retval = (InstallationPlugin)Class.forName(pluginClass).newInstance();
		retval.setController(this);
		retval.setUndo(uninstall_mode);
		retval.takeAttributesFromMap(parameters);
		return retval;
	}
	
	/**
	 * Makes sure loadPlugin is a known task name, then loads the common plugins before the
	 * OS-specific ones.
	 */
	private void initializePlugins() {
		if (!getTaskDefinitions().containsKey(LOAD_PLUGIN)) {
			try {
				addTaskDefinition(LOAD_PLUGIN, Class.forName(PLUGIN_CLASSNAME));
			}
			catch (ClassNotFoundException e) {
				throw(new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, getBundle().messageString("PluginLoader.InitializationFailure"), "The plugin system could not be initialized", e));
			}
		}
		List<String> allDefaultPlugins = new ArrayList<String>();
		allDefaultPlugins.addAll(defaultPlugins);
		allDefaultPlugins.addAll(defaultOSPlugins);
		Iterator<String> i = allDefaultPlugins.iterator();
		PluginLoader lp = null;
		String pluginName = null;
		while (i.hasNext()) {
			pluginName = i.next();
			lp = new PluginLoader(pluginName);
			addPlugin(lp);
		}
	}
	
	/**
	 * The plugin's own class, not the reference type, decides which listener lists it joins.
	 * Membership in loadedPlugins lets its notifications pass shouldFireNotificationForListener.
	 */
	private void addPlugin(PluginLoader lp) {
		Class<?> pluginClass = lp.loadPluginClass();
		InstallationPlugin pluginTask = lp.createTask(this);
		loadedPlugins.add(pluginTask);
		if (InstallationSetupListener.class.isAssignableFrom(pluginClass)) {
			addSetupListener((InstallationSetupListener)pluginTask);
		}
		if (InstallationProgressListener.class.isAssignableFrom(pluginClass)) {
			addProgressListener((InstallationProgressListener)pluginTask);
		}
		if (RollbackProgressListener.class.isAssignableFrom(pluginClass)) {
			addRollbackProgressListener((RollbackProgressListener)pluginTask);
		}
		if (InstallationCompletionListener.class.isAssignableFrom(pluginClass)) {
			addCompletionListener((InstallationCompletionListener)pluginTask);
		}
	}
	
	/**
	 * Deletes depth-first and stops at the first child that cannot be deleted, leaving the rest in
	 * place. A path that does not exist returns false, because File.delete fails on it.
	 */
	private boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }

	    // The directory is now empty so delete it (or the file)
	    boolean removed = dir.delete();
	    log.debug("removing " + dir.getAbsolutePath() + ":  " + removed);
	    return removed;
	}
	
	/**
	 * Executes the tasks of the current build file.
	 *
	 */
	public void executeScript() {
		// Runs the current build file's task list once. Before each task that applies, the thread
		// waits while the interrupt flag is set; a confirmed cancellation throws USER_CANCELLED,
		// which is handled like any failure. Completion listeners are told after the loop, a
		// cancellation confirmed after the last task rolls everything back, and postExecute runs
		// unless post-processing is deferred.
		int successIndex = 0;
		boolean paused = false;

		fireInstallStartedNotification();
		
		setStarted(true);
		
		_throwable = null;
			    	
		    InstallationTask task = null;
			Vector<InstallationTask> tasksToRun = getInstallTasksPerBuild().get(getBuildFile());
			_rollbackSuccessful = true;
			InstallationTask lastTask = null;
			if (tasksToRun.size() > 0) {
				log.info(getBundle().messageString("ExecutionThread.BeginInstall", getProperty("ProductName")));
			}
			
			for (int i = 0; i < tasksToRun.size(); i++) {
				task = tasksToRun.get(i);
				lastTask = task;
				try {
					if (task.executeOnCurrentHost()) {

						// if the user has opted to continue we may need to go on
						// to rollback, but we won't falsely display that we're done
						// installing.
						synchronized (this) {
							try {
								// wait releases the controller's monitor, and the loop checks
								// again after every wake-up, so only clearing the interrupt flag
								// lets the thread move on.
								while (isInterrupt()) {
									log.debug("Pausing task executions to wait for user verification with regard to cancellation");
									paused = true;
									wait();
								}
							} catch (InterruptedException ex) {
								//This catch block ensures if this is opted for rollback, we don't fail
								//when the wait gets interrupted.   
							}
						}
						// Checked after the wait, so a cancellation confirmed during the pause
						// stops the run before the next task starts.
						if (isInstallCancelled()) {
							log.debug("user confirmed cancellation.  Rolling back changes");
							InstallException ex = new InstallException();
							ex.setSeverity(InstallException.USER_CANCELLED);
							throw(ex);
						}
						if (paused) {
							paused = false;
							log.debug("user decided to proceed.  Continuing installation");
						}

						// The task's postExecute is its postcondition check. An exception from
						// either call goes to handleRuntimeError with this task.
						task.execute();
						// Now perform a postcondition check, if one exists
						task.postExecute();
					}
					// Clearing _throwable means that an earlier failure handleRuntimeError allowed
					// to continue no longer marks the run as failed once a later task succeeds.
					successIndex++;		
					_throwable = null;
				} catch (Throwable ex) {
					_throwable = ex;
					// true ends the loop after a rollback; false moves on to the next task.
					if (handleRuntimeError(task)) {
							break;
						}
				}
			}
	
			try {
				fireInstallCompleteNotification();
			}
			catch (Throwable ex) {
				_throwable = ex;
				// A failing completion listener is handled as a failure of the last task reached,
				// under the same rules as a task failure.
				if (handleRuntimeError(lastTask)) {
					//Do nothing. 
				}
			}

		// A cancellation confirmed after the last task rolls back from the last task reached,
		// which is the whole list. A plain Exception then marks the run as failed for postExecute.
		if (_throwable == null) {
			synchronized (this) {
				try {
					while (isInterrupt()) {
						log.debug("all task executions complete, but waiting for user verification with regard to cancellation");
						wait();
					}
				} catch (InterruptedException ex) {
					//This catch block ensures if this is opted for rollback, we don't fail
					//when the wait gets interrupted.   
				}
			}
			if (isInstallCancelled()) {
				log.debug("The installation was cancelled. Rolling back changes made so far.");
				_rollbackSuccessful =rollbackStartingWithTask(lastTask);
				_throwable = new Exception();
			}
			else if (paused) {
				paused = false;
				log.debug("user chose to continue.  Proceeding with install");
			}
		}
		// When post-processing is deferred, postExecute is left to postProcess, which calls it
		// only as a success.
		if (getProperty(MITController.DEFER_POST_PROCESSING).equalsIgnoreCase("true") == false) {
			postExecute(_throwable, _rollbackSuccessful);
		}
	}
	
	/**
	 * Decides what a failure of task means, based on _throwable. Returns true when the run must
	 * stop, which here always follows a rollback. Returns false when a retry succeeded or the
	 * task's failure action lets the run go on.
	 */
	public boolean handleRuntimeError(InstallationTask task) {
		Throwable wrappedException = null;
		
		if (FALSE.equalsIgnoreCase(getProperty(CREATE_BACKUP_LOC))) {
			// no rollback mechanism is provided in this case, so this is as far as you can go.
			getView().exitWithoutRollback();
		}
		
		// An InstallException with a cause is unwrapped so that the log and the messages show the
		// underlying error.
		if ((_throwable instanceof InstallException) && (((InstallException)_throwable).getCause() != null)) { 
			wrappedException = ((InstallException)_throwable).getCause(); 	  
		} else {
			wrappedException = _throwable;
		}
		logStackTrace(wrappedException);
		
		// A user cancellation, or a channel closed by a thread interrupt, rolls back from this
		// task and stops the run.
		if ((_throwable instanceof InstallException) && (((InstallException)_throwable).getSeverity() == InstallException.USER_CANCELLED || (wrappedException instanceof ClosedByInterruptException))) {
			log.debug("The installation was cancelled. Rolling back changes made so far.");
			_rollbackSuccessful = rollbackStartingWithTask(task);
			return true;
		}
		// For rollbackAndFail, or any InstallException other than REMEDIATION_POSSIBLE, the error
		// is shown, changes are rolled back and the failure notification is sent. The text shown
		// to the user joins its parts with <BR>; the English log text uses newlines.
		if (task.getFailureAction().equals("rollbackAndFail") || 
			( _throwable instanceof InstallException && 
				((InstallException)_throwable).getSeverity() != InstallException.REMEDIATION_POSSIBLE )) {
			String failureDescription = getBundle().messageString("MITController.InstallationFailure");
			String logDescription = getEnBundle().messageString("MITController.InstallationFailure");
			if (wrappedException.getMessage() != null) {
				failureDescription += "<BR>" + getBundle().messageString("MITController.ErrorDetails") + "<BR>" + wrappedException.getLocalizedMessage();
				logDescription += "\n" + getEnBundle().messageString("MITController.ErrorDetails") + "\n" + wrappedException.getLocalizedMessage();
			}
			failureDescription += "<BR>" + getBundle().messageString("MITController.RollbackWarning");

			log.error(logDescription);

			//display verbose errors
			getView().displayConfirmationMessage(failureDescription, JOptionPane.ERROR_MESSAGE);
			_rollbackSuccessful = rollbackStartingWithTask(task);
			fireFailureNotification(failureDescription);
			return true;
		}
		else if (task.getFailureAction().equals("prompt")){
				// With prompt, the view asks whether to roll back. If it answers no, task.retry
				// runs repeatedly, and each failed retry asks the question again.
				if (getView().rollbackFailurePrompt(wrappedException.getLocalizedMessage(), _throwable)) {
					log.error("user chose to rollback after error");
					_rollbackSuccessful = rollbackStartingWithTask(task);
					return true;
				}
				else {
					// This retry loop ends when task.retry() succeeds or, after a failed retry, the
					// user chooses to roll back.
					while (_throwable != null) {				
						try	{
							log.error("user chose to retry after error");
							task.retry();
							_throwable = null;
						}
						catch (Throwable f) {
							_throwable = f;
							log.error("An error occurred during processing:  " + f.getMessage());
							if (getView().rollbackFailurePrompt(f.getLocalizedMessage(), _throwable)) {
								log.error("user chose to rollback after error");
								_rollbackSuccessful = rollbackStartingWithTask(task);
								return true;
							}
						}
					}
				}
			}
		// Reached for other failure actions with a non-InstallException or a remediable one, and
		// after a successful retry. _throwable still holds the error unless a retry cleared it.
		return false;
	}
	
	/**
	 * Cleans up the maintenance backup roots on uninstalls, removing the maintenance
	 * directory as well when nothing else is left in it.
	 */
	public void maintenanceCleanup() {		
		// For a chain, each chain line is switched to and its BackupRoot removed once. The first
		// root that cannot be deleted stops the cleanup, and the parent is then left alone. An
		// exception on one entry is logged and the next entry tried. Afterwards, the parent of the
		// last root handled is removed if it is empty.
		if (MITController.uninstall_mode) {
			log.debug("attempting to clean up any leftover files");
			File overallBackupRoot = null;
			//For a chain, remove the backup root of each item, remembering the ones already
			//removed so they are not processed twice.
			
			if (getChainFile() != null) {
				Vector<File> alreadyRemovedItems = new Vector<File>();
				for (int index = 0; index < getChainfileLines().size(); index++){
					try {
						switchToBuildFileAtIndex(index);
						overallBackupRoot = new File(getProperty("BackupRoot"));
						if (alreadyRemovedItems.contains(overallBackupRoot)) {
							continue;
						}
						log.debug("removing backup metadata:  " + overallBackupRoot);
					
						if (!deleteDir(overallBackupRoot)) {
						
							log.error("Could not remove chained package backup root:  " + overallBackupRoot);
							return;
						} else {
							alreadyRemovedItems.add(overallBackupRoot);
						}
					} catch (Exception e) {
						log.error("Error cleaning up backup metadata", e);
					}
				}		
			} else {
				overallBackupRoot = new File(getProperty("BackupRoot"));
				log.debug("trying to remove maintenance backups specific to this install:  " + overallBackupRoot);
				if (!(deleteDir(overallBackupRoot))) {
					log.error("Could not remove chained package backup root:  " + overallBackupRoot);
					return;
				}
			}
			//Now look one directory level above, if the maintenance directory is empty, remove it.
			if (overallBackupRoot.getParentFile().listFiles().length == 0) {
				log.debug("No other MIT install information exists for this product, so removing maintenance directory");
				if(!overallBackupRoot.getParentFile().delete()) {
					log.error("Could not remove backup directory:  " + overallBackupRoot.getParentFile());
				}
			} else {
				log.debug("Other MIT install information exists for this product, so can't remove maintenance directory");

			}
		}
	}
	
	/**
	 * Finishes the installation.  On success runs the SAS controller post-processing and reports
	 * completion; on uninstall removes the backups of this install; otherwise records the failure
	 * and reports the outcome of the rollback.
	 * 
	 */
	public void postExecute(Throwable throwable, boolean rollbackSuccessful) {
		// On success, SASController.postExecute finishes the run. If it throws, the failure is
		// recorded, but the completion message below is still logged.
		if (throwable == null) {
			log.debug("Installation completed successfully.");
			try {
				getSASController().postExecute();
			} catch (Exception e) {
				logStackTrace(e);
				getSASController().recordInstallFailure();
			}
		}
					
		if (!MITController.uninstall_mode && throwable == null) {
			if(isHotfix()) {
				log.info(getBundle().messageString("MITController.InstallComplete",
			    		getProperty("HotFixVersion"))); //i18n
				// For an MVS hotfix whose jobs were not submitted, the log lists the generated job
				// names and the CNTLDSN parameter so the jobs can be submitted by hand.
				if(!AssembleMVSJobcode.installProperties.getProperty("zos.job.submit").equalsIgnoreCase("true")) {
					StringBuffer installJobLocations = new StringBuffer();
					for(String job : AssembleMVSJobcode.finalJobNames){
						installJobLocations.append(job+"\n");
					}
					String output = getBundle().messageString("MITController.SelfSubmissionInstructions", installJobLocations,
							AssembleMVSJobcode.UserParams.get("CNTLDSN"));
					
					log.info(output);
				}
		    }
		    else {
		    	log.info(getBundle().messageString("MITController.InstallComplete",
		    		getProperty("ProductName"))); //i18n
		    }
		}
		//On uninstall, remove the metadata and file backups of this install
		else if (MITController.uninstall_mode) {
			// This branch is taken whenever uninstall_mode is set, whether or not throwable is
			// null. Both the metadata and the SASHome backups of the current build file are
			// deleted, and failures are only logged.
			File backupRoot = new File(metadataBackupDirectory());
			log.debug("removing backup files located at " + backupRoot.getAbsolutePath());
			
			if (!deleteDir(backupRoot)) {
				log.error("Could not remove backup directory:  " + backupRoot);
			}

			backupRoot = new File(getBackupRootDirectory());
			log.debug("removing backup files located at " + backupRoot.getAbsolutePath());
			if (!deleteDir(backupRoot)) {
				log.error("Could not remove backup directory:  " + backupRoot);
			}
			log.info("Uninstall complete.");			
		} else {
			// Only install failures reach this point: the SASController records the failure, and
			// the view reports how the rollback went.
			getSASController().recordInstallFailure();
			
			if ( ! rollbackSuccessful ){
				log.error(getEnBundle().messageString("MITController.RollbackHadProblems"));
				getView().displayConfirmationMessage(getBundle().messageString("MITController.RollbackHadProblems") +
						getView().logReference(false), JOptionPane.ERROR_MESSAGE);
				getView().rollbackUnsuccessful();

			}
			else {
				log.info("Rollback Complete.");
				getView().rollbackSuccessful();
			}			
		}
					
		//write the audit log if it is enabled
		if (TRUE.equalsIgnoreCase(getProperty(MITController.PROVIDE_AUDIT_LOGS))) {
			// Needs the audit logger that initializeBuildFileAtIndex created when this property
			// was true for a valid build file.
			getAuditLogger().writePostExecutionLog();
		}
	}
		
	/**
	 * Logs a header, then the message (logString for an InstallException), then the full trace. It
	 * then logs each cause in turn with its own message, using getLogMessage for an
	 * InstallException cause, and its trace; a cause with no message gets only its trace.
	 */
	public static void logStackTrace(Throwable ex) {
		StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        ex.printStackTrace(pw);
        log.error("An error occurred during processing:  ");
        if (ex instanceof InstallException){
        		log.error(((InstallException)ex).logString());
        } else if (ex.getMessage() != null) { 
        	log.error(ex.getMessage());        		
        }
        log.error(sw.toString());
        Throwable cause = ex.getCause();
        while (cause != null) {
        	sw = new StringWriter();
            pw = new PrintWriter(sw, true);
            cause.printStackTrace(pw);
            log.error("Caused by:  ");
            if(cause.getMessage() != null) {
            	if (cause instanceof InstallException) {
            		log.error(((InstallException)cause).getLogMessage());
            	}
            	else {
            	   log.error(cause.getMessage());
            	}
            }
            log.error(sw.toString());
            cause = cause.getCause();
        }		
	}
	
	/**
	 * Rolls back the given task and every task before it in the current list, last first; later
	 * tasks, which never ran, are left alone. Example: [A, B, C, D] failing at C rolls back C, B,
	 * then A. Tasks are matched by identity, so a task not in the list rolls nothing back, yet the
	 * notification still fires and true is returned. A rollback that throws is logged, the rest
	 * continue, and false is returned.
	 */
	public boolean rollbackStartingWithTask(InstallationTask task) {
		Vector<InstallationTask>  currentInstallTasks = getInstallTasksPerBuild().get(getBuildFile());
		Vector<InstallationTask> reverse = (Vector<InstallationTask>)currentInstallTasks.clone();
		InstallationTask uninstallTask = null;
		Collections.reverse(reverse);
		boolean brokenTaskIdentified = false;
		
		boolean fullySuccessfulRollback = true;
		
		for (int i = 0; i < reverse.size(); i++) {
			uninstallTask = reverse.get(i);
			if (!brokenTaskIdentified) {
				if (uninstallTask == task) {
					brokenTaskIdentified = true;
				}
			}
			if (brokenTaskIdentified) {
				try {
					uninstallTask.rollback();
				} catch (Exception e) {
					fullySuccessfulRollback = false;
					log.error("Error rolling back task:\n" + uninstallTask.descriptionForLog() + "\n");
					logStackTrace(e);
				}
			}
		}
		fireAllRollbackCompleteNotification();
		log.debug("Rollback complete.  The system has been reverted to its original form");
		return fullySuccessfulRollback;
	}
	
	/**
	 * Pre-executes each applicable task of the current build file in order. The first exception is
	 * logged, reported through packageVerificationFailure and returns false, before
	 * runInstallation executes any task. With audit logs on, the pre-execution log is written
	 * after each task, whether or not it applies.
	 */
	public boolean preExecute() {
		Vector<InstallationTask> tasksToRun = getInstallTasksPerBuild().get(getBuildFile());
		InstallationTask task = null;
		for (int i = 0; i < tasksToRun.size(); i++) {
			task = tasksToRun.get(i);
			try {
				if (task.executeOnCurrentHost()) {
					task.preExecute();
				}
				// if audit logging has been enabled then write that information
				if(TRUE.equalsIgnoreCase(getProperty(MITController.PROVIDE_AUDIT_LOGS))) {
					getAuditLogger().writePreExecutionLog();
				}
			}
			catch (Exception e) {
				log.error("An error occurred during pre-execution:  ");
				logStackTrace(e);
				log.error("The installation was unable to be completed. No changes have been made to your system.");
				getView().packageVerificationFailure(e.getMessage());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * False when the build file has no task list or none of its tasks applies to this host. Every
	 * task is asked; the loop does not stop at the first match.
	 */
	public boolean someTaskApplies() {
		Vector<InstallationTask> tasksToRun =  getInstallTasksPerBuild().get(getBuildFile());
		if (tasksToRun == null) {
			return false;
		}
		boolean retval = false;
		Iterator<InstallationTask> i = tasksToRun.iterator();
		while (i.hasNext()) {
			InstallationTask task = i.next();
			if (task.executeOnCurrentHost()) {
				retval = true;;
			}
		}
		return retval;
	}
	  
	/**
	 * Example: 12ByteCode ABC, RequiredProductVersion 9.4, MaintVersion 5, RequiredMaintVersion 4
	 * and HotFixVersion 7 give ABC_9.4_M5_M4_HF7. When MaintVersion equals RequiredMaintVersion
	 * the result is ABC_9.4_M4_HF7. A missing property appears as the text null through string
	 * concatenation.
	 */
	public String getPackageIdentifier() {
		StringBuffer retval = new StringBuffer(getProperty(MITController.TWELVE_BYTE_CODE) + "_" + getProperty("RequiredProductVersion"));
		if ((getProperty("MaintVersion") != null) && (!getProperty("MaintVersion").equals(getProperty("RequiredMaintVersion")))) {
			retval.append("_M" + getProperty("MaintVersion"));
		}
		if ((getProperty("HotFixVersion") != null) && (!getProperty("HotFixVersion").equals(""))) {
			if (getProperty("RequiredMaintVersion") != null) {
				retval.append("_M" + getProperty("RequiredMaintVersion"));
			}
			retval.append("_HF" + getProperty("HotFixVersion"));
		}
		
		return retval.toString();
	}
	
	
	public File getBuildFile() {
		return _buildFile;
	}
	
	public String getBuildFileLocation() {
		// Without an explicit location, the build file's absolute path is used, so callers get a
		// full path in both cases.
		if (_buildFileLocation == null) {
			return getBuildFile().getAbsolutePath();
		}
		return _buildFileLocation;
	}
	
	public void setBuildFileLocation(String url) {
		_buildFileLocation = url;
	}
	
	public void setBuildFile(File buildFile) {
		_buildFile = buildFile;
	}

	public boolean isStarted() {
		return _started;
	}
	
	public void setStarted(boolean started) {
		_started = started;
	}
	
	public String getLogPath() {
		return _logPath;
	}
	
	public void setLogPath(String logPath) {
		_logPath = logPath;
	}
	
	public String getViewClassname() {
		return _viewClassname;
	}
	
	/**
	 * Each non-null name creates a new view through its no-argument constructor and links it back
	 * to this controller; null only clears the name.
	 */
	public void setViewClassname(String viewClassname) throws Exception {
		_viewClassname = viewClassname;
		if (_viewClassname != null) {
			setView ((MITView)Class.forName(viewClassname).newInstance());
		}
	}
	
	public MITView getView() {
		return _view;
	}
	
	public void setView(MITView view) {
		_view = view;
		_view.setController(this);
	}
	
	public String getPackageDir() {
		return _packageDir;
	}
	
	public void setPackageDir(String packageDir) {
		_packageDir = packageDir;
	}
	
	public File getChainFile() {
		return _chainFile;
	}

	
	public String getChainFilePath() {
		if (_chainFilePath == null) {
			if (getChainFile() != null) {
				return getChainFile().getAbsolutePath();
			}
		}
		return _chainFilePath;
	}
	
	public void setChainFile(File chainFile) {
		_chainFile = chainFile;
	}

	public void setChainFilePath(String path) {
		_chainFilePath = path;
	}
	
	public Vector<File> getBuildFiles() {
		return _buildFiles;
	}

	public void setBuildFiles(Vector<File> buildFiles) {
		_buildFiles = buildFiles;
	}

	public Vector<File> getPackageDirs() {
		return _packageDirs;
	}

	protected void setPackageDirs(Vector<File> packageDirs) {
		_packageDirs = packageDirs;
	}
	
	public HashMap<File, Vector<InstallationTask>> getInstallTasksPerBuild() {
		return _installTasksPerBuild;
	}
		
	protected void setInstallTasksPerBuild(
			HashMap<File, Vector<InstallationTask>> installTasksPerBuild) {
		_installTasksPerBuild = installTasksPerBuild;
	}

	public SASController getSASController() {
		return _sasController;
	}

	public void setSASController(SASController sasController) {
		this._sasController = sasController;
	}

	protected Map<File, Map<String, String>> getPropertyHelpers() {
		return _propertyHelpers;
	}
	
	protected void setPropertyHelpers(Map<File, Map<String, String>> propertyHelpers) {
		_propertyHelpers = propertyHelpers;
	}
	
	public Vector<InstallationProgressListener> getInstallationProgressListeners() {
		return _installationProgressListeners;
	}
	
	public void setInstallationProgressListeners(
			Vector<InstallationProgressListener> installationProgressListeners) {
		_installationProgressListeners = installationProgressListeners;
	}
	
	public Vector<InstallationSetupListener> getInstallationSetupListeners() {
		return _installationSetupListeners;
	}
	
	public void setInstallationSetupListeners(
			Vector<InstallationSetupListener> installationSetupListeners) {
		_installationSetupListeners = installationSetupListeners;
	}
	
	protected Vector<RollbackProgressListener> getRollbackProgressListeners() {
		return _rollbackProgressListeners;
	}

	protected void setRollbackProgressListeners(
			Vector<RollbackProgressListener> rollbackProgressListeners) {
		_rollbackProgressListeners = rollbackProgressListeners;
	}
	
	
	/**
	 * @return Returns the _bundle.
	 */
	public SSNResource getBundle() {
		return _bundle;
	}
	/**
	 * @param bundle The bundle to set.
	 */
	public void setBundle(SSNResource bundle) {
		this._bundle = bundle;
	}

	/**
	 * @return Returns the file for installation backup records of the current build file.
	 */
	public String getBackupInstallFile() {
		// Read from the current build file's properties, so each build file in a chain has its own
		// value.
		return getProperty("BackupInstallFile");
	}
	/**
	 * @param backupInstall The file for installation backup records.
	 */
	public void setBackupInstallFile(String backupInstall) {
		setProperty("BackupInstallFile", backupInstall);
	}
	
	/**
	 * @return Returns if the product version checking should be skipped
	 */
	public boolean isProductVersionCheckingBypassed(){
		return _versionCheckingBypassed;
	}
	
	/**
	 * @param versionCheckingBypassed Whether product version checking should be skipped.
	 */
	protected void setProductVersionCheckingBypassed(boolean versionCheckingBypassed){
		this._versionCheckingBypassed = versionCheckingBypassed;
	}
	
	public boolean isMaintenanceVersionCheckingSkipped() {
		return _maintenanceVersionCheckingSkipped;
	}
	
	public boolean isLanguageCheckSkipped() {
		return _languageCheckSkipped;
	}

	public void setMaintenanceVersionCheckingSkipped(boolean maintVerChkSkipped) {
		this._maintenanceVersionCheckingSkipped = maintVerChkSkipped;
	}
	
	public void setLanguageCheckSkipped(boolean langChkSkipped) {
		this._languageCheckSkipped = langChkSkipped;
	}
	protected void setMVAWinClientServer(boolean clientserver) {
		this._clientserver = clientserver;
	}
	
	public boolean isMVAWinClientServer() {
		return _clientserver;
	}
	
	
	public boolean alwaysOverwrite() {
		return _alwaysOverwrite;
	}
	
	protected void setAlwaysOverwrite(boolean alwaysOverwrite) {
		this._alwaysOverwrite = alwaysOverwrite;
	}

	public String getChainFileEntry() {
		return _chainFileEntry;
	}

	public void setChainFileEntry(String chainFileEntry) {
		_chainFileEntry = chainFileEntry;
	}

	/**
	 * @return the defaultRuntimeLog
	 */
	public static File getDefaultRuntimeLog() {
		return _defaultRuntimeLog;
	}

	/**
	 * @param defaultRuntimeLog the defaultRuntimeLog to set
	 */
	public static void setDefaultRuntimeLog(File defaultRuntimeLog) {
		MITController._defaultRuntimeLog = defaultRuntimeLog;
	}
	
	public AuditLogger getAuditLogger() {
		return _auditLogger;
	}

	public void setAuditLogger(AuditLogger auditLogger) {
		_auditLogger = auditLogger;
	}
	
	public SSNResource getEnBundle() {
		return _enBundle;
	}
	
	public void setEnBundle(SSNResource enBundle) {
		_enBundle = enBundle;
	}
	public Vector<InstallationCompletionListener> getInstallationCompletionListeners() {
		return _installationCompletionListeners;
	}

	/**
	 * Set once setupBackup has copied the tool; reset does not clear it, so the copy happens once
	 * per controller.
	 */
	public boolean isInstallToolArchived() {
		return _installToolArchived;
	}

	public void setInstallToolArchived(boolean isInstallToolArchived) {
		_installToolArchived = isInstallToolArchived;
	}

	public FileSystem getFS() {
		return _fs;
	}
	
	protected void setFS(FileSystem fileSystem) {
		_fs = fileSystem;
	}


	/**
	 * Maps a build file index to the localized reason it is skipped.
	 */
	public HashMap<Integer, String> getInvalidBuildFileIndices() {
		return _invalidBuildFileIndices;
	}

	public void setInvalidBuildFileIndices(
			HashMap<Integer, String> nonQualifyingBuildFiles) {
		_invalidBuildFileIndices = nonQualifyingBuildFiles;
	}

	public Vector<String> getChainfileLines() {
		return _chainfileLines;
	}

	public void setChainfileLines(Vector<String> chainfileLines) {
		_chainfileLines = chainfileLines;
	}

	public boolean isInterrupt() {
		return _interrupt;
	}

	public void setInterrupt(boolean interrupt) {
		_interrupt = interrupt;
	}

	/**
	 * The code source URL's '+' is turned into %2B before decoding, because URLDecoder would
	 * otherwise turn a literal plus in the path into a space. The parent of the decoded path is
	 * the tool directory. A null location leaves the previous value.
	 */
	protected void setInstallAppLocation() {
		URL url = MITController.class.getProtectionDomain().getCodeSource().getLocation();
		if (url != null) { 
			try {
				_sourceLocation = getFS().getParent(URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"));
			}
			catch (Exception e) {
				throw(new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().messageString("MITController.UninstallSetupError"), "Error setting up uninstall tooling.", e));
			}
		}		
	}
	
	public String getInstallAppLocation() {
		return _sourceLocation;
	}

	/**
	 * Reads the version of the tool jar in the tool directory, so setInstallAppLocation has to run
	 * first.
	 */
	public void setToolVersion() {
		_toolVersion = Utils.GetJarVersion(Utils.joinPath(getInstallAppLocation(),"sas.tools.maint.mit.jar"));		
	}
	
	public String getToolVersion() {
		return _toolVersion;
	}
	
	public boolean isInstallCancelled() {
		return _installCancelled;
	}

	/**
	 * executeScript checks this right after its interrupt wait ends, so set it before clearing the
	 * interrupt flag for a cancellation to stop the run before the next task.
	 */
	public void setInstallCancelled(boolean installCancelled) {
		_installCancelled = installCancelled;
	}

	public Vector<File> getAllInstallFiles() {
		return _allInstallFiles;
	}

	public void setAllInstallFiles(Vector<File> allInstallFiles) {
		_allInstallFiles = allInstallFiles;
	}

	public Vector<Method> getPostProcessingMethods() {
		return _postProcessingMethods;
	}

	public void setPostProcessingMethods(Vector<Method> postProcessingMethods) {
		_postProcessingMethods = postProcessingMethods;
	}
	/**
	 * Only -singleUninstall calls this; nothing here sets the flag back to true.
	 */
	private void setSingleUninstall() {
		chainedUninstall = false;
	}

	public String getBasePackageDir() {
		return _basePackageDir;
	}

	public void setBasePackageDir(String basePackageDir) {
		_basePackageDir = basePackageDir;
	}

	/**
	 * Regular expressions for the options of recorded uninstall invocations.
	 */
	static final String PACKAGEDIR_OPTION_RE = "(-packageDir)";
	/**
	 * Each option pattern is one group of alternatives, so getUninstallOption finds the argument
	 * in group 2. When no whitespace follows a shorter alternative such as -f, the regex
	 * backtracks to the next one, so -file is still found.
	 */
	static final String CHAINFILE_OPTION_RE = "(-chain|-chainFile)";
	static final String FILE_OPTION_RE = "(-f|-buildfile|-file)";
	private static final String UNQUOTED_ARG_RE = "[^\\s]+";
	private static final String QUOTED_ARG_RE = "\\\"[^\\\"]+\\\"";
	/**
	 * The quoted form is tried first, so a quoted path with spaces stays whole; the unquoted form
	 * stops at whitespace.
	 */
	private static final String FILE_ARG_RE = QUOTED_ARG_RE + "|" + UNQUOTED_ARG_RE;

	/**
	 * runInstallation skips these indices, and main exits with status 1 in silent mode when every
	 * build file is listed here.
	 */
	protected HashMap<Integer, String> _invalidBuildFileIndices = new HashMap<Integer, String>();


	/**
	 * Static methods returning int, run by postProcess in registration order.
	 */
	protected Vector<Method> _postProcessingMethods = new Vector<Method>();
	/**
	 * Set after the first tool archive; later build files in the same run skip the copy.
	 */
	protected boolean _installToolArchived = false;
	
	/**
	 * true by default, which lets setupInstallationForArgs plan prerequisite uninstalls.
	 */
	private boolean chainedUninstall = true;
	/**
	 * Timestamp pattern for the default log file name; its fields are separated by hyphens and
	 * dots, so the name contains no colons.
	 */
	static final String DATE_FORMAT_NOW = "yyyy-MM-dd-HH.mm.ss";
	/**
	 * Whether the rollback was successful.
	 */
	private boolean _rollbackSuccessful;
	/**
	 * A <code>Throwable</code> instance, if one is generated during the execution of the script.
	 */
	private Throwable _throwable;
}
