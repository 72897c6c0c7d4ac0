/*
 * Wizard page that turns installer events into on-screen progress. It registers itself with the
 * controller for progress, setup, rollback and completion events. Setup events add up file sizes
 * into _totalBytesToMove, which preShowUpdates uses as the progress bar maximum before it starts
 * an ExecutionThread; bytesMoved then moves the bar forward and rollbackBytesMoved moves it back.
 * Cancelling is coordinated through the controller's interrupt and cancelled flags, changed under
 * the controller's monitor and followed by notify. In z/OS hot-fix mode there is no progress bar,
 * and the labels describe writing or submitting jobs instead.
 */
package com.ralnoro.tools.maint.mit.view;

import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.installs.it.ExecutionProgressInterface;
import com.ralnoro.tools.maint.mit.ExecutionThread;
import com.ralnoro.tools.maint.mit.MITController;
import com.ralnoro.tools.installs.it.listener.InstallationCompletionListener;
import com.ralnoro.tools.maint.mit.listener.InstallationProgressListener;
import com.ralnoro.tools.maint.mit.listener.InstallationSetupListener;
import com.ralnoro.tools.maint.mit.listener.RollbackProgressListener;
import com.ralnoro.tools.maint.mit.tasks.AssembleMVSJobcode;
import com.ralnoro.tools.maint.mit.tasks.EntryData;
import com.ralnoro.tools.maint.mit.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * Wizard panel that shows progress on the installation.
 */
