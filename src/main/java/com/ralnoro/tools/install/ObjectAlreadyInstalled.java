/*
 * Looks up a software object in the product registry and exposes the result through install,
 * installLocation and installStatus, which are read after execute runs. When ignoreVersions is
 * true, the first object registered under the UID is taken. Otherwise a full key is built from the
 * version fields and the newest instance of that key is fetched. In both modes the object counts
 * as installed only if its formatted version equals format. Registry errors leave the result at
 * not installed.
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

public class ObjectAlreadyInstalled extends WizardAction
{
   private String major = "";
   private String minor = "";
   private String maintenance = "";
   private String update = "";
   /**
    * This is compared with the found object's formatted version in both modes, not only when
    * versions count.
    */
   private String format = "";

   /**
    * True by default, so the UID alone selects the object unless this is turned off.
    */
   private boolean ignoreVersions = true;

   /**
    * Set through setKey and used as the UID in both lookups; it stays null if setKey is never
    * called.
    */
   private String uid;
   private String installLocation;
   private boolean install;
   /**
    * Copied from the registry object; it stays 0 when nothing matches.
    */
   private int installStatus;

   public int getInstallStatus() {
      return installStatus;
   }

   public boolean getIgnoreVersions() {
      return ignoreVersions;
   }

   public void setIgnoreVersions(boolean ignoreVersions) {
      this.ignoreVersions = ignoreVersions;
   }

   public String getFormat() {
      return format;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   public String getUpdate() {
      return update;
   }

   public void setUpdate(String update) {
      this.update = update;
   }

   public String getMaintenance() {
      return maintenance;
   }

   public void setMaintenance(String maintenance) {
      this.maintenance = maintenance;
   }

   public String getMinor() {
      return minor;
   }

   public void setMinor(String minor) {
      this.minor = minor;
   }

   public String getMajor() {
      return major;
   }

   public void setMajor(String major) {
      this.major = major;
   }

   public String getKey() {
      return uid;
   }

   public void setKey(String uid) {
      this.uid = uid;
   }

   public String getInstallLocation() {
      return installLocation;
   }

   /**
    * True only after a run that found an object whose formatted version equals format.
    */
   public boolean getInstall() {
      return install;
   }


   public void build(WizardBuilderSupport support)
   {
      support.putRequiredService("registryService");
   }

   /**
    * Resets install, installLocation and installStatus before every run, so a failed lookup reads
    * as not installed.
    */
   public void execute(WizardBeanEvent event)
   {
      install = false;
      installLocation = "";
      installStatus = 0;

      try
      {
         RegistryService registryService = (RegistryService) getService("registryService");
         SoftwareObject so = null;

         if (ignoreVersions)
         {
            // take the first registered object with this UID, whatever its version
            SoftwareObject[] works = registryService.getSoftwareObjects(uid);
            // With no registered objects, so stays null and the result is not installed.
            if (works.length != 0)
               so = works[0];
         }
         else
         {
            // The version is built from the setter values, for example major "5", minor "1",
            // maintenance "0" and update "0", together with the format string.
            SoftwareVersion sv = new SoftwareVersion();
            sv.setMajor(major);
            sv.setMinor(minor);
            sv.setMaintenance(maintenance);
            sv.setUpdate(update);
            sv.setFormatted(format);

            SoftwareObjectKey key = new SoftwareObjectKey();
            key.setUID(uid);
            key.setVersion(sv);

            // A negative result means no instance exists; otherwise the number selects the
            // instance to fetch.
            int version = registryService.getNewestInstance(key);
            if (version >= 0)
            {
                key.setInstance(version);
                so = registryService.getSoftwareObject(key);
             }
         }

         // In the ignoreVersions branch only the first object is checked, so if its formatted
         // version differs the result is not installed, even when another registered version
         // matches.
         if (so != null && so.getKey().getVersion().getFormatted().equals(format))
         {
             installLocation = so.getInstallLocation();
             installStatus = so.getInstallStatus();
             install = true;
         }
      }
      catch (ServiceException e)
      {
         // The fields keep their reset values. The message is written only when log output is on
         // and "err" events are logged, and the exception data is added only when stack traces are
         // enabled.
         WizardLog wizardLog = getWizard().getWizardLog();
         if (wizardLog.isLogOutputEnabled() && isEventLogged("err"))
         {
            logEvent(this, "err", "Error occured getting RegistryService.");
            if (wizardLog.getLogExceptionStackTraces())
               logEvent(this, "err", e.getData());
         }
      }

   }

}
