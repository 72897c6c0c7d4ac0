/*
 * Runs one pass of the hot fix tool: it sets up a timestamped log4j file log, reads command-line
 * options and loads manifest.xml from the source location. It then either rolls back an earlier
 * hot fix from its saved restore.xml, or checks the SAS Deployment Manager install and applies the
 * hot fix through Extract. Run state lives in static fields that other classes reach through
 * getLog and getSDMHotFixProps. Logging must therefore be configured before the MessageHandler is
 * made, and SDMHome must be stored before Extract is used. Each path ends in exit, which stops the
 * JVM with 0 when the run finishes or the system does not qualify, and with 1 on errors.
 */
package com.ralnoro.tools.installs.hotfix.sdm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Controller entry point for the HotFix Utility for extracting
 * Fixes to the SAS Deployment Manager
 *
 */
public class Controller {

    // Members
    private static final String DATE_FORMAT_NOW = "yyyy-MM-dd-HH.mm.ss";
    /**
     * Captured once when the class loads, so every call to getDefaultLog during a run yields the
     * same timestamped file name.
     */
    private static final Date logDate = Calendar.getInstance().getTime();
    // Get the logger
    protected static Logger log = Logger.getLogger("com.ralnoro.tools.installs.hotfix.sdm");
    private static String selectedSASHome = null;
    private static String sourceLocation = null;
    /**
     * Stays null until main builds it after logging is configured, so getMsgHandler returns null
     * before that point.
     */
    private static MessageHandler msg = null;
    private static String SDMHome = null;
    /**
     * Holds values shared across the run: main stores SDMHome and the current deploywiz and
     * cfgwizard skus here, and Extract reads SDMHome and resolves archive target directories
     * through it.
     */
    private static SDMHotFixProperties sdmHotFixProperties = new SDMHotFixProperties();
    /**
     * Set only after log4j has been configured, so exit can tell whether writing to the log is
     * possible.
     */
    private static boolean loggingEnabled = false;
    private static boolean restore = false;

