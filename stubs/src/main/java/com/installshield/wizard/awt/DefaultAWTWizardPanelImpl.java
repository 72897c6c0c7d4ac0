package com.installshield.wizard.awt;

import com.installshield.util.MnemonicString;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Panel;

/**
 * Stand-in for the wizard host (com.installshield): the AWT view of a panel, the panel's
 * description above a content pane that the view fills.
 */
public class DefaultAWTWizardPanelImpl extends Panel {
    private final Panel contentPane = new Panel();
    private final FlowLabel description = new FlowLabel();
    private WizardPanel panel;

    public DefaultAWTWizardPanelImpl() {
        setLayout(new BorderLayout(0, 8));
    }

    public WizardPanel getPanel() {
        return panel;
    }

    public void setPanel(WizardPanel panel) {
        this.panel = panel;
    }

    public void initialize(WizardBeanEvent event) {
        add(description, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
        propertyChanged("description");
    }

    public Container getContentPane() {
        return contentPane;
    }

    /** Called each time the panel is shown. */
    public void entering(WizardBeanEvent event) {
    }

    public void propertyChanged(String propertyName) {
        if (propertyName.equals("description")) {
            description.setText(MnemonicString.stripMn(resolveString(panel.getDescription())));
        }
    }

    public String resolveString(String text) {
        return panel.resolveString(text);
    }

    public void build(WizardBuilderSupport support) {
    }
}
