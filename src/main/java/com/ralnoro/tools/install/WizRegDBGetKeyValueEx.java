/*
 * Reads one registry value on Windows through the MyKey helper. It loads data from the file named
 * by MyKey.ITRfilename, builds a path from the resolved root and key, and looks up the resolved
 * value name. The result goes into value, and returnValue is set to "true" or "false" to show
 * whether the value was found.
 */
package com.ralnoro.tools.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.IOException;

/**
 * Acts as a Wizard API function to retrieve a registry key value.
 */

public class WizRegDBGetKeyValueEx extends WizardAction {
  String value;
  /**
   * Holds "true" or "false" as text.
   */
  String returnValue;
  String type;
  String name;
  String key;
  String root;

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

  public void setReturnValue(String aReturnValue) {
    this.returnValue = aReturnValue;
  }

  public void setRoot(String aRoot) {
    this.root = aRoot;
  }

  public void setKey(String aKey) {
    this.key = aKey;
  }

  public void setName(String aName) {
    this.name = aName;
  }

  public void setType(String aType) {
    this.type = aType;
  }

  public void setValue(String aValue) {
    this.value = aValue;
  }

  public void build(WizardBuilderSupport support)
  {
    try
    {
      String packageName = getClass().getPackage().getName();

      // The helper classes are added by this class's own package name, so they must live in the
      // same package.
      support.putClass(packageName + ".MyKey");
      support.putClass(packageName + ".MyPair");
      support.putClass(packageName + ".MyReader");
      support.putClass(packageName + ".MyWriter");
    } catch (IOException e) {
      // A failure here is only logged as a warning, and the build carries on.
      logEvent(this, "wrn", e);
    }
  }

  public void execute(WizardBeanEvent evt)
  {
    if (!System.getProperty("os.name").startsWith("Windows")) {
      // On other systems, value keeps whatever it held before.
      setReturnValue("false");
      return;
    }

    MyKey regKey = new MyKey(null, null);

    String ITRFile = MyKey.ITRfilename();

    String theroot = MyKey.DetermineRoot(this.root);
    // Root and key are joined with a forward slash, so a root R and key a/b give R/a/b.
    String thekey = theroot + "/" + resolveString(this.key);
    String identifier = resolveString(this.name);

    regKey.ReadFromFile(ITRFile);

    String keyValue = regKey.GetKeyValue(thekey, identifier);

    // A missing value becomes "" rather than null, and returnValue carries the miss.
    setValue(keyValue == null ? "" : keyValue);

    setReturnValue(keyValue == null ? "false" : "true");
  }
}
