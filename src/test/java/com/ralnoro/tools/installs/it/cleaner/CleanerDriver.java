package com.ralnoro.tools.installs.it.cleaner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Starts the Cleaner as a user does and clicks as a user would: Run, then Yes in the confirmation,
 * then OK in the Done message. The Cleaner ends the JVM itself; exit code 2 means a button never came.
 */
public class CleanerDriver {

    public static void main(String[] args) throws Exception {
        Cleaner.main(args);
        click("Run");
        click(UIManager.getString("OptionPane.yesButtonText"));
        click(UIManager.getString("OptionPane.okButtonText"));
        Thread.sleep(20000);
        System.exit(3);
    }

    private static void click(String text) throws Exception {
        for (int i = 0; i < 200; i++) {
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
