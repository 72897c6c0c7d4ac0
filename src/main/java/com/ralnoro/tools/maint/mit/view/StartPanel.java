package com.ralnoro.tools.maint.mit.view;

import com.ralnoro.tools.installs.it.view.DocClassLoader;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.MITController;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 *  <p>Title: Start Panel</p>
 *  <p>Description: The panel that is initially displayed to the user that describes the operation
 *  to be performed.</p>
 *
 */
public class StartPanel implements WizardPanelIface
{
	/**
	 * Strings for this panel are looked up in the bundle tied to this class, not the per-package
	 * "info" bundle.
	 */
	private SSNResource bundle = new SSNResource(StartPanel.class);

    /**
     *  Associated GUI components
     */
    private JPanel m_panel = new JPanel(new GridBagLayout());

    private JPanel m_versionPanel = new JPanel(new GridBagLayout());
    private JSeparator m_versionSeparator = new JSeparator();
	protected MITController _controller;
	protected static Logger log = Logger.getLogger(StartPanel.class);
    /**
     * Stores the controller and builds the panel.
     *
     * @param controller - controller object to use
     */
    public StartPanel(MITController controller)
    {
    	// The controller must be set before initialize(), which reads build files and package dirs
    	// from it.
    	setController(controller);
        // Layout the initial panel
        initialize();
    }

    /**
     * Retrieve the panel that is to be displayed.
     * @return the panel
     */
    public JPanel getPanel()
    {
        return m_panel;
    }

    /**
     * User defined text displayed at top of panel
     *
     * @return String - the header
     */
    public String getHeader()
    {
    	// The uninstall flag is static on MITController, so every panel sees the same mode.
    	if( MITController.uninstall_mode ) {
    		return bundle.getString("StartPanel.UninstallHeader.txt");
    	} else {
    		return bundle.getString("StartPanel.Header.txt");
    	}	
    }

    /**
     * User defined text displayed at top of panel
     *
     * @return String - the header desc
     */
    public String getHeaderDesc()
    {
    	if( MITController.uninstall_mode ) {
    		return bundle.getString("StartPanel.UninstallHeaderDesc.txt");
    	} else {
    		return bundle.getString("StartPanel.HeaderDesc.txt");
    	}	
    }

    /**
     * Validate the data input on the panel.
     *
     * @return boolean - returns true if the data is has been validated
     */
    public boolean validateData()
    {
        boolean valid = true;
        return valid;
    }

    /**
     * Determine whether this panel should be displayed
     * @return returns true if the panel should be displayed, false otherwise.
     */
    public boolean displayPanel()
    {
        return true;
    }

    /**
     * Get the next panel to display.
     * @return an identifier for the next panel to display.
     */
    public String getNextPanelID()
    {
    	// Every host, mvs included, goes on to "changeSummary".
    	String host = getController().getProperty("host");
    	if("mvs".equalsIgnoreCase(host)) {
    		// mvs hosts continue with the same panel
    	}
    	return "changeSummary";
    }

    public void preShowUpdates(Wizard wizardFramework){}
    /**
     * Whether the panel keeps a fixed height.
     * @return true
     */
    public boolean staticHeight()
    {
        return true;
    }

    public String getCancelMsg()
    {
        return null;
    }

    public JComponent initialFocus()
    {
        return null;
    }

    public void initializePanel(){}
    public void backEvent(){}

    /**
     * Initialize all local members of the object and build the panel.
     */
    private void initialize()
    {
        GridBagConstraints c = new GridBagConstraints();

        // horiz stuff

        c.gridx = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;

        // vertical stuff
        c.gridy = 0;
        
        // The summary is HTML built from every valid build, with each build's package-supplied
        // description.
        StringBuffer summary = new StringBuffer();
        int numInstalls = getController().getBuildFiles().size();
        for(int buildIndex = 0; buildIndex < numInstalls; buildIndex++) {
        	// A build whose index is in the invalid map gets no header, separator or description.
        	if(getController().getInvalidBuildFileIndices().containsKey(buildIndex)) {
        		continue;
        	}
	        // The rule line goes before every build but the first one shown.
	        if(summary.length() != 0 ) {
	        	summary.append("<br><hr width=\"50%\"><br>");
	        }
	        File packageDir = getController().getPackageDirs().get(buildIndex);
	        try {
				// The switch must come before the header and description below, since the
				// formatted header is read from the current install. Any failure becomes
				// InstallException code 3 and stops the panel from being built.
				getController().switchToBuildFileAtIndex(buildIndex);
	        } catch (Exception e) {
	            throw new InstallException(
	                    InstallException.UNRECOVERABLE_TOOL_ISSUE,
	                    null, bundle.messageString("StartPanel.InitializationError"),
	                    "Error Reading Package", e);
	        }
	        
	        // The header is added only if that exact text is not already in the summary, so builds
	        // with the same formatted header show it once.
	        String header = bundle.messageString("StartPanel.HotFixFor") + " " + getController().getFormattedHeaderForCurrentInstall() + "<br>";
	        if(summary.indexOf(header) < 0) {
	            summary.append(header);
	        }
	        // Each package dir has its own "info" bundle, loaded through a class loader rooted at
	        // that dir.
	        DocClassLoader loader = new DocClassLoader(packageDir.getAbsolutePath()) ;
            SSNResource dynamicBundle = new SSNResource("info", loader);
	        if( MITController.uninstall_mode ) {
	            summary.append(dynamicBundle.getString("UninstallDescription.txt"));
			} else {
	            summary.append(dynamicBundle.getString("MaintenanceDescription.txt"));
			}
        }
        JEditorPane m_installInfo = new JEditorPane();
        m_installInfo.setContentType("text/html");
        m_installInfo.setEditable(false);

        // Closing html tags inside the package descriptions are removed, so only the outer wrapper
        // ends the document. The pattern "</+html>" matches "</html>" and "<//html>".
        m_installInfo.setText("<html>" + summary.toString().replaceAll("</+html>", "") + "</html>");
        m_installInfo.setAutoscrolls(true);

        c.insets = new Insets(0, 0, 5, 0);
        JScrollPane scrollPane = new JScrollPane(m_installInfo);
        // This preferred size is 250 by 300 pixels. Row weight is 0, so the pane keeps its
        // preferred height.
        scrollPane.setPreferredSize(new Dimension(250, 300));
        m_panel.add(scrollPane, c);
    }

    /**
     * The text sits at its natural width in column 0, and the separator in column 1 takes all
     * remaining width.
     */
    private void layoutVersionSeparator(JTextArea text)
    {
        GridBagConstraints c = new GridBagConstraints();

        /* Horizontal stuff */
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        m_versionPanel.add(text, c);

        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 0, 0);
        m_versionPanel.add(m_versionSeparator, c);

    }

    /**
     * Should an install or upgrade be allowed.
     *
     * @return returns true if an install/upgrade may be performed
     */
    private boolean allowInstall()
    {
        return true;
    }
    /**
     * Fetches the help topic name, which is the simple class name.
     *
     * @return help topic name
     */
    public String getHelpTopic()
    {
        // This strips the package prefix, so "com.ralnoro.tools.maint.mit.view.StartPanel" becomes
        // "StartPanel".
        return getClass().getName().substring(getClass().getPackage().getName().length() + 1,
            getClass().getName().length());
    }
    protected MITController getController()
	{
		return _controller;
	}

	protected void setController(MITController controller)
	{
		_controller = controller;
	}

    public boolean onCancel()
    {
        return true;
    }

	public void cancelCancelled(){}

}
