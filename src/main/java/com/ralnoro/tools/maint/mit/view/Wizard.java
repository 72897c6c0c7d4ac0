package com.ralnoro.tools.maint.mit.view;

import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.maint.mit.MITController;

import java.util.Hashtable;

/**
 * The maintenance tool's wizard: the install tool's wizard frame with the maintenance tool's
 * title and help window ({@link KitHelp}, pages under /doc/&lt;lang&gt;/mit/html).
 */
public class Wizard extends com.ralnoro.tools.installs.it.view.Wizard<MITController>
{
    private static final long serialVersionUID = 1L;

    private static SSNResource mitBundle = new SSNResource(Wizard.class);
    private KitHelp help;

    public Wizard(Hashtable<String, Object> panels, String firstPanelId, MITController controller)
    {
        super(panels, firstPanelId, controller);
        setTitle(mitBundle.getString("Wizard.Title.txt"));
    }

    @Override
    protected void showHelp()
    {
        if (help == null) {
            help = new KitHelp(this);
        }
        help.setHelp(current.getHelpTopic());
        help.show();
    }
}
