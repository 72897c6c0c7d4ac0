package com.ralnoro.tools.installs.it.view;

import java.awt.Component;
import java.awt.Window;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * The view of runs with a display (the default when not silent): each problem is also shown in a
 * message box before it is handled as in {@link HeadlessView}.
 */
public class SwingView extends HeadlessView
{
    /**
     * Opens a clicked log file link ({@code file://...}) in a window over the one that holds it.
     */
    public static HyperlinkListener logfileHyperlinkListener = new HyperlinkListener() {
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType()) && e.getURL() != null
                && "file".equals(e.getURL().getProtocol())) {
                Window window = SwingUtilities.getWindowAncestor((Component) e.getSource());
                KitHelp viewer = new KitHelp(window instanceof JFrame ? (JFrame) window : null);
                viewer.setHelp(new File(e.getURL().getPath()).getPath());
                viewer.show();
            }
        }
    };

    public void improperConfiguration(String errorMessage, Exception e) throws Exception
    {
        showError(errorMessage);
        super.improperConfiguration(errorMessage, e);
    }

    public void setupFailure(String errorMessage, Exception e) throws Exception
    {
        showError(errorMessage);
        super.setupFailure(errorMessage, e);
    }

    public void packageVerificationFailure(String detailedMessage) throws Exception
    {
        showError(detailedMessage);
        super.packageVerificationFailure(detailedMessage);
    }

    public void applicationFailure(Exception e) throws Exception
    {
        log.fatal("Application failure", e);
        showError(e.getMessage() + "\n" + logReference());
    }

    public boolean rollbackFailurePrompt(String rollbackFailureMessage, Throwable t)
    {
        super.rollbackFailurePrompt(rollbackFailureMessage, t);
        return CustMsgBox.showConfirmDialog(null, html(rollbackFailureMessage), getBundle().getString("SwingView.ErrorOccurred"),
                                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * The wizard goes on after a rollback (its progress page offers Exit), so unlike the
     * headless view this does not end the run.
     */
    public void rollbackSuccessful()
    {
        log.warn("Install failed but rollback was successful");
    }

    public void rollbackUnsuccessful()
    {
        log.warn("Install failed and rollback was not successful");
    }

    public void displayConfirmationMessage(String message, int messageType,
                                           String title, boolean exitUponConfirm,
                                           Integer exitCode)
    {
        CustMsgBox.showMessageDialog(null, html(message), title, messageType);
        if (exitUponConfirm) {
            System.exit(exitCode == null ? 0 : exitCode.intValue());
        }
    }

    private void showError(String message)
    {
        CustMsgBox.showMessageDialog(null, html(message), getBundle().getString("SwingView.ErrorOccurred"),
                                     JOptionPane.ERROR_MESSAGE);
    }

    /** The install tool's messages are HTML (lines end in {@code <BR>}). */
    private static String html(String message)
    {
        return "<html>" + String.valueOf(message).replace("\n", "<br>") + "</html>";
    }
}
