package com.ralnoro.tools.installs.it;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Starts the hot fix wizard as a user does and clicks as a user would: Next on the start page,
 * Next on the summary, Next when the installation is done, then Finish. The wizard ends the JVM
 * itself; exit code 2 means a button never came (or stayed disabled).
 */
public class HotFixWizardDriver {

    public static void main(String[] args) throws Exception {
        HotFixMain.main(args);
        click("Next >");
        click("Next >");
        click("Next >");
        click("Finish");
        Thread.sleep(20000);
        System.exit(3);
    }

    private static void click(String text) throws Exception {
        for (int i = 0; i < 1200; i++) {
            for (Window w : Window.getWindows()) {
                AbstractButton b = w.isShowing() ? find(w, text) : null;
                if (b != null && b.isEnabled()) {
                    SwingUtilities.invokeAndWait(b::doClick);
                    return;
                }
            }
            Thread.sleep(100);
        }
        System.out.println("No button " + text);
        System.exit(2);
    }

    private static AbstractButton find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = find((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
