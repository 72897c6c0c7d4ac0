/*
 * Drives one install or uninstall run, from command-line arguments through task execution and
 * cleanup. configure parses the arguments and product data into per-alt-sku property maps.
 * setupInstallationForArgs then resolves any chain file or prerequisite-uninstall list, and for
 * each alt sku initializeInstallAtIndex reads deployment.xml and install.xml and builds
 * InstallationTask objects by reflection for the requested targets. runPreExecute checks those
 * tasks, runInstallation runs an ExecutionThread and maps its outcome to a status code,
 * executeScript runs the tasks with pause, cancel, retry and rollback handling, and postProcess
 * drains queued post-processing work. Properties live in _propertyHelpers keyed by alt sku, with a
 * null-keyed general map as fallback, and most calls act on the current alt sku. Static fields
 * such as silent, uninstall_mode, installProperties and _productHomeInfo are shared by every
 * Controller in the JVM.
 */
package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.deployjni.Utilities;
import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;
import com.ralnoro.tools.installs.it.plugins.BuildHelpIndexDiskSpaceChecking;
import com.ralnoro.tools.installs.it.plugins.WriteValidationFile;
import com.ralnoro.tools.installs.it.schema.SchemaUtils;
import com.ralnoro.tools.installs.it.schema.install.gen.Project;
import com.ralnoro.tools.installs.it.schema.install.gen.Target;
import com.ralnoro.tools.installs.it.schema.product.ProdPkg;
import com.ralnoro.tools.installs.it.tasks.ApplySASLicenseTask;
import com.ralnoro.tools.installs.it.tasks.ApplyTKLasrLicenseTask;
import com.ralnoro.tools.installs.it.tasks.BuildSASRegistryTask;
import com.ralnoro.tools.installs.it.tasks.ExtractTask;
import com.ralnoro.tools.installs.it.tasks.ExtractVJRContentTask;
import com.ralnoro.tools.installs.it.tasks.Globals;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.installs.it.view.ConfigurationException;
import com.ralnoro.tools.installs.it.view.MITView;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.installs.resource.FileSystem;
import com.ralnoro.tools.installs.resource.JavaIOFileSystem;
import com.ralnoro.tools.installs.schema.ittasks.DestinationType;
import com.ralnoro.tools.installs.schema.ittasks.Hotfix;
import com.ralnoro.tools.installs.schema.ittasks.InstallType;
import com.ralnoro.tools.installs.schema.ittasks.ItTasks;
import com.ralnoro.tools.installs.schema.ittasks.Version;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.ClosedByInterruptException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * The Controller is the heart of the install tool. It's responsible for
 * orchestrating the installation process, including gathering information from
 * the view, doing all prereq verification and initialization, and collecting
 * the tasks that handle all installing, rollback, and scripted work.
 * <p>
 * The Controller supports installing and uninstalling.
 */
public class Controller {

    /**
     * Relative path resolved under the SASHome system property by setupInstallationForArgs when no
     * log path has been set; if SASHome is unset, File(null, child) makes this a path relative to
     * the working directory.
     */
    public static final String DEFAULT_LOG_PATH = "InstallMisc/InstallLogs";
    /**
     * Package prefix used by createTask: a task element class whose simple name plus "Task" is
     * ExtractTask is loaded as this prefix followed by ExtractTask, so every task class must live
     * in this package.
     */
    private static final String TASK_PACKAGE = "com.ralnoro.tools.installs.it.tasks.";



    /**
     * the name of the install file -- a key for random access
     * 
     * @see Controller#getProperty(String, String)
     */
    public static final String INSTALL_FILENAME = "Install Filename";

    public static final String TITLE = "Install Tool";
    public static final String MODE = "mode";
    /**
     * Also the target name that postExecute looks for with hasTarget before running the
     * SASController post-execution step.
     */
    public static final String INSTALL = "install";
    /**
     * Compared with the install.xml project mode in setInstallData and also used as the property
     * key holding "true" or "false" that isUninstall and installCleanup test.
     */
    public static final String UNINSTALL = "uninstall";
    /**
     * Key read from installProperties, not from the per-alt-sku maps, so it is the same for every
     * package in the run.
     */
    public static final String SRWONLY = "sdw.srwonly";

    /**
     * Flag to indicate if the UI is to be used. If true, then UI is not seen.
     */
    public static boolean silent = false;

    /**
     * Static and set by the -language option; initializeInstallAtIndex declares its own local of
     * the same name, so that method never reads this field.
     */
    public static String language = "en";

    /**
     * Static, so one value is shared by every Controller in the JVM; setInstallData sets it from
     * the mode of the package's install.xml, and task creation, rollback checks and cleanup all
     * branch on it.
     */
    public static boolean uninstall_mode = false;
    /**
     * Set by either -skipusercheck or -skipadmincheck; both options have the same effect here.
     */
    public static boolean skipUserChk = false;


    /**
     * Guards configureLogging so appenders are built once per log directory; setLogPath clears it
     * when the directory changes so the next configureLogging call rebuilds them.
     */
    private boolean _loggingConfigured = false;
    /**
     * Logger of the controller, configured from the log4j.properties file
     * next to the install tool jar.
     */
    protected static Logger log = Logger.getLogger(Controller.class.getName());

    /**
     * the default log file directory. This setting can be overriden by
     * {@link #setLogPath(File)}
     */
    private File logPath = null;

    /**
     * the file containing the build instructions -- instructions for one
     * and exactly one product
     */
    protected File _installFile = null;

    /**
     * the bundle is used to obtain localized messages
     */
    private SSNResource _bundle;

    /**
     * English bundle used for log text and for the log half of InstallException messages, while
     * _bundle supplies the localized text shown in the view.
     */
    private SSNResource _enBundle;

    /**
     * the alternate sku representing the product that this install file will
     * install
     * 
     * @see Controller#getProperty(String, String)
     */
    protected String _altSku = null;

    /**
     * Flag indicating whether or not the installation has been started. Once
     * 'false,' the installation process can be stopped with no need for
     * rollback
     */
    protected boolean _started = false;

    /** the targets of the install file that are to be run */
    private List<String> targets = Collections.emptyList();
    /**
     * the list of tasks that must be executed to completely install this
     * package, mapped between the altsku and its associated list of tasks
     * 
     * @see Controller#initializeTasks(Target)
     * @see Controller#getInstallTasksPerAltSku()
     */
    protected Map<String, Vector<InstallationTask>> _installTasksPerAltSku = new HashMap<String, Vector<InstallationTask>>();

    /**
     * stores information about each alternate sku in the package, indexed by the
     * alt sku name
     */
    protected HashMap<String, InstallationContext> _installContexts = new HashMap<String, InstallationContext>();

    /**
     * stores the property helpers, one for each alt sku and one that is general
     * 
     * @see #getProperty(String, String)
     */
    protected Map<String, Map<String, String>> _propertyHelpers = new HashMap<String, Map<String, String>>();

    /**
     * Keyed by alt sku concatenated with a task's fully qualified class name; createProcessingTask
     * only queues work for tasks that have an entry here.
     */
    private Map<String, ProcessingTaskInfo> postProcessingTasks = new HashMap<String, ProcessingTaskInfo>();

    /**
     * the class representing the user interface
     */
    protected String _viewClassname;

    /**
     * Cached directory holding the running jar, filled on first call of getInstallAppLocation.
     */
    protected String _sourceLocation = null;

    /**
     * Cached jar version, filled on first call of getToolVersion.
     */
    protected String _toolVersion = null;

    /**
     * the user interface
     */
    protected MITView _view;

    /** object controlling interaction with sas tasks */
    protected SASController _sasController;

    /**
     * indicates the name of the file containing a batch of install files to
     * process
     */
    protected File _chainFile;

    /**
     * Alt skus this Controller processes, in chain order; getAltSkus and setAltSkus assert it
     * holds at most one entry when assertions are enabled.
     */
    List<String> _altSkus = new Vector<String>();

    /** indicates if product version checking is disabled */
    protected boolean _versionCheckingBypassed = false;

    /** indicates if maintenance version checking is disabled */
    protected boolean _maintenanceVersionCheckingSkipped = false;

    /**
     * Set by -skipLanguageCheck and cleared by reset.
     */
    protected boolean _languageCheckSkipped = false;

    /**
     * indicates if files should always be overwritten, regardless of version
     * @see #alwaysOverwrite()
     */
    protected boolean _alwaysOverwrite = false;

    /**
     * a String representing the identity of the package.  This may not be set
     * if not applicable
     */
    protected String _packageIdentifier = null;

    protected boolean _clientserver = false;
    /**
     * Pause flag: while it is true, executeScript holds this Controller's monitor and waits before
     * the next task and again after the last one.
     */
    protected boolean _interrupt = false;

    /**
     * Set by setProductData when the alt sku contains "prt"; setHotfixProperties then also tries
     * the product-only home key when the host-specific key has no value.
     */
    protected boolean _prtPackage = false;

    /**
     * Set to true when configure runs without -productdata and falls back to setProductInfo.
     */
    protected boolean _solstice = false;

    /**
     * Most recently constructed Controller; every constructor overwrites it and clearController
     * sets it to null.
     */
    protected static Controller _defaultController;

    /**
     * Build file lines of the chain file; position i matches the alt sku at position i, which is
     * how setupBackup and initializeInstallAtIndex pick the chain entry for the current package.
     */
    private List<String> _chainfileLines = new Vector<String>();

    private boolean _warning = false;

    /**
     * Static product home locations keyed "<12ByteCode>Home" and "<12ByteCode>_<host>Home";
     * because it outlives each Controller, a later package such as a hot fix can find the home
     * recorded by an earlier one, and getProperty's home_ prefix reads it.
     */
    public static HashMap<String,String> _productHomeInfo = new HashMap<String, String>();

    /**
     * Returns null before any Controller is constructed or after clearController.
     */
    public static Controller defaultController() {
        return _defaultController;
    }

    protected Vector<String> _installLanguages = new Vector<String>();
    /**
     * Alt skus that got through initializeInstallAtIndex, in that order; postProcess writes
     * uninstall metadata for each of them.
     */
    protected Vector<String> _allInstallAltskus = new Vector<String>();
    /**
     * Chain file line of the current alt sku; metadataBackupDirectory and the backup chain file
     * are built from it.
     */
    protected String _chainFileEntry;
    protected Set<String> defaultPlugins = new LinkedHashSet<String>(Arrays.asList(new String[] {
            "com.ralnoro.tools.installs.it.plugins.WriteValidationFile",
            "com.ralnoro.tools.installs.it.plugins.BuildHelpIndexDiskSpaceChecking" }));
    protected Set<String> defaultOSPlugins = new LinkedHashSet<String>();

    /**
     * Property key set to FALSE for every package and to TRUE when deployment.xml lists false
     * skus; executeScript skips backup setup for packages where it is TRUE.
     */
    public static final String SYSREQPACKAGE = "sysreqpackage";

    public static final String TRUE = "true";

    public static final String FALSE = "false";
    /**
     * Property key that records the host value given with -platform, next to the Host property it
     * overrides.
     */
    private static final String PLATFORMVIASDW ="platformviasdw";
    /**
     * the file system abstraction. This will normally be java io, nio, or any
     * other native or virtual filesystem reasonably accessable by jdk
     */
    public FileSystem _fs = new JavaIOFileSystem();
    /**
     * Keys of the per-hotfix maps built by hotfixProperties and read by getPrerequisiteUninstalls.
     */
    public static final String MAINTENANCE = "maintenance", VERSION = "version",
            TWELVE_BYTE = "twelveByte", HOST = "host";
    /**
     * Host values, compared without case, that mark z/OS packages; those use a high level
     * qualifier in place of a product home directory.
     */
    public static final String MVS_HOST = "mvs";
    public static final String Z64_HOST = "z64";
    /**
     * tracks installation metadata that has been analyzed
     */
    protected HashSet<String> analyzedUninstallXMLs = new HashSet<String>();

    /**
     * the location of the build file
     */
    protected String _buildFileLocation;
    protected String _chainFilePath;

    /**
     * Static install properties; the getProperty prefix install_ reads from here, and
     * setInstallProperties replaces the whole object.
     */
    public static Properties installProperties = new Properties();

    /**
     * the XML tag indicating the 12byte code associated with the product.
     */
    public static final String TWELVE_BYTE_CODE = "12ByteCode";

    /**
     * the product bean in install.xml
     */
    public static final String PRODUCT = "Product";

    /**
     * the xml tag indicating the common name of the product
     */
    public static final String PRODUCT_NAME = "ProductName";

    /**
     * the xml tag indicating the order version of the product
     */
    public static final String PRODUCT_VERSION = "ProductVersion";

    /**
     * Filled from the product data's customer version by setProductData.
     */
    public static final String CUSTOMER_FACING_VERSION = "CustomerFacingVersion";

    /**
     * the xml tag indicating the language the product is written in
     */
    public static final String PRODUCT_LANGUAGE = "ProductLanguage";

    /**
     * the xml tag indicating the order hotfix version of the product
     */
    public static final String HOTFIX_VERSION = "HotFixVersion";

    /**
     * A value of false in any case blocks removal: runPreExecute skips the package and the
     * uninstall resolvers throw UninstallsDisabledException.
     */
    public static final String ALLOW_UNINSTALL = "AllowUninstall";

    /**
     * Both flags are set to TRUE for every host except z/OS packages that are not multi-platform,
     * which get FALSE.
     */
    public static final String PROVIDE_AUDIT_LOGS = "ProvideAuditLogs";

    public static final String CREATE_BACKUP_LOC = "CreateBackupLoc";

    /**
     * the maintenance version of this package
     */
    public static final String MAINTENANCE_VERSION = "MaintVersion";

    /**
     * Minimum and maximum maintenance levels a hot fix applies to, taken from deployment.xml;
     * MAXIMUM_MAINT_EXCLUSIVE holds the string form of the boolean exclusive flag.
     */
    public static final String MINIMUM_MAINT_VERSION = "MinimumMaintVersion";

    public static final String MAXIMUM_MAINT_EXCLUSIVE = "MaximumMaintExclusive";

    public static final String MAXIMUM_MAINT_VERSION = "MaximumMaintVersion";

    /**
     * Property keys for the locale name from getLocale and the display name from
     * getDisplayLanguage, both derived from the product language code.
     */
    private static final String LOCALE = "Locale";
    private static final String DISPLAY_LANGUAGE = "ProductDisplayLanguage";

    /**
     * Property key for the parent directory of the tool's install location, stored at startup
     * before any alt sku is selected.
     */
    private static final String SOURCE_LOCATION = "SourceLocation";

    /**
     * set when the user has confirmed cancellation of the installation
     */
    protected volatile boolean _installCancelled = false;

    /**
     * the install XML file switch.  this argument identifies the file used for
     * installing products.
     */
    public static final String INSTALL_XML_OPTION = "-file";

    /**
     * the product.xml file switch.  this argument identifies the location of the
     * product.xml file
     */
    public static final String PRODUCT_DATA_OPTION = "-productdata";
    /**
     * representation for the payload directory.  This is the location of the 
     * payload directory if non-default
     */
    public static final String PAYLOAD_OPTION = "-payloadDir";
    /**
     * the target argument, specifying the install points within the install.xml
     * file
     */
    public static final String TARGET_OPTION = "-target";
    /**
     * Alternations wrapped in a group, so in the patterns built from them group 1 is the option
     * and the option's value is group 2; matching is case-insensitive, so -CHAINFILE also matches.
     */
    static final String PACKAGEDIR_OPTION_RE = "(-packageDir)", 
            CHAINFILE_OPTION_RE = "(-chain|-chainFile)", FILE_OPTION_RE = "(-f|-buildfile|-file)";

    // required default install location.
    public static final String SASRELEASE = "9.4";
    /**
     * Path fragment with separators on both sides, for example /SASFoundation/9.4/ on Unix.
     */
    public static final String SASFOUNDATION = File.separator + "SASFoundation" + File.separator
            + SASRELEASE + File.separator;
    /**
     * the file location for the deployment information
     */
    public static final String DEPOT_LOCATION = "DepotLocation";

    public static final String PRODUCT_XML = "product.xml";
    public static final String INSTALL_XML = "install.xml";
    public static final String DEPLOYMENT_XML = "deployment.xml";
    /**
     * Fixed name used for the setinit log on Windows; other platforms get a timestamped name from
     * getDefaultSetinitLog.
     */
    public static final String SETINIT = "setinit.log";

    /**
     * the execution thread
     */
    protected static ExecutionThread _executionThread;

    /**
     * An unquoted argument is any run of non-whitespace, and a quoted one is a double-quoted run
     * containing no inner quote; FILE_ARG_RE tries the quoted form first so that a quoted path
     * with spaces is taken whole.
     */
    private static final String UNQUOTED_ARG_RE = "[^\\s]+";
    private static final String QUOTED_ARG_RE = "\\\"[^\\\"]+\\\"";
    private static final String FILE_ARG_RE = QUOTED_ARG_RE + "|" + UNQUOTED_ARG_RE;

    /**
     * Filled by createProcessingTask during preExecute and drained by postProcess once all
     * packages have run.
     */
    private final ProcessingQueue postProcessingQueue = new ProcessingQueue();

    /**
     * Set only by the DeploymentParameters constructor; otherwise null, and the home_ lookups and
     * destination fallbacks that need it are skipped.
     */
    private DeploymentParameters deploymentParameters = null;

    private static final String DATE_FORMAT_NOW = "yyyy-MM-dd-HH.mm.ss";

    /**
     * Captured once when the class loads, so every log name built from it in this JVM shares one
     * timestamp and repeated calls name the same files.
     */
    private static final Date logDate = Calendar.getInstance().getTime();
    /**
     * the initial install location
     */
    public static final String INITIAL_INSTALL_LOCATION = "iil";

    /**
     * the alt sku code as it's labeled in the install file
     * 
     * @see Controller#getProperty(String, String)
     */
    public static final String ALT_SKU = "AltSku";
    /**
     * 
     * Selected PCFS version for current install/upgrade.
     * 
     */
    public static String _selectedPCFSversion = null;
    /**
     * 
     * Directories that will be deleted on exit of current JVM.
     * 
     */
    protected static Stack<File> dirDeleteOnExit = new Stack<File>();
    /**
     * Stacks of files and directories that installCleanup pops and registers for JVM-exit
     * deletion; static, so every Controller adds to the same stacks.
     */
    protected static Stack<File> fileDeleteOnExit = new Stack<File>();
    /**
     * Makes installCleanup register the SASFoundation directories for deletion at most once per
     * JVM.
     */
    protected static boolean baseDeleteOnExit = false;

    /** the location of the SAS home of the shared installation, if any **/
    public String sharedHomePath;

    /**
     * Created lazily by getWriteValidationInstance; one instance is registered as a progress
     * listener on every alt sku context.
     */
    private WriteValidationFile writeValidiationInstance;

