/*
 * Applies a SAS license. It extracts the setinit content from the SID file named by the SID
 * property into a temporary file, copies that file to the platform's license location under the
 * SAS Foundation root, and runs SAS in batch with -setinit on it. execute either does this at once
 * through postInstall or, when sdm.postinstall is FALSE, queues postInstall for post processing,
 * guarded by a static flag shared by all instances. postInstall returns the SAS process's return
 * code, which the code treats as warnings for 1 and errors for 2, or -1 when running SAS throws.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.installs.resource.SID;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

// ApplySASLicenseTask
// ---------------------------------------------------------------------------------------
//
// Executes the SAS System to install a SAS System licence
//
// ---------------------------------------------------------------------------------------

public class ApplySASLicenseTask extends InstallationTask {

    /**
     * Log file name passed to getSASBatchArgs and read back by getSASLog after the run.
     */
    private static final String SETINIT_LOG = "setinit.log";
    private static final String TASK_NAME = "applyLicence";
    /**
     * Static, so once any instance queues post processing, later instances in the same JVM skip
     * queuing until setPostProcessingInitialized resets it.
     */
    private static boolean postProcessingInitialized = false;

    public void preExecute() {
    }

    public int postInstall() {

        int returnCode = 0;

        // Without a SID property there is nothing to apply, and 0 is returned, which execute
        // treats as success.
        if (Controller.defaultController().getProperty("SID") == null) {
            log.info("License file was not provided, skipping ApplySASLicenseTask");
            return returnCode;
        }

        if (TaskHelper.isUnix()) {
            // Create <ProductHome>/install/admin/tmp
            new File(getController().getFS().append(Controller.defaultController().getProperty("ProductHome")) + File.separator + "install" + File.separator + "admin" + File.separator +   "tmp").mkdirs();
        }
        
        log.info("Starting extraction of SAS license");
        File licenseSetinit = extractLicenseSetinit();

        // Copy the license setinit file under the SAS Foundation root
        File licenseTarget = getLicenseTarget();
        // licenseTarget is null on platforms other than Unix and Windows, and then no copy is
        // made.
        if( licenseTarget != null ) {
            if (licenseTarget.exists()) {
                // A failed delete is only warned about; the copy is still attempted.
                if ( !licenseTarget.delete() ) {
                    log.warn("Failed to update SAS License file under SAS root location.");
                }
            }
            copyFile(licenseSetinit, licenseTarget);
        }

        ProcessBuilder pb = null;
        // On other platforms no SAS run happens, and postInstall returns 0 after extraction.
        if ( TaskHelper.isUnix() || TaskHelper.isWindows() ) {
            List<String> sasArgs = getSASBatchArgs(licenseSetinit, SETINIT_LOG);
            // -setinit is inserted at index 1, right after the first batch argument.
            sasArgs.add(1, "-setinit");

            // The config file depends on the platform: nls\en\sasv9.cfg under the root on Windows,
            // sasv9.cfg directly under it on Unix.
            if ( TaskHelper.isWindows() ) {
                sasArgs.add("-config");
                sasArgs.add(Utils.joinPath(getSASFoundationRoot(), "nls\\en\\sasv9.cfg"));
            }  else if ( TaskHelper.isUnix() ) {
                sasArgs.add("-config");
                sasArgs.add(getSASFoundationRoot() + "/" + "sasv9.cfg");
            }

            pb = new ProcessBuilder(sasArgs);

            log.info("Starting application of SAS license");

            // Log the core.sas7bcat change here make sure we have the new date
            File coreFile = new File(getCorePath());
            EntryData metadata = new EntryData(coreFile);
            notifySetup("Changed", metadata, null);
            try {
                // execute sas thru installation manager
                returnCode = InstallationTask.executeProcess(pb, log);
                // Changed is reported only if executeProcess returns normally.
                notifyProgressComplete("Changed", metadata);
            } catch (Exception e) {
                log
                        .error("Failed to run SAS to apply the SAS License file." + e.getMessage());

                // An exception short-circuits with -1 and skips processing of the SAS log.
                return -1;
            }

            //Parse SAS log for warning or errors and log them
            processSASOutput(returnCode, getSASLog(SETINIT_LOG));
            // Codes 1 and 2 are only logged here; the caller decides whether they fail the task.
            if (returnCode == 1) {
                log.info("There were warning(s) in the SAS log while applying the SAS license,  please see the SAS log content above for more details");
            } else if (returnCode == 2) {
                log.error("There were error(s) in the SAS log while applying the SAS license, please see the SAS log content above for more details");
            }
        }

        return returnCode;
    }

    /**
     * Unix gives <root>/setinit.sas, Windows gives <root>\core\sasinst\setinit.sss, and any other
     * platform gives null.
     */
    private File getLicenseTarget() {
        File licenseTarget = null;
        if ( TaskHelper.isUnix() ) {
            licenseTarget = new File(getSASFoundationRoot(), "setinit.sas");
        } else if ( TaskHelper.isWindows() ) {
            licenseTarget = new File(getSASFoundationRoot(), "core\\sasinst\\setinit.sss");
        }
        return licenseTarget;
    }

    /**
     * Windows yields <root>/core/sashelp/core.sas7bcat and other platforms
     * <root>/sashelp/core.sas7bcat, joined by the controller's file-system helper.
     */
    private String getCorePath() {
        String corePath = getController().getFS().append(getSASFoundationRoot());
        if(TaskHelper.isWindows()) corePath = getController().getFS().append(corePath, "core");
        return getController().getFS().append(corePath, "sashelp", "core.sas7bcat");
    }

    /**
     * Static, so it runs without a task instance; it reads the SID through the default
     * controller's file system and writes the setinit text to a file named with a random UUID
     * under <SAS home>/InstallMisc, so repeated calls do not collide.
     */
    public static File extractLicenseSetinit() {
        Controller controller = Controller.defaultController();

        try {

            SID sid = new SID(controller.getFS().getInputStream(controller.getProperty("SID")));
            SID.SetinitFile setinit = sid.getSetinit();

            // Build target file path
            File installMisc = new File(getSASHome(), "InstallMisc");
            File license = new File(installMisc, "setinit." + UUID.randomUUID() + ".sas");

            // On MVS, only delete on exit when the job is submitted
            if (TaskHelper.getOS_Suffix() == "mvs") {
                if ("TRUE".equalsIgnoreCase(MvsextractTask.getHostProperty("job.submit"))) {
                    license.deleteOnExit();
                }
            } else {
                // Every platform other than MVS removes the temporary license when the JVM exits.
                license.deleteOnExit();
            }

            Logger.getLogger("ApplySASLicenseTask").info("Extracting license to temp file " + license);
            // store the file location for other tasks
            controller.setProperty(getTaskName() + ".setinitPath", license.getPath());

            // extract license to target
            setinit.extract(getWriter(license));
            return license;
        } catch (IOException e) {
            // An I/O failure while reading the SID or writing the file becomes an InstallException
            // with code 1 and both localized and English messages.
            throw new InstallException(
                    1,
                    null,
                    new SSNResource(ApplySASLicenseTask.class).messageString("ApplySASLicense.ExtractFailed"),
                    SSNResource.EnglishResource(ApplySASLicenseTask.class).messageString("ApplySASLicense.ExtractFailed"),
                    e
            );
        }
    }

    /**
     * No parameters are passed, so the log description depends only on the task name.
     */
    public String descriptionForLog() {
        Map<String, String> params = new HashMap<String, String>();

        return TaskHelper.getDescriptionForLog(TASK_NAME, params);
    }

    protected static Writer getWriter(File license) throws IOException {
        // FileWriter creates the license file or truncates an existing one.
        return new FileWriter(license);
    }

    public static String getTaskName() { return TASK_NAME; }

    @Override
    public void retry() throws InstallException {
    }

    @Override
    public void execute() throws InstallException {
        // With sdm.postinstall FALSE the license is applied in post processing, otherwise at once.
        if (("FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall")))) {
            // Registration goes into two structures, the keyed task map and the priority queue,
            // both naming postInstall at HIGHEST priority; the map key joins the alternate SKU
            // with the class name.
            if (! postProcessingInitialized) {
                String key = getController().getAltSku().concat(getClass().getName());
                // Register the task for post processing
                getController().getPostProcessingTasks().put(key, new ProcessingTaskInfo(true, getClass().getName(), "postInstall",
                        ProcessingTaskInfo.Priority.HIGHEST));
                getController().getPostProcessingQueue().add(new ProcessingTask(this,getClass(),"postInstall",ProcessingTask.Priority.HIGHEST));
            }
            // Set after the check, so every later execute in this JVM skips registration.
            postProcessingInitialized = true;
        } else{
            // Apply the license right away
            int post = postInstall();
            // Any non-zero result, including 1 for warnings and -1 for a failed SAS run, fails the
            // task with code 3.
            if (post != 0) {
                throw new InstallException(3, this, getBundle().messageString("ApplySASLicense.ReturnCode", Integer.valueOf(post)), getEnBundle().messageString("ApplySASLicense.ReturnCode", Integer.valueOf(post)), null);
            }
        }

        // Runs in both branches, so the license location is registered for removal at uninstall
        // even when applying it is deferred; on platforms without a license target this passes
        // null.
        deleteAtUninstall(getLicenseTarget(), getTarget());

    }

    @Override
    public void postExecute() throws Exception {
    }

    @Override
    public void rollback() throws InstallException {
    }

    /**
     * Resets the shared flag so the next execute queues post processing again.
     */
    public static void setPostProcessingInitialized(boolean postProcessingInitialized) {
        ApplySASLicenseTask.postProcessingInitialized = postProcessingInitialized;
    }
}
