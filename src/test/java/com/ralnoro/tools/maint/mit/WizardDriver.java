/*
 * Runs in the child JVM that MaintenanceWizardTest starts. It launches the tool with the remaining
 * arguments, finds the showing Wizard frame, then clicks through it while printing each page's
 * visible text. Every read of Swing state goes through onEdt. Every wait goes through waitFor,
 * which polls for about 60 seconds and ends the JVM with code 2 on timeout. A normal run ends when
 * the tool exits after Finish or Exit; if main reaches its final sleep, the wizard stayed open and
 * the JVM exits with code 3.
 */
package com.ralnoro.tools.maint.mit;

import com.ralnoro.tools.maint.mit.view.Wizard;
import com.ralnoro.tools.testutil.SwingButtons;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the maintenance tool's wizard (MITController's main without -silent) and drives it like a
 * user: prints the text of each page as "PAGE: ..." and clicks Next until Finish ends the program.
 * With "cancel" as the first argument it cancels on the progress page once a line of `cancelAfter`
 * shows, answers Yes, waits for the rollback and clicks Exit.
 */
public class WizardDriver {

    /**
     * args[0] is the mode and the rest go to the tool unchanged, e.g. "finish -sashome x" passes
     * "-sashome x".
     */
    public static void main(String[] args) throws Exception {
        String mode = args[0];
        String[] toolArgs = java.util.Arrays.copyOfRange(args, 1, args.length);
        // The code below relies on main returning while the wizard stays open; the frame is then
        // found by polling Frame.getFrames.
        MITController.main(toolArgs);
        Wizard wizard = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof Wizard && f.isShowing()) {
                    return (Wizard) f;
                }
            }
            return null;
        });
        page(wizard);                                   // Welcome
        click(wizard.getNextButton());
        page(wizard);                                   // Summary of Changes
        click(wizard.getNextButton());
        if (mode.equals("cancel")) {
            // Waits until the progress page shows the cancelAfter text (new.txt in the test), so
            // the cancel comes once installing has reached that file.
            waitFor(() -> text(wizard).contains(System.getProperty("cancelAfter")) ? "" : null);
            // Posted with invokeLater so this thread is not held while the Cancel handler shows
            // its question, and can go on to find and answer it.
            SwingUtilities.invokeLater(() -> wizard.getCancelButton().doClick());
            // The first showing JDialog is taken as the cancel question.
            JDialog question = waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        return (JDialog) w;
                    }
                }
                return null;
            });
            System.out.println("QUESTION: " + text(question));
            AbstractButton yes = waitFor(() -> SwingButtons.find(question, "Yes"));
            click(yes);
            // Cancel is enabled again once the rollback has ended, and from then on acts as Exit.
            waitFor(() -> wizard.getCancelButton().isEnabled() ? "" : null);
            page(wizard);                               // Installing, rolled back
            click(wizard.getCancelButton());            // Exit
        } else {
            // Next becomes enabled only when installing is over.
            waitFor(() -> wizard.getNextButton().isEnabled() ? "" : null);
            page(wizard);                               // Installing, done
            click(wizard.getNextButton());
            page(wizard);                               // Installation Complete
            click(wizard.getNextButton());              // Finish
        }
        // Finish or Exit should end the JVM; getting past 30 s here means the wizard stayed open.
        Thread.sleep(30000);
        System.out.println("the wizard did not end");
        System.exit(3);
    }

    static void page(Wizard wizard) throws Exception {
        // The text is read on the EDT, so the walk sees a consistent component tree.
        System.out.println("PAGE: " + onEdt(() -> text(wizard)));
    }

    static void click(AbstractButton button) throws Exception {
        // invokeAndWait returns only after the click's handlers have run on the EDT, so the next
        // page read sees their effect.
        SwingUtilities.invokeAndWait(() -> button.doClick());
    }


    /** The texts of the labels, progress bars and text panes that show, in one line. */
    static String text(Container c) {
        // Walks showing children depth first. A label, progress bar or text component adds its
        // text plus " | ", and then any child container is walked too. E.g. a label "Welcome"
        // beside a pane holding "a\nb" gives "Welcome | a b | ". Hidden components and everything
        // under them are skipped.
        StringBuilder out = new StringBuilder();
        for (Component child : c.getComponents()) {
            if (!child.isShowing()) {
                continue;
            }
            try {
                if (child instanceof JLabel) {
                    out.append(((JLabel) child).getText()).append(" | ");
                } else if (child instanceof JProgressBar) {
                    out.append(((JProgressBar) child).getString()).append(" | ");
                } else if (child instanceof JTextComponent) {
                    JTextComponent t = (JTextComponent) child;
                    // Line breaks become spaces, so each page prints on one line.
                    out.append(t.getDocument().getText(0, t.getDocument().getLength()).replace('\n', ' ')).append(" | ");
                }
            } catch (Exception e) {
                // A failed read is printed in place of the text instead of ending the walk.
                out.append(e).append(" | ");
            }
            if (child instanceof Container) {
                out.append(text((Container) child));
            }
        }
        return out.toString();
    }

    /**
     * Runs call on the EDT and hands back its result. A checked exception from call comes back
     * wrapped in a RuntimeException, inside the InvocationTargetException that invokeAndWait
     * throws.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    /**
     * Null means not yet, and any other value ends the wait; this is why the yes/no conditions
     * return "" for yes.
     */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            T value = onEdt(condition);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        // Printed so the test's output shows why the child exited with 2; the return after exit is
        // never reached.
        System.out.println("TIMEOUT");
        System.exit(2);
        return null;
    }
}
