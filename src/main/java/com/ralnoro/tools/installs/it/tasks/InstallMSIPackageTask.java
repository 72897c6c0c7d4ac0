package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.HiveKeyRegistry;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.WindowsRegistry;
import com.ralnoro.tools.installs.it.schema.install.gen.InstallMSIPackage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class InstallMSIPackageTask extends CommandLineArgTask {

    private final static String TASK_NAME = "InstallMSIPackage";
    private static Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.tasks.InstallMSIPackageTask");
    private final static String ProductIDKey = "ProductID";

    private String productCode = "";
    private String version = "";
    private String platform = "";
    private String language = "";

    @Override
    public String descriptionForLog() {

       Map<String, String> params = new LinkedHashMap<String, String>();
       params.put("msiPackage",((InstallMSIPackage)this.getData()).getMsiPackage());
	   
       return TaskHelper.getDescriptionForLog(InstallMSIPackageTask.TASK_NAME, params);
    }

    @Override
    public void preExecute() throws Exception {

        // OS code 1 is Windows
        if(TaskHelper.getOS() != TaskHelper.OS_WINDOWS) {
            log.info("The " + TASK_NAME + " task is only supported on Windows, skipping this task");
            return;
        }

        Controller controller = this.getController();
        // These four properties drive the product checks in execute, the registry bit mode, and
        // every log file name, so they must be read before execute runs.
        this.productCode = controller.getProperty("12ByteCode");
        this.version = controller.getProperty("ProductVersion");
        this.platform = controller.getProperty("host");
        this.language = controller.getProperty("ProductLanguage");
        super.preExecute();
    }


    @Override
    public void execute() throws InstallException {

        String args = "";
        String webinf_args = "";
        MsiArgs msiArgs = new MsiArgs();
        MsiLogging msiLogging = new MsiLogging(this.getController().getLogPath());

        if(isUndo()) {

            // This is an undo so run the uninstall
            HiveKeyRegistry winRegistry = new WindowsRegistry();
            String registryKey = ((InstallMSIPackage)this.getData()).getGuidRegistryKey();
            if(registryKey != null) {
                registryKey = resolveProperty(registryKey);
            }
            args = msiArgs.getUninstallArgs(winRegistry, registryKey, msiLogging.getUninstallLog());
            log.info("Uninstalling MSI package with the command: " + args);
        }
        else {

            // Get the msi package filename for this task
            File msiPackage = new File(this.getController().getCurrentContext().getPayloadDir(), ((InstallMSIPackage)this.getData()).getMsiPackage());
	
			final String TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO    = "HKEY_LOCAL_MACHINE\\SOFTWARE\\SAS Institute Inc.\\AddIn for Microsoft Office\\" + version + "\\LanguageResources\\";
			final String TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO32  = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\SAS Institute Inc.\\AddIn for Microsoft Office\\" + version + "\\LanguageResources\\";
			final String TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA    = "HKEY_LOCAL_MACHINE\\SOFTWARE\\SAS Institute Inc.\\Enterprise Guide\\" + version + "\\LanguageResources\\";
			final String TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA32  = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\SAS Institute Inc.\\Enterprise Guide\\" + version + "\\LanguageResources\\";			
		
			// If the MSI file and its not in English and its EGUIDE or MS Office Integration, Then Uninstall the MSI first 
			if( ( msiPackage.getName().indexOf(".msi") > 0)  && ( ! this.language.equals("en") ) && ( this.productCode.equals("eguide") || this.productCode.equals("msofficeint") )) {			 
			
				// Get the uninstall key for the MSI package being installed
				HiveKeyRegistry winRegistry = new WindowsRegistry();
				String registryKey = ((InstallMSIPackage)this.getData()).getGuidRegistryKey();
				if(registryKey != null) {
					registryKey = resolveProperty(registryKey);
				}
            
				// For these two products the key from the task data is always replaced by a
				// per-language LanguageResources key built from ProductVersion. A version of "9.4"
				// and language "zh" gives "...\AddIn for Microsoft
				// Office\9.4\LanguageResources\zh-CN".
				if( this.productCode.equals("msofficeint") ) {    
				
					if ( this.platform.equals("win") ) {
					
						// Product language codes iw, zh, zt and zx map to registry names he,
						// zh-CN, zh-TW and zh-HK; any other code is appended unchanged.
						if(language.equals("iw")) {
							registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO + "he";             /* To handle differences in coding for product language */
						} else if(language.equals("zh")) {
							registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO + "zh-CN";          /* To handle differences in coding for product language */
						} else if(language.equals("zt")) {
							registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO + "zh-TW";          /* To handle differences in coding for product language */
						} else if(language.equals("zx")) {
							registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO + "zh-HK";          /* To handle differences in coding for product language */
						} else { 
							registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO + language;         /* To handle differences in coding for product language */
						}				
						
					} else {
					
						// On a non-"win" host, a package path containing "_win_" is read from the
						// Wow6432Node key. All other paths use the plain key.
						if( msiPackage.getAbsolutePath().indexOf("_win_") > 0) {
						
							if(language.equals("iw")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO32 + "he";             /* To handle differences in coding for product language */
							} else if(language.equals("zh")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO32 + "zh-CN";          /* To handle differences in coding for product language */
							} else if(language.equals("zt")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO32 + "zh-TW";          /* To handle differences in coding for product language */
							} else if(language.equals("zx")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO32 + "zh-HK";          /* To handle differences in coding for product language */
							} else { 
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO32 + language;         /* To handle differences in coding for product language */
							}
						} else {

							if(language.equals("iw")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO + "he";             /* To handle differences in coding for product language */
							} else if(language.equals("zh")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO + "zh-CN";          /* To handle differences in coding for product language */
							} else if(language.equals("zt")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO + "zh-TW";          /* To handle differences in coding for product language */
							} else if(language.equals("zx")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO + "zh-HK";          /* To handle differences in coding for product language */
							} else { 
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_AMO + language;         /* To handle differences in coding for product language */
							}
						}
					}
				}  
				
				if( this.productCode.equals("eguide") ) {    
				
					if ( this.platform.equals("win") ) {
					
						if(language.equals("iw")) {
							registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA + "he";             /* To handle differences in coding for product language */
						} else if(language.equals("zh")) {
							registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA + "zh-CN";          /* To handle differences in coding for product language */
						} else if(language.equals("zt")) {
							registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA + "zh-TW";          /* To handle differences in coding for product language */
						} else if(language.equals("zx")) {
							registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA + "zh-HK";          /* To handle differences in coding for product language */
						} else { 
							registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA + language;         /* To handle differences in coding for product language */
						}				
						
					} else {
					
						if( msiPackage.getAbsolutePath().indexOf("_win_") > 0) {
						
							if(language.equals("iw")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA32 + "he";             /* To handle differences in coding for product language */
							} else if(language.equals("zh")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA32 + "zh-CN";          /* To handle differences in coding for product language */
							} else if(language.equals("zt")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA32 + "zh-TW";          /* To handle differences in coding for product language */
							} else if(language.equals("zx")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA32 + "zh-HK";          /* To handle differences in coding for product language */
							} else { 
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA32 + language;         /* To handle differences in coding for product language */
							}
						} else {
						
							if(language.equals("iw")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA + "he";             /* To handle differences in coding for product language */
							} else if(language.equals("zh")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA + "zh-CN";          /* To handle differences in coding for product language */
							} else if(language.equals("zt")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA + "zh-TW";          /* To handle differences in coding for product language */
							} else if(language.equals("zx")) {
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA + "zh-HK";          /* To handle differences in coding for product language */
							} else { 
								registryKey = TEMP_SAS_INSTALL_REGISTRY_ROOT_EGA + language;         /* To handle differences in coding for product language */
							}
						}
					}					
				}
            
				// Get the uninstall command line arguments for this MSI
				args = msiArgs.getUninstallArgs(winRegistry, registryKey, msiLogging.getUninstallLog());
				// A null args means no installed copy was found, so the fresh install goes ahead
				// without an uninstall. A non-zero exit from this uninstall throws in
				// runMSIInstall_Runtime, unless it is 1638 or 3010.
				if(args != null) {
					log.info("Uninstalling MSI package with the command: " + args + "  prior to reinstalling.");
					runMSIInstall_Runtime(args);
				}
			}
		
            // Run the MSI install
            if (!msiPackage.exists()) {
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
                        getBundle().messageString("InstallMSIPackage.MsiFileNotFound", msiPackage.getAbsolutePath()),
                        getEnBundle().messageString("InstallMSIPackage.MsiFileNotFound", msiPackage.getAbsolutePath()), null);
            }
            // repair=false gives /i, or /update for a .msp file.
            args = msiArgs.getInstallArgs(msiPackage, getResolvedArgs((InstallMSIPackage)this.getData()), msiLogging.getInstallLog(), false);
            log.info("Installing MSI package with the command: " + args);
	
			if ( this.productCode.equals("webinfdodbc") ) {
				// Builds the same package line with /fp, so the package is reinstalled a second
				// time after the main install.
				webinf_args = msiArgs.getInstallArgs(msiPackage, getResolvedArgs((InstallMSIPackage)this.getData()), msiLogging.getLog("repair"), true);
				log.info("Repairing MSI package with the command: " + webinf_args);
			}
        }

        // On undo a null args means no ProductID GUID was found under the registry key, so there
        // is nothing to uninstall; this is logged, not treated as an error.
        if(isUndo() && (args == null)) {
            log.info("The MSI package for " + productCode + " " + version + " " + platform + " " + language + " " + "is no longer installed." );
        } else {
             runMSIInstall_Runtime(args);
        }
            
		// The repair pass runs after the main install or uninstall has finished without throwing.
		// webinf_args stays empty on undo, so it can only run on a forward install of webinfdodbc.
		if ((webinf_args != null) && (! webinf_args.isEmpty()) ) {
			runMSIInstall_Runtime(webinf_args);
		}
				
    }


    private void runMSIInstall_Runtime( String args ) {

        // Execute the MSI on the Runtime and wait for the return code handling any errors
        int rc = 0;
        Runtime run = Runtime.getRuntime();
        Process pp = null;

        // Start the MSI and wait for a result
        try {
            // The whole command is passed to Runtime.exec as a single string, which splits it on
            // whitespace only and ignores the double quotes added by MsiArgs, so a package or log
            // path containing spaces is split into several arguments.
            pp = run.exec(args);
            // Blocks until msiexec exits; there is no timeout, so a hung installer hangs this
            // task.
            rc = pp.waitFor();
            log.info("Return code from msiexec: " + rc);
        } catch (Exception e) {
             throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
                    getBundle().messageString("InstallMSIPackage.AnErrorOccurredStartingMSIInstall", args),
                    getEnBundle().messageString("InstallMSIPackage.AnErrorOccurredStartingMSIInstall", args), e);
        }

        // Check return code from msiexec.exe
        if(rc != 0) {
            // 1638 only logs a warning and does not throw, so the task counts as done even though
            // msiexec installed nothing.
            if(rc == 1638) {
                // Handle the case for a product already being installed in this case the version being installed
                log.warn("Error code 1638 was returned from msiexec, indicating another version of this product has already been installed and the version being installed cannot be.");
            }
			else if (this.productCode.equals("webinfdodbc") && (rc == 1603 || rc == 1605)) {
				log.warn("Error code " + rc + " was returned from msiexec, indicating another version of this product has already been installed and the version being installed cannot be.");
			} else {
				// 3010 is the only other non-zero code that does not throw; the task succeeds and
				// a pending reboot is reported instead.
				if (rc == 3010) {
					// Handle success with reboot msiexec.exe returned 3010 indicating the install completed successfully but a reboot is required
					log.info("Msiexec returned 3010 indicating the install completed successfully but a reboot is required to complete the installation.");
					notifyReboot("Reboot pending due to installation of " + this.getController().getProperty("12ByteCode") + ".");
				} else {                
					throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
						getBundle().messageString("InstallMSIPackage.MsiexecReturnedNonZeroReturnCode", rc, args),
						getEnBundle().messageString("InstallMSIPackage.MsiexecReturnedNonZeroReturnCode", rc, args), null);
				}
			}
        }
	}
	
 
    class MsiArgs {

        private static final String msiExec = "msiexec.exe";
        private static final String installArg = "/i";
        private static final String updateArg = "/update";
        private static final String uninstallArg = "/uninstall";
        private static final String silentArg = "/qn";
        private static final String msiLoggingArg = "/LV*X";
        private static final String noRestartArg = "/norestart";
		private static final String repairArg = "/fp";		
		
        public String getInstallArgs(File msiPackage, List<String> msiPackageArgs, String logFilename, boolean repair) {
		
            String install = installArg;
			
            // The extension check ignores case. repair is checked after it, so a repair always
            // uses /fp, even for a .msp file.
            if(msiPackage.getName().toLowerCase().endsWith(".msp")) {
                // Make sure the msp installs with the /update arg
                install = updateArg;
            }
			
			if(repair) {
				// If this is a repair then update the arguments accordingly
				install = repairArg;
			}			
			
			// Basic arguments first
            String args = msiExec + " ";
            args = args.concat(install + " ");
            args = args.concat("\"" + msiPackage.getAbsolutePath() + "\" " );
            args = args.concat(silentArg + " ");
            args = args.concat(noRestartArg + " ");
			// Additional msi installation arguments next
            for(String addArgs : msiPackageArgs) {
                args = args.concat(addArgs + " ");
            }
			// MSI logging arguments
            if(logFilename != null && !logFilename.equals("")) {
                args = args.concat(msiLoggingArg + " ");
                args = args.concat("\"" + logFilename + "\"");
            }
            return args;
        }


        /**
         * Returns null, not an empty string, when no GUID is found; callers rely on null to mean
         * "not installed".
         */
        public String getUninstallArgs (HiveKeyRegistry winRegistry, String registryKey, String logFilename) {
            String args = null;
            String guid = getUninstallGuid(winRegistry, registryKey);
            if(guid == null || guid.equals("")) {
                // We can't uninstall if there is no guid
                return args;
            }
            else {
                args = msiExec + " ";           // Build the msi args
                args = args.concat(uninstallArg + " ");
                // A GUID read without braces, such as "ABC", becomes "{ABC}". A GUID that already
                // has both braces is left unchanged.
                if(!guid.startsWith("{")) {     // There should be braces around the guid
                    guid = "{".concat(guid);
                }
                if(!guid.endsWith("}")) {
                    guid = guid.concat("}");
                }
                args = args.concat(guid + " ");
                args = args.concat(silentArg + " ");
                args = args.concat(noRestartArg + " ");
                if(logFilename != null && !logFilename.equals("")) {
                    args = args.concat(msiLoggingArg + " ");
                    args = args.concat("\"" + logFilename + "\"");
                }
                return args;
            }

        }

        private String getUninstallGuid (HiveKeyRegistry winRegistry, String registryKey) {

            String guid = null;
            if(registryKey != null && !registryKey.equals("")) {

                // Determine which bit mode should be used to open the registry
                if(platform.equalsIgnoreCase("wx6")) {
                    winRegistry.setBitMode(WindowsRegistry.mode64);
                }
                else {
                    winRegistry.setBitMode(WindowsRegistry.mode32);
                }

                // Read the ProductID registry value from the HKEY_LOCAL_MACHINE hive (8)
                registryKey = registryKey.trim();
                // Only the exact prefix "HKEY_LOCAL_MACHINE\" is removed, because hive 8 is passed
                // separately. Keys under any other hive name keep their prefix.
                registryKey = registryKey.replace("HKEY_LOCAL_MACHINE\\", "");
                guid = winRegistry.getValue(WindowsRegistry.HKEY_LOCAL_MACHINE, registryKey, ProductIDKey);
                return guid;
            }
            else {
                return null;
            }
        }
    }


    class MsiLogging {

        File logPath = null;

        MsiLogging (File logPath) {
            this.logPath = logPath;
        }

        public String getInstallLog() {
            return getLog("install");
        }

        public String getUninstallLog() {
            return getLog("uninstall");
        }
        
        /**
         * Each call stamps the current second, so the install and uninstall logs of one run have
         * distinct names. An example is "install_eguide_9.4_wx6_de_2020-01-31-13.05.09.log" with
         * the placeholder values shown.
         */
        private String getLog(String prefix) {

            final String DATE_FORMAT_NOW = "yyyy-MM-dd-HH.mm.ss";
            String logFilename = null;

            // Create timestamp
            Date logDate = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);

            // Build a descriptive log file name
            logFilename = prefix + "_" + productCode + "_" + version + "_" + platform + "_" + language + "_" + sdf.format(logDate) + ".log";

            // Default to the current directory when no log path is set
            if(logPath == null) {
                // Once defaulted, the log path stays set to "." for later calls on this object.
                // Resolved against the working directory, it gives an absolute path.
                logPath = new File(".");
            }

            // Update the log filename to include the path requested
            File installLog = new File(logPath, logFilename);
            return installLog.getAbsolutePath();
        }
    }


    @Override
    public void rollback() throws InstallException {
        // do nothing
    }

    @Override
    public void retry() throws InstallException {
        // do nothing
    }


    @Override
    public void postExecute() throws Exception {
        // do nothing
    }

}
