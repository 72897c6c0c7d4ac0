package com.ralnoro.tools.installs.it.view;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A page of the {@link Wizard}. The wizard asks the page for its widgets and texts, lets it check
 * its data before going on, and asks it for the id of the page that follows.
 */
public interface WizardPanelIface
{
    /** The widgets shown in the middle of the wizard. */
    public JPanel getPanel();

    /** The title shown above the page. */
    public String getHeader();

    /** The line shown under the title. */
    public String getHeaderDesc();

    /** Called on Next; false keeps the wizard on this page. */
    public boolean validateData();

    /** False skips this page on the way forward. */
    public boolean displayPanel();

    /** The id of the following page, null on the last one (Next then finishes the wizard). */
    public String getNextPanelID();

    /** Called each time, just before the page is shown. */
    public void preShowUpdates(Wizard wizardFramework);

    /** True when the page keeps the height of the wizard window. */
    public boolean staticHeight();

    /** A question asked before cancelling, or null to cancel without asking. */
    public String getCancelMsg();

    /** The component that gets the focus when the page is shown, or null. */
    public JComponent initialFocus();

    /** Called once, the first time the page is shown. */
    public void initializePanel();

    /** Called when the user leaves this page with Back. */
    public void backEvent();

    /** The help page of this page (see {@link KitHelp#setHelp(String)}). */
    public String getHelpTopic();

    /** The user cancelled; true lets the wizard end, false keeps it open. */
    public boolean onCancel();

    /** The user answered no to the question of {@link #getCancelMsg()}. */
    public void cancelCancelled();
}
