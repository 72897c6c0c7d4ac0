/*
 * Audits each build file of an install by having the controller simulate it, then shows the result
 * as an HTML wizard page listing files to add, back up, remove or change, files that block the
 * install, non-file changes and, on MVS, the jobs to be submitted. refreshViaPreExecute drives the
 * audit: for each build file it resets the per-build lists, which setupAction fills alongside
 * running totals, and it stores HTML segments by id that flushPanelText appends to the summary one
 * build file at a time. validateData and getNextPanelID read the totals to decide whether the
 * wizard stays here for a retry, moves to the progress panel or returns null, and preShowUpdates
 * relabels the Next button and puts the summary into the pane. When maintenance is already
 * recorded, an uninstall link read from uninstall.xml is shown instead of the audit; clicking it
 * runs the uninstaller on a ProcessThread, which swaps the link for a completion message once the
 * rollback entry is gone.
 */
package com.ralnoro.tools.maint.mit.view;

import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.MITController;
import com.ralnoro.tools.maint.mit.Utils;
import com.ralnoro.tools.maint.mit.listener.InstallationSetupListener;
import com.ralnoro.tools.maint.mit.tasks.AssembleMVSJobcode;
import com.ralnoro.tools.maint.mit.tasks.EntryData;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Acts as a wizard step, as the receiver of setup actions through the two setupAction methods, and
 * as the item listener that maps the auto-submit checkbox onto the zos.job.submit install
 * property.
 */
public class ChangeSummaryPanel implements WizardPanelIface, InstallationSetupListener, ItemListener {

    /**
     * Segment ids for putPanelText; a segment's place in the summary follows the order in which
     * its id was first put, not the order of these constants.
     */
    private static final String HTMLEND = "HTMLEND";
    private static final String MVSJOBS = "MVSJOBS";
    private static final String NOCHANGES = "NOCHANGES";
    private static final String NONFILECHANGES = "NONFILECHANGES";
    private static final String CHANGEDFILES = "CHANGEDFILES";
    private static final String REMOVEFILES = "REMOVEFILES";
    private static final String BACKUPFILES = "BACKUPFILES";
    private static final String ADDFILES = "ADDFILES";
    private static final String UNWRITEABLEFILES = "UNWRITEABLEFILES";
    private static final String LOCKEDFILES = "LOCKEDFILES";
    private static final String REMOVALNOTALLOWED = "REMOVALNOTALLOWED";
    private static final String VERSIONCHECKSKIPPEDBREAK = "VERSIONCHECKSKIPPEDBREAK";
    private static final String ALWAYSOVERWRITE = "ALWAYSOVERWRITE";
    private static final String VERSIONCHECKSKIPPED = "VERSIONCHECKSKIPPED";
    private static final String DIVIDER = "DIVIDER";
    private static final String AUDITLINK = "AUDITLINK";
    private static final String VERSION = "VERSION";
    private static final String MVSSUMMARY = "MVSSUMMARY";
    private static final String HTMLSTART = "HTMLSTART";
    private static final String INAPPLICABLEINSTALL = "INAPPLICABLEINSTALL";

    /**
     * Ids in display order; ids past the mark are dropped once flushed, so putting one again later
     * re-adds it at the end.
     */
    private LinkedList<String> panelIdentifiers = new LinkedList<String>();
    /**
     * Latest text per id; entries remain after their id leaves the order list, but only listed ids
     * are ever flushed.
     */
    private Map<String, String> panelText = new HashMap<String, String>();
    /**
     * Last id present at the first flush of an audit; segments up to and including it are written
     * once, and later flushes append only ids after it. Reset to null at the start of every audit.
     */
    private String panelMark;

    
    /**
     * Set once in the constructor: true on MVS when the controller reports a hotfix; validateData
     * then copies the checkbox state into zos.job.submit.
     */
    protected boolean _mvsHotfix = false;

    /*
     * Runs an uninstaller in the background and, once it has finished, replaces
     * its launch link in the summary with a completion message.
     */
    public class ProcessThread extends Thread {

        /**
         * Launch command from uninstall.xml; null when the clicked link had no stored launcher, in
         * which case nothing is executed.
         */
        public String commandLine;

        /**
         * The rollback XPath the link was built from; used both to recheck uninstall.xml and to
         * rebuild the exact link markup that is replaced.
         */
        public String xpath;

