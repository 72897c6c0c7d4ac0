package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.schema.install.gen.ApplyTKLasrLicense;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.resource.FileSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * This task determines whether the SID file provides a valid TKLasr-tagged license;
 * if the license is valid then the installation runs the utility to
 * install this license after the install is completed.
 * If the license is not valid then it skips installing the TKLasr license.
 */
public class ApplyTKLasrLicenseTask extends InstallationTask
{
	private final static String TASK_NAME = "applyTKLasrLicence";

	private static String TKLasrLicenseInfo = null;
	private static String TKLasrUtilityName = null;
	private static String TKLasrModuleName = null;

	private static boolean rmdtestbit = false;

	private static boolean postProcessingInitialized = false;

	@Override
	public void preExecute()
	{
		// look for a SID file, when a SID file is not present - don't do anything
		if (Controller.defaultController().getProperty("SID") == null) return;

		String tkModuleName = getTkLicModuleFQPath();
		String tkModuleNameBak = tkModuleName + ".bak";
		File srcFile = new File(tkModuleName);
		File destFile = new File(tkModuleNameBak);

		if (srcFile.exists()) {
			log.info("copying " + srcFile + " to " + destFile);
			/* delete original backup file*/
			if (destFile.exists()) {
				if (destFile.delete()) {
					log.info(destFile + " is deleted. ");
				}
			}

			try {
				getFS().copyFile(srcFile, destFile);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (TaskHelper.isUnix()) {
				/* in Unix platforms we need to change the permission. */
				Runtime myruntime = Runtime.getRuntime();
				try {
					String[] mycommand = { "chmod", "555", tkModuleNameBak };
					Process scriptProc = myruntime.exec(mycommand);
					scriptProc.waitFor();
					scriptProc = null;
				} catch (IOException e1) {
					Controller.logStackTrace(e1);
				} catch (InterruptedException e2) {
					Controller.logStackTrace(e2);
				}

			}

		}
	}

	public int postInstall() {
		int returnCode = 2;//Non Zero value
		String sResultCode = null;
		// look for a SID file, when a SID file is not present - don't do anything
		if (Controller.defaultController().getProperty("SID") == null) {
			log.info("License was not provided, skipping ApplyTKLasrLicenseTask");
			return 0;
		}
		// determine whether TK Lasr valid licence exists within the specified SAS License file
		log.info("Starting to retrieve the TKLasr license information");

		try {
			if (!retrieveTkLasrLicense()) {
				 log.warn("SAS LASR Analytic Server license information was not provided or invalid so skipping the ApplyTKLasrLicenseTask.");
				 log.warn("No need to apply the license unless you have a valid SAS LASR Analytic Server license.");
				if ("TRUE".equals(Controller.installProperties.getProperty("sdm.postinstall"))) {
					 notifyWarning("SAS LASR Analytic Server license information was not provided or invalid in SID file.");
				}
				 return 0;
		}
			// skip applying the license when the SID file marks an rmdtest site
			if (rmdtestbit) {
				log.info("Running the install in rmdtest environment so skipping the ApplyTKLasrLicenseTask.");
				return 0;
			}

			String tkLasrLicCommand = null;
					if ((TaskHelper.isUnix()) || (TaskHelper.isWindows())) {

						if (TaskHelper.isWindows()) {
							tkLasrLicCommand = getTkLicUtilityFQPath()+".exe" + "  " + TKLasrLicenseInfo;
						} else 
							tkLasrLicCommand = getTkLicUtilityFQPath() + " "+ TKLasrLicenseInfo;
						log.info("Starting to apply TKLasr license " + tkLasrLicCommand);
						try {
							File licenseModule = new File(getTkLicModuleFQPath());
							EntryData metadata = new EntryData(licenseModule);
							 notifySetup("Changed", metadata, null);
							sResultCode = TaskHelper.executeCommand(tkLasrLicCommand);
				            log.info(sResultCode);
				            if (sResultCode.indexOf("successfully") >0) {
				            	notifyProgressComplete("Changed", metadata);
				            	returnCode = 0;
				            	log.info("Running the TK Lasr License Utility is successfully finished");
				            }
				        } catch (Exception e) {
				            log.error("Failed to run the utility to apply the TKLasr License." + e);
				            return -1;
				        }
		}

		if (returnCode != 0) {
			log.error("There were error(s) in the SAS log while applying the TKLasr License.");
		}
		} catch (FileNotFoundException e) {
			log.error("The Sid file is not found." );
			log.trace(e);
		}

		return returnCode;
	}

	
	/*
     * Method used to get the fully qualified tklic<vendor id> path
     */
    private String getTkLicModuleFQPath() {
        String moduleFQPath = null;

        moduleFQPath = getController().getFS().append(resolveProperty(getLicenseModule()), TKLasrModuleName);
        return moduleFQPath;
    }

    /*
     * Method used to get fully qualified lasrlic path
     */
    private String getTkLicUtilityFQPath() {
        String utilityPath = null;

        utilityPath = getController().getFS().append(resolveProperty(getLicenseUtility()), TKLasrUtilityName);
        return utilityPath;
    }



	/* return license module property from XML file */
	private String getLicenseModule()
	{
		return ((ApplyTKLasrLicense) getData()).getLicenseModule();
	}

	/* return utility property from XML file */
	private String getLicenseUtility()
	{
		return ((ApplyTKLasrLicense) getData()).getLicenseUtility();
	}

	/* return SID file location from XML file - not used yet */
	private String getSidPath()
	{
		return ((ApplyTKLasrLicense) getData()).getSidPath();
	}

	/**
     * Look at the SID file to see whether TKLasr line already exists.
     *
	 * @throws FileNotFoundException
     */

	public static boolean retrieveTkLasrLicense() throws FileNotFoundException
	{
		Controller controller = Controller.defaultController();
		Logger.getLogger("ApplyTKLasrLicenseTask").info("Checking TK Lasr License in the file  " + controller.getProperty("SID"));
		File sid = new File(controller.getProperty("SID"));

		boolean validatedLic = false;

		StringBuilder fileContents = new StringBuilder((int) sid.length());
		String sNewLicenseLine = null;
		 //
        // Read the sid and try to find the site type
        //
		try {
			Scanner sidFile = new Scanner(sid);
			try {
				while (sidFile.hasNextLine()) {
					String line1 = sidFile.nextLine().trim();
					if (line1.matches("^SITE=1$")) {
						rmdtestbit = true;
						return true;
					}

					if (line1.startsWith("applylasrlic")) {
						//get first line then next one - contains the keycode info
						fileContents.append(line1.trim());
						fileContents.append(sidFile.nextLine().trim());
					}
				}
			}
			finally {
				sidFile.close();
			}

			sNewLicenseLine = fileContents.toString();

			String delims = "[ *]";
			String[] tokens = sNewLicenseLine.split(delims);
			if (tokens.length >= 2) {
				for (int i = 0; i < tokens.length; i = i + 1) {
					if (tokens[i].startsWith("apply"))
						TKLasrUtilityName = tokens[i];
					else {
						if (tokens[i].indexOf(",,") > 1) {
							TKLasrLicenseInfo = tokens[i];
						}
					}
					validatedLic = true;

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (validatedLic == true) {
			Logger.getLogger("ApplyTKLasrLicenseTask").info("TK Lasr License is  " + TKLasrLicenseInfo);
		}
		return validatedLic;
	}

	@Override
	public String descriptionForLog() {
		Map<String,String> params= new HashMap<String,String>();
		return TaskHelper.getDescriptionForLog(TASK_NAME, params);
	}

	protected static Writer getWriter(File license) throws IOException
	{
		return new FileWriter(license);
	}

	public static String getTaskName()
	{
		return TASK_NAME;
	}

	@Override
	public void retry() throws InstallException
	{
		// nothing to do here
	}
	@Override
	public void execute() throws InstallException {

		// let's check if the installation is in regular mode or post INSTALL mode
		if ("FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall"))) {
		if (!postProcessingInitialized) {
			// queue postInstall as a post-processing task
			String key = Controller.defaultController().getAltSku().concat(this.getClass().getName());
			Controller.defaultController().getPostProcessingTasks().put(
					key,
					new ProcessingTaskInfo(true, this.getClass().getName(), "postInstall",
							ProcessingTaskInfo.Priority.HIGHEST)
			);
			Controller.defaultController().getPostProcessingQueue().add(
					new ProcessingTask(this, this.getClass(), "postInstall",
							ProcessingTask.Priority.HIGHEST));
		}
		postProcessingInitialized= true;
		}
		else
		{
			int post=postInstall();
			if (post!=0)
			{
				throw new InstallException(
						3,
						this,
						getBundle().messageString(
								"ApplyTKLasrLicenseTask.ReturnCode", post),
						getEnBundle().messageString(
								"ApplyTKLasrLicenseTask.ReturnCode", post),
						null);

			}
		}
	}

	@Override
	public void postExecute() throws Exception
	{
		// nothing to do here
	}

	@Override
	public void rollback() throws InstallException
	{
		// nothing to do here
	}

	private void restoreSavedLicensedModules()
	{
		File destFile = new File(getTkLicModuleFQPath());
		File srcFile = new File(destFile + ".bak");

		if (srcFile.exists()) {
			log.info("copying " + srcFile + " to " + destFile);
					/* delete original file */

					if (destFile.delete()) {
						log.info(destFile + " is deleted. ");
						if (srcFile.renameTo(destFile)) {
							log.info(srcFile + " was renamed to " + destFile);
						} else {
							log.info("File " + srcFile + " was not renamed to " + destFile);
						}
					} else {
						log.info("File " + destFile + " was not deleted.");
					}

		} else {
			log.info("File " + srcFile + " was not found.");
		}

	}

	/* return current FS  */
	private FileSystem getFS()
	{
		return getController().getFS();
	}
public static void setPostProcessingInitialized(boolean postProcessingInitialized) {
	ApplyTKLasrLicenseTask.postProcessingInitialized = postProcessingInitialized;
}

}