    /**
     * main
     * @param args
     */
    public static void main(String[] args) {

        // When true, performExtraction is told not to save restore data, so the restore.xml left
        // by the earlier application is not overwritten.
        boolean hotFixAlreadyApplied = false;

        // Configure Logging
        try {
            // Runs first because MessageHandler and every later message depend on the logger; on
            // failure only the console is available and loggingEnabled is still false.
            configureLogging();
        } catch (Exception e) {
            System.out.println("ERROR: Error configuring logging.");
            e.printStackTrace();
            exit(1);
        }

        msg = new MessageHandler(log);

        msg.info("*** Welcome to the SAS Deployment Manager Hot Fix Tool 1.1 ***", true);

        // Set the source location
        try {
            // Default location; a -sourceLocation argument parsed afterwards by configure replaces
            // it.
            sourceLocation = Utils.getInstallAppLocation();
        } catch (UtilsException ue) {
            ue.printStackTrace();
            msg.err("SAS Deployment Manager Hot Fix Tool can not locate the source location.", true);
            exit(1);
        }

        // Process command line args
        try {
            configure(args);
        } catch (ConfigurationException ue) {
            ue.printStackTrace();
            msg.err("SAS Deployment Manager Hot Fix Tool is improperly configured.", true);
            exit(1);
        }

        // If the selected sashome is null or empty print an err
        // and exit
        if (selectedSASHome == null || selectedSASHome.equals("")) {
            msg.err("A sashome location was not specified, please specify a sashome with -sashome followed by a path to the sashome.", true);
            exit(1);
        }

        SDMHotFixManifest manifest = null;

        File manifestFile = null;

        // Get the manifest.xml file
        try {
            manifestFile = getManifestFile();
        } catch (ConfigurationException ce) {
            msg.err("Unable to find manifest file.", true);
            exit(1);
        }

        // Validate the source location
        if (sourceLocation == null) {
            msg.err("The source location is not defined.", true);
            exit(1);
        }

        msg.info("Source location: " + sourceLocation, false);

        // Load the manifest.xml file
        msg.info("Loading manifest file: " + manifestFile.getAbsolutePath(), false);
        try {
            manifest = new SDMHotFixManifest(manifestFile);
        } catch (SDMHotFixManifestException e) {
            msg.err("An error occurred while loading the manifest file.", e, true);
            exit(1);
        }

        /* *****************************************************
         * Set Variables, Context Properties Required To Process
         *****************************************************/
        SDMHome = new File(selectedSASHome, "SASDeploymentManager" + File.separator + manifest.getSASVersion()).getAbsolutePath();

        // Save these properties in the SDMHotFixProperties class
        getSDMHotFixProps().setProperty("SDMHome", SDMHome);

        // SDMHome is already stored because Extract.getRootProductBkupDir reads it; with a sashome
        // of /opt/sashome and manifest SAS version V it is /opt/sashome/SASDeploymentManager/V,
        // and backups sit under its backup/<hot fix version> folder.
        if (restore) {
            /* **********************************************************
             * If restore has been specified roll back an installed hotfix
             ************************************************************/
            msg.info("Rolling back SAS Deployment Manager hot fix " + manifest.getVersion(), true);
            try {
                // Rollback reads the restore.xml written when the hot fix was applied rather than
                // in-memory data, so it works in a separate run.
                Restore restore = new Restore();
                Extract extract = new Extract(sourceLocation, manifest);
                extract.getRootProductBkupDir();
                File restoreFile = new File(extract.getRootProductBkupDir(), "restore.xml");
                restore.loadRestoreData(restoreFile);
                // Entries with action restore copy the backup over the target and reset its
                // timestamp; entries with action delete remove files the hot fix had added.
                extract.rollBack(restore);
                msg.success("SAS Deployment Manager hot fix has been successfully rolled back", true);
            } catch (Exception e) {
                msg.err("An error occurred while rolling back files.", e, true);
                exit(1);
            }
            exit(0);
        }

        // Inform the user
        msg.info("Applying SAS Deployment Manager hot fix " + manifest.getVersion(), true);

        // Inform the user
        msg.info("Description: " + manifest.getDescription(), true);

        // Validate that the user is installing the hot fix against the
        // correct SAS Deployment Manager version. Determine if the
        // hot fix has already been applied
        try {
            SDMStatus sdmStatus = new SDMStatus(SDMHome, manifest);
            // Check for SDM presence
            File sdmRoot = new File(SDMHome);
            if (!sdmRoot.exists()) {
                msg.err("SAS Deployment Manager " + manifest.getSASVersion() + " not found in the selected SAShome: " + selectedSASHome, true);
                exit(1);
            }
            // Do we meet requirements
            if (sdmStatus.validateSDM()) {
                msg.info("Your system meets the requirements for this hot fix.", true);
            } else if (sdmStatus.getKeyCheckStatus() == SDMStatus.versionAlreadyInstalled) {
                // the hot fix is already applied
                msg.note("This SAS Deployment Manger hot fix has already been applied.", true);
                msg.info("Checking installed files...", true);
                hotFixAlreadyApplied = true;
            } else {
                // Display a message and exit
                msg.note("Your system does not meet the requirements for this hot fix.", true);
                exit(0);
            }

            // Set the current skus on the context
            sdmHotFixProperties.setProperty("deploywizSku", sdmStatus.getCurrentDeploywizSku());
            sdmHotFixProperties.setProperty("cfgwizardSku", sdmStatus.getCurrentCfgwizardSku());

        } catch (SDMStatusException ue) {
            msg.err(ue.getMessage(), ue, true);
            exit(1);
        }

        msg.info("Deploywiz sku to update: " + sdmHotFixProperties.getProperty("deploywizSku"), false);
        msg.info("Cfgwizard sku to update: " + sdmHotFixProperties.getProperty("cfgwizardSku"), false);

        /* ********************************
         * Process the SAS Hot Fix Package
         **********************************/
        Extract extract = null;
        try {
            // extract is declared outside the try so the catch can still roll back with the
            // restore entries it recorded.
            extract = new Extract(sourceLocation, manifest);
            extract.performExtraction(!hotFixAlreadyApplied);
        } catch (ExtractException ue) {
            msg.err("SAS Deployment Manager hot fix was not successfully applied.", ue, true);
            try {
                // Uses the in-memory restore entries; backupFiles records one for every selected
                // file before any extraction starts, so a failure during extraction can restore or
                // delete each touched file.
                extract.rollBack();
                msg.info("Restoring files was successful.", true);
            } catch (ExtractException ue1) {
                msg.err("Restoring files was not successful.", ue1, true);
            }
            exit(1);
        }
        /* *****************************************
         * The utility has completed successfully
         *******************************************/
        msg.success("SAS Deployment Manager hot fix has been successfully applied.", true);

        exit(0);
    }

