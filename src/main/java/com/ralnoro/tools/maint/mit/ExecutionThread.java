/*
 * Runs every valid build file of an MITController in index order on a separate thread, then either
 * rolls back the completed builds in reverse order or, when no rollback happened, runs hotfix
 * post-processing and cleanup before reporting that the build finished. setController registers
 * the thread as a rollback listener on the controller, and most rollback callbacks raise a shared
 * flag that run reads only after the install pass. Progress calls in run go to the optional
 * interface only when it is non-null. The class's own progress methods log per-build start
 * messages and, in silent mode, completion and job-submission instructions. A controller must be
 * set before run starts, because run dereferences it throughout.
 */
package com.ralnoro.tools.maint.mit;

import com.ralnoro.tools.installs.it.ExecutionProgressInterface;
import com.ralnoro.tools.installs.it.listener.InstallationCompletionListener;
import com.ralnoro.tools.maint.mit.listener.RollbackProgressListener;
import com.ralnoro.tools.maint.mit.tasks.AssembleMVSJobcode;
import com.ralnoro.tools.maint.mit.tasks.EntryData;
import com.ralnoro.tools.maint.mit.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.lang.reflect.Method;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Provides a separate thread to run the SAS installation build. The reason for a separate thread is to allow the GUI
 * to asynchronously (relative to the build process) update the user regarding progress in the
 * installation/uninstallation.
 */
