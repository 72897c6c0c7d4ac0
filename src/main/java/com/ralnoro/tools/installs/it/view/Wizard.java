package com.ralnoro.tools.installs.it.view;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * The wizard frame: a header with the page's title and description, the page itself, and the
 * Help, Back, Next and Cancel buttons. Pages are {@link WizardPanelIface}s kept under their ids;
 * Next goes to the id the page names, Back to the page shown before it. On a page that names no
 * next page the Next button reads Finish and ends the wizard. Cancel asks the page's question, if
 * it has one, and ends the wizard when the page agrees.
 *
 * @param <C> the controller the pages work with, handed out by {@link #getController()}
 */
public class Wizard<C> extends JFrame
{
    private static final long serialVersionUID = 1L;

    /** Exit code when the user cancels the wizard. */
    public static final int CANCELLED = 1;

    protected static SSNResource bundle = new SSNResource(Wizard.class);
    protected Logger log = Logger.getLogger(Wizard.class);

    private final Hashtable<String, ?> panels;
    private final String firstPanelId;
    private final C controller;
    private final Stack<String> history = new Stack<String>();
    private final Set<String> initialized = new HashSet<String>();
    private String currentId;
    protected WizardPanelIface current;
    private KitHelp help;

    private final JLabel header = new JLabel();
    private final JLabel headerDesc = new JLabel();
    private final JPanel content = new JPanel(new BorderLayout());
    private final JButton helpButton = new JButton();
    private final JButton backButton = new JButton();
    private final JButton nextButton = new JButton();
    private final JButton cancelButton = new JButton();

    /**
     * @param panels the pages by id (each a {@link WizardPanelIface})
     * @param firstPanelId the id of the page shown first
     * @param controller the controller of the pages
     */
    public Wizard(Hashtable<String, ?> panels, String firstPanelId, C controller)
    {
        super(bundle.getString("Wizard.Title.txt"));
        this.panels = panels;
        this.firstPanelId = firstPanelId;
        this.controller = controller;

        header.setFont(header.getFont().deriveFont(Font.BOLD, header.getFont().getSize2D() + 2f));
        JPanel top = new JPanel(new GridLayout(2, 1));
        top.setBackground(Color.WHITE);
        top.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
                                                         BorderFactory.createEmptyBorder(8, 10, 8, 10)));
        top.add(header);
        top.add(headerDesc);
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        setLabel(helpButton, "Wizard.Help.txt");
        setLabel(backButton, "Wizard.Back.txt");
        setLabel(nextButton, "Wizard.Next.txt");
        setLabel(cancelButton, "Wizard.Cancel.txt");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        buttons.add(helpButton);
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(cancelButton);
        resizeButtons();

        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBack();
            }
        });
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onNext();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });
        // Closing the window is a cancel.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (cancelButton.isEnabled()) {
                    onCancel();
                }
            }
        });
    }

    /**
     * Shows the first page and the window.
     */
    public void show()
    {
        if (current == null) {
            showPanel(firstPanelId);
            setSize(new Dimension(640, 520));
            setLocationRelativeTo(null);
        }
        super.show();
    }

    public C getController()
    {
        return controller;
    }

    public JButton getNextButton()
    {
        return nextButton;
    }

    public JButton getBackButton()
    {
        return backButton;
    }

    public JButton getCancelButton()
    {
        return cancelButton;
    }

    /**
     * Goes on from the current page when its data is valid: to the next page it names that wants
     * to be displayed, or, when there is none, ends the wizard.
     */
    public void onNext()
    {
        if (!current.validateData()) {
            return;
        }
        String id = current.getNextPanelID();
        while (id != null && panel(id) != null && !panel(id).displayPanel()) {
            id = panel(id).getNextPanelID();
        }
        if (id == null) {
            exitWizard(0);
            return;
        }
        if (panel(id) == null) {
            log.error("No wizard page with the id " + id);
            return;
        }
        // A page that names itself is shown again (a refresh) and is not put on the way back.
        if (!id.equals(currentId)) {
            history.push(currentId);
        }
        showPanel(id);
    }

    /**
     * Closes the wizard and ends the program with the given exit code.
     */
    public void exitWizard(int exitCode)
    {
        log.info("Leaving the wizard with exit code " + exitCode);
        dispose();
        System.exit(exitCode);
    }

    /**
     * Gives the navigation buttons the width of the widest one (after a label has changed).
     */
    public void resizeButtons()
    {
        JButton[] all = { helpButton, backButton, nextButton, cancelButton };
        int width = 0;
        for (JButton b : all) {
            b.setPreferredSize(null);
            width = Math.max(width, b.getPreferredSize().width);
        }
        for (JButton b : all) {
            b.setPreferredSize(new Dimension(width, b.getPreferredSize().height));
        }
        revalidate();
    }

    private WizardPanelIface panel(String id)
    {
        return (WizardPanelIface) panels.get(id);
    }

    private void showPanel(String id)
    {
        currentId = id;
        current = panel(id);
        if (initialized.add(id)) {
            current.initializePanel();
        }
        // The page may change these in preShowUpdates.
        backButton.setEnabled(!history.isEmpty());
        nextButton.setEnabled(true);
        cancelButton.setEnabled(true);
        setLabel(nextButton, current.getNextPanelID() == null ? "Wizard.Finish.txt" : "Wizard.Next.txt");
        resizeButtons();
        current.preShowUpdates(this);

        header.setText(current.getHeader());
        headerDesc.setText(current.getHeaderDesc());
        content.removeAll();
        content.add(current.getPanel(), current.staticHeight() ? BorderLayout.CENTER : BorderLayout.NORTH);
        content.revalidate();
        content.repaint();
        JComponent focus = current.initialFocus();
        if (focus != null) {
            focus.requestFocusInWindow();
        }
    }

    private void onBack()
    {
        if (history.isEmpty()) {
            return;
        }
        current.backEvent();
        showPanel(history.pop());
    }

    private void onCancel()
    {
        String question = current.getCancelMsg();
        if (question != null
            && CustMsgBox.showConfirmDialog(this, question, getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            current.cancelCancelled();
            return;
        }
        if (current.onCancel()) {
            exitWizard(CANCELLED);
        }
    }

    protected void showHelp()
    {
        if (help == null) {
            help = new KitHelp(this);
        }
        help.setHelp(current.getHelpTopic());
        help.show();
    }

    private static void setLabel(JButton button, String key)
    {
        String text = bundle.getString(key);
        button.setText(Util.getLabelWithoutMnemonic(text));
        button.setMnemonic(Util.getDisplayedMnemonic(text));
    }
}
