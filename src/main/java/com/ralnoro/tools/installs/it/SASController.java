/*
 * Validates the install environment for a product install, hotfix or maintenance run, checks the
 * deployment registry before a build runs, and records the outcome in that registry and in
 * uninstall metadata afterwards. The Controller supplies all properties, the view and a
 * file-system helper. preExecute opens the registry once and runs hotfix checks for host, version,
 * language, encoding and maintenance level, then publishes common and Windows properties back into
 * the Controller. postExecute calls updateRegistry, which either writes DepRegUpdateData.xml
 * instructions or calls the registry directly, and then records hotfix rollback commands in
 * uninstall.xml. State shared across these steps is the lazily built RegistryAccess, the cached
 * language set and two static maps of products queued in this run on z/OS hosts.
 */
package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Controller for dealing with SAS specific things
 * (shared files, deployment registry, uninstall metadata).
 */
public class SASController {
    /**
     * Localized message bundle for text shown to the user; _enBundle holds the English variant.
     * Where both appear in one InstallException, the localized text comes first and the English
     * text second.
     */
    private SSNResource _bundle;
    private SSNResource _enBundle;
    /**
     * Built lazily by getAccess from the deploymntreg jar under SASHome. Every registry helper
     * reaches the registry through getAccess, and the code pairs each open on this one shared
     * instance with a close in a finally block.
     */
    private RegistryAccess _access;
    protected static Logger log = Logger.getLogger(SASController.class.getName());

    /**
     * Supplies every property read here (12ByteCode, ProductVersion, host and others), plus the
     * view and the file-system helper. It is null after the no-argument constructor, so
     * setController must run before any other method of this class.
     */
    protected Controller _controller;
    /**
     * Languages loaded from the deployment registry plus those queued earlier in this run. The
     * only code here that changes it is an addAll, and the getter hands out this live set rather
     * than a copy.
     */
    private final Set<String> _langsForProduct = new HashSet<String>();
    /**
     * Name of the uninstall metadata file under SASHome/InstallMisc. uninstallStringForHotfix
     * reads it and updateUninstallData rewrites it.
     */
    public static String UNINSTALL_XML="uninstall.xml";
    /**
     * When true, initialize skips every SASHome check and updateRegistry returns before touching
     * the registry or writing an update script.
     */
    protected boolean _mvsWithNoDeploymentRegistry = false;

    /**
     * Keys of the Controller properties holding the shared files directories: the default one
     * (64-bit on wx6) and the 32-bit one. On platforms other than wx6 both keys end up holding the
     * same value.
     */
    public static final String SHAREDFILES="SHAREDFILES";
    public static final String SHAREDFILES32="SHAREDFILES32";
    public static final String SC_CONSUMER = "SHAREDCOMPONENTCONSUMER";

    // Products queued for install during this run on z/OS hosts
    protected static Map<String, String> NewlyInstalledProductVersions = new HashMap<String, String>();
    /**
     * Both maps are static, so queued versions and languages survive across controller instances
     * for the whole JVM run. Both are keyed by the 12ByteCode exactly as given, not lower-cased.
     * Each queued install appends its language, so the same language can appear more than once.
     */
    protected static Map<String, Vector<String>> NewlyInstalledProductLangs = new HashMap<String, Vector<String>>();

	/**
	 * Constructor
	 * 
	 */
    public SASController() {
        // Bundles are resolved relative to this class, one in the current locale and one forced to
        // English.
        this.setBundle(new SSNResource(SASController.class));
        setEnBundle(SSNResource.EnglishResource(SASController.class));
        // equalsIgnoreCase accepts any casing of "true" and treats a missing property as false, so
        // the deployment registry is used unless the property is explicitly set.
        if ("true".equalsIgnoreCase(System.getProperty("IgnoreDeploymentRegistry"))) {
           _mvsWithNoDeploymentRegistry = true;
        }
    }
    
    public SASController(Controller controller) {
    	// Chains to the no-argument constructor so the bundles and the registry flag exist before
    	// the controller is attached.
    	this();
    	this.setController(controller);
    }