        public void run() {
            try {
                if (commandLine != null && xpath != null) {
                    Process process = null;
                    try {                        
                        // On OpenVMS the command is written into a generated DCL command file and
                        // that file is executed instead.
                        if (TaskHelper.getOS() == TaskHelper.OS_OPENVMS) {
                            commandLine = generateVMSComFile(commandLine);
                        }
                        // Runtime.exec(String) splits the command on whitespace and does not treat
                        // quotes specially.
                        process = Runtime.getRuntime().exec(commandLine);
                    } catch (IOException e) {
                        // Retry with the unescaped double quotes stripped
                        commandLine = commandLine.replaceAll("(?<!\\\\)\"", "");
                        // For example, "/opt/jre/bin/java" -jar u.jar becomes /opt/jre/bin/java
                        // -jar u.jar, while a quote preceded by a backslash stays; an IOException
                        // on this second attempt goes to the outer catch.
                        process = Runtime.getRuntime().exec(commandLine);
                    }
                    try {
                        BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(process
                                .getInputStream()));
                        final BufferedReader errStreamReader = new BufferedReader(
                                new InputStreamReader(process.getErrorStream()));
                        // Standard error is read on its own thread while standard output is read
                        // here, so neither pipe can fill and stall the process.
                        Thread errThread = new Thread() {
                            public void run() {
                                try {
                                    String errLine;
                                    while ((errLine = errStreamReader.readLine()) != null) {
                                        System.err.println(errLine);
                                    }
                                } catch (IOException g) {
                                    g.printStackTrace();
                                }
                            }
                        };
                        errThread.start();
                        String line;
                        while ((line = inputStreamReader.readLine()) != null) {
                            log.debug("uninstaller: " + " " + line);
                        }
                        // Waits for the error reader to drain before waiting on the process, so
                        // error output is fully printed before the streams are closed below.
                        errThread.join();
                        process.waitFor();
                    } catch (IOException g) {
                        g.printStackTrace();
                    } finally {
                        // All three pipes are closed whether or not reading failed.
                        process.getInputStream().close();
                        process.getErrorStream().close();
                        process.getOutputStream().close();
                    }
                }

            } catch (Exception ex) {
                // Any failure, including the IllegalStateException from generateVMSComFile, is
                // only logged; the completion check below still runs.
                log.debug("The following exception was thrown while trying to resolve the uninstall path for a hotfix:  " + ex);
                ex.printStackTrace();
            }
            //check to see if the uninstall ran to completion by looking for the launch link fragment
            if (!uninstallExistsForXPath(xpath, false)) {
                // Reached when the rollback entry is no longer in uninstall.xml or the file cannot
                // be read; a still-present entry leaves the summary unchanged.
                StringBuilder summary = new StringBuilder(getSummary());
                final String link = createUninstallLink(xpath);
                // Searches for the exact markup createUninstallLink produced during the audit; if
                // the summary no longer contains it, idx is -1 and nothing changes.
                int idx = summary.indexOf(link);
                if (idx >= 0) {
                    final String uninstallComplete =
                        "<p>" + getBundle().messageString("ChangeSummaryPanel.UninstallComplete") + "</p><br>";
                    summary.replace(idx, idx + link.length(), uninstallComplete);
                    // Only the pane text is updated; the stored summary still holds the link, so
                    // the next preShowUpdates shows the link again.
                    getInstallInfo().setText(summary.toString());
                    getInstallInfo().setCaretPosition(0);
                }
            }
            // Re-enables the pane that the hyperlink listener disabled, on every path through run.
            getInstallInfo().setEnabled(true);
        }
    } // end of ProcessThread

    /**
     * Writes a DCL command file that sets up the JRE and runs the given java
     * command on VMS; returns the command that executes that file.
     */
    private String generateVMSComFile(String command) {
        // The returned command names the file written below in VMS form, while File is given the
        // Unix-style form.
        String cmd = "sys$scratch:mituninstall.com";
        File scriptFile = new File("/sys$scratch/mituninstall.com");
        try {
            PrintStream out = new PrintStream(new FileOutputStream(scriptFile));
            // DCL preamble: no verify echo, no abort on errors, and extended parsing so argument
            // case is kept.
            out.println("$ set nover");
            out.println("$ set noon");
            out.println("$ set proc/parse=extend");
            
            // Text before the first space, minus its first character, is taken as the java
            // executable and the rest as its arguments; a command with no space makes substring
            // throw.
            int optionIndex = command.indexOf(' ');
            
            // derive a search path for the JRE setup script from the java executable path
            String vmspath = Utils.UnixToVMSPath(command.substring(1, optionIndex));
            int lbracket = vmspath.indexOf("]");
            int lastdot = vmspath.lastIndexOf(".", lbracket);
            // For example, a converted path DKA0:[JRE.BIN]JAVA.EXE has ']' at 13 and the last '.'
            // before it at 9, giving DKA0:[JRE...]*_setup.com, a search of the JRE directory tree.
            // The path must hold ']' with a '.' before it, or substring throws.
            String searchpath = vmspath.substring(0,lastdot) + "...]*_setup.com";
                        
            // f$search with a wildcard returns the next match on each call, so the loop skips
            // matches whose name contains _cancel; an empty result means no setup script was found
            // and the procedure writes an error and exits.
            out.println("$ loop: ");
            out.println("$ foo = f$search(\"" + searchpath + "\")");
            out.println("$ if f$match(foo,\"*_cancel*\") .eqs. \"TRUE\" then goto loop");
            out.println("$ if foo .eqs. \"\" ");
            out.println("$ then");
            out.println("$    write sys$error \"Could not find jre setup script\"");
            out.println("$    exit 44");
            out.println("$ endif");
            // Runs the first acceptable match to set up the JRE definitions.
            out.println("$ @\'foo\'");            
            //now we have the jre definitions, run it
            
            out.println("$ DEFINE/nolog/process DECC$ARGV_PARSE_STYLE ENABLE");
            out.println("$ DEFINE/nolog/process DECC$EFS_CASE_PRESERVE ENABLE");
            out.println("$ DEFINE/nolog/process DECC$EFS_CHARSET ENABLE");
            out.println("$ define/nolog/process decc$stdio_ctx_eol ENABLE");
            out.println("$ define/nolog/process decc$disable_to_vms_logname_translation enable");
            out.println("$ define/nolog/process JAVA$FILE_OPEN_MODE 3");
            out.println("$ define/nolog/process java$filename_controls \"0\"");
            out.println("$ define/nolog/process JAVA$DELETE_ALL_VERSIONS true");

            // The argument text keeps its leading space, so the line reads "$ java" followed by
            // the original options.
            out.println("$ java " + command.substring(optionIndex));
            out.close();
        } catch (FileNotFoundException ex) {
            log.debug(ex.getMessage());
            // Failure to create the file becomes an unchecked exception, which ProcessThread.run
            // logs.
            throw new IllegalStateException(ex);
        }
        return cmd;
    }

    /**
     * This handles uninstall launches from the links shown in the summary
     */
    private HyperlinkListener uninstallerHyperlinkListener = new HyperlinkListener() {

        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                String description = e.getDescription();
                // Only hrefs built by createUninstallLink start with /productsbyhost; other links
                // are left to the log-file listener registered in initialize.
                if (description.startsWith("/productsbyhost")) {
                    // The href is the key under which uninstallExistsForXPath stored the launcher;
                    // an unknown key gives null and ProcessThread then runs nothing.
                    String launchCommand = uninstallLaunchers.get(description);
                    log.debug("launching uninstaller:\n" + launchCommand);
                    ProcessThread pt = new ProcessThread();
                    pt.commandLine = launchCommand;
                    pt.xpath = description;
                    // The pane stays disabled until ProcessThread.run finishes.
                    getInstallInfo().setEnabled(false);
                    //run; use thread so we don't block update to display
                    pt.start();
                }
            }
        }
    };

    private SSNResource bundle = new SSNResource(ChangeSummaryPanel.class);

    private JPanel _panel = new JPanel(new GridBagLayout());

    /**
     * Shows the HTML summary and carries the uninstall links.
     */
    private JEditorPane _installInfo = null;
    
    /**
     * HTML label shown above the summary, only for MVS installs whose jobs are set to auto-submit
     * when the panel is laid out.
     */
    private JEditorPane _mvsAutoSubmitLabel = null;
    
    /**
     * validateData reads its state into zos.job.submit for MVS hotfixes, and preShowUpdates sets
     * it from that property.
     */
    private JCheckBox _mvsAutoSubmitCheckBox = null;

    /**
     * Per-build-file lists, replaced with empty vectors before each build file is audited and
     * rendered under that build file.
     */
    protected Vector<EntryData> _adds;
    protected Vector<EntryData> _backups;
    protected Vector<EntryData> _removes;

    protected Vector<EntryData> _changes;

    protected Vector<EntryData> _lockedFiles;

    protected Vector<EntryData> _unwriteableFiles;

    /**
     * Totals over all build files of the last audit; setupAction adds to these and the per-build
     * lists together, and they decide whether the wizard can move on. Null until the first audit.
     */
    protected Vector<EntryData> _allAdds;
    protected Vector<EntryData> _allBackups;
    protected Vector<EntryData> _allRemoves;
    protected Vector<EntryData> _allChanges;
    protected Vector<EntryData> _allLockedFiles;
    protected Vector<EntryData> _allUnwriteableFiles;

    private MITController _controller;

    /**
     * HTML descriptions of non-file changes; replaced per build file, so after an audit it holds
     * the text of the last build file that reached it.
     */
    private StringBuffer _nonFileChangeSummary = new StringBuffer();

    /**
     * Set by preShowUpdates when files are blocked; makes validateData re-run the audit and
     * getNextPanelID stay on this panel once.
     */
    private boolean _refreshMode = false;

    /**
     * Index of the build file being audited; only refreshViaPreExecute advances it.
     */
    protected int _buildIndex;

    /**
     * Accumulated HTML for the pane, built up by flushPanelText.
     */
    protected String _summary = "";

    protected Logger log = Logger.getLogger(getClass().getName());

    /**
     * Launch commands keyed by the rollback XPath that also serves as the link href.
     */
    protected HashMap <String, String> uninstallLaunchers = new HashMap <String, String>();

    public ChangeSummaryPanel(MITController controller) {
        // The controller must be set first because the MVS hotfix flag and layoutWidgets read it;
        // layoutWidgets also places the pane made by initialize, so that order is fixed too.
        setController(controller);        
        _mvsHotfix = (TaskHelper.getOS() == TaskHelper.OS_MVS) && getController().isHotfix();
        initialize();
        layoutWidgets();
    }

    /*
     * This returns the graphical element that will be shown in the wizard
     * view.
     * @see com.ralnoro.tools.maint.mit.view.WizardPanelIface#getPanel()
     */
    public JPanel getPanel() {
        return _panel;
    }

    /*
     * This returns the name of the process step that this panel represents.
     * @see com.ralnoro.tools.maint.mit.view.WizardPanelIface#getHeader()
     */
    public String getHeader() {
        return bundle.getString("ChangeSummaryPanel.Header.txt");
    }

    public String getHeaderDesc() {
        return bundle.getString("ChangeSummaryPanel.HeaderDesc.txt");
    }

    /*
     * This initializes this panel for display.
     * @see com.ralnoro.tools.maint.mit.view.WizardPanelIface#initializePanel()
     */
    public void initializePanel() {
    }

    
    /*
     * The user has pressed cancel.
     * @see com.ralnoro.tools.maint.mit.view.WizardPanelIface#onCancel()
     */
    public boolean onCancel() {
        return true;
    }

    public String getCancelMsg() {
        return null;
    }

    public void cancelCancelled() {
        //intentionally empty
    }

    /*
     * Returns true if the user can continue with the install process from
     * this panel.
     * @see com.ralnoro.tools.maint.mit.view.WizardPanelIface#validateData()
     */
    public boolean validateData() {
        
        // For MVS hotfixes the checkbox decides automatic job submission, and the property is
        // rewritten on every Next.
        if (_mvsHotfix) {
            if (_mvsAutoSubmitCheckBox.isSelected()) {
                AssembleMVSJobcode.installProperties.setProperty("zos.job.submit", "true");
            }
            else {
                AssembleMVSJobcode.installProperties.setProperty("zos.job.submit", "false");
            }
        }        
        // In refresh mode, re-run the audit before checking for blocking files.
        if (isRefreshMode()) {
            if (!refreshViaPreExecute()) {
                return false;
            }
        }

        // Needs the totals from a prior audit; passes only when no build file reported a locked or
        // unwriteable destination.
        return (getAllLockedFiles().size() + getAllUnwriteableFiles().size()) == 0;
    }

    public boolean displayPanel() {
        return true;
    }

    /**
     * True for an MVS install that is not multi-platform.
     */
    public boolean mvsMVAInstall() {
        // Case-insensitive host check; any value of HostMultiPlatform, even an empty one, makes
        // this false.
        return "mvs".equalsIgnoreCase(getController().getProperty("host"))
            && getController().getProperty("HostMultiPlatform") == null;
    }
    
    /**
     * Generates the content that is shown by this panel.
     * @return True if the update was successful, false otherwise.
     */
    public boolean refreshViaPreExecute() {
        // Resets summary, segment store and mark so each audit starts from an empty summary whose
        // first segment is HTMLSTART.
        setSummary("");
        panelMark = null;
        panelIdentifiers.clear();
        panelText.clear();
        putPanelText(HTMLSTART, "<html>");

        // Totals are reset once per audit and accumulate across build files.
        setAllAdds(new Vector<EntryData>());
        setAllBackups(new Vector<EntryData>());
        setAllRemoves(new Vector<EntryData>());
        setAllChanges(new Vector<EntryData>());
        setAllLockedFiles(new Vector<EntryData>());
        setAllUnwriteableFiles(new Vector<EntryData>());

        // systemChanges: some build file changes the system; filesystemIssues: some build file has
        // blocked files; uninstallLinkDisplayed keeps the uninstall link to one per audit.
        boolean systemChanges = false;
        boolean filesystemIssues = false;
        boolean uninstallLinkDisplayed = false;

        /*
         * Simulate an install for each build.xml one at a time. preExecute()
         * ensures that the upcoming actions won't fail.
         */
        setBuildIndex(0);
        // The controller is switched by index below, so its current build file is always the one
        // at getBuildIndex.
        while (getBuildIndex() < getController().getBuildFiles().size()) {
        	//flush panel text for this iteration, anything added is for this loop run.
        	//preserve the ID order
        	flushPanelText();
            // Fresh per-build lists; setupAction fills them together with the totals.
            setAdds(new Vector<EntryData>());
            setBackups(new Vector<EntryData>());
            setRemoves(new Vector<EntryData>());
            setChanges(new Vector<EntryData>());
            setLockedFiles(new Vector<EntryData>());
            setUnwriteableFiles(new Vector<EntryData>());
            setNonFileChangeSummary(new StringBuffer());

            // Every break audit skips the audit link, file lists and divider for this build file
            // and goes straight to the next index.
            audit: {
                try {
                    getController().switchToBuildFileAtIndex(getBuildIndex());

                    // On MVS installs that are not multi-platform a build file gets no summary
                    // text; each applicable one that passes preExecute counts as a system change,
                    // and the job listing follows after the loop.
                    if (mvsMVAInstall()) {
                        // Skip build files that don't apply to this platform
                        if (getController().getInvalidBuildFileIndices().containsKey(getBuildIndex())) {
                            break audit;
                        }
                        if (!getController().preExecute()) {
                            // A failed simulation aborts the audit, leaving the summary with only
                            // the segments flushed so far.
                            return false;
                        }

                        systemChanges = true;
                        break audit;
                    }

                    // Check if it's designed to uninstall a matching maintenance level

                    putPanelText(VERSION, getController().getFormattedHeaderForCurrentInstall() + "<BR>");

                    // In uninstall mode the version and maintenance checks are passed over and the
                    // build file goes straight to the applicability check.
                    if (!MITController.uninstall_mode) {
                        if (getController().isMaintenanceVersionCheckingSkipped()) {
                            log
                            .debug("Version checking skipped with -skipversioncheck option... Skipping deployment registry checks for maintenance and hotfix versions");
                            putPanelText(VERSIONCHECKSKIPPED, "<BR>"
                                + bundle.messageString("ChangeSummaryPanel.VersionCheckSkipped") + "<BR>");
                            if (getController().alwaysOverwrite()) {
                                log.debug("File checks to be skipped with -alwaysoverwrite option");
                                putPanelText(ALWAYSOVERWRITE, bundle.messageString("ChangeSummaryPanel.AlwaysOverwrite")
                                    + "<BR>");
                            }
                            putPanelText(VERSIONCHECKSKIPPEDBREAK, "<BR>");
                        } else {
                            // When this maintenance is already recorded the build file is not
                            // simulated: a removal-not-allowed notice or the uninstall link is
                            // shown instead.
                            if (getController().getSASController().maintenanceAlreadyExists(true)) {

                                List<File> buildFiles = getController().getBuildFiles();
                                boolean everythingAllowsUninstall = true;
                                // Scans all build files, not only the current one: a single
                                // AllowUninstall of false, in any case, blocks removal for every
                                // build file.
                                for (File buildFile : buildFiles) {
                                    String allowUninstall = getController().getProperty(buildFile, "AllowUninstall");
                                    if ("false".equalsIgnoreCase(allowUninstall)) {
                                        everythingAllowsUninstall = false;
                                        break;
                                    }
                                }

                                if (!everythingAllowsUninstall) {
                                    putPanelText(REMOVALNOTALLOWED, bundle
                                        .messageString("ChangeSummaryPanel.RemovalNotAllowed")
                                        + "<br><br>");
                                    break audit;
                                } else {

                                    // Display the uninstall notice just once if there are mixed removeable build files.
                                    if (!uninstallLinkDisplayed) {
                                        // Controller properties are inserted as is; for example,
                                        // with RequiredMaintVersion unset the path contains
                                        // maintenance[@id=''] before the hotfix and rollback
                                        // steps.
                                        final String xpathString =
                                            "/productsbyhost/host[@id='" + getController().getProperty("Host")
                                                + "']/product[@twelveByte='"
                                                + getController().getProperty("12ByteCode") + "']/version[@id='"
                                                + getController().getProperty("RequiredProductVersion")
                                                + "']/maintenance[@id='"
                                                // without RequiredMaintVersion the hot fix is recorded under maintenance id=""
                                                + (getController().getProperty("RequiredMaintVersion") == null ? "" : getController().getProperty("RequiredMaintVersion"))
                                                + "']/hotfix[@id='"
                                                + getController().getProperty("HotFixVersion") + "']/rollback";
                                        log.debug("looking for uninstall command in InstallMisc/uninstall.xml at: "
                                            + xpathString);
                                        // After a link has been added, later build files only
                                        // skip; if the lookup fails, the next build file with
                                        // existing maintenance tries again.
                                        uninstallLinkDisplayed = uninstallExistsForXPath(xpathString, true);
                                    }

                                    break audit;
                                }
                            }
                        }
                    }

                    // If the build file doesn't apply, show the reason and skip it.

                    if (getController().getInvalidBuildFileIndices().containsKey(getBuildIndex())) {
                        // The map value is the reason text; this divider is added even for the
                        // last build file.
                        putPanelText(INAPPLICABLEINSTALL, getController().getInvalidBuildFileIndices().get(
                            new Integer(getBuildIndex()))
                            + "<br><br>");
                        putPanelText(DIVIDER,"<br><hr width=\"50%\"><br>");
                        break audit;
                    }

                    // Runs the simulated install for the current build file; only build files that
                    // get here report file lists.
                    if (!getController().preExecute()) {
                        return false;
                    }
                } catch (Exception e) {
                    // Any exception from the checks or the simulation is wrapped as an
                    // unrecoverable tool error carrying the localized message.
                    throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, getBundle().messageString(
                        "ChangeSummaryPanel.PreExecuteError"), "An error occurred during system audit", e);
                }

                putPanelText(AUDITLINK, getBundle().messageString("ChangeSummaryPanel.AuditFile") + ": "
                    + getController().getAuditLogger().preExecutionLogLink() + "<BR>");

                // Backups alone do not count as a change, and any blocked file keeps the build
                // file from counting: one add and no blocked files sets systemChanges, two adds
                // and one locked file sets only filesystemIssues.
                if ((getLockedFiles().size() + getUnwriteableFiles().size() == 0)
                    && (getAdds().size() + getRemoves().size() + getChanges().size() > 0)) {
                    systemChanges = true;
                }

                if ((getLockedFiles().size() + getUnwriteableFiles().size()) > 0) {
                    filesystemIssues = true;
                }

                // Sorting uses the natural order of EntryData, so EntryData must be Comparable.
                Collections.sort(getAdds());
                Collections.sort(getBackups());
                Collections.sort(getRemoves());
                Collections.sort(getChanges());
                Collections.sort(getLockedFiles());
                Collections.sort(getUnwriteableFiles());

                // Blocked files are listed first; each list contributes nothing when empty.
                putPanelText(LOCKEDFILES, fileDisplay(getLockedFiles(), bundle.messageString("ChangeSummaryPanel.LockedFiles")));
                putPanelText(UNWRITEABLEFILES, fileDisplay(getUnwriteableFiles(), bundle
                        .messageString("ChangeSummaryPanel.UnwriteableFiles")));
                // The leading newlines render only as whitespace, since the pane shows HTML.
                putPanelText(ADDFILES, fileDisplay(getAdds(), "\n\n" + bundle.messageString("ChangeSummaryPanel.FileAddIntro")));
                putPanelText(BACKUPFILES,
                        fileDisplay(getBackups(), "\n\n" + bundle.messageString("ChangeSummaryPanel.BackupFileIntro")));
                putPanelText(REMOVEFILES, fileDisplay(getRemoves(), "\n\n"
                        + bundle.messageString("ChangeSummaryPanel.FileRemoveIntro")));
                putPanelText(CHANGEDFILES, fileDisplay(getChanges(), "\n\n"
                        + bundle.messageString("ChangeSummaryPanel.FileChangeIntro")));
                putPanelText(NONFILECHANGES, getNonFileChangeSummary().toString());

                // Dividers separate build files, with none after the last; with three build files
                // they follow indices 0 and 1.
                if (getBuildIndex() < (getController().getBuildFiles().size() - 1)) {
                    putPanelText(DIVIDER,"<br><hr width=\"50%\"><br>");
                }
            }
            setBuildIndex(getBuildIndex() + 1);
        }

        // The no-changes message appears only when no build file changes anything and none has
        // blocked files.
        if (!systemChanges) {
            if (!filesystemIssues) {
                putPanelText(NOCHANGES,"<br><br>"
                    + bundle.messageString("ChangeSummaryPanel.NoChangesNeeded") + "<br><br>");
            }
            // Replaces an AUDITLINK not yet flushed, from the last build file, with empty text;
            // links flushed for earlier build files remain.
            putPanelText(AUDITLINK,"");
        }

        if (mvsMVAInstall()) {            
            AssembleMVSJobcode.assembleFinalJobForm();
            Vector<String> finalJobs = AssembleMVSJobcode.finalJobs;
            // The count adds one for the maker job, shown as Job 1; final jobs are numbered from
            // 2, so two final jobs give "3 jobs" numbered 1 to 3.
            putPanelText(MVSJOBS, finalJobs.size()+1 + " jobs will be submitted:<BR>");
            // replaceFirst takes a regex, so the dot in %SYSNAME. matches whatever single
            // character follows %SYSNAME; newlines become <br> for the HTML pane.
            String makerJobContent=AssembleMVSJobcode.getMakerJobContent().toString().
            	replaceAll("\n", "<br>").replaceFirst("%SYSNAME.", "Maint0");
            putPanelText(MVSJOBS + "0", "<HR>Job 1<HR>" + makerJobContent);
            log.debug("\nJob 0:\n" + makerJobContent);
            for (int i = 0; i < finalJobs.size(); i++) {
                // Each job gets its own id (MVSJOBS0, MVSJOBS2, MVSJOBS3, ...) so no job
                // overwrites another.
                putPanelText(MVSJOBS + (i + 2), "<HR>Job " + (i + 2) + "<HR>"
                		+ finalJobs.get(i).replaceAll("\n", "<br>").replaceFirst("%SYSNAME.", "Hotfix"+(i+2)));
                log.debug("\nJob " + (i + 2) + ":\n"
                        + finalJobs.get(i).replaceFirst("%SYSNAME.", "Hotfix"+(i+2)));
            }
        }
        // The final flush appends everything put after the mark, ending with HTMLEND; with no
        // build files this is the first flush and writes every segment.
        putPanelText(HTMLEND, "</html>");
        flushPanelText();
       
        return true;
    }

    /**
     * @param xpathString xpath string to query installMisc/uninstall.xml
     * @param updateSummary when true, the result is added to the panel summary
     * @return returns true the xpathString is found in the uninstall file
     */
    public boolean uninstallExistsForXPath(String xpathString, boolean updateSummary) {

        // Reads InstallMisc/uninstall.xml under the directory named by a system property; when it
        // is not a regular file the method returns false.
        File uninstallData = new File(new File(System.getProperty("SASHome"), "InstallMisc"), "uninstall.xml");
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setExpandEntityReferences(false);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = null;
            if (uninstallData.isFile()) {

                InputStream is = null;
                try {
                    is = new FileInputStream(uninstallData);
                    document = builder.parse(is);

                    XPathFactory factory = XPathFactory.newInstance();
                    XPath xPath = factory.newXPath();
                    Node row = null;
                    try {
                        // With NODE, evaluate returns null when nothing matches; getTextContent
                        // then throws, the outer catch swallows it and the method returns false.
                        row = (Node) xPath.evaluate(xpathString, document, XPathConstants.NODE);
                        String uninstallLaunchString = row.getTextContent();
                        // Adds -singleUninstall unless the controller reports a chained uninstall,
                        // stores the launcher under the XPath and puts the link under the fixed id
                        // UNINSTALLLAUNCHER, so a second put in the same build file replaces the
                        // first.
                        if (updateSummary) {
                            if (!getController().isChainedUninstall()) {
                                uninstallLaunchString += " -singleUninstall";
                            }
                            //add this item to the hashmap
                            uninstallLaunchers.put(xpathString, uninstallLaunchString);
                            putPanelText("UNINSTALLLAUNCHER", createUninstallLink(xpathString));
                        }
                        return true;
                    } catch (XPathExpressionException e) {
                        e.printStackTrace();
                    }

                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            // ignore any problems.
        }
        return false;
    }

    /**
     * The href is the raw XPath, which the hyperlink listener uses as key and ProcessThread
     * searches for, so this markup must come out identical on every call.
     */
    private String createUninstallLink(String xpath) {
        return "<a href=\"" + xpath + "\"><br>" + getBundle().messageString("ChangeSummaryPanel.Uninstall")
            + "</a><br><br>";
    }

    /*
     * Returns the ID of the panel that will be shown immediately after the
     * user clicks "Next" on this panel.
     * @see com.ralnoro.tools.maint.mit.view.WizardPanelIface#getNextPanelID()
     */
    public String getNextPanelID() {

        // Outside refresh mode an audit runs first if any total is still null, meaning no audit
        // has happened yet.
        if (isRefreshMode() == false) {
            if (getAllAdds() == null || getAllRemoves() == null || getAllBackups() == null || getAllChanges() == null
                || getAllUnwriteableFiles() == null || getAllLockedFiles() == null
                || getNonFileChangeSummary() == null) {

                if (!refreshViaPreExecute()) {
                    throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, getBundle().messageString(
                        "ChangeSummaryPanel.PreExecuteError"), "An error occurred during system audit", null);
                }
            }
        }

        // Nothing to add, back up, remove, change or report and nothing blocked: MVS hotfixes
        // still go to the progress panel, others get null.
        if (getAllAdds().size() + getAllBackups().size() + getAllRemoves().size() + getAllChanges().size()
            + getAllUnwriteableFiles().size() + getAllLockedFiles().size() == 0
            && getNonFileChangeSummary().length() == 0) {
            // MVS hotfixes always continue to the progress panel
            if (TaskHelper.getOS() == TaskHelper.OS_MVS && getController().isHotfix()) {
                return "progressPanel";
            }
            else {
                return null; // no changes needed, skip the progress panel
            }
        } else if (getAllUnwriteableFiles().size() + getAllLockedFiles().size() > 0 || isRefreshMode()) {
            //if RefreshMode we need to stay on Our panel            
            setRefreshMode(false);
            // Retry cycle: preShowUpdates sets refresh mode for blocked files, Next makes
            // validateData re-audit, and this branch returns to this panel while clearing the
            // flag.
            return "changeSummary";
        } else {
            return "progressPanel";
        }
    }

    public void preShowUpdates(Wizard wizardFramework) {
        JButton nextButton = wizardFramework.getNextButton();
        // Util derives the plain label, mnemonic and mnemonic index from mtxt.
        String mtxt = bundle.getString("ChangeSummaryPanel.Next.Default.txt");
        String nextTxt = Util.getLabelWithoutMnemonic(bundle.getString("Wizard.Next.txt"));
        boolean changeText = true;

        //locked or unwritable files can be remediated: enable retry button text
        if ((getAllLockedFiles().size() + getAllUnwriteableFiles().size()) > 0) {
            // Refresh mode makes the next Next re-run the audit in validateData.
            setRefreshMode(true);
            mtxt = bundle.getString("ChangeSummaryPanel.Next.Refresh.txt");
        } else {
            //Only relabel the button while it shows the standard Next text
            if (!nextTxt.equals(nextButton.getText())) {
                changeText = false;
            }
        }

        if (changeText) {
            nextButton.setText(Util.getLabelWithoutMnemonic(mtxt));
            nextButton.setMnemonic(Util.getDisplayedMnemonic(mtxt));
            nextButton.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(mtxt));

            // Resizes the button to fit the new label before the wizard re-lays its buttons.
            nextButton.setSize(new JButton(mtxt).getPreferredSize());
            wizardFramework.resizeButtons();

        }
        
        // Shows the summary from the last audit, including any uninstall link still in the stored
        // text.
        getInstallInfo().setText(getSummary());
        getInstallInfo().setCaretPosition(0);
        // The checkbox mirrors zos.job.submit and is checked only when the property is "true",
        // ignoring case.
        if (AssembleMVSJobcode.installProperties.getProperty("zos.job.submit") != null && AssembleMVSJobcode.installProperties.getProperty("zos.job.submit").equalsIgnoreCase("true")) {
            _mvsAutoSubmitCheckBox.setSelected(true);
        }
        else {
            _mvsAutoSubmitCheckBox.setSelected(false);            
        }
        
    }

    public JComponent initialFocus() {
        return null;
    }

    public void backEvent() {
        // intentionally empty
    }

    private void initialize() {

        setInstallInfo(new JEditorPane());
        // The uninstall listener reacts only to /productsbyhost links; the log-file listener gets
        // every link as well.
        getInstallInfo().addHyperlinkListener(uninstallerHyperlinkListener);
        getInstallInfo().addHyperlinkListener(SwingView.logfileHyperlinkListener);

        getInstallInfo().setEditable(false);
        getInstallInfo().setFocusable(true);
        // The HTML content type is needed for the summary markup and its links.
        getInstallInfo().setContentType("text/html");

        _mvsAutoSubmitLabel = new JEditorPane();
        _mvsAutoSubmitLabel.setEditable(false);
        _mvsAutoSubmitLabel.setContentType("text/html");
        _mvsAutoSubmitLabel.setText(getBundle().messageString("ChangeSummaryPanel.MVSSummary"));
        
        _mvsAutoSubmitCheckBox = new JCheckBox(getBundle().messageString("ChangeSummaryPanel.AutoSubmit"));        
    }
    
    /**
     * Deselecting writes false to zos.job.submit; any other state change writes true.
     */
    public void itemStateChanged(ItemEvent e) {

        if (e.getStateChange() == ItemEvent.DESELECTED) {
            AssembleMVSJobcode.installProperties.setProperty("zos.job.submit", "false");
        }
        else {
            AssembleMVSJobcode.installProperties.setProperty("zos.job.submit", "true");            
        }
    }
    

    private void layoutWidgets() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;

        c.gridy = 0;
        // The auto-submit label appears only if the property is already true when the panel is
        // built; either way such an MVS install moves the summary down to row 1.
        if (mvsMVAInstall()) {
            if ("true".equalsIgnoreCase(AssembleMVSJobcode.installProperties.getProperty("zos.job.submit"))) {
                c.fill = GridBagConstraints.HORIZONTAL;            
                getPanel().add(_mvsAutoSubmitLabel, c);
            }
            
            c.gridy++;            
        }
        // The scroll pane takes all extra height and fills its cell.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        JScrollPane scroll = new JScrollPane();
        scroll.getViewport().add(getInstallInfo());
        scroll.setMinimumSize(new Dimension(250, 250));
        getPanel().add(scroll, c);
    }

    /*
     * This identifies the help topic ID that should be shown for fields in
     * this panel.
     * @see com.ralnoro.tools.maint.mit.view.WizardPanelIface#getHelpTopic()
     */
    public String getHelpTopic() {
        // Strips the package name and its dot from the runtime class name, giving
        // ChangeSummaryPanel here and a subclass's own simple name otherwise.
        return getClass().getName().substring(getClass().getPackage().getName().length() + 1,
            getClass().getName().length());
    }

    /**
     * Files a simulated action into the per-build list and its total. A locked destination wins
     * over an unwriteable one, and both keep the entry out of the action lists; on OpenVMS no lock
     * test is made. A null entry skips both tests and is filed by action alone, and unknown action
     * strings are ignored.
     */
    public void setupAction(String action, EntryData metaData) {
        if (metaData != null) {
        	boolean destinationLocked = false;
        	if (TaskHelper.getOS() != TaskHelper.OS_OPENVMS) {
        		destinationLocked = metaData.destinationLocked();
        	}
            if (destinationLocked) {
                getLockedFiles().add(metaData);
                getAllLockedFiles().add(metaData);
                return;
            } else if (!metaData.destinationWriteable()) {
                getUnwriteableFiles().add(metaData);
                getAllUnwriteableFiles().add(metaData);
                return;
            }
        }
        if ((action.equals("Added"))) {
            getAdds().add(metaData);
            getAllAdds().add(metaData);
        } else if (action.equals("Changed")) {
            getChanges().add(metaData);
            getAllChanges().add(metaData);
        } else if (action.equals("Removed")) {
            getRemoves().add(metaData);
            getAllRemoves().add(metaData);
        } else if (action.equals("Backed up")) {
            getBackups().add(metaData);
            getAllBackups().add(metaData);
        }
    }

    public void setupAction(String description) {
        // Adds a description once per build file; the test is a substring search, so text already
        // contained in the buffer, even inside a longer description, is not added again.
        if (getNonFileChangeSummary().indexOf(description) < 0) {
            getNonFileChangeSummary().append("<BR>" + description + "<BR>");
        }
    }

    public Vector<EntryData> getLockedFiles() {
        return _lockedFiles;
    }

    public void setLockedFiles(Vector<EntryData> lockedFiles) {
        this._lockedFiles = lockedFiles;
    }

    public Vector<EntryData> getUnwriteableFiles() {
        return _unwriteableFiles;
    }

    public void setUnwriteableFiles(Vector<EntryData> unwriteableFiles) {
        this._unwriteableFiles = unwriteableFiles;
    }

    protected SSNResource getBundle() {
        return bundle;
    }

    protected void setBundle(SSNResource bundle) {
        this.bundle = bundle;
    }

    protected Vector<EntryData> getAdds() {
        return _adds;
    }

    protected void setAdds(Vector<EntryData> adds) {
        this._adds = adds;
    }

    protected Vector<EntryData> getRemoves() {
        return _removes;
    }

    protected void setRemoves(Vector<EntryData> removes) {
        this._removes = removes;
    }

    protected Vector<EntryData> getChanges() {
        return _changes;
    }

    protected void setChanges(Vector<EntryData> changes) {
        this._changes = changes;
    }

    protected Vector<EntryData> getAllAdds() {
        return _allAdds;
    }

    protected void setAllAdds(Vector<EntryData> allAdds) {
        this._allAdds = allAdds;
    }

    protected Vector<EntryData> getAllRemoves() {
        return _allRemoves;
    }

    protected void setAllRemoves(Vector<EntryData> allRemoves) {
        this._allRemoves = allRemoves;
    }

    protected Vector<EntryData> getAllChanges() {
        return _allChanges;
    }

    protected void setAllChanges(Vector<EntryData> allChanges) {
        this._allChanges = allChanges;
    }

    protected Vector<EntryData> getAllLockedFiles() {
        return _allLockedFiles;
    }

    protected void setAllLockedFiles(Vector<EntryData> allLockedFiles) {
        this._allLockedFiles = allLockedFiles;
    }

    protected Vector<EntryData> getAllUnwriteableFiles() {
        return _allUnwriteableFiles;
    }

    protected void setAllUnwriteableFiles(Vector<EntryData> allUnwriteableFiles) {
        this._allUnwriteableFiles = allUnwriteableFiles;
    }

    protected MITController getController() {
        return _controller;
    }

    protected void setController(MITController controller) {
        this._controller = controller;
    }

    protected StringBuffer getNonFileChangeSummary() {
        return _nonFileChangeSummary;
    }

    protected void setNonFileChangeSummary(StringBuffer nonFileChangeSummary) {
        this._nonFileChangeSummary = nonFileChangeSummary;
    }

    protected boolean isRefreshMode() {
        return _refreshMode;
    }

    protected void setRefreshMode(boolean refreshMode) {
        this._refreshMode = refreshMode;
    }

    protected JEditorPane getInstallInfo() {
        return _installInfo;
    }

    protected void setInstallInfo(JEditorPane installInfo) {
        this._installInfo = installInfo;
    }

    protected void setPanel(JPanel panel) {
        this._panel = panel;
    }

    protected int getBuildIndex() {
        return _buildIndex;
    }

    protected void setBuildIndex(int buildIndex) {
        this._buildIndex = buildIndex;
    }

    protected String getSummary() {
        return _summary;
    }

    protected void setSummary(String summary) {
        this._summary = summary;
    }

    /**
     * Renders the prefix and an HTML bullet list of canonical destination paths with sizes; an
     * empty list gives an empty string, so its heading is left out too.
     */
    public String fileDisplay(Vector<EntryData> metadata, String prefix) {
        if (metadata.size() == 0) {
            return "";
        } else {
            StringBuffer retval = new StringBuffer(prefix);
            retval.append("<ul>");
            for (EntryData data : metadata) {
                // Locale-grouped integers: a size of 1234567 shows as (1,234,567 bytes) in an
                // English locale.
                NumberFormat format = NumberFormat.getIntegerInstance();
                
                String size = "";
                // Size is left out when absent or the literal text null; any other value must
                // parse as a long or parsing throws.
                if (data.getValue("size") != null 
                		&& !data.getValue("size").equals("null")) {   
                	
                    size = " (" + format.format(new Long(data.getValue("size")).longValue()) + " bytes)";
                }
                String name = null;
                try {
                    name = data.getDestination().getCanonicalPath();
                } catch (IOException e) {
                    // A path that cannot be resolved aborts rendering with an unrecoverable system
                    // error naming the absolute path.
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, "Error resolving canonical path for "
                        + data.getDestination().getAbsolutePath(), getBundle().messageString(
                        "ChangeSummaryPanel.PathError", data.getDestination().getAbsolutePath()), e);
                }
                // Falls back to the entry's name value when no path was obtained.
                if (name == null) {
                    name = data.getValue("name");
                }

                retval.append("<li>" + name + size + "</li>");
            }
            retval.append("</ul>");
            return retval.toString();
        }
    }

    public Vector<EntryData> getBackups() {
        return _backups;
    }

    public void setBackups(Vector<EntryData> backups) {
        this._backups = backups;
    }

    public Vector<EntryData> getAllBackups() {
        return _allBackups;
    }

    public void setAllBackups(Vector<EntryData> allBackups) {
        this._allBackups = allBackups;
    }

    public boolean staticHeight() {
        return true;
    }
    
    /*
     * Holds panel text by id; ids keep the order in which they were first
     * added, so a segment can be replaced later without moving it.
     */
    private void putPanelText(String id, String text) {
        if (! panelIdentifiers.contains(id) ) {
            panelIdentifiers.add(id);
        }
        panelText.put(id, text);
    }
    
    /*
     * Appends the held text to the summary. The first flush appends every
     * segment and marks the last id; later flushes append only the segments
     * whose ids come after the mark and drop those ids from the order list.
     */
    private void flushPanelText() {
        StringBuffer text = new StringBuffer(getSummary()); 
        boolean markSeen = false;
        Iterator i =  panelIdentifiers.iterator();
        while (i.hasNext()) {
            String id = (String)i.next();
            String segment = panelText.get(id);
            // Null text is skipped; before a mark exists every segment is appended, afterwards
            // only ids after the mark.
            if (segment != null && (panelMark == null || markSeen)) {
                text.append(segment);
            }
            // past the mark this text has now been added, remove the id
            if (markSeen) {
                i.remove();
            }
            // The mark id itself is never appended again and stays in the list.
            if (panelMark != null && panelMark.equals(id)) {
                markSeen = true;
            }         
        }
        if (panelMark == null) {
            // getLast needs at least one id; when build files exist the first flush of an audit
            // follows the HTMLSTART put, so HTMLSTART becomes the mark.
            panelMark = panelIdentifiers.getLast();
        }
        setSummary(text.toString());
    }
}
