/*
 * Builds the last wizard page, an HTML summary of what a hot-fix install or uninstall did. As an
 * installation listener it records entries for each altSku in lists that dataEntryForAltSku
 * creates on first use. setupAction files entries whose unlocked destination is not writeable, and
 * progressCompleteAction files the entries actually added, changed, removed or backed up. Before
 * the page shows, preShowUpdates puts in the pane either the recorded failure message or
 * displayedText. displayedText lists each install's actual entries and uses vectorDifference to
 * list the expected entries missing from them. For MVS hot fixes it instead lists submitted job
 * statuses or promote instructions.
 */
package com.ralnoro.tools.installs.it.view;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.HotFixMain;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.InstallationContext;
import com.ralnoro.tools.installs.it.hotfix.HotFix;
import com.ralnoro.tools.installs.it.listener.InstallationCompletionListener;
import com.ralnoro.tools.installs.it.listener.InstallationProgressListener;
import com.ralnoro.tools.installs.it.listener.InstallationSetupListener;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WrapupPanel extends Panel implements WizardPanelIface,
		InstallationProgressListener, InstallationSetupListener,
		InstallationCompletionListener {
	private final SSNResource bundle = new SSNResource(WrapupPanel.class);
	private final JPanel m_panel = new JPanel(new GridBagLayout());
	private JEditorPane m_installInfo = null;
	/**
	 * Set by installationFailure. Once it is non-null, getHeader returns the failure header and
	 * preShowUpdates shows this message instead of the change summary.
	 */
	private String _failureMessage = null;
	/**
	 * Keys of the eight lists kept for each altSku. setupAction fills the expected add, change and
	 * remove lists, and progressCompleteAction fills the four ACTUAL_ lists.
	 */
	private static final String EXPECTED_ADDS = "expectedAdds";
	private static final String EXPECTED_REMOVES = "expectedRemoves";
	private static final String EXPECTED_CHANGES = "expectedChanges";
	private static final String EXPECTED_BACKUPS = "expectedBackups";
	private static final String ACTUAL_ADDS = "actualAdds";
	private static final String ACTUAL_REMOVES = "actualRemoves";
	private static final String ACTUAL_CHANGES = "actualChanges";
	private static final String ACTUAL_BACKUPS = "actualBackups";
	// Map from altSku to the expected/actual entry lists for that altSku
	protected Map<String, HashMap<String, Vector<EntryData>>> _installData;
	// Map of altSku to paragraph describing the install for that altSku
	protected Map<String, String> _installPresentation;
	/**
	 * Hot fixes keyed by name, used by dataEntryForAltSku to title an install's block. A later hot
	 * fix with the same name replaces an earlier one.
	 */
	private final Map<String, HotFix> hotfixAltSku = new HashMap<String, HotFix>();

	public WrapupPanel(Controller controller, Collection<HotFix> hotfixes) {
		super(controller, hotfixes);
		_installData = new HashMap<String, HashMap<String, Vector<EntryData>>>();
		_installPresentation = new HashMap<String, String>();
		for (final HotFix hf : hotfixes) {
			hotfixAltSku.put(hf.getName(), hf);
		}
		// layoutWidgets puts m_installInfo into the scroll pane, so initialize must create it
		// first.
		initialize();
		layoutWidgets();
	}

	public JPanel getPanel() {
		return m_panel;
	}

	public String getHeader() {
		if (getFailureMessage() == null) {
			return bundle.getString("WrapupPanel.Header.txt");
		}
		return bundle.getString("WrapupPanel.FailureHeader.txt");

	}

	public String getHeaderDesc() {
		return bundle.messageString("WrapupPanel.HeaderDesc.txt");
	}

	/**
	 * Returns the expected entries that actual does not contain (compared with equals through
	 * Vector.contains), in expected order, stopping once sizeDifference of them are collected. A
	 * zero or negative count never equals a size reached after an add, so the full difference is
	 * returned. Example: expected [a,b,c], actual [a] and count 2 give [b,c].
	 */
	public Vector<EntryData> vectorDifference(Vector<EntryData> expected,
			Vector<EntryData> actual, int sizeDifference) {
		Vector<EntryData> difference = new Vector<EntryData>();
		for (final EntryData entryData : expected) {
			if (!actual.contains(entryData)) {
				difference.add(entryData);
				if (difference.size() == sizeDifference) {
					break;
				}
			}
		}
		return difference;
	}

	public boolean validateData() {
		return true;
	}

	public boolean displayPanel() {
		return true;
	}

	public String getNextPanelID() {
		// last panel
		return null;
	}

	@Override
	public void preShowUpdates(Wizard wizardFramework) {
		// A recorded failure replaces the whole summary, so no per-install data is rendered after
		// a failure.
		if (getFailureMessage() != null) {
			m_installInfo.setText(getFailureMessage());
		} else {
			m_installInfo.setText(displayedText(wizardFramework));
		}
		// Moves the caret to the start so the scroll pane opens at the top of the text.
		m_installInfo.setCaretPosition(0);
		// This is the final page, so going back is disabled.
		wizardFramework.getBackButton().setEnabled(false);
	}

	public String displayedText(Wizard wizard) {
		// MVS hot fixes return from this branch, so the temp cleanup and the per-install summary
		// below are skipped for them.
		if (controller.isMvsMVAHotfix()) {
			// submitted jobs are listed with their status
			if (MvsextractTask.shouldSubmitJobs()) {
				final StringBuffer jobs = new StringBuffer("<html>");
				for (final String job : MvsextractTask.finalJobNames) {
					// Each line is the job name followed directly by its status from the job
					// status map.
					jobs.append(job + MvsextractTask.getJobStatus().get(job) + "<br>");
				}
				return jobs.append("</html>").toString();
			}
			return "<html>"
					+ bundle.messageString(
							"WrapupPanel.PromoteInstructions",
							MvsextractTask.UserParams.get("CNTLDSN")) + "</html>";
		}
		// A cleanup failure is only logged, and the summary is still built.
		try {
			HotFixMain.getInstance().cleanup();
		} catch (final Exception e) {
			log.error("Unable to clean up hot fix Temp directory due to exception");
			Controller.logStackTrace(e);
		}
		final StringBuffer fileChanges = new StringBuffer("<html>");
		// The set keeps the controller's order and drops repeated altSkus, so each install gets at
		// most one block.
		final Set<String> allInstalled = new LinkedHashSet<String>(getController().getAllInstallAltskus());
		// Add one block for each install's data...
		for (final String currentAltSku : allInstalled) {
			final InstallationContext context = getController().getInstallContexts().get(currentAltSku);
			// An install gets no block if it has an uninstallable reason or no presentation
			// paragraph.
			if (context.getUninstallableReason() == null) {
				if (_installPresentation.get(currentAltSku) != null) {
					// The instruction text comes from an "info" bundle looked up through a
					// DocClassLoader over the package directory.
					final DocClassLoader loader = new DocClassLoader(
							getController().getPackageDir());
					final SSNResource dynamicBundle = new SSNResource(
							"info", loader);
					fileChanges.append(_installPresentation.get(currentAltSku)
							+ "<br><br>");
					if (Controller.uninstall_mode) {
						fileChanges.append(dynamicBundle
								.getString("UninstallWrapupInstructions.txt"));
					} else { 
						fileChanges.append(dynamicBundle.getString("WrapupInstructions.txt"));
					}
					final HashMap<String, Vector<EntryData>> currentData = dataEntryForAltSku(currentAltSku);
					// The backup location warning appears only for installs that changed or
					// removed something, and never in uninstall mode.
					if (!Controller.uninstall_mode
							&& (currentData.get(ACTUAL_CHANGES).size() > 0 || currentData
									.get(ACTUAL_REMOVES).size() > 0)) {
						fileChanges.append("<br>"
								+ bundle.messageString(
										"WrapupPanel.BackupFileWarning", ((Controller) wizard
												.getController()).getProperty(
														currentAltSku,
														"BackupRoot")) + "<br>");
					}
					for (final EntryData entryData : currentData.get(ACTUAL_ADDS)) {
						fileChanges.append("<br>"
								+ bundle.getString("Common.Added") + " "
								+ entryData.getName());
					}
					// Lists the expected adds that are absent from the actual adds. The two lists
					// hold different entries, so their sizes say nothing about how many are missing.
					// vectorDifference is given no count, so every missing expected entry is
					// reported.
					int sizeDifference = currentData.get(EXPECTED_ADDS).size()
							- currentData.get(ACTUAL_ADDS).size();
					if (!currentData.get(EXPECTED_ADDS).isEmpty()) {
						final Vector<EntryData> diff = vectorDifference(
								currentData.get(EXPECTED_ADDS),
								currentData.get(ACTUAL_ADDS),
								0);
						for (final EntryData entryData : diff) {
							fileChanges.append("<br>"
									+ bundle.getString("WrapupPanel.UnableToAdd")
									+ " " + entryData.getName());
						}
					}
					for (final EntryData entryData : currentData.get(ACTUAL_BACKUPS)) {
						fileChanges.append("<br>"
								+ bundle.getString("Common.BackedUp") + " "
								+ entryData.getName());
					}
					// Missing backups are looked for only when the counts differ. With expected
					// [x,y] and actual [x], the difference is 1 and y is reported as not backed
					// up.
					sizeDifference = currentData.get(EXPECTED_BACKUPS).size()
							- currentData.get(ACTUAL_BACKUPS).size();
					if (sizeDifference != 0) {
						final Vector<EntryData> diff = vectorDifference(
								currentData.get(EXPECTED_BACKUPS),
								currentData.get(ACTUAL_BACKUPS),
								sizeDifference);
						for (final EntryData entryData : diff) {
							fileChanges.append("<br>"
									+ bundle.getString("WrapupPanel.UnableToBackup")
									+ " " + entryData.getName());
						}
					}
					for (final EntryData entryData : currentData.get(ACTUAL_CHANGES)) {
						final String type = entryData.getType();
						// Only files and directories are listed as changed
						if (type != null && type.equals(EntryData.FILE)) {
							fileChanges.append("<br>"
									+ bundle.getString("Common.Changed") + " "
									+ entryData.getName());
						} else if (type != null
								&& type.equals(EntryData.DIRECTORY)) {
							// Directories are listed by their destination
							fileChanges.append("<br>"
									+ bundle.getString("Common.Changed") + " "
									+ entryData.getDestination());
						}
					}
					// Same count check for changes. When both lists have the same size, no failed
					// change is reported.
					sizeDifference = currentData.get(EXPECTED_CHANGES).size()
							- currentData.get(ACTUAL_CHANGES).size();
					if (sizeDifference != 0) {
						final Vector<EntryData> diff = vectorDifference(
								currentData.get(EXPECTED_CHANGES),
								currentData.get(ACTUAL_CHANGES),
								sizeDifference);
						for (final EntryData entryData : diff) {
							fileChanges.append("<br>"
									+ bundle.getString("WrapupPanel.UnableToChange")
									+ " " + entryData.getName());
						}
					}
					for (final EntryData entryData : currentData.get(ACTUAL_REMOVES)) {
						fileChanges.append("<br>"
								+ bundle.getString("Common.Removed") + " "
								+ entryData.getName());
					}
					// Same count check for removals. When more entries were removed than expected,
					// the count is negative and every missing expected entry is reported.
					sizeDifference = currentData.get(EXPECTED_REMOVES).size()
							- currentData.get(ACTUAL_REMOVES).size();
					if (sizeDifference != 0) {
						final Vector<EntryData> diff = vectorDifference(
								currentData.get(EXPECTED_REMOVES),
								currentData.get(ACTUAL_REMOVES),
								sizeDifference);
						for (final EntryData entryData : diff) {
							fileChanges.append("<br>"
									+ bundle.getString("WrapupPanel.UnableToRemove")
									+ " " + entryData.getName());
						}
					}
					// Each install's block ends with a horizontal rule.
					fileChanges.append("<hr>");
				}
			}
		}
		fileChanges.append("</html>");
		return fileChanges.toString();
	}

	public boolean staticHeight() {
		return true;
	}

	public String getCancelMsg() {
		return null;
	}

	public JComponent initialFocus() {
		return null;
	}

	public void initializePanel() {
	}

	public void backEvent() {
	}

	private void initialize() {
		m_installInfo = new JEditorPane();
		// The listener makes links in the summary, such as the audit log link, open when clicked.
		m_installInfo.addHyperlinkListener(SwingView.logfileHyperlinkListener); // support
																				// hypertext
																				// logfile
		m_installInfo.setMinimumSize(new Dimension(500, 400));
		m_installInfo.setEditable(false);
		m_installInfo.setFocusable(false); // Don't accept focus
		// The HTML content type makes the <br>, <hr> and link markup built by displayedText render
		// as formatting.
		m_installInfo.setContentType("text/html");
	}

	private void layoutWidgets() {
		final GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;

		c.gridy = 0;
		c.insets = new Insets(0, 0, 0, 0);
		final JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(m_installInfo);
		// A preferred size smaller than the pane's 500x400 minimum, with BOTH fill and full
		// weights, lets the GridBag layout stretch the scroll pane to fill the panel.
		scroll.setPreferredSize(new Dimension(250, 300));
		m_panel.add(scroll, c);
	}

	public String getHelpTopic() {
		// Strips the package name and the following dot, so
		// com.ralnoro.tools.installs.it.view.WrapupPanel yields "WrapupPanel".
		return getClass().getName().substring(
				getClass().getPackage().getName().length() + 1,
				getClass().getName().length());
	}

	public void bytesMoved(long numBytes) {
		// not relevant for this panel, do nothing
	}

	public void progressCompleteAction(String action, EntryData metaData) {
		// Entries go into the lists of the controller's current altSku, that is, the install in
		// progress. The action must match one of the four strings exactly, and any other action is
		// ignored.
		final HashMap<String, Vector<EntryData>> currentEntry = dataEntryForAltSku(getController()
				.getAltSku());
		if (action.equals("Added")) {
			currentEntry.get(ACTUAL_ADDS).add(metaData);
		} else if (action.equals("Changed")) {
			currentEntry.get(ACTUAL_CHANGES).add(metaData);
		} else if (action.equals("Removed")) {
			currentEntry.get(ACTUAL_REMOVES).add(metaData);
		} else if (action.equals("Backed up")) {
			currentEntry.get(ACTUAL_BACKUPS).add(metaData);
		}
	}

	public void progressCompleteAction(String description) {
		// We are ignoring list based completion messages
	}

	public HashMap<String, Vector<EntryData>> dataEntryForAltSku(String altSku) {
		HashMap<String, Vector<EntryData>> retval = _installData
				.get(altSku);
		// Lists are created on first request, so callers can always call get on any of the eight
		// keys without a null check.
		if (retval == null) {
			retval = new HashMap<String, Vector<EntryData>>();
			retval.put(EXPECTED_CHANGES, new Vector<EntryData>());
			retval.put(EXPECTED_ADDS, new Vector<EntryData>());
			retval.put(EXPECTED_REMOVES, new Vector<EntryData>());
			retval.put(EXPECTED_BACKUPS, new Vector<EntryData>());
			retval.put(ACTUAL_ADDS, new Vector<EntryData>());
			retval.put(ACTUAL_REMOVES, new Vector<EntryData>());
			retval.put(ACTUAL_CHANGES, new Vector<EntryData>());
			retval.put(ACTUAL_BACKUPS, new Vector<EntryData>());
			// The new lists and the presentation paragraph are stored under the controller's
			// current altSku. The paragraph is the formatted hot-fix name followed by the audit
			// log link.
			_installData.put(getController().getAltSku(), retval);
			_installPresentation
					.put(getController().getAltSku(),
							generateFormattedName(hotfixAltSku.get(getController()
									.getAltSku()))
									+ "<BR><BR>"
									+ bundle.messageString("ChangeSummaryPanel.AuditFile")
									+ ": "
									+ getController().getAuditLogger()
											.postExecutionLogLink());
		}
		return retval;
	}

	public void setupAction(String action, EntryData metaData) {

		// Throws an unrecoverable InstallException naming the missing library when the disk-info
		// JNI library is not loaded. On Windows the SASWin library is checked the same way.
		if (!JNIUtils
				.libraryLoaded(JNIUtils.JNI_LIB_BASE, DiskInfoAPI.libNames)) {
			final String missingLib = JNIUtils
					.getJniLib(DiskInfoAPI.libNames);
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
					getBundle().messageString(
							"InstallationTask.MissingJNILib", missingLib),
					"Unable to load library:  " + missingLib, null);
		}

		if (TaskHelper.isWindows()) {
			if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE,
					SASWinAPI.libNames)) {
				final String missingLib = JNIUtils
						.getJniLib(SASWinAPI.libNames);
				throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null,
						getBundle().messageString(
								"InstallationTask.MissingJNILib", missingLib),
						"Unable to load library:  " + missingLib, null);
			}
		}

		boolean destinationLocked = false;
		// On OpenVMS the lock check is skipped, so destinationLocked stays false and only
		// writeability decides.
		if (TaskHelper.getOS() != TaskHelper.OS_OPENVMS)
			destinationLocked = metaData.destinationLocked();
		// An entry whose unlocked destination is not writeable is expected to fail
		if (!destinationLocked && !metaData.destinationWriteable()) {
			final HashMap<String, Vector<EntryData>> currentEntry = dataEntryForAltSku(getController()
					.getAltSku());
			if (action.equals("Added")) {
				currentEntry.get(EXPECTED_ADDS).add(metaData);
			} else if (action.equals("Changed")) {
				currentEntry.get(EXPECTED_CHANGES).add(metaData);
			} else if (action.equals("Removed")) {
				currentEntry.get(EXPECTED_REMOVES).add(metaData);
			}
		}
	}

	public void setupAction(String description) {
		// we are ignoring list based actions
	}

	/**
	 * Only stores the description. It takes effect the next time the header or page text is built.
	 */
	public void installationFailure(String description) {
		setFailureMessage(description);
	}

	public String getFailureMessage() {
		return _failureMessage;
	}

	public void setFailureMessage(String failureMessage) {
		_failureMessage = failureMessage;
	}

	public void progressBeginningAction(String action, EntryData metaData) {
		// not used by this panel
	}

	public void progressBeginningAction(String description) {
		// not used by this panel
	}

	public void progressFailedAction(String action, EntryData metaData) {
		// not used by this panel
	}

	public boolean onCancel() {
		return true;
	}

	public void installStartedAction() {
	}

	public void installCompletedAction() {
	}

	public void taskStartedAction(InstallationTask task) {
	}

	public void cancelCancelled() {
	}

	public void installationCancelled() {
	}

	public void installationComplete() {
		// ignored
	}
}
