/*
 * A Swing window that finds an install root six directories above the location the running code
 * was loaded from. When asked, it walks that tree and collects every directory whose name holds
 * "_HF" between two non-underscore characters. After the user confirms, it deletes those
 * directories recursively, plus one fixed uninstall.xml file, counting files and bytes on the
 * status labels and writing a log. The Run action resets state on the event thread, then a worker
 * thread calls clean() and then done(). clean() runs its steps in a set order: mark running, open
 * the log, search, confirm, delete, summarize, close the log, clear running. Closing the window
 * disposes it, and the listener added in main then exits the JVM.
 */
package com.ralnoro.tools.installs.it.cleaner;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Main frame; it also holds the run counters, the collected directory list and the log stream,
 * which its methods share.
 */
public class Cleaner extends JFrame {
    // Localized texts
    private static ResourceBundle bundle = 
            ResourceBundle.getBundle("com.ralnoro.tools.installs.it.cleaner.PropertyBundle");
    /**
     * Platform line separator appended to every log line so the log matches the local text
     * convention.
     */
    private static String EOL = System.getProperty("line.separator");

    // Root directory to clean
    private File m_SASHome = null;

    // Application data
    private long m_filesRemoved = 0;
    /**
     * Counts are longs, but byte totals are doubles so formatDiskSpace can divide them into
     * fractional units without casting.
     */
    private long m_filesNotRemoved = 0;
    private double m_spaceReclaimed = 0;
    private double m_spaceNotReclaimed = 0;
    /**
     * Read by the isEnabled overrides of onRun and onClose, so both buttons are disabled while a
     * run is in progress.
     */
    private boolean m_isRunning = false;

    // Main window panels
    private JPanel ivjJFrameContentPane = null;
    private JPanel ivjApplicationPane = null;
    private JPanel ivjStatusPane = null;
    private JPanel ivjButtonPane = null;
    // Main window status fields
    private final JLabel m_lScanningVal = new JLabel("");
    private final JLabel m_lDeletingVal = new JLabel("");
    private final JLabel m_lRemovedVal = new JLabel("");
    private final JLabel m_lReclaimedVal = new JLabel("");
    private final JLabel m_lNotRemovedVal = new JLabel("");
    private final JLabel m_lNotReclaimedVal = new JLabel("");
    // A button we need to control separately
    JButton m_btnClose;

    // For access from inner classes
    private final JFrame m_me;
    // This needs to be set starting here, before initialize() gets called.
    public Cleaner() {
        // The Close and Escape actions use m_me to send a closing event to this frame from inside
        // their anonymous classes.
        m_me = this;
        initialize();
    }

