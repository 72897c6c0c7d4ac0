package com.ralnoro.tools.installs.it.security.update;

import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public class Update {

    // Messages
    private static final String MSG_MISSING_SAS_HOME = "No usable SASHome path provided. Please try again with a valid SASHome path.";
    private static final String MSG_NO_SAS_HOME = "No SASHome path was provided.";
    private static final String MSG_SAS_HOME_DOES_NOT_EXIST = "SASHome directory '%s' does not exist.";
    private static final String MSG_SAS_HOME_NOT_DIRECTORY = "SASHome path '%s' is not a directory.";
    private static final String MSG_SAS_HOME_NOT_WRITABLE = "SASHome directory '%s' is not writable.";
    private static final String MSG_ENTER_SAS_HOME = "Enter full SASHome directory path:";
    private static final String MSG_RUNNING_VJR_PRUNER = "Running VJR Pruner...";
    private static final String MSG_VJR_PRUNER_COMPLETED = "VJR pruning completed with return code %s, total time %d seconds";
    private static final String MSG_VJR_PRUNER_EXCEPTION = "VJR pruning failed with exception:";
    private static final String MSG_VJR_PRUNER_SKIPPED = "VJR pruning will not be performed.";
    private static final String MSG_NO_SDW_VERSION = "Unable to determine SDW version from '%s'.";
    private static final String MSG_NO_SDW_VERSION_EX = "Unable to determine SDW version due to error reading '%s': '%s'";
    private static final String MSG_CLOSE_ERROR = "Warning, error closing '%s': %s";
    private static final String MSG_ZIP_EX = "Unable to create security hotfix zip '%s'";
    private static final String MSG_ZIP_DELETE_EX = "Unable to delete existing hotfix zip '%s', skipping creation of new zip.";
    private static final String MSG_ZIP_DELETE_SEC_EX = "Unable to delete existing hotfix zip '%s': permission denied, skipping creation of new zip.";
    private static final String MSG_MISSING_SKU_LIST_PROPERTIES = "Unable to load " + "SkuList.properties" + " file";
    private static final String MSG_NO_SKUS = "No SKUs to install: '%s' is missing or lists none.";
    private static final String MSG_SDM_LOG = "\nSee SDM log '%s' for details.\n";

    private static final String LOG_LEVEL_PROPERTY_KEY = "security.update.log.level";
    private static final String LOG_LEVEL_PROPERTY_DEFAULT = "info";
    private static final String SKU_LIST = "SkuList.properties";
    private static final String SASDM_DIR = "SASDeploymentManager";
    private static final String SASDM_VER = "9.4";
    private static final String SASDM_MVS = "sasdm.rexx";
    private static final String SASDM_UNIX = "sasdm.sh";
    private static final String SASDM_WINDOWS = "sasdm.exe";
    private static final String SASDM_INI ="sasdm.ini";

    private static final String VJRPRUNER_ARG = "-vjrpruner";
    private static final String STARTUP_ARG = "-startuplocation";
    private static final String CONSOLE_ARG = "-console";

    private static final String ENV_HOME = "HOME";
    private static final String ENV_LOCAL_APP_DATA = "LOCALAPPDATA";
    private static final String ENV_USER_PROFILE = "USERPROFILE";
    private static final String PROPERTY_USER_HOME = "user.home";

    private static final String DIR_APP_DATA = "AppData";
    private static final String DIR_LOCAL = "Local";
    private static final String DIR_SAS = "SAS";
    private static final String DIR_SAS_APP_DATA = ".SASAppData";
    private static final String DIR_SAS_DEPLOYMENT_WIZARD = "SASDeploymentWizard";

    private static final String DIR_PRODUCTS = "products";
    private static final String DIR_PRODUCT_DATA = "product_data";


    /**
     * This application will run the installation tool and then the VJR Pruner on
     * the SAS Home path supplied. If no SAS Home path is provided on the command
     * line, the user will be prompted. It is valid to supply no command line argument.
     * Any argument supplied is assumed to be a SAS Home path.
     * 
     * @param args SAS Home path to run the application on.
     */
    public static void main(String[] args) {
        // Only the first argument is read; any further arguments are ignored.
        Update update = new Update();
        String sasHome = null;

        if (args.length > 0) {
            sasHome = args[0];
        } else {
            sasHome = update.promptForSasHome();
        }

        // A blank, missing, non-directory or read-only path ends the run with exit status -1
        // before the logger is set up or anything is written.
        if (!update.checkSasHome(sasHome)) {
            update.log(MSG_MISSING_SAS_HOME);
            System.exit(-1);
        }

        update.setupLogger();

        // The pruner runs only when the install reports success and the version check in sasdm.ini
        // passes. A failed install skips both the version check and pruning.
        if (update.runInstallTool(sasHome)) {
            if (update.is19w38OrHigher(sasHome)) {
                update.runVJRPruner(sasHome);
            }
        }
    }

    /**
     * Check if SAS home is a valid directory that is writable
     * @param sasHome the sas home path
     * @return true if the directory exists and is writable, false otherwise
     */
    private boolean checkSasHome(String sasHome) {
        if (null == sasHome || sasHome.isEmpty()) {
            log(MSG_NO_SAS_HOME);
            return false;
        }

        File sasHomeDir = new File(sasHome);
        if (!sasHomeDir.exists()) {
            System.out.println(String.format(MSG_SAS_HOME_DOES_NOT_EXIST, sasHome));
            return false;
        }

        if (!sasHomeDir.isDirectory()) {
            System.out.println(String.format(MSG_SAS_HOME_NOT_DIRECTORY, sasHome));
            return false;
        }

        if (!sasHomeDir.canWrite()) {
            System.out.println(String.format(MSG_SAS_HOME_NOT_WRITABLE, sasHome));
            return false;
        }

        return true;
    }

    /**
     * Show the provided parameter as a line output to System.out.println
     * @param show the value to print
     */
    private void log(Object show) {
        System.out.println(show);
    }

    /**
     * Prompt the user for the sas home directory.
     * @return the argument string entered
     */
    private String promptForSasHome() {
        String sashome = null;
        System.out.println(MSG_ENTER_SAS_HOME);
        // Closing this Scanner also closes System.in, so the console cannot be read again later in
        // the run.
        Scanner s = new Scanner(System.in);
        sashome = s.nextLine();
        s.close();
        return sashome;
    }

    /**
     * Create the hotfix zip and run the install tool for the SKUs in the sku list.
     * @param sasHome the sas home to install into
     * @return true if successful, false otherwise
     */
    private boolean runInstallTool(String sasHome) {
        InstallToolConnector connector = new InstallToolConnector();
        // Properties is hash based, so the order of this list does not follow the order of lines
        // in SkuList.properties. The zip name is taken from whichever key comes first.
        List<String> skuList = setupSkuList();
        // Without a SKU there is neither a zip name nor anything to install.
        if (skuList.isEmpty()) {
            log(String.format(MSG_NO_SKUS, new File(SKU_LIST).getAbsolutePath()));
            return false;
        }

        // Create Zip with full path to users sasHome and name taken from the sku list
        createZip(getZipName(skuList), sasHome);

        return connector.install(skuList, TaskHelper.getOS_Suffix(), sasHome);
    }

    /**
     * Create Zip from products and product_data directories.
     */
    private void createZip(String zipName, String sasHome) {
        CreateZip cz = new CreateZip();
        String [] directories = {DIR_PRODUCTS, DIR_PRODUCT_DATA};
        // Build the path to $SASHOME/InstallMisc/HotFixes/SecurityUpdates
        String securityUpdatesDirectory = Utils.joinPath(Utils.joinPath(sasHome, "InstallMisc", "HotFixes"), "SecurityUpdates");
        // mkdirs creates any missing parents under sasHome. Its result is not checked, so a
        // failure shows up later as a zip error.
        createDirs(securityUpdatesDirectory);
        File zipFile = new File(Utils.joinPath(securityUpdatesDirectory, zipName));

        // Catch possible SecurityException if causes deleting the ZipFile to fail
        // or any exception if ZipFile could not be created.
        if (zipFile.exists()) {
	    	// An existing zip is replaced only if it can be deleted first. Otherwise the old zip
	    	// stays in place and no new one is made.
	    	try {
	    		// Delete old Zip file if exists
				if (zipFile.delete()) {
			    	try {
						cz.zip(directories, zipFile.getPath());
					} catch (Exception e) {
						log(String.format(MSG_ZIP_EX, zipFile.getPath()));
					}
				} else {
					log(String.format(MSG_ZIP_DELETE_EX, zipFile.getPath()));
				}
			} catch (SecurityException e) {
				log(String.format(MSG_ZIP_DELETE_SEC_EX, zipFile.getPath()));
			}
        } else {
	    	try {
				cz.zip(directories, zipFile.getPath());
			} catch (Exception e) {
				log(String.format(MSG_ZIP_EX, zipFile.getPath()));
			}
        }
    }

    /**
     *  Build directories for the current full path 
     * @param directoryPath the directory path to create
     */
    private void createDirs(String directoryPath){

    	File file = new File(directoryPath);

		if (!file.isDirectory()){
			file.mkdirs();
		}
    }

    /**
     * Basic function to strip out a string and return the value of a known name within a skulist, for example, 94host__R_L64
     * It is currently found in the second element in the array within the list
     * @param skuList the list of SKUs
     * @return the zip name, or null if the first SKU has no "__" separated part
     */
    private String getZipName(List<String> skuList){
    	String hotFixName = skuList.get(0);

    	// For example, "94host__R_L64" splits into "94host" and "R_L64", which gives the name
    	// "R_L64pt.zip". Anything after a second "__" is dropped.
    	String [] hfNameArray = hotFixName.split("__");

    	String zipName = null;

    	if (hfNameArray.length >= 2){
    		zipName = hfNameArray[1];
    		zipName = zipName + "pt.zip";
    	}

    	return zipName;
    }


    /**
     * Run the VJR pruner with the provided SAS Home.  Returned exit code is ignored.
     * @param sasHome SAS Home to use when pruning VJRs.
     */
    private void runVJRPruner(String sasHome) {
        int os = TaskHelper.getOS();
        String sasdm = "";
    	int rc = 0;
        // Choose to run MVS, WINDOWS or UNIX version
        switch(os) {
        case TaskHelper.OS_MVS : sasdm = SASDM_MVS; // MVS
                               break;
        case TaskHelper.OS_WINDOWS : sasdm = SASDM_WINDOWS; // Windows
                                 break;
        default : sasdm = SASDM_UNIX;
                  break;
                  
        }
        
        // Build VJR Pruner run command
        log(MSG_RUNNING_VJR_PRUNER);
        Date start = new Date();
        // The launcher is expected at $SASHOME/SASDeploymentManager/9.4/<launcher>.
        String sdm =  Utils.joinPath(Utils.joinPath(sasHome, SASDM_DIR, SASDM_VER), sasdm);
        
        List<String> cmdlist = new ArrayList<String>(5);
        cmdlist.add(sdm);
        cmdlist.add(VJRPRUNER_ARG);
        cmdlist.add(STARTUP_ARG);
        cmdlist.add(sasHome);

        // On UNIX, add the -console arg
        if (os != TaskHelper.OS_WINDOWS && os != TaskHelper.OS_MVS ) {
            cmdlist.add(CONSOLE_ARG);
        }

        String[] cmd = cmdlist.toArray(new String[cmdlist.size()]);

        // Run VJR Pruner
        Process process = null;
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Merging stderr into stdout lets a single drainer thread empty both streams. Otherwise
        // the child could block once an unread pipe buffer fills up.
        pb.redirectErrorStream(true);
    	try {
            // Start the process
            process = pb.start();
  
            // Drain all output of the process, discarding it
            final InputStream iStream = process.getInputStream();
  
            // The output is read and discarded on a separate thread so that waitFor below cannot
            // deadlock against a child that is blocked on writing.
            Thread drainer =new Thread(() -> {
                byte[] buff = new byte[1024];
                int rd;
                try {
                  // Read everything until the end of the stream or a problem
                  while((rd=iStream.read(buff)) != -1) {
                  }
                } catch (IOException e) {
                  // Closed by parent, not a problem
                }
            }, "VjrPrunerOutputDrainer");
            drainer.start();
  
              process.waitFor();
              // Any failure to start or wait is reported as return code 1. This value is only
              // logged, never returned.
              rc = process.exitValue();
  
    	} catch (Exception e) {
    		rc = 1;
    		log(MSG_VJR_PRUNER_EXCEPTION);
    		e.printStackTrace();
    	} finally {
    		if (null != process) {
    			// destroy runs on every path, including after a normal exit, so the child never
    			// outlives this method.
    			process.destroy();
    		}
    	}

        // Whole seconds, truncated. For example, a run of 2999 ms is reported as 2 seconds.
        long duration = (new Date().getTime() - start.getTime()) / 1000;
        log(String.format(MSG_VJR_PRUNER_COMPLETED, rc, duration));
        
        File log = getSDMLogFile();
        if (null != log && log.exists()) {
            log(String.format(MSG_SDM_LOG, log));
        }
    }

    /**
     * Setup the logger to the required level.  Default is 'info' if property
     * is not set.
     */
    private void setupLogger() {
        // Set log level based on the system property
        Level l = Level.toLevel(System.getProperty(LOG_LEVEL_PROPERTY_KEY, LOG_LEVEL_PROPERTY_DEFAULT));
        // With false, this gets the context that is not tied to the caller's class loader. An
        // empty name selects the root logger config.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        LoggerConfig loggerConfig = config.getLoggerConfig("");
        loggerConfig.setLevel(l);
        // The new level takes effect on existing loggers only after updateLoggers is called.
        context.updateLoggers();
    }

    /**
     * Load SkuList.properties and return the list of SKUs as a List<String>.
     * Any error while loading will return an empty list.
     * @return the list of SKUs
     */
    private List<String> setupSkuList() {
        List<String> skuList = new ArrayList<>();
    	// The file is looked up relative to the working directory, not sasHome.
    	File skuFile = new File(SKU_LIST);
    	FileInputStream fs = null;
    	try {
            try {
                fs = new FileInputStream(skuFile);
                Properties prop = new Properties();
                prop.load(fs);
                for (Object propertyName : prop.keySet()) {
                    // Only keys are used. The property values are ignored.
                    skuList.add((String) propertyName);
                }
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        log(String.format(MSG_CLOSE_ERROR, skuFile, e.getMessage()));
                    }
                }
            }
    	} catch (IOException e) {
            log(MSG_MISSING_SKU_LIST_PROPERTIES);
    	}

    	return skuList;
    }

    /**
     * Determine if SDW version is greater or equal to 19w38.
     * @param sasHome the sas home path
     * @return true if sdw version >= 19w38, false if not or unable to determine SDW version
     */
    private boolean is19w38OrHigher(String sasHome) {
        String sdwsdmini = Utils.joinPath(Utils.joinPath(sasHome, SASDM_DIR, SASDM_VER), SASDM_INI);
        final String SDW_VERSION_38 = "94534";

        String ver = readIniFile(new File(sdwsdmini));
        if (null != ver) {
            // The five characters taken from the ini file are compared as a number against the
            // threshold, not as text.
            Integer v = Integer.valueOf(ver);
            if (v >= Integer.valueOf(SDW_VERSION_38)) {
                return true;
            }
        } else {
            // A version that cannot be read counts as "not high enough", so pruning is skipped.
            log(MSG_VJR_PRUNER_SKIPPED);
        }

        return false;
    }

    /**
     * Read the sasdm.ini file and return the sdw full version like 95321.
     * @param iniFile the ini file to read
     * @return null if error or the sdw full version like 95321 string
     */
    private String readIniFile(File iniFile) {
        final String PARAM = "launcherargs=";
        final String DEPLOYWIZ = "deploywiz__";
        String ver = null;

        BufferedReader rd = null;
        try {
            rd = new BufferedReader(new FileReader(iniFile));

            String line;
            while ((line = rd.readLine()) != null) {
                // Only the first launcherargs= line is examined. The loop stops there whether or
                // not a version is found.
                if (line.startsWith(PARAM)) {
                    int i = line.indexOf(DEPLOYWIZ);
                    if (i < 0) {
                        log(String.format(MSG_NO_SDW_VERSION, iniFile));
                    } else {
                        i += DEPLOYWIZ.length();
                        // Exactly five characters after "deploywiz__" form the version. For
                        // example, "...deploywiz__95321..." gives "95321".
                        ver = line.substring(i, i+5);
                    }

                    break;
                }
            }
        } catch (IOException e) {
            ver = null;
            log(String.format(MSG_NO_SDW_VERSION_EX, iniFile, e.getMessage()));
        } finally {
            if (null != rd) {
                try {
                    rd.close();
                } catch (IOException e) {
                    log(String.format(MSG_CLOSE_ERROR, iniFile, e.getMessage()));
                }
            }
        }

        return ver;
    }

    /**
     * Return the latest sdw log using OS default locations.
     * @return the sdw log or null if not found 
     */
    private File getSDMLogFile() {
        String loc;
        File latestLog = null;
        int os = TaskHelper.getOS();
        if (os == TaskHelper.OS_WINDOWS) {
            // Windows
            String localappdata = System.getenv(ENV_LOCAL_APP_DATA);
            String userprofile = System.getenv(ENV_USER_PROFILE);
            String home = System.getProperty(PROPERTY_USER_HOME);
            String userHome = null;
            // Fallback chain for Windows: LOCALAPPDATA, then USERPROFILE\AppData\Local, then
            // user.home\AppData\Local. Each of these is followed by SAS\SASDeploymentWizard.
            if (null != userprofile) {
                userHome = userprofile;
            } else {
                userHome = home;
            }

            if (null != localappdata) {
                loc = Utils.joinPath(localappdata, DIR_SAS, DIR_SAS_DEPLOYMENT_WIZARD);
            } else {
                loc = Utils.joinPath(
                        Utils.joinPath(userHome, DIR_APP_DATA, DIR_LOCAL),
                        DIR_SAS,
                        DIR_SAS_DEPLOYMENT_WIZARD);
            }
        } else if (os == TaskHelper.OS_MVS) {
            // MVS
            loc = Utils.joinPath(System.getenv(ENV_HOME), DIR_SAS_APP_DATA, DIR_SAS_DEPLOYMENT_WIZARD);
        } else {
            loc = Utils.joinPath(System.getProperty(PROPERTY_USER_HOME), DIR_SAS_APP_DATA, DIR_SAS_DEPLOYMENT_WIZARD);
        }

        File sdw = new File(loc);
        FilenameFilter logfilter = new SDWFilter();
        // listFiles returns null when the directory is missing or cannot be read, and in that case
        // null is returned from this method.
        File [] logs = sdw.listFiles(logfilter);
        if (logs != null) {
            // The timestamps in these names are zero-padded and ordered from year down to second,
            // so sorting by name also sorts them by time, and the last entry is the newest log.
            Arrays.sort(logs);
            if (logs.length > 0) {
                latestLog = logs[logs.length-1];
            }
        }

        return latestLog;
    }

    /**
     * Filter on the format of the SDM Filter log names, ie SDM_2019-08-28.21.40.59.log
     */
    class SDWFilter implements FilenameFilter {

        /**
         * This pattern matches names such as SDM_2019-08-28.21.40.59.log, that is, a date and hour
         * joined by dashes followed by minutes and seconds joined by dots. matches() requires the
         * whole name to fit the pattern.
         */
        private static final String SDW_LOG_NAME_FILTER = "SDM_[0-9]{4}(-[0-9]{2}){3}(\\.[0-9]{2}){2}\\.log";

        @Override
        public boolean accept(File dir, String name) {
            if (name.matches(SDW_LOG_NAME_FILTER)) {
                return true;
            }

            return false;
        }
    }
}
