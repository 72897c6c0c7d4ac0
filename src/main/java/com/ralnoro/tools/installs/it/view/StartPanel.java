/*
 * The wizard's opening panel, which lists the hot fixes about to be installed, or uninstalled in
 * uninstall mode, in a scrollable read-only HTML view. The list is built once, in the constructor,
 * and the panel always continues to the batch FTP info panel.
 */
package com.ralnoro.tools.installs.it.view;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.hotfix.HotFix;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class StartPanel extends Panel implements WizardPanelIface {

  /**
   * Panel widget
   */
  private final JPanel m_panel = new JPanel(new GridBagLayout());

  public StartPanel(Controller controller, Collection<HotFix> hotfixes) {
    super(controller, hotfixes);
    initialize();
  }

  @Override
  public JPanel getPanel() {
    return m_panel;
  }

  @Override
  public String getHeader() {
    if (Controller.uninstall_mode) return bundle.getString("StartPanel.UninstallHeader.txt");
    else return bundle.getString("StartPanel.Header.txt");
  }

  @Override
  public String getHeaderDesc() {
    if (Controller.uninstall_mode) return bundle.getString("StartPanel.UninstallHeaderDesc.txt");
    else return bundle.getString("StartPanel.HeaderDesc.txt");
  }

  @Override
  public boolean validateData() {
    return true;
  }

  @Override
  public boolean displayPanel() {
    return true;
  } // displayPanel

  /**
   * Always returns the same ID, whatever the mode or the hot fixes.
   */
  @Override
  public String getNextPanelID() {
    // Continues to the change summary page, through the batch FTP page when that is displayed.
    return Kit.BATCH_FTP_INFO_PANEL;
  }

  @Override
  public void preShowUpdates(Wizard wizardFramework) {
  } // preShowUpdates

  @Override
  public boolean staticHeight() {
    return true;
  }

  @Override
  public String getCancelMsg() {
    return null;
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
  } // backEvent

  /**
   * Initialize all widgets
   */
  private void initialize() {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;

    c.gridy = 0;

    StringBuilder summary = new StringBuilder();
    // Each hot fix adds one line of its formatted name, in the order of the collection, followed
    // by a line break.
    for (HotFix hf : hotfixes) {
      summary.append(generateFormattedName(hf)).append("<br/>");
    }
    
    JEditorPane m_installInfo = new JEditorPane();
    m_installInfo.setContentType("text/html");
    m_installInfo.setEditable(false);
    // Any closing html tags in the names are removed, so only the outer wrapper closes the
    // document; "</+html>" also matches forms with repeated slashes such as "<//html>".
    m_installInfo.setText("<html>" + summary.toString().replaceAll("</+html>", "") + "</html>");
    m_installInfo.setAutoscrolls(true);
    
    c.insets = new Insets(0, 0, 5, 0);
    JScrollPane scrollPane = new JScrollPane(m_installInfo);
    scrollPane.setPreferredSize(new Dimension(250, 300));
    m_panel.add(scrollPane, c);
  }

  @Override
  public String getHelpTopic() {
    // Removes the package name and its dot from the class name, giving "StartPanel".
    return this.getClass().getName().substring(this.getClass().getPackage().getName().length() + 1, this.getClass().getName().length());
  }

  @Override
  public boolean onCancel() {
    // Returns true, unlike ProgressPanel, because nothing is running yet on this panel and there
    // is nothing to wind down.
    return true;
  }

  @Override
  public void cancelCancelled() {
  }
  
}