    /**
     * Builds the content pane once and caches it, with the application pane North, the status pane
     * Center and the buttons South. An exception while building is only printed, so a partly
     * filled pane can still be returned.
     */
    private JPanel getJFrameContentPane() {
        // Init UI Widgets here
        if (ivjJFrameContentPane == null) {
            try {
                ivjJFrameContentPane = new JPanel();
                ivjJFrameContentPane.setName("ContentPane");
                ivjJFrameContentPane.setLayout(new BorderLayout());
                ivjJFrameContentPane.add(getApplicationPane(), "North");
                ivjJFrameContentPane.add(getButtonPane(), "South");
                ivjJFrameContentPane.add(getStatusPane(), "Center");
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJFrameContentPane;
    }

    /**
     * initApplicationPane calls this getter again; the field is already non-null by then, so the
     * second call returns at once instead of recursing.
     */
    private JPanel getApplicationPane() {
        if (ivjApplicationPane == null) {
            try {
                ivjApplicationPane = new JPanel();
                ivjApplicationPane.setName("ApplicationPane");
                ivjApplicationPane.setLayout(new GridBagLayout());
                initApplicationPane();
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjApplicationPane;
    }

    private JPanel getStatusPane() {
        if (ivjStatusPane == null) {
            try {
                ivjStatusPane = new JPanel();
                ivjStatusPane.setName("StatusPane");
                ivjStatusPane.setLayout(new BorderLayout());
                initStatusPane();
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjStatusPane;
    }

    /**
     * Lays out a two-column grid, one row per metric, inside an empty margin wrapped around a
     * titled border.
     */
    private void initStatusPane() {
        JPanel gbStatus = new JPanel();
        gbStatus.setLayout(new GridBagLayout());
        EmptyBorder eb = new EmptyBorder(new Insets(3, 3, 3, 3));
        TitledBorder tb = new TitledBorder(bundle.getString("Results.txt"));
        CompoundBorder cb = new CompoundBorder(eb, tb);
        gbStatus.setBorder(cb);

        JLabel lScanning = new JLabel(bundle.getString("Scanning.txt"));
        JLabel lDeleting = new JLabel(bundle.getString("Deleting.txt"));
        JLabel lRemoved = new JLabel(bundle.getString("Removed.txt"));
        JLabel lReclaimed = new JLabel(bundle.getString("Reclaimed.txt"));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        gbStatus.add(lScanning, gbc);
        gbc.gridx = 2;
        // The value column gets weight 100 and the caption column 0, so any extra width goes to
        // the values.
        gbc.weightx = 100.0;
        gbStatus.add(m_lScanningVal, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 0.0;
        gbStatus.add(lDeleting, gbc);
        gbc.gridx = 2;
        gbc.weightx = 100.0;
        gbStatus.add(m_lDeletingVal, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weightx = 0.0;
        gbStatus.add(lRemoved, gbc);
        gbc.gridx = 2;
        gbc.weightx = 100.0;
        gbStatus.add(m_lRemovedVal, gbc);

        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.weightx = 0.0;
        gbStatus.add(lReclaimed, gbc);
        gbc.gridx = 2;
        gbc.weightx = 100.0;
        gbStatus.add(m_lReclaimedVal, gbc);

        ivjStatusPane.add(gbStatus, "Center");
    }

    private JPanel getButtonPane() {
        if (ivjButtonPane == null) {
            try {
                ivjButtonPane = new JPanel();
                ivjButtonPane.setName("ButtonPane");
                ivjButtonPane.setLayout(new GridBagLayout());
                initButtonPane();
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjButtonPane;
    }

    /**
     * Sets the button texts on the shared Action objects, so the same Action supplies each
     * button's label and enabled state.
     */
    private void initButtonPane() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        onRun.putValue(Action.NAME, bundle.getString("Run.txt"));
        JButton btnRun = new JButton(onRun);
        ivjButtonPane.add(btnRun, gbc);
        gbc.gridx = 2;
        onClose.putValue(Action.NAME, bundle.getString("Close.txt"));
        // Kept in a field so initialize() can make it the root pane's default button.
        m_btnClose = new JButton(onClose);
        ivjButtonPane.add(m_btnClose, gbc);
        m_btnClose.requestFocus();
    }

 
    /**
     * Filled by cleanSearch during the walk; itemList shows this model in the confirmation dialog,
     * and processSelectedItems reads its entries back from there.
     */
    DefaultListModel<String> listModel = new DefaultListModel<>();
    JList<String> itemList = new JList<>(listModel);

    // Handles various exceptions that occurred above
    private void handleException(Throwable exception) {
        // Prints the stack trace to standard output and lets the caller go on.
        exception.printStackTrace(System.out);
    }

    /**
     * Sets the icon, title, close behaviour and key bindings, then builds the content pane. Any
     * failure is printed and leaves the frame partly set up.
     */
    private void initialize() {
        try {
            setName(bundle.getString("ApplicationTitle.txt"));
			
			 // Load Icon for app as a resource aka Image
		    ClassLoader myCL = this.getClass().getClassLoader();
		    // The icon is loaded through the class loader, so the path is relative to the
		    // classpath root and has no leading slash.
		    URL iconURL = myCL.getResource("com/ralnoro/tools/installs/it/cleaner/SASLogo.gif");
		    ImageIcon appIcon = new ImageIcon(iconURL);
		    setIconImage(appIcon.getImage());
	
		
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // main later calls pack(), which replaces this size with the preferred size of the
            // content.
            setSize(600, 700);
            setResizable(false);
            String title = bundle.getString("ApplicationTitle.txt");
            setTitle(title);
            setContentPane(getJFrameContentPane());
            // WHEN_IN_FOCUSED_WINDOW lets Escape fire from any focused component in the frame, not
            // just the root pane.
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .put(escapeKeyStroke, "ESCAPE");
            getRootPane().getActionMap().put("ESCAPE", escapeAction);
            // With Close as the default button, pressing Enter closes the window.
            getRootPane().setDefaultButton(m_btnClose);
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Also serves as the font source for the disclaimer text area, so both use the label font.
     */
    private final JLabel m_valSASHome = new JLabel();

    private void initApplicationPane() {

        GridBagConstraints gbc = new GridBagConstraints();

        // A read-only text area with the control background, used as a wrapping label 72 columns
        // wide.
        JTextArea taDisclaimer = new JTextArea(1, 72);
        taDisclaimer.setText(bundle.getString("Disclaimer.txt"));
        taDisclaimer.setFont(m_valSASHome.getFont());
        taDisclaimer.setEditable(false);
        taDisclaimer.setBackground(SystemColor.control);
        taDisclaimer.setBorder(new EmptyBorder(3, 3, 3, 3));
        gbc.gridx = 1;
        gbc.gridy = 1;
        // REMAINDER makes the disclaimer span the whole first row; the code below sets the width
        // back to 1 for the label/value row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        getApplicationPane().add(taDisclaimer, gbc);

        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        JLabel lSASHome = new JLabel(bundle.getString("SASHome.txt"));
        lSASHome.setBorder(new EmptyBorder(3, 3, 3, 3));
        gbc.gridy = 2;

        getApplicationPane().add(lSASHome, gbc);
        
       
        
        // Get location of the code being run
        URL url = Cleaner.class.getProtectionDomain().getCodeSource().getLocation();
        // convert that to a File and get the path.
        File jarPath = null;
        try {
            // toURI decodes escaped characters such as %20 in the path; if the URL is not a valid
            // URI, the raw URL path is used instead.
            jarPath = new File(url.toURI());
        } catch (URISyntaxException e) {
            jarPath = new File(url.getPath());
        }
        // The root to clean lies six levels above the code location
        m_SASHome = jarPath.getParentFile()
                .getParentFile()
                .getParentFile()
                .getParentFile()
                .getParentFile()
                .getParentFile();

        // Put SASHome on the screen
        m_valSASHome.setText(m_SASHome.getPath());
        gbc.gridx = 2;
        getApplicationPane().add(m_valSASHome, gbc);
    }

    /**
     * Main method - Begin executing here.
     * @param args command line arguments
     */
    public static void main(String[] args) {
        try {
            /* Set the Pluggable Look and Feel */
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            // The look and feel is set before the frame is built, so every component is created
            // with the system style.
            Cleaner aCleaner = new Cleaner();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            // After pack() the frame is clamped to the screen size so the centering offsets below
            // never go negative.
            aCleaner.pack();
            Dimension frameSize = aCleaner.getSize();
            if (frameSize.height > screenSize.height) {
                frameSize.height = screenSize.height;
            }
            if (frameSize.width > screenSize.width) {
                frameSize.width = screenSize.width;
            }
            aCleaner.setLocation((screenSize.width - frameSize.width) / 2,
                    (screenSize.height - frameSize.height) / 2);
            // windowClosed fires only once the frame is disposed, which happens only while the
            // close operation is DISPOSE_ON_CLOSE, so the JVM exits only when no run is in
            // progress.
            aCleaner.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    System.exit(0);
                }
            });

            aCleaner.setVisible(true);
        } catch (Throwable exception) {
            System.err.println("Exception occurred in main() of Cleaner");
            exception.printStackTrace(System.out);
        }
    }

    /**
     * isEnabled is overridden to follow m_isRunning; setRunning then calls setEnabled so a
     * property change tells the button to ask again.
     */
    Action onRun = new AbstractAction() {
        @Override
        public boolean isEnabled() {
            return !m_isRunning;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Counters and labels are reset on the event thread before the worker starts, so the
            // first updates begin from zero.
            preRunInitialization();
            // m_log is set to a PrintStream to a file at the start of clean().

            new Thread(new Runnable() {
                @Override
                public void run() {
                    clean();
                    done();
                }
            }).start();
        }
    };
    Action onClose = new AbstractAction() {
        @Override
        public boolean isEnabled() {
            return !m_isRunning;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A closing event goes through the frame's default close operation, so it is ignored
            // while a run has set DO_NOTHING_ON_CLOSE.
            m_me.dispatchEvent(new WindowEvent(m_me, WindowEvent.WINDOW_CLOSING));
        }
    };
    KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    /**
     * No isEnabled override here, so Escape is always bound; during a run the close operation
     * still blocks the close.
     */
    Action escapeAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            m_me.dispatchEvent(new WindowEvent(m_me, WindowEvent.WINDOW_CLOSING));
        }
    };

    /**
     * Stays null if the log file could not be created, so logPath reports "System.out" in that
     * case.
     */
    File m_logFile;
    PrintStream m_log = null;

    protected void clean() {
        setRunning(true);
        // createTempFile adds a random part between the prefix and ".log"; it throws if the
        // InstallLogs directory does not exist, and the log then goes to standard output.
        File curDir = new File(m_SASHome.getPath(), "InstallMisc/InstallLogs");
        try {
            m_logFile = File.createTempFile("Cleanup_", ".log", curDir);
            m_log = new PrintStream(m_logFile);
        } catch (IOException e) {
            m_log = System.out;
        }
        cleanSearch(m_SASHome, false);
        // confirmWindow may end the JVM, when there is nothing to delete or the user answers No,
        // in which case no later step runs.
        confirmWindow();
        deleteExtraFiles();

        logSummary();
        // Only a stream this method opened is closed; standard output is left open.
        if (m_log != System.out) {
            m_log.close();
        }
        setRunning(false);
    }

    private String logPath() {
        return m_logFile == null ? "System.out" : m_logFile.getPath();
    }

    /**
     * Removes the uninstall.xml file under InstallMisc if it exists, counting it like any deleted
     * file.
     */
    private void deleteExtraFiles() {

        File uninst = new File(m_SASHome.getPath() + "/InstallMisc/uninstall.xml");
        // Read before delete(), because length() gives 0 once the file is gone; for a file that
        // does not exist it is also 0.
        long len = uninst.length();
        if (uninst.exists()) {
             boolean deleted = uninst.delete();

            // The deletion has already happened, so this log line and its SUCCESS or FAIL result
            // are written as one entry afterwards.
            m_log.print("Deleting " + uninst.getPath() + " ...");
            updateDeleting(uninst.getName(), len, deleted);
            m_log.print((deleted ? "SUCCESS" : "FAIL") + EOL);
        }
    }

    /**
     * Copies the formatted label text into the log, so sizes appear as "1.5 KB" and so on, not as
     * raw byte counts.
     */
    private void logSummary() {

        m_log.print(EOL + "Results:" + EOL);
        m_log.print("Files removed:       " + m_lRemovedVal.getText() + EOL);
        m_log.print("Space reclaimed:     " + m_lReclaimedVal.getText() + EOL);
        m_log.print("Files not removed:   " + m_lNotRemovedVal.getText() + EOL);
        m_log.print("Space not reclaimed: " + m_lNotReclaimedVal.getText() + EOL);
    }

    /**
     * The cursor, the close operation and the enabled state of both actions are switched together
     * so the window cannot be closed during a run.
     */
    private void setRunning(boolean running) {
        m_isRunning = running;
        setCursor(running ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
        setDefaultCloseOperation(
                running ? WindowConstants.DO_NOTHING_ON_CLOSE : WindowConstants.DISPOSE_ON_CLOSE);
        // setEnabled with the value isEnabled already returns fires a property change, which makes
        // the bound buttons read the state again.
        onRun.setEnabled(onRun.isEnabled());
        onClose.setEnabled(onClose.isEnabled());
    }

    /**
     * Walks the given directory tree, showing each visited file and collecting
     * the hotfix directories into the list model.
     *
     * @param dir   the directory to scan
     * @param prune not used
     */
    private void cleanSearch(File dir, boolean prune) {

        // Walks the tree depth-first with no link following; the prune flag is ignored.
        Path startPath = Paths.get(dir.getPath());

        try {
            Files.walkFileTree(startPath, new SimpleFileVisitor<Path>() {

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    // Only regular entries reach visitFile; each name is shown on the Scanning
                    // label.
                    updateSearching(file.getFileName().toString());
                    return FileVisitResult.CONTINUE;
                }
                
                
                
                 /**
                 * Invoked for a file that could not be visited; the walk
                 * simply goes on.
                 *
                 * @param   file
                 *          a reference to the file
                 * @param   exc
                 *          the I/O exception that prevented the file from being
                 *          visited
                 *
                 * @return  the visit result
                 */
               @Override

                public FileVisitResult visitFileFailed(Path file, IOException exc) {
                	 // Unreadable entries are skipped so one permission error does not stop the
                	 // walk.
                	 return FileVisitResult.CONTINUE;
                }

                 /**
                 * Invoked for a directory after entries in the directory, and
                 * all of their descendants, have been visited.
                 *
                 * @param   dir
                 *          a reference to the directory
                 * @param   exc
                 *          {@code null} if the iteration of the directory
                 *          completes without an error; otherwise the I/O
                 *          exception that caused the iteration of the directory
                 *          to complete prematurely
                 *
                 * @return  the visit result
                 */
                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
                    // Collect directories whose name contains "_HF" between non-underscore characters
                    if (dir.getFileName().toString().matches(".*[^_]_HF[^_].*")) 
                    	{
                        // Checked in post-order, so a matching directory nested inside another
                        // matching one is listed before its parent. Examples: "pkg_HF2" matches,
                        // while "_HF2", "a__HF2" and "pkg_HF" do not.
                        listModel.addElement(dir.toString());
                        
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            // On a walk failure, the directories collected so far stay in the model and the run
            // goes on.
            e.printStackTrace();
        }
    }

    /**
     * The counters and labels are changed only here. The size comes from File.length, whose value
     * is unspecified for directories, so reclaimed totals count file bytes reliably and directory
     * entries only as the platform reports them.
     */
    private void updateDeleting(String name, long size, boolean removed) {
        m_lDeletingVal.setText(name);
        if (removed) {
            m_filesRemoved++;
            m_spaceReclaimed += size;
            m_lRemovedVal.setText(Long.toString(m_filesRemoved));
            m_lReclaimedVal.setText(formatDiskSpace(m_spaceReclaimed));
        } else {
            m_filesNotRemoved++;
            m_spaceNotReclaimed += size;
            m_lNotRemovedVal.setText(Long.toString(m_filesNotRemoved));
            m_lNotReclaimedVal.setText(formatDiskSpace(m_spaceNotReclaimed));
        }
        repaintNow();
    }

    private void preRunInitialization() {

        // The labels are reset together with their counters so that logSummary, which reads
        // labels, never shows a previous run's totals.
        m_lScanningVal.setText("");
        m_lDeletingVal.setText("");

        m_filesRemoved = 0;
        m_spaceReclaimed = 0;
        m_lRemovedVal.setText(Long.toString(m_filesRemoved));
        m_lReclaimedVal.setText(formatDiskSpace(m_spaceReclaimed));

        m_filesNotRemoved = 0;
        m_spaceNotReclaimed = 0;
        m_lNotRemovedVal.setText(Long.toString(m_filesNotRemoved));
        m_lNotReclaimedVal.setText(formatDiskSpace(m_spaceNotReclaimed));
        // A new view is built over the same model; entries already in listModel stay.
        itemList = new JList<>(listModel);

        repaintNow();
    }

    private void updateSearching(String name) {
        m_lScanningVal.setText(name);
        repaintNow();
    }

    /**
     * Requests a repaint and sleeps briefly so the window can update.
     */
    private void repaintNow() {
        // The 1 ms sleep gives the event thread a chance to paint between rapid updates from the
        // worker; an interrupt only ends the sleep early.
        repaint();
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            // NO-OP
        }
    }

    /**
     * Uses decimal units with strict comparisons, for example 1500 gives "1.5 KB", 1000 gives
     * "1000 bytes", 1E6 gives "1000.0 KB" and 1 gives "1 byte". String.format uses the default
     * locale, so the decimal separator may differ.
     */
    private String formatDiskSpace(double size) {
        String formatted;
        if (size > 1E12) {
            formatted = String.format("%.1f TB", size / 1E12);
        } else if (size > 1E09) {
            formatted = String.format("%.1f GB", size / 1E09);
        } else if (size > 1E06) {
            formatted = String.format("%.1f MB", size / 1E06);
        } else if (size > 1000.0) {
            formatted = String.format("%.1f KB", size / 1000.0);
        } else {
            if ((int) size == 1) {
                formatted = String.format("%d byte", (int) size);
            } else {
                formatted = String.format("%d bytes", (int) size);
            }
        }
        return formatted;
    }

    /**
     * Fills the bundle's Done pattern with the log path. The closing event is sent after
     * setRunning(false), so the frame is disposed and main's listener exits.
     */
    private void done() {
        String msg = MessageFormat.format(bundle.getString("Done.txt"), logPath());
        JOptionPane.showMessageDialog(this, msg, bundle.getString("DoneTitle.txt"),
                JOptionPane.INFORMATION_MESSAGE);
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    private void confirmWindow() {
        // An empty model ends the JVM here, before any deletion.
        if (itemList.getModel().getSize() == 0) {
            JOptionPane.showMessageDialog(this, "No Directory to delete ", "Info", JOptionPane.INFORMATION_MESSAGE);
            System.exit(0); // Exit the program if no directory deletion needed
        }

        String msg = MessageFormat.format(bundle.getString("searchDone.txt"), logPath());

        // Create a panel to hold the message and the JList
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BorderLayout());
        messagePanel.add(new JLabel(msg), BorderLayout.NORTH);

        // Add the JList to the panel within a scroll pane
        JScrollPane searchScrollPane = new JScrollPane(itemList);
        searchScrollPane.setPreferredSize(new Dimension(400, 200));
        messagePanel.add(searchScrollPane, BorderLayout.CENTER);

        // Show the confirmation dialog
        int result = JOptionPane.showConfirmDialog(this, messagePanel,
                bundle.getString("DoneTitle.txt"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (result == JOptionPane.YES_OPTION) {
            processSelectedItems(itemList);
        } else if (result == JOptionPane.NO_OPTION) {          
            System.exit(0);
        }
    }

    /**
     * Copies every entry of the model, whether or not it is selected in the list, and deletes each
     * in list order.
     */
    private void processSelectedItems(JList<String> itemList) {
        ListModel<String> model = itemList.getModel();
        List<String> selectedItems = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            selectedItems.add(model.getElementAt(i));
        }

        // Iterate through the listed items and delete directories
        for (String dirPath : selectedItems) {
            File dir = new File(dirPath);
            // A path that no longer exists or is not a directory is reported on standard error and
            // in a dialog, and the loop moves on.
            if (dir.exists() && dir.isDirectory()) {
                if (deleteDirectory(dir)) {
                    // Only successful deletions are logged; failures go to standard error and a
                    // dialog.
                    m_log.print("Deleting " +  dirPath + " ..." + EOL);

                } else {
                    System.err.println("Failed to delete directory: " + dirPath);
                    JOptionPane.showMessageDialog(this, "Failed to delete directory: " + dirPath, "Error",
                            JOptionPane.ERROR_MESSAGE);
                }
            } else {
                System.err.println("Invalid directory path: " + dirPath);
                JOptionPane.showMessageDialog(this, "Invalid directory path: " + dirPath, "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Deletes depth-first: the children first, then the entry itself, calling updateDeleting once
     * for each. For example, a directory holding two files adds three to the removed count. For a
     * plain file listFiles returns null, so it is deleted directly. The first failure stops the
     * walk and leaves the rest in place.
     */
    private boolean deleteDirectory(File dir) {
        // List all files and directories in the current directory
        File[] contents = dir.listFiles();
        if (contents != null) {
            // Recursively call deleteDirectory for each content
            for (File file : contents) {
                if (!deleteDirectory(file)) {
                    return false; // If any file or directory cannot be deleted, return false
                }
            }
        }
        // Delete the directory itself
        long len = dir.length();
        boolean deleted = dir.delete();
		updateDeleting(dir.getName(), len, deleted);
        return deleted;
    }
}