public class ExecutionThread extends Thread implements InstallationCompletionListener, RollbackProgressListener,
        ExecutionProgressInterface {
    protected MITController _controller;

    /**
     * Raised by every rollback callback except rollbackFailure, and read once by run after the
     * install loop to choose between the rollback pass and the normal finish.
     */
    private boolean _rollbackOccurred = false;

    protected Logger log = Logger.getLogger(getClass().getName());

    protected ExecutionProgressInterface _interface;

    private SSNResource _bundle;

    private SSNResource _enBundle;

    /**
     * Computed in setController as true only on the MVS platform with a hotfix controller;
     * beginInstallAtIndex uses it to choose which message to log.
     */
    protected boolean _mvsHotfix;

    /**
     * Loads the localized and English bundles for this class; controller and interface stay null
     * until their setters are called.
     */
    public ExecutionThread() {
        setBundle(new SSNResource(getClass()));
        setEnBundle(SSNResource.EnglishResource(getClass()));
    }

    /**
     * Constructs an <code>ExecutionThread</code> instance.
     *
     * @param controller
     *            the controller that drives the build process.
     * @param progressInterface
     *            receiver of install and rollback progress notifications, may be null.
     */
    public ExecutionThread(MITController controller, ExecutionProgressInterface progressInterface) {
        // Runs first so the bundles exist before setController registers this thread with the
        // controller.
        this();
        setController(controller);
        setInterface(progressInterface);
    }

    /**
     * Starts the installation SAS build on the new thread.
     */
    @Override
    public void run() {
        try {
            // The build count is read once, so both the install loop and the rollback loop use
            // this size.
            int numInstalls = getController().getBuildFiles().size();
            int buildIndex;
            for (buildIndex = 0; buildIndex < numInstalls; buildIndex++) {
                // Indices in the invalid map are skipped here and again in the rollback pass, so
                // an invalid build is neither installed nor rolled back.
                if (!getController().getInvalidBuildFileIndices().containsKey(buildIndex)) {
                    getController().switchToBuildFileAtIndex(buildIndex);
                    if (getInterface() != null) {
                        getInterface().beginInstallAtIndex(buildIndex);
                    }
                    getController().executeScript();
                    if (getController().isInstallCancelled()) {
                        log.info("install cancelled.  " + getController().getBuildFile() + " rollback complete.  "
                                + "Bypassing the rest of the " + "installs in the chain");
                        // Stepping back one index makes the rollback pass start at the previous
                        // build, which the log message treats as not yet rolled back: a cancel at
                        // index 2 rolls back 1 then 0, and a cancel at index 0 gives -1, so no
                        // build is rolled back.
                        buildIndex = buildIndex - 1;
                        break;
                    } else {
                        log.debug(getController().getBuildFile() + " install pass complete");
                    }
                }
            }
            // if a rollback occurred, we need to rollback.
            if (_rollbackOccurred == true) {
                // back out what's been done so far; after a pass through all builds the index is
                // one past the last
                for (buildIndex = Math.min(buildIndex, numInstalls - 1); buildIndex >= 0; buildIndex--) {
                    // A pass that runs without a break leaves the index at numInstalls, which the
                    // loop bound clamps to the last index before counting down.
                    if (!getController().getInvalidBuildFileIndices().containsKey(buildIndex)) {
                        getController().switchToBuildFileAtIndex(buildIndex);
                        if (getInterface() != null) {
                            getInterface().beginRollbackAtIndex(buildIndex);
                        }
                        log.debug("beginning rollback of " + getController().getBuildFile());
                        @SuppressWarnings("unchecked")
                        Vector<InstallationTask> tasks = getController()
                                .getInstallTasksPerBuild().get(getController().getBuildFile());
                        // Rollback of a build begins at the last task recorded for it; an empty
                        // task vector makes lastElement throw, and that exception reaches the
                        // catch below as an application failure.
                        getController().rollbackStartingWithTask(tasks.lastElement());
                        log.debug(getController().getBuildFile() + " rollback complete");
                    }
                }
                if (getInterface() != null) {
                    getInterface().allRollbackComplete();
                }
            } else {
                // Reached only when no rollback callback fired during the install pass.
                if (getController().isHotfix()) {
                    // This process is adopted for both MVS and non-MVS hotfix.
                    // When changing this process, please make sure the code works for both platform.
                    if (getController().getProperty("DeferPostProcessing").equalsIgnoreCase("true")) {
                        // Each post-processing method is invoked with a null target, so it must be
                        // static and return an Integer.
                        int retval = 0;
                        for (Method method : getController().getPostProcessingMethods()) {
                            retval = ((Integer) method.invoke(null)).intValue();
                            // Status 1 records the failure, notifies listeners and returns at
                            // once, so cleanup and buildFinished are skipped. Any other non-zero
                            // status is reported and the loop continues. Status 0 continues
                            // silently.
                            if (retval == 1) {
                                getController().getSASController().recordInstallFailure();
                                getController().fireFailureNotification(null);
                                return;
                            } else if (retval != 0) {
                                getController().getView().applicationFailure(
                                        new Exception("post processing method returned with status code " + retval));
                            }
                        } // end for method.
                        // Runs only after every post-processing method has returned without status
                        // 1; each valid build is made current and then post-executed.
                        for (buildIndex = 0; buildIndex < numInstalls; buildIndex++) {
                            if (!getController().getInvalidBuildFileIndices().containsKey(buildIndex)) {
                                if (getController().getProperty("DeferPostProcessing").equalsIgnoreCase("true")) {
                                    getController().switchToBuildFileAtIndex(buildIndex);
                                    getController().postExecute(null, false);
                                }
                            }
                        }
                    }
                    // Runs for every hotfix, whether or not post-processing was deferred.
                    getController().maintenanceCleanup();
                }
                if (getInterface() != null) {
                    getInterface().buildFinished();
                }
            }
        } catch (SecurityException es) {
            // Rethrown so that it ends the thread instead of being shown to the user as an
            // application failure.
            throw es;
        } catch (Exception e) {
            // Any other failure, including one from a reflective invoke, is passed to the view and
            // ends the run without buildFinished.
            getController().getView().applicationFailure(e);
        }
    }

    /**
     * Records that a rollback has begun.
     */
    @Override
    public void rollbackProgressBeginningAction(String description) {
        // Any rollback progress event counts as evidence that a rollback occurred.
        _rollbackOccurred = true;
    }

    @Override
    public void allRollbackCompleteAction() {
        _rollbackOccurred = true;
    }

    @Override
    public void rollbackProgressCompleteAction(String action, EntryData metaData) {
        _rollbackOccurred = true;
    }

    @Override
    public void rollbackProgressCompleteAction(String description) {
        _rollbackOccurred = true;
    }

    @Override
    public void rollbackBytesMoved(long numBytes) {
        _rollbackOccurred = true;
    }

    /**
     * Leaves the rollback flag unchanged, unlike the other rollback callbacks.
     */
    @Override
    public void rollbackFailure(String description) {

    }

    @Override
    public void rollbackProgressBeginningAction(String action, EntryData metaData) {
        _rollbackOccurred = true;
    }

    public MITController getController() {
        return _controller;
    }

    public void setController(MITController controller) {
        _controller = controller;
        // The controller must be non-null, because the hotfix test below calls it outside this
        // guard.
        if (_controller != null) {
            _controller.addRollbackProgressListener(this);
        }
        // OS code 8 is MVS (z/OS)
        _mvsHotfix = TaskHelper.getOS() == TaskHelper.OS_MVS && getController().isHotfix();
    }

    public ExecutionProgressInterface getInterface() {
        return _interface;
    }

    public void setInterface(ExecutionProgressInterface progressInterface) {
        _interface = progressInterface;
    }

    /**
     * Logs the job failure and the collected JES output.
     */
    @Override
    public void installationFailure(String description) {
        log.info(getBundle().getString("ExecutionThread.JobFailed"));
        // Dumps the JES output collected so far in the shared static buffer.
        log.info(AssembleMVSJobcode.allJESOutput.toString());
    }

    @Override
    public void installationCancelled() {

    }

    @Override
    public void installationComplete() {
    }

    @Override
    public void allRollbackComplete() {
    }

    @Override
    public void beginInstallAtIndex(int index) {
        // We adopt this code for both MVS and non-MVS hotfix.
        // When changing this, please make sure the code works for both platform.
        if (_mvsHotfix) {
            // When jobs are submitted automatically, the log says so; otherwise it names the
            // CNTLDSN dataset that the jobs are written to.
            if (AssembleMVSJobcode.installProperties.getProperty("zos.job.submit").equalsIgnoreCase("true")) {
                log.info(getBundle().messageString("ProgressPanel.SubmittingJob"));
            } else {
                log.info(getBundle().messageString("ProgressPanel.WritingJobs",
                        AssembleMVSJobcode.UserParams.get("CNTLDSN")));
            }
        } else {
            // The index is shown counting from one, so index 0 of 3 builds is logged as build 1 of
            // 3.
            log.info(getBundle().messageString("ExecutionThread.Version", getController().getProperty("ProductName"),
                    getController().getProperty("RequiredProductVersion"), Integer.valueOf(index + 1),
                    Integer.valueOf(getController().getBuildFiles().size())));
        }
    }

    @Override
    public void beginRollbackAtIndex(int index) {
    }

    @Override
    public void buildFinished() {
        // In silent mode, log the completion message and, if the jobs are not self-submitted,
        // the instructions for submitting them.
        if (MITController.silent) {
            String output = getBundle().messageString("ProgressPanel.InstallationComplete") + "\n";
            log.info(output);
            // Submission instructions are logged only when jobs are not submitted automatically;
            // this reads zos.job.submit on every platform.
            if (!AssembleMVSJobcode.installProperties.getProperty("zos.job.submit").equalsIgnoreCase("true")) {
                StringBuffer installJobLocations = new StringBuffer();
                // Lists each final job name on its own line for the instruction message.
                for (String job : AssembleMVSJobcode.finalJobNames) {
                    installJobLocations.append(job + "\n");
                }
                // Both commands are assembled from the JAVAEXE controller property and the SASHome
                // system property, so the user can run them by hand after submitting the jobs.
                String deploymntRegUpdateCommand = getController().getProperty("JAVAEXE") + " -jar "
                        + System.getProperty("SASHome") + "/deploymntreg/sas.tools.deploymntreg.jar --file "
                        + System.getProperty("SASHome") + "/InstallMisc/DepRegUpdateData.xml";
                String vjrUpdateCommand = getController().getProperty("JAVAEXE") + " -cp "
                        + System.getProperty("SASHome") + "/SASVersionedJarRepository/9.2/eclipse/plugins/"
                        + "sas.launcher.jar com.ralnoro.app.NonAPI -install";

                output = getBundle().messageString("ProgressPanel.SelfSubmissionInstructions", installJobLocations,
                        AssembleMVSJobcode.UserParams.get("CNTLDSN"), deploymntRegUpdateCommand, vjrUpdateCommand);
                log.info(output);
            }
        }
    }

    public SSNResource getBundle() {
        return _bundle;
    }

    public void setBundle(SSNResource bundle) {
        _bundle = bundle;
    }

    public SSNResource getEnBundle() {
        return _enBundle;
    }

    public void setEnBundle(SSNResource enBundle) {
        _enBundle = enBundle;
    }
}