    /**
     * Initialize
     *
     * @throws Exception
     */
    public void initialize() throws Exception {
        // With no deployment registry in use, nothing below is validated, not even that the
        // SASHome system property is set.
        if (_mvsWithNoDeploymentRegistry) {
            return;
        }
        String sasHome = null;
        // This Windows value is what gets logged at the end only when the SASHome system property
        // is missing. On other platforms sasHome stays null in that case.
        if(TaskHelper.getOS()==TaskHelper.OS_WINDOWS) {
            sasHome = this.getController().getProperty(SHAREDFILES);
        }

        // A missing SASHome is first reported through the view. The run ends only when the view
        // call itself throws: by InstallException for normal runs, or by exiting the JVM with -3
        // for hotfix runs. If the view returns normally, the method goes on and logs the fallback
        // value.
        if (System.getProperty("SASHome") == null) {
            log.error("No SASHome parameter specified upon startup.  " + "Aborting.");
            try {
                this.getController().getView().improperConfiguration(this.getBundle().messageString("Controller.WrongSASHome", ""), null);
            } catch (Exception e) {
                log.error("Problem calling improperConfiguration on view", e);
                if (!this.getController().isHotfix()) {
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                        null,
                        this.getBundle().messageString("Controller.WrongSASHome", ""),
                        "No SASHome parameter specified upon startup.  " + "Aborting.", null);
                } else {
                    System.exit(-3);
                }
            }
        } else {
            sasHome = System.getProperty("SASHome");
            // Normalizes to a trailing separator, so "/opt/home" becomes "/opt/home/". The
            // existence check and the log both use this form.
            if (!sasHome.endsWith(File.separator)) {
                sasHome = sasHome + File.separator;
            }

            // The directory must exist unless MaintVersion is "0", the case getProductHome treats
            // as a new install with no registry yet. A null MaintVersion does not equal "0", so
            // the existence check still applies.
            if (!"0".equals(this.getController().getProperty("MaintVersion")) &&
                !(new File(sasHome).exists())) {
                log.error("The SASHome parameter given (" + sasHome + ") does not exist" +
                    ".  Aborting.");
                try {
                    this.getController().getView().improperConfiguration(this.getBundle().messageString("Controller.WrongSASHome",
                                                                                                        sasHome),
                                                                            null);
                } catch (Exception e) {
                    log.error("Problem calling improperConfiguration on view", e);
                    if (!this.getController().isHotfix()) {
                        throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                            null,
                            this.getBundle().messageString("Controller.WrongSASHome", sasHome),
                            "The SASHome parameter given (" + sasHome + ") does not exist" +
                            ".  Aborting.", null);
                    } else {
                        System.exit(-3);
                    }
                }
            }
        }
        // Logs the normalized SASHome or, when it was missing on Windows, the SHAREDFILES
        // property, which may itself be null.
        log.info("Current SAS Home: " + sasHome);

    }


    /**
     * getProductHome
     * 
     * This helper method is used to find the "product home" (for
     * example cmchome on zos, mvahome on mva)
     *
     * We have to check for this using the MaintVersion.  If the MaintVersion
     * is 0 then the deployment registry helpers should not be called.  (this is a new
     * install and the deployment registry has not yet been set up.)
     * 
     * @param twelveByte
     * @param version
     * @return
     */
    public String getProductHome(String twelveByte, String version) {
        // Precedence: a ProductHome property wins, resolved relative to SASHome. Next,
        // MaintVersion "0" gives SASHome plus the twelve-byte code. Only otherwise is the registry
        // queried, opening and closing it around the lookup. Example: SASHome "/opt/h", no
        // ProductHome, MaintVersion "0" and code "abc" yield "/opt/h/abc". MaintVersion must be
        // set whenever ProductHome is not.
        log.info("SASController:getProductHome() - looking for product home for " + twelveByte +
            ":" + version);

        if (this.getController().getProperty("ProductHome") != null) {
            // ProductHome is relative to SASHome
            return System.getProperty("SASHome") + File.separator +
                this.getController().getProperty("ProductHome");
        } else if (this.getController().getProperty("MaintVersion").equals("0")) {
            return System.getProperty("SASHome") + File.separator + twelveByte;
        }

        // XXX: this works for now... but really a zos
        // specific solution is probably necessary.
        return this.getProductInstallLocation(true, twelveByte, version,
                                                 this.getController().getProperty("host"));
    }


    /**
     * Initialize windows properties this happens late in the run -
     * after we are sure we are on windows - and need to interrogate
     * the windows registry - these are generally not needed for other
     * scenarios on other platforms.
     *
     */
    public void initializeWindowsProperties() {
        // Load the jni library required by this operation
        if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames)) {
            // The system directory and WOW64 queries below are native calls. A missing library
            // ends the run with an unrecoverable InstallException naming that library.
            String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
                                       this.getBundle().messageString("Controller.MissingJNILib",
                                                                      missingLib),
                                       "Unable to load library:  " + missingLib, null);
        }
        // Each value is stored through setPropertyForAltSku and then read back for the log, so the
        // log shows what the controller actually holds.
        this.getController().setPropertyForAltSku("WINDIR", System.getenv("WINDIR"), null);
        log.info("set WINDIR property to " + this.getController().getProperty("WINDIR"));
        this.getController().setPropertyForAltSku("WINSYSDIR", SASWinAPI.getSystemDirectory(), null);
        log.info("set WINSYSDIR property to " + this.getController().getProperty("WINSYSDIR"));
        
        // Under WOW64 the 32-bit system directory is WINDIR\SysWow64 and the 64-bit one is
        // WINDIR\System32. For example, WINDIR C:\Windows gives C:\Windows\SysWow64 and
        // C:\Windows\System32.
        if (SASWinAPI.isWow64()) {
            this.getController().setPropertyForAltSku("WINSYSDIR32",
                                                      this.getController().getFS().append(System.getenv("WINDIR"),
                                                                                                "SysWow64"), null);
            this.getController().setPropertyForAltSku("WINSYSDIR64",
                                                      this.getController().getFS().append(System.getenv("WINDIR"),
                                                                                                "System32"), null);
            // if this is a windows wow64 OS, set the properties for 32bit and 64bit CommonProgramFiles location
            this.getController().setPropertyForAltSku("CommonProgramFiles32", System.getenv("CommonProgramFiles(x86)"), null);
            // Both CommonProgramFiles properties come from the same environment variables in both
            // branches; only the log prefix differs. A variable missing from the environment
            // stores null.
            this.getController().setPropertyForAltSku("CommonProgramFiles", System.getenv("CommonProgramFiles"), null);
            log.info("(Wow64)set CommonProgramFiles32 property to " +
                     this.getController().getProperty("CommonProgramFiles32"));
            log.info("(Wow64)set CommonProgramFiles property to " +
                     this.getController().getProperty("CommonProgramFiles"));
        } else {
            // Without WOW64, both system directory properties point at WINDIR\System32, so code
            // asking for either bitness gets the same directory.
            this.getController().setPropertyForAltSku("WINSYSDIR32",
                                                         this.getController().getFS().append(System.getenv("WINDIR"),
                                                                                                   "System32"), null);
            this.getController().setPropertyForAltSku("WINSYSDIR64",
                                                         this.getController().getFS().append(System.getenv("WINDIR"),
                                                                                                   "System32"), null);
            // if this is a windows 32bit OS, set the 32bit and 64bit CommonProgramFiles location base on CommonProgramFiles(x86) and CommonProgramFiles
            this.getController().setPropertyForAltSku("CommonProgramFiles32",
                                                         System.getenv("CommonProgramFiles(x86)"), null);
            this.getController().setPropertyForAltSku("CommonProgramFiles", System.getenv("CommonProgramFiles"), null);
            log.info("set CommonProgramFiles32 property to " +
                     this.getController().getProperty("CommonProgramFiles32"));
            log.info("set CommonProgramFiles property to " +
                     this.getController().getProperty("CommonProgramFiles"));
        }

        log.info("set WINSYSDIR32 property to " + this.getController().getProperty("WINSYSDIR32"));
        log.info("set WINSYSDIR64 property to " + this.getController().getProperty("WINSYSDIR64"));

    }

    /**
     * Windows API to retrieve SAS Shared Files location
     */
    protected void setupWindowsSharedFiles() {
        // Reads the default value of the Shared Files key under HKEY_LOCAL_MACHINE. When that
        // value is absent or empty, it writes SASHome there. Unlike findWindowsSharedFiles, this
        // method persists its defaults to the registry.
        String sharedFilesLoc = null;

        // get the default shared files location first
        WindowsRegistry winReg = new WindowsRegistry();
        sharedFilesLoc =
                winReg.getValue(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\SAS Institute Inc.\\Common Data\\Shared Files",
                                "");
        if (sharedFilesLoc == null || sharedFilesLoc.equals("")) {
            // If the registry entry is not set, the new default shared files location should be same as
            // the SASHome value
            sharedFilesLoc = System.getProperty("SASHome");
            // The registry is written before the property is set, so a later read of either source
            // yields the same location.
            winReg.setValue(WindowsRegistry.HKEY_LOCAL_MACHINE,
                            "SOFTWARE\\SAS Institute Inc.\\Common Data\\Shared Files", "",
                            sharedFilesLoc, WindowsRegistry.REG_SZ);
        }

        this.getController().setPropertyForAltSku(SHAREDFILES, sharedFilesLoc, null);

        // for 64bit platforms, set the 32bit shared files and both 32bit and 64bit shared files registry entry
        if (TaskHelper.getOS_Suffix().equals("wx6")) {
            // Only the wx6 suffix gets a separate 32-bit lookup. The same WindowsRegistry object
            // is switched to the 32-bit view first, so both the read and any default write below
            // go to that view's copy of the key.
            sharedFilesLoc = null;
            winReg.setBitMode(WindowsRegistry.mode32);
            sharedFilesLoc =
                    winReg.getValue(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\SAS Institute Inc.\\Common Data\\Shared Files",
                                    "");
            // An empty 32-bit entry defaults to SASHome with x86 appended, e.g. C:\Home gives
            // C:\Home\x86. That default is written back to the 32-bit view before SHAREDFILES32 is
            // set.
            if (sharedFilesLoc == null || sharedFilesLoc.equals("")) {
                // If the registry entry is not set, the new default shared files location should be same as
                // the SASHome\x86(32 bit directory under sashome) value
                sharedFilesLoc = this.getController().getFS().append(System.getProperty("SASHome"), "x86");
                winReg.setValue(WindowsRegistry.HKEY_LOCAL_MACHINE,
                                "SOFTWARE\\SAS Institute Inc.\\Common Data\\Shared Files", "",
                                sharedFilesLoc, WindowsRegistry.REG_SZ);
            }

            this.getController().setPropertyForAltSku(SHAREDFILES32, sharedFilesLoc, null);
            log.info("SAS Shared Files 32-bit location: " +
                     this.getController().getProperty(SHAREDFILES32));
            log.info("SAS Shared Files 64-bit location: " +
                     this.getController().getProperty(SHAREDFILES));
        } else {
            // On other platforms the 32-bit property simply mirrors SHAREDFILES, so code using
            // either key sees one directory.
            this.getController().setPropertyForAltSku("SHAREDFILES32", this.getController().getProperty("SHAREDFILES"), null);
            log.info("SAS Shared Files location: " + this.getController().getProperty(SHAREDFILES));
        }
    }

    /**
     * save the windows sharedfiles to the registry
     */
    protected void saveWindowsSharedFiles() {
        // Takes the current SHAREDFILES property as the location to persist. On wx6 the 32-bit
        // value is derived from it rather than read from the registry.
        String sharedFilesLoc = this.getController().getProperty("SHAREDFILES");
        WindowsRegistry winReg = new WindowsRegistry();
		
        // always store the new sharedfiles location for the rest of the installation even it 
        // can not be written to the registry 
        this.getController().setPropertyForAltSku("SHAREDFILES", sharedFilesLoc, null);
        // for hotfix, uninstall, maintenance and srwonly, it should not change the Windows registry
        if (!this.getController().isHotfix() && !this.getController().isUninstall() && !this.getController().isMaintenance()
                && !this.getController().isSrwonly()) {
            // The default-view registry write is skipped for hotfix, uninstall, maintenance and
            // srwonly runs. The property set just above is kept in every case.
            winReg.setValue(WindowsRegistry.HKEY_LOCAL_MACHINE,
                            "SOFTWARE\\SAS Institute Inc.\\Common Data\\Shared Files", "", sharedFilesLoc, WindowsRegistry.REG_SZ);
        }

        // for 64bit platforms, set the 32bit shared files and both 32bit and 64bit shared files registry entry
        if (TaskHelper.getOS_Suffix().equals("wx6")) {
            // The bit-mode switch must come before the second write, or the 32-bit value would
            // overwrite the default view. The 32-bit location is SHAREDFILES with x86 appended, so
            // D:\Home becomes D:\Home\x86. It is stored as SHAREDFILES32 whatever the run type.
            winReg.setBitMode(WindowsRegistry.mode32);
            sharedFilesLoc = this.getController().getFS().append(sharedFilesLoc, "x86");
            this.getController().setPropertyForAltSku("SHAREDFILES32", sharedFilesLoc, null);
            if (!this.getController().isHotfix() && !this.getController().isUninstall() && !this.getController().isMaintenance() 
            		&& !this.getController().isSrwonly()) {
                winReg.setValue(WindowsRegistry.HKEY_LOCAL_MACHINE,
                                "SOFTWARE\\SAS Institute Inc.\\Common Data\\Shared Files", "", sharedFilesLoc, WindowsRegistry.REG_SZ);
            }

        }
    }

    /**
     * Windows API to retrieve SAS Shared Files location
     */

    public void findWindowsSharedFiles() {
        // Lookup-only variant: it writes no registry value and falls back to the same defaults as
        // setupWindowsSharedFiles without persisting them. The one registry change it can make is
        // deleting a leftover key tree.
        String sharedFilesLoc = null;
        WindowsRegistry winReg = new WindowsRegistry();
        sharedFilesLoc =
                winReg.getValue(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\SAS Institute Inc.\\Common Data\\Shared Files",
                                "");
        // A Shared Files entry pointing to a directory that no longer exists is a leftover;
        // remove the SOFTWARE\\SAS Institute Inc.\\Common Data key tree (under HKLM).
        if (sharedFilesLoc != null && !sharedFilesLoc.equals("")) {
            // When the recorded directory no longer exists, the whole key tree is deleted and the
            // method returns early. In that case this call sets neither SHAREDFILES nor
            // SHAREDFILES32.
            File sharedFileLocDir = new File(sharedFilesLoc);
            if (!sharedFileLocDir.exists()) {
                String subKey = "SOFTWARE\\SAS Institute Inc.\\Common Data";
                log.info("SAS Windows Registry Key " + subKey +
                         " is no longer used. Removing the left over registry key.");
                cleanupLeftoverWindowsRegKeyTree();
                return;
            }
        }

        // Also reached when the registry named an existing directory; that value is then used
        // unchanged.
        if (sharedFilesLoc == null || sharedFilesLoc.equals("")) {
            // If the registry entry is not set, the new default shared files location should be same as
            // the SASHome value
            sharedFilesLoc = System.getProperty("SASHome");
        }

        // always store the new sharedfiles location for the rest of the installation even it 
        // can not be written to the registry 
        this.getController().setPropertyForAltSku("SHAREDFILES", sharedFilesLoc, null);

        // for 64bit platforms, also look up the 32bit shared files location
        if (TaskHelper.getOS_Suffix().equals("wx6")) {
            // Same 32-bit view switch as in setupWindowsSharedFiles; an empty 32-bit entry yields
            // SASHome\x86, e.g. C:\Home gives C:\Home\x86.
            sharedFilesLoc = null;
            winReg.setBitMode(WindowsRegistry.mode32);
            sharedFilesLoc =
                    winReg.getValue(WindowsRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\SAS Institute Inc.\\Common Data\\Shared Files",
                                    "");
            if (sharedFilesLoc == null || sharedFilesLoc.equals("")) {
                // If the registry entry is not set, the new default shared files location should be same as
                // the SASHome\x86(32 bit directory under sashome) value
                sharedFilesLoc = this.getController().getFS().append(System.getProperty("SASHome"), "x86");
            }

            this.getController().setPropertyForAltSku("SHAREDFILES32", sharedFilesLoc, null);
            log.info("SAS Shared Files 32-bit location: " +
                     this.getController().getProperty(SHAREDFILES32));
            log.info("SAS Shared Files 64-bit location: " +
                     this.getController().getProperty(SHAREDFILES));
        } else {
            this.getController().setPropertyForAltSku("SHAREDFILES32", this.getController().getProperty("SHAREDFILES"), null);
            log.info("SAS Shared Files location: " + this.getController().getProperty(SHAREDFILES));
        }
    }

    /**
     * Deletes the key tree twice, once per flag value. The log text treats true as the 64-bit view
     * and false as the 32-bit view. Each result is only logged, so a failed delete does not stop
     * the install.
     */
    private void cleanupLeftoverWindowsRegKeyTree() {
        String subKey = "SOFTWARE\\SAS Institute Inc.\\Common Data";
        int hKey = WindowsRegistry.HKEY_LOCAL_MACHINE;
        boolean bRemoved = WinRegAPI.DelRegTree(hKey, subKey, true);
        if (bRemoved) {
            log.info("64 bit of the SAS Windows Registry Key is successfully removed.");
        } else {
            log.info("64 bit of the SAS Windows Registry Key is not removed.");
        }
        bRemoved = WinRegAPI.DelRegTree(hKey, subKey, false);
        if (bRemoved) {
            log.info("32 bit of the SAS Windows Registry Key is successfully removed.");
        } else {
            log.info("32 bit of the SAS Windows Registry Key is not removed.");
        }
    }

    /**
     * initialize extra common properties these happen early in
     * the installation process so that they are available for all
     * actions available within the program.
     *
     */
    public void initializeCommonProperties() {
        // Reads its inputs from the static installProperties rather than from the registry.
        // preExecute calls it for every build that gets past the hotfix checks, including builds
        // whose checks failed.
        log.info("initializing common properties:  SHAREDFILES, WINSYSDIR, JREHOME");
        String sDataLoc = Controller.installProperties.getProperty("data.loc");
        log.info("Install location is set to " + sDataLoc);

        String jreLocation = null;
        // jre home property to be used on all operating system
        if (TaskHelper.getOS() == TaskHelper.OS_MVS && Controller.installProperties.getProperty("deployment.jre.home") != null) {
            jreLocation = Controller.installProperties.getProperty("deployment.jre.home");
        } else {
            jreLocation = Controller.installProperties.getProperty("jre.home");
        }
        log.info("JRE location is set to " + jreLocation);
        // Builds <jre>/bin/java, or bin\java.exe on Windows. A null jreLocation makes File use
        // "bin" as a relative path, so JAVAEXE then resolves against the working directory.
        File javaBin = new File(jreLocation, "bin");
        File java = new File(javaBin, "java");
        if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS) {
            java = new File(javaBin, "java.exe");
        }
        
        this.getController().setPropertyForAltSku("JAVAEXE", java.getAbsolutePath(), null);
        log.info("set JAVAEXE property to " + this.getController().getProperty("JAVAEXE"));
        //strip the /bin/java from the java path to get the jre home
        File javaExe = new File(this.getController().getProperty("JAVAEXE"));
        File jreHome = javaExe.getParentFile().getParentFile();
        this.getController().setPropertyForAltSku("JREHOME", jreHome.getAbsolutePath(), null);
        System.setProperty("JREHOME", jreHome.getAbsolutePath());
        log.info("set JREHOME property to " + this.getController().getProperty("JREHOME"));
        //os.timestamp as property for later access
        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
        String dateTimeStamp = dtf.format(Calendar.getInstance().getTime());
        this.getController().setProperty("os.timestamp", dateTimeStamp);
    }

    /**
     * Initialize environment for build execution.
     * 
     * @param buildFileIndex
     */
    public boolean preExecute(int buildFileIndex) throws Exception {
        // retval collects the verdict. Each failing check sets an uninstallable reason on the
        // current context and clears retval. The method still continues, so the common and
        // platform properties are initialized even for a build that will be skipped.
        boolean retval = true;

        log.info("preexecute in sascontroller");

        // Only hotfix runs with maintenance version checking enabled are checked here. The
        // registry is opened once and closed in the finally, which is why every helper below is
        // called with needToOpenRegistry false.
        if (this.getController().isHotfix() && !this.getController().isMaintenanceVersionCheckingSkipped()) {
            try {
                this.getAccess().open();

                // look up the install location before running the checks
                this.getInstallLocation(false);

                // cache languages for product for expediency and to get around deployment registry locks
                this.loadInstalledLangsForProduct(false);

                // If we are un-installing, don't run full checks above on the product, we use this
                // oportunity to make sure it is even installed (and not fail until we hit the
                // version check) as it might be installed with another version!
                if (!Controller.uninstall_mode) {
                    // The three checks form an else-if chain in the order any host, this host,
                    // required version, so only the first failure sets a reason. For example, a
                    // product installed on another host only fails with the wrong-host reason.
                    if (!this.hasProductVersion()) {
                        this.getController().getCurrentContext().setUninstallableReason(getBundle().messageString("SASController.MissingProductVersion"));
                        log.info("skipping processing of " +
                            this.getController().getAltSkus().get(buildFileIndex) +
                            " because no version of this product is installed");
                        retval = false;
                    } else if (!this.hasProductVersionOnHost()) {
                        this.getController().getCurrentContext().setUninstallableReason(getBundle().messageString("SASController.WrongHost"));
                        log.info("skipping processing of " +
                            this.getController().getAltSkus().get(buildFileIndex) +
                            " because no version of this product is installed on this host");
                        retval = false;
                    } else if (!this.hasRequiredProductVersion(false)) {
                        this.getController().getCurrentContext().setUninstallableReason(getBundle().messageString("SASController.MissingRequiredProductVersion",
                                        this.getController().getProperty("ProductVersion")));
                        log.info("skipping processing of " +
                            this.getController().getAltSkus().get(buildFileIndex) +
                            " because the required product version is not installed");
                        retval = false;
                    }

                    // the encoding check is done here - this is for MVS MVA hotfix installations only
                    if (this.getController().isMvsMVAHotfix()) {
                        // ProductLanguage must be set here. "ne" and "xx" match any order
                        // encoding; any other code must equal the ORDERENCODING user parameter,
                        // ignoring case.
                        String hotfixEncoding = this.getController().getProperty("ProductLanguage");
                        // Compare these.
                        if (hotfixEncoding.equalsIgnoreCase("ne") || hotfixEncoding.equalsIgnoreCase("xx") ||
                            hotfixEncoding.equalsIgnoreCase(MvsextractTask.UserParams.get("ORDERENCODING"))) {
                            // install it!
                        } else {
                            // do not install it
                            this.getController().getCurrentContext().setUninstallableReason("<br>");
                            log.debug("skipping processing of " +
                                this.getController().getAltSkus().get(buildFileIndex) +
                                " because the encoding doesn't match the user's installed " +
                                "encoding");
                            // Returning here still runs the finally that closes the registry. It
                            // skips initializeCommonProperties, the summary log and the
                            // new-install handling.
                            return false;
                        }
                        // Marking the language check as skipped makes both registry update paths
                        // add this language to the product when languages are already cached.
                        this.getController().setLanguageCheckSkipped(true);
                    } else { // do normal language checks if this isn't a MvsPTF target
                        // The normal language check runs only when the earlier checks passed and
                        // no earlier step marked it as skipped.
                        if (retval && !this.getController().isLanguageCheckSkipped()) {
                            if (!this.isLangForProductInstalled(this.getController().getProperty("ProductLanguage"))) {
                                // The language name is fetched under "Common.LangCode" plus the
                                // upper-cased code plus ".txt", so code "de" uses the key
                                // Common.LangCodeDE.txt.
                                this.getController().getCurrentContext().setUninstallableReason(getBundle().messageString("SASController.LanguageNotInstalled",
                                                getBundle().messageString("Common.LangCode" +
                                                                          this.getController().getProperty("ProductLanguage").toUpperCase() +
                                                                          ".txt")) + "<br>" );
                                log.info("skipping processing of " +
                                    this.getController().getAltSkus().get(buildFileIndex) +
                                    " because the target language is not installed");
                                retval = false;
                            }
                        } else {
                            log.info("Language checking skipped");
                        }
                    } // end normal language checks
                    
                    // Both maintenance checks run in turn without else. If both fail, the
                    // already-applied reason set second replaces the missing-level reason.
                    if (retval && !this.getController().isMaintenanceVersionCheckingSkipped()) {
                        if (!this.hasRequiredMaintenanceLevel(false)) {
                            this.getController().getCurrentContext().setUninstallableReason(getBundle().messageString("Controller.MissingRequiredMaintenance",
                                            this.getMaintLevel(false)));
                            log.info("skipping processing of " +
                                this.getController().getAltSkus().get(buildFileIndex) +
                                " because the target maintenance level is not installed");
                            retval = false;
                        }

                        // Inside this hotfix-only branch, maintenanceAlreadyExists does the real
                        // display-name lookup and never takes its non-hotfix shortcut.
                        if (this.maintenanceAlreadyExists(false)) {
                            this.getController().getCurrentContext().setUninstallableReason(getBundle().messageString("Controller.InstallationUnnecessary"));
                            log.info("skipping processing of " +
                                this.getController().getAltSkus().get(buildFileIndex) +
                                " because this maintenance package has already been applied");
                            retval = false;
                        }
                    } else {
                        log.info("Version checking skipped");
                    }
                }
            } finally {
                this.getAccess().close();
            }
        }
        
        // Runs after the registry has been closed, for every build that reached this point,
        // whatever retval holds.
        this.initializeCommonProperties();

        if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS) {
            this.initializeWindowsProperties();
        }
        // Store some summary info.
        log.info("Product code: " +
            this.getController().getProperty("12ByteCode").toLowerCase());
        log.info("Platform: " + this.getController().getProperty("host"));
        log.info("Target language: " + this.getController().getProperty("ProductLanguage"));
        log.info("Hot Fix: " + this.getController().getProperty("HotFixVersion"));
        log.info("Hot Fix minimum version: " + this.getController().getProperty("MinimumMaintVersion"));
        log.info("Hot Fix maximum version: " + this.getController().getProperty("MaximumMaintVersion") + 
            ("true".equals(this.getController().getProperty("MaximumMaintExclusive")) ? " (exclusive)" : ""));
        log.info("Maintenance Version: " + this.getController().getProperty("MaintVersion"));
        log.info("Required installed product version: " +
            this.getController().getProperty("ProductVersion"));
        if (this.getController().getProperty("12ByteCode") == null) {
            log.error("No 12ByteCode parameter specified upon startup.  " + "Aborting.");
            this.getController().getView().improperConfiguration(this.getBundle().messageString("Controller.Missing12Byte"),
                                                                    null);
            return false;
        }

        // if product version checking is to be bypassed, just return True
        if (this.getController().isProductVersionCheckingBypassed()) {
            log.info("Version Checking Bypassed... Skipping product deployment registry checks");
            return true;
        } else {

            // A missing or empty ProductVersion marks a new product install, which is accepted
            // without any further registry check.
            if (this.getController().getProperty("ProductVersion") == null ||
                this.getController().getProperty("ProductVersion").length() == 0) {
                log.info("New product install of " + this.getController().getProperty("12ByteCode"));

                // On z/OS the registry is not updated here; record the queued install
                // so that a later update in this run can find this product and language.
                if (this.getController().isZosHost() &&
                    this.getController().getProperty("HostMultiPlatform") == null) {
                    NewlyInstalledProductVersions.put(this.getController().getProperty("12ByteCode"),
                                                       this.getController().getProperty("ProductVersion"));
                    Vector<String> langs =
                        NewlyInstalledProductLangs.get(this.getController().getProperty("12ByteCode"));
                    // The first queued install for a code creates the language vector. The put
                    // below is needed for that case and merely re-stores the same vector
                    // otherwise.
                    if (langs == null) {
                        langs = new Vector<String>();
                    }
                    langs.add(this.getController().getProperty("ProductLanguage"));
                    NewlyInstalledProductLangs.put(this.getController().getProperty("12ByteCode"),
                                                    langs);
                }
                return true;
            } else {
                // this is really a maintenance version to apply or a hotfix to be applied not a new install
                if (this.getController().getProperty("HotFixVersion") != null) {
                    log.info("Hotfix version to apply: " +
                             this.getController().getProperty("HotFixVersion"));
                } else if (!this.getController().getProperty("MaintVersion").equals("")) {
                    log.info("Maintenance version to apply: " +
                             this.getController().getProperty("MaintVersion"));
                }
            }

            // In case this is a main product install (not hot fix or maintenance)
            // the deployment registry checks do not apply.
            if (this.getController().getProperty("HotFixVersion") == null ||
                    this.getController().getProperty("HotFixVersion").equals("0")) {
                // No hotfix (or hotfix "0") together with MaintVersion "0" is a plain product
                // install and returns true, whatever retval holds.
                if (this.getController().getProperty("MaintVersion").equals("0")) {
                    log.info("New product to install: " + this.getController().getProperty("12ByteCode"));

                    return true;
                }
            }

            // Otherwise the verdict from the hotfix checks is returned. For non-hotfix runs, which
            // skip those checks, it is still true.
            return retval;
        }
    }

    public  String getWinRegKeyValueForTargetedHost(int regHive, String regKey, String regName,
                                                    String host) {
        // Reads one registry value through the native API, choosing the view by platform suffix
        // and target host. A null from the API is passed straight back to the caller.
        String value = null;
        // ensure the JNI lib required by the windows registry methods has been loaded
        if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, WinRegAPI.libNames)) {
            // Same guard as initializeWindowsProperties, but for the registry library. A missing
            // library ends the run with an unrecoverable InstallException.
            String missingLib = JNIUtils.getJniLib(WinRegAPI.libNames);
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
                                       this.getBundle().messageString("Controller.MissingJNILib",
                                                                      missingLib),
                                       "Unable to load library:  " + missingLib, null);
        }

        // if the product is installed on a Win x64 host under WOW64 and
        // it's SAS Foundation launcher was 32 bit then we need to check
        // the 32 bit registry
        if ((TaskHelper.getOS_Suffix().equals("wx6") || TaskHelper.getOS_Suffix().equals("w64")) &&
            host.equalsIgnoreCase("win")) {
            // Example: suffix "w64" with host "WIN" reads the 32-bit view. Any other host on the
            // same machine, or any host on other suffixes, reads the default view.
            value = WinRegAPI.getWinRegValue32(regHive, regKey, regName);
        } else {
            value = WinRegAPI.getWindowsRegistryValue(regHive, regKey, regName);
        }

        return value;
    }
   
    /**
     * Utility to get a deployment registry key value
     * @param needToOpenRegistry - whether registry needs to be opened (access.open()
     * @param twelveByte - twelve byte code of the product
     * @param version - version of the product
     * @param host - host identifier
     * @return
     */
    public String getProductInstallLocation(boolean needToOpenRegistry, String twelveByte, String version, 
                                                            String host) {
        // Opens and closes only when asked. The close sits in the finally, so it happens even when
        // the lookup throws. With false, the caller must already hold the registry open, as
        // preExecute does. A null result means no location is recorded for that code, version and
        // host.
        String installLocation = null;
        if (needToOpenRegistry)
            this.getAccess().open();
        try {
            installLocation = this.getAccess().getInstallLoc(twelveByte, version, host);
            return installLocation;
        } finally {
            if (needToOpenRegistry)
                this.getAccess().close();
        }        
    }
    
    /**
     * Gets the install location for the current product
     * @param needToOpenRegistry
     * @return
     */
    public String getInstallLocation(boolean needToOpenRegistry) {
        // Uses the lower-cased 12ByteCode with the current ProductVersion and host, matching how
        // every other current-product lookup in this class keys the registry.
        return getProductInstallLocation(needToOpenRegistry, this.getController().getProperty("12ByteCode").toLowerCase(),
                this.getController().getProperty("ProductVersion"), this.getController().getProperty("host"));
    }


    public String getInstallLocation(boolean needToOpenRegistry, String productCode, String requiredProductVersion, String host) {
        // Same open/close pattern as getProductInstallLocation. The product code is passed as
        // given, not lower-cased.
        String installLocation = null;
        if (needToOpenRegistry)
            this.getAccess().open();
        try {
            installLocation = this.getAccess().getInstallLoc(productCode, requiredProductVersion, host);
            return installLocation;
        } finally {
            if (needToOpenRegistry)
                this.getAccess().close();
        }
    }
    
    public Vector<String> getRemovableHotfixes(String hotfixID, String twelveByte, String version, String host) {
        Vector<String> retval = new Vector<String>();

        Vector<String> allMaints = null;
        String maintLevel = null;
        // A null host selects the registry overloads without a host argument. This method never
        // opens the registry itself, so the caller must have opened it.
        if (host == null) {
            allMaints = new Vector<String>(Arrays.asList(this.getAccess().getMaintVersions(twelveByte.toLowerCase(),
                                                         version)));
            maintLevel = this.getAccess().getMaintLevel(twelveByte.toLowerCase(), version);
        } else {
            allMaints = new Vector<String>(Arrays.asList(this.getAccess().getMaintVersions(twelveByte.toLowerCase(),
                                                         version, host)));
            maintLevel = this.getAccess().getMaintLevel(twelveByte.toLowerCase(), version, host);
        }
        // Example: versions [a, b, c, d, e], current level b, hotfixID d. a is skipped, b marks
        // the level, c is skipped, d is added, then e is added, giving [d, e]. If the level never
        // appears, or the hotfix does not appear after it, the result is empty.
        boolean currentMaintReached = false;
        boolean currentHotfixReached = false;
        //skips all entries up to the current maintenance level, then collects the given
        //hotfix and every entry after it.
        for (String maint: allMaints) {
            if (maint.equals(maintLevel) || currentMaintReached) { // comparison of current maintenance level to iterated item
                if (!currentMaintReached) { // the current maintenance level itself is skipped
                    currentMaintReached = true;
                } else {
                    if (maint.equals(hotfixID) || currentHotfixReached) {
                        if (!currentHotfixReached) { // first hit on the given hotfix
                            currentHotfixReached = true;
                            retval.add(hotfixID);
                        } else { // here on, all higher maintenance levels are tracked and are subsequently removable on install
                            retval.add(maint);
                        }
                    }
                }
            }
        }
        return retval;
    }

    public File getUninstallXML() {
        // Resolves to SASHome/InstallMisc/uninstall.xml. With SASHome unset, File takes a null
        // parent and the path becomes InstallMisc/uninstall.xml relative to the working directory.
        return new File(new File (System.getProperty("SASHome"), "InstallMisc"), UNINSTALL_XML);
    }
    public String uninstallStringForHotfix(String hotfixID) throws Exception {
        // Returns null when the file is absent or no hotfix element matches.
        File uninstallData = getUninstallXML();
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // With this feature on, parse throws for any document that contains a DOCTYPE declaration.
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        Document document = null;
        if (uninstallData.isFile()) {
            document = builder.parse(uninstallData);
            // The expression finds hotfix elements at any depth. XPathConstants.NODE returns the
            // first match in document order, so later duplicates are ignored.
            String xpathString = "//hotfix[@id=$hotfixID]";
            XPathFactory factory = XPathFactory.newInstance();
            XPath xPath = factory.newXPath();
            // the hotfix id is passed as a variable, not spliced into the expression
            xPath.setXPathVariableResolver(variableName -> hotfixID);

            Element target = ((Element)xPath.evaluate(xpathString, document, XPathConstants.NODE));
            if (target == null) {
                return null;
            } else {
                // getTextContent joins all descendant text with no separator. For a hotfix with
                // rollback args, the result is the argument strings run together, plus any
                // whitespace nodes the indented file holds.
                return target.getTextContent();
            }
        }
        return null;
    }

    /**
     * Determine whether any version of this product is installed on any host.
     *
     * @return
     */
    private boolean hasProductVersion() {
        // Scans every registry host and does not stop at the first hit, so each host holding any
        // version is logged. A null or empty host list yields false. The registry must already be
        // open.
        boolean hasProductVersion = false;
        String product = this.getController().getProperty("12ByteCode").toLowerCase();
        String[] hosts = this.getAccess().getInstallHosts();
        for (int i = 0; hosts != null && i < hosts.length; i++) {
            String[] versions = this.getAccess().getInstallVersions(product, hosts[i]);
            if (versions != null && versions.length > 0) {
                hasProductVersion = true;
                log.info("Found " + product + " on " + hosts[i]);
            }
        }
        return hasProductVersion;
    }
    
    // verify that the product version is installed on this host
    private boolean hasProductVersionOnHost() {
    	// Checks only the current host, and any installed version counts, not just ProductVersion.
    	String[] versions = this.getAccess().getInstallVersions(this.getController().getProperty("12ByteCode").
    				toLowerCase(), this.getController().getProperty("host"));
    	return versions != null && versions.length > 0;
    }

    /**
     * Check the deployment registry and see if the required product version is installed.
     * The method now checks the NewlyInstalledProductVersions map to see if a product
     * is newly installed (this only ever applies to zOS)
     * 
     * @return
     */
    public boolean hasRequiredProductVersion(boolean needToOpenRegistry) {
        // A recorded install location comes first. Failing that, a version queued earlier in this
        // run on z/OS counts. ProductVersion must be non-null for the comparison below.
        String installLocation = this.getInstallLocation(needToOpenRegistry);
        if (installLocation != null) {
            log.info("Product install location: " + installLocation);
            log.info("Required product version is installed");
            return true;
        } else {
            String newlyInstalledVersion =
                NewlyInstalledProductVersions.get(this.getController().getProperty("12ByteCode"));    
            
            // The map key is the raw 12ByteCode, while the registry lookup lower-cases it. A
            // queued entry therefore only matches when the code has the same casing as when
            // preExecute stored it.
            if (this.getController().getProperty("ProductVersion").equals(newlyInstalledVersion)) {
                log.info("Product install location (being newly installed in this pass): " +
                         installLocation);
                log.info("Required product version is present, maintenance will be installed");
                return true;
            }
        }
        log.info("Required product version " + this.getController().getProperty("ProductVersion") +
                 " is not installed");
        return false;
    }

    /**
     * Check the deployment registry and see if the required maintenance level is installed
     * on the required product version. If the build xml does not contain the attributes
     * MinimumMaintVersion and/or MaximumMaintVersion, assume that any level will work
     *
     * @return
     */
    public boolean hasRequiredMaintenanceLevel(boolean needToOpenRegistry) {
        if (needToOpenRegistry)
            this.getAccess().open();

        String actualMaintLevel = null;
        try {
            actualMaintLevel = this.getAccess().getMaintLevel(this.getController().getProperty("12ByteCode").toLowerCase(),
                                           this.getController().getProperty("ProductVersion"),
                                           this.getController().getProperty("host"));
        } finally {
            if (needToOpenRegistry)
                this.getAccess().close();
        }

        // A missing level fails the check for every run type. Once a level exists, only hotfixes
        // compare it against bounds; other run types pass.
        if (actualMaintLevel == null) {
            log.info("Installed maintenance version is not defined");
            return false;
        }
        log.info("Installed maintenance version: " + actualMaintLevel);

        boolean verCompatible = true;
        if (this.getController().isHotfix()) { // If we have a hotfix, assume a cumulative hotfix
            verCompatible = verCompatible && hasRequiredMaintenanceForHotfix(actualMaintLevel);
        }

        return verCompatible;
    }

    private boolean hasRequiredMaintenanceForHotfix(String actualMaintLevel) {
        boolean verCompatible = true;
        // Levels compare as integers, so "10" is above "9". Example: actual 3, MinimumMaintVersion
        // 2, MaximumMaintVersion 3 passes when inclusive. It fails when MaximumMaintExclusive is
        // "true", because 3 < 3 is false. A missing bound is not checked. A non-numeric value
        // throws NumberFormatException.
        Integer actual = Integer.valueOf(actualMaintLevel);
        String minMaintVer = this.getController().getProperty("MinimumMaintVersion");
        String maxMaintVer = this.getController().getProperty("MaximumMaintVersion");

        if (minMaintVer != null) {
            verCompatible = verCompatible && actual >= Integer.valueOf(minMaintVer);
        }
        if (maxMaintVer != null) {
            boolean exclusive = "true".equals(this.getController().getProperty("MaximumMaintExclusive"));
            if (exclusive) {
                verCompatible = verCompatible && actual < Integer.valueOf(maxMaintVer);
            } else {
                verCompatible = verCompatible && actual <= Integer.valueOf(maxMaintVer);
            }
        }
        return verCompatible;
    }

    /**
     * This method checks whether the hotfix version in the build.xml has already
     * been installed. For installs other than hotfixes it returns true.
     *
     * @return
     */
    public boolean maintenanceAlreadyExists(boolean needToOpenRegistry) {
        if (this.getController().isHotfix()) {
            String maintVersionString = this.getController().getProperty("HotFixVersion");
            String maintDisplayName = null;
            if (needToOpenRegistry)
                this.getAccess().open();

            boolean isInstalled = false;
            try {
                maintDisplayName = this.getAccess().getMaintDisplayName(this.getController().getProperty("12ByteCode").toLowerCase(),
                                                 this.getController().getProperty("ProductVersion"),
                                                 this.getController().getProperty("host"),
                                                 maintVersionString);
            } finally {
                // isInstalled is computed in the finally, so the close still runs and the result
                // is logged even when the lookup throws; the exception then propagates. A
                // non-empty display name counts as applied, which is why the uninstall path blanks
                // a display name to disable an entry.
                isInstalled = (maintDisplayName != null && maintDisplayName.length() > 0);
                if (isInstalled)
                    log.info("Maintenance " + maintDisplayName + " is already installed");
                if (needToOpenRegistry)
                    this.getAccess().close();
            }
            return isInstalled;
        } else {
            // non-PTF installation, always return true
            return true;
        }
    }

    public String getMaintLevel(boolean needToOpenRegistry) {
        if (needToOpenRegistry)
            this.getAccess().open();
        try {
            // Returns the registry's level string for the current code, version and host. It is
            // null when none is recorded, which hasRequiredMaintenanceLevel treats as a failed
            // check.
            return this.getAccess().getMaintLevel(this.getController().getProperty("12ByteCode").toLowerCase(),
                                           this.getController().getProperty("ProductVersion"),
                                           this.getController().getProperty("host"));
        } finally {
            if (needToOpenRegistry)
                this.getAccess().close();
        }
    }

    /**
     * Determine which languages are currently installed for the product.
     *
     * @return
     */
    public String[] getInstallLanguages(boolean needToOpenRegistry) {
        if (needToOpenRegistry)
            this.getAccess().open();
        try {
            String[] registryLangs =
                this.getAccess().getInstallLanguages(this.getController().getProperty("12ByteCode").toLowerCase(),
                                          this.getController().getProperty("ProductVersion"),
                                          this.getController().getProperty("host"));
            // add languages of installs queued earlier in this run
            Vector<String> langs = NewlyInstalledProductLangs.get(this.getController().getProperty("12ByteCode"));
            if (langs != null) {
                // Registry languages come first and queued ones follow, with duplicates kept. For
                // example, registry [en, de] and queued [fr] give [en, de, fr]. The registry array
                // must be non-null on this path.
                String[] retval = new String[langs.size() + registryLangs.length];
                System.arraycopy(registryLangs, 0, retval, 0, registryLangs.length);
                int counter = 0;
                for (String lang: langs) {
                    retval[registryLangs.length + counter] = lang;
                    counter++;
                }
                return retval;
            } else {
                return registryLangs;
            }
        } finally {
            if (needToOpenRegistry)
                this.getAccess().close();
        }

    }

    /**
     * Caches the installed languages for the product, so they are available
     * later without another deployment registry query.
     */
    protected void loadInstalledLangsForProduct(boolean needToOpenRegistry) {
        // The set drops duplicates and keeps the values from earlier calls, so repeated loads only
        // ever grow it.
        _langsForProduct.addAll(Arrays.asList(this.getInstallLanguages(needToOpenRegistry)));
    }

    public Set<String> getInstalledLangsForProduct() {
        return _langsForProduct;
    }

    /**
     * Check the deployment registry and see if the required language for the product
     * is installed.
     *
     * @return
     */
    public boolean isLangForProductInstalled(String lang) {
        // "xx" is matched ignoring case. The membership test below is case-sensitive, so "EN" does
        // not match a cached "en". lang must be non-null.
        if (lang.equalsIgnoreCase("xx")) {
            log.info("Language code is xx indicating the update is for any or all languages");
            return true;
        }
        // An empty cache, the state when no languages were loaded, is treated as no information
        // and accepts any language.
        if (this.getInstalledLangsForProduct().isEmpty()) {
            log.info("List of installed languages not present");
            return true;
        }

        log.info("List of installed languages: " + this.getInstalledLangsForProduct().toString());

        if (this.getInstalledLangsForProduct().contains(lang)) {
            log.info("Required product language is installed");
            return true;
        }
        log.warn("Required product language is not installed");
        return false;
    }
    /**
     * Create an XML file to update the deployment registry for a product maintenance.
     *
     * @param maintDisplayName
     * @param maintVersionString
     * @throws Exception
     */
    public void createMaintenanceRegistryUpdateScript(String maintDisplayName,
                                                       String maintVersionString) throws Exception {

        // Targets SASHome/InstallMisc/DepRegUpdateData.xml. An existing file is parsed and new
        // instructions are appended under its root, so several runs accumulate in one file in call
        // order.
        File registryData =
            new File(new File (System.getProperty("SASHome"), "InstallMisc"), "DepRegUpdateData.xml");
        log.info("writing registry update instructions to " + registryData.getAbsolutePath() +
                 " rather than updating the registry programmatically");

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        Document document = null;
        Element deploymentRegistry = null;
        if (registryData.isFile()) {
            document = builder.parse(registryData);
            deploymentRegistry = document.getDocumentElement();
        } else {
            // A new file gets a deploymentRegistry root, with a view attribute from the
            // MajorRelease system property when that property is set.
            String view = System.getProperty("MajorRelease");
            document = builder.newDocument();
            deploymentRegistry = document.createElement("deploymentRegistry");
            if (view != null) {
                deploymentRegistry.setAttribute("view", view);
            }
            document.appendChild(deploymentRegistry);
        }

        // Write out the registry instructions in order
        Element execute = document.createElement("execute");
        // Each execute element names a registry method and its arguments as param1, param2 and so
        // on, in call order. This one mirrors the setMaintDisplayName call made by
        // updateMaintenanceDeploymentRegistry.
        execute.setAttribute("method", "setMaintDisplayName");
        execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
        execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
        execute.setAttribute("param3", this.getController().getProperty("host"));
        execute.setAttribute("param4", maintVersionString);
        execute.setAttribute("param5", maintDisplayName);
        deploymentRegistry.appendChild(execute);
        // if it is a maintenance installation, set the maintenance level
        if (this.getController().isMaintenance()) {
            // Only maintenance runs record a new level; hotfixes leave the level unchanged.
            execute = document.createElement("execute");
            execute.setAttribute("method", "setMaintLevel");
            execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
            execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
            execute.setAttribute("param3", this.getController().getProperty("host"));
            execute.setAttribute("param4", this.getController().getProperty("MaintVersion"));
            deploymentRegistry.appendChild(execute);
        }

        // If the language check was skipped and languages are known for the product,
        // add this new language to the install.
        if (this.getController().isLanguageCheckSkipped() && !this.getInstalledLangsForProduct().isEmpty()) {
            // Same condition as the direct addInstallLanguage call. It applies when the language
            // check was skipped and languages are already cached.
            execute = document.createElement("execute");
            execute.setAttribute("method", "addInstallLanguage");
            execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
            execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
            execute.setAttribute("param3", this.getController().getProperty("host"));
            execute.setAttribute("param4", this.getController().getProperty("ProductLanguage"));
            deploymentRegistry.appendChild(execute);
        }

        // For a hotfix, most of these values already exist so we don't need to recreate them
        if (!this.getController().isHotfix()) {
            // Non-hotfix runs also write, in this order: status "0" with two empty extras, the log
            // path, the install location, and a fixed install family "9.4".
            execute = document.createElement("execute");
            execute.setAttribute("method", "setInstallStatus");
            execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
            execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
            execute.setAttribute("param3", this.getController().getProperty("host"));
            execute.setAttribute("param4", "0");
            execute.setAttribute("param5", "");
            execute.setAttribute("param6", "");
            deploymentRegistry.appendChild(execute);

            execute = document.createElement("execute");
            execute.setAttribute("method", "setInstallLogFile");
            execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
            execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
            execute.setAttribute("param3", this.getController().getProperty("host"));
            execute.setAttribute("param4", this.getController().getLogPath().getPath());
            deploymentRegistry.appendChild(execute);
            //set the install location
            execute = document.createElement("execute");
            execute.setAttribute("method", "setInstallLoc");
            execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
            execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
            execute.setAttribute("param3", this.getController().getProperty("host"));
            execute.setAttribute("param4", this.getController().getInstallLocation());
            deploymentRegistry.appendChild(execute);
            //set the install family
            execute = document.createElement("execute");
            execute.setAttribute("method", "setInstallFamily");
            execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
            execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
            execute.setAttribute("param3", this.getController().getProperty("host"));
            execute.setAttribute("param4", "9.4");
            deploymentRegistry.appendChild(execute);	
        }

        OutputStream os = null;
        try {
            // Output is indented by four spaces per level. The same serializer settings are used
            // for every XML file this class writes.
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.setOutputProperty(OutputKeys.METHOD, "xml");
            tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            // Rewrites the whole file with the full document, old instructions plus new ones.
            os = new FileOutputStream(registryData);
            tr.transform(new DOMSource(document),
                          new StreamResult(os));
        } catch (Exception e) {
            // Any failure while building the transformer or writing becomes an unrecoverable
            // InstallException with localized and English text. The stream is closed in the
            // finally either way.
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
                                       this.getBundle().messageString("SASController.FileCreationFailure",
                                                                      registryData.getAbsolutePath()),
                                       this.getEnBundle().messageString("SASController.FileCreationFailure",
                                                                        registryData.getAbsolutePath()),
                                       e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        log.info("Wrote deployment registry update instructions:  " +
                 registryData.getAbsolutePath());
    }

    /**
     * Create an XML file containing the commands to run to update
     * the deployment registry with information about a new installation.
     * Note that this ONLY works for new installs.
     * @throws Exception if updates cannot be written to the XML file.
     */
    public void createNewInstallRegistryUpdateScript() throws Exception {
        // Same file and root handling as createMaintenanceRegistryUpdateScript, so new-install
        // instructions append to any instructions already in the file.
        File registryData =
                new File(new File (System.getProperty("SASHome"), "InstallMisc"), "DepRegUpdateData.xml");
        log.info("writing registry update instructions to " + registryData.getAbsolutePath() +
                 " rather than updating the registry programmatically");

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        Document document = null;
        Element deploymentRegistry = null;
        if (registryData.isFile()) {
            document = builder.parse(registryData);
            deploymentRegistry = document.getDocumentElement();
        } else {
            String view = System.getProperty("MajorRelease");
            document = builder.newDocument();
            deploymentRegistry = document.createElement("deploymentRegistry");
            if (view != null) {
                deploymentRegistry.setAttribute("view", view);
            }
            document.appendChild(deploymentRegistry);
        }

        // Write out the registry instructions in order

        // Write any new-install instructions
        Element execute = document.createElement("execute");
        // Writes seven instructions in a fixed order: status "0", location, log file, family
        // "9.4", a default maintenance "0", level "0", and the product language. The language
        // instruction is written for every code, including "xx".
        execute.setAttribute("method", "setInstallStatus");
        execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
        execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
        execute.setAttribute("param3", this.getController().getProperty("host"));
        execute.setAttribute("param4", "0");
        deploymentRegistry.appendChild(execute);

        // write out the install location
        execute = document.createElement("execute");
        execute.setAttribute("method", "setInstallLoc");
        execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
        execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
        execute.setAttribute("param3", this.getController().getProperty("host"));
        execute.setAttribute("param4", this.getController().getInstallLocation());
        deploymentRegistry.appendChild(execute);

        execute = document.createElement("execute");
        execute.setAttribute("method", "setInstallLogFile");
        execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
        execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
        execute.setAttribute("param3", this.getController().getProperty("host"));
        execute.setAttribute("param4", this.getController().getLogPath().getPath());
        deploymentRegistry.appendChild(execute);
        
        //set the install family
        execute = document.createElement("execute");
        execute.setAttribute("method", "setInstallFamily");
        execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
        execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
        execute.setAttribute("param3", this.getController().getProperty("host"));
        execute.setAttribute("param4", "9.4");
        deploymentRegistry.appendChild(execute);

        String maintVer = "0";
        // Write out 'default' maintenance information for the base install
        execute = document.createElement("execute");
        // The base maintenance entry is displayed as the product version, so ProductVersion "1.2"
        // gives maintenance "0" displayed as "1.2".
        execute.setAttribute("method", "setMaintDisplayName");
        execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
        execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
        execute.setAttribute("param3", this.getController().getProperty("host"));
        execute.setAttribute("param4", "0");
        execute.setAttribute("param5", this.getController().getProperty("ProductVersion"));
        deploymentRegistry.appendChild(execute);

        execute = document.createElement("execute");
        execute.setAttribute("method", "setMaintLevel");
        execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
        execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
        execute.setAttribute("param3", this.getController().getProperty("host"));
        execute.setAttribute("param4", "0");
        deploymentRegistry.appendChild(execute);

        execute = document.createElement("execute");
        execute.setAttribute("method", "addInstallLanguage");
        execute.setAttribute("param1", this.getController().getProperty("12ByteCode").toLowerCase());
        execute.setAttribute("param2", this.getController().getProperty("ProductVersion"));
        execute.setAttribute("param3", this.getController().getProperty("host"));
        execute.setAttribute("param4", this.getController().getProperty("ProductLanguage"));
        deploymentRegistry.appendChild(execute);

        OutputStream os = null;
        try {
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.setOutputProperty(OutputKeys.METHOD, "xml");
            tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            os = new FileOutputStream(registryData);
            tr.transform(new DOMSource(document),
                          new StreamResult(os));
        } catch (Exception e) {
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
                                       this.getBundle().messageString("SASController.FileCreationFailure",
                                                                      registryData.getAbsolutePath()),
                                       this.getEnBundle().messageString("SASController.FileCreationFailure",
                                                                        registryData.getAbsolutePath()),
                                       e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                // A failure to close is logged and does not mask the write that already succeeded.
                log.error("Exception closing " + registryData, e);
            }
        }
        log.info("Wrote deployment registry update instructions:  " +
                 registryData.getAbsolutePath());
    }

    /**
     * After a maintenance is installed, the deployment registry must be updated
     * to show that the customer-facing version has changed.
     *
     * @param maintDisplayName
     * @param maintVersionString
     */
    public void updateMaintenanceDeploymentRegistry(String maintDisplayName,
                                                 String maintVersionString) {

        try {
            String product = this.getController().getProperty("12ByteCode").toLowerCase();
            String reqVersion = this.getController().getProperty("ProductVersion");
            String host = this.getController().getProperty("host");
            String language = this.getController().getProperty("ProductLanguage");

            // Opened once for every call below and closed in the finally, including on the
            // uninstall path.
            this.getAccess().open();

            if ( Controller.uninstall_mode ) {
                String action = "failed to remove";
                // Only the last applied maintenance is actually removed; an earlier one is
                // disabled by blanking its display name. With last applied "5", removing "3" logs
                // "disabled", and removing "5" logs "removed". action stays "failed to remove"
                // when the chosen call returns false.
                String lastMaint = this.getAccess().getMaintLastApplied(product, reqVersion, host);
                if (!maintVersionString.equals(lastMaint)) {
                    if (this.getAccess().setMaintDisplayName(product, reqVersion,
                                                              host, maintVersionString, "")) {
                        action = "disabled";
                    }
                } else if (this.getAccess().removeMaint(product, reqVersion, host, maintVersionString)) {
                    action = "removed";
                }

                log.info(action + " maintenance entry with the following values from the deployment " +
                         " registry:\n\t12 Byte=>" + product +
                         "\n\tProduct Version=>" + reqVersion + "\n\tHost=>" +
                         host + "\n\tMaintenance Version=>" + maintVersionString);
            } else {
                // The install branch sets the location and the fixed family "9.4", then the
                // display name under maintVersionString.
                this.getAccess().setInstallLoc(product, reqVersion, host, this.getController().getInstallLocation());
                this.getAccess().setInstallFamily(product, reqVersion, host, "9.4");
                
                this.getAccess().setMaintDisplayName(product, reqVersion, host,
                                                          maintVersionString, maintDisplayName);
                log.info("set maintenance display name to " + maintDisplayName +
                         " for entry with " + "the following values from the deployment registry:\n\t" +
                         "12 Byte=>" + product + "\n\tProduct Version=>" + reqVersion + "\n\tHost=>" +
                         host + "\n\tMaintenance Version=>" + maintVersionString);

                // Only maintenance runs move the recorded level; hotfixes keep the existing one.
                if (this.getController().isMaintenance()) {
                    String maintVersion = this.getController().getProperty("MaintVersion");
                	this.getAccess().setMaintLevel(product, reqVersion, host, maintVersion);
                	log.info("set maintenance level to " + maintVersion + " for entry with the "
                	            + " following values from the deployment registry:\n\t" 
                	            + "12 Byte=>" + product + "\n\tProduct Version=>" + reqVersion +  "\n\tHost=>" + host);
                }

                // The uninstall location is the Install Filename inside the metadata backup
                // directory. calculatedUninstallCommand passes the same build file with -file.
                String uninstallPath = new File(this.getController().metadataBackupDirectory(),
                                                this.getController().getProperty("Install Filename")).getAbsolutePath();

                // Language "xx" means any or all languages, so the uninstall location
                // is not language specific.
                if ("xx".equalsIgnoreCase(language)) {
                    // "xx" uses the overload without a language, so its uninstall location is not
                    // tied to one language.
                    this.getAccess().setMaintUninstallLoc(product, reqVersion, host, maintVersionString, uninstallPath);
                } else {
                    this.getAccess().setMaintUninstallLoc(product, reqVersion, host, maintVersionString,
                                                           language, uninstallPath);
                    // This happens if we have multiple languageed installs for a hotfix with a variety of features/languages
                    if (this.getController().isLanguageCheckSkipped() && !this.getInstalledLangsForProduct().isEmpty()) {
                        // A language is added only when the language check was skipped and
                        // languages are already cached, the same condition the script path uses.
                        this.getAccess().addInstallLanguage(product, reqVersion, host, language);
                    }
                    
                }
                log.info("set maintenance uninstall location to " + uninstallPath +
                         " for entry with the following values from the deployment registry:\n\t" +
                        "\n\t12 Byte=>" + product +
                         "\n\tProduct Version=>" + reqVersion + "\n\tHost=>" + host +
                         "\n\tMaintenance Version=>" + maintVersionString);
            }

            // For a hotfix, most of these values already exist so we don't need to recreate them
            if (!this.getController().isHotfix()) {
                // This sits outside the uninstall test. Non-hotfix runs therefore reset the status
                // and log file even when removing maintenance.
                this.getAccess().setInstallStatus(product, reqVersion, host, "0", "", "");
                this.getAccess().setInstallLogFile(
                    product, reqVersion, host,
                    this.getController().getDefaultLog().getPath());
            }
        } finally {
            this.getAccess().close();
        }
    }

    /**
     * Update the deployment registry after a new installation, or remove the
     * product entry when uninstalling.
     */
    public void updateNewInstallDeploymentRegistry() {
        try {
            // Opened before any property is read, so the close in the finally always pairs with
            // this open, even when a property read throws.
            this.getAccess().open();

            String product = this.getController().getProperty("12ByteCode").toLowerCase();
            String version = this.getController().getProperty("ProductVersion");
            String language = this.getController().getProperty("ProductLanguage");
            String host = this.getController().getProperty("host");

            if (Controller.uninstall_mode) {
                // On uninstall, the entry for this code, version and host is removed and nothing
                // else is written.
                this.getAccess().removeInstall(product, version, host);
                log.info("removed product entry with the following values from the deployment registry:" +
                         "\n\t12 Byte=>" + product + "\n\tProduct Version=>" + version +
                         "\n\tHost=>" + host);
            } else {
                String lang = this.getController().getProperty("ProductLanguage");
                String maintVer = "0";

                // For a new product install
                this.getAccess().setInstallStatus(product, version, host, "0");

                // The location comes from the controller's resolved install location, not from
                // ProductHome or SASHome.
                this.getAccess().setInstallLoc(product, version, host, this.getController().getInstallLocation());

                this.getAccess().setInstallLogFile(product, version, host,
                                                    this.getController().getDefaultLog().getPath());
                
                //set the install family
                this.getAccess().setInstallFamily(product, version, host, "9.4");

                // Since this is a base install, ensure we have some maintenance
                // information at a 'default' level...
                this.getAccess().setMaintDisplayName(product, version, host, maintVer, version);
                // A base install is recorded as maintenance "0", displayed as the product version,
                // with level "0". Later hotfix runs therefore find a defined level in
                // hasRequiredMaintenanceLevel.
                this.getAccess().setMaintLevel(product, version, host, maintVer);

                String uninstallPath = new File(this.getController().metadataBackupDirectory(),
                                                this.getController().getProperty("Install Filename")).getAbsolutePath();

                // Language "xx" means any or all languages, so the uninstall location
                // is not language specific.
                if ("xx".equalsIgnoreCase(language)) {
                    // "xx" uses the overload without a language, and this branch adds no language
                    // to the product.
                    this.getAccess().setMaintUninstallLoc(product, version, host, maintVer, uninstallPath);
                } else {
                    this.getAccess().setMaintUninstallLoc(product, version, host, maintVer,
                                                           language, uninstallPath);
                    // Languages other than "xx" are added to the product's language list, which
                    // later hotfix language checks read.
                    this.getAccess().addInstallLanguage(product, version, host, lang);
                }
            }
        } catch (Exception e) {
            log.error("Deployment registry failure", e);
            // The failure is logged first. Unchecked exceptions are rethrown unchanged; checked
            // ones are wrapped in RuntimeException.
            throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            this.getAccess().close();
        }
    }


    /**
     * Update the deployment registry.
     * Handles new installs as well as maintenance and hotfix updates; the updates are
     * written to the DepRegUpdateData.xml file instead when the registry is updated by script.
     *
     * @throws Exception
     */
    public void updateRegistry() throws Exception {
        if (_mvsWithNoDeploymentRegistry) {
            log.info("no deployment registry to update... returning");
            return;
        }

        // A preset maintDisplayName property is used as is. Otherwise maintenance runs take
        // MaintVersion with CustomerFacingVersion as the display name. Hotfixes take HotFixVersion
        // with "Hotfix " prefixed, so "12" becomes "Hotfix 12".
        String maintDisplayName = this.getController().getProperty("maintDisplayName");
        String maintVersionString = null;

        if (maintDisplayName == null) {
            if (this.getController().isMaintenance()) {
                maintVersionString = this.getController().getProperty("MaintVersion");
                maintDisplayName = this.getController().getProperty("CustomerFacingVersion");
            } else if (this.getController().isHotfix()) {
                // In case the property was not initialized for some reason
                maintVersionString = this.getController().getProperty("HotFixVersion");
                maintDisplayName = "Hotfix " + maintVersionString;
            }
        }

        // Any run that is neither hotfix nor maintenance counts as a new install, including
        // uninstalls. Of the new-install paths, only the direct registry update checks
        // uninstall_mode itself.
        boolean newInstall = !this.getController().isHotfix() &&
            !this.getController().isMaintenance();


        // Script mode writes DepRegUpdateData.xml instead of calling the registry. The method is
        // chosen from script versus direct mode crossed with new install versus maintenance or
        // hotfix.
        if (this.getController().isRegistryUpdateByScript()) {
            if (newInstall)
                this.createNewInstallRegistryUpdateScript();
            else
                this.createMaintenanceRegistryUpdateScript(maintDisplayName, maintVersionString);
        } else {
            if (newInstall)
                this.updateNewInstallDeploymentRegistry();
            else
                this.updateMaintenanceDeploymentRegistry(maintDisplayName, maintVersionString);
        }
    }

    /**
     * Builds the argument list that reruns this package from its metadata backup.
     * createRollbackNode stores it as the hotfix's rollback. Each flag is immediately followed by
     * its value.
     */
    protected List<String> calculatedUninstallCommand() {
        List<String> command = new ArrayList<String>();
        File metadataDir = new File(this.getController().metadataBackupDirectory());
        File buildFile = new File(metadataDir, this.getController().getProperty("Install Filename"));
        // use the file name of the product data XML file actually used for this install
        String productXMLFilename = new File(this.getController().getProductDataPath()).getName();
       	// The product data file keeps its own name but is taken from the metadata directory, so
       	// .../pkg/product.xml becomes <metadata>/product.xml.
       	File productXML = new File(metadataDir, productXMLFilename);

		command.add("-sashome");
        // SASHome here comes from the Controller property, not from the SASHome system property
        // used elsewhere in this class.
        command.add(this.getController().getProperty("SASHome"));
        command.add("-file");
        command.add(buildFile.getPath());
        command.add("-productdata");
        command.add(productXML.getPath());
        command.add("-packageDir");
        command.add(metadataDir.getPath());
        command.add("-target");
        // The fixed target list is passed as one comma-separated argument.
        command.add("preuninstall,preinstall,uninstall,install,postinstall,postuninstall");
        return command;
    }

    /**
     * Create (or return already extant) the top level productsByHost node.
     */
    protected Element createUninstallRootNode (String uninstallDataPath) throws Exception {
        // An existing file is read through the controller's file-system helper. The method returns
        // the first productsbyhost element, or null if there is none. With no file during
        // uninstall it returns null, which updateUninstallData treats as nothing to do. A new
        // document has the root attached, so getOwnerDocument works on it later.
        Element products = null;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        Document document = null;
        if (this.getController().getFS().isFile(uninstallDataPath)) {
            document = builder.parse(this.getController().getFS().getInputStream(uninstallDataPath));
            NodeList propertyNodes = document.getElementsByTagName("productsbyhost");
            products = (Element)propertyNodes.item(0);
        } else if (!Controller.uninstall_mode) {
            document = builder.newDocument();
            products = document.createElement("productsbyhost");
            document.appendChild(products);
        }
        return products;
    }

    /**
     * Add this hostItem if needed and then return the node.
     */
    protected Element getHostElement(Element productsByHost, String host) {
        // Find-or-create: getElementsByTagName searches all descendants, not only direct children,
        // and the loop keeps the last host whose id matches. A missing host is appended under
        // productsByHost, so the next call finds it.
        Element element = null;
        NodeList hostList = productsByHost.getElementsByTagName("host");
        Element hostNode = null;
        if (hostList.getLength() > 0) {
            for (int i=0;i<hostList.getLength();i++) {
                element = (Element)hostList.item(i);
                if (element.getAttribute("id").equals(host)) {
                    hostNode = element;
                }
            }
        }
        if (hostNode == null) {
            hostNode = productsByHost.getOwnerDocument().createElement("host");
            hostNode.setAttribute("id", host);
            productsByHost.appendChild(hostNode);
        }
        return hostNode;
    }

    /**
     * Add this product if needed and then return the node.
     */
    protected Element getProductElement(Element host, String twelveByte) {
        Element element = null;
        // Matches the twelveByte attribute exactly and case-sensitively. updateUninstallData
        // passes the 12ByteCode without lower-casing it.
        NodeList productList = host.getElementsByTagName("product");
        Element productNode = null;
        if (productList.getLength() > 0) {
            for (int i=0;i<productList.getLength();i++) {
                element = (Element)productList.item(i);
                if (element.getAttribute("twelveByte").equals(twelveByte)) {
                    productNode = element;
                }
            }
        }
        if (productNode == null) {
            productNode = host.getOwnerDocument().createElement("product");
            productNode.setAttribute("twelveByte", twelveByte);
            host.appendChild(productNode);
        }
        return productNode;
    }

    /**
     * Add this version if needed and then return the node.
     */
    protected Element getVersionElement(Element product, String requiredVersion) {
        // Same find-or-create pattern keyed on the id attribute. Only a newly added version is
        // logged.
        NodeList versionList = product.getElementsByTagName("version");
        Element versionNode = null;
        Element element = null;
        if ( versionList.getLength() > 0 ) {
            for (int i=0;i<versionList.getLength();i++) {
                element = (Element)versionList.item(i);
                if (element.getAttribute("id").equals(requiredVersion)) {
                    versionNode = element;
                }
            }
        }
        if ( versionNode == null ) {
            versionNode = product.getOwnerDocument().createElement("version");
            versionNode.setAttribute("id", requiredVersion);
            product.appendChild(versionNode);
            log.info("added version entry for " + requiredVersion + " to uninstall metadata");
        }
        return versionNode;
    }

    /**
     * Add this maintenanceVersion if needed and then return the node.
     */
    protected Element getMaintenanceElement(Element versionNode, String maintVersion) {
        // Same find-or-create pattern for maintenance levels under one version, keyed on the id
        // attribute.
        NodeList maintList = versionNode.getElementsByTagName("maintenance");
        Element maintNode = null;
        Element element = null;
        if ( maintList.getLength() > 0 ) {
            for (int i=0;i<maintList.getLength();i++) {
                element = (Element)maintList.item(i);
                if (element.getAttribute("id").equals(maintVersion)) {
                    maintNode = element;
                }
            }
        }
        if ( maintNode == null ) {
            maintNode = versionNode.getOwnerDocument().createElement("maintenance");
            maintNode.setAttribute("id", maintVersion);
            versionNode.appendChild(maintNode);
            log.info("added maintenance entry for " + maintVersion + " to uninstall metadata");
        }
        return maintNode;
    }


    /**
     * Add this hotfix item if needed and then return the node.
     */
    protected Element getHotfixElement(Element maintNode, String hotfixVersion, String language) {
        // Any existing entry with the same id and language is removed so it can be rebuilt fresh.
        // In uninstall mode nothing is re-added and null is returned; updateUninstallData uses the
        // node only when not uninstalling.
        Element element = null;
        NodeList hotfixList = maintNode.getElementsByTagName("hotfix");
        if ( hotfixList.getLength() > 0 ) {
            for (int i=0;i<hotfixList.getLength();i++) {
                element = (Element)hotfixList.item(i);
                if (element.getAttribute("id").equals(hotfixVersion) &&
                        element.getAttribute("ProductLanguage").equals(language)) {
                    maintNode.removeChild(element); //once it is removed it will be constructed anew.
                    log.info("removed hotfix entry for " + hotfixVersion + " from uninstall metadata");
                 }
            }
        }

        Element hotfixElement = null;
        if ( Controller.uninstall_mode == false ) {
            hotfixElement = maintNode.getOwnerDocument().createElement("hotfix");
            hotfixElement.setAttribute("id", hotfixVersion);
            hotfixElement.setAttribute("ProductLanguage", language);
            maintNode.appendChild(hotfixElement);
            log.info("added hotfix entry for " + hotfixVersion + " to uninstall metadata");
        }
        return hotfixElement;
    }

    private void createRollbackNode(Element hotfixNode, List<String> uninstallCommand) {
        // Existing rollback elements are dropped. One new rollback is then appended with one arg
        // element per command word, in order, so ["-target", "install"] gives two arg children.
        NodeList children = hotfixNode.getElementsByTagName("rollback");
        for(int i = 0; i < children.getLength(); i++) {
            hotfixNode.removeChild(children.item(i));
        }
        Element uninstallNode = hotfixNode.getOwnerDocument().createElement("rollback");
        Element argNode;
        for(String arg : uninstallCommand) {
            argNode = hotfixNode.getOwnerDocument().createElement("arg");
            argNode.setTextContent(arg);
            uninstallNode.appendChild(argNode);
        }
        hotfixNode.appendChild(uninstallNode);
    }

    /**
     * Update the uninstall data XML file.
     *
     * @throws Exception
     */
    protected void updateUninstallData() throws Exception {
        // Built through the controller's file-system helper as SASHome/InstallMisc/uninstall.xml,
        // the same file getUninstallXML names.
        String uninstallDataPath =
            this.getController().getFS().append(System.getProperty("SASHome"),
                                           "InstallMisc", UNINSTALL_XML);
        File uninstallData = new File(uninstallDataPath);
        Element products = createUninstallRootNode(uninstallDataPath);
        // With no file during uninstall, there is no hotfix entry to remove.
        if (products == null && Controller.uninstall_mode) {
            return;
        }

        // only hotfixes are recorded
        if (this.getController().isHotfix()) {
             // Every value comes from the Controller. The node chain below is keyed on these exact
             // strings, so casing differences create separate entries.
             String host = this.getController().getProperty("host");
            String twelveByte = this.getController().getProperty("12ByteCode");
            String version = this.getController().getProperty("ProductVersion");
            if (version == null || version.equals("")) {
                version = this.getController().getProperty("ProductVersion");
            }
            String maintVersion = this.getController().getProperty("MaintVersion");
            String hotfixVersion = this.getController().getProperty("HotFixVersion");
            String language = this.getController().getProperty("ProductLanguage");

            // Each lookup creates any missing level. The first hotfix for a host therefore builds
            // the whole chain host, product, version, maintenance and hotfix.
            Element hostNode = getHostElement(products, host);
            Element productNode = getProductElement(hostNode, twelveByte);
            Element versionNode = getVersionElement(productNode, version);
            Element maintNode = getMaintenanceElement(versionNode, maintVersion);
            Element hotfixNode = getHotfixElement(maintNode, hotfixVersion, language);

            // Only installs get a rollback. On uninstall, getHotfixElement already removed the
            // entry, and the document is still written so that removal persists.
            if ( Controller.uninstall_mode == false ) {
                List<String> uninstallCommand = this.calculatedUninstallCommand();
                this.createRollbackNode(hotfixNode, uninstallCommand);
                log.info("added uninstall command " + uninstallCommand +
                         " for " + hotfixNode.getNodeName() + " to " +
                         uninstallData.getAbsolutePath());
            }
            // write the uninstall metadata back
            serializeUninstallMetadata(products.getOwnerDocument(), uninstallData);
        }
    }

    /**
     * Used to execute custom code after the build file has been executed
     */
    public void postExecute() throws Exception {
        // Updates run only when sysreqpackage is not "true" and sdm.postinstall is exactly
        // "FALSE". Any other value, including null or lowercase "false", skips both updates.
        if (!"true".equals(this.getController().getProperty("sysreqpackage")) &&
            "FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall"))) {
                
            this.updateRegistry();
            // Uninstall data is written after the registry update, and only when CreateBackupLoc
            // is "true". That property must be set on this path.
            if (this.getController().getProperty("CreateBackupLoc").equals("true")) {
                this.updateUninstallData();
            }
        }
    }

    /**
     * Uses the same serializer settings as the registry scripts. A failure is passed to the view's
     * applicationFailure instead of propagating, and the stream is closed in the finally.
     */
    public void serializeUninstallMetadata(Document document, File output) throws Exception {
        OutputStream out = null;
        try {
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.setOutputProperty(OutputKeys.METHOD, "xml");
            tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            // Written through the controller's file-system helper, matching how
            // createUninstallRootNode reads it.
            out = this.getController().getFS().getOutputStream(output.getPath());
            tr.transform(new DOMSource(document),
                          new StreamResult(out));
        } catch (Exception e) {
            this.getController().getView().applicationFailure(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        log.info("Wrote updated uninstall metadata:  " + output.getAbsolutePath());
    }

    /**
     * In case of an install failure, record the failure in the deployment registry.
     */
    public void recordInstallFailure() {
        // Hotfix failures are not recorded. For other runs, status "-16" is written with two empty
        // extras, followed by the default log path.
        if (this.getController().isHotfix())
            return;

        try {
            // Uses the open overload with a false argument. Any exception is logged and not
            // rethrown, so the caller's own failure handling continues, and the close still runs
            // in the finally.
            this.getAccess().open(false);

            this.getAccess().setInstallStatus(this.getController().getProperty("12ByteCode").toLowerCase(),
                            this.getController().getProperty("ProductVersion"),
                            this.getController().getProperty("host"),
                            "-16", "", "");
            this.getAccess().setInstallLogFile(this.getController().getProperty("12ByteCode").toLowerCase(),
                              this.getController().getProperty("ProductVersion"),
                              this.getController().getProperty("host"),
                              this.getController().getDefaultLog().getPath());
        } catch (Exception e) {
            log.error("Deployment registry failure", e);
        } finally {
            this.getAccess().close();
        }
    }

    protected SSNResource getBundle() {
        return _bundle;
    }

    protected void setBundle(SSNResource _bundle) {
        this._bundle = _bundle;
    }

    public RegistryAccess getAccess() {
        // Created once and reused. When SASHome is unset it returns null and stays null, so a
        // later call tries again. The jar is SASHome/deploymntreg with the deploymntreg jar name.
        // A construction failure becomes an unrecoverable InstallException with localized and
        // English text.
        if (_access == null) {
            if (System.getProperty("SASHome") != null) {
                String jarLocation = new File(System.getProperty("SASHome"), "deploymntreg").getAbsolutePath();
                File jarFile = new File(jarLocation, "sas.tools.deploymntreg.jar");
                try {
                    _access = new RegistryAccess(jarFile);
                }
                catch (Exception e) {
                    throw new InstallException(
                            InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                            null,
                            getBundle().messageString("SASController.DeploymentRegistryLoadFailure", jarFile.getAbsolutePath()),
                            getEnBundle().messageString("SASController.DeploymentRegistryLoadFailure", jarFile.getAbsolutePath()),
                            e);
                }
            }
        }
        return this._access;
    }

    /**
     * Replaces the shared instance, so getAccess returns it instead of loading the jar.
     */
    protected void setAccess(RegistryAccess _access) {
        this._access = _access;
    }


    protected Controller getController() {
        return _controller;
    }

    protected void setController(Controller _controller) {
        this._controller = _controller;
    }

    public SSNResource getEnBundle() {
        return _enBundle;
    }

    public void setEnBundle(SSNResource bundle) {
        _enBundle = bundle;
    }
}
