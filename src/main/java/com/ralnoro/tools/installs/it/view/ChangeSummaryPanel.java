package com.ralnoro.tools.installs.it.view;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallationContext;
import com.ralnoro.tools.installs.it.hotfix.HotFix;
import com.ralnoro.tools.installs.it.listener.InstallationSetupListener;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Second wizard page. The first time it is shown it sets the controller up for each hot fix with
 * that hot fix's arguments and runs its pre-execution audit; it then lists, per hot fix, the files
 * that will be added, changed, backed up and removed, the other changes, and the files that are
 * locked or can't be written, which keep the wizard from going on.
 */
public class ChangeSummaryPanel extends Panel implements WizardPanelIface, InstallationSetupListener
{
    private static final String[] ACTIONS = { "Added", "Changed", "Backed up", "Removed" };
    private static final String[] INTROS = { "ChangeSummaryPanel.FileAddIntro", "ChangeSummaryPanel.FileChangeIntro",
                                             "ChangeSummaryPanel.BackupFileIntro", "ChangeSummaryPanel.FileRemoveIntro" };

    private final SSNResource bundle = new SSNResource(ChangeSummaryPanel.class);
    private final JPanel m_panel = new JPanel(new GridBagLayout());
    private final JEditorPane m_installInfo = new JEditorPane();
    private final Map<HotFix, List<String>> hotfixArgs;

    /** The entries the audit of the current hot fix reports, by action; "Locked" and "Unwriteable" too. */
    private Map<String, List<EntryData>> entries;
    private StringBuilder nonFileChanges;
    private boolean blocked = false;
    /** Set when at least one hot fix is to be installed. */
    private boolean installable = false;

    public ChangeSummaryPanel(Controller controller, Map<HotFix, List<String>> hotfixArgs)
    {
        super(controller, hotfixArgs.keySet());
        this.hotfixArgs = hotfixArgs;
        m_installInfo.setContentType("text/html");
        m_installInfo.setEditable(false);
        m_installInfo.addHyperlinkListener(SwingView.logfileHyperlinkListener);
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        JScrollPane scroll = new JScrollPane(m_installInfo);
        scroll.setPreferredSize(new Dimension(250, 300));
        m_panel.add(scroll, c);
    }

    public JPanel getPanel()
    {
        return m_panel;
    }

    public String getHeader()
    {
        return bundle.getString("ChangeSummaryPanel.Header.txt");
    }

    public String getHeaderDesc()
    {
        return bundle.getString("ChangeSummaryPanel.HeaderDesc.txt");
    }

    /**
     * Sets up and audits every hot fix and fills the page.
     */
    public void initializePanel()
    {
        StringBuilder summary = new StringBuilder("<html>");
        boolean changes = false;
        for (Map.Entry<HotFix, List<String>> hotfix : hotfixArgs.entrySet()) {
            entries = new LinkedHashMap<String, List<EntryData>>();
            nonFileChanges = new StringBuilder();
            summary.append("<b>").append(generateFormattedName(hotfix.getKey())).append("</b><br>");
            String failure = null;
            try {
                List<String> args = hotfix.getValue();
                getController().setupInstallationForArgs(args.toArray(new String[args.size()]));
                InstallationContext context = getController().getCurrentContext();
                if (context.getUninstallableReason() != null) {
                    summary.append(context.getUninstallableReason()).append("<hr>");
                    continue;
                }
                if (getController().runPreExecute() != 0) {
                    failure = bundle.messageString("ChangeSummaryPanel.PreExecuteError");
                }
            } catch (Exception e) {
                log.error("Setup of " + hotfix.getKey() + " failed", e);
                failure = bundle.messageString("ChangeSummaryPanel.PreExecuteError") + " " + e.getMessage();
            }
            if (failure != null) {
                blocked = true;
                summary.append(failure).append("<hr>");
                continue;
            }
            installable = true;
            if (getController().getAuditLogger() != null) {
                summary.append(bundle.messageString("ChangeSummaryPanel.AuditFile")).append(": ")
                       .append(getController().getAuditLogger().preExecutionLogLink()).append("<br>");
            }
            int blocking = size("Locked") + size("Unwriteable");
            blocked |= blocking > 0;
            changes |= blocking == 0 && (size("Added") + size("Changed") + size("Removed") > 0 || nonFileChanges.length() > 0);
            summary.append(fileDisplay("Locked", bundle.messageString("ChangeSummaryPanel.LockedFiles")));
            summary.append(fileDisplay("Unwriteable", bundle.messageString("ChangeSummaryPanel.UnwriteableFiles")));
            for (int i = 0; i < ACTIONS.length; i++) {
                summary.append(fileDisplay(ACTIONS[i], bundle.messageString(INTROS[i])));
            }
            summary.append(nonFileChanges).append("<hr>");
        }
        if (!changes && !blocked) {
            summary.append(bundle.messageString("ChangeSummaryPanel.NoChangesNeeded"));
        }
        m_installInfo.setText(summary.append("</html>").toString());
        m_installInfo.setCaretPosition(0);
    }

    /**
     * Going on is allowed only when a hot fix is to be installed, every hot fix was audited and
     * nothing is locked or read-only.
     */
    public boolean validateData()
    {
        return installable && !blocked;
    }

    public boolean displayPanel()
    {
        return true;
    }

    public String getNextPanelID()
    {
        return Kit.PROGRESS_PANEL;
    }

    public void preShowUpdates(Wizard wizardFramework)
    {
        wizardFramework.getNextButton().setEnabled(validateData());
    }

    public boolean staticHeight()
    {
        return true;
    }

    public String getCancelMsg()
    {
        return null;
    }

    public JComponent initialFocus()
    {
        return null;
    }

    public void backEvent()
    {
    }

    public String getHelpTopic()
    {
        return getClass().getSimpleName();
    }

    /** Nothing has been changed yet, so the wizard may end. */
    public boolean onCancel()
    {
        return true;
    }

    public void cancelCancelled()
    {
    }

    public void setupAction(String action, EntryData metaData)
    {
        if (entries == null || metaData == null) {
            return;
        }
        // A locked file is only listed as locked; an unwriteable one only as unwriteable.
        if (TaskHelper.getOS() != TaskHelper.OS_OPENVMS && metaData.destinationLocked()) {
            action = "Locked";
        } else if (!metaData.destinationWriteable()) {
            action = "Unwriteable";
        }
        List<EntryData> list = entries.get(action);
        if (list == null) {
            list = new ArrayList<EntryData>();
            entries.put(action, list);
        }
        list.add(metaData);
    }

    public void setupAction(String description)
    {
        if (nonFileChanges != null && nonFileChanges.indexOf(description) < 0) {
            nonFileChanges.append("<br>").append(description).append("<br>");
        }
    }

    private int size(String action)
    {
        return entries.containsKey(action) ? entries.get(action).size() : 0;
    }

    /**
     * The entries of one action as a sorted list of paths with their sizes, after the intro; ""
     * when there are none.
     */
    private String fileDisplay(String action, String intro)
    {
        List<EntryData> list = entries.get(action);
        if (list == null || list.isEmpty()) {
            return "";
        }
        Collections.sort(list);
        StringBuilder text = new StringBuilder(intro).append("<ul>");
        NumberFormat format = NumberFormat.getIntegerInstance();
        for (EntryData data : list) {
            text.append("<li>").append(data.getDestination() != null ? data.getDestination().getPath() : data.getName());
            if (data.getSize() != null) {
                text.append(" (").append(format.format(data.getSize())).append(" bytes)");
            }
            text.append("</li>");
        }
        return text.append("</ul>").toString();
    }
}
