package com.ralnoro.tools.maint.mit.view;

/**
 * A page of the maintenance tool's {@link Wizard}: a page of the install tool's wizard frame that
 * is handed the maintenance tool's wizard before it is shown.
 */
public interface WizardPanelIface extends com.ralnoro.tools.installs.it.view.WizardPanelIface
{
    /** Called each time, just before the page is shown. */
    public void preShowUpdates(Wizard wizardFramework);

    /** The frame calls this one; the maintenance tool's pages are only shown in its {@link Wizard}. */
    public default void preShowUpdates(com.ralnoro.tools.installs.it.view.Wizard wizardFramework)
    {
        preShowUpdates((Wizard) wizardFramework);
    }
}