public class ProgressPanel implements InstallationProgressListener,
		WizardPanelIface, InstallationSetupListener,
		RollbackProgressListener, ActionListener, ExecutionProgressInterface,
		InstallationCompletionListener {

	private JPanel m_panel = new JPanel(new GridBagLayout());
	/**
	 * Loads the PropertyBundle of this class's package; a missing key makes getString and
	 * messageString return an empty string rather than throw.
	 */
	private SSNResource bundle = new SSNResource(ProgressPanel.class);

	private JLabel currentTaskLabel;
	private JLabel _currentInstallLabel;
	private JProgressBar progressBar;
	private JTextArea taskOutput;

	/**
	 * Grown by setupAction, then read and reset to zero by preShowUpdates; it is cast to int when
	 * it becomes the bar maximum.
	 */
	private long _totalBytesToMove = 0L;

	private ExecutionThread _executionThread;

	private Wizard _wizard;

	protected MITController _controller;
	/**
	 * True from preShowUpdates until buildFinished or allRollbackComplete; getCancelMsg uses it to
	 * decide whether a confirmation is needed.
	 */
	protected boolean _executionInProgress = false;
	protected Logger log = Logger.getLogger(this.getClass().getName());
	
	
	
	/**
	 * Fixed in the constructor; when true, progressBar is never created, laid out or reset.
	 */
	protected boolean _mvsHotfix = false;
	/**
	 * Set only by installationFailure, and stops getNextPanelID from returning the wrap-up panel.
	 */
	protected boolean _installationFailed = false;

	public ProgressPanel(MITController controller) {
		setController(controller);
		//Determining if this installation is being done on z/OS (OS code 8) and is a hot fix, in which case the protocol is assembling some mvs jobs instead of showing the 
		//ordinary progress bar.
		_mvsHotfix = ((TaskHelper.getOS() == TaskHelper.OS_MVS)&& getController().isHotfix() && getController().getProperty("HostMultiPlatform") == null);
		
		// Must follow the _mvsHotfix assignment, because initialize and layoutWidgets both decide
		// from it whether a progress bar exists.
		initialize();
		layoutWidgets();
		// Events can reach this panel from the moment it is constructed, before it is ever shown.
		getController().addProgressListener(this);
		getController().addSetupListener(this);
		getController().addRollbackProgressListener(this);
		getController().addCompletionListener(this);
		
	}

	/**
	 * Get the panel for the ProgressPanel.
	 * 
	 * @return a JPanel containing the ProgressPanel
	 */
	public JPanel getPanel() {
		return m_panel;
	}

	/**
	 * Returns arbitrary text to be displayed in the wizard for the step for
	 * this panel.
	 */
	public String getHeaderDesc() {
		return bundle.getString("ProgressPanel.HeaderDesc.txt"); //$NON-NLS-1$
	}

	/**
	 * Returns text to be displayed in the wizard for the step for this panel.
	 */
	public String getHeader() {
		if (MITController.uninstall_mode) {
			return bundle.getString("ProgressPanel.Uninstall.Header.txt"); //$NON-NLS-1$
		} else {
			return bundle.getString("ProgressPanel.Header.txt"); //$NON-NLS-1$
		}
	}

	/**
	 * If validations of this panel pass, return true.
	 */
	public boolean validateData() {
		return true;
	}

	/**
	 * If the panel should be displayed, return true. If not, return false and
	 * the panel will be skipped.
	 */
	public boolean displayPanel() {
		return true;
	}

	public String getNextPanelID() {
		// Leads to wrapupPanel unless the install failed, or hot-fix jobs were only written out
		// because zos.job.submit is not "true" (case-insensitive).
		if (!_installationFailed && (!_mvsHotfix || AssembleMVSJobcode.installProperties.getProperty("zos.job.submit").equalsIgnoreCase("true")))
			return "wrapupPanel"; //$NON-NLS-1$
		else
			return null;
	}

	/**
	 * Called before panel is shown to do any updates that may be necessary.
	 */
	public void preShowUpdates(Wizard wizardFramework) {
		currentTaskLabel.setText(""); //$NON-NLS-1$
		if (!_mvsHotfix){
				progressBar.setValue(0);
				// The maximum is the sum collected during setup; for example, writable files of
				// 1000 and 500 bytes give 1500. The sum is then cleared so a later setup pass
				// starts again from zero.
				progressBar.setMaximum((int) _totalBytesToMove);
				_totalBytesToMove = 0;
				taskOutput.setText(""); //$NON-NLS-1$
		}
		// A new thread is built on every show; it gets the controller and this panel, which
		// receives its progress callbacks.
		_executionThread = new ExecutionThread(this.getController(), this);

		setExecutionInProgress(true);

		this.setWizard(wizardFramework);
		// Next and Back stay off while the install runs; buildFinished turns Next back on. Cancel
		// is turned off only in uninstall mode.
		getWizard().getNextButton().setEnabled(false);
		getWizard().getBackButton().setEnabled(false);
		if (MITController.uninstall_mode) {
			getWizard().getCancelButton().setEnabled(false);
		}

		_executionThread.start();
	}

	public boolean staticHeight() {
		return true;
	}

	public JComponent initialFocus() {
		return null;
	}

	public void initializePanel() {
	}

	public void backEvent() {
	}

	/**
	 * Instantiate each of the components that will be placed onto the panel.
	 */
	private void initialize() {
		currentTaskLabel = new JLabel();
		if (!_mvsHotfix){
				// The total is still 0 during construction, so the bar starts with an empty 0..0
				// range until preShowUpdates sets the real maximum.
				progressBar = new JProgressBar(0, (int) _totalBytesToMove);
				progressBar.setValue(0);
				progressBar.setStringPainted(true);
		}
		taskOutput = new JTextArea(15, 28);
		taskOutput.setMargin(new Insets(5, 5, 5, 5));
		taskOutput.setEditable(false);

		setCurrentInstallLabel(new JLabel());
	}

	/**
	 * Layout each of the components that will be placed onto the panel.
	 */
	private void layoutWidgets() {
		// Place the components onto the panel.
		GridBagConstraints c = new GridBagConstraints();
		// One constraints object serves every row; only gridy changes, which stacks the install
		// label, bar, task label and output area. In hot-fix mode row 1 is left empty.
		c.gridx = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;

		c.gridy = 0;
		c.insets = new Insets(0, 0, 0, 0);
		m_panel.add(getCurrentInstallLabel(), c);

		if (!_mvsHotfix){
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

	private void layoutVersionSeparator() {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHWEST;
	}

	private boolean allowInstall() {
		return true;
	}

	public String getHelpTopic() {
		// Drops the package name and its dot, so the topic is the class's simple name, such as
		// "ProgressPanel".
		return this.getClass().getName().substring(
				this.getClass().getPackage().getName().length() + 1,
				this.getClass().getName().length());
	}

	// /////
	// InstallationProgressListener methods
	//
	public void bytesMoved(long numBytes) {
		// Adds to the current value. For example, 750 of 1500 gives a percent-complete of 0.5 and
		// the text "750 / 1,500 bytes (50%)" with comma grouping; grouping follows the default
		// locale.
		int total = progressBar.getValue() + (int) numBytes;
		progressBar.setValue(total);
		NumberFormat formatter = NumberFormat.getIntegerInstance();
		progressBar.setString(formatter.format(total) + " / "
				+ formatter.format(progressBar.getMaximum()) + " bytes" + " ("
				+ (int) (progressBar.getPercentComplete() * 100) + "%)");
	}

	public void progressBeginningAction(String action, EntryData metaData) {
		// Only these three action names change the label; any other value leaves the previous text
		// in place.
		if (action.equals("Added")) {
			currentTaskLabel.setText("Adding " + metaData.getValue("name"));
		} else if (action.equals("Changed")) {
			currentTaskLabel.setText("Changing " + metaData.getValue("name"));
		} else if (action.equals("Removed")) {
			currentTaskLabel.setText("Removing " + metaData.getValue("name"));
		}
	}

	public void beginInstallAtIndex(int index) {
		if (_mvsHotfix){
			// Hot-fix mode reports either job submission or the writing of jobs to the data set
			// named by the CNTLDSN user parameter.
			if(AssembleMVSJobcode.installProperties.getProperty("zos.job.submit").equalsIgnoreCase("true"))
				getCurrentInstallLabel().setText(bundle.messageString("ProgressPanel.SubmittingJob"));
			else{
				getCurrentInstallLabel().setText(bundle.messageString("ProgressPanel.WritingJobs", AssembleMVSJobcode.UserParams.get("CNTLDSN")));
			}
		}
		else{
			// The index is zero-based, so index 0 with three build files shows as step 1 of 3.
			getCurrentInstallLabel().setText(
					bundle.messageString("ProgressPanel.Version.txt", //$NON-NLS-1$
							getController().getProperty("ProductName"), //$NON-NLS-1$
							getController().getProperty(
									"RequiredProductVersion"), index + 1, //$NON-NLS-1$
							getController().getBuildFiles().size()));
		}
	}

	public void beginRollbackAtIndex(int index) {
		getCurrentInstallLabel().setText(
				bundle.messageString("ProgressPanel.Version.txt", //$NON-NLS-1$
						getController().getProperty("ProductName"), //$NON-NLS-1$
						getController().getProperty("RequiredProductVersion"), //$NON-NLS-1$
						index + 1, getController().getBuildFiles().size()));
	}

	public void progressBeginningAction(String description) {
		currentTaskLabel.setText(description);
	}

	public void progressCompleteAction(String action, EntryData metaData) {
		// Only file and directory entries are logged, files by name and directories by
		// destination. The added newline plus the one the string overload appends leaves a blank
		// line after each entry.
		String type = metaData.getValue("type");
		if (type != null && type.equals(EntryData.FILE)) {
			progressCompleteAction(action + " " + metaData.getValue("name")
					+ "\n");
		} else if (type != null && type.equals(EntryData.DIRECTORY)) {
			progressCompleteAction(action + " " + metaData.getDestination()
					+ "\n");
		}
	}

	public void progressCompleteAction(String description) {
		taskOutput.append(description + "\n");
		log.debug(description + "\n");
		// Moving the caret to the end keeps the newest line scrolled into view.
		taskOutput.setCaretPosition(taskOutput.getDocument().getLength());
	}

	// /////
	// InstallationSetupListener methods
	//
	public void setupAction(String action, EntryData metaData) {
		if (metaData != null) {
			boolean destinationLocked = false;
			// The lock check is skipped on OS code 6.
			if (TaskHelper.getOS() != TaskHelper.OS_OPENVMS)
				destinationLocked = metaData.destinationLocked();
			// An entry is counted only when it is not locked, is writable, and has a size that is
			// neither missing nor the literal text "null".
			if (!destinationLocked) {
				if (metaData.destinationWriteable()
						&& metaData.getValue("size") != null
						&& !metaData.getValue("size").equals("null")) {
					_totalBytesToMove += Long.valueOf(metaData
							.getValue("size"));
				}
			}
		}
	}

	public void setupAction(String description) {
	}

	public void buildFinished() {
		if (progressBar != null) {
			// The bar is forced to full no matter how many bytes were actually reported.
			progressBar.setValue(progressBar.getMaximum());
			progressBar.setString("100% Complete");
		}
		currentTaskLabel.setText(" ");
		String output = bundle.messageString("ProgressPanel.InstallationComplete") + "\n";
		taskOutput.append(output);
		log.debug(output);
		
		// When jobs are not submitted automatically, each name in finalJobNames is listed on its
		// own line and passed, together with the CNTLDSN value, into the self-submission
		// instructions.
		if (!AssembleMVSJobcode.installProperties.getProperty("zos.job.submit").equalsIgnoreCase("true")){
			StringBuffer installJobLocations = new StringBuffer();
			for(String job: AssembleMVSJobcode.finalJobNames){
				installJobLocations.append(job+ "\n");
			}
			output = bundle.messageString("ProgressPanel.SelfSubmissionInstructions", installJobLocations, AssembleMVSJobcode.UserParams.get("CNTLDSN"));
			taskOutput.append(output);
			log.debug(output);
		}			
					
		taskOutput.repaint();
		getWizard().getNextButton().setEnabled(true);
		// With the flag cleared, a later Cancel makes getCancelMsg return null, so no confirmation
		// is asked.
		setExecutionInProgress(false);
	}

	public void installStartedAction() {
		// When setup counted no bytes, the maximum is raised to 1 so the bar does not have an
		// empty range.
		if (progressBar != null && progressBar.getMaximum() == 0) {
			progressBar.setMaximum(1);
		}

	}

	public void taskStartedAction(InstallationTask task) {
		taskOutput.append(task.getDescription() + "\n");
		log.debug(task.getDescription() + "\n");
		taskOutput.repaint();
	}

	/**
	 * @return Returns the _wizard.
	 */
	public Wizard getWizard() {
		return _wizard;
	}

	/**
	 * @param wizard
	 *            The _wizard to set.
	 */
	public void setWizard(Wizard wizard) {
		this._wizard = wizard;
	}

	protected JLabel getCurrentInstallLabel() {
		return _currentInstallLabel;
	}

	protected void setCurrentInstallLabel(JLabel currentInstallLabel) {
		_currentInstallLabel = currentInstallLabel;
	}

	protected MITController getController() {
		return _controller;
	}

	protected void setController(MITController controller) {
		_controller = controller;
	}

	protected boolean isExecutionInProgress() {
		return _executionInProgress;
	}

	protected void setExecutionInProgress(boolean executionInProgress) {
		_executionInProgress = executionInProgress;
	}

	public void progressFailedAction(String action, EntryData metaData) {
		// Any failed action moves the wizard on through onNext.
		getWizard().onNext();

	}

	/**
	 * Called when clicking Cancel button.
	 * @see com.ralnoro.tools.maint.mit.view.WizardPanelIface#getCancelMsg()
	 */
	public String getCancelMsg() {
		// If we're not actively installing, just cancel as expected.
		if (!isExecutionInProgress()) {
			return null; 
		}
		
		log.debug("flagging install to pause at next convenient point until user confirms");
		// The interrupt flag is raised before the confirmation text is returned; the install stays
		// flagged until cancelCancelled or onCancel clears it.
		getController().setInterrupt(true);
		return bundle.messageString("ProgressPanel.Cancel.txt"); //$NON-NLS-1$		
	}
	
	/**
	 * Called if confirmation to stop is not approved.
	 */	
	public void cancelCancelled() {
		// notify may only be called while holding the controller's monitor, so the flag changes
		// and the wake-up share one synchronized block. Resuming clears both the cancelled and
		// interrupt flags.
		synchronized (getController()) {
			getController().setInstallCancelled(false);
			log.debug("Resuming install");
			getController().setInterrupt(false);
			getController().notify();
		}
	}
	
	/**
	 * Called when confirming to stop an install. Flags the install as
	 * cancelled and wakes the waiting install so it can roll back.
	 * @see com.ralnoro.tools.maint.mit.view.WizardPanelIface#onCancel()
	 */
	public boolean onCancel() {
		// Disable buttons during rollback.  The allRollbackComplete method will
		// re-enable the cancel button and remove the option to cancel any more.
		if(_mvsHotfix){
			// Hot-fix mode ends the JVM at once and skips the rollback path below.
			System.exit(0);
		}
		getWizard().getCancelButton().setEnabled(false);

		taskOutput.setText(bundle.getString("ProgressPanel.CancellingMessage.txt") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		taskOutput.setCaretPosition(0);

		synchronized (getController()) {
			// Unlike cancelCancelled, the cancelled flag is set to true before the waiting install
			// is woken, so it sees the cancel when it resumes. Returning false leaves the wizard
			// open while rollback runs.
			getController().setInstallCancelled(true);
			log.debug("Cancelling install");
			getController().setInterrupt(false);
			getController().notify();
		}
		return false;

	}

	// /////
	// RollbackProgressListener methods
	//
	public void rollbackBytesMoved(long numBytes) {
		// Subtracts rolled-back bytes from the bar; unlike bytesMoved, the text shows no
		// percentage.
		int total = progressBar.getValue() - (int) numBytes;
		progressBar.setValue(total);
		NumberFormat formatter = NumberFormat.getIntegerInstance();
		progressBar.setString(formatter.format(total) + " / "
				+ formatter.format(progressBar.getMaximum()) + " bytes");
	}

	public void rollbackFailure(String description) {

	}

	public void rollbackProgressBeginningAction(String action, EntryData metaData) {
		if (action.equals("Added")) {
			currentTaskLabel.setText("Adding " + metaData.getValue("name"));
		} else if (action.equals("Changed")) {
			currentTaskLabel.setText("Changing " + metaData.getValue("name"));
		} else if (action.equals("Removed")) {
			currentTaskLabel.setText("Removing " + metaData.getValue("name"));
		}
	}

	public void rollbackProgressBeginningAction(String description) {

	}

	public void allRollbackCompleteAction() {

	}

	public void rollbackProgressCompleteAction(String action, EntryData metaData) {

	}

	public void rollbackProgressCompleteAction(String description) {

	}

	public void allRollbackComplete() {
		if (progressBar != null) {
			progressBar.setValue(0);
			progressBar.setString("Rollback Complete");
		}
		String output = bundle
				.getString("ProgressPanel.CancellationComplete.txt") + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
		taskOutput.append(output);
		taskOutput.setCaretPosition(0);
		log.debug(output);
		currentTaskLabel.setText(" ");
		// The Cancel button becomes Exit and gets this panel as its listener, so pressing it runs
		// actionPerformed.
		getWizard().getCancelButton().setEnabled(true);
		getWizard().getCancelButton().setText("Exit");
		getWizard().getCancelButton().addActionListener(this);
		getWizard().getNextButton().setEnabled(false);
		getWizard().getBackButton().setEnabled(false);
		setExecutionInProgress(false);
	}

	public void actionPerformed(ActionEvent e) {
		// Closes the wizard with status 0, then ends the JVM with status 0.
		getWizard().exitWizard(0);
		System.exit(0);
	}

	public String getTaskOutputText() {
		// Returns null when the output area has not been created.
		return taskOutput == null ? null : taskOutput.getText();
	}

	public void installationCancelled() {

	}

	public void installationComplete() {
	}

	public void installationFailure(String description) {
		currentTaskLabel.setText(bundle.getString("ProgressPanel.JobFailed"));
		// The log area is replaced, not appended to, with the JES output collected in
		// allJESOutput.
		taskOutput.setText(AssembleMVSJobcode.allJESOutput.toString());
		_installationFailed = true;
		
		getWizard().getCancelButton().setEnabled(true);
		getWizard().getCancelButton().setText("Exit");
		getWizard().getCancelButton().addActionListener(this);
		
		
	}
}
