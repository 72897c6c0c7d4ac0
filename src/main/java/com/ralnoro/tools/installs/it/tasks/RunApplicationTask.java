/*
 * Runs an external program as an install step, using the program name, arguments, working
 * directory and options from the task's RunApplication data. execute either launches the program
 * at once or, when run-at-post-process is set, registers this task with the controller so that
 * postInstall, and through it launchApplication, runs later. launchApplication checks the host and
 * the required user, builds the command line, and may skip a Unix mv whose destination already
 * exists. It then runs the program once, or once per file-list entry with that file appended.
 * executeProcess starts the process, sends its stdout and stderr to the log or discards them,
 * waits for it to exit, and turns a non-zero exit code into an InstallException. Two sc.exe exit
 * codes are treated as success.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.schema.install.gen.FileList;
import com.ralnoro.tools.installs.it.schema.install.gen.RunApplication;
import com.ralnoro.tools.installs.resource.InputStreamConsumer;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.output.NullWriter;
import org.apache.log4j.Level;

public class RunApplicationTask extends InstallationTask
{
    protected String _application;
    protected String _args;
    protected boolean _postOutputAsProgress = true;
    protected boolean _runAtPostProcess = false;

    public RunApplicationTask()
    {
        super();
    }

    public void postExecute() throws java.lang.Exception
    {
    }

    public void preExecute() throws java.lang.Exception
    {
        // The log line comes from the English bundle and the user notification from the localized
        // bundle. The arguments suffix is appended only when arguments are configured.
        StringBuffer logString = new StringBuffer(getEnBundle().messageString("ExecuteExternalApplication.PreExecuteBegin", getApplication()));
        StringBuffer notification = new StringBuffer(getBundle().messageString("ExecuteExternalApplication.PreExecuteBegin",getApplication()));
        if(getArgs() != null) {
            logString.append(getEnBundle().messageString("ExecuteExternalApplication.PreExecuteEnd")+getArgs());
            notification.append(getBundle().messageString("ExecuteExternalApplication.PreExecuteEnd")+getArgs());
        }
        notifySetup(notification.toString(), logString.toString());
    }

    public void retry() throws InstallException
    {
        execute();
    }

    public void rollback() throws InstallException
    {
    }

    public void execute() {
        // During undo the program is never run, whether immediately or deferred.
        if(isUndo()) { /* this should only be when we are uninstalling */
            return;
        }
        if(runAtPostProcess() )
        {
            // The key joins the controller's alternate SKU with this class name. The queued
            // ProcessingTask names postInstall as the method to call, which leads back to
            // launchApplication.
            String key = getController().getAltSku().concat(this.getClass().getName());
            getController().getPostProcessingTasks().put(key, new ProcessingTaskInfo(true, getClass().getName(), "postInstall"));

            getController().getPostProcessingQueue().add(new ProcessingTask(this, this.getClass(), "postInstall"));
            log.info("RunApplication for \"" + getApplication() + "\" added to post processing queue.");
            log.info("The application will be run at the end of the install processing.");
        } else
        {
            log.info("execute() - else");
            launchApplication();
        }
    }

    public int launchApplication() throws InstallException
    {
        // -1 is returned when the task does not run on this host or the user check fails. 0 is
        // returned when an mv is skipped.
        int returnCode = -1;
        if(executeOnCurrentHost()) {
            if(!userCheck()) {
                log.info("Could not execute " + getApplication() + " because the action requires the user to be " + getAsUser());
                return -1;
            }
            Vector<String> args = new Vector<String>();
            args.add(getApplication());
            // Arguments are split on runs of whitespace, so "-f   a b" becomes "-f", "a", "b". A
            // quoted argument containing spaces is split as well.
            args.addAll(Arrays.asList(getArgs().split("\\s+")));
            // move target file already exists...do not perform the mv
            if ((TaskHelper.getOS() != TaskHelper.OS_WINDOWS) && (TaskHelper.getOS() != TaskHelper.OS_MVS) && getApplication().endsWith("/mv")) {
              // A destination is found only for the three-token form program, source, destination.
              // "/bin/mv a b" yields b, but "/bin/mv -f a b" has four tokens, yields null, and the
              // mv runs.
              File moveTargetDest = getMoveTargetDest(args);
              if (moveTargetDest != null && moveTargetDest.exists()) {
                log.info("Destination already exists, mv command will not be performed: " + args.toString());
                return 0;
              }
            }
            FileList fileList = getFileList();
            if (fileList != null) {
                List<String> files = getFileList().getFile();
                for (String name : files) {
                    // add a copy for each file in the list so we don't keep extending the cli
                    // in the getArgs() parameters.
                    Vector<String> cmdArgs = new Vector<String>(args);
                    // add the file to end
                    cmdArgs.add(resolveProperty(name));
                    // executeProcess throws on a non-zero exit, so a failing file stops the
                    // processing of the remaining entries.
                    executeProcess(cmdArgs);
                }
            } else {
                returnCode = executeProcess(args);
            }

        }
        return returnCode;
    }

    /**
     * Entry point named by the post-processing queue entry added in execute. It runs the same
     * checks as an immediate launch.
     */
    public int postInstall() throws InstallException {
        return launchApplication();
    }

    private File getMoveTargetDest(Vector<String> args) {
      File dest = null;
      if (args.size() == 3) {
        dest = new File(args.lastElement());
      }
      return dest;
    }


    /**
     * With no asUser configured any user passes. Otherwise the JVM's user.name must match it
     * ignoring case, so "Admin" matches "admin".
     */
    private boolean userCheck() {
        log.debug("RunApplication running " + getApplication() + " as "+ getAsUser());
        if(getAsUser()!= null) {
            String username = System.getProperty("user.name");
            if(username != null && username.equalsIgnoreCase(getAsUser())) {
                return true;
            }
            return false;
        }
        return true;
    }

    public int executeProcess(Vector<String> cmdArgs)
    {
        ProcessBuilder pb = new ProcessBuilder(cmdArgs);
        String workingDir = getWorkingDir();
        int returnCode = -1;
        Process process = null;
        // Without a configured directory the child inherits the JVM's current directory.
        // workingDir is then reused only as text for the progress message.
        if (workingDir != null)
          pb.directory(new File(workingDir));
        else
          workingDir = "(current: " + System.getProperty("user.dir") + ")";

        Writer stdOutWriter, stdErrWriter;
        // When post-output is off, the process output is still read but thrown away.
        if (isPostOutputAsProgress()) {
            stdOutWriter = new LogLineWriter(log, Level.INFO, "info: ");
            stdErrWriter = new LogLineWriter(log, Level.ERROR, "error: ");
        } else {
            stdOutWriter = new NullWriter();
            stdErrWriter = new NullWriter();
        }

        try {
            process = pb.start();
            // When the controller property 12ByteCode equals pcfilesrv, ignoring case, the task
            // waits 10 seconds before attaching readers to the output.
            if ("pcfilesrv".equalsIgnoreCase(getController().getProperty("12ByteCode"))) {
                // pause before reading the output of the pcfilesrv process
                Thread.sleep(10000);
            }
            InputStreamConsumer stdoutConsumer = new InputStreamConsumer(process.getInputStream(), stdOutWriter);
            InputStreamConsumer stderrConsumer = new InputStreamConsumer(process.getErrorStream(), stdErrWriter);
            // Both readers are started before waitFor so output is drained while the process runs.
            // A pipe that is never drained can stall the child.
            stdoutConsumer.start();
            stderrConsumer.start();
            notifyProgressStart("Executing " + getApplication() + " from working directory " + workingDir);
            returnCode = process.waitFor();
        } catch(Exception e) {
            // Start failures and interruption during the sleep or wait all become an unrecoverable
            // InstallException.
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, null, "Could not execute " + getApplication() + " with args " + cmdArgs.toString(), e);
        } finally {
        	// Errors from closing the writers are ignored so they cannot hide the exit-code
        	// handling below.
        	try {
        		stdOutWriter.close();
        		stdErrWriter.close();
        	} catch (IOException e) {
        	}
        }

        if((returnCode != 0)) {
          // if sc.exe is called see if the failure was for a "already stopped" or "already started" service
          // states were error codes 1056 and 1062 were received
          if ((returnCode == 1056 || returnCode == 1062) && getApplication().indexOf("sc.exe") > 1) {
            if (returnCode == 1056)
              log.info("Service was already started. Return code is " + returnCode);
            else if (returnCode == 1062)
              log.info("Service was already stopped. Return code is " + returnCode);
            // The already-running or already-stopped service case is reported to the caller as
            // success.
            returnCode = 0;
          } else {
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, null, getApplication() + " with args " + getArgs() + " exited with non-zero return code:  " + returnCode, null);
          }
        }
        notifyProgressComplete("Successfully Executed " + getApplication());
        return returnCode;
    }

    private String getApplication() {
        return resolveProperty(((RunApplication)getData()).getName());
    }

    private String getArgs() {
        return resolveProperty(((RunApplication)getData()).getArgs());
    }

    private String getAsUser() {
        // Unlike the name and arguments, asUser is used as written, without property resolution.
        return ((RunApplication)getData()).getAsUser();
    }

    private boolean isPostOutputAsProgress() {
        return ((RunApplication)getData()).isPostOutput();
    }

    private FileList getFileList() {
      return ((RunApplication) getData()).getFileList();
    }

    /**
     * Property placeholders are resolved only when a directory is configured. A null result means
     * the process inherits the current directory.
     */
    private String getWorkingDir() {
        String workingDir = ((RunApplication)getData()).getWorkingDirectory();

        if (workingDir != null)
          workingDir = resolveProperty(workingDir);

        return workingDir;
    }

    private boolean runAtPostProcess() {
        return ((RunApplication)getData()).isRunAtPostProcess();
    }

    public String descriptionForLog() {
        return null;
    }

}
