/*
 * Watches each completed file for a name containing the native help path, and once installation
 * completes runs docsetup to rebuild the help index. Only the flag in updateCache links the two
 * callbacks, so a matching progressCompleteAction must come before installationComplete for any
 * rebuild to happen. getArgs builds the command from the controller's SASHome property and an
 * unused dated log file. executeProcess then runs it, sending its merged output to the debug log.
 * The plugin lifecycle methods and the remaining listener callbacks do nothing.
 */
package com.ralnoro.tools.maint.mit.plugins;

import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.installs.it.listener.InstallationCompletionListener;
import com.ralnoro.tools.maint.mit.listener.InstallationProgressListener;
import com.ralnoro.tools.maint.mit.tasks.EntryData;
import com.ralnoro.tools.maint.mit.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rebuilds the Unix native help cache with docsetup once native help files
 * have been installed.
 */
public class HelpCacheRebuild extends InstallationPlugin implements
        InstallationProgressListener, InstallationCompletionListener {

    /**
     * These relative paths are appended after SASHome plus SASFOUNDATION, which already starts and
     * ends with a slash, so they need no leading slash.
     */
    private static final String UNIX_HELP_PATH = "X11/native_help";
    private static final String LOGDIR_PATH = "install/admin/logs";
    private static final String DOCSETUP_PATH = "utilities/bin/docsetup";
    private static final String SASFOUNDATION = "/SASFoundation/9.2/";
    private static final String TASK_NAME = "helpCacheRebuild";
    /**
     * Once set to true it stays true for this instance, so the rebuild runs at most once per
     * completion call regardless of how many help files arrive.
     */
    private boolean updateCache = false;

    /**
     * Indicate that a cache rebuild needs to be turned on if the matching file is deployed.
     * 
     * @param description
     *            the progress action
     * @param metaData
     *            the metadata for the file
     */
    public void progressCompleteAction(String description, EntryData metaData) {
        // The flag check means only the first matching file is logged. The match is a plain
        // substring test, so a name such as "SASFoundation/9.2/X11/native_help/index.html"
        // qualifies.
        if (!updateCache && metaData.getName().contains(UNIX_HELP_PATH)) {
            updateCache = true;
            log.debug("detected installation of Unix native help file "
                    + metaData.getName());
            log.debug("help cache will be rebuilt after all files are installed");
        }
    }

    /**
     * Called when the installation completes.
     */
    public void installationComplete() {
        // When no help file was installed, no process is started at all.
        if (!updateCache)
            return;

        ProcessBuilder pb = new ProcessBuilder(getArgs());
        try {
            // Any exception, such as an IOException when docsetup cannot be started or an
            // interruption while waiting, becomes an unrecoverable InstallException. The exit
            // value is only logged, so a non-zero exit does not fail the install.
            executeProcess(pb);
        } catch (Exception e) {
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                    this, this.getBundle().messageString(
                            "HelpCacheRebuild.OperationFailed", pb.command()),
                    this.getEnBundle().messageString(
                            "HelpCacheRebuild.OperationFailed", pb.command()),
                    e);
        }
    }

    /**
     * Get the arguments for docsetup.
     */
    private List<String> getArgs() {
        String sashome = getController().getProperty("SASHome");
        File docsetup = new File(sashome + SASFOUNDATION + DOCSETUP_PATH);
        File nativeHelpDir = new File(sashome + SASFOUNDATION + UNIX_HELP_PATH);
        File logDir = new File(sashome + SASFOUNDATION + LOGDIR_PATH);
        File logFile = getLogFile(logDir);

        List<String> args = new ArrayList<String>();
        // The help directory is passed as both the -path source and the -output target, so the
        // index is written into the directory it reads from.
        args.add(docsetup.getAbsolutePath());
        args.add("-log");
        args.add(logFile.getAbsolutePath());
        args.add("-buildindex");
        args.add("-path");
        args.add(nativeHelpDir.getAbsolutePath());
        args.add("-navigation");
        args.add("helpnav");
        args.add("-output");
        args.add(nativeHelpDir.getAbsolutePath());
        args.add("-v");

        log.debug("preparing to execute " + args);
        return args;
    }

    /**
     * Start the process, log its output, and wait for it to finish.
     */
    private int executeProcess(ProcessBuilder pb) throws IOException,
            InterruptedException {
        // Merging stderr into stdout lets one reader drain all output. Reading to end of stream
        // before waitFor keeps the child from blocking on a full pipe.
        pb.redirectErrorStream(true);
        final Process process = pb.start();
        final BufferedReader input = new BufferedReader(
                new InputStreamReader(process.getInputStream()));
        String line = null;
        while ((line = input.readLine()) != null)
            log.debug(line);
        input.close();
        int rc = process.waitFor();
        log.debug("execution complete with exit value " + rc);
        return rc;
    }

    /**
     * 
     * Get a new log file of the form docsetup_<YYMMDD>.[000-999]
     */
    private File getLogFile(File logdir) {
        String prefix = "docsetup_";
        String date = getLogDate();

        // Probes suffixes .000, .001 and so on, returning the first name that does not exist. If
        // .000 and .001 are present, .002 is returned. The loop has no upper bound, and past 999
        // the suffix grows to four digits.
        for (int seq = 0;; seq++) {
            File logFile = new File(logdir, prefix + date + "."
                    + String.format("%03d", seq));
            if (!logFile.exists())
                return logFile;
        }
    }

    /**
     * Get a YYMMDD formatted date for use in a log file name.
     */
    private String getLogDate() {
        // The date uses a two-digit year and the default time zone, so all runs on one local day
        // share a prefix and differ only by sequence.
        SimpleDateFormat ymd = new SimpleDateFormat("yyMMdd");
        String date = ymd.format(Calendar.getInstance().getTime());
        return date;
    }

    /**
     * Return the task description for use in the log
     */
    public String descriptionForLog() {
        // An empty map means no placeholders are substituted in the task description.
        Map<String, String> replacementMap = new HashMap<String, String>();
        String returnValue = TaskHelper.getDescriptionForLog(TASK_NAME,
                replacementMap);
        return returnValue;
    }

    /**
     * Static so callers can read the task name without an instance.
     */
    public static String getTaskName() {
        return TASK_NAME;
    }

    /* do nothing for the plugin lifecycle methods */
    public void execute() throws InstallException {
    }

    public void postExecute() throws Exception {
    }

    public void retry() throws InstallException {
    }

    public void rollback() throws InstallException {
    }

    /* do nothing for the unimplemented interface methods */
    public void bytesMoved(long bytesDelta) {
    }

    public void installStartedAction() {
    }

    public void progressBeginningAction(String description, EntryData meta_data) {
    }

    public void progressBeginningAction(String description) {
    }

    public void progressCompleteAction(String description) {
    }

    public void progressFailedAction(String description, EntryData meta_data) {
    }

    public void taskStartedAction(InstallationTask task) {
    }

    public void installationCancelled() {
    }

    public void installationFailure(String exception_message) {
    }

}