    /**
     * Shared between executeScript and handleRuntimeError: the last error raised and whether the
     * most recent rollback finished without errors.
     */
    private boolean _rollbackSuccessful;

    private Throwable _throwable;

    /**
     * Name is IT_ followed by the DATE_FORMAT-style timestamp of logDate and .log, placed in
     * getLogPath(); configureLogging points appender A1 at this file.
     */
    File getDefaultLog() {
        String logFormat = "'IT_'yyyy-MM-dd-HH.mm.ss'.log'";
        SimpleDateFormat sdf = new SimpleDateFormat(logFormat);
        return new File(getLogPath(), sdf.format(logDate));
    }

    /**
     * Same timestamp as the main log with a _filelist suffix; configureLogging points appender A2
     * at this file.
     */
    File getDefaultNotificationLog() {
        String filelistLogFormat = "'IT_'yyyy-MM-dd-HH.mm.ss'_filelist.log'";
        SimpleDateFormat sdf = new SimpleDateFormat(filelistLogFormat);
        return new File(getLogPath(), sdf.format(logDate));
    }

    /**
     * On Windows the name is always setinit.log in the given directory, so each run reuses it;
     * elsewhere it is setinit_ plus the run timestamp.
     */
    File getDefaultSetinitLog(String path) {
        String setinitLogFormat = "'setinit_'yyyy-MM-dd-HH.mm.ss'.log'";
        SimpleDateFormat sdf = new SimpleDateFormat(setinitLogFormat);
        if(TaskHelper.isWindows()) {
            return new File(path, SETINIT);
        }
        return new File(path, sdf.format(logDate));
    }

    public String getITLog() {
        return getDefaultLog().getPath();
    }

    /**
     * The directory comes from the base.home install property; on non-Windows hosts the log sits
     * in install/admin/logs beneath it.
     */
    public String getSetinitLog() {
        if(TaskHelper.isWindows()) {
            return getDefaultSetinitLog(installProperties.getProperty("base.home")).getPath();
        } else {
            return getDefaultSetinitLog(installProperties.getProperty("base.home") + "/install/admin/logs/").getPath();
        }
    }

    /**
     * Returns null when no alt sku is selected, and also when no InstallationContext was created
     * for it; configure creates one for the alt sku it selects.
     */
    public InstallationContext getCurrentContext() {
        if (getAltSku() == null) {
            return null;
        }
        return getInstallContexts().get(getAltSku());
    }

    /**
     * Restores only the state that the command line controls; properties, contexts, tasks and
     * static fields such as silent and uninstall_mode keep their values. setViewClassname(null)
     * does not replace the current view, and its declared exception is ignored because null never
     * triggers class loading.
     */
    public void reset() {
        setChainFile(null);
        setAlwaysOverwrite(false);
        setChainFilePath(null);
        setLanguageCheckSkipped(false);
        setProductVersionCheckingBypassed(false);
        setMaintenanceVersionCheckingSkipped(false);
        try {
            setViewClassname(null);
        } catch (Exception e) {
        }
        setInstallFile(null);
        setChainfileLines(new Vector<String>());
        setAltSkus(new Vector<String>());
        ExtractVJRContentTask.reset();
    }
    
    public void clearController() {
        _defaultController = null;
    }

    public void resetMvsextractTask() {
        MvsextractTask.reset();
    }

    /**
     * Registers itself as the default controller before loading bundles, then calls reset so
     * option state starts out cleared.
     */
    public Controller() {
        _defaultController = this;
        setBundle(new SSNResource(Controller.class));
        setEnBundle(SSNResource.EnglishResource(Controller.class));
        reset();
    }

    /**
     * The parameters are assigned after this() finishes, so they are not yet available during
     * reset.
     */
    public Controller(DeploymentParameters deploymentParameters) {
        this();
        this.deploymentParameters = deploymentParameters;
    }

    /**
     * Constructs a MIT with the specified args.
     * @param args The arguments for the install. How these are interpreted by the MIT depends on the UI selected.
     * @throws Exception
     * @see Controller
     */
    public Controller(String[] args) throws Exception {
        this(args, true);
    }
    /**
     * Constructs a MIT with the specified args.
     * 
     * @param args
     *            The arguments for the install. How these are interpreted by
     *            the MIT depends on the UI selected.
     * @param automaticallyExecute
     *            If true, and running in silent mode, automatically run
     *            installation on construction.
     * @throws Exception
     * @see Controller
     */
    public Controller(String[] args, boolean automaticallyExecute) throws Exception {
        // silent is only known after configure has seen -silent, so automatic execution is decided
        // after setup.
        this();
        setupInstallationForArgs(args);
        if (silent && automaticallyExecute)
            runInstallation();
    }

    /**
     * Does prerequisite verification against any pre-execution scripts
     * 
     * This must be called after the {@link Controller#configure(String[])} step
     * 
     * @see #preExecute()
     */
    public int runPreExecute() {
        // Stops at the first package whose checks fail and returns -1; 0 means every package
        // checked cleanly or was skipped. An exception from any step is logged and also returns
        // -1.
        int numBuildFiles = getAltSkus().size();
        try {
            for (int i = 0; i < numBuildFiles; i++) {
                switchToAltSkuAtIndex(i);
                // check for uninstallable product
                String allowUninstall = getProperty(ALLOW_UNINSTALL);
                // During uninstall a package with AllowUninstall false is skipped entirely instead
                // of failing the run.
                if (uninstall_mode && allowUninstall != null
                        && allowUninstall.equalsIgnoreCase(FALSE)) {
                    continue;
                }
                // check for uninstallable host
                if (getCurrentContext().getUninstallableReason() == null) {
                    // look for installation problems
                    if (!preExecute()) {
                        return -1;
                    }
                }
            }
        } catch (Exception e) {
            logStackTrace(e);
            return -1;
        }
        return 0;
    }

    /**
     * Runs the installation phase.
     * 
     * @return the status of the installation
     */
    public int runInstallation() {
        return runInstallation(null);
    }

    /**
     * Runs the installation phase for the selected PCFS version
     * 
     * @param bitnessPCFS
     * @return the status of the installation
     */
    public int runInstallation(String bitnessPCFS) {
        // Blocks until the execution thread ends and maps its state to a status: -4 when rollback
        // failed, -3 when rolled back, 5 for a warning and 0 for success. Rollback failure is
        // tested first because a failed rollback is also a rolled-back run. Any exception returns
        // -1 and leaves the thread field set.
        try {
            // Static, so the selected PCFS version stays visible to other code after this run
            // ends.
            _selectedPCFSversion = bitnessPCFS;
            setExecutionThread(new ExecutionThread(this, null));
            getExecutionThread().start();

            getExecutionThread().join();

            if (getExecutionThread().isRollbackFailed()) {
                setExecutionThread(null);
                return -4;
            } else if (getExecutionThread().isRolledBack()) {
                setExecutionThread(null);
                return -3;
            } else if (getExecutionThread().isWarning()) {
                setExecutionThread(null);
                return 5;
            }

            setExecutionThread(null);
        } catch (Exception e) {
            logStackTrace(e);
            return -1;
        }
        return 0;
    }

