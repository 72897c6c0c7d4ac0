/*
 * Backs up or rolls back each path listed in source, running as an asynchronous wizard step. With
 * actionType 1 each resolved path is copied with FileService to the same path plus "_backup". With
 * actionType 2 the original is deleted and the "_backup" copy is renamed back to the original
 * name. A failure on one path is logged and the loop moves on to the next path. Progress is set to
 * 0 at the start and to 100 at the end unless the wizard was canceled.
 */
package com.ralnoro.tools.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.RunnableWizardBeanState;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.file.FileService;

import java.io.File;

/**
 * Title:        BackupOrRollbackDirsAction
 * Description:  An action to backup or rollback a list of directories.
 *               Backup = copy file/directory to the same name with
 *               _backup added.  Rollback deletes the original
 *               and renames the _backup version back to it.
 */
public class BackupOrRollbackDirsAction extends AsynchronousWizardAction
{
   /**
    * Passed through resolveString and shown as the status text while the action runs.
    */
   private String description = "";
   /**
    * Each entry is resolved before use; an empty array skips the loop and the step ends straight
    * away at 100 percent.
    */
   private String[] source = new String[0];
   /**
    * 1 means backup and 2 means rollback; any other value leaves every path untouched.
    */
   private int actionType = 1;


   public void setSource(String[] source) {
      this.source = source;
   }

   public String[] getSource() {
      return source;
   }

   public String getDescription() {
      return description;
   }
   public void setDescription(String description) {
      this.description = description;
   }

   public int getActionType() {
      return actionType;
   }
   public void setActionType(int actionType) {
      this.actionType = actionType;
   }


   public void execute(WizardBeanEvent event) {
      RunnableWizardBeanState state = getState();

      state.setStatusDescription(resolveString(description));
      state.setPercentComplete(0);

      try
      {
         FileService fileService = (FileService) getService("fileService");
         String fromName = "";
         String toName = "";

         // Copies and deletes go through whole trees, copies keep directory dates, and onlyIfEmpty
         // false lets a non-empty original be deleted.
         boolean enableRecursion = true;
         boolean saveDirectoryDate = true;
         boolean onlyIfEmpty = false;

         for (int i=0; i<source.length; i++)
         {
            try
            {
               fromName = resolveString(source[i]);
               // For example, "/opt/app/conf" becomes "/opt/app/conf_backup".
               toName = fromName.concat("_backup");

               if (actionType == 1)
               {
                  if (fileService.fileExists(fromName))
                  {
                     fileService.copyDirectory(fromName, toName, enableRecursion, saveDirectoryDate);
                  }
                  else
                     logEvent(this, "dbg", fromName + "does not exist.  Cannot backup.");
               }
               // This is a separate if and not an else, but actionType holds one value, so at most
               // one branch runs for each path.
               if (actionType == 2)
               {
                  if (fileService.fileExists(toName))
                  {
                     if (fileService.fileExists(fromName))
                     {
                        // The original is removed first so that the backup can take its name in
                        // the rename below.
                        fileService.deleteDirectory(fromName, onlyIfEmpty, enableRecursion);
                     }
                     else
                        logEvent(this, "dbg", fromName + "does not exist.  Cannot delete.");
                     // A plain java.io.File rename moves the whole directory in one step; if it
                     // returns false the error is logged and the loop goes on to the next path.
                     File fileSrc = new File(toName);
                     File fileDest = new File(fromName);
                     // treat directory like a file and just do a java rename.
                     if (!fileSrc.renameTo(fileDest))
                        logEvent(this, "err", "Could not rename " + toName + " to " + fromName + ".");
                  }
                  else
                     logEvent(this, "dbg", toName + "does not exist.  Cannot rollback.");
               }
            }
            catch (Exception ex)
            {
               // Catching here keeps one bad path from stopping the others.
               logEvent(this, "err", ex.getMessage());
            }
         }

      }
      catch (Exception ex) {
         // Reached when the file service cannot be obtained, and progress is still set to 100
         // below.
         ex.printStackTrace();
      }

      if (!state.isCanceled())
      {
         state.setPercentComplete(100);
      }
   }


   public void build(WizardBuilderSupport support) {
      // Declares the file service so that getService("fileService") can find it in execute.
      support.putRequiredService("fileService");
   }

}
