package com.ralnoro.tools.maint.mit.view;

import com.ralnoro.tools.installs.it.view.CustMsgBox;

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

    @Override
    public void improperConfiguration(String errorMessage, Exception e) throws Exception
    {
        showError(errorMessage);
        super.improperConfiguration(errorMessage, e);
    }

    @Override
    public void setupFailure(String errorMessage, Exception e)
    {
        showError(errorMessage);
        super.setupFailure(errorMessage, e);
    }

    @Override
    public void packageVerificationFailure(String detailedMessage)
    {
        showError(detailedMessage);
        super.packageVerificationFailure(detailedMessage);
    }

    @Override
    public void applicationFailure(Exception e)
    {
        super.applicationFailure(e);
        showError(e.getMessage() + "\n" + logReference(true));
    }

    @Override
    public boolean rollbackFailurePrompt(String rollbackFailureMessage, Throwable t)
    {
        super.rollbackFailurePrompt(rollbackFailureMessage, t);
        return CustMsgBox.showConfirmDialog(null, rollbackFailureMessage, getBundle().getString("SwingView.ErrorOccurred"),
                                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Shows a message of the run (the controller's are HTML with &lt;BR&gt; line breaks).
     */
    @Override
    public void displayConfirmationMessage(String message, int messageType)
    {
        CustMsgBox.showMessageDialog(null, "<html>" + message + "</html>", getBundle().getString("SwingView.ErrorOccurred"),
                                     messageType);
    }

    private void showError(String message)
    {
        CustMsgBox.showMessageDialog(null, message, getBundle().getString("SwingView.ErrorOccurred"),
                                     JOptionPane.ERROR_MESSAGE);
    }
}
