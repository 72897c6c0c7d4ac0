/*
 * The final wizard page records, for each build file, which entries an install meant to add,
 * change or remove and which it actually added, changed, removed or backed up, then shows them as
 * an HTML summary. As a setup listener it fills the expected lists; as a progress listener it
 * fills the actual lists. Both go through dataEntryForBuildFile, keyed by the controller's current
 * build file, so the controller must already point at a build when its events arrive.
 * preShowUpdates later shows either the stored failure message or displayedText, which lists what
 * was done and, by comparing the two lists, what could not be done.
 */
package com.ralnoro.tools.maint.mit.view;

import com.ralnoro.tools.installs.it.view.DocClassLoader;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.maint.mit.MITController;
import com.ralnoro.tools.maint.mit.listener.InstallationProgressListener;
import com.ralnoro.tools.maint.mit.listener.InstallationSetupListener;
import com.ralnoro.tools.maint.mit.tasks.EntryData;
import com.ralnoro.tools.maint.mit.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *  <p>Title: Wrap-Up Panel</p>
 *  <p>Description: The final panel that is displayed to the user showing any error messages
 *  and a summary of the changes made.</p>
 *
 */
public class WrapupPanel implements WizardPanelIface, InstallationProgressListener, InstallationSetupListener
{
	private SSNResource bundle = new SSNResource(WrapupPanel.class);

    /**
     * Associated GUI components
     */
    private JPanel m_panel = new JPanel(new GridBagLayout());

    /**
     * Created in initialize and placed in the scroll pane by layoutWidgets; preShowUpdates writes
     * the summary into it.
     */
    private JEditorPane m_installInfo = null;
    /**
     * Stays null unless installationFailure is called; a non-null value switches both the header
     * and the body text to the failure view.
     */
    private String _failureMessage = null;
    protected MITController _controller;

    /**
     * Keys of the per-build map for entries that setupAction expected to process.
     */
    private static final String EXPECTED_ADDS	  = "expectedAdds";
    private static final String EXPECTED_REMOVES  = "expectedRemoves";
    private static final String EXPECTED_CHANGES  = "expectedChanges";
    private static final String EXPECTED_BACKUPS  = "expectedBackups";
    
    /**
     * Keys of the per-build map for entries that progressCompleteAction reports as done.
     */
    private static final String ACTUAL_ADDS 		= "actualAdds";
    private static final String ACTUAL_REMOVES   	= "actualRemoves";
    private static final String ACTUAL_CHANGES 	  	= "actualChanges";
    private static final String ACTUAL_BACKUPS		= "actualBackups";
    
    /**
     * Each build file maps to eight lists, one for each EXPECTED_ and ACTUAL_ key above.
     */
    protected HashMap<File, HashMap<String, Vector<EntryData>>> _installData;
    
    /**
     * Header text per build file, stored when that build's map is first created.
     */
    protected HashMap<File, String> _installPresentation;

