package com.ralnoro.tools.install;

import com.installshield.util.FileUtils;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;

/**
 * Create or update a text registry entry.
 * 
 */
public class WizRegDBSetKeyValueEx extends WizardAction {
    String returnValue; // true | false
    String root; // win32: HKEY_CURRENT_USER | HKEY_LOCAL_MACHINE | ...
    String key; // The registry key
    String name; // The name of the value within the key to set
    String type; // The type of value; file types are normalized as file names
    String value; // The value to set the text value in the registry

    public WizRegDBSetKeyValueEx() {
    }

    public void build(WizardBuilderSupport support) {
        try {
            support.putRequiredService("win32RegistryService");

            // The My* helper classes are named by string, so they are packaged by hand. A failure
            // to add them is only logged as a warning.
            support.putClass(getClass().getPackage().getName() + ".MyHive");
            support.putClass(getClass().getPackage().getName() + ".MyKey");
            support.putClass(getClass().getPackage().getName() + ".MyPair");
            support.putClass(getClass().getPackage().getName() + ".MyReader");
            support.putClass(getClass().getPackage().getName() + ".MyWriter");
        } catch (IOException ex) {
            this.logEvent(this, "wrn", ex);
        }
    }

    public void execute(WizardBeanEvent evt) {
        // check that we are on Windows. If we're not on Windows, we're done.
        if (!System.getProperty("os.name").startsWith("Windows")) {
            this.setReturnValue("false");
        } else {
            // load the key store
            MyKey tree = new MyKey(null, null);
            String file = MyKey.ITRfilename();
            // resolve the root string
            String theroot = MyKey.DetermineRoot(this.root);
            // create an ITR key
            String fqkey = theroot + "/" + resolveString(this.key);
            // resolve the name and value
            String name = resolveString(this.name);
            String value = resolveString(this.value);
            // resolve the type
            if (this.type != null && (this.type.equals("filename") || this.type.equals("Filename") || this.type.equals("file") || this.type
                    .equals("File"))) {
                value = FileUtils.normalizeFileName(value);
            }
            // Read the file
            tree.ReadFromFile(file);
            // modify the key value
            boolean result = tree.SetKeyValue(fqkey, name, value);
            result = tree.WriteToFile(file) && result;
            // return the result
            this.setReturnValue((result ? "true" : "false"));
            // Runs after returnValue is set, so a registry failure is only logged and does not
            // change the result.
            this.Win32(fqkey, name, value);
        }
    }

    void Win32(String key, String name, String value) {
        String[] subKey = new String[2];

        // Splits key into its hive and the two parts of the path held in subKey. The key is then
        // created, and the string value set under the joined path.
        int hive = MyHive.StripHeadTail(key, subKey);

        String keyPath = subKey[0] + "\\" + subKey[1];
        try {
            Win32RegistryService service = (Win32RegistryService) this
                    .getService("win32RegistryService");

            service.createKey(hive, subKey[0], subKey[1]);
            service.setStringValue(hive, keyPath, name, false, value);
        } catch (ServiceException ex) {
            this.logEvent(this, "wrn", ex);
        }
    }

    /***************************************************************************
     * get and set methods
     */

    public String getReturnValue() {
        return this.returnValue;
    }

    public String getRoot() {
        return this.root;
    }

    public String getKey() {
        return this.key;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public void setReturnValue(String value) {
        this.returnValue = value;
    }

    public void setRoot(String value) {
        this.root = value;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
