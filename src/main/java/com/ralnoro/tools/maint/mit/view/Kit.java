/*
 * Configures the Swing look and feel and the default UI fonts, then builds and shows the
 * maintenance wizard from a set of named panels that all share one controller. The constructor
 * also clears cached resource bundles on a language mismatch and creates a splash screen.
 * setController must be called before showWizard, because every panel and every listener
 * registration reads the controller. showWizard disposes the splash once the wizard has been
 * built.
 */
package com.ralnoro.tools.maint.mit.view;

import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.installs.it.view.Splash;
import com.ralnoro.tools.maint.mit.MITController;
import com.ralnoro.tools.maint.mit.Utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class Kit  {
 
    //----------------------------- Fields -----------------------------
    static final String SDW_DATA_FILE  = "SDWDataFile.txt";
        
    /**
     * Shared resource lookup whose cached bundles the constructor clears when the default locale's
     * language differs from the controller's.
     */
    private static SSNResource bundle = new SSNResource(Kit.class);
    protected static Logger log = Logger.getLogger(Kit.class);

    //controller to store the data and call the tasks
    protected MITController _controller;
    
    /**
     * Created in the constructor and disposed by showWizard just before the wizard is shown.
     */
    private Splash m_splashScreen = null;

    // welcome panel
    public static final String WELCOME_PANEL = "welcome";

    // change summary panel
    public static final String CHANGE_SUMMARY_PANEL = "changeSummary";
    
    // progress panel
    public static final String PROGRESS_PANEL = "progressPanel";

    // wrapup panel
    public static final String WRAPUP_PANEL = "wrapupPanel";
    
    //batch ftp info panel
    public static final String BATCH_FTP_INFO_PANEL = "batchFTPInfo";
    
    //jobcard info panel
    public static final String JOBCARD_INFO_PANEL = "jobcardInfo";
    
    public Kit()
    {
        // Look-and-feel and font failures are only logged, so the wizard still opens with whatever
        // look and feel is active.
        try
        {

            String osName = System.getProperty("os.name");

            // On Windows with Java 1.5 use the Classic Look and Feel
            if (System.getProperty("java.version").startsWith("1.5") &&
                osName.startsWith("Windows"))
            {
                UIManager.setLookAndFeel(
                    "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
            }

            else
            {
                UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
            }

            // On Windows with Java 1.5 use the Classic Look and Feel
            if (System.getProperty("java.version").startsWith("1.5") &&
                osName.startsWith("Windows"))
            {
                UIManager.setLookAndFeel(
                    "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
            }

            else
            {
                UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
            }

            // Translate font objects to OptionPane.font
            Enumeration<Object> keys = UIManager.getDefaults().keys();

            // Every UI default key ending in .font or .acceleratorFont takes the option pane font,
            // and every key ending in Button.font takes the option pane button font. Excluding
            // Button.font in the first branch is what routes buttons to the third branch: for
            // example, Label.font gets OptionPane.font, while ToggleButton.font gets
            // OptionPane.buttonFont.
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
           log.debug(e.getMessage());
        }

        // Clear cached resource bundles when the default locale's language
        // differs from the controller's language.
        String lang = Utils.localeTwoLangCode(Locale.getDefault());

        // compareTo returns 0 only for equal strings, so any mismatch, such as de against en,
        // clears the cache and the next lookup reloads the bundles.
        if (lang.compareTo(MITController.language) != 0)
        {
            bundle.clearBundleCache();
        }

        m_splashScreen = new Splash();
    }

    public void showWizard()
    {
        // Panels are keyed by the name constants above, and the wizard starts from WELCOME_PANEL.
        Hashtable<String, Object>     wizardPanels = new Hashtable<String, Object>();
        WrapupPanel                   wrapupPanel  = new WrapupPanel(getController());

        // The wrap-up panel receives both setup and progress events from the controller, while the
        // change summary below receives only setup events.
        getController().addSetupListener(wrapupPanel);
        getController().addProgressListener(wrapupPanel);

        ProgressPanel progressPanel = new ProgressPanel(getController());

        
        wizardPanels.put(WELCOME_PANEL,          new StartPanel(getController()));
        
        if ("mvs".equalsIgnoreCase(getController().getProperty("host"))){
        	
        }
        ChangeSummaryPanel changeSummary = new ChangeSummaryPanel(getController());
        getController().addSetupListener(changeSummary);
        wizardPanels.put(CHANGE_SUMMARY_PANEL,   changeSummary);
        wizardPanels.put(PROGRESS_PANEL,         progressPanel);
        wizardPanels.put(WRAPUP_PANEL,           wrapupPanel);
        

        Wizard wizard = new Wizard(wizardPanels, WELCOME_PANEL, getController());
        
        // The splash is disposed only after every panel and the wizard have been constructed, so
        // it stays up during that work.
        if (m_splashScreen != null)
        {
            m_splashScreen.dispose();
        }

        wizard.show();
    }
  
    /**
     * Get the controller for the application.
     *
     * @return                Controller for the application
     */
    public MITController getController()
    {
        return _controller;
    }

    /**
     * Set the controller for the application.
     *
     * @param controller      Controller for the application
     */
    public void setController(MITController controller)
    {
        _controller = controller;
    }
}
