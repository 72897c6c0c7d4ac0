package com.ralnoro.tools.testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Finds and clicks buttons by their text in the windows a program shows, as a user would; for the
 * drivers that the GUI tests start under Xvfb.
 */
public final class SwingButtons {

    private SwingButtons() {
    }

    /**
     * Clicks the enabled button with this text once one shows, polling every 100 ms up to
     * {@code tries} times; exits the JVM with code 2 when none comes (or it stays disabled).
     */
    public static void click(String text, int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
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

    /** The first button with this text in the container, depth first, or null. */
    public static AbstractButton find(Container c, String text) {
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
