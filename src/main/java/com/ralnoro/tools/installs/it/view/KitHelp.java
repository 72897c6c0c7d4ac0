/*
 * Shows HTML help in a frame: a toolbar with print and close buttons and the tool version sits
 * above a scrolled, non-editable PrintableEditorPane. The first time it is shown with a parent,
 * show copies the parent's title, icon and size and places the frame over the parent, shifted by
 * the height of the parent's title bar. setHelp loads a page either from a file path or from
 * classpath resources, working through a chain of language and page fallbacks. Printing runs on a
 * low-priority thread that opens the print dialog and prints the same pane that setHelp fills.
 */
package com.ralnoro.tools.installs.it.view;

import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.Utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

/**
 * The class that implements the help text window for the installation toolkit.
 */
public class KitHelp extends JFrame {

	private static final long serialVersionUID = 8738268297532026185L;
	protected static SSNResource bundle = new SSNResource(KitHelp.class);
	
	private JFrame parent;
	/**
	 * Shared by setHelp and PrinterDialogThread; it is passed to PrinterJob.setPrintable, so the
	 * printed content is whatever page is loaded here.
	 */
	private PrintableEditorPane helpPane;
	protected Logger log = Logger.getLogger(KitHelp.class);

    public KitHelp(JFrame parent) {
		this.parent = parent;

		helpPane = new PrintableEditorPane();
		// The content type is set before any page loads so the pane renders HTML.
		helpPane.setContentType("text/html");
		helpPane.setEditable(false);


        GridBagConstraints c = new GridBagConstraints();
        // Row 0 holds the toolbar and stretches only horizontally; row 1 holds the scroll pane and
        // takes all extra height.
        this.getContentPane().setLayout(new GridBagLayout());
        // Add the toolBar to the dialog
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        // A vertical weight of 0 keeps the toolbar at its preferred height when the frame is
        // resized.
        c.weighty = 0.0;
        c.insets = new Insets(5, 0, 5, 0);
        this.getContentPane().add(new toolBar(), c);

        // Add the help pane
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.CENTER;
        this.getContentPane().add(new JScrollPane(helpPane), c);

        // Closing the window disposes the frame instead of only hiding it.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

    }

    /**
     * Shows the help window over its parent, using the parent's title,
     * icon and size.
     */
    public void show() {
        // Sizing and placement happen only while the frame is hidden and a parent exists;
        // otherwise it is shown with its current bounds.
        if (!isShowing() && parent != null) {
        	setTitle(parent.getTitle());
        	setIconImage(parent.getIconImage());
            // Set our size, and position it so it covers the
            // invoking parent completely if possible. Compensate
            // for title bar; assume the border is roughly equal
            // between left and right since it's usually just a
            // single pixel wide anyway.
        	setSize(parent.getSize());
            Point location = parent.getLocationOnScreen();
            // The offset is the distance from the top of the parent frame to its content pane. For
            // example, a parent at y=100 with content at y=130 gives 30, and the location moves 30
            // pixels right and 30 down.
            int offset = (int) parent.getContentPane().getLocationOnScreen()
                            .getY()
                            - parent.getY();
            location.translate(offset, offset);
            setLocation(location);
        }
        super.show();
    }

