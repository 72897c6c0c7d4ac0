package com.ralnoro.tools.installs.it.zos;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.ralnoro.tools.installs.it.HotFixMain;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.util.SasPasswordString;

/**
 * Starts the hot fix wizard (HotFixMain, same arguments) and goes through it as a user does: Next on
 * the welcome page; on the batch FTP page Next with the fields empty, then with a mismatched
 * confirmation, then with host 127.0.0.1, user ibmuser and password secret; Next on the summary;
 * Next when the installation is done; Finish. It prints each warning, the logon kept for the FTP
 * submission and the wrap-up text. Exit code 2: a page or button never came.
 */
public class ZosWizardDriver {

    public static void main(String[] args) throws Exception {
        HotFixMain.main(args);
        click("Next >", true);
        List<JTextField> fields = fields();
        click("Next >", false);
        for (int i = 0; i < 4; i++) {
            warning();
        }
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("127.0.0.1");
            fields.get(1).setText("ibmuser");
            fields.get(2).setText("secret");
            fields.get(3).setText("secreX");
        });
        click("Next >", false);
        warning();
        SwingUtilities.invokeAndWait(() -> fields.get(3).setText("secret"));
        click("Next >", true);
        String password = MvsextractTask.installProperties.getProperty("zos.host.logon.password");
        System.out.println("logon " + MvsextractTask.installProperties.getProperty("zos.host.logon.host") + " "
                + MvsextractTask.installProperties.getProperty("zos.host.logon.user") + " " + password + " "
                + SasPasswordString.decode(password));
        click("Next >", true);
        click("Next >", true);
        AbstractButton finish = await("Finish");
        for (Window w : Window.getWindows()) {
            for (JEditorPane pane : find(w, JEditorPane.class)) {
                if (pane.isShowing()) {
                    System.out.println("wrap-up: " + pane.getDocument().getText(0, pane.getDocument().getLength()).trim());
                }
            }
        }
        SwingUtilities.invokeLater(finish::doClick);
        Thread.sleep(20000);
        System.exit(3);
    }

    /** The four fields of the batch FTP page, once it shows. */
    private static List<JTextField> fields() throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                List<JTextField> fields = find(w, JTextField.class);
                if (w.isShowing() && fields.size() == 4 && fields.get(3) instanceof JPasswordField && fields.get(3).isShowing()) {
                    return fields;
                }
            }
            Thread.sleep(100);
        }
        return fail("No batch FTP page");
    }

    /** Prints the warning that shows and presses its OK. */
    private static void warning() throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                List<JOptionPane> panes = find(w, JOptionPane.class);
                if (w instanceof JDialog && w.isShowing() && !panes.isEmpty()) {
                    System.out.println(((JDialog) w).getTitle() + ": " + panes.get(0).getMessage());
                    SwingUtilities.invokeLater(find(w, AbstractButton.class).get(0)::doClick);
                    while (w.isShowing()) {
                        Thread.sleep(50);
                    }
                    return;
                }
            }
            Thread.sleep(100);
        }
        fail("No warning");
    }

    /** Presses the enabled button; wait: until the press has been handled (no dialog may open then). */
    private static void click(String text, boolean wait) throws Exception {
        AbstractButton b = await(text);
        if (wait) {
            SwingUtilities.invokeAndWait(b::doClick);
        } else {
            SwingUtilities.invokeLater(b::doClick);
        }
    }

    private static AbstractButton await(String text) throws Exception {
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                for (AbstractButton b : find(w, AbstractButton.class)) {
                    if (w.isShowing() && text.equals(b.getText()) && b.isEnabled()) {
                        return b;
                    }
                }
            }
            Thread.sleep(100);
        }
        return fail("No button " + text);
    }

    private static <T> T fail(String message) {
        System.out.println(message);
        System.exit(2);
        return null;
    }

    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
