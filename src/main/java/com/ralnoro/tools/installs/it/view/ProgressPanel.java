/*
 * Runs the selected hot fixes one after another and shows their progress in a wizard panel.
 * preShowUpdates queues one HotFixThread per hot fix the controller still lists as installable,
 * disables navigation and starts the first thread. The listener callbacks then update the labels,
 * the byte-count progress bar and the output log. Each buildFinished call starts the next queued
 * thread, and after the last one it runs the controller's post-processing. Cancel requests are
 * passed to the worker through interrupt and cancel flags on the controller, guarded by its
 * monitor, and a failure or a finished rollback turns the Cancel button into an Exit button.
 */
package com.ralnoro.tools.installs.it.view;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.ExecutionProgressInterface;
import com.ralnoro.tools.installs.it.ExecutionThread;
import com.ralnoro.tools.installs.it.HotFixMain;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.InstallationContext;
import com.ralnoro.tools.installs.it.hotfix.HotFix;
import com.ralnoro.tools.installs.it.listener.InstallationCompletionListener;
import com.ralnoro.tools.installs.it.listener.InstallationProgressListener;
import com.ralnoro.tools.installs.it.listener.InstallationSetupListener;
import com.ralnoro.tools.installs.it.listener.RollbackProgressListener;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class ProgressPanel extends Panel implements InstallationProgressListener, WizardPanelIface, InstallationSetupListener, RollbackProgressListener,
    ActionListener, ExecutionProgressInterface, InstallationCompletionListener {

  /**
   * Ties an execution thread to the hot fix it runs, so the begin-install and begin-rollback
   * callbacks can read the running hot fix's name from currentThread.
   */
  private class HotFixThread extends ExecutionThread {

    private final HotFix hotfix;

    public HotFixThread(HotFix hotfix, Controller controller, ExecutionProgressInterface epi) {
      super(controller, epi);
      this.hotfix = hotfix;
    }

    public HotFix getHotFix() {
      return hotfix;
    }

  }

  private final JPanel m_panel = new JPanel(new GridBagLayout());

  private final SSNResource bundle = new SSNResource(ProgressPanel.class);

  private JLabel currentTaskLabel;

  private JLabel _currentInstallLabel;

  private JProgressBar progressBar;

  private JTextArea taskOutput;

  // _totalBytesToMove is used to set the max value of the progressBar
  // progressBar is used as we actually move bytes
  private long _totalBytesToMove = 0;

  /**
   * Holds the hot fixes still waiting to run, in the order of the hotfixes collection; threads are
   * polled and started one at a time, never together.
   */
  private final Queue<HotFixThread> threadQueue = new LinkedList<HotFixThread>();

  /**
   * Counts every hot fix queued in preShowUpdates, including ones skipped later, and is the
   * denominator of the "n of total" label.
   */
  private long totalPackages = 0;

  /**
   * The thread most recently taken from the queue; the begin callbacks read its hot fix, so it
   * must be set before the worker starts reporting.
   */
  private HotFixThread currentThread;

  private Wizard _wizard;

  /**
   * If true, install is in progress and we need to give user a chance to cancel
   */
  protected boolean _executionInProgress = false;

  /**
   * Log4j Logger
   */
  protected Logger log = Logger.getLogger(this.getClass().getName());

  /**
   * Flag set if installation fails
   */
  protected boolean _installationFailed = false;

  public ProgressPanel(Controller controller, Collection<HotFix> hotfixes) {
    super(controller, hotfixes);
    initialize();
    layoutWidgets();
  }

  @Override
  public JPanel getPanel() {
    return m_panel;
  }

  @Override
  public String getHeaderDesc() {
    return bundle.getString("ProgressPanel.HeaderDesc.txt");
  }

  @Override
  public String getHeader() {
    if (Controller.uninstall_mode) return bundle.getString("ProgressPanel.Uninstall.Header.txt");
    else return bundle.getString("ProgressPanel.Header.txt");
  }

  @Override
  public boolean validateData() {
    return true;
  }

  @Override
  public boolean displayPanel() {
    return true;
  }

  @Override
  public String getNextPanelID() {
    // If MVA installation is writing .jcl then don't show the next panel.
    if (_installationFailed || (getController().isMvsMVAHotfix() && !MvsextractTask.shouldSubmitJobs())) return null;
    return "wrapupPanel";
  }

  @Override
  public void preShowUpdates(Wizard wizardFramework) {
    // The maximum comes from the bytes that setupAction added up before the panel was shown. The
    // counter is then reset so that a later setup pass starts again from zero.
    currentTaskLabel.setText("");
    if (progressBar != null) {
      progressBar.setValue(0);
      progressBar.setMaximum((int) _totalBytesToMove);
    }
    _totalBytesToMove = 0;
    taskOutput.setText("");

    // Only hot fixes the controller still lists as installable are queued, and each one adds to
    // the package total.
    for (HotFix hf : hotfixes) {
      if (getController().getAllInstallAltskus().contains(hf.getName())) {
        threadQueue.add(new HotFixThread(hf, getController(), this));
        totalPackages++;
      }
    }
    
    if (getController().isMvsMVAHotfix()) {
      // update running label.
      if (MvsextractTask.getHostProperty("job.submit").equalsIgnoreCase("true")) getCurrentInstallLabel().setText(
          bundle.messageString("ProgressPanel.SubmittingJob"));
      else getCurrentInstallLabel().setText(bundle.messageString("ProgressPanel.WritingJobs", MvsextractTask.UserParams.get("CNTLDSN")));
    }

    setExecutionInProgress(true);
    setWizard(wizardFramework);
    getWizard().getNextButton().setEnabled(false);
    getWizard().getBackButton().setEnabled(false);
    // Cancel is not available during uninstall.
    if (Controller.uninstall_mode) getWizard().getCancelButton().setEnabled(false);
    // Runs last, after the buttons are disabled and the wizard is stored, because the worker's
    // callbacks use getWizard().
    startNextThread();
  }

  @Override
  public boolean staticHeight() {
    return true;
  }

  @Override
  public JComponent initialFocus() {
    return null;
  }

  @Override
  public void initializePanel() {
  }

  @Override
  public void backEvent() {
    /* no back button now */
  } // backEvent

  private void initialize() {
    // initialize progress screen components
    currentTaskLabel = new JLabel();
    // In MVA mode there is no progress bar, so progressBar stays null and every later use of it
    // has to check for that.
    if (!getController().isMvsMVAHotfix()) {
      progressBar = new JProgressBar(0, (int) _totalBytesToMove);
      progressBar.setValue(0);
      progressBar.setStringPainted(true);
    }
    taskOutput = new JTextArea(15, 28);
    taskOutput.setMargin(new Insets(5, 5, 5, 5));
    taskOutput.setEditable(false);
    setCurrentInstallLabel(new JLabel());
  }

  private void layoutWidgets() {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.gridy = 0;
    c.insets = new Insets(0, 0, 0, 0);
    m_panel.add(getCurrentInstallLabel(), c);

    // Row 1 is left empty when there is no progress bar; GridBagLayout collapses empty rows, so
    // the task label sits right under the install label.
    if (!getController().isMvsMVAHotfix()) {
      c.gridy = 1;
      c.insets = new Insets(0, 0, 0, 0);
      m_panel.add(progressBar, c);
    }

    c.gridy = 2;
    c.insets = new Insets(0, 0, 0, 0);
    m_panel.add(currentTaskLabel, c);

    c.gridy = 3;
    c.insets = new Insets(0, 0, 0, 0);
    m_panel.add(new JScrollPane(taskOutput), c);
  }

  @Override
  public String getHelpTopic() {
    // Removes the package name and its dot from the class name, e.g.
    // "com.ralnoro.tools.installs.it.view.ProgressPanel" becomes "ProgressPanel"; a subclass gets
    // its own simple name.
    return this.getClass().getName().substring(this.getClass().getPackage().getName().length() + 1, this.getClass().getName().length());
  }

  /*
   * InstallationProgressListeners
   */

  /**
   * This is called when we actually move bytes. Total should equal progressBar.getValue();
   */
  @Override
  public void bytesMoved(long numBytes) {
    // Adds to the bar's current value instead of keeping a separate counter, so the bar itself is
    // the running total; the text shows, for example, "500 / 2,000 bytes (25%)".
    int total = progressBar.getValue() + (int) numBytes;
    progressBar.setValue(total);

    NumberFormat formatter = NumberFormat.getIntegerInstance();
    progressBar.setString(formatter.format(total) + " / "
        + formatter.format(progressBar.getMaximum()) + " bytes (" + (int)
        (progressBar.getPercentComplete() * 100) + "%)");
  }

  @Override
  public void progressBeginningAction(String action, EntryData metaData) {
    if (action.equals("Added")) {
      currentTaskLabel.setText("Adding " + metaData.getName());
    } else if (action.equals("Changed")) {
      currentTaskLabel.setText("Changing " + metaData.getName());
    } else if (action.equals("Removed")) {
      currentTaskLabel.setText("Removing " + metaData.getName());
    }
  }

  @Override
  public void beginInstallAtIndex(int index) {
    // set the altsku here...
    getController().setAltSku(currentThread.getHotFix().getName());
    // The thread has already been polled, so queue size counts only the ones still waiting: with 3
    // packages and the first running, 3 - 2 = 1 gives "1 of 3".
    getCurrentInstallLabel().setText(
        bundle.messageString("ProgressPanel.Version.txt", getController().getProperty("ProductName"),
            getController().getProperty("ProductVersion"), totalPackages - threadQueue.size(),
            totalPackages));
  }

  @Override
  public void beginRollbackAtIndex(int index) {
    // set the altsku here...
    getController().setAltSku(currentThread.getHotFix().getName());
    // The same index arithmetic as in beginInstallAtIndex, so the label shows which hot fix is
    // being rolled back.
    getCurrentInstallLabel().setText(
        bundle.messageString("ProgressPanel.Version.txt", getController().getProperty("ProductName"),
            getController().getProperty("ProductVersion"), totalPackages - threadQueue.size(),
            totalPackages));
  }

  @Override
  public void progressBeginningAction(String description) {
    currentTaskLabel.setText(description);
  }

  @Override
  public void progressCompleteAction(String action, EntryData metaData) {

    String type = metaData.getType();

    // Files are logged by name and directories by destination; any other type, or a null type,
    // logs nothing. The one-argument overload adds another newline, so each entry is followed by a
    // blank line.
    if (type != null && type.equals(EntryData.FILE))
      this.progressCompleteAction(action + " " + metaData.getName() + "\n");
    else if (type != null && type.equals(EntryData.DIRECTORY)) this.progressCompleteAction(action + " "
        + metaData.getDestination() + "\n");
  }

  @Override
  public void progressCompleteAction(String description) {
    taskOutput.append(description + "\n");
    // Scroll to end
    taskOutput.setCaretPosition(taskOutput.getDocument().getLength());
  }

  @Override
  public void setupAction(String action, EntryData metaData) {
    if (metaData != null) {
      boolean destinationLocked = false;

      // On OpenVMS the lock check is skipped and the destination counts as unlocked. Otherwise
      // only unlocked, writable entries with a known size add to the total shown on the bar.
      if (TaskHelper.getOS() != TaskHelper.OS_OPENVMS) destinationLocked = metaData.destinationLocked();
      if (!destinationLocked && metaData.destinationWriteable()
          && metaData.getSize() != null) _totalBytesToMove += metaData.getSize();
    }
  }

  @Override
  public void setupAction(String description) {
  }

  @Override
  public void buildFinished() {
    // Returns early in effect when another queued hot fix was started; the wrap-up below runs only
    // once, after the last hot fix or when none remain.
    if (!startNextThread()) {
      // Execute the post processing
      if (controller.postProcess() != 0) {
        // If post processing fails, report an application failure.
        try {
          // A nonzero post-process result is reported as an application failure; any checked
          // exception from the report is rethrown unchecked, so callers need no throws clause.
          controller.getView().applicationFailure(new Exception("Error during postProcess"));
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      } else {
        // if post processing is a success, then do cleanup.
        try {
          // Cleanup runs only after post-processing succeeds, and an IOException from it is logged
          // but does not stop the panel from finishing.
          HotFixMain.getInstance().cleanup();
        } catch (IOException e) {
          log.info("Exception during cleanup", e);
        }
      }

      if (progressBar != null) {
        progressBar.setValue(progressBar.getMaximum());
        progressBar.setString("100% Complete");
      }
      currentTaskLabel.setText(" ");
      if (getController().isMvsMVAHotfix()) {
        // For MVA hot fixes the closing text depends on the same job.submit property: a completion
        // line when jobs were submitted, otherwise the list of written job names plus instructions
        // for submitting them.
        if (MvsextractTask.getHostProperty("job.submit").equalsIgnoreCase("true")) taskOutput.append("Installation Complete.  Your system is up to date.");
        else {
          StringBuffer installJobLocations = new StringBuffer();
          for (String job : MvsextractTask.finalJobNames)
            installJobLocations.append(job + "\n");
          String output = bundle.messageString("ProgressPanel.SelfSubmissionInstructions", installJobLocations,
                  MvsextractTask.UserParams.get("CNTLDSN"));
          taskOutput.append(output);
          log.debug(output);
        }
      }
      taskOutput.repaint();
      getWizard().getNextButton().setEnabled(true);
      // Clearing this flag makes getCancelMsg return null from here on, so a later cancel gets no
      // confirmation prompt.
      setExecutionInProgress(false);
    }
  }

  @Override
  public void installStartedAction() {
    // Avoid a zero maximum on the progress bar
    if (progressBar != null && progressBar.getMaximum() == 0) {
      progressBar.setMaximum(1);
    }
  }

  @Override
  public void installCompletedAction() {
  }

  @Override
  public void taskStartedAction(InstallationTask task) {
    taskOutput.append(task.getDescription() + "\n");
    taskOutput.repaint();
  }

  public Wizard getWizard() {
    return _wizard;
  }

  public void setWizard(Wizard wizard) {
    _wizard = wizard;
  }

  protected JLabel getCurrentInstallLabel() {
    return _currentInstallLabel;
  }

  protected void setCurrentInstallLabel(JLabel currentInstallLabel) {
    _currentInstallLabel = currentInstallLabel;
  }

  protected boolean isExecutionInProgress() {
    return _executionInProgress;
  }

  protected void setExecutionInProgress(boolean executionInProgress) {
    _executionInProgress = executionInProgress;
  }

  @Override
  public void progressFailedAction(String action, EntryData metaData) {
    // A failed action moves the wizard forward at once; which panel follows depends on
    // getNextPanelID, which returns null once the install has failed.
    getWizard().onNext();
  }

  @Override
  public String getCancelMsg() {
    if (!isExecutionInProgress()) {
      // We can safely cancel
      return null;
    }
    // Flag to tell thread to halt and prompt user after next action.
    log.info("flagging install to pause at next convenient point until user confirms");
    // Sets only the interrupt flag; the worker is expected to pause at its next check until
    // cancelCancelled or onCancel clears the flag and wakes it.
    getController().setInterrupt(true);
    return bundle.messageString("ProgressPanel.Cancel.txt");
  }

  @Override
  public void cancelCancelled() {
    // Resume execution
    synchronized (getController()) {
      getController().setInstallCancelled(false);
      log.info("Resuming install");
      getController().setInterrupt(false);
      getController().notify();
    }
  }

  @Override
  public boolean onCancel() {
    // MVA hotfixes exit immediately
    if (getController().isMvsMVAHotfix()) System.exit(0);

    // Cancel is disabled while the worker rolls back; allRollbackComplete enables it again as an
    // Exit button.
    getWizard().getCancelButton().setEnabled(false);
    taskOutput.setText(bundle.getString("ProgressPanel.CancellingMessage.txt") + "\n");
    // Scroll to top
    taskOutput.setCaretPosition(0);

    // Sets cancelled and clears interrupt before notify, so the paused worker wakes up into the
    // cancel path and not back into the install.
    synchronized (getController()) {
      getController().setInstallCancelled(true);
      log.info("Cancelling install");
      getController().setInterrupt(false);
      // Wake up worker thread
      getController().notify();
    }
    return false;
  }

  @Override
  public void installationCancelled() {
  }

  @Override
  public void installationComplete() {
  }

  @Override
  public void installationFailure(String description) {
    currentTaskLabel.setText(bundle.getString("ProgressPanel.JobFailed"));
    _installationFailed = true;
    getWizard().getCancelButton().setEnabled(true);
    // From here on the Cancel button exits: this panel's actionPerformed closes the wizard and
    // ends the JVM.
    getWizard().getCancelButton().setText("Exit");
    getWizard().getCancelButton().addActionListener(this);
  }

  @Override
  public void rollbackBytesMoved(long numBytes) {
    // Subtracts the bytes, so the bar runs back toward zero as a rollback undoes moved data.
    int total = progressBar.getValue() - (int) numBytes;
    progressBar.setValue(total);

    NumberFormat formatter = NumberFormat.getIntegerInstance();
    progressBar.setString(formatter.format(total) + " / "
        + formatter.format(progressBar.getMaximum()) + " bytes");
  }

  @Override
  public void rollbackFailure(String description) {
  }

  @Override
  public void rollbackProgressBeginningAction(String action, EntryData metaData) {
    if (action.equals("Added")) {
      currentTaskLabel.setText("Adding " + metaData.getName());
    } else if (action.equals("Changed")) {
      currentTaskLabel.setText("Changing " + metaData.getName());
    } else if (action.equals("Removed")) {
      currentTaskLabel.setText("Removing " + metaData.getName());
    }

  }

  @Override
  public void rollbackProgressBeginningAction(String description) {
  }

  @Override
  public void allRollbackCompleteAction() {
    // ignore

  }

  @Override
  public void rollbackProgressCompleteAction(String action, EntryData metaData) {
  }

  @Override
  public void rollbackProgressCompleteAction(String description) {
  }

  @Override
  public void allRollbackComplete() {
    if (progressBar != null) {
      // After a rollback the bar is set to zero and navigation is closed off, so Exit is the only
      // way out.
      progressBar.setValue(0);
      progressBar.setString("Rollback Complete");
    }
    taskOutput.append(bundle.getString("ProgressPanel.CancellationComplete.txt") + "\n");
    // Scroll to top
    taskOutput.setCaretPosition(0);
    currentTaskLabel.setText(" ");
    getWizard().getCancelButton().setEnabled(true);
    getWizard().getCancelButton().setText("Exit");
    getWizard().getCancelButton().addActionListener(this);
    getWizard().getNextButton().setEnabled(false);
    getWizard().getBackButton().setEnabled(false);
    setExecutionInProgress(false);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    getWizard().exitWizard(0);
    System.exit(0);
  }

  public String getTaskOutputText() {
    return taskOutput == null ? null : taskOutput.getText();
  }

  /**
   * Start the next hot fix execution.
   * 
   * @return did we start a thread or not?
   */
  private boolean startNextThread() {
    boolean started = false;
    if (!threadQueue.isEmpty()) {
      // The queue is only polled while it is non-empty, so poll never returns null here.
      currentThread = threadQueue.poll();
      // Make a quick sanity check to ensure that the hot fix is still installable.
      String altSku = currentThread.getHotFix().getName();
      // Checks installability again at start time, because the controller's installable set may
      // have changed since the thread was queued.
      if (controller.getAllInstallAltskus().contains(altSku)) {
        // Set up parameters
        // allow single threaded execution.
        Vector<String> altSkus = new Vector<String>();
        // Restricts the controller to this one hot fix, its altSku and its install file before the
        // thread starts, so each run sees only its own package.
        altSkus.add(altSku);
        controller.setAltSkus(altSkus);
        controller.setAltSku(altSku);
        controller.setInstallFile(currentThread.getHotFix().getInstallXml());
        currentThread.start();
        started = true;
      } else {
        // A skipped hot fix must have a saved context to explain why it was skipped; without one
        // the tool stops with an unrecoverable InstallException.
        InstallationContext context = controller.getInstallContexts().get(altSku);
        if (context == null) throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE,
            null, bundle.messageString("ProgressPanel.CantFindSavedContext", altSku),
            "Can't find saved context for hot fix " + altSku, null);

        log.info(altSku + " not installable, skipping: " + context.getUninstallableReason());
        // Recurses to the next entry, so a run of skipped hot fixes is passed over until one
        // starts or the queue is empty.
        started = startNextThread();
      }
    }
    // Returns false only when no remaining queued hotfix could be started.
    return started;
  }

}
