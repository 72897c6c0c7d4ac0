/*
 * Runs the patchname utility from the product home on each file in the task's file list, skipping
 * files it reports as already patched and keeping each file's modification time. execute records
 * every listed file's last-modified time in a static map keyed by absolute path, and postExecute
 * later patches each file and restores that time, so execute must run before postExecute for the
 * same files. For each file a probe run without parameters is checked first, then a full run with
 * the parameters appended. A non-zero exit of the full run aborts the remaining files with an
 * InstallException.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.schema.install.gen.ApplyPatchname;
import com.ralnoro.tools.installs.it.schema.install.gen.FileList;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ApplyPatchnameTask extends InstallationTask {

    protected String _application;
    protected String _args;
    protected String _parameters;
    protected List<String> _fileList;
    protected boolean _postOutputAsProgress = true;

    /**
     * Appended to the ProductHome property by getApplication; a home of /opt/app gives
     * /opt/app/utilities/bin/patchname.
     */
    private static final String APPLICATION = "/utilities/bin/patchname";

    /**
     * The map is static and keyed by absolute file path, so it is shared across all instances.
     */
    private static HashMap<String, Long> _timestamps = new HashMap<String, Long>();


    @Override
    public void execute() throws InstallException {
        ApplyPatchname data = (ApplyPatchname) getData();

        FileList fileList = data.getFileList();
        for (String file : fileList.getFile()) {
            // patchname modifies files directly, so remember their original timestamps
            // to restore them afterwards
            File f = new File(resolveProperty(file));
            // A file that does not exist yet makes lastModified return 0, and that 0 is what gets
            // stored.
            long timestamp = f.lastModified();
            log.debug("Storing " + f.getName() + " with timestamp of " + timestamp + "(" +
                    DateFormat.getDateInstance().format(new Date(timestamp)) + ")");
            // A later execute or retry for the same absolute path overwrites the entry, and
            // because the map is static, two task instances listing the same file share one entry.
            _timestamps.put(f.getAbsolutePath(), timestamp);
        }
    }

    /**
     * Builds two parallel messages, one from the English bundle for the log and one from the
     * localized bundle for the user; each names the application, then appends args and parameters,
     * each preceded by the PreExecuteEnd text.
     */
    public void preExecute() throws Exception {
        // log that task is beginning
        StringBuffer logString = new StringBuffer(getEnBundle().messageString("ExecuteExternalApplication.PreExecuteBegin", getApplication()));
        StringBuffer notification = new StringBuffer(getBundle().messageString("ExecuteExternalApplication.PreExecuteBegin", getApplication()));
        if ( getArgs() != null ) {
            logString.append(getEnBundle().messageString("ExecuteExternalApplication.PreExecuteEnd") + getArgs());
            notification.append(getBundle().messageString("ExecuteExternalApplication.PreExecuteEnd") + getArgs());
        }
        if ( getParameters() != null) {
            logString.append(getEnBundle().messageString("ExecuteExternalApplication.PreExecuteEnd") + getParameters());
            notification.append(getBundle().messageString("ExecuteExternalApplication.PreExecuteEnd") + getParameters());
        }

        notifySetup(notification.toString(), logString.toString());
    }

    /**
     * Re-running execute refreshes the stored timestamp of every listed file.
     */
    public void retry() throws InstallException {
        execute();
    }

    public void rollback() throws InstallException {
    }

    @Override
    public void postExecute() throws InstallException {
        // During undo nothing is patched, so the stored timestamps are not used.
        if (isUndo()) {
            return;
        }

        Vector<String> args = new Vector<String>();
        args.add(getApplication());
        // Args are split on runs of whitespace, so "-v  -q" becomes two elements and the shared
        // prefix is [<home>/utilities/bin/patchname, -v, -q].
        if ( getArgs() != null && getArgs().length() > 0) {
            args.addAll(Arrays.asList(getArgs().split("\\s+")));
        }


        ApplyPatchname data = (ApplyPatchname) getData();

        FileList fileList = data.getFileList();
        for (String file : fileList.getFile()) {
            file = resolveProperty(file);

            File f = new File(file);
            EntryData metadata = new EntryData(f);
            // The file's metadata is captured before patching and reported again as Changed only
            // after a successful run.
            notifySetup("Changed", metadata, null);

            // Each file gets two independent copies of the prefix, cmdArgs for the real run and
            // testArgs for the probe, so appending the file and parameters never carries into the
            // next iteration.
            @SuppressWarnings("unchecked")
            Vector<String> cmdArgs = (Vector<String>)args.clone();      // copy for modification
            @SuppressWarnings("unchecked")
            Vector<String> testArgs = (Vector<String>)args.clone();      // copy for modification
            // add file as target
            cmdArgs.add(resolveProperty(file));
            // The probe command ends with the file alone, while the real command also ends with
            // the resolved parameters, for example [..., /x/lib.so, /new/path].
            testArgs.add(resolveProperty(file));
            // add the parameters
            cmdArgs.add(getParameters());


            for (String s : cmdArgs) {
                log.debug("Command Arg: " + s);
            }

            // A file whose probe output already names the parameters path is skipped with a
            // Skipped progress note, and no timestamp restore is done for it.
            if (isFileAlreadyPatched(testArgs, file, getParameters())) {
                log.info("The file " + file + " has already been patched.");
                notifyProgressComplete("Skipped");
                continue;
            }

            // A failure to start the process is wrapped as an unrecoverable InstallException and
            // stops processing of the remaining files.
            ProcessBuilder pb = new ProcessBuilder(cmdArgs);
            Process p = null;
            try {
                p = pb.start();
            } catch (Exception e) {
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, null, "Could not execute " +
                        getApplication() + " with args " + getArgs() + " and paramters " + getParameters() +
                        "on file " +  file, e);
            }

            // Post process the output
            int returnCode = -1;
            notifyProgressStart("Executing " + cmdArgs.toString());
            // With postOutput enabled, stdout lines become progress messages: one line is read,
            // then exitValue is polled; while the process still runs, exitValue throws
            // IllegalThreadStateException and the rest of the output is drained to end of stream
            // before polling again.
            if (isPostOutputAsProgress()) {
                BufferedReader confStdOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = null;
                while (true) {
                    try {
                        line = confStdOut.readLine();
                    } catch (IOException e) {
                        log.error("Error reading output of " + getApplication() + e.getMessage());
                    }

                    if (line != null) {
                        notifyProgressComplete(line);
                    }

                    try {
                        returnCode = p.exitValue();
                        break;
                    } catch (IllegalThreadStateException e) {
                        // process still running, post the remaining output
                        try {
                            while ((line = confStdOut.readLine()) != null) {
                                notifyProgressComplete(line);
                            }
                        } catch (IOException e1) {
                            continue;
                        }
                    }
                }
            } else {
                // block until command is complete
                boolean childFinished = false;
                // Without streaming, waitFor is retried after each interrupt until the child's
                // exit code is obtained.
                while (!childFinished) {
                    try {
                        returnCode = p.waitFor();
                        childFinished = true;
                    } catch (InterruptedException e) {
                        // empty on purpose
                    }
                }
            }

            // The streams are closed whether or not the output was read.
            closeStreams(p);

            // restore file timestamp
            log.debug("Restoring " + f.getName() + " to timestamp of " + _timestamps.get(f.getAbsolutePath()) + "(" +
                    DateFormat.getDateInstance().format(new Date(_timestamps.get(f.getAbsolutePath()))) + ")");
            // Relies on execute having stored a time for this absolute path; the restore comes
            // before the return-code check, so a failed run also gets its original time back.
            f.setLastModified(_timestamps.get(f.getAbsolutePath()));

            // A non-zero exit ends the loop with an InstallException, so later files in the list
            // are not processed.
            if (returnCode != 0) {
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, null,
                        getApplication() + " with args " + getArgs() + " exited with non-zero return code: " +
                                " " + returnCode,
                        null);
            }
            notifyProgressComplete("Successfully Executed " + getApplication());
            notifyProgressComplete("Changed", metadata);
        }
    }

    public String getArgs() {
        return ((ApplyPatchname)getData()).getArgs();
    }

    /**
     * Parameters are property-resolved on each call, so the same resolved value serves as the
     * command's last argument and as the path the probe output is compared against.
     */
    public String getParameters() {
        return resolveProperty(((ApplyPatchname)getData()).getParameters());
    }

    public boolean isPostOutputAsProgress() {
        return ((ApplyPatchname)getData()).isPostOutput();
    }

    /**
     * Read from the default controller's ProductHome property on every call.
     */
    public String getApplication() {
        return Controller.defaultController().getProperty("ProductHome") + APPLICATION;
    }

    private static final String TASK_NAME = "applypatchname";

    /**
     * Only args and parameters go into the log description; the file list does not.
     */
    public String descriptionForLog() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("args", getArgs());
        params.put("parameters", getParameters());

        return TaskHelper.getDescriptionForLog(TASK_NAME, params);
    }

    /**
     * Checks if the target file was already patched
     *
     * @param args task argument
     * @param sourceFileName name of the file
     * @param targetPath path the file is expected to be patched with
     * @return true if the target file was patched, false otherwise
     */
    private boolean isFileAlreadyPatched(Vector<String> args, String sourceFileName, String targetPath) {

        boolean bAlreadyPatched = false;
        String checkedPath = "";
        ProcessBuilder pb = new ProcessBuilder(args);
        Process p = null;

        try {
            // start the process
            p = pb.start();
            notifyProgressStart("Executing " + args.toString());
            BufferedReader confStdOut = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line = null;
            // read the first line
            line = confStdOut.readLine();
            if (line != null) {
                // check if already patched
                String delims = "[=]";
                // Only the first output line is examined: it is split on '=' and each token
                // starting with '/' becomes the candidate path compared with targetPath, so the
                // line "path=/opt/lib" with target /opt/lib gives tokens [path, /opt/lib] and a
                // true result.
                String[] tokens = line.split(delims);
                for (int i = 0; i < tokens.length; i++) {
                    if (tokens[i].startsWith("/")) {
                        checkedPath = tokens[i];
                    }

                    // checkedPath keeps the last path-like token seen, so a later token that does
                    // not start with '/' is still checked against the previous path.
                    if (checkedPath.equals(targetPath)) {
                        bAlreadyPatched = true;
                    }
                }
            }
        } catch (Exception e) {
            // A failure to start or read the probe uses the same unrecoverable code as the real
            // run; InstallException must be unchecked, since this method declares no throws
            // clause.
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, null, "Could not execute " +
                    getApplication() + " with args " + getArgs() + " and paramters " + getParameters() +
                    "on file " + sourceFileName, e);
        } finally {
            // The probe is destroyed after its first line because the rest of its output is never
            // read.
            if (p != null) {
                closeStreams(p);
                p.destroy();
            }
        }

        return bAlreadyPatched;
    }

    /**
     * Each stream is closed in its own try, so a failure closing one does not stop the others from
     * closing.
     */
    private static void closeStreams(Process p) {
        try { p.getInputStream().close(); } catch (IOException e) { }
        try { p.getErrorStream().close(); } catch (IOException e) { }
        try { p.getOutputStream().close(); } catch (IOException e) { }
    }
}
