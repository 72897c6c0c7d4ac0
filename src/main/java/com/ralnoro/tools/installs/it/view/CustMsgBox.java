/*
 * Shows message and confirmation dialogs through JOptionPane.showOptionDialog, with buttons built
 * from localized labels instead of the platform defaults. Each public method turns its option type
 * into a label array through GetOptions and passes it as the dialog's options. The first label is
 * the initial selection unless a default index is given, in which case GetDefOptions supplies it.
 * The returned int is the position of the clicked label in that array, or
 * JOptionPane.CLOSED_OPTION when the dialog is closed without a choice.
 */
package com.ralnoro.tools.installs.it.view;

import com.ralnoro.swing.visuals.util.Util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Message and confirmation dialogs whose buttons use localized labels.
 * The default option is selected based on the option type or the
 * requested default option.
 */
public class CustMsgBox extends JOptionPane {

	/**
	 * One bundle shared by all the static methods; every button label and the default confirm
	 * title are read from it.
	 */
	protected static SSNResource bundle = new SSNResource(CustMsgBox.class);
    public CustMsgBox()
    {
        super();
    }
    
    public static int showMessageDialog(Component parentComponent, 
        String messageStr, String title)
    {
        // DEFAULT_OPTION falls through to the final branch of GetOptions, so a message dialog has
        // a single OK button and returns 0 when it is clicked.
        int MyOptionType = JOptionPane.DEFAULT_OPTION;
       	Object[] options = GetOptions(MyOptionType);
       	return showOptionDialog(parentComponent, messageStr,
       			title, MyOptionType, JOptionPane.PLAIN_MESSAGE, null,
        		options, options[0]);
    }

    public static int showMessageDialog(Component parentComponent, 
            String messageStr, String title, int messageType)
    {
        int MyOptionType = JOptionPane.DEFAULT_OPTION;
        Object[] options = GetOptions(MyOptionType);
        return showOptionDialog(parentComponent, messageStr,
        			title, MyOptionType, messageType, null,
        				 options, options[0]);    	
    }

    
    public static int showConfirmDialog(Component parentComponent, 
        String messageStr)
    {
        // The title comes from the bundle, and YES_NO_CANCEL gives three buttons with Yes selected
        // first.
        String title = bundle.getString("Common.options.txt"); // Option Dialog
        return showConfirmDialog(parentComponent, messageStr, title,
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    }

    public static int showConfirmDialog(Component parentComponent, 
        String messageStr, String title, int optionType)
    {
        return showConfirmDialog(parentComponent, messageStr, title, 
            optionType, JOptionPane.PLAIN_MESSAGE);
    }

    public static int showConfirmDialog(Component parentComponent, 
        String messageStr, String title, int optionType, int messageType)
    {
        // options[0] is the initial selection: Yes for the YES_NO and YES_NO_CANCEL types, OK for
        // every other type.
        Object[] options = GetOptions(optionType);
        return showOptionDialog(parentComponent, messageStr,
        			title, optionType, messageType, null,
        				options, options[0]);
    }

    public static int showConfirmDialog(Component parentComponent, 
        String messageStr, String title, int optionType, int messageType,
        		int default_option)
    {
        Object[] options = GetOptions(optionType);
        // default_option indexes the fixed Yes/No/Cancel label order, not the options array: 0
        // gives Yes, 1 No, 2 Cancel and any other value OK.
        Object default_options = GetDefOptions(default_option);
        return showOptionDialog(parentComponent, messageStr,
        		title, optionType, messageType, null,
        			options, default_options);
    }

    /**
     * The label order decides the returned index; for YES_NO_CANCEL, Yes, No and Cancel come back
     * as 0, 1 and 2, the same values as JOptionPane's YES_OPTION, NO_OPTION and CANCEL_OPTION.
     */
    private static Object[] GetOptions(int optionType)
    {
		Object[] options;

		if (optionType == JOptionPane.YES_NO_OPTION) {
		    options = new Object[2];
		    // Each label goes through Util.getLabelWithoutMnemonic, as in GetDefOptions, so a
		    // default label built there is an equal string to one of these entries.
		    options[0] = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.Yes.txt")); // Yes
		    options[1] = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.No.txt")); // No
		} else if (optionType == JOptionPane.YES_NO_CANCEL_OPTION) {
		    options = new Object[3];
		    options[0] = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.Yes.txt")); // Yes
		    options[1] = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.No.txt")); // No
		    options[2] = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.Cancel.txt")); // Cancel
		} else if (optionType == JOptionPane.OK_CANCEL_OPTION) {
		    options = new Object[2];
		    options[0] = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.OK2.txt")); // OK
		    options[1] = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.Cancel.txt")); // Cancel
		} else {   // show only OK button in dialog
		    // Any type not matched above, including the DEFAULT_OPTION used by showMessageDialog,
		    // gets a single OK button.
		    options = new Object[1];
		    options[0] = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.OK2.txt")); // OK
		}

        return options;
        
    }

    /**
     * Rebuilds one label string from the bundle so it can serve as showOptionDialog's initial
     * value.
     */
    private static Object GetDefOptions(int default_option)
    {
        /* returns default option for option dialog
		 */
        Object options;
		if (default_option == 0) // Yes
		    options = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.Yes.txt")); 
		else if (default_option == 1) // No
		    options = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.No.txt")); 
		else if (default_option == 2) // Cancel
		    options = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.Cancel.txt")); 
		else if (default_option == 0) // OK
		    options = Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.OK2.txt")); 
		else // default ok only button will be displayed
		    options =  Util.getLabelWithoutMnemonic(bundle
			    .getString("Common.OK2.txt")); 
        return options;

    }
}
