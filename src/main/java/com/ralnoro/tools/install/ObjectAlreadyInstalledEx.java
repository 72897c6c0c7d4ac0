/*
 * Checks whether a software object with a given UID is registered with the installer's registry
 * service. When one qualifies, it exposes that object's install location and status. execute picks
 * a candidate, either the first registered object or one matched against a requested version at a
 * chosen depth and mode. Unless ignoreFormat is set, it then also checks the candidate's formatted
 * version. Results are reset at the start of every run, so the getters reflect only the latest
 * call.
 */
package com.ralnoro.tools.install;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.OperationRejectedException;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardLog;

import java.math.BigInteger;

public class ObjectAlreadyInstalledEx extends WizardAction {
  private String installLocation;
  private String uid;
  private String major = "";
  private String minor = "";
  private String maintenance = "";
  private String update = "";
  private String format = "";
  /**
   * Depth 1 to 4 selects major, minor, maintenance or update comparison; any other value falls
   * back to update depth.
   */
  private int compareDepth = 4;
  /**
   * Mode 1 accepts an installed version equal to or newer than the requested one, and mode 2 only
   * an equal one; any other mode never matches.
   */
  private int compareMode = 1;
  private int installStatus;
  private boolean install;
  /**
   * When true, the version fields do not choose the candidate, but the formatted check still runs
   * unless ignoreFormat is also set.
   */
  private boolean ignoreVersions = true;
  private boolean ignoreFormat = false;

  public int getInstallStatus() {
    return this.installStatus;
  }

  public int getCompareDepth() {
    return this.compareDepth;
  }

  public void setCompareDepth(int depth) {
    this.compareDepth = depth;
  }

  public int getCompareMode() {
    return this.compareMode;
  }

  public void setCompareMode(int mode) {
    this.compareMode = mode;
  }

  public boolean getIgnoreFormat() {
    return this.ignoreFormat;
  }

  public void setIgnoreFormat(boolean igFmt) {
    this.ignoreFormat = igFmt;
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

  public void build(WizardBuilderSupport support) {
    // Declares the service that execute looks up under the same name.
    support.putRequiredService("registryService");
  }

  public void execute(WizardBeanEvent event)
  {
    // Clearing first means a miss or a failure reports install false, an empty location and status
    // 0.
    this.install = false;
    this.installLocation = "";
    this.installStatus = 0;
    try
    {
      RegistryService regserv = (RegistryService)getService("registryService");

      SoftwareObject sobject = null;

      int depth = SoftwareVersion.COMPARISON_DEPTH_UPDATE;
      switch (this.compareDepth) {
      case 1:
        depth = SoftwareVersion.COMPARISON_DEPTH_MAJOR;
        break;
      case 2:
        depth = SoftwareVersion.COMPARISON_DEPTH_MINOR;
        break;
      case 3:
        depth = SoftwareVersion.COMPARISON_DEPTH_MAINTENANCE;
        break;
      case 4:
        depth = SoftwareVersion.COMPARISON_DEPTH_UPDATE;
      }

      if (this.ignoreVersions) {
        // Only the first registered object for the UID is taken; an empty array leaves sobject
        // null.
        SoftwareObject[] myProducts = regserv.getSoftwareObjects(this.uid);
        if (myProducts.length != 0)
          sobject = myProducts[0];
      } else {
        SoftwareVersion version = new SoftwareVersion();
        version.setMajor(this.major);
        version.setMinor(this.minor);
        version.setMaintenance(this.maintenance);
        version.setUpdate(this.update);
        version.setFormatted(this.format);

        SoftwareObjectKey sok = new SoftwareObjectKey();
        sok.setUID(this.uid);
        sok.setVersion(version);

        SoftwareObject[] myProducts = regserv.getSoftwareObjects(this.uid);
        boolean match = false;

        // The loop stops at the first installed object that satisfies the mode, so with several
        // instances the array order decides which location is reported.
        for (int i = 0; (i < myProducts.length) && (!match); i++) {
          try
          {
            // A compareTo result of zero or less means the requested key is not newer at the
            // chosen depth. For example, a requested 5.1 at minor depth matches 5.1 or 5.2 in mode
            // 1, but only 5.1 in mode 2.
            if (((this.compareMode == 1) && (sok.compareTo(myProducts[i].getKey(), depth) <= 0)) || ((this.compareMode == 2) && (sok.compareTo(myProducts[i].getKey(), depth) == 0)))
            {
              sobject = myProducts[i];
              match = true;
            }
          }
          catch (OperationRejectedException ore) {
            // A rejected comparison is only logged, and the loop moves on to the next installed
            // object.
            logEvent(this, "err", "Error occured comparing version info.");
          }
        }
      }

      if (sobject != null)
        if (this.ignoreFormat)
          setPositiveResults(sobject);
        else {
          String currentFormatted = sobject.getKey().getVersion().getFormatted();

          // Mode 1 compares the formatted versions part by part, so "10.0" passes against "9.0". A
          // requested format of "" passes mode 1 for any non-null installed format.
          if (((this.compareMode == 1) && (compareFormatted(this.format, currentFormatted) <= 0)) || ((this.compareMode == 2) && (this.format.compareTo(currentFormatted) == 0)))
            setPositiveResults(sobject);
        }
    }
    catch (ServiceException se)
    {
      // Logging happens only when log output is on and err events are enabled, and the exception
      // data follows only when stack traces are logged; the results keep their reset values either
      // way.
      WizardLog wLog = getWizard().getWizardLog();
      if ((wLog.isLogOutputEnabled()) && (isEventLogged("err"))) {
        logEvent(this, "err", "Error occured getting RegistryService.");
        if (wLog.getLogExceptionStackTraces())
          logEvent(this, "err", se.getData());
      }
    }
  }

  /**
   * Compares dotted formatted versions part by part: numeric parts by value, other parts as text.
   */
  private static int compareFormatted(String a, String b)
  {
    String[] pa = a.split("\\.");
    String[] pb = b.split("\\.");
    for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
      // BigInteger avoids overflow on long numeric parts; if either part is not all digits, string
      // order decides, so "1a" against "1b" compares by characters.
      int r = (pa[i].matches("\\d+") && pb[i].matches("\\d+")) ? new BigInteger(pa[i]).compareTo(new BigInteger(pb[i])) : pa[i].compareTo(pb[i]);
      if (r != 0)
        return r;
    }
    // With an equal common prefix, the version with fewer parts is smaller: "1.2" against "1.2.3"
    // gives 2 - 3 = -1, which passes mode 1.
    return pa.length - pb.length;
  }

  private void setPositiveResults(SoftwareObject sobject)
  {
    // Called only after a match, so install turns true together with that object's location and
    // status.
    this.installLocation = sobject.getInstallLocation();
    this.installStatus = sobject.getInstallStatus();
    this.install = true;
  }
}