    /**
     * Configures the MIT for subsequent calls to {@link #runPreExecute()} and
     * {@link #runInstallation()}.
     * 
     * @param args
     *            The arguments for the install. How these are interpreted by
     *            the MIT depends on the UI selected.
     * @throws Exception
     */
    public void setupInstallationForArgs(String[] args) throws Exception {
        reset();

        // Only set when none is configured, so a directory chosen earlier with setLogPath is kept.
        if (getLogPath() == null) {
            setLogPath(new File(System.getProperty("SASHome"), DEFAULT_LOG_PATH));
        }
        if (!getLogPath().exists()) {
            getLogPath().mkdirs();
        }

        // Logging is configured before configure so that argument parsing is already written to
        // the timestamped log file.
        configureLogging(args);
        // No alt sku is selected yet in a fresh run, so this value lands in the null-keyed general
        // map that every alt sku falls back to.
        setProperty(SOURCE_LOCATION, getFS().getParent(getInstallAppLocation()));
        // Configure based upon command line arguments.
        configure(args);

        if (getViewClassname() == null && !silent) {
            log.info("View class not specified.");
            setViewClassname("com.ralnoro.tools.installs.it.view.SwingView");
            log.info("Defaulting to SwingView because we are not in silent mode");
        }
        // Silent mode always wins: a view chosen with -view is replaced by the headless view.
        if (silent) {
            setViewClassname("com.ralnoro.tools.installs.it.view.HeadlessView");
            log.warn("Defaulting to HeadlessView because we are in silent mode");
        }

        setSASController(new SASController(this));
        getSASController().initialize();
        log.info("Location of loaded sas.tools.installs.it.jar: " + getInstallAppLocation());
        log.info("Software Version(sas.tools.installs.it.jar): " + getToolVersion());
        BufferedWriter out = null;
        String hotfixID = null, uninstallXML = null;
        // Builds a prerequisite-removal chain only when the first build file is marked as an
        // uninstall; prerequisites found here replace the chain read from disk.
        if (uninstallExists()) {
            try {
                // generate a chain file pointing to any chained prerequisite
                // removals as well as the entry we already know about
                if (getChainFile() != null) {
                    // The map keeps chain file order, so its first key is the first hot fix listed
                    // in the chain; a chain with no hot fix lines makes the index fail, and that
                    // error is reported through improperConfiguration.
                    LinkedHashMap<String, String> refs = referencedHotfixIDs(getChainFilePath(),
                            getPackageDir());
                    hotfixID = (String) refs.keySet().toArray()[0];
                    uninstallXML = refs.get(hotfixID);
                } else {
                    hotfixID = referencedHotfixID(getBuildFileLocation());
                    uninstallXML = getBuildFileLocation();
                }
                List<String> prereqs = getPrerequisiteUninstalls(hotfixID, uninstallXML);
                if (prereqs.size() > 0) {
                    // The prerequisite list becomes the chain lines and is also written to
                    // prereqChain.xml in the package directory, one entry per line, which then
                    // becomes the chain file.
                    setChainfileLines(prereqs);
                    File newChain = new File(getPackageDir(), "prereqChain.xml");

                    out = new BufferedWriter(new FileWriter(newChain));
                    for (String uninstallLine : getChainfileLines()) {
                        out.write(uninstallLine + System.getProperty("line.separator"));
                    }
                    setChainFile(newChain);
                }
            } catch (UninstallsDisabledException f) {
                // proceed as normal
            } catch (Exception e) {
                getView().improperConfiguration(
                        getBundle().messageString("Controller.UninstallDeterminationError"), e);
            } finally {
                if (out != null)
                    out.close();
            }
        }

        // read the chain file and set up each build file listed in it
        if (getChainFile() != null) {
            // Skipped when the prerequisite step already filled the lines, so the generated chain
            // is not read back from disk.
            if (getChainfileLines().size() == 0) {
                FileReader inFile = null;
                BufferedReader in = null;
                log.info("processing chain file:  " + getChainFile());
                try {
                    inFile = new FileReader(getChainFile());
                    in = new BufferedReader(inFile);
                    String line = "";
                    // The inner loop reads until a blank line or end of file, and the outer loop
                    // resumes after a blank line; for lines a, blank, b the result is a and b,
                    // with blank lines dropped.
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
            for (String line : getChainfileLines()) {
                File buildFile = new File(line);
                // A chain line that is not an existing file is taken as relative to the package
                // directory.
                if (!buildFile.isFile() && getPackageDir() != null) {
                    buildFile = new File(getPackageDir(), line);
                }
                if (!buildFile.isFile()) {
                    throw new ConfigurationException("Build file specified in chain file ("
                            + buildFile + ") does not exist");
                }
                File parent = buildFile.getParentFile();
                File productFile = new File(parent, PRODUCT_XML);
                if (!productFile.isFile()) {
                    throw new ConfigurationException("Product information file (" + productFile
                            + ") does not exist");
                }
                // setProductData selects the alt sku found in the product data, so the getAltSku
                // call that follows returns the package just read.
                setProductData(productFile.getAbsolutePath());
                log.info("adding alt sku " + getAltSku()
                        + " to list of installs to process");
                getAltSkus().add(getAltSku());
            }
        } else {
            log.info("no chain file specified.  Install will work from the install.xml directly");
            // Without a chain file the one alt sku is the one configure read from the product
            // data.
            getAltSkus().add(getProperty(Controller.ALT_SKU));
        }

        // For every Alt Sku initialize install metadata and properties
        // location.
        int numAltSkus = getAltSkus().size();
        // Accumulates across packages; each entry is inserted at the front, so the backup chain
        // file written below lists packages in reverse order and is rewritten after each one.
        Vector<String> uninstallLines = new Vector<String>();
        for (int i = 0; i < numAltSkus; i++) {
            initializeInstallAtIndex(i);

            // have to do this setup here since we need other values in the
            // Controller to be set
            if ((getCurrentContext().getUninstallableReason() == null) && !uninstall_mode) {
                if (getBackupRoot() != null
                        && TRUE.equalsIgnoreCase(getProperty(Controller.CREATE_BACKUP_LOC))) {
                    // initializeInstallAtIndex records a null language for each package, in which
                    // case the chain entry is written without a language directory in front.
                    if (getCurrentContext().getInstallLanguages().get(i) != null) {
                        uninstallLines.add(0,
                                getCurrentContext().getInstallLanguages().get(i)
                                        + getFS().separator() + getChainFileEntry());
                    } else
                        uninstallLines.add(0, getChainFileEntry());
                    writeBackupChainFile(uninstallLines);
                }
            }
        }

    }

    /**
     * Reads log4j.properties from the directory holding the jar; FileInputStream throws when the
     * file is absent. Unless -consoleMode is given, appenders A1 and A2 are pointed at the
     * timestamped log files. Runs once per log directory.
     */
    void configureLogging(String[] args) throws FileNotFoundException, IOException {
        if (!_loggingConfigured) {
            Properties properties = new Properties();
            String logProps = new File(this.getInstallAppLocation(), "log4j.properties")
                    .getAbsolutePath();
            InputStream is = null;
            try {
                is = new FileInputStream(logProps);
                if (is == null) {
                    System.out.println("Error loading log4j properties file");
                } else {
                    properties.load(is);
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
            if (getLogPath() != null && !Arrays.asList(args).contains("-consoleMode")) {
                properties.setProperty("log4j.appender.A1", "org.apache.log4j.FileAppender");
                properties.setProperty("log4j.appender.A1.File", getDefaultLog().getPath());
                properties.setProperty("log4j.appender.A2", "org.apache.log4j.FileAppender");
                properties.setProperty("log4j.appender.A2.File",
                        getDefaultNotificationLog().getPath());
            }
            PropertyConfigurator.configure(properties);
            _loggingConfigured = true;
        }
    }

    /**
     * Recovers the removal list from a recorded uninstall command line: a chain option takes
     * priority over a file option, and either form also needs -packageDir. The value class
     * [^-&&[^"]] matches any character other than a hyphen or double quote, so a value stops at
     * the first hyphen or quote; leading quotes are skipped. Returns null when no form matches.
     */
    public Vector<String> getUninstallChainFromInvocation(String originalUninstallInvocation)
            throws Exception {

        // try for chain first
        Pattern p = Pattern
                .compile(".*" + CHAINFILE_OPTION_RE + "\\s\\\"*([^-&&[^\\\"]]*).*", Pattern.DOTALL
                        | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(originalUninstallInvocation);
        Pattern packageDirPattern = Pattern.compile(".*-packageDir"
                + "\\s\\\"*([^-&&[^\\\"]]*).*", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher packageDirMatcher = packageDirPattern.matcher(originalUninstallInvocation);
        if (m.matches() && packageDirMatcher.matches()) {
            // Only one whitespace character may sit between the option and its value in these
            // patterns; because the leading .* is greedy, the last occurrence of an option in the
            // command line is the one used.
            String chainFile = m.group(2).trim();
            String packageDir = packageDirMatcher.group(1);

            LinkedHashMap<String, String> refs = referencedHotfixIDs(chainFile, packageDir);
            String key = (String) refs.keySet().toArray()[0];

            return getPrerequisiteUninstalls(key, refs.get(key));
        } else {
            p = Pattern.compile(".*" + FILE_OPTION_RE + "\\s\\\"*([^-&&[^\\\"]]*).*",
                    Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            m = p.matcher(originalUninstallInvocation);
            if (m.matches() && packageDirMatcher.matches()) {
                String uninstallLine = m.group(2).trim();
                String packageDir = packageDirMatcher.group(1);
                String lineHotfixID = referencedHotfixID(uninstallLine);
                String fullPath = new File(packageDir, uninstallLine).getPath();
                return getPrerequisiteUninstalls(lineHotfixID, fullPath);
            }
            return null;
        }
    }

    /**
     * Opens SASController access for the whole recursive walk and always closes it. Returns the
     * install files to remove in the order they were collected, so earlier entries are removed
     * first.
     */
    public Vector<String> getPrerequisiteUninstalls(String hotfixID, String uninstallXML)
            throws Exception, UninstallsDisabledException {
        Vector<String> hfIDs = new Vector<String>(), installXMLs = new Vector<String>();
        log.info("=============== begin determining prerequisite uninstalls ===============");
        getSASController().getAccess().open();
        try {
            getPrerequisiteUninstalls(hotfixID, uninstallXML, null, hfIDs, installXMLs, 0,
                    new Vector<String>());
        } finally {
            getSASController().getAccess().close();
        }
        log.info("===============  end determining prerequisite uninstalls  ===============");

        return installXMLs;
    }

    /**
     * Recursive step; level only controls the tab indentation in the log. hfIDs and installXMLs
     * are accumulators shared by the whole walk, and the hotfix property map is loaded once from
     * the uninstall XML and passed down.
     */
    public void getPrerequisiteUninstalls(String hotfixID, String uninstallXML,
            HashMap<String, HashMap<String, String>> hotfixProperties, Vector<String> hfIDs,
            Vector<String> installXMLs, int level, Vector<String> visitedChains) throws Exception,
            UninstallsDisabledException {
        StringBuffer indentionBuffer = new StringBuffer();
        for (int i = 0; i < level; i++) {
            indentionBuffer.append("\t");
        }
        String indent = indentionBuffer.toString();
        level++;
        if (hotfixProperties == null) {
            hotfixProperties = hotfixProperties();
        }
        log.info(indent + "processing hot fix " + hotfixID);
        Vector<String> removableHotfixes = getSASController().getRemovableHotfixes(hotfixID,
                hotfixProperties.get(hotfixID).get(TWELVE_BYTE),
                hotfixProperties.get(hotfixID).get(VERSION),
                hotfixProperties.get(hotfixID).get(HOST));
        // Fewer than two removable hot fixes means none is newer; an empty list also tells
        // getUninstallDataUninstalls that a newer maintenance level has replaced this hot fix.
        if (removableHotfixes.size() < 2) {
            // no newer hotfixes, so only this one's uninstall data is needed
            log.info(indent + hotfixID + " has no newer hotfixes");
            getUninstallDataUninstalls(hotfixID, uninstallXML, hotfixProperties, hfIDs,
                    installXMLs, level, visitedChains, removableHotfixes.size() == 0);
        } else {
            // process all hotfixes that haven't yet been processed before
            // starting with the
            // oldest that occurs after the specified one
            Collections.reverse(removableHotfixes);
            log.info(indent + "Processing newer hotfixes for " + hotfixID);
            for (String removableHotfix : removableHotfixes) {
                if (hfIDs.contains(removableHotfix)) {
                    // already processed
                } else if (removableHotfix.equals(hotfixID)) {
                    log.info(indent + " Almost done!  Just need to process the chain!");
                    // The list here has at least two entries, so the last argument is always
                    // false.
                    getUninstallDataUninstalls(hotfixID, null, hotfixProperties, hfIDs, installXMLs,
                            level, visitedChains, removableHotfixes.size() == 0);
                    return;
                } else {
                    // the hotfix hasn't been reached yet, start processing the
                    // the hotfix chain
                    getPrerequisiteUninstalls(removableHotfix, null, hotfixProperties, hfIDs,
                            installXMLs, level, visitedChains);
                }

            }
        }
    }

    /**
     * Finds the recorded uninstall command for the hot fix and follows either its chain file or
     * its single build file. Each hot fix's own build file is added to the results only after the
     * prerequisites named in its chain have been added, and any package whose AllowUninstall is
     * false aborts the walk with UninstallsDisabledException.
     */
    public void getUninstallDataUninstalls(String hotfixID, String uninstallXML,
            HashMap<String, HashMap<String, String>> hotfixProperties, Vector<String> hfIDs,
            Vector<String> installXMLs, int level, Vector<String> visitedChains,
            boolean hotfixIDPreCurrentMaint) throws Exception, UninstallsDisabledException {
        StringBuffer indentionBuffer = new StringBuffer();
        for (int i = 0; i < level; i++) {
            indentionBuffer.append("\t");
        }
        String indent = indentionBuffer.toString();
        String invocation = getSASController().uninstallStringForHotfix(hotfixID);
        // A hot fix with no recorded uninstall command cannot be removed safely, so the whole
        // resolution fails with a localized message.
        if (invocation == null) {
            log.info("Missing data for required uninstall dependency.  Hotfix ID:  " + hotfixID);
            throw new Exception(
                    getBundle().messageString("Controller.MissingUninstall", hotfixID));
        }
        String packageDir = getUninstallOption(invocation, PACKAGEDIR_OPTION_RE);
        String chainFile = getUninstallOption(invocation, CHAINFILE_OPTION_RE);
        if (chainFile != null && packageDir != null) {
            // process the chain
            if (visitedChains.contains(chainFile)) {
                if (!hotfixIDPreCurrentMaint) {
                    if (uninstallXML == null) {
                        uninstallXML = referencedHotfixIDs(chainFile, packageDir).get(hotfixID);
                    }
                    HashMap<String, String> uninstallXMLProperties = propertiesForBuildFile(uninstallXML);
                    String allowUninstall = uninstallXMLProperties.get(ALLOW_UNINSTALL);
                    if (FALSE.equalsIgnoreCase(allowUninstall)) {
                        throw new UninstallsDisabledException();
                    }
                    hfIDs.add(hotfixID);
                    installXMLs.add(uninstallXML);
                }
                return;
            }
            visitedChains.add(chainFile);

            log.info(indent + "processing " + hotfixID + " chain reference:  " + chainFile);
            InputStream is = getFS().getInputStream(chainFile);
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line = null, lineHotfixID = null, lineFile = null;
            try {
            while (in.ready()) {
                line = in.readLine();
                // Chain lines are relative to the package directory recorded in the uninstall
                // command.
                lineFile = new File(packageDir, line).getPath();
                lineHotfixID = referencedHotfixID(lineFile);
                // lines for packages that are not hotfixes have nothing to resolve
                if (lineHotfixID == null) {
                    continue;
                }

                //  a newer maintenance version has been applied, so this hotfix is not removed
                if (hotfixIDPreCurrentMaint && hotfixID.equals(lineHotfixID)) {
                    log.info(indent + "even though " + hotfixID + " is in the path of hotfixes to remove, "
                            + "we will not remove it because a newer maintenance version has been "
                            + "applied to its product");
                    continue;
                } else if (installXMLs.contains(lineFile)) {
                    // already collected
                }

                //  the line for the hotfix itself is added to the results
                else if (lineHotfixID.equals(hotfixID)) {
                    HashMap<String, String> uninstallXMLProperties = propertiesForBuildFile(lineFile);
                    String allowUninstall = uninstallXMLProperties.get(ALLOW_UNINSTALL);
                    if (FALSE.equalsIgnoreCase(allowUninstall)) {
                        throw new UninstallsDisabledException();
                    }

                    log.info(indent + "adding " + lineHotfixID + " uninstall line to returned values");
                    hfIDs.add(lineHotfixID);
                    installXMLs.add(lineFile);
                } else {
                    // Any other hot fix in the chain is a prerequisite and is resolved, with its
                    // own newer hot fixes, before later lines.
                    getPrerequisiteUninstalls(lineHotfixID, lineFile, hotfixProperties, hfIDs,
                            installXMLs, level, visitedChains);
                }

            }
            } finally {
                in.close();
            }
        } else {
            // process the single build file
            String uninstallLine = getUninstallOption(invocation, FILE_OPTION_RE);
            if (uninstallLine != null && packageDir != null) {
                String lineHotfixID = referencedHotfixID(uninstallLine);
                //  a newer maintenance version has been applied, so this hotfix is not removed
                if (hotfixIDPreCurrentMaint) {
                    log.info(indent + "even though " + hotfixID + " is in the path of hotfixes to remove, "
                            + "we will not remove it because a newer maintenance version has been "
                            + "applied to its product");
                    return;
                } else {
                    HashMap<String, String> uninstallXMLProperties = propertiesForBuildFile(uninstallLine);
                    String allowUninstall = uninstallXMLProperties.get(ALLOW_UNINSTALL);
                    if (FALSE.equalsIgnoreCase(allowUninstall)) {
                        throw new UninstallsDisabledException();
                    }
                    log.info(indent + "adding " + uninstallLine + " uninstall line to returned values");
                    hfIDs.add(lineHotfixID);
                    installXMLs.add(uninstallLine);
                }
            }
        }
    }

    /**
     * Extracts the option for the specified invocation using a given regular
     * expression. The invocation must be for a hotfix uninstall
     * 
     * @param invocation
     *            the installed hotfix's uninstall invocation
     * @param option_re
     *            the regular expression representing the given option. If a
     *            match is found within the file, then the consecutive, non
     *            whitespace part of that expression determines the option
     * @return the value of the given property within the uninstall invocation
     */
    String getUninstallOption(String invocation, String option_re) {
        // The value is group 2 and may be quoted; for -packageDir "/opt/pkg dir" -chain c.txt with
        // PACKAGEDIR_OPTION_RE the match is the quoted text, which fixArgumentString turns into
        // /opt/pkg dir. Returns null when the option is absent.
        String re = ".*" + option_re + "\\s+(" + FILE_ARG_RE + ").*";
        Pattern p = Pattern.compile(re, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(invocation);
        String option = null;
        if (m.matches()) {
            option = fixArgumentString(m.group(2));
        }
        return option;
    }

    /**
     * Removes quotes from quoted
     * directory strings
     * 
     * @param argument
     *            The directory or URL argument
     * @return the updated argument
     */
    private String fixArgumentString(String argument) {
        if (argument != null) {
            argument = argument.trim();
            // Quotes are only removed when the value starts with one, and then every quote in it
            // is removed.
            if (argument.startsWith("\"")) {
                argument = argument.replace("\"", "");
            }
        }
        return argument;
    }

    /**
     * Creates a document builder that does not resolve external entities
     */
    private DocumentBuilder newDocumentBuilder() throws Exception {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setExpandEntityReferences(false);
        return builderFactory.newDocumentBuilder();
    }

    /**
     * Reads the installed hotfixes from the uninstall XML
     * 
     * @return the maintenance, version, 12 byte code and host of each
     *         hotfix, keyed by hotfix ID
     * @throws Exception
     */
    public HashMap<String, HashMap<String, String>> hotfixProperties() throws Exception {
        // Expects each hot fix element to sit four levels below the host: its parent supplies the
        // maintenance id, the next ancestor the version id, then the product's twelveByte
        // attribute, then the host id. A hot fix id listed twice keeps the values of the last
        // occurrence.
        DocumentBuilder builder = newDocumentBuilder();
        Document document = builder.parse(getSASController().getUninstallXML());
        String xpathString = "//hotfix";
        XPathFactory factory = XPathFactory.newInstance();
        XPath xPath = factory.newXPath();
        NodeList hotfixes = null;
        hotfixes = (NodeList) xPath.evaluate(xpathString, document, XPathConstants.NODESET);
        HashMap<String, HashMap<String, String>> retval = new HashMap<String, HashMap<String, String>>();
        HashMap<String, String> properties = null;
        for (int i = 0; i < hotfixes.getLength(); i++) {
            properties = new HashMap<String, String>();
            Element hotfixTag = (Element) hotfixes.item(i);
            Element maintenanceLevelTag = (Element) hotfixTag.getParentNode();
            Element versionTag = (Element) maintenanceLevelTag.getParentNode();
            Element productTag = (Element) versionTag.getParentNode();
            Element hostTag = (Element) productTag.getParentNode();
            properties.put(MAINTENANCE, maintenanceLevelTag.getAttribute("id"));
            properties.put(VERSION, versionTag.getAttribute("id"));
            properties.put(TWELVE_BYTE, productTag.getAttribute("twelveByte"));
            properties.put(HOST, hostTag.getAttribute("id"));
            retval.put(hotfixTag.getAttribute("id"), properties);
        }

        return retval;
    }

    public String referencedHotfixID(String installXMLPath) throws Exception {
        DocumentBuilder builder = newDocumentBuilder();
        Document document = builder.parse(installXMLPath);
        String xpathString = "//property[@name='HotFixVersion']";
        XPathFactory factory = XPathFactory.newInstance();
        XPath xPath = factory.newXPath();
        Element target = null;
        // NODE evaluation returns the first matching property in document order, so only one
        // HotFixVersion value is ever reported.
        target = (Element) xPath.evaluate(xpathString, document, XPathConstants.NODE);

        // Build files with no HotFixVersion property are not hot fixes, and callers treat null as
        // "nothing to resolve".
        if (target == null) {
            return null;
        } else
            return target.getAttribute("value");
    }

    /**
     * Maps each hot fix id found in the chain's build files to that file's path, prefixed with the
     * package directory. Insertion order follows the chain, and an id seen again keeps its first
     * position but takes the later path.
     */
    public LinkedHashMap<String, String> referencedHotfixIDs(String chainFile, String packageDir)
            throws Exception {
        LinkedHashMap<String, String> retval = new LinkedHashMap<String, String>();
        log.info("looking up referenced hotfixIDs for chain " + chainFile);
        InputStream is = getFS().getInputStream(chainFile);
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String line = null;

        try {
        while (in.ready()) {
            // Uses the same blank-line reading scheme as setupInstallationForArgs, except that
            // each line is prefixed with the package directory before it is tested.
            line = packageDir + File.separator + in.readLine();
            while (line != null && line.length() > 0) {

                String hotfixID = referencedHotfixID(line);
                if (hotfixID != null)
                    retval.put(hotfixID, line);

                line = in.readLine();
                if (line != null && line.length() > 0) {
                    line = packageDir + File.separator + line;
                }
            }
        }
        } finally {
            in.close();
        }
        return retval;
    }

    /**
     * Only the first build file counts: the first line of the chain file, or the build file
     * itself. True only when that file's uninstall property equals true in any case.
     */
    public boolean uninstallExists() throws Exception {
        // for this purpose, only worry about the in-place uninstall
        String buildLocation = null;
        if (getChainFilePath() != null) {
            InputStream is = getFS().getInputStream(getChainFilePath());
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            try {
                buildLocation = in.readLine();
            } finally {
                in.close();
            }
        } else {
            buildLocation = getBuildFileLocation();
        }

        String fullBuildLocation = buildLocation;
        // if not a full path, then treat it as relative to the package directory
        if (!new File(fullBuildLocation).exists() && getPackageDir() != null) {
            fullBuildLocation = new File(getPackageDir(), buildLocation).getPath();
        }
        String uninstallValue = propertiesForBuildFile(fullBuildLocation).get("uninstall");
        if (uninstallValue == null) {
            return false;
        }
        if (uninstallValue.equalsIgnoreCase("true"))
            return true;
        return false;
    }

    /**
     * the properties noted in an install.xml file; none are read at present,
     * so the returned map is empty
     * 
     * @param buildFilePath
     *            the location of the install.xml file
     * @return a map representing the properties of the install.xml file
     * @throws Exception
     */
    public HashMap<String, String> propertiesForBuildFile(String buildFilePath) throws Exception {
        // With this map empty, callers see null for every key, so AllowUninstall checks pass and
        // uninstallExists reports false.
        HashMap<String, String> retval = new HashMap<String, String>();

        return retval;
    }

    /**
     * 
     * @param key
     *            A key for the given property (not case sensitive)
     * @return the property value for the current build of the property
     */
    public String getProperty(String key) {
        return getProperty(getAltSku(), key);
    }

    /**
     * 
     * @param altSku
     *            the specific package for which we are retrieving the property
     * @param key
     *            A key for the given property (not case sensitive)
     * @return the property value for the current build of the property
     */
    public String getProperty(String altSku, String key) {
        // Looks up the lowercased key in the alt sku's map, then the null-keyed general map, then
        // the prefix extensions below. Asking for an unknown alt sku creates an empty map for it
        // as a side effect. For example install_sdw.log.path returns the sdw.log.path install
        // property.
        Map<String, String> propertyHelper = getPropertyHelpers().get(altSku);
        if (propertyHelper == null) {
            propertyHelper = new HashMap<String, String>();
            getPropertyHelpers().put(altSku, propertyHelper);
        }
        String value =  propertyHelper.get(key.toLowerCase());
        if (value == null) {
            // also check the general property helper for info
            propertyHelper = getPropertyHelpers().get(null);
            if (propertyHelper != null) {
                value = propertyHelper.get(key.toLowerCase());
            }
        }
        if (value == null) {
            // check install property extensions
            if (key.startsWith("install_")) {
                key = key.toLowerCase().replaceFirst("^install_", "");
                value = installProperties.getProperty(key);
            }
            // check system property extensions
            if (value == null && key.startsWith("system_")) {
                // Environment variable names keep their case; only the prefix is removed.
                key = key.replaceFirst("^system_", "");
                value = System.getenv().get(key);
            }
            // check java property extensions
            if (value == null && key.startsWith("java_")) {
                key = key.toLowerCase().replaceFirst("^java_", "");
                value = System.getProperty(key);
            }
            // check string property extensions
            if (value == null && key.startsWith("string_")) {
                key = key.replaceFirst("^string_", "");
                // Values from the resource bundle may contain ${ProductVersion}, which is filled
                // from the current alt sku's ProductVersion property.
                value = getBundle().messageString(key);
                if (value.contains("ProductVersion")) {
                    value = value.replace("${ProductVersion}", getProperty("ProductVersion"));
                }
            }
            // check product home extensions
            if (value == null && key.startsWith("home_")) {
                // home_abc looks up abcHome in the static product home map, then the destination
                // of the deployment package named abc; only a warning is logged when neither gives
                // a value.
                key = key.replaceFirst("^home_", "");
                value = getProductHomeInfo().get(key.concat("Home"));
                if((value == null) && (deploymentParameters != null)) {
                    DeploymentPackage pkg = deploymentParameters.getProductPackage(key);
                    if (pkg != null) {
                        value = pkg.getDestination();
                    }
                }
                if(value == null) {
                    log.warn("Destination for " + key + " not found");
                }
            }
            // check jmp property extensions
            if (value == null && key.startsWith("jmp_")) {
                // On Windows XP the all-users profile has Application Data appended; elsewhere the
                // variable is used as it is.
                if(System.getProperty("os.name").contains("Windows XP"))
                    value = getFS().append(System.getenv().get("ALLUSERSPROFILE"), "Application Data");
                else
                    value = System.getenv().get("ALLUSERSPROFILE");
            }
        }
        return value;
    }

    /**
     * sets a property on the current altsku that is to be processed. the
     * property is not case sensitive
     * 
     * @param key
     *            A key for the given property (not case sensitive)
     * @param value
     *            A value to set for the given key
     */
    public void setPropertyForAltSku(String key, String value, String altSku) {
        // Keys are stored lowercased, which is what makes getProperty case-insensitive; a null alt
        // sku writes to the general map that every alt sku falls back to.
        Map<String, String> propertyHelper = getPropertyHelpers().get(altSku);
        if (propertyHelper == null) {
            propertyHelper = new HashMap<String, String>();
            getPropertyHelpers().put(altSku, propertyHelper);
        }
        propertyHelper.put(key.toLowerCase(), value);
    }

    public void setProperty(String key, String value) {
        setPropertyForAltSku(key, value, getAltSku());
    }

    /**
     * @return the known product home locations, keyed by product home key
     */
    public HashMap<String,String> getProductHomeInfo() {
        return _productHomeInfo;
    }
    
    /**
     * Selects the alt sku at index and prepares everything executeScript needs. The order matters:
     * deployment data sets ProductHome before the backup root is derived from it, and tasks must
     * be loaded before someTaskApplies can test them. Packages that fail the SASController check,
     * cannot be removed, or have no task for this host return early, and only the rest are added
     * to getAllInstallAltskus.
     */
    public void initializeInstallAtIndex(int index) throws Exception {
        // switch to the alt sku at this index
        setAltSku(getAltSkus().get(index));

        // pull out the general build information
        File installFile = new File(getProperty(INITIAL_INSTALL_LOCATION));
        log.info("initializing install file:  " + installFile);
        setInstallFile(installFile);
        if (getChainfileLines().size() > 0 && (index <= getChainfileLines().size())) {
            setChainFileEntry(getChainfileLines().get(index));
        }

        setDeploymentData();
        // For z/OS hosts the high level qualifier is recorded as the host-specific home, unless an
        // earlier package already recorded one.
        if(!_productHomeInfo.containsKey(buildHostHomeKey())) {
            if (isHostMVS()) {
                _productHomeInfo.put(buildHostHomeKey(), getProperty("zos.high.level.qualifier"));
            } else if (isHostZ64()) {
                _productHomeInfo.put(buildHostHomeKey(), getProperty("z64.high.level.qualifier"));
            }
        }
        String language = null;

        // Lookups are lowercased, so installCleanup's SASHOME lookup finds this value.
        setProperty("SASHome", System.getProperty("SASHome"));

        getCurrentContext().getInstallLanguages().add(language);

        // set ProvideAuditLogs
        if ("mvs".equalsIgnoreCase(getHost()) || "z64".equalsIgnoreCase(getHost()))
            if(getProperty("HostMultiPlatform")!= null){
                setProperty(PROVIDE_AUDIT_LOGS, TRUE);
                setProperty(CREATE_BACKUP_LOC, TRUE);
            }else{
                setProperty(PROVIDE_AUDIT_LOGS, FALSE);
                setProperty(CREATE_BACKUP_LOC, FALSE);
            }
        else {
            setProperty(PROVIDE_AUDIT_LOGS, TRUE);
            setProperty(CREATE_BACKUP_LOC, TRUE);
        }
        // Missing product name, version or host is reported to the view rather than thrown here.
        if (getProperty(PRODUCT_NAME) == null) {
            String data = _bundle.messageString("Controller.MissingProductName");
            getView().improperConfiguration(data, null);
        }

        if (getProperty(PRODUCT_VERSION) == null) {
            String data = _bundle.messageString("Controller.MissingProductVersion");
            getView().improperConfiguration(data, null);
        }

        if (getHost() == null) {
            String data = _bundle.messageString("Controller.MissingHost");
            getView().improperConfiguration(data, null);
        }

        // set uninstallProvided
        if (getProperty("uninstallProvided") != null
                && getProperty("uninstallProvided").equalsIgnoreCase("true")) {
            // Normalizes any case of true to the lowercase string.
            setProperty("uninstallProvided", "true");
        }

        // run the pre-execute checks for this alt sku
        switchToAltSkuAtIndex(index);
        if (getSASController().preExecute(index)) {
            String allowUninstall = getProperty(Controller.ALLOW_UNINSTALL);
            if ((uninstall_mode && (allowUninstall != null))
                    && allowUninstall.equalsIgnoreCase(FALSE)) {
                log.info("skipping " + installFile + " because uninstall isn't allowed");
                getCurrentContext().setUninstallableReason(
                        getBundle().messageString("Controller.RemovalNotAllowed"));
                return;
            }
            // The backup root is <ProductHome>/installs/<package id>. Without a product home,
            // ProductHome becomes <SASHome>/<12ByteCode> and the backup root is
            // <ProductHome>/.backup/<package id>; for example product P on host lax at version
            // 9.4, maintenance 2, gives the id P_lax_9.4_M2.
            if (getProductHome() != null) {
                String productHome = getFS().getAbsolutePath(getProductHome());
                setProperty("BackupRoot", getFS().append(productHome, "installs",
                        getPackageIdentifier()));
            } else {
                setProperty("ProductHome", System.getProperty("SASHome") + File.separator
                        + getProperty(Controller.TWELVE_BYTE_CODE));
                setProperty("BackupRoot", getFS().append(getProductHome(), ".backup",getPackageIdentifier()));
            }
            loadInstall();

            if (!someTaskApplies()) {
                getCurrentContext().setUninstallableReason(
                        getBundle().messageString("Controller.WrongHost"));
                return;
            }
            String pal = getProperty(PROVIDE_AUDIT_LOGS);
            if (pal != null && pal.equalsIgnoreCase("true")) {
                // The same audit logger listens to both setup and progress events of this package.
                getCurrentContext().setAuditLogger(new AuditLogger(this));
                getCurrentContext().addSetupListener(getAuditLogger());
                getCurrentContext().addProgressListener(getAuditLogger());
            }
            initializePlugins();
            getAllInstallAltskus().add(getAltSku());
            log.info(installFile + " initializion complete");
        }
    }

    public AuditLogger getAuditLogger() {
        return getCurrentContext().getAuditLogger();
    }

    public NotificationHandler getNotifier() {
        return NotificationHandler.defaultHandler();
    }

    /**
     * True for z/OS hosts that are not multi-platform, the same test as isMvsMVAInstall.
     */
    public boolean isRegistryUpdateByScript() {
        // For multi-platform install, registry is being updated by normal
        // install tasks.
        return isZosHost() && getProperty("HostMultiPlatform") == null;
    }

    /**
     * Runs after every package has executed. Queued tasks run in the order the queue yields them,
     * with the alt sku switched to each task's own so its property lookups resolve correctly, and
     * the first non-zero status is returned at once. Uninstall metadata is then written for every
     * initialized alt sku. log4j is shut down in every case, so nothing logged afterwards reaches
     * the log files.
     */
    public int postProcess() {
        try {
            int retval = 0;

            // copy the java extension config into SAS Home
            String src = Utils.joinPath(getInstallAppLocation(), "sas.java.ext.config");
            String dest = Utils.joinPath(System.getProperty("SASHome"), "sas.java.ext.config");
            log.info("copying " + src + " to " + dest);
            getFS().copyFile(src, dest);
            log.info("Post processing across alt-skus: " + getPostProcessingQueue());

            ProcessingTask task;
            while ((task = getPostProcessingQueue().poll()) != null) {
                if (task.getInstance() instanceof InstallationTask) {
                    InstallationTask installTask = (InstallationTask) task.getInstance();
                    setAltSku(installTask.getAltsku());
                }
                retval = task.invoke();
                if (retval != 0) {
                    log.info("returning " + retval + " since post-processing task had non-zero "
                            + "return status");
                    return retval;
                }
            }
            log.info("Multi-alt-sku post processing complete.  Updating deployment registry "
                    + "with new maintenance levels");
            for (String altSku : getAllInstallAltskus()) {
                log.info("switching context to " + altSku);
                setAltSku(altSku);
                getCurrentContext()
                        .serializeUninstallMetadata(getInstallTasksPerAltSku().get(getAltSku()));
            }
            log.info("all installs complete.  Returning 0");
            return 0;
        } catch (Exception e) {
            logStackTrace(e);
            return -1;
        } finally {
            LogManager.shutdown();
        }
    }
    
    /*
     * Copies the IT log to the SDW logs directory
     */
    public void copyITLogFileToSDWPath() {
        // log4j is shut down first so the log file is complete before it is copied. The copy is
        // named from the first 22 characters of the log name plus _install.log or _uninstall.log,
        // and only the last directory level of sdw.log.path is created if missing.
        try {
            LogManager.shutdown();
            if (this.isUninstall()) {
                File itUninstallLogFile = new File(getDefaultLog().getPath());
                String itUninstallLogFileName = appendTaskNameInLogFileName(
                        itUninstallLogFile.getName(), false);
                File sdwUninstallLogPath = new File(
                        installProperties.getProperty("sdw.log.path"));
                if (!sdwUninstallLogPath.isDirectory()) {
                    sdwUninstallLogPath.mkdir();
                }
                File itUninstallLogFileinSDW = new File(sdwUninstallLogPath,
                        itUninstallLogFileName);
                getFS().copyFile(itUninstallLogFile, itUninstallLogFileinSDW);
            } else {
                File itLogFile = new File(getDefaultLog().getPath());
                String itLogFileName = appendTaskNameInLogFileName(itLogFile.getName(), true);
                File sdwInstallLogPath = new File(
                        installProperties.getProperty("sdw.log.path"));
                if (!sdwInstallLogPath.isDirectory()) {
                    sdwInstallLogPath.mkdir();
                }
                File itLogFileinSDW = new File(sdwInstallLogPath, itLogFileName);
                getFS().copyFile(itLogFile, itLogFileinSDW);
            }
        } catch (Exception e) {
            logStackTrace(e);
        }
    }

    public ProcessingQueue getPostProcessingQueue() {
        return postProcessingQueue;
    }

    /**
     * Case-insensitive: W32 maps to win, PRT maps to the suffix of the machine running the tool,
     * and any other value is returned lowercased.
     */
    public String interpretHost(String hostValueInInstallFile) {
        if (!hostValueInInstallFile.equalsIgnoreCase("PRT")) {
            // W32 packages install on the win host
            if (hostValueInInstallFile.equalsIgnoreCase("W32")) {
                return "win";
            }
            return hostValueInInstallFile.toLowerCase();
        }
        return TaskHelper.getOS_Suffix();
    }

    /**
     * Need to call before processing each buildfile.
     * 
     * @param index
     */
    public void switchToAltSkuAtIndex(int index) throws Exception {
        // Alt skus are assumed to have been loaded already; an index outside the list throws.
        setAltSku(getAltSkus().get(index));
    }

    /**
     * On MVS the same object is also given to MvsextractTask, whose copy getInstallLocation reads.
     */
    public static void setInstallProperties(Properties properties) {
        if (TaskHelper.getOS() == TaskHelper.OS_MVS) {
            MvsextractTask.setInstallProperties(properties);
        }
        installProperties = properties;
    }

    /**
     * @return true if there are chained builds to be installed
     */
    public boolean isChainedInstall() {
        return getChainFile() != null;
    }

    /**
     * Returns the location where the product will be installed. For z/OS
     * installs that are not multi-platform this is the high level qualifier
     * from the install properties; otherwise it is the product home.
     * 
     * @return java.lang.String
     */
    public String getInstallLocation() {
        // The high level qualifiers are read from the properties MvsextractTask holds.
        if("mvs".equalsIgnoreCase(getHost()) && (getProperty("HostMultiPlatform") == null))
            return MvsextractTask.installProperties.getProperty("zos.high.level.qualifier");
        else if("z64".equalsIgnoreCase(getHost()) && (getProperty("HostMultiPlatform") == null)) {
            String loc = MvsextractTask.installProperties.getProperty("z64.high.level.qualifier");
            // fall back to the z/OS high level qualifier
            if(loc == null)
                loc = MvsextractTask.installProperties.getProperty("zos.high.level.qualifier");
            return loc;
        }
        return getProductHome();
    }

    /**
     * @return true if the interface is looking at a hot fix
     */
    public boolean isHotfix() {
        // hot fixes are identified by the HotFixVersion property
        return getProperty(Controller.HOTFIX_VERSION) != null;
    }

    /**
     * A hot fix is never maintenance; otherwise MaintVersion must parse as an integer above 0, and
     * a missing or non-numeric value makes parseInt throw.
     */
    public boolean isMaintenance() {
        boolean isMaint = !isHotfix();
        if (isMaint) {
            isMaint = Integer.parseInt(getProperty(Controller.MAINTENANCE_VERSION)) > 0;
        }
        return isMaint;
    }

    /**
     * @return true if the interface is looking at an uninstall
     */
    public boolean isUninstall() {
        // Exact, case-sensitive match; setInstallData writes the TRUE or FALSE constants.
        return TRUE.equals(getProperty("uninstall"));
    }

    /**
     * @return true if the interface is looking at srwonly
     */
    public boolean isSrwonly() {
        return TRUE.equalsIgnoreCase(installProperties.getProperty(SRWONLY));
    }

    /**
     * <BackupRoot>/SASHome, with the product language as one more level when it is set.
     */
    public String getBackupRootDirectory() {
        if (getProperty(PRODUCT_LANGUAGE) != null) {
            return getFS().append(getBackupRoot(), "SASHome", getProperty(PRODUCT_LANGUAGE));
        } else {
            return getFS().append(getBackupRoot(), "SASHome");
        }
    }

    /**
     * Generates the backup path for a location. Locations within SAS Home are
     * placed relative to SAS Home in the backup root, Windows drive paths
     * under a drive_ directory, and any other location by its full path.
     * 
     * @param location
     *            the absolute location of the file to be stored
     * @param createParents
     *            true if we should try to create non-extant parents
     * @return the destination where that file should be stored, relative to the
     *         backup root
     */
    public String getBackupDestination(String location, boolean createParents) {
        // Paths are canonicalized first so symbolic links and dot segments cannot hide a location
        // inside SAS Home; a failure to canonicalize becomes an unrecoverable InstallException.
        String retval = null;
        String canonicalLocation = null;
        String canonicalSASHome = null;
        try {
            canonicalLocation = getFS().getCanonicalPath(location);
            canonicalSASHome = getFS().getCanonicalPath(System.getProperty("SASHome"));
        } catch (Exception e) {
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, _bundle.messageString(
                    "Controller.BackupCreationFailure", location),
                    "Failure determining backup destination " + location, e);
        }

        // The canonical location must lie in SAS Home, whole directory names compared. For example, with SAS Home
        // "/opt/sashome", the location "/opt/sashome/foo/bar" becomes BackupRoot/SASHome/foo/bar,
        // with the product language inserted after SASHome when one is set.
        if (new File(canonicalLocation).toPath().startsWith(canonicalSASHome)) {
            // copy over the remainder of the url from SAS Home
            String postfix = canonicalLocation.substring(canonicalSASHome.length(),
                    canonicalLocation.length());
            if (postfix.startsWith("/") || postfix.startsWith("\\")){
                postfix = postfix.substring(1, postfix.length());
            }
            if (getProperty(Controller.PRODUCT_LANGUAGE) != null){
                retval = getFS().append(getBackupRoot(), "SASHome", getProperty(Controller.PRODUCT_LANGUAGE), postfix);
            } else {
                retval = getFS().append(getBackupRoot(), "SASHome", postfix);
            }
        } else if (location.matches("^[a-zA-Z]:\\\\.*")) {
            // copy over drive letter and subsequent path
            if (getProperty(Controller.PRODUCT_LANGUAGE) != null)
                retval = getFS().append(getBackupRoot(),
                        "drive_" + location.substring(0, 1),
                        getProperty(Controller.PRODUCT_LANGUAGE),
                        location.substring(3, location.length()));
            else
                retval = getFS().append(getBackupRoot(),
                        "drive_" + location.substring(0, 1),
                        location.substring(3, location.length()));
        } else {
            // just copy over the whole location except the initial slash
            String postfix = location;
            if (postfix.startsWith("/") || postfix.startsWith("\\")){
                postfix = postfix.substring(1, postfix.length());
            }
            if (getProperty(Controller.PRODUCT_LANGUAGE) != null){
                retval = getFS().append(getBackupRoot(), getProperty(Controller.PRODUCT_LANGUAGE), postfix);
            } else {
                retval = getFS().append(getBackupRoot(), postfix);
            }
        }
        // For a directory the backup directory itself is created; for a file only its parent is. A
        // failed mkdirs is unrecoverable.
        if (createParents && !getFS().exists(retval)) {
            if (getFS().isDirectory(location)) {
                // this is a directory, make suggested directory structure
                if (!getFS().mkdirs(retval)) {
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, _bundle
                            .messageString("Controller.BackupCreationFailure", retval),
                            "Failure creating backup directory at " + retval, null);
                }
            } else if (!getFS().exists(getFS().getParent(retval))) {
                // this is a file
                if (!getFS().mkdirs(getFS().getParent(retval))) {
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, _bundle
                            .messageString("Controller.BackupCreationFailure", retval),
                            "Failure creating backup directory at " + retval, null);
                }
            }
        }
        return retval;
    }

    /**
     * Returns null when there is neither a product language nor a chain entry. With a chain entry,
     * an entry naming an existing file gives that file's parent; otherwise the result is the
     * parent of <BackupRoot>/Metadata/<entry>, for example en/hf/install.xml gives Metadata/en/hf.
     * This directory is created when missing.
     */
    public String metadataBackupDirectory() {
        String uninstallData = null;
        String metadataPath = getFS().append(getBackupRoot(), "Metadata");
        if (getProperty(Controller.PRODUCT_LANGUAGE) != null)
            uninstallData = getFS().append(metadataPath, getProperty(Controller.PRODUCT_LANGUAGE));
        String chainFileEntry = getChainFileEntry();
        if (chainFileEntry != null) {
            if (new File(chainFileEntry).exists()) {
                uninstallData = getFS().getParent(chainFileEntry);
            } else {
                uninstallData = getFS().getParent(
                        getFS().append(metadataPath, getChainFileEntry()));
            }
            if (!getFS().exists(uninstallData)) {
                // create the metadata directory if it doesn't exist yet
                if (!getFS().mkdirs(uninstallData)) {
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, _bundle
                            .messageString("Controller.DirectoryCreationError", uninstallData),
                            "Error creating directory:  " + uninstallData, null);
                }
            }
        }
        return uninstallData;
    }

    /**
     * Sets up the backup location: creates the backup directories, copies the
     * install file and product data there, writes the deployment data and
     * archives the package information
     * 
     * @throws Exception
     */
    public void setupBackup(String chainFileLine) throws Exception {
        // see if we even care to back up this location
        if (FALSE.equalsIgnoreCase(getProperty(Controller.CREATE_BACKUP_LOC))) {
            // Packages that do not create a backup location need no uninstall metadata.
            return;
        }
        String backupFile = getFS().getAbsolutePath(getBackupRoot());
        String language = getProperty(Controller.PRODUCT_LANGUAGE);

        // hot fixes also back up files located within SAS Home
        if (isHotfix()) {// Creating backup location for files in SASHome
            // Only hot fixes get a SASHome backup directory here; a failure to create it or the
            // metadata directory is reported through the view's setupFailure instead of being
            // thrown.
            String backupSASHome = getFS().append(backupFile, "SASHome", language);
            if (!getFS().isDirectory(backupSASHome)) {
                if (!getFS().mkdirs(backupSASHome)) {
                    getView().setupFailure(
                            _bundle.messageString("Controller.BackupCreationFailure"), null);
                }
            }
            log.info("Created backup directory for files located within SAS Home:  " + backupSASHome);
        }
        String backupMetadata = getFS().append(backupFile, "Metadata", language);
        if (!getFS().isDirectory(backupMetadata)) {
            if (!getFS().mkdirs(backupMetadata)) {
                getView().setupFailure(_bundle.messageString("Controller.BackupCreationFailure"),
                        null);
            }
        }
        log.info("Created backup directory for install metadata:  " + backupMetadata);

        // copy over the install file
        String backup = backupMetadata;
        // suffix the individual backup metadata location based on what
        // we're currently looking to copy into the install file directory
        if (chainFileLine == null) {
            // the build file is the top level build file.  There will be no chain file here
            Vector<String> dirComponents = new Vector<String>(Arrays.asList(getBuildFileLocation()
                    .split("/|\\\\")));
            // For a top-level build file only the file name is kept, split on either separator;
            // /pkg/a/install.xml gives Metadata/<language>/install.xml.
            backup = getFS().append(backup,
                    dirComponents.get(dirComponents.size() - 1));
        } else {
            // the backup metadata file location follows the chain file line
            backup = getFS().append(backup, chainFileLine);
            String parent = getFS().getParent(backup);
            if (!getFS().isDirectory(parent) && !getFS().mkdirs(parent)) {
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, _bundle
                        .messageString("Controller.UninstallSetupError"),
                        "Error setting up uninstall tooling", null);
            }
        }

        log.info("copying " + getInstallFile().getAbsolutePath() + " to " + backupMetadata);
        File uninstallMetadata = new File(backup);
        // Recording the copy location in the context ties this package's uninstall metadata to the
        // backup copy of its install file.
        getCurrentContext().setUninstallMetadata(uninstallMetadata);
        getFS().copyFile(getInstallFile(), uninstallMetadata);
        if(getProductDataPath() != null){
            backup = getFS().append(backupMetadata, new File(getProductDataPath()).getName());
            log.info("copying " + getProductDataPath() + " to " + backup);
            getFS().copyFile(getProductDataPath(), backup); 
        }

        // marshal the deployment data and store it in the backup metadata location
        backup = getFS().append(backupMetadata, new File(getDeploymentDataPath()).getName());
        log.info("Marshalling deployment.xml to " + backup);
        FileWriter fw = new FileWriter(backup);
        try {
            // Deployment data is marshalled from the context instead of being copied, so
            // destination values rewritten by setDeploymentData are kept.
            SchemaUtils.marshalDeploymentXml(getCurrentContext().getDeployment(), fw);
        } finally {
            fw.close();
        }

        String destination = null;
        String docBackupDir = null;
        // setup to store the package information for documentation and
        // potential uninstallation purposes
        if (chainFileLine == null) {
            // store in the backup metadata directory
            docBackupDir = backupMetadata;
        } else {
            // the new backup location is always made relative to the language
            // in the chain file
            String chainFilePath = new File(chainFileLine).getParent();
            // For chained packages the package information goes under the chain line's directory
            // inside the backup root.
            docBackupDir = getFS().append(backupFile, chainFilePath, "Metadata", language);
            if (!getFS().isDirectory(docBackupDir)) {
                if (!getFS().mkdirs(docBackupDir)) {
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, _bundle
                            .messageString("Controller.UninstallSetupError"),
                            "Error setting up uninstall tooling.", null);
                }
            }
        }
        // archive the first info*.properties file of the package directory
        String[] docs = getFS().getChildren(getPackageDir());
        String packageFile = null;
        // Only the first info*.properties file that copies successfully is kept, in the order
        // getChildren lists them; after a failed copy the next candidate is tried.
        for (int i = 0; i < docs.length; i++) {
            packageFile = getFS().append(getPackageDir(), docs[i]);
            if (!getFS().isDirectory(packageFile) && docs[i].startsWith("info")
                    && docs[i].endsWith(".properties")) {
                destination = getFS().append(docBackupDir, docs[i]);
                try {
                    getFS().copyFile(packageFile, destination);
                    log.info("Archived package information for uninstallation purposes:  "
                            + destination);
                    return;
                } catch (Exception e) {
                    getView().setupFailure(
                            _bundle.messageString("Controller.MITCopyFailure", packageFile,
                                    destination), e);
                }
            }
        }
    }

    /**
     * The script runs the Cleaner class from a jar in backupDir with the java binary under
     * JREHOME. Windows gets cleanup.bat with quoted paths, Unix and MVS get cleanup.sh with
     * unquoted paths, and any other OS gets no script.
     */
    private void writeCleanupScript(String backupDir) {
        String scriptFile = null;
        String javaLoc = getProperty("JREHOME");
        javaLoc = Utils.joinPath(javaLoc, "bin", "java");

        String jarFile = Utils.joinPath(backupDir, "sas.tools.installs.it.jar");

        Writer writer = null;
        String script = null;
        if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS) {
            scriptFile = Utils.joinPath(backupDir, "cleanup.bat");
            script = "\"" + javaLoc + "\" -cp \"" + jarFile
                    + "\" com.ralnoro.tools.installs.it.cleaner.Cleaner";
        } else if (!(TaskHelper.isUnix() || TaskHelper.getOS() == TaskHelper.OS_MVS)) {
            log.info("Cleanup script not supported unless Windows or Unix");
            return;
        } else {
            scriptFile = Utils.joinPath(backupDir, "cleanup.sh");
            script = javaLoc + " -cp " + jarFile + " com.ralnoro.tools.installs.it.cleaner.Cleaner";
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

        // Only the shell script needs its mode changed; a failure is logged and the script is
        // still kept.
        if (TaskHelper.isUnix() || TaskHelper.getOS() == TaskHelper.OS_MVS) {
            try {
                DiskInfoAPI.SetOctalFileMode(scriptFile, 755);
            } catch (Exception e) {
                log.error("Error changing cleanup script permissions: " + scriptFile, e);
            }
        }

        log.info("Created cleanup script:  " + scriptFile);
    }
    
    /**
     * Writes the lines to <BackupRoot>/Metadata/<chain file name>, each ending in the platform
     * line separator. The file is overwritten on each call, so the last call wins; nothing is
     * written without a chain file, and write errors go to the view.
     */
    public void writeBackupChainFile(Vector<String> installLines) throws Exception {
        if (getChainFile() != null) {
            String destinationChainFile = getFS().append(getBackupRoot(), "Metadata", getChainFile().getName());
            Writer output = null;
            try {
                output = new BufferedWriter(new OutputStreamWriter(getFS().getOutputStream(destinationChainFile)));
                for (String line : installLines) {
                    output.write(line + System.getProperty("line.separator"));
                }
            } catch (IOException e) {
                log.error("Error moving " + getChainFilePath() + " to " + destinationChainFile + " while preserving the install tool "
                        + "data for rollbacks", e);
                getView().setupFailure(_bundle.messageString("Controller.MITDataCopyFailure", getChainFilePath(), destinationChainFile), e);
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    log.error("Error moving " + getChainFilePath() + " to " + destinationChainFile + " while preserving the install tool "
                            + "data for rollbacks", e);
                    getView().setupFailure(
                            _bundle.messageString("Controller.MITDataCopyFailure", getChainFilePath(), destinationChainFile), e);
                }

            }
            log.info("Archived chain file for uninstallation purposes:  " + destinationChainFile);
        }

    }

    /**
     * configure the installation to an application.
     * 
     * @param args
     *            the args array to the application
     */
    public void configure(String[] args) throws ConfigurationException {
        // Options are matched without case, and an option that takes a value uses the next
        // argument; a missing value becomes a ConfigurationException. Any other -name value pair
        // becomes the Java system property name, so -sdw.log.path /tmp/x sets sdw.log.path; an
        // unknown option without a value is ignored. After the loop the install file is checked
        // and the product data, host override and operating mode are applied.
        log.info("Configuring with arguments " + Arrays.asList(args));
        File payloadDir = null;
        File installXML = null;
        String productData = null;
        String sidProperty = null, platformProperty = null, scConsumerProperty = null;

        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equalsIgnoreCase("-chainFile")) {
                try {
                    // The chain file is relative to the package directory only when an install
                    // file is already set; reset clears it, so in a fresh run the name is used as
                    // given.
                    if (getInstallFile() != null && getPackageDir() != null) {
                        setChainFile(new File(getPackageDir(), args[i + 1]));
                    } else {
                        setChainFile(new File(args[i + 1]));
                    }
                    i++;
                } catch (Exception e) {
                    throw new ConfigurationException(
                            "You must specify a filename when using the -chainFile argument");
                }
            } else if (arg.equalsIgnoreCase("-release")) {
                try {
                    System.setProperty("MajorRelease", args[i + 1]);
                    i++;
                } catch (Exception e) {
                    throw new ConfigurationException(
                            "You must specify a release value when using the -release argument");
                }
            } else if (arg.equalsIgnoreCase("-vjrhome")) {
                try {
                    System.setProperty("VJRHome", args[i + 1]);
                    setProperty("VJRHome", args[i + 1]);
                    i++;
                } catch (Exception e) {
                    throw new ConfigurationException(
                            "You must specify a value when using the -vjrhome argument");
                }
            } else if (arg.equalsIgnoreCase("-chain")) {
                try {
                    setChainFile(new File(args[i + 1]));
                    i++;
                } catch (Exception e) {
                    throw new ConfigurationException(
                            "You must specify a filename when using the -chain argument");
                }
            } else if (arg.equalsIgnoreCase("-bypassVersionCheck")) {
                setProductVersionCheckingBypassed(true);
            } else if (arg.equalsIgnoreCase("-skipVersionCheck")) {
                setMaintenanceVersionCheckingSkipped(true);
            } else if (arg.equalsIgnoreCase("-alwaysOverwrite")) {
                // -alwaysOverwrite also skips maintenance version checks, while
                // -skipFileVersionCheck only turns on overwriting.
                setAlwaysOverwrite(true);
                setMaintenanceVersionCheckingSkipped(true);
            } else if (arg.equalsIgnoreCase("-skipFileVersionCheck")) {
                setAlwaysOverwrite(true);
            } else if (arg.equalsIgnoreCase("-skipLanguageCheck")) {
                setLanguageCheckSkipped(true);
            } else if (arg.equalsIgnoreCase("-view")) {
                try {
                    setViewClassname(args[i + 1]);
                    i++;
                } catch (Exception e) {
                    throw new ConfigurationException(
                            "You must specify a classname when using the -view argument");
                }
            } else if (arg.equalsIgnoreCase("-language")) {
                try {
                    language = args[i + 1];
                    i++;
                } catch (Exception e) {
                    throw new ConfigurationException(
                            "You must specify a value when using the -language argument");
                }
            } else if (arg.equalsIgnoreCase("-sashome")) {
                try {
                    System.setProperty("SASHome", args[i + 1]);
                    setProperty("SASHome", args[i + 1]);
                    i++;
                } catch (Exception e) {
                    throw new ConfigurationException(
                            "You must specify a value when using the -SASHome argument");
                }
            } else if (arg.equalsIgnoreCase(PAYLOAD_OPTION)) {
                try {
                    payloadDir = new File(args[i + 1]);
                    i++;
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw new ConfigurationException(
                            "You must specify a directory when using the -payloadDir argument");
                }
            } else if (arg.equalsIgnoreCase("-buildfile")
                    || arg.equalsIgnoreCase(INSTALL_XML_OPTION) || arg.equalsIgnoreCase("-f")) {
                try {
                    installXML = new File(args[i + 1]);
                    i++;
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw new ConfigurationException(
                            "You must specify a buildfile when using the -buildfile argument");
                }
            } else if (arg.equalsIgnoreCase("-sid")) {
                try {
                    sidProperty = args[i + 1];
                    i++;
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw new ConfigurationException(
                            "You must specify the fully qualified path to the license data file when using the -sid argument");
                }
            } else if (arg.equalsIgnoreCase(PRODUCT_DATA_OPTION)) {
                try {
                    productData = args[i + 1];
                    i++;
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw new ConfigurationException(
                            "You must specify the fully qualified path to the product data (product.xml) when using the -productdata argument");
                }
            } else if (arg.equalsIgnoreCase(TARGET_OPTION)) {
                try {
                    String argument = args[i + 1];
                    log.info("Using targets " + argument);
                    // -target install,postinstall gives the list install and postinstall; only
                    // tasks of these targets are loaded, and with no -target option nothing is
                    // loaded.
                    targets = Arrays.asList(argument.split(","));
                    i++;
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw new ConfigurationException(
                            "You must specify the comma separated targets when using the -target argument");
                }
            } else if (arg.equalsIgnoreCase("-silent")) {
                // Static, so silent mode persists for later Controllers in the same JVM.
                silent = true;
            }
            else if (arg.equalsIgnoreCase("-skipusercheck")) {
                skipUserChk = true;
            } else if (arg.equalsIgnoreCase("-skipadmincheck")) {
                skipUserChk = true;
            } else if (arg.equalsIgnoreCase("-consoleMode")) {
                // do nothing
            } else if(arg.equalsIgnoreCase("-platform")) {
                try {
                    log.info("platform passed via command line");
                    platformProperty = args[i+1];
                    i++;
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw new ConfigurationException(
                            "You must specify a platform value when using the -platform argument");
                }
            }
            else if(arg.equalsIgnoreCase("-scc")) 
            {
                try 
                {	
                    scConsumerProperty = args[i+1]; 
                    i++;
                }
                catch(ArrayIndexOutOfBoundsException e) {
                    throw new ConfigurationException(
                        "You must specify a SAS shared component consumer value when using the -sc argument");			
                }
            } else if (arg.startsWith("-") && i + 1 < args.length && args[i + 1] != null
                    && !args[i + 1].startsWith("-")) {
                System.setProperty(arg.substring(1, arg.length()), args[i + 1]);
                i++;
            }
        }

