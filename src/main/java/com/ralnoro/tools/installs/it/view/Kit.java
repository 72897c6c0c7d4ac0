package com.ralnoro.tools.installs.it.view;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.NotificationHandler;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.hotfix.HotFix;
import com.ralnoro.tools.installs.it.zos.BatchFTPInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * The overall main class for the installation toolkit.
 */
public class Kit
{
    static final String SDW_DATA_FILE = "SDWDataFile.txt";
    private static SSNResource bundle = new SSNResource(Kit.class);
	protected static Logger log = Logger.getLogger(Kit.class);
    private final Controller controller;
    private final Map<HotFix, List<String>> hotFixArgs;
    private Splash m_splashScreen = null;
   
    /**
     * Constant defining that the selected Wizard panel will be
     * the setup and install selections panel.
     */
    final public static String WELCOME_PANEL = "welcome";

    /**
     * Constant defining that the selected Wizard panel will be
     * the change summary panel.
     */
    final public static String CHANGE_SUMMARY_PANEL = "changeSummary";

    /**
     * Constant defining that the selected Wizard panel will be
     * the install location panel.
     */
    final public static String INSTALL_LOCATION_PANEL = "installLocation";
        
    /**
     * Constant defining that the selected Wizard panel will be
     * the install progress panel.
     */
    final public static String PROGRESS_PANEL = "progressPanel";
	
    /**
     * Constant defining that the selected Wizard panel will be
     * the install Wrap up panel.
     */
    final public static String WRAPUP_PANEL = "wrapupPanel";
	
    /**
     * Constant defining that the selected Wizard panel will be
     * the batch ftp info panel.
     */
    final public static String BATCH_FTP_INFO_PANEL = "batchFTPInfo";
    
    /**
     * Constant defining that the selected Wizard panel will be
     * the job card info panel.
     */
    final public static String JOBCARD_INFO_PANEL = "jobcardInfo";
    
    /**
     * The look and feel and the fonts are set before any component is built, so the splash and the
     * wizard are created with them.
     */
    public Kit(Controller controller, Map<HotFix, List<String>> hotfixArgs)
    {
        this.controller = controller;
        this.hotFixArgs = hotfixArgs;
		try
            {
			String osName = System.getProperty("os.name");
	    	if (System.getProperty("java.version").startsWith("1.5") && osName.startsWith("Windows")) {
	    		UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
	    	} else {
	    		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    	}
	    	if (System.getProperty("java.version").startsWith("1.5") && osName.startsWith("Windows")) {
	    		UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
	    	} else {
	    		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    	}

			// Use the option pane fonts for all components.
			Enumeration<Object> keys = UIManager.getDefaults().keys();
	        while (keys.hasMoreElements())
	        {
	            Object key = keys.nextElement();
	            if (key.toString().endsWith(".font") && !key.toString().endsWith("Button.font"))
	            {
	                UIManager.put(key, UIManager.get("OptionPane.font"));
	            }
	            else if (key.toString().endsWith(".acceleratorFont"))
	            {
	                UIManager.put(key, UIManager.get("OptionPane.font"));
	            }
	            else if (key.toString().endsWith("Button.font"))
	            {
	                UIManager.put(key, UIManager.get("OptionPane.buttonFont"));
	            }
	        }
        }
		catch (Exception e)
        {
            // A failure here is only logged at info. The kit continues with the defaults already
            // in place.
            log.info(e.getMessage());
        }

    	// When the localization changes we have to clear the bundle cache.
		String lang = Utils.localeTwoLangCode(Locale.getDefault());
		// Cached strings are cleared when the default locale's two-letter code differs from
		// Controller.language, so text is reloaded in the current language.
		if (lang.compareTo(Controller.language) != 0)
		{
			bundle.clearBundleCache();
		}
		
		// Splash screen
		m_splashScreen = new Splash();
    }

    public void showWizard()
    {
        // Panels are keyed by the panel-name constants. The wizard starts at WELCOME_PANEL.
        Hashtable<String, WizardPanelIface> wizardPanels = new Hashtable<String, WizardPanelIface>();
 
        // Listeners are added before the wizard is shown, so these panels are subscribed from its
        // first step.
        WrapupPanel wrapupPanel = new WrapupPanel(controller, hotFixArgs.keySet());
        getNotifier().addSetupListener(wrapupPanel);        
		getNotifier().addProgressListener(wrapupPanel);
		getNotifier().addCompletionListener(wrapupPanel);
				
		ProgressPanel progressPanel = new ProgressPanel(controller, hotFixArgs.keySet());
        getNotifier().addProgressListener(progressPanel);
        getNotifier().addSetupListener(progressPanel);
		getNotifier().addRollbackProgressListener(progressPanel);

		wizardPanels.put (WELCOME_PANEL, new StartPanel(controller, hotFixArgs.keySet()));
        // between the welcome and the change summary, shown when z/OS jobs are submitted
        wizardPanels.put(BATCH_FTP_INFO_PANEL, new BatchFTPInfo());
        // Only this panel receives the per-hotfix arguments. The others get just the hotfix set.
        ChangeSummaryPanel changeSummary = new ChangeSummaryPanel(controller, hotFixArgs);
        getNotifier().addSetupListener(changeSummary);
        wizardPanels.put(CHANGE_SUMMARY_PANEL, changeSummary);

        wizardPanels.put (PROGRESS_PANEL, progressPanel);
 		wizardPanels.put (WRAPUP_PANEL, wrapupPanel);
				
		Wizard wizard = new Wizard(wizardPanels, WELCOME_PANEL, getController());

	// Splash screen -- dispose before the wizard is shown
		if (m_splashScreen != null)
		{
			m_splashScreen.dispose();
		}

       wizard.show();

    }

	public NotificationHandler getNotifier()
    {
	    return controller.getNotifier();
    }
	
	public Controller getController()
	{
	    return controller;
	}
}