    /**
     * Returns the log
     * @return the logger
     */
    public static Logger getLog() {
        return log;
    }

    public static MessageHandler getMsgHandler() {
        return msg;
    }

    /**
     * Exits the program
     * @param exitCode
     */
    private static void exit(int exitCode) {
        // The console line is always printed; the log line only once logging works, since exit is
        // also called when configureLogging fails.
        System.out.println("Exiting the SAS Deployment Manager Hot Fix Tool");
        if (loggingEnabled) {
            log.info("Exiting the SAS Deployment Manager Hot Fix Tool");
        }
        System.exit(exitCode);
    }

    /**
     * configure
     * @param args
     * @throws ConfigurationException
     */
    private static void configure(String[] args) throws ConfigurationException {
        // Options match case-insensitively; -sashome and -sourceLocation consume the next argument
        // by advancing i, unknown arguments are ignored and a repeated option keeps its last
        // value. With args of just "-sashome", args[i + 1] is out of range and is rethrown as a
        // ConfigurationException.
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equalsIgnoreCase("-sashome")) {
                try {
                    selectedSASHome = args[i + 1];
                    i++;
                } catch (Exception e) {
                    throw new ConfigurationException("You must specify a SASHome when using the -sashome argument", e);
                }
            } else if (arg.equalsIgnoreCase("-sourceLocation")) {
                try {
                    sourceLocation = args[i + 1];
                    i++;
                } catch (Exception e) {
                    throw new ConfigurationException("You must specify a source location when using the -sourceLocation argument", e);
                }
            } else if (arg.equalsIgnoreCase("-rollback")) {
                restore = true;
            }
        }
    }

    /**
     * getLogPath
     * @return the absolute path of the log directory
     */
    private static String getLogPath() {
        File logPath = new File(Utils.getSDWDataPath());
        if (!logPath.exists()) {
            logPath.mkdirs();
        }
        return logPath.getAbsolutePath();
    }

    /**
     * The default log will be named:
     * SDMHotFixTool_YYYY-MM-DD-HH.MM.SS.log
     * @return the log file
     */
    private static File getDefaultLog() {
        // The single quotes make SimpleDateFormat copy the prefix and suffix literally, so only
        // the pattern between them is filled from logDate.
        String logFormat = "'SDMHotFixTool_'" + DATE_FORMAT_NOW + "'.log'";
        SimpleDateFormat sdf = new SimpleDateFormat(logFormat);
        return new File(getLogPath(), sdf.format(logDate));
    }

    /**
     * Configure Logging
     * @throws FileNotFoundException
     * @throws IOException
     */
    private static void configureLogging() throws FileNotFoundException, IOException {
        System.out.println("Log file: " + getDefaultLog().getPath() + "\n");
        Properties properties = new Properties();
        // Everything from debug level up goes only to the file appender A1; what the user sees on
        // the console comes from MessageHandler instead.
        properties.setProperty("log4j.rootLogger", "debug, A1");
        properties.setProperty("log4j.appender.A1", "org.apache.log4j.FileAppender");
        properties.setProperty("log4j.appender.A1.layout", "org.apache.log4j.PatternLayout");
        properties.setProperty("log4j.appender.A1.layout.ConversionPattern", "%-22d{yyyy-MM-dd HH:mm:ss} %7C{1} - %m%n");
        properties.setProperty("log4j.appender.A1.File", getDefaultLog().getPath());
        PropertyConfigurator.configure(properties);

        loggingEnabled = true;
    }

    /**
     * getManifestFile
     * @return the manifest file
     * @throws ConfigurationException
     */
    private static File getManifestFile() throws ConfigurationException {
        // Throws instead of returning null so main can report the missing manifest and exit with
        // 1.
        File manifestFile = new File(sourceLocation, "manifest.xml");
        if (manifestFile.exists()) {
            return manifestFile;
        } else {
            throw new ConfigurationException("Manifest file not found: " + manifestFile.getAbsolutePath());
        }
    }

    /**
     * getSDMHotFixProps
     * @return the hot fix properties
     */
    public static SDMHotFixProperties getSDMHotFixProps() {
        return sdmHotFixProperties;
    }
}