        if (installXML != null) {
            if (!installXML.exists()) {
                throw new ConfigurationException("Install file: " + installXML
                        + " does not exist");
            }
        } else {
            // With neither a build file nor a chain file, install.xml in the package directory is
            // used when present.
            if (getChainFile() == null) {
                File possibleBuildFile = new File(getPackageDir() + "/install.xml");
                if (!possibleBuildFile.exists()) {
                    throw new ConfigurationException(
                            "Either a build file or a chain file must be specified");
                } else {
                    installXML = possibleBuildFile;
                }
            } else if (!getChainFile().exists()) {
                throw new ConfigurationException("The chain file you specified " + getChainFile()
                        + " does not exist");
            }
        }


        // In chain mode without -file this stores null; setupInstallationForArgs later resolves
        // each build file from the chain.
        setInstallFile(installXML);
        // Read the product data if it was provided; otherwise set the
        // product properties from what is already known.
        if(productData != null){
            setProductData(productData);
        }
        else {
            // Without a product.xml file the product properties must already be set;
            // setProductInfo reads ProductLanguage and the current alt sku.
            setSolstice(true);
            setProductInfo();
        }	
        // Each alt sku gets its own InstallationContext, created here the first time that alt sku
        // is seen.
        if (getInstallContexts().get(getAltSku()) == null) {
            getInstallContexts().put(getAltSku(), new InstallationContext(this));
        }

