package com.ralnoro.tools.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

/**
 * Delete a key (and all its values and subkeys) from the ITR/Win registry
 */
public class WizRegDBDeleteKey extends WizardAction {
    /*
     * Bean properties
     */
    String returnValue;
    String root;
    String key;

    public WizRegDBDeleteKey() {
    }

    /**
     * Add required services to the builder.
     */
    public void build(WizardBuilderSupport b) {
	// put the services required for this action
	try {
	    b.putRequiredService("win32RegistryService");
	    // These helper classes are bundled by name. Renaming or moving any of them breaks the
	    // action at run time.
	    b.putClass(getClass().getPackage().getName() + ".MyHive");
	    b.putClass(getClass().getPackage().getName() + ".MyKey");
	    b.putClass(getClass().getPackage().getName() + ".MyPair");
	    b.putClass(getClass().getPackage().getName() + ".MyReader");
	    b.putClass(getClass().getPackage().getName() + ".MyWriter");
	}
	catch(IOException e) {
	    logEvent(this, "wrn", e);
	}
    }

    public void execute(WizardBeanEvent e) {
	//
	// Only act on Windows
	//
	if (!System.getProperty("os.name").startsWith("Windows")) {
	    // On other systems nothing is deleted, and returnValue reports "false".
	    setReturnValue("false");
	} else {
	   // The ITR registry is read whole from its file, edited in memory, and written back. The
	   // delete only takes effect once WriteToFile runs.
	   MyKey tree = new MyKey(null, null);
	   String filename = MyKey.ITRfilename();
	   String theroot = MyKey.DetermineRoot(root);
	   // The key path is built as root + "/" + resolved key; root goes through
	   // MyKey.DetermineRoot, while the key goes through resolveString.
	   String fqkey = theroot + "/" + resolveString(key);
		
	   tree.ReadFromFile(filename);
	   tree.DeleteKey(fqkey);
	   boolean written = tree.WriteToFile(filename);
	   
	   // The result is set before the Windows registry cleanup, so a failed cleanup still reports
	   // success; a file that could not be written reports "false".
	   setReturnValue(written ? "true" : "false");
			
	   // cleanup the corresponding WIN registry key
	   Win32(fqkey);
	}
    }

    /**
     * Helper function to cleanup the corresponding WIN key.
     */
    void Win32(String fqkey) {
	String[] subKey = new String[2];
	// StripHeadTail fills subKey[0] and subKey[1] from fqkey, and its return value is passed as
	// the root hive for deleteKey.
	int rootKey = MyHive.StripHeadTail(fqkey, subKey);

	try {
	    Win32RegistryService win32 = (Win32RegistryService) getService("win32RegistryService");
	    // A ServiceException here is only logged as a warning.
	    win32.deleteKey(rootKey, subKey[0], subKey[1], false);
	} catch (ServiceException se) {
	    logEvent(this, "wrn", se);
	}
    }

    //from here on down - getters and setters
    public String getReturnValue() {
	return returnValue;
    }

    public String getRoot() {
	return root;
    }

    public String getKey() {
	return key;
    }

    public void setReturnValue(String s) {
	returnValue = s;
    }

    public void setRoot(String s) {
	root = s;
    }

    public void setKey(String s) {
	key = s;
   }
}