    /**
     * Stores the controller and builds the panel.
     *
     * @param controller - controller object to use
     */
    public WrapupPanel(MITController controller)
    {
        /* Store the controller. */
    	setController(controller);
    	
        // Both maps must exist before any listener callback, since dataEntryForBuildFile reads
        // from them with no null check.
        setInstallData(new HashMap<File, HashMap<String, Vector<EntryData>>>());
        setInstallPresentation(new HashMap<File, String>());

        // Layout the initial panel
        initialize();
        // Must follow initialize, because it adds m_installInfo to the scroll pane.
        layoutWidgets();
        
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
     * @return String - the header
     */
    public String getHeader()
    {
    	if( getFailureMessage() == null ) {
    		return bundle.getString("WrapupPanel.Header.txt");
    	} else {
    		return bundle.getString("WrapupPanel.FailureHeader.txt");
    	}
    }

    /**
     * User defined text displayed at top of panel
     * @return String - the header desc
     */
    public String getHeaderDesc()
    {
    	// A hotfix run returns an empty description; any other run formats the message with the
    	// audit logger's post-execution log link.
    	if (!getController().isHotfix())
    		return bundle.messageString("WrapupPanel.HeaderDesc.txt", getController().getAuditLogger().postExecutionLogLink());
    	else	// no audit link needed if we're a hotfix
    		return "";
    }

    /**
     * Collects the expected entries missing from the actual ones, stopping
     * once sizeDifference entries have been found.
     *
     * @return the expected entries that are not in actual
     */
    public Vector<EntryData> vectorDifference(Vector<EntryData> expected, Vector<EntryData> actual, int sizeDifference) {
    	// Walks expected in order and keeps each entry that actual does not contain. For example,
    	// expected [a, b, c], actual [b] and sizeDifference 2 give [a, c]. If sizeDifference is
    	// zero or negative, the list size never equals it, so every missing entry is returned.
    	Vector<EntryData> difference = new Vector<EntryData>();
    	for(EntryData entryData : expected) {
    		if(actual.contains(entryData)) {
    			continue;
    		}
    		
    		difference.add(entryData);
    		if(difference.size() == sizeDifference) {
    			break;
    		}
    	}
    	return difference;
    }
    
    public boolean validateData()
    {
        return true;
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
        // No identifier follows this panel.
        return null;
    }

    public void preShowUpdates(Wizard wizardFramework)
    {
       // When a failure was recorded, its text replaces the whole change summary.
       if( getFailureMessage() != null )
        {
            m_installInfo.setText(getFailureMessage());
        }
        else
        {
           m_installInfo.setText(displayedText(wizardFramework));
        }
        
        // Moves the caret back to the start so the scroll pane opens at the top of the text.
        m_installInfo.setCaretPosition(0);
        
        // Going back is disabled on this final page.
        wizardFramework.getBackButton().setEnabled(false);
    }
    
    public String displayedText(Wizard wizard) {
    	// Hotfix runs show only the up-to-date message, with no per-build lists.
    	if (getController().isHotfix())
    		return bundle.messageString("WrapupPanel.UpToDate");
    	
    	StringBuffer fileChanges = new StringBuffer("<html>");

    	// Each package dir is paired with the build file at the same position. index tracks that
    	// position so it can be matched against the invalid-index map.
    	Enumeration<File> buildEnum = getController().getBuildFiles().elements();
    	int index = -1;
    	for(File packageDir : getController().getPackageDirs()) {
    		index++;
    		File currentBuildFile = buildEnum.nextElement();
    		// nextElement has already been called at this point, so skipping an invalid build
    		// keeps the enumeration in step with the package dirs.
    		if(getController().getInvalidBuildFileIndices().containsKey(index)) {
    			continue;
    		}
            DocClassLoader loader = new DocClassLoader(packageDir.getAbsolutePath()) ;
            // Reads the "info" bundle from the package directory for the per-build wrap-up
            // instructions.
            SSNResource dynamicBundle = new SSNResource("info", loader);		
    		// add presentation
    		fileChanges.append(getInstallPresentation().get(currentBuildFile) + "<br><br>");
            // Uninstall mode uses its own instructions key.
            if( MITController.uninstall_mode ) {
            	fileChanges.append(dynamicBundle.getString("UninstallWrapupInstructions.txt"));
		    } else {
            	fileChanges.append(dynamicBundle.getString("WrapupInstructions.txt"));
		    }
    		// This call creates empty lists when no events arrived for the build, so none of the
    		// get calls below return null.
    		HashMap<String, Vector<EntryData>> currentData = dataEntryForBuildFile(currentBuildFile);
	
	    	// display actuals first
	    	if(!MITController.uninstall_mode && (currentData.get(ACTUAL_CHANGES).size() > 0 || currentData.get(ACTUAL_REMOVES).size() > 0)) {
	    		// The backup warning appears only on installs where something was actually changed
	    		// or removed, and it names the BackupRoot property.
	    		fileChanges.append("<br>" + bundle.messageString("WrapupPanel.BackupFileWarning", wizard.getController().getProperty("BackupRoot")) + "<br>");
	    	}
	    	
	    	for(EntryData entryData : currentData.get(ACTUAL_ADDS)) {
	   			fileChanges.append("<br>" + bundle.getString("Common.Added") + " " + entryData.getValue("name"));
	    	}
	    	// Compares counts first. With 3 expected adds and 1 actual add, sizeDifference is 2,
	    	// and up to two unmatched names are listed as unable to add.
	    	int sizeDifference = currentData.get(EXPECTED_ADDS).size() - currentData.get(ACTUAL_ADDS).size();
	    	if(sizeDifference != 0) {
	    		Vector<EntryData> diff = vectorDifference(currentData.get(EXPECTED_ADDS), currentData.get(ACTUAL_ADDS), sizeDifference);
	    		for(EntryData entryData : diff ) {
	    			fileChanges.append("<br>" + bundle.getString("WrapupPanel.UnableToAdd") + " " + entryData.getValue("name"));
	    		}
	    	}
	    	
	    	for(EntryData entryData : currentData.get(ACTUAL_BACKUPS)) {
	    		fileChanges.append("<br>" + bundle.getString("Common.BackedUp") + " " + entryData.getValue("name"));
	    	}
	    	// setupAction never adds to EXPECTED_BACKUPS, so here the difference is at most zero,
	    	// and an empty expected list produces no lines.
	    	sizeDifference = currentData.get(EXPECTED_BACKUPS).size() - currentData.get(ACTUAL_BACKUPS).size();
	    	if(sizeDifference != 0) {
	    		Vector<EntryData> diff = vectorDifference(currentData.get(EXPECTED_BACKUPS), currentData.get(ACTUAL_BACKUPS), sizeDifference);
	    		for(EntryData entryData : diff ) {
	    			fileChanges.append("<br>" + bundle.getString("WrapupPanel.UnableToBackup") + " " + entryData.getValue("name"));
	    		}
	    	}
	    	
	    	for(EntryData entryData : currentData.get(ACTUAL_CHANGES)) {
	    		String type = entryData.getValue("type");
	    		// A FILE entry is shown by its name and a DIRECTORY entry by its destination; an
	    		// entry with a null or other type is not listed.
	    		if (type != null && type.equals(EntryData.FILE)) {  // patch included a simple file
	    			fileChanges.append("<br>" + bundle.getString("Common.Changed") + " " + entryData.getValue("name"));
	    		} else if(type != null && type.equals(EntryData.DIRECTORY)) {
	    			fileChanges.append("<br>" + bundle.getString("Common.Changed") + " " + entryData.getDestination());
	    		}
	    	}
	    	sizeDifference = currentData.get(EXPECTED_CHANGES).size() - currentData.get(ACTUAL_CHANGES).size();
	    	if(sizeDifference != 0) {
	    		Vector<EntryData> diff = vectorDifference(currentData.get(EXPECTED_CHANGES), currentData.get(ACTUAL_CHANGES), sizeDifference);
	    		for(EntryData entryData : diff ) {
	    			fileChanges.append("<br>" + bundle.getString("WrapupPanel.UnableToChange") + " " + entryData.getValue("name"));
	    		}
	    	}
	    	
	    	for(EntryData entryData : currentData.get(ACTUAL_REMOVES)) {
	    		fileChanges.append("<br>" + bundle.getString("Common.Removed") + " " + entryData.getValue("name"));
	    	}
	    	sizeDifference = currentData.get(EXPECTED_REMOVES).size() - currentData.get(ACTUAL_REMOVES).size();
	    	if(sizeDifference != 0) {
	    		Vector<EntryData> diff = vectorDifference(currentData.get(EXPECTED_REMOVES), currentData.get(ACTUAL_REMOVES), sizeDifference);
	    		for(EntryData entryData : diff ) {
	    			fileChanges.append("<br>" + bundle.getString("WrapupPanel.UnableToRemove") + " " + entryData.getValue("name"));
	    		}
	    	}
    		
    	   	// A rule line is added after every build except the one at the last position of the
    	   	// build file list.
    	   	if(index < getController().getBuildFiles().size() - 1) {
    	   		fileChanges.append("<br><br><hr width=\"50%\"><br>");
    	   	}
    	}
    	fileChanges.append("</html>");
    	
    	return fileChanges.toString();
    }
    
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

    public void initializePanel() {}

    public void backEvent() {}

    /**
     * Initialize all local members of the object and build the panel.
     */
    private void initialize()
    {
        m_installInfo = new JEditorPane();
        // Links in the HTML, such as the audit log link in each presentation header, are passed to
        // SwingView's shared hyperlink listener.
        m_installInfo.addHyperlinkListener(SwingView.logfileHyperlinkListener);
        m_installInfo.setMinimumSize(new Dimension(500, 400));
        m_installInfo.setEditable(false);
        // Not focusable, so keyboard focus stays on the wizard controls rather than the read-only
        // text.
        m_installInfo.setFocusable(false);
        m_installInfo.setContentType("text/html");
    }

    private void layoutWidgets()
    {
        GridBagConstraints c = new GridBagConstraints();

        // horiz stuff

        c.gridx = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // BOTH fill with weights of 1.0 lets the scroll pane take all the extra space when the
        // panel grows.
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;

        // vertical stuff

        c.gridy = 0;

        c.insets = new Insets(0, 0, 0, 0);
        JScrollPane scroll = new JScrollPane();
        scroll.getViewport().add(m_installInfo);
        scroll.setPreferredSize(new Dimension(250, 300));
        m_panel.add(scroll, c);
    }
    /**
     * Fetches the help topic name, which is the simple class name.
     *
     * @return help topic name
     */
    public String getHelpTopic()
    {
        // Cuts off the package name and its dot, so "com.ralnoro.tools.maint.mit.view.WrapupPanel"
        // becomes "WrapupPanel".
        return getClass().getName().substring(getClass().getPackage().getName()
                                              .length() + 1,
                                              getClass().getName().length());
    }

    public void bytesMoved(long numBytes)
    {
    
    }

    public void progressCompleteAction(String action, EntryData metaData)
    {
    	// Entries are filed under the controller's current build file. Action strings must match
    	// exactly, and any other action is dropped.
    	HashMap<String, Vector<EntryData>> currentEntry = dataEntryForBuildFile(getController().getBuildFile());
    	if(action.equals("Added")) {
    		currentEntry.get(ACTUAL_ADDS).add(metaData);
    	} else if(action.equals("Changed")) {
    		currentEntry.get(ACTUAL_CHANGES).add(metaData);
    	} else if(action.equals("Removed")) {
    		currentEntry.get(ACTUAL_REMOVES).add(metaData);
    	} else if(action.equals("Backed up")) {
    		currentEntry.get(ACTUAL_BACKUPS).add(metaData);
    	}
    }

    public void progressCompleteAction(String description)
    {
    }

    /**
     * The lookup uses the argument, and a newly created map is stored under the same build
     * file. The presentation line is captured from the current install at that moment.
     */
    public HashMap<String, Vector<EntryData>> dataEntryForBuildFile(File build)
    {
    	// The first call for a build creates all eight lists and its presentation; later calls
    	// return the same stored map.
    	HashMap<String, Vector<EntryData>> retval = getInstallData().get(build);
        if (retval == null)
        {
        	retval = new HashMap<String, Vector<EntryData>>();
        	retval.put(EXPECTED_CHANGES, new Vector<EntryData>());
        	retval.put(EXPECTED_ADDS, new Vector<EntryData>());
        	retval.put(EXPECTED_REMOVES, new Vector<EntryData>());
        	retval.put(EXPECTED_BACKUPS, new Vector<EntryData>());
        	
        	retval.put(ACTUAL_ADDS, new Vector<EntryData>());
        	retval.put(ACTUAL_REMOVES, new Vector<EntryData>());
        	retval.put(ACTUAL_CHANGES, new Vector<EntryData>());
        	retval.put(ACTUAL_BACKUPS, new Vector<EntryData>());
        	
            getInstallData().put(build, retval);
            
            // The header line, two line breaks, then the audit file label with the post-execution
            // log link.
            getInstallPresentation().put(build, 
            		getController().getFormattedHeaderForCurrentInstall() +
            		"<BR><BR>" +
            		bundle.messageString("ChangeSummaryPanel.AuditFile") + ": " + getController().getAuditLogger().postExecutionLogLink());
            
            return retval;
        }
        return retval;
    }
    
    public void setupAction(String action, EntryData metaData){
    	boolean destinationLocked = false;
    	// On OpenVMS the lock check is skipped, so destinationLocked stays false there.
    	if (TaskHelper.getOS() != TaskHelper.OS_OPENVMS) {
    		destinationLocked = metaData.destinationLocked();	// lock check is skipped on OS type 6
    	}
    	// Only entries that are not locked and whose destination is not writeable are recorded as
    	// expected. Other actions, such as "Backed up", are ignored.
    	if(!destinationLocked && !metaData.destinationWriteable())
    	{
    		HashMap<String, Vector<EntryData>> currentEntry = dataEntryForBuildFile(getController().getBuildFile());
    		if(action.equals("Added")) {
    			currentEntry.get(EXPECTED_ADDS).add(metaData);
    		} else if(action.equals("Changed")) {
    			currentEntry.get(EXPECTED_CHANGES).add(metaData);
    		} else if(action.equals("Removed")) {
    			currentEntry.get(EXPECTED_REMOVES).add(metaData);
    		}
    		return;
    	}
    }
    public void setupAction(String description){}
    public void installationFailure(String description)
    {
        // The message is shown the next time preShowUpdates runs and also switches getHeader to
        // the failure header.
        setFailureMessage(description);
    }
    
    public String getFailureMessage()
    {
        return _failureMessage;
    }

    public void setFailureMessage(String failureMessage)
    {
        _failureMessage = failureMessage;
    }

    public void progressBeginningAction(String action, EntryData metaData){}
	public void progressBeginningAction(String description){}

	protected HashMap<File, HashMap<String, Vector<EntryData>>> getInstallData() {
		return _installData;
	}

	protected void setInstallData( 
			HashMap<File, HashMap<String, Vector<EntryData>>> installData) {
		_installData = installData;
	}

	protected MITController getController()
	{
		return _controller;
	}

	protected void setController(MITController controller)
	{
		_controller = controller;
	}

	protected HashMap<File, String> getInstallPresentation()
	{
		return _installPresentation;
	}

	protected void setInstallPresentation(HashMap<File, String> installPresentation)
	{
		_installPresentation = installPresentation;
	}

	public void 	progressFailedAction(String action, EntryData metaData){
		/* A failed action. */
	}

   /**
    * Cancelling is always accepted on this panel.
    */
   public boolean onCancel()
   {
       return true;
   }

   public void installStartedAction(){}

   public void taskStartedAction(InstallationTask task) {}

   public void cancelCancelled(){}
}
