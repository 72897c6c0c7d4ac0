/*
 * Shows HTML help in a separate window that copies its title, icon, size and position from a
 * parent frame, with a toolbar for printing, closing and showing the tool's version. setHelp loads
 * either a file path given directly or a bundled page found by id; when a bundled page cannot be
 * loaded, it falls back to English and then to overview pages. Printing runs on its own
 * low-priority thread, so the print dialog is not shown from the Swing event thread.
 */
package com.ralnoro.tools.maint.mit.view;

import com.ralnoro.tools.installs.it.view.PrintableEditorPane;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.tools.maint.mit.MITController;
import com.ralnoro.tools.maint.mit.Utils;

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

public class KitHelp extends JFrame
{
	private static final long serialVersionUID = 8738268297532026185L;
	
	/**
	 * Supplies the toolbar labels, whose mnemonic markers Util strips out and converts into button
	 * mnemonics.
	 */
	protected static SSNResource bundle = new SSNResource(KitHelp.class);
	private JFrame parent;
    private PrintableEditorPane helpPane;

    protected Logger log = Logger.getLogger(KitHelp.class);
    
    
    public KitHelp(JFrame parent)
    {
        this.parent = parent;
        helpPane = new PrintableEditorPane();
        helpPane.setContentType("text/html");
        helpPane.setEditable(false);
        
        // Row 0 holds the toolbar, stretched horizontally; row 1 holds the scrolled help pane,
        // which takes all spare width and height through weightx and weighty of 1.0.
        GridBagConstraints c = new GridBagConstraints();

        getContentPane().setLayout(new GridBagLayout());

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.insets = new Insets(5, 0, 5, 0);

        getContentPane().add(new toolBar(), c);

        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.CENTER;

        getContentPane().add(new JScrollPane(helpPane), c);

        // Closing the window disposes the frame instead of only hiding it.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                dispose();
            }
        });
    }

    @Override
    public void show()
    {
        // Geometry is copied from the parent only when the window is not already showing, so a
        // visible help window keeps its position on later show calls.
        if (!isShowing() && parent != null)
        {
            setTitle(parent.getTitle());
            setIconImage(parent.getIconImage());

            setSize(parent.getSize());

            Point location =
                parent.getLocationOnScreen();

            // The offset is the distance from the parent window's top edge to its content pane.
            // For example, with the content pane at screen y 130 and the window at y 100, the help
            // frame opens 30 pixels right of and 30 pixels below the parent.
            int offset =(int)
                parent.getContentPane().getLocationOnScreen().getY() -
                parent.getY();
            
            location.translate(offset, offset);
            setLocation(location);

        }

        super.show();
    }

    public void setHelp(String id)
    {
        // Load the html contents into our viewer
    	if(null != id)
    	{
	        // An id naming an existing file is loaded directly as a URL; any other id is treated
	        // as a page name under the bundled doc tree.
	        File helpFile = new File(id);
	
	        if (helpFile.isFile())
	        { 
	            try
	            {
	                Document doc = helpPane.getDocument();
	
	                // Clearing the stream property forces setPage to reload even when the URL
	                // equals the current page, because JEditorPane skips the load when that
	                // property already matches.
	                doc.putProperty("stream", null); 
	
	                helpPane.setPage(Utils.pathToURL(id));
	            }
	
	            catch (Exception e)
	            {
	            	// A load failure leaves the previous content in place and is only logged.
	            	log.debug(
	                    "Error loading dynamic help file: " + id);
	            }
	        }
	
	        else
	        {
                int i = 0;
                // The language comes from a system property; if it is unset, the first path
                // contains "null", the resource is not found, and the fallbacks take over.
                String lang = System.getProperty("language");

                String page = "/doc/" + lang + "/mit/html/" + id + ".html";
                URL url = null;
                
                // Each failure advances i and picks the next candidate. For id Setup with language
                // fr, the order is /doc/fr/mit/html/Setup.html, /doc/en/mit/html/Setup.html,
                // /doc/fr/mit/html/Overview.html, then /doc/en/mit/html/Overview.html; a fourth
                // failure ends the loop with only a log message.
                while (null != page)
                {
                    try
                    {
                        // getResource returns null for an absent page, and setPage rejects a null
                        // URL with an IOException, which drives the fallback below.
                        url = this.getClass().getResource(page);
                        helpPane.setPage(url);
                        // Setting page to null ends the loop after the first successful load.
                        page = null;
                    }

                    catch (IOException e)
                    {
                        switch (++i)
                        {
                            case 1:
                                page = "/doc/en/mit/html/" + id + ".html";
                                break;

                            case 2:
                                page = "/doc/" + lang +
                                    "/mit/html/Overview.html";
                                break;

                            case 3:
                                page = "/doc/en/mit/html/Overview.html";
                                break;

                            default:
                                page = null;
                                log.debug("Help Not Found: " + id);
                                break;
                        }
                    }
                }

	        }
    	}
    }
    
    /**
     * Toolbar row with the print and close buttons on the left and the version label and read-only
     * version field on the right; the label's weightx of 1.0 absorbs the spare width, which pushes
     * the field to the right edge.
     */
    private class toolBar extends JPanel
    {
	    private JButton printButton;
	    private JButton closeButton;
	    private JLabel verlabel;
	    private JTextField verinfo;
	    
	    public toolBar()
	    {
	        String text;
		        
	        text = bundle.getString("Common.Print.txt");
	        
		    printButton = new JButton(Util.getLabelWithoutMnemonic(text));
	        printButton.setMnemonic(Util.getDisplayedMnemonic(text));
	        
	        text = bundle.getString("Common.close.txt");
		    closeButton = new JButton(Util.getLabelWithoutMnemonic(text));
	        closeButton.setMnemonic(Util.getDisplayedMnemonic(text));
	        
	        
	        verinfo = new JTextField();
	        // The version text comes from the default controller, not from the parent frame.
	        verinfo.setText(MITController.defaultController().getToolVersion());
	        verinfo.setEditable(false);
	        
	        text = bundle.getString("KitHelp.Version.txt");
	        String txt = Util.getLabelWithoutMnemonic(text);  
	        verlabel = new JLabel(txt);
	        
	        // Linking the label to the field lets assistive technologies announce the field by its
	        // label.
	        verlabel.setLabelFor(verinfo);
	        verlabel.setFocusable(false);
	        verlabel.setFocusable(false);
	        verlabel.setAlignmentX(RIGHT_ALIGNMENT);

	        setLayout(new GridBagLayout());
	        GridBagConstraints c = new GridBagConstraints();

	        c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(0, 5, 0, 5);

	        c.gridx = 0;
	        c.gridy = 0;

	        add(printButton, c);

	        c.gridx = 1;
	        c.gridy = 0;

	        add(closeButton, c);

	        c.weightx = 1.0;
	        c.anchor = GridBagConstraints.EAST;

	        c.gridx = 2;
	        c.gridy = 0;

	        add(verlabel, c);

	        // Reset so that the version field keeps its preferred width and all spare space stays
	        // with the label.
	        c.weightx = 0.0;

	        c.gridx = 3;
	        c.gridy = 0;

	        add(verinfo, c);

	        printButton.addActionListener(new ActionListener()
	        {
	            public void actionPerformed(ActionEvent e)
	            {
                    // Each click creates a fresh PrinterJob and hands it to a new thread, so the
                    // modal print dialog does not run on the event thread.
                    final PrinterJob printerJob = PrinterJob.getPrinterJob();
                    Thread printerThread = new PrinterDialogThread(printerJob);

                    printerThread.start();
	            }
	        });

	        closeButton.addActionListener(new ActionListener()
	        {
	            public void actionPerformed(ActionEvent e)
	            {
	                // dispose here resolves to the enclosing KitHelp frame, because JPanel has no
	                // dispose method.
	                dispose();
	            }
	        });
	    }
	}

	/**
	 * Prints the help pane as the Printable, starting from the job's default page format.
	 */
	private class PrinterDialogThread extends Thread
	{
	    private PrinterJob printerJob;

	    public PrinterDialogThread(PrinterJob printerJob)
	    {
	        this.printerJob = printerJob;
	        // Minimum priority keeps printing from competing with the user interface threads.
	        setPriority(MIN_PRIORITY);
	    }

	    @Override
	    public void run()
	    {
            // The printable is set once before the dialog, and again after it with the page format
            // revalidated for the chosen printer.
            PageFormat pageFormat = printerJob.defaultPage();
            printerJob.setPrintable(helpPane, pageFormat);
            printerJob.validatePage(pageFormat);

            // printDialog returns false when the user cancels, and nothing is printed in that
            // case.
            if (printerJob.printDialog())
            {
                try
                {
                    pageFormat = printerJob.validatePage(pageFormat);
                    printerJob.setPrintable(helpPane, pageFormat);

                    printerJob.print();
                }

                catch (Exception e)
                {
                    // Print failures are only logged.
                    log.debug(e.getMessage());
                }
	        }
	    }
	}
}
