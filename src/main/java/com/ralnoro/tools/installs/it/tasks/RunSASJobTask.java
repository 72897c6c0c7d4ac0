/*
 * Runs a SAS batch job as a post-installation step and reports the files the job writes.
 * preExecute validates and resolves the job path from the task data, keeps the list of files the
 * job may modify and picks a log name. The constructor queues postInstall on this same instance,
 * so preExecute must run first or the job file stays null. postInstall builds the SAS command
 * line, runs it, reports each listed file, passes the SAS log to output processing and deletes SAS
 * temporary files. execute, retry and rollback do nothing.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.install.gen.FileList;
import com.ralnoro.tools.installs.it.schema.install.gen.RunSASJob;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class is responsible for running a sas job.
 *
 * The following resource is displayed to the user when there is a problem running the sas job.
 * RunSASJob.JobFileNotDefined = the file containing the sas job was not specified
 */
public class RunSASJobTask extends CommandLineArgTask {

    private static final String TASK_NAME = "RunSASJob";
    private static Logger log = Logger.getLogger( RunSASJobTask.class );
    /**
     * jobFile, modifiedFileList and sasJobLog all stay null until preExecute fills them.
     */
    private File jobFile = null;
    private FileList modifiedFileList = null;
    private String sasJobLog = null;

    public RunSASJobTask() {
        String key = Controller.defaultController().getAltSku().concat(getClass().getName());
        Controller.defaultController().getPostProcessingTasks().put(
                key,
                new ProcessingTaskInfo(true, getClass().getName(), "postInstall"));
        // The queued task carries this instance, so postInstall sees the fields that preExecute
        // set on it.
        Controller.defaultController().getPostProcessingQueue().add(
                new ProcessingTask(this, getClass(), "postInstall"));
    }

    public String descriptionForLog() {
        // Returns null before preExecute sets the job file. Parameters keep insertion order, and
        // modified files are numbered from 1: two files give "modified file1" and "modified file2"
        // after "sas job".
        if (jobFile == null)
            return null;
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("sas job", jobFile.getAbsolutePath());

        if (modifiedFileList == null) {
            return TaskHelper.getDescriptionForLog(TASK_NAME, params);
        }

        int i = 1;
        for (String modifiedFile : modifiedFileList.getFile()) {
            params.put("modified file" + i, resolveProperty(modifiedFile));
            i++;
        }
        return TaskHelper.getDescriptionForLog(TASK_NAME, params);
    }

    public void preExecute() throws Exception {
        String job = ((RunSASJob)getData()).getJob();
        // A missing or empty job is an unrecoverable package issue, reported with localized and
        // English text from the same resource key.
        if ((job == null) || job.equals("")) {
            throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("RunSASJob.JobFileNotDefined"), getEnBundle().messageString("RunSASJob.JobFileNotDefined"), null);
        }

        job = resolveProperty(job);
        jobFile = new File(job);

        modifiedFileList = ((RunSASJob)getData()).getFileList();
        // The log name uses only the file name; for example, a job at C:\jobs\setup.sas logs to
        // RunSASJob_setup.sas.log.
        sasJobLog = "RunSASJob_" + jobFile.getName() + ".log";

        // The superclass preExecute runs only after the job is validated, so an undefined job
        // stops the task before it.
        super.preExecute();
    }

    public void execute() throws InstallException {}

    public void postExecute() throws Exception {}

    public void retry() throws InstallException {}

    public void rollback() throws InstallException {}

    public int postInstall() {
        int rc = 0;
        int returnCode = 0;
        // Returns -1 without running anything when no job was set or the file is missing; these
        // early returns also skip temp-file cleanup.
        if (jobFile == null) {
            log.error("The job file is not defined.");
            returnCode = -1;
            return returnCode;
        }

        if (!jobFile.exists()) {
            log.error("The SAS job file does not exist: " + jobFile.getAbsolutePath());
            returnCode = -1;
            return returnCode;
        }

        ProcessBuilder pb = null;
        // On platforms other than Unix or Windows, or when the SAS executable is missing, no job
        // runs and nothing is reported; the method cleans up and returns 0.
        if ((TaskHelper.isUnix()) || (TaskHelper.isWindows())) {
            if (getSASExe().exists()) {
                List<String> sasArgs = getSASBatchArgs(jobFile, sasJobLog);

                if (TaskHelper.isWindows()) {
                    // The config path differs by platform: nls\en\sasv9.cfg under the foundation
                    // root on Windows, and sasv9.cfg directly under it on Unix.
                    sasArgs.add("-config");
                    sasArgs.add(Utils.joinPath(getSASFoundationRoot(), "nls\\en\\sasv9.cfg"));
                } else if (TaskHelper.isUnix()) {
                    sasArgs.add("-config");
                    sasArgs.add(getSASFoundationRoot() + "/sasv9.cfg");
                }

                // Resolved task arguments go after the config option on the command line.
                sasArgs.addAll(getResolvedArgs((RunSASJob)getData()));

                log.info("Running the sas job: " + jobFile.getAbsolutePath());
                pb = new ProcessBuilder(sasArgs);
                if (pb != null) {
                    try {
                        // Files present before the run are recorded by resolved path, so the
                        // report afterwards can tell existing files from new ones.
                        Set<String> existedBefore = new HashSet<String>();
                        if (modifiedFileList != null)
                            for (String modifiedFile : modifiedFileList.getFile()) {
                                String resolved = resolveProperty(modifiedFile);
                                if (new File(resolved).exists()) {
                                    existedBefore.add(resolved);
                                }
                            }

                        rc = InstallationTask.executeProcess(pb, log);
                        // A nonzero exit code from the process becomes the method's return value.
                        if (rc != 0) {
                            returnCode = rc;
                        }

                        if (modifiedFileList != null)
                            for (String modifiedFile : modifiedFileList.getFile()) {
                                // Each modified file is reported after the job runs, as Changed if
                                // it existed before the job and as Added otherwise.
                                String resolved = resolveProperty(modifiedFile);
                                File modifiedFilePath = new File(resolved);
                                String action = "Added";
                                if (existedBefore.contains(resolved)) {
                                    action = "Changed";
                                }
                                EntryData data = new EntryData(modifiedFilePath);

                                notifySetup(action, data, null);
                                notifyProgressComplete(action, data);
                            }
                    }
                    catch (Exception e) {
                        // Any exception while checking files, running the job or reporting is
                        // logged with the command line and sets the result to -1.
                        log.error(getEnBundle().messageString("InstallationTask.OperationFailedEx", pb.command()), e);
                        returnCode = -1;
                    }

                    // The SAS log is processed even after an exception, using rc as last set.
                    processSASOutput(rc, getSASLog(this.sasJobLog));
                } else {
                    log.info("Could not invoke SAS to run the SAS job.");
                }
            }
        }

        // Temporary files are deleted whether or not the job ran, except on the early returns
        // above.
        deleteSASTempFiles();

        return returnCode;
    }
}