        {
            if(sidProperty != null) {
                setProperty("SID", sidProperty);
            }

            // Applied after the product data, so a -platform value overrides the platform read
            // from product.xml.
            if(platformProperty != null && platformProperty.length() > 0) {
                log.info("Using host value passed via -platform:  " + platformProperty);
                setProperty("Host", platformProperty);
                setProperty(PLATFORMVIASDW, platformProperty);
            }
            if(scConsumerProperty != null)
            {
                setProperty("SHAREDCOMPONENTCONSUMER", scConsumerProperty);
            }

            setProperty(Controller.INSTALL_FILENAME, installXML.getName());

            setProperty("VJRHome", System.getProperty("VJRHome"));

            if (payloadDir != null) {
                getCurrentContext().setPayloadDir(payloadDir);
            }
            log.info("Handling the product data and deployment data.");
            // Runs last because it reads install.xml from the package directory to decide between
            // install and uninstall mode.
            setInstallData();
        }
    }

    /**
     * Reads product.xml and selects its alt sku, then fills the product properties for that alt
     * sku. The install file must already be set, because its absolute path becomes the initial
     * install location. JAXB errors become an unrecoverable InstallException.
     */
    private void setProductData(String productData) {
        // Reset on every call so each product file decides on its own whether it is a prt package.
        _prtPackage = false;
        try {
            ProdPkg productPackage = SchemaUtils.unmarshal(new File(productData), ProdPkg.class);
            String altsku = productPackage.getAltSku();
            setAltSku(altsku);
            setProductDataPath(productData);
            setProperty(Controller.ALT_SKU, altsku);
            if (getInstallFile() == null) {
                throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, _bundle
                        .messageString("Controller.InvalidSequencing"),
                        _enBundle.messageString("Controller.InvalidSequencing"), null);
            } else {
                setProperty(Controller.INITIAL_INSTALL_LOCATION,
                        getInstallFile().getAbsolutePath());
            }
            setProperty("12ByteCode", productPackage.getSoftwareCode());
            // A prt package takes the host of the machine running the tool; a prt package with
            // language xx is also marked as multi-platform.
            if(productPackage.getAltSku().contains("prt")){
                log.info("prt package detected");
                _prtPackage = true;
                setProperty(Controller.HOST, TaskHelper.getOS_Suffix());
            } else {
                setProperty(Controller.HOST, productPackage.getProdDefn().getPlat());
            }
            log.info("Setting Host property to: "+getHost());
            if(productPackage.getLang().equalsIgnoreCase("xx") && productPackage.getAltSku().contains("prt")) {
                setProperty("HostMultiPlatform", "prt");
            }
            setProperty(Controller.PRODUCT_NAME, productPackage.getProdName().getV());
            setProperty(Controller.PRODUCT_VERSION, productPackage.getProdVer().getV());
            setProperty(Controller.CUSTOMER_FACING_VERSION, productPackage.getCustVer().getV());
            setProperty(Controller.PRODUCT_LANGUAGE, productPackage.getLang());
            setProperty(Controller.MAINTENANCE_VERSION, productPackage.getMaintLevel());
            setProperty("VJR", "SASVersionedJarRepository");
            setProperty("VJRVersion", productPackage.getSasRelease());
            setProperty("MVA_VJRPicklistDir", getProperty("VJR") + File.separator + "picklist");
            //Locale  
            String language = productPackage.getLang();
            setProperty(Controller.LOCALE, getLocale(language));
            setProperty(Controller.DISPLAY_LANGUAGE, getDisplayLanguage(language));
        } catch (JAXBException e) {
            log.error(e.getMessage());
            throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, "Error reading product data " + productData,
                    "Error reading product data " + productData, e);
        }
    }

    private void setProductInfo() {
        // Method to set the product properties when product data is not provided.
        setProperty(Controller.ALT_SKU, getAltSku());
        setProperty(Controller.INITIAL_INSTALL_LOCATION,
                getInstallFile().getAbsolutePath());
        log.info("Host property is: "+getHost());
        if(getProperty("ProductLanguage").equalsIgnoreCase("xx") && getAltSku().contains("prt")) {
            setProperty("HostMultiPlatform", "prt");
        }
        setProperty("VJR", "SASVersionedJarRepository");
        setProperty("MVA_VJRPicklistDir", getProperty("VJR") + File.separator + "picklist");
        // Locale
        String language = getProperty(Controller.PRODUCT_LANGUAGE);
        setProperty(Controller.LOCALE, getLocale(language));
        setProperty(Controller.DISPLAY_LANGUAGE, getDisplayLanguage(language));

    }

    /**
     * Returns an empty string for language XX and, on MVS, for the listed codes. Otherwise the
     * resource key is Common.LangCode plus the uppercased code plus .txt, so fr looks up
     * Common.LangCodeFR.txt, and a missing entry falls back to FR.
     */
    public String getDisplayLanguage(String langCode) {
        if("XX".equalsIgnoreCase(langCode)) {
            return "";
        }
        if(Utilities.getOS() == Utilities.OS_MVS){
            List<String> encodings = new Vector<String>(Arrays.asList(new String[] { "C0", "F0",
                    "R0", "W0", "W2", "W3", "W5", "W6", "W7", "W8", "W9", "WA", "WB", "WU", "NE" }));
            for (String encoding : encodings ) {
                if (encoding.equalsIgnoreCase(langCode)) {
                    return "";
                }
            }
        }
        String propname = "Common.LangCode" + langCode.toUpperCase() + ".txt";
        String displayLanguage = null;
        try {
            displayLanguage = getBundle().messageString(propname);
        } catch (MissingResourceException ex) {
        }
        if (displayLanguage == null) {
            displayLanguage = langCode.toUpperCase();
        }
        return displayLanguage;
    }

    /**
     * Convert language code to Locale
     * 
     * @param langCode
     * @return SAS Java Locale for selected language
     */
    private String getLocale(String langCode) {
        // Codes are matched in lowercase; English and any unmapped code give the system locale,
        // and several codes share one name, so fc and fs both give French.
        String sasLocale = null;
        String sysLocale = getSystemLocale();
        // For English, set locale to system default locale value
        // Define mapping between language codes in product package and Locale
        // names
        Map<String, String> locales = new HashMap<String, String>();
        locales.put("en", sysLocale);
        locales.put("ar", "Arabic");
        locales.put("cs", "Czech");
        locales.put("da", "Danish");
        locales.put("nl", "Dutch");
        locales.put("fi", "Finnish");
        locales.put("fr", "French");
        locales.put("fc", "French");
        locales.put("fs", "French");
        locales.put("de", "German");
        locales.put("ds", "German");
        locales.put("el", "Greek");
        locales.put("iw", "Hebrew");
        locales.put("hu", "Hungarian");
        locales.put("it", "Italian");
        locales.put("no", "Norwegian");
        locales.put("pl", "Polish");
        locales.put("pt", "Portuguese");
        locales.put("ru", "Russian");
        locales.put("sk", "Slovak");
        locales.put("sl", "Slovenian");
        locales.put("es", "Spanish");
        locales.put("em", "Spanish");
        locales.put("sv", "Swedish");
        locales.put("th", "Thai");
        locales.put("tr", "Turkish");
        // Set Locale
        sasLocale = locales.get(langCode.toLowerCase());
        if (sasLocale == null) {
            log.info("Could not find a mapping for language code " + langCode);
            log.info("Defaulting to system locale " + sysLocale);
            sasLocale = sysLocale;
        }
        return sasLocale;
    }

    /**
     * Language and country joined by an underscore, such as en_US, or only the language when the
     * default locale has no country.
     */
    private String getSystemLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return ("".equals(country)) ? language : (language + "_" + country);
    }

    /**
     * Chooses the hot fix's ProductHome. z/OS multi-platform-free hot fixes included in the z/OS
     * install use the high level qualifier of their host. When sdm.applyhotfix is exactly FALSE,
     * the home recorded for this product and host is tried, then for prt packages the product-only
     * key, then the deployment package destination, and finally the SASController location; any
     * other value uses the SASController location directly. sdm.applyhotfix must be set in that
     * case.
     */
    private void setHotfixProperties(){
        if(isMvsMVAHotfix() &&
                MvsextractTask.installProperties.getProperty("zos.hotfix.included", "false").equalsIgnoreCase("true")){
            if (isHostMVS()) {
                setProperty("ProductHome", getProperty("zos.high.level.qualifier"));
            } else if (isHostZ64()){
                setProperty("ProductHome", getProperty("z64.high.level.qualifier"));
            }else {
                log.warn("Unable to set ProductHome for MVS MVA Hot fix for " + getProperty("12ByteCode"));
            }
        } else if (getSDMApplyHotfixProperty().equals("FALSE")) {
            String productHomeForHotFix = _productHomeInfo.get(buildHostHomeKey());
            if(_prtPackage && isNullOrEmpty(productHomeForHotFix))
                productHomeForHotFix = _productHomeInfo.get(buildPropertyHomeKey());
            if(isNullOrEmpty(productHomeForHotFix) && deploymentParameters != null) {
                // use the destination of the deployment package for the product
                DeploymentPackage pkg = deploymentParameters.getProductPackage(getProperty(TWELVE_BYTE_CODE));
                if(pkg != null){
                    String destination = pkg.getDestination();
                    if(destination != null && !destination.equals("")){                        
                        productHomeForHotFix = destination;              
                    }
                }
            }
            if(!isNullOrEmpty(productHomeForHotFix)) {
                setProperty("ProductHome", productHomeForHotFix);               
            } else {
                String productHome = getSASController().getInstallLocation(true);
                setProperty("ProductHome", productHome);
                log.debug(String.format("Setting product home to %s for hot fix", productHome));
            }
        } else {
            setProperty("ProductHome", getSASController().getInstallLocation(true));
        }
    }
    
    /**
     * Loads deployment.xml and sets ProductHome for the current package. Hot fixes take their home
     * from setHotfixProperties. Other packages use each destination whose platform and target host
     * both match this run, or that leaves either unset; each matching destination overwrites the
     * previous one, so the last one wins. A home that was found is also recorded under both
     * product home keys.
     */
    private void setDeploymentData(){
        boolean destinationFound = false;
        setProperty(SYSREQPACKAGE, FALSE);
        loadDeploymentDataFile();
        if (getDeployment() != null) {
            ItTasks project = getDeployment();
            if (project.getFalseSkus() != null) {
                setProperty(SYSREQPACKAGE, TRUE);
            }
            if (project.getInstall() != null) {
                InstallType install = project.getInstall();
                Hotfix hotfix = install.getHotfix();
                if (hotfix != null) {
                    setProperty(HOTFIX_VERSION, hotfix.getName());
                    // maintenance version range the hotfix applies to
                    Version hfVersion = hotfix.getVersion();
                    if (hfVersion != null) {
                        if (hfVersion.getMin() != null)
                            setProperty(MINIMUM_MAINT_VERSION, hfVersion.getMin().getValue());
                        if (hfVersion.getMax() != null){
                            setProperty(MAXIMUM_MAINT_VERSION, hfVersion.getMax().getValue());
                            setProperty(MAXIMUM_MAINT_EXCLUSIVE, hfVersion.getMax().isExclusive()+"");
                        }
                    }
                }

                if(isHotfix()) {
                    setHotfixProperties();
                    destinationFound = true;
                } else if (install.getDestination() != null) {
                    List<DestinationType> destinations = install.getDestination();
                    for (DestinationType destination : destinations) {
                        String platform = destination.getPlatform();
                        String targetHost = destination.getTargethost();
                        if ((platform != null) && !platform.equals("") && (targetHost != null)
                                && !targetHost.equals(""))
                            if (!(platform.equalsIgnoreCase(getProperty(HOST)) && targetHost
                                    .equalsIgnoreCase(TaskHelper.getOS_Suffix())))
                                continue;
                        if (destination != null) {
                            if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS) {
                                getSASController().findWindowsSharedFiles();
                                // Copying each value onto itself stores, in this alt sku's map,
                                // whatever the fallback chain finds, such as a value from the
                                // general map.
                                setProperty("SHAREDFILES",
                                        getProperty("SHAREDFILES"));
                                setProperty("SHAREDFILES32",
                                        getProperty("SHAREDFILES32"));
                            }

                            AltskuProperties props = new AltskuProperties(this, getAltSku());
                            String prefix;
                            String dest = props.resolve(destination.getValue());
                            // An unchanged destination that does not exist is relative to SAS Home
                            // or to the package's alternate SAS home; for example
                            // SASFoundation/9.4 with SASHome /opt/sh gives
                            // /opt/sh/SASFoundation/9.4. A destination changed by substitution is
                            // used as resolved and is written back into the deployment data.
                            if(dest.equals(destination.getValue())) {
                                if(new File(destination.getValue()).exists()){
                                    prefix = "";
                                }
                                else {
                                    prefix = System.getProperty("SASHome") + "/";
                                    DeploymentPackage pkg = deploymentParameters != null
                                            ? deploymentParameters.getSkuPackage(getAltSku()) : null;
                                    if(pkg != null) {
                                        String altPrefix = pkg.getAlternateSASHome();
                                        if((altPrefix != null) && !altPrefix.equals("")) {
                                            prefix = altPrefix + "/";
                                            log.info("An alternate SAS home is being used to construct the product home path for " + _altSku + ": " + prefix);
                                        }
                                    }
                                }
                            } else {
                                prefix = "";
                                destination.setValue(Utils.fixPathSlashes(dest));
                            }
                            setProperty("ProductHome", Utils.fixPathSlashes(prefix + dest));
                            destinationFound = true;

                            // MVS and OpenVMS do not take the sasuser and work configuration
                            // values.
                            if (TaskHelper.getOS() != TaskHelper.OS_MVS
                                    && TaskHelper.getOS() != TaskHelper.OS_OPENVMS) {
                                setProperty("sascfg.sasuser", installProperties.getProperty("sascfg.sasuser"));
                                setProperty("sascfg.work", installProperties.getProperty("sascfg.work"));
                            }
                        }
                    }
                }
            }
        }

        if (!destinationFound) {
            log.info("Destination value not defined.");
        } else {
            // Save the product home under the product and the product/host keys
            setProperty(buildPropertyHomeKey(), getProductHome());
            _productHomeInfo.put(buildPropertyHomeKey(), getProductHome());
            _productHomeInfo.put(buildHostHomeKey(), getProductHome());
        }
        log.info("ProductHome set to " + getProductHome());
    }
    
    /**
     * Reads install.xml from the package directory, which may differ from the -file path, to
     * choose the mode. When the file is missing or fails to parse, uninstall_mode keeps its
     * previous value.
     */
    private void setInstallData() {
        String installFileName = getPackageDir() + File.separator + INSTALL_XML;
        File installFile = new File(installFileName);
        if (installFile.exists()) {
            log.info("unmarshalling install.xml at " + installFileName
                    + " for the destination info");
            Project project = null;
            try {
                project = SchemaUtils.unmarshal(installFile, Project.class);
                if ((project.getMode() != null) && project.getMode().equals(UNINSTALL)) {
                    setProperty(UNINSTALL, TRUE);
                    uninstall_mode = true;
                    log.info("Setting operational mode to uninstall");
                } else {
                    setProperty(UNINSTALL, FALSE);
                    log.info("Setting operational mode to install");
                    uninstall_mode = false;
                }
            } catch (JAXBException e) {
                log.error("error unmarshalling install.xml", e);
            }
        }
    }

    /**
     * loads the install for the alt sku and does all the necessary setup,
     * loading in the associated tasks for the current package
     */
    public void loadInstall() throws Exception {

        // Replaces any earlier task list for this alt sku. Targets are taken in -target order,
        // each adds the tasks of every install.xml target with that exact name, and tasks keep
        // their document order within a target.
        FileInputStream stream = new FileInputStream(getInstallFile());
        Project projectPackage;
        try {
            projectPackage = SchemaUtils.unmarshal(stream, Project.class);
        } finally {
            stream.close();
        }

        getCurrentContext().setProject(projectPackage);
        List<Target> targetList = projectPackage.getTarget();

        Vector<InstallationTask> tasksForBuild = new Vector<InstallationTask>();
        for (String target : targets) {
            for (Target xmlTarget : targetList) {
                if (target.equals(xmlTarget.getName())) {
                    tasksForBuild.addAll(initializeTasks(xmlTarget));
                }
            }
        }

        getInstallTasksPerAltSku().put(getAltSku(), tasksForBuild);

    }

    /**
     * This method creates the xyzTask where xyz is any task node under the
     * target, instancifies it, and sets the task data field for it
     * 
     * @param target
     * @return the tasks of the target
     * @throws Exception
     */
    public Vector<InstallationTask> initializeTasks(Target target) throws Exception {
        // Unknown task types give null and are skipped. In debug mode with g_vjronly set, only
        // ExtractTasks whose source is vjr, in any case, are kept.
        Vector<InstallationTask> retval = new Vector<InstallationTask>();
        InstallationTask iTask = null;
        // loop through the tasks, creating installation task objects from them
        for (com.ralnoro.tools.installs.it.schema.install.gen.InstallType oTask : target
                .getTasks()) {
            iTask = createTask(oTask.getClass().getName() + "Task");
            if (iTask != null) {
                iTask.setTarget(target);
                iTask.setData(oTask);
                iTask.setAltSku(getAltSku());
                if (Globals.g_debug
                        && Globals.g_vjronly
                        && ((iTask instanceof ExtractTask == false) || (!((ExtractTask) iTask)
                                .getSource().equalsIgnoreCase("vjr"))))
                    continue;
                retval.add(iTask);
            }
        }

        return retval;
    }

    /**
     * The name is reduced to its simple name and its first letter capitalized before loading from
     * TASK_PACKAGE; for example a task element class named extract gives extractTask, which
     * becomes ExtractTask. The task class needs a public no-argument constructor, and each task
     * receives the current uninstall_mode through setUndo.
     */
    public InstallationTask createTask(String taskName) throws Exception {
        // strip off the package qualifier
        taskName = taskName.substring(taskName.lastIndexOf('.') + 1, taskName.length());
        taskName = taskName.replaceFirst(String.valueOf(taskName.charAt(0)),
                String.valueOf(Character.toUpperCase(taskName.charAt(0))));
        Class<InstallationTask> taskClass = null;
        try {
            taskClass = (Class<InstallationTask>) Class.forName(TASK_PACKAGE + taskName);
        } catch (ClassNotFoundException e) {
        }
        // An unknown task type is reported as a package verification failure, and the task is left
        // out by returning null.
        if (taskClass == null) {
            log.error("Could not find corresponding class for " + taskName + ".  Exiting");
            getView().packageVerificationFailure(
                    getBundle().messageString("Controller.UnknownTask"));
            return null;
        }
        InstallationTask retval = taskClass.newInstance();
        retval.setController(this);
        retval.setUndo(uninstall_mode);
        return retval;
    }

    private void initializePlugins() {
        // The shared validation writer listens to progress, and a new disk space checker for each
        // package listens to setup events.
        getCurrentContext().addProgressListener(getWriteValidationInstance());
        BuildHelpIndexDiskSpaceChecking buildHelpListener = new BuildHelpIndexDiskSpaceChecking();
        buildHelpListener.setController(this);
        getCurrentContext().addSetupListener(buildHelpListener);
    }

    /**
     * Synchronized so that concurrent initialization creates only one instance.
     */
    private synchronized WriteValidationFile getWriteValidationInstance() {
        if (writeValidiationInstance == null) {
            writeValidiationInstance = new WriteValidationFile(this);
        }

        return writeValidiationInstance;
    }

    /**
     * Deletes depth-first because File.delete only removes empty directories; the first child that
     * cannot be deleted stops the walk and returns false.
     */
    private boolean deleteDir(File dir)
    {
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                    return false;
            }
        }

        // The directory is now empty (or this is a file) so delete it
        boolean removed = dir.delete();
        log.info("removing " + dir.getAbsolutePath() + ":  " + removed);

        return removed;
    }
    
    /**
     * Invokes all installation tasks of the current alt sku, rolling back
     * when things go wrong, and then runs the post-execution steps
     * 
     */
    public void executeScript() throws Exception {

        // Runs the current alt sku's tasks in order. Backup setup runs first when installing with
        // a backup root, CreateBackupLoc true and sdm.postinstall exactly FALSE. Each task may
        // pause for a pending cancel prompt; a failure goes to handleRuntimeError, which decides
        // whether to stop after a rollback. A confirmed cancellation ends with a cancellation
        // notice instead of postExecute.
        if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS) {
            getSASController().saveWindowsSharedFiles();
        }

        // fire completion handlers
        getNotifier().fireInstallStartedNotification();

        // From here on stopping the run requires a rollback.
        setStarted(true);

        // set up the backup location
        if (!uninstall_mode && getBackupRoot() != null
                && TRUE.equalsIgnoreCase(getProperty(Controller.CREATE_BACKUP_LOC))
                && "FALSE".equals(installProperties.getProperty("sdm.postinstall"))) {
            if (_chainfileLines.size() > 0) {
                // The alt sku's position in the alt sku list selects its chain line; system
                // requirement packages are not backed up.
                int index = getAltSkus().indexOf(getAltSku());
                // only back up packages that are not system requirement packages
                if((index <= _chainfileLines.size()) && FALSE.equalsIgnoreCase(getProperty(SYSREQPACKAGE))) {
                    setupBackup(_chainfileLines.get(index));
                }

            } else if (FALSE.equalsIgnoreCase(getProperty(SYSREQPACKAGE))) {
                setupBackup(null);
            }
        } // End of creating backup dir

        _throwable = null;
        int successIndex = 0;
        boolean paused = false;
        Vector<InstallationTask> tasksToRun = getInstallTasksPerAltSku().get(getAltSku());
        _rollbackSuccessful = true;
        InstallationTask lastTask = null;

        for (InstallationTask task : tasksToRun) {
            lastTask = task;
            try {
                // Tasks for another host or with an unmet constraint are skipped but still count
                // as done.
                if (task.executeOnCurrentHost() && task.isConstraintMet()) {
                    synchronized (this) {
                        try {
                            // wait releases the monitor and returns only after a notify on this
                            // Controller or an interrupt; an interrupt ends the wait even if the
                            // flag is still set.
                            while (isInterrupt()) {
                                log
                                        .info("Pausing task executions to wait for user verification with regard to cancellation");
                                paused = true;
                                wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                    if (isInstallCancelled()) {
                        log.info("user confirmed cancellation.  Rolling back changes");
                        // A confirmed cancellation is turned into a USER_CANCELLED
                        // InstallException so that the catch below rolls back through
                        // handleRuntimeError.
                        InstallException ex = new InstallException();
                        ex.setSeverity(InstallException.USER_CANCELLED);
                        throw ex;
                    }
                    if (paused) {
                        paused = false;
                        log.info("user decided to proceed.  Continuing installation");
                    }
                    InstallationTask runTask = task;
                    if (Globals.g_debug) {
                        runTask = new PerfLogDelegateTask(task);
                    }
                    runTask.execute();
                    runTask.postExecute();
                }

                successIndex++;
                // Cleared after each success, so after the loop it only describes the last task.
                _throwable = null;
            } catch (Throwable ex) {
                _throwable = ex;
                logStackTrace(ex);
                // True means a rollback happened or a cancel stopped the run; false means the
                // error was ignored or a retry succeeded, and the loop goes on.
                if (handleRuntimeError(task)) {
                    break;
                }
            }
        }
        //  The user may still cancel until all tasks are complete, in which
        //  case any rollback has to start with the last task
        if (isInstallCancelled()) {
            // immediately show completion for the cancellation
            getNotifier().fireInstallationCancelledNotification();
            return;
        }
        try {
            getNotifier().fireInstallCompleteNotification();
        }  catch (Throwable ex) {
            _throwable = ex;

          // A failing completion notification is handled like a failure of the last task run.
          handleRuntimeError(lastTask);
        }
        if (_throwable == null) {
            synchronized (this) {
                try {
                    // The user may still cancel after the last task; that case rolls back starting
                    // from the last task.
                    while (isInterrupt()) {
                        log
                                .info("all task executions complete, but waiting for user verification with regard to cancellation");
                        wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            if (isInstallCancelled()) {
                log.info("The installation was cancelled. Rolling back changes made so far.");
                _rollbackSuccessful = rollbackStartingWithTask(lastTask);
                _throwable = new Exception();
            } else if (paused) {
                paused = false;
                log.info("user chose to continue.  Proceeding with install");
            }
        }
        if (isInstallCancelled()) {
            getNotifier().fireInstallationCancelledNotification();
            return;
        }
        postExecute(_throwable, _rollbackSuccessful);
    }

	/**
	 * Decides how a task failure is handled and returns true when execution must stop. A
	 * USER_CANCELLED InstallException, or one caused by ClosedByInterruptException, rolls back. A
	 * task with failure action rollbackAndFail, or an InstallException not marked
	 * REMEDIATION_POSSIBLE, shows the error, rolls back and notifies. A prompt action lets the
	 * user roll back or retry. Any other failure is ignored.
	 */
	public boolean handleRuntimeError(InstallationTask task) {

		// Without a backup location the view is told that no rollback
		// takes place.
		Throwable wrappedException = null;
		// Without a backup location the view is told there will be no rollback before the branches
		// below run.
		if ("false".equalsIgnoreCase(getProperty(Controller.CREATE_BACKUP_LOC))) {
			getView().exitWithoutRollback();
		}

		// report the cause of a wrapping install exception when there is one
		if ((_throwable instanceof InstallException)
				&& (((InstallException) _throwable).getCause() != null)) {
			wrappedException = ((InstallException) _throwable).getCause();
		} else {
			wrappedException = _throwable;
		}

		logStackTrace(wrappedException);
		// An interrupted channel only counts as a cancel when it arrives wrapped in an
		// InstallException.
		if (_throwable instanceof InstallException
				&& (((InstallException) _throwable).getSeverity() == InstallException.USER_CANCELLED
						|| wrappedException instanceof ClosedByInterruptException)) {

			log.info("The installation was cancelled. Rolling back changes made so far.");
			_rollbackSuccessful = rollbackStartingWithTask(task);
			return true;
		} else if (task.getFailureAction().equals("rollbackAndFail")
				|| (_throwable instanceof InstallException && (((InstallException) _throwable)
						.getSeverity() != InstallException.REMEDIATION_POSSIBLE))) {
			String failureDescription = getBundle().messageString(
					"Controller.InstallationFailure");
			String logDescription = getEnBundle().messageString(
					"Controller.InstallationFailure");

			if (wrappedException.getMessage() != null) {
				// The view gets HTML line breaks and the log gets newlines, with error details
				// added only when the cause has a message.
				failureDescription = failureDescription
						+ "<BR>"
						+ getBundle().messageString("Controller.ErrorDetails")
						+ "<BR>" + wrappedException.getLocalizedMessage();
				logDescription = logDescription
						+ "\n"
						+ getEnBundle().messageString("Controller.ErrorDetails")
						+ "\n" + wrappedException.getLocalizedMessage();
			}

			failureDescription = failureDescription
					+ "<BR>"
					+ getBundle().messageString("Controller.RollbackWarning");

			// log the error in the log file
			log.error(logDescription);
			// display the message in the UI
			getView().displayConfirmationMessage(failureDescription, 0);

			// rollback only after user has been told
			_rollbackSuccessful = rollbackStartingWithTask(task);

			getNotifier().fireFailureNotification(failureDescription);

			return true;

		} else if (task.getFailureAction().equals("prompt")) {
			if (getView().rollbackFailurePrompt(wrappedException.getLocalizedMessage(),
					_throwable)) {
				log.error("user chose to rollback after error");
				_rollbackSuccessful = rollbackStartingWithTask(task);
				return true;
			}
			{
				// After choosing retry, the user is prompted again after each failed attempt.
				while (_throwable != null) {
					try {
						log.error("user chose to retry after error");
						task.retry();
						_throwable = null;
					} catch (Throwable f) {
						_throwable = f;
						log.error("An error occurred during processing:  " + f.getMessage());
						if (getView().rollbackFailurePrompt(f.getLocalizedMessage(), f)) {
							log.error("user chose to rollback after error");
							_rollbackSuccessful = rollbackStartingWithTask(task);
							return true;
						}
					}
				}
			}

		} else {
			// any other failure action ignores the error
		}
		return false;
	}

    /**
     * Loads the deployment.xml file of the package directory, if present
     */
    private void loadDeploymentDataFile() {
        // A missing file leaves the context's deployment data and path unset; a parse error is
        // logged and stores null deployment data.
        String deploymentDataFileName = getPackageDir() + File.separator + DEPLOYMENT_XML;
        log.info("Processing deployment data: " + deploymentDataFileName);
        if (new File(deploymentDataFileName).exists()) {
            setDeploymentDataPath(deploymentDataFileName);
            log.info("unmarshalling deployment data");
            ItTasks deploymentData = null;
            try {
                deploymentData = SchemaUtils.unmarshal(new File(deploymentDataFileName), ItTasks.class);
            } catch (JAXBException e) {
                log.error("deployment data parse failure", e);
            }
            setDeployment(deploymentData);
        } else {
            log.info("unable to find: " + deploymentDataFileName);
        }
    }

    public ItTasks getDeployment() {
        return getCurrentContext().getDeployment();
    }

    public void setDeployment(ItTasks info) {
        getCurrentContext().setDeployment(info);
    }

    /**
     * Runs only for uninstalls. File.delete only removes an empty backup root; if its parent is
     * then emptied, empty directories are removed upward from ProductHome until the path equals
     * SASHome, stopping at the first non-empty one. For ProductHome /sh/a/b with SASHome /sh, b
     * and then a are removed if empty.
     */
    public void installCleanup() {
        if (isUninstall()) {
            String product = getProperty(Controller.TWELVE_BYTE_CODE);

            log.info("attempting to clean up any leftover files for uninstall of "+product);
            try {
                File backupRoot = new File(getBackupRoot());
                log.info("removing backup metadata: "+backupRoot);
                if(backupRoot.delete()) {
                    if (cleanupBackupParent(backupRoot)) {
                        // remove the empty directories between the product
                        // home and SAS Home
                        String productHome = getProductHome();
                        String sasHome = getProperty("SASHome");
                        if (productHome.startsWith(sasHome)) {
                            File dir = new File(productHome);
                            boolean empty = true;
                            while (!sasHome.equals(dir.getPath()) && empty) {
                                empty = dir.list().length == 0 && dir.delete();
                                if (empty) {
                                    dir = dir.getParentFile();
                                }
                            }
                        }
                    }

                } else {
                    log.error("Could not remove backup root: "+backupRoot);
                }
            } catch (Exception e) {
                log.error("Error cleaning up "+product+" backup metadata", e);
            }
            // The JVM deletes exit-registered files in reverse order of registration, so the
            // release directory, registered last, is removed before its now empty SASFoundation
            // parent.
            if (!baseDeleteOnExit) {
                File delDir = new File(getProperty("SASHOME"), "SASFoundation");
                if (delDir.exists()) {
                    delDir.deleteOnExit();
                    delDir = new File(delDir, Controller.SASRELEASE);
                    if (delDir.exists()) {
                        delDir.deleteOnExit();
                        baseDeleteOnExit = true;
                    }
                }
            }
            // Stacks are drained as they are registered, so each path is registered once.
            while (!dirDeleteOnExit.empty()) {
                File delDir = dirDeleteOnExit.pop();
                if (delDir.exists())
                    delDir.deleteOnExit();
            }
            while (!fileDeleteOnExit.empty()) {
                File delFile = fileDeleteOnExit.pop();
                if (delFile.exists())
                    delFile.deleteOnExit();
            }
        }
    }

    /**
     * Uninstall mode only; the backup root and then its parent are removed, and only when each is
     * already empty.
     */
    public void maintenanceCleanup() {
        // test for uninstall
        if (uninstall_mode) {
            log.info("attempting to clean up any leftover files");

            File overallBackupRoot = new File(getBackupRoot());
            log.info("trying to remove backups specific to this install:  " + overallBackupRoot);

            if (overallBackupRoot.delete()) {
                cleanupBackupParent(overallBackupRoot);
            } else {
                log.error("Could not remove chained package backup root:  " + overallBackupRoot);
            }
        }
    }

    /**
     * Verifies that the backup root parent contains nothing and removes it if
     * there is nothing there
     * 
     * @param backupRoot
     * @return true if the parent was removed
     */
    private boolean cleanupBackupParent(File backupRoot) {
        File parent = backupRoot.getParentFile();
        String product = getProperty(Controller.TWELVE_BYTE_CODE);
        boolean removed = false;

        if (parent.listFiles().length == 0) {
            log.info("No other IT install data exists for " + product + ", removing " + parent);
            removed = parent.delete();

            if (!removed) {
                log.error("Could not remove " + product + " install data directory " + parent);
            }
        } else {
            log.info("Other IT install data exists for " + product + ", not removing " + parent);
        }
        return removed;
    }

    /**
     * Exact, case-sensitive match against the -target list.
     */
    private boolean hasTarget(String targetTask) {
        if (targets.contains(targetTask)) {
            return true;
        }
        return false;
    }

    /**
     * Cleans up after the installation, as well as removing uninstall
     * backups. If an error occurred during installation, this method notifies
     * the view of the rollback result.
     * 
     * @param throwable
     * @param rollbackSuccessful
     */
    public void postExecute(Throwable throwable, boolean rollbackSuccessful) throws Exception {

        // Finishes a package after its tasks. A successful run with the install target runs the
        // SASController post-execution unless the alt sku is one of the vjrHotFix ones; a failure
        // there is only notified. In uninstall mode the backups are removed even after an error; a
        // failed install records the failure and tells the view how the rollback went; a
        // successful install writes uninstall metadata. Audit logs are written last when enabled.
        if (throwable == null) {
			if (!uninstall_mode) {
				log.info("Installation completed successfully.");
			}
            if (hasTarget(INSTALL)) {
                if(!(vjrHotFix(getProperty(Controller.ALT_SKU)))){
					try {
						getSASController().postExecute();
					} catch (Exception e) {
						String msg = "Failure in postexecute";
						log.error("Failure in postexecute", e);
						getNotifier().fireInstallationFailureNotification(msg);
					}
                }
            }

        }
        // test for uninstall
        if (uninstall_mode) {
            // remove backup files

            File backupRoot = new File(metadataBackupDirectory());
            log.info("removing backup files located at " + backupRoot.getAbsolutePath());
            // A parent that cannot be removed still holds another language's backups, which is
            // only logged.
            if (deleteDir(backupRoot)) {
                File parent = backupRoot.getParentFile();
                if (!parent.delete()) {
                    log.info("Other languages still installed, not removing " + parent);
                }
            } else {
                log.error("Could not remove backup directory: " + backupRoot);
            }

            backupRoot = new File(getBackupRootDirectory());
            log.info("removing backup files located at " + backupRoot.getAbsolutePath());
            if (deleteDir(backupRoot)) {
                File parent = backupRoot.getParentFile();
                if (!parent.delete()) {
                    log.info("Other languages still installed, not removing " + parent);
                }
            } else {
                log.error("Could not remove backup directory: " + backupRoot);
            }
            getNotifier().fireInstallationCompleteNotification();
        } else if (throwable != null) {
            // The failure is only recorded when sdm.postinstall is exactly FALSE.
            if("FALSE".equals(installProperties.getProperty("sdm.postinstall")))
            {
                getSASController().recordInstallFailure();
            }
            if (!rollbackSuccessful) {
                log.error(getEnBundle().messageString("Controller.RollbackHadProblems"));
                getView().displayConfirmationMessage(getBundle().messageString("Controller.RollbackHadProblems") + getView().logReference(false),
                        0);
                getView().rollbackUnsuccessful();
                getNotifier().fireInstallationFailureNotification("Failure with failed rollback");
            } else {
                log.info("Rollback Complete.");
                getView().rollbackSuccessful();
                getNotifier().fireInstallationFailureNotification("Failure with successful rollback");
                
            }

        } else {
            // install completed successfully
            // prepare uninstall script
            log.info("Updating install script for uninstall");
            
            getCurrentContext().serializeUninstallMetadata(
                    getInstallTasksPerAltSku().get(getAltSku()));
            getNotifier().fireInstallationCompleteNotification();
            log.info("Install complete.");
        }

        // Write log File
        if (TRUE.equalsIgnoreCase(getProperty(Controller.PROVIDE_AUDIT_LOGS))) {
            getAuditLogger().writePostExecutionLog();
        }

    }

    /**
     * @return true if the alt sku is one of the VJR hot fixes that skip the
     *         SAS post-execution
     */
    private boolean vjrHotFix(String altSku) {
        // Exact, case-sensitive comparison with three fixed alt sku names.
        if (("instqualtool__W83001__prt__xx__sp0__1".equals(altSku))
                || ("groovy__W47001__lax__en__sp0__1".equals(altSku))
                || ("groovy__W47001__wx6__en__sp0__1".equals(altSku))) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Logs a one-line summary, using logString for InstallException, then the full trace, then the
     * message and trace of each cause in turn; a cause without a message still gets its trace.
     */
    public static void logStackTrace(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        ex.printStackTrace(pw);
        // log a summary message for the error before the stack trace
        log.error("An error occurred during processing:  ");
        if (ex instanceof InstallException) {
            log.error(((InstallException) ex).logString());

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
            if (cause.getMessage() != null) {
                if (cause instanceof InstallException) {
                    log.error(((InstallException) cause).getLogMessage());
                } else{
                    log.error(cause.getMessage());
                }
            }
            log.error(sw.toString());
            cause = cause.getCause();
        }
    }
    /**
     * Builds the same report as logStackTrace into one string, with the trace printed before the
     * summary.
     */
    public static String stackTraceForError(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        ex.printStackTrace(pw);
        pw.print( "An error occurred during processing:  \n");
            if (ex instanceof InstallException) {
                pw.print(((InstallException) ex).logString() + "\n");

            } else if (ex.getMessage() != null) {
                pw.print(ex.getMessage() + "\n");
            }
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                pw.print("Caused by:  \n");
                if (cause.getMessage() != null) {
                    if (cause instanceof InstallException) {
                        pw.print(((InstallException) cause).getLogMessage() + "\n");
                    } else{
                        pw.print(cause.getMessage() + "\n");
                    }
                }
                cause = cause.getCause();
            }
        return sw.toString();
    }

    /**
     * rolls back the given task and all tasks before it, in reverse order
     * 
     * @return an indication of whether the rollback succeeded or failed.  Information about potential issues is logged
     */
    public boolean rollbackStartingWithTask(InstallationTask task) {
        // Rolls back from the failed task to the first task, compared by identity; for tasks A, B,
        // C, D failing at C, C, B and A are rolled back. The failed task is included and skipped
        // tasks are rolled back too, so rollback must handle a task that never ran. A task not in
        // the list causes no rollback. One failed rollback is logged and the rest continue.
        if (System.getenv("SKIP_ROLLBACK") != null
                && System.getenv("SKIP_ROLLBACK").equals("true")) {
            log.info("skipping rollback of tasks per SKIP_ROLLBACK environment variable setting");
            return true;
        }

        Vector<InstallationTask> currentInstallTasks = getInstallTasksPerAltSku().get(getAltSku());
        Vector<InstallationTask> reverse = (Vector<InstallationTask>) currentInstallTasks.clone();
        Collections.reverse(reverse);
        boolean brokenTaskIdentified = false;
        boolean fullySuccessfulRollback = true;
        for (InstallationTask uninstallTask : reverse) {
            // skip the tasks that come after the broken task; the broken
            // task itself is rolled back too, since part of it may have
            // succeeded
            if (!brokenTaskIdentified) {
                if (uninstallTask == task)
                    brokenTaskIdentified = true;
                else
                    continue;
            }
            try {
                uninstallTask.rollback();
            } catch (Exception e) {
                fullySuccessfulRollback = false;
                log.error("Error rolling back task:\n" + uninstallTask.descriptionForLog() + "\n");
                logStackTrace(e);
            }
        }

        getNotifier().fireAllRollbackCompleteNotification();
        log.info("Rollback complete.  The system has been reverted to its original form");
        return fullySuccessfulRollback;
    }

    /**
     * Runs the pre-execution checks of the tasks of the current alt sku
     * 
     * @return true if every check passed
     */

    public boolean preExecute() {
        // walk through the preinstall list to check for errors

        boolean status = true;

        // Runs each task's preExecute for this host in order, stopping at the first failure;
        // constraints are not checked here. The failure is reported to the view, and any error
        // from the view is ignored so status is still returned. Audit logs are written either way.
        List<InstallationTask> tasksToRun = getInstallTasksPerAltSku().get(getAltSku());
        if (tasksToRun == null) {
            tasksToRun = Collections.emptyList();
        }
        for (int i = 0; status && i < tasksToRun.size(); i++) {
            InstallationTask task = tasksToRun.get(i);
            try {
                if (task.executeOnCurrentHost()) {
                    InstallationTask runTask = task;
                    if (Globals.g_debug) {
                        runTask = new PerfLogDelegateTask(task);
                    }
                    runTask.preExecute();
                    // Post-processing is queued only when sdw.resume.chain is exactly TRUE.
                    if ("TRUE".equals(installProperties.getProperty("sdw.resume.chain"))) {
                        createProcessingTask(task);
                    }
                }
            } catch (Exception e) {
                log.error("An error occurred during pre-execution:  ");
                logStackTrace(e);
                log.error("The installation was unable to be completed. No changes have been made to your system.");
                try {
                    getView().packageVerificationFailure(e.getMessage());
                } catch (Exception f) {

                }
                status = false;
            }
        }

        // Write log file
        if (TRUE.equalsIgnoreCase(getProperty(Controller.PROVIDE_AUDIT_LOGS))) {
            getAuditLogger().writePreExecutionLog();
        }

        return status;
    }

    /**
     * Looks up post-processing for this alt sku and task class and queues it with the configured
     * priority, MID when none is set. When built with the task instance, postProcess can take the
     * task's alt sku from it.
     */
    private void createProcessingTask(InstallationTask task) {
        String className = task.getClass().getName();
        String key = getAltSku().concat(className);
        ProcessingTaskInfo info = getPostProcessingTasks().get(key);
        if (info != null) {
            ProcessingTask.Priority priority = null;
            ProcessingTaskInfo.Priority infoPriority = info.getPriority();
            if (infoPriority != null) {
                priority = ProcessingTask.Priority.valueOf(infoPriority.toString());
            } else {
                priority = ProcessingTask.Priority.MID;
            }

            ProcessingTask processingTask;
            if (info.isInstanceNeeded()) {
                processingTask = new ProcessingTask(task, task.getClass(), info.getMethodName(), priority);
            } else {
                processingTask = new ProcessingTask(task.getClass(), info.getMethodName(), priority);
            }
            // These task classes are told through a static flag that post-processing has been
            // queued for them.
            if(task instanceof ApplySASLicenseTask){
                ApplySASLicenseTask.setPostProcessingInitialized(true);
            }
            if(task instanceof ApplyTKLasrLicenseTask){
                ApplyTKLasrLicenseTask.setPostProcessingInitialized(true);
            }
            if(task instanceof BuildSASRegistryTask){
                BuildSASRegistryTask.setPostProcessingInitialized(true);
            }
            getPostProcessingQueue().add(processingTask);
        }
    }

    /**
     * Use this for a particular build to see if anything needs to be done to
     * it. If nothing is able to be done on the current host, then no tasks are
     * in place for this altsku
     * 
     * 
     * @return a quick and dirty evaluation of whether or not the current alt sku
     *         is worth processing at all on this host
     */
    public boolean someTaskApplies() {
        // True when any task runs on this host; constraints are not tested, and a missing task
        // list counts as none.
        Vector<InstallationTask> tasksToRun = getInstallTasksPerAltSku().get(getAltSku());
        if (tasksToRun == null) {
            log.info("skipping " + getAltSku() + " because there are no tasks");
            return false;
        }
        boolean retval = false;
        for (InstallationTask task : tasksToRun) {
            if (task.executeOnCurrentHost()) {
                retval = true;
            }
        }
        if (!retval) {
            log.info("skipping " + getAltSku() + " because no tasks apply");
        }
        return retval;
    }

    /**
     * Maintenance is only included for hot fixes and maintenance packages; isHotfix is tested
     * first so isMaintenance never parses MaintVersion for a hot fix.
     */
    public String getPackageIdentifier() {
        String maintVer = null;
        if (isHotfix() || isMaintenance())
            maintVer = getProperty(Controller.MAINTENANCE_VERSION);
        return getPackageIdentifier(getProperty(Controller.TWELVE_BYTE_CODE), getProperty(Controller.PRODUCT_VERSION),
        		getHost(), maintVer,
                getProperty(Controller.HOTFIX_VERSION));
    }
    
    /**
     * Order is product, host, version, then _M and _HF suffixes: P, 9.4, lax, 2, null gives
     * P_lax_9.4_M2; maintenance 0 is left out, giving P_lax_9.4; hot fix 7 adds _HF7. The version
     * is the second argument but the third part.
     */
    public String getPackageIdentifier(String product, String version, String host, String maintVer, String hotfixVer) {
        StringBuffer packageID = new StringBuffer();

        //  a package identifier is a combination of product code, host, version, and any
        //  maintenance or hotfix level that is associated with the package
        packageID.append(product).append("_");
        packageID.append(host).append("_");
        packageID.append(version);
        if (maintVer != null && !maintVer.equals("0"))
            packageID.append("_M").append(maintVer);
        if (hotfixVer != null) {
            packageID.append("_HF").append(hotfixVer);
        }
        return packageID.toString();
    }
    /**
     * @return the file
     */
    public File getInstallFile() {
        return _installFile;
    }

    public String getAltSku() {
        // A PreExecuteThread with a runnable uses the runnable's alt sku, so pre-execution running
        // in parallel reads each package's own properties.
        if (Thread.currentThread() instanceof PreExecuteThread) {
            PreExecuteThread thread = (PreExecuteThread) Thread.currentThread();
            PreExecuteRunnable preExecute = thread.getPreExecuteRunnable();
            if (preExecute != null) {
                return preExecute.getAltSku();
            }
        }
        return _altSku;
    }

    /**
     * @return the location of the build file
     */
    public String getBuildFileLocation() {
        // Without an explicit location the absolute install file path is used.
        if (_buildFileLocation == null) {
            return getInstallFile().getAbsolutePath();
        }
        return _buildFileLocation;
    }

    /**
     * Sets the location where the build file may be found
     * 
     * @param url
     *            the URL pointing to the install.xml file
     */
    public void setBuildFileLocation(String url) {
        _buildFileLocation = url;
    }

    /**
     * @param buildFile
     *            the file to set
     */
    public void setInstallFile(File buildFile) {
        _installFile = buildFile;
    }

    /**
     * @return true if the installation has been started, or else return false.
     *         Once the installation has started, we proceed as if there is no
     *         turning back.
     */
    public boolean isStarted() {
        return _started;
    }

    /**
     * @param started
     *            the start to set
     */
    public void setStarted(boolean started) {
        _started = started;
    }

    /**
     * @return the logPath
     */
    public File getLogPath() {
        return logPath;
    }

    /**
     * @param logPath
     *            the logPath to set
     */
    public void setLogPath(File logPath) {
        // The same path again does nothing. A new directory path resets the logging flag so
        // configureLogging rebuilds appenders, and a path naming an existing file is rejected.
        if(!logPath.equals(this.logPath)) {
            if (logPath == null) {
                throw new IllegalArgumentException("log path must not be null");
            } else if (logPath.isFile()) {
                throw new IllegalArgumentException("log path must be directory");
            } else {
                _loggingConfigured = false;
                this.logPath = logPath;
            }
        }
    }

    /**
     * @return the viewClass
     */
    public String getViewClassname() {
        return _viewClassname;
    }

    /**
     * @param viewClassname
     *            the viewClass to set
     */
    public void setViewClassname(String viewClassname) throws Exception {
        // The view is instantiated by reflection and needs a public no-argument constructor; null
        // only clears the name and keeps the current view.
        _viewClassname = viewClassname;
        if (_viewClassname != null) {
            setView((MITView) Class.forName(viewClassname).newInstance());
        }
    }

    public MITView getView() {
        return _view;
    }

    public void setView(MITView view) {
        _view = view;
        _view.setController(this);
    }

    /**
     * @return the buildFile's directory enclosure path string
     */
    public String getPackageDir() {
        // File.getParent gives null for a bare file name such as install.xml.
        return getInstallFile().getParent();
    }

    public File getChainFile() {
        return _chainFile;
    }

    public String getChainFilePath() {
        // A path set explicitly takes precedence over the chain file's absolute path.
        if (_chainFilePath == null && getChainFile() != null) {
            return getChainFile().getAbsolutePath();
        } else
            return _chainFilePath;
    }

    public void setChainFile(File chainFile) {
        _chainFile = chainFile;
    }

    public void setChainFilePath(String path) {
        _chainFilePath = path;
    }

    public List<String> getAltSkus() {
        // On a PreExecuteThread a list holding only the runnable's alt sku is returned, so index 0
        // always refers to that package.
        if (Thread.currentThread() instanceof PreExecuteThread) {
            PreExecuteThread thread = (PreExecuteThread) Thread.currentThread();
            PreExecuteRunnable preExecute = thread.getPreExecuteRunnable();
            if (preExecute != null) {
                // Force single alt sku handling when running preExecute on separate threads.
                Vector<String> retval = new Vector<String>();
                retval.add(getAltSku());
                return retval;
            }
        }

        // Checked only when assertions are enabled.
        assert _altSkus.size() <= 1 : "Each Controller should only be handling one altsku";
        return _altSkus;
    }

    public void setAltSkus(Vector<String> altSkus) {
        assert altSkus != null;
        assert altSkus.size() <= 1 : "Each Controller should only be handling one altsku";
        _altSkus = altSkus;
    }

    public Map<String, Vector<InstallationTask>> getInstallTasksPerAltSku() {
        return _installTasksPerAltSku;
    }

    protected void setInstallTasksPerBuild(
            Map<String, Vector<InstallationTask>> installTasksPerAltSku) {
        _installTasksPerAltSku = installTasksPerAltSku;
    }

    /**
     * @return the sasController
     */
    public SASController getSASController() {
        return _sasController;
    }

    /**
     * @param sasController the sasController to set
     */
    public void setSASController(SASController sasController) {
        _sasController = sasController;
    }

    protected Map<String, Map<String, String>> getPropertyHelpers() {
        return _propertyHelpers;
    }

    protected void setPropertyHelpers(Map<String, Map<String, String>> propertyHelpers) {
        _propertyHelpers = propertyHelpers;
    }

    /**
     * 
     * @return the bundled resources associated with this class
     */
    public SSNResource getBundle() {
        return _bundle;
    }

    public void setBundle(SSNResource bundle) {
        _bundle = bundle;
    }

    /**
     * @return true if version checking is bypassed
     */
    public boolean isProductVersionCheckingBypassed() {
        return _versionCheckingBypassed;
    }

    /**
     * @param versionCheckingBypassed
     *            the versionCheckingBypassed to set
     */
    protected void setProductVersionCheckingBypassed(boolean versionCheckingBypassed) {
        _versionCheckingBypassed = versionCheckingBypassed;
    }

    public boolean isMaintenanceVersionCheckingSkipped() {
        return _maintenanceVersionCheckingSkipped;
    }

    public boolean isLanguageCheckSkipped() {
        return _languageCheckSkipped;
    }

    public void setMaintenanceVersionCheckingSkipped(boolean maintVerChkSkipped) {
        _maintenanceVersionCheckingSkipped = maintVerChkSkipped;
    }

    public void setLanguageCheckSkipped(boolean langChkSkipped) {
        _languageCheckSkipped = langChkSkipped;
    }
    /**
     * @return true if files are always overwritten
     */
    public boolean alwaysOverwrite() {
        return _alwaysOverwrite;
    }

    /**
     * @param alwaysOverwrite
     *            sets whether files will always be overwritten, regardless of
     *            version
     */
    protected void setAlwaysOverwrite(boolean alwaysOverwrite) {
        _alwaysOverwrite = alwaysOverwrite;
    }

    /**
     * @return the _chainFileEntry
     */
    public String getChainFileEntry() {
        return _chainFileEntry;
    }

    /**
     * @param chainFileEntry
     *            the _chainFileEntry to set
     */
    public void setChainFileEntry(String chainFileEntry) {
        _chainFileEntry = chainFileEntry;
    }

    /**
     * @return the _enBundle
     */
    public SSNResource getEnBundle() {
        return _enBundle;
    }

    /**
     * @param enBundle
     *            the _enBundle to set
     */
    public void setEnBundle(SSNResource enBundle) {
        _enBundle = enBundle;
    }

    /**
     * Gets the filesystem abstraction that deals with access to all non-loaded
     * resources
     * 
     * @return the file system
     */
    public FileSystem getFS() {
        return _fs;
    }

    /**
     * 
     * protected should only be used when mocking out the file system
     * 
     * @param fileSystem
     */
    protected void setFS(FileSystem fileSystem) {
        this._fs = fileSystem;
    }

    public List<String> getChainfileLines() {
        return _chainfileLines;
    }

    public void setChainfileLines(List<String> chainfileLines) {
        this._chainfileLines = chainfileLines;
    }

    public boolean isInterrupt() {
        return _interrupt;
    }

    public void setInterrupt(boolean interrupt) {
        this._interrupt = interrupt;
    }

    /**
     * Found from the code source URL of this class, whose parent directory holds the jar. Plus
     * signs are escaped before URL decoding, because URLDecoder would turn them into spaces; a
     * decoding error is unrecoverable. Cached after the first call and null when the code source
     * has no location.
     */
    public String getInstallAppLocation() {
        if(_sourceLocation == null) {
            URL url = Controller.class.getProtectionDomain().getCodeSource().getLocation();
            if (url != null) {
                try {
                    _sourceLocation = getFS().getParent(URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"));
                } catch (Exception e) {
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle()
                            .messageString("Controller.UninstallSetupError"),
                            "Error setting up uninstall tooling.", e);
                }
            }
        }
        return _sourceLocation;
    }

    /**
     * Cached after the first read of the jar's version.
     */
    public String getToolVersion(){
        if(_toolVersion == null) {
            _toolVersion = Utils.GetJarVersion(Utils.joinPath(getInstallAppLocation(), "sas.tools.installs.it.jar"));
        }
        return _toolVersion;
    }

    /**
     * volatile so executeScript sees a cancellation made on another thread.
     */
    public boolean isInstallCancelled() {
        return _installCancelled;
    }

    public void setInstallCancelled(boolean installCancelled) {
        this._installCancelled = installCancelled;
    }

    public Vector<String> getAllInstallAltskus() {
        return _allInstallAltskus;
    }

    public void setAllInstallAltskus(Vector<String> allInstallAltskus) {
        this._allInstallAltskus = allInstallAltskus;
    }

    /**
     * Static; runInstallation sets it while the install runs and clears it once the outcome is
     * known.
     */
    public static ExecutionThread getExecutionThread() {
        return _executionThread;
    }

    public static void setExecutionThread(ExecutionThread executionThread) {
        _executionThread = executionThread;
    }

    public HashMap<String, InstallationContext> getInstallContexts() {
        return _installContexts;
    }

    /**
     * Stored per alt sku in the property maps, so each package keeps its own path.
     */
    public String getProductDataPath() {
        return getProperty("ProductDataPath");
    }

    protected void setProductDataPath(String productDataPath) {
        setProperty("ProductDataPath", productDataPath);
    }

    public String getDeploymentDataPath() {
        return getProperty("DeploymentDataPath");
    }

    protected void setDeploymentDataPath(String deploymentDataPath) {
        setProperty("DeploymentDataPath", deploymentDataPath);
    }

    /**
     * Has no effect on PreExecuteThread lookups, which use their runnable's alt sku.
     */
    public void setAltSku(String altSku) {
        this._altSku = altSku;
    }

    /**
     * Checks whether an ACE driver is installed on the machine
     * 
     * @return 0 if no ACE driver is found, 1 for a 32-bit driver and 2 for a
     *         64-bit driver
     */
    public int getACEVersion() {

        // there is more than one version
        List<String> keys = Arrays.asList(new String[] {
                "SOFTWARE\\Microsoft\\Office\\16.0\\Access Connectivity Engine",
                "SOFTWARE\\Microsoft\\Office\\15.0\\Access Connectivity Engine",
                "SOFTWARE\\Microsoft\\Office\\14.0\\Access Connectivity Engine",
                "SOFTWARE\\Microsoft\\Office\\12.0\\Access Connectivity Engine" });

        // Keys are tried in the order listed, and for each key the 64-bit registry view is checked
        // before the 32-bit one; the first match decides. Returns 0 for none, 1 for 32-bit and 2
        // for 64-bit.
        int existingACE = NONE;

        for (String key : keys) {
            if (WinRegAPI.isWindowsRegistryKey64(WindowsRegistry.HKEY_LOCAL_MACHINE, key)) {
                existingACE = BIT64;
                log.info("ACE 64-bit driver is installed on 64-bit OS");
                break;
            } else if (WinRegAPI.isWindowsRegistryKey32(WindowsRegistry.HKEY_LOCAL_MACHINE, key)) {
                existingACE = BIT32;
                log.info("ACE 32-bit driver is installed on 64-bit OS");
                break;
            }
        }

        if (existingACE == NONE) {
            log.info("ACE driver is NOT installed");
        }

        return existingACE;
    }

    /**
     * The static stacks are shared by every Controller and are drained by installCleanup.
     */
    public static void setDirDeleteOnExit(Stack<File> dirsToDelete) {
        dirDeleteOnExit = dirsToDelete;
    }

    public static Stack<File> getDirDeleteOnExit() {
        return dirDeleteOnExit;
    }

    public static void setFileDeleteOnExit(Stack<File> filesToDelete) {
        fileDeleteOnExit = filesToDelete;
    }

    public static Stack<File> getFileDeleteOnExit() {
        return fileDeleteOnExit;
    }

    /**
     * Case-insensitive match against either z/OS host value; false when no host is set.
     */
    public boolean isZosHost() {
        String host = getProperty(Controller.HOST);
        return MVS_HOST.equalsIgnoreCase(host) || Z64_HOST.equalsIgnoreCase(host);
    }

    /**
     * A z/OS install is multi-platform when HostMultiPlatform is set, such as the prt marker set
     * by setProductData.
     */
    public boolean isMvsMVAInstall() {
        return isZosHost() && getProperty("HostMultiPlatform") == null;
    }

    public boolean isMvsMVAHotfix() {
        return isMvsMVAInstall() && isHotfix();
    }

    public void setSolstice(boolean solstice) {
        this._solstice = solstice;
    }

    public boolean isSolstice() {
        return _solstice;
    }

    /**
     * These read static state held by MvsextractTask, shared by every Controller.
     */
    public String getMvsUserParam(String key){
        return MvsextractTask.UserParams.get(key);
    }

    public List<String> getMvsFinalJobNames(){
        return MvsextractTask.finalJobNames;
    }

    public Map<String, String> getMvsJobStatus(){
        return MvsextractTask.getJobStatus();
    }

    public boolean isMvsStagedInstall(){
        return MvsextractTask.isStagedInstall();
    }
    
    /**
     * The first 22 characters are IT_ plus the 19-character timestamp, so .log is dropped before
     * the suffix is added, giving IT_<timestamp>_install.log.
     */
    private String appendTaskNameInLogFileName(String sLogFileName, boolean bInstall) {
        String newLogName = sLogFileName.substring(0, 22);
        if (bInstall)
            return newLogName + "_install.log";
        else
            return newLogName + "_uninstall.log";
    }

   public boolean isWarning() {
        return _warning;
    }
    
    public void setWarning(boolean warning) {
        this._warning = warning;
    }

    public Map<String, ProcessingTaskInfo> getPostProcessingTasks() {
        return postProcessingTasks;
    }

    public void setPostProcessingTasks(Map<String, ProcessingTaskInfo> postProcessingTasks) {
        this.postProcessingTasks = postProcessingTasks;
    }
    
    /**
     * Product-only key <12ByteCode>Home, for example PHome; getProperty's home_ prefix uses the
     * same form.
     */
    private String buildPropertyHomeKey(){
        return getProperty(Controller.TWELVE_BYTE_CODE)+"Home";               
    }

    /**
     * Host-specific key <12ByteCode>_<host>Home, for example P_laxHome for product P on host lax.
     */
    private String buildHostHomeKey(){ 
        return String.format("%s_%sHome", getProperty(Controller.TWELVE_BYTE_CODE),getHost());
    }

    private boolean isNullOrEmpty(String myString) {
        if(myString == null || myString.isEmpty()){
            return true;
        }
        return false; 
    }

    private String getProductHome(){
        return getProperty("ProductHome");
    }

    private String getBackupRoot(){
        return getProperty("BackupRoot");
    }

    private String getHost(){
        return getProperty(Controller.HOST);
    }

    /**
     * The host property must be set, since equalsIgnoreCase is called on it.
     */
    private boolean isHostMVS() {
        return getHost().equalsIgnoreCase(Controller.MVS_HOST);
    }

    private boolean isHostZ64() {
        return getHost().equalsIgnoreCase(Controller.Z64_HOST);
    }
  
    /**
     * Read from the install properties; setHotfixProperties compares it with exactly FALSE.
     */
    private String getSDMApplyHotfixProperty(){
        return installProperties.getProperty("sdm.applyhotfix");
    }
    
    /**
     * Result codes returned by getACEVersion.
     */
    private final static int NONE = 0;
    private final static int BIT32 = 1;
    private final static int BIT64 = 2;
}