    /**
     * Tries to load html file using the id passed in. If the file cannot be
     * found then default Overview.html file will be loaded.
     *
     * @param id -
     *            help file id
     */
    public void setHelp(String id) {
        // A null id leaves the current page unchanged.
        if (id != null) {
            /* look for file that contains dynamic help data */
            File helpFile = new File(id);
            // The id is first treated as a filesystem path; only when no such file exists is it
            // treated as a help page name.
            if (helpFile.isFile()) {
                try {
                    // Clear the document's stream property so the page is reloaded
                    Document doc = helpPane.getDocument();
                    // JEditorPane does not reload a URL it is already displaying unless the
                    // document's stream property is cleared, so this lets a changed file be shown
                    // again.
                    doc.putProperty("stream", null);
                    helpPane.setPage(Utils.pathToURL(id));
                } catch (Exception e) {
                    // On failure only a log entry is written, and the previous page stays visible.
                    log.info("Error loading dynamic help file: " + id);
                }
            } else {
                int i = 0;
                String lang = System.getProperty("language");
                String page = "/doc/" + lang + "/it/html/" + id + ".html";
                URL url = null;
                // For id Setup and language fr, the attempts are /doc/fr/it/html/Setup.html,
                // /doc/en/it/html/Setup.html, /doc/fr/it/html/Overview.html and
                // /doc/en/it/html/Overview.html, and then a log entry. A missing resource makes
                // getResource return null, and setPage throws IOException for it, which moves to
                // the next attempt.
                while (page != null) {
                    try {
                        // Get the URL
                        url = this.getClass().getResource(page);
                        helpPane.setPage(url);
                        page = null;
                    } catch (IOException e) {
                        // i counts failed attempts; after the fourth failure page becomes null and
                        // the loop ends.
                        switch (++i) {
                            case 1:
                                page = "/doc/en/it/html/" + id + ".html";
                                break;
                            case 2:
                                page = "/doc/" + lang
                                                + "/it/html/Overview.html";
                                break;
                            case 3:
                                page = "/doc/en/it/html/Overview.html";
                                break;
                            default:
                                page = null;
                                log.info("Help Not Found: " + id);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the row of print and close buttons and the read-only version field, and connects the
     * buttons to their actions.
     */
    private class toolBar extends JPanel {
        private JButton printButton;
        private JButton closeButton;
        private JLabel verlabel;
        private JTextField verinfo;

        public toolBar() {

            // Construct the print button
            String text = bundle.getString("Common.Print.txt");
            // The button text and its mnemonic both come from one bundle string.
            printButton = new JButton(Util.getLabelWithoutMnemonic(text));
            printButton.setMnemonic(Util.getDisplayedMnemonic(text));

            // Construct the close button
            text = bundle.getString("Common.close.txt");
            closeButton = new JButton(Util.getLabelWithoutMnemonic(text));
            closeButton.setMnemonic(Util.getDisplayedMnemonic(text));

            // Construct the version textfield
            verinfo = new JTextField();
            // The version shown is taken from the default Controller, not from the parent window.
            verinfo.setText(Controller.defaultController().getToolVersion());
            verinfo.setEditable(false);

            text = bundle.getString("KitHelp.Version.txt");
            String txt = Util.getLabelWithoutMnemonic(text);
            verlabel = new JLabel(txt);
			verlabel.setLabelFor(verinfo);
			verlabel.setFocusable(false);
			verlabel.setFocusable(false);
			verlabel.setAlignmentX(RIGHT_ALIGNMENT);

            this.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 5, 0, 5);

            // Print button
            c.gridx = 0;
            c.gridy = 0;
            this.add(printButton, c);

            // close button
            c.gridx = 1;
            c.gridy = 0;
            this.add(closeButton, c);

            // version label
            c.weightx = 1.0;
            c.anchor = GridBagConstraints.EAST;
            c.gridx = 2;
            c.gridy = 0;
            this.add(verlabel, c);

            // version text box
            c.weightx = 0.0;
            c.gridx = 3;
            c.gridy = 0;
            this.add(verinfo, c);

            /******************************************************************
             * actions
             */
            printButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Each click gets a new PrinterJob, so settings from an earlier print are not
                    // reused.
                    PrinterJob printerJob = PrinterJob.getPrinterJob();
                    PrinterDialogThread printerThread = new PrinterDialogThread(
                            printerJob);
                    // The dialog and printing run off the event dispatch thread, so the help
                    // window keeps responding while they run.
                    printerThread.start();
                }
            });

            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Disposes the enclosing help frame, not just the toolbar.
                    KitHelp.this.dispose();
                }
            });
        }
    }

    private class PrinterDialogThread extends Thread {
        private PrinterJob printerJob;

        public PrinterDialogThread(PrinterJob printerJob) {
            this.printerJob = printerJob;
            this.setPriority(Thread.MIN_PRIORITY);
        }

        public void run() {
            // The printable and the default page format are set before the dialog opens.
            PageFormat pageFormat = printerJob.defaultPage();
            printerJob.setPrintable(helpPane, pageFormat);
            printerJob.validatePage(pageFormat);
            // printDialog returns false when the user cancels, and then nothing is printed.
            if (printerJob.printDialog()) {
                try {
                    printerJob.setPrintable(helpPane, pageFormat);
                    printerJob.validatePage(pageFormat);
                    printerJob.print();
                } catch (Exception e) {
                    // Print errors are only logged; the user gets no message.
                    log.info(e.getMessage());
                }

            }
        }
    }
}
