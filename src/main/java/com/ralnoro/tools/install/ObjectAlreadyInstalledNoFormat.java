/*
 * Reports whether a software object with a given UID is registered with the installer's registry
 * service, and exposes its install location and status through getters after execute runs. With
 * ignoreVersions set, it takes the first registered object for the UID. Otherwise it builds a key
 * from the requested version parts and fetches the instance that getNewestInstance returns. The
 * formatted version is only stored in that key and is never compared on its own.
 */
package com.ralnoro.tools.install;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardLog;

public class ObjectAlreadyInstalledNoFormat extends WizardAction
{
  private String installLocation;
  private String uid;
  private String major = "";
  private String minor = "";
  private String maintenance = "";
  private String update = "";
  private String format = "";
  private int installStatus;
  private boolean install;
  /**
   * Defaults to true, so the version properties are ignored unless this is switched off.
   */
  private boolean ignoreVersions = true;

  public int getInstallStatus()
  {
    return this.installStatus;
  }

  public boolean getIgnoreVersions() {
    return this.ignoreVersions;
  }

  public void setIgnoreVersions(boolean igVersions) {
    this.ignoreVersions = igVersions;
  }

  public String getFormat() {
    return this.format;
  }

  public void setFormat(String fmt) {
    this.format = fmt;
  }

  public String getUpdate() {
    return this.update;
  }

  public void setUpdate(String aUpdate) {
    this.update = aUpdate;
  }

  public String getMaintenance() {
    return this.maintenance;
  }

  public void setMaintenance(String mainteance) {
    this.maintenance = mainteance;
  }

  public String getMinor() {
    return this.minor;
  }

  public void setMinor(String aMinor) {
    this.minor = aMinor;
  }

  public String getMajor() {
    return this.major;
  }

  public void setMajor(String aMajor) {
    this.major = aMajor;
  }

  public String getKey() {
    return this.uid;
  }

  public void setKey(String key) {
    this.uid = key;
  }

  public String getInstallLocation() {
    return this.installLocation;
  }

  public boolean getInstall() {
    return this.install;
  }

  public void build(WizardBuilderSupport support)
  {
    support.putRequiredService("registryService");
  }

  public void execute(WizardBeanEvent event)
  {
    // Results are reset on each run, so a miss or a service failure leaves install false, an empty
    // location and status 0.
    this.install = false;
    this.installLocation = "";
    this.installStatus = 0;
    try
    {
      RegistryService service = (RegistryService)getService("registryService");

      SoftwareObject object = null;

      if (this.ignoreVersions)
      {
        SoftwareObject[] softwareObjects = service.getSoftwareObjects(this.uid);
        // An empty array leaves object null, which ends the run with install false.
        if (softwareObjects.length != 0)
          object = softwareObjects[0];
      }
      else
      {
        SoftwareVersion version = new SoftwareVersion();
        version.setMajor(this.major);
        version.setMinor(this.minor);
        version.setMaintenance(this.maintenance);
        version.setUpdate(this.update);
        version.setFormatted(this.format);

        SoftwareObjectKey key = new SoftwareObjectKey();
        key.setUID(this.uid);
        key.setVersion(version);

        // A negative instance number means no match and leaves object null; otherwise the key is
        // completed with that instance before the object is fetched.
        int newestInstance = service.getNewestInstance(key);

        if (newestInstance >= 0) {
          key.setInstance(newestInstance);
          object = service.getSoftwareObject(key);
        }

      }

      if (object != null)
      {
        // Reached only with a found object, so the three result fields change together.
        this.installLocation = object.getInstallLocation();
        this.installStatus = object.getInstallStatus();
        this.install = true;
      }
    }
    catch (ServiceException e) {
      // Logging happens only when log output is on and err events are enabled; exception data is
      // added only when stack traces are logged.
      WizardLog wizardLog = getWizard().getWizardLog();
      if ((wizardLog.isLogOutputEnabled()) && (isEventLogged("err"))) {
        logEvent(this, "err", "Error occured getting RegistryService.");
        if (wizardLog.getLogExceptionStackTraces())
          logEvent(this, "err", e.getData());
      }
    }
  }
}
