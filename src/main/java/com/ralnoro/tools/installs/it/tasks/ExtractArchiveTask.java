package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.install.gen.ExtractArchive;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * This task will be used to untar and unzip archives to target directories.
 * 
 */
public class ExtractArchiveTask extends InstallationTask
{
   File productHomeDir = null;
   File backupDir = null;
   public String descriptionForLog()
   {
      return null;
   }

   /**
    * Perform any necessary pre-execute steps here These should represent any
    * action that should be rolled back if any later InstallationTask fails.
    * Rollback for this task is performed by copying the backup directory back
    * to the product home directory.
    */
   public void preExecute()
   {
	   String destination = ((ExtractArchive)this.getData()).getHome();
       // The destination may hold property references, so it is resolved before use; the backup
       // directory is fixed here so rollback restores the same location that execute backed up
       // into.
       productHomeDir = new File(this.resolveProperty(destination));
       backupDir = getBackupDir();
   }

   /**
    * Perform the task logic here
    */
   public void execute() throws InstallException
   {
      String archiveFilename = ((ExtractArchive)this.getData()).getFilename();
      File archiveFile = new File(getController().getCurrentContext().getPayloadDir(), archiveFilename);
      try
      {
         // Backup must run before cleaning and extraction, since both remove what is under the
         // product home; rollback depends on this copy.
         backupFiles();
      }
      catch (InstallException e1) {
          throw e1;
      }
      if (((ExtractArchive)this.getData()).isCleandir()) {
    	  cleanTargetDir();
      }
      log.info("Extracting archive " + archiveFile.getAbsolutePath() + " to " + productHomeDir.getAbsolutePath() );
      try
      {
         if (!archiveFile.exists()) {
            String msg = "Archive file does not exist: " + archiveFile.getAbsolutePath(); 
            throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, msg, msg, null); 
         }
         // Only the ".tgz" and ".zip" suffixes are accepted, matched case-sensitively; any other
         // name, including ".tar.gz" in upper case, fails.
         if (archiveFilename.endsWith(".tgz"))
         {
            TaskHelper.extractTaz(archiveFile.getAbsolutePath(), productHomeDir.getAbsolutePath());
         }
         else if (archiveFilename.endsWith(".zip"))
         {
            TaskHelper.extractZip(archiveFile, productHomeDir.getAbsolutePath());
         }
         else 
         {
            String msg = "Archive type not recognized for the archive file: "
                  + archiveFile.getAbsolutePath();
            throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, msg, msg, null); 
         }
      }
      catch (InstallException e)
      {
         String msg = "Error extracting: " + archiveFile.getAbsolutePath() + " to " + productHomeDir;
         throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, msg, msg, e); 
      }
   }

   public void retry() throws InstallException
   {
	   //nothing to do for this task
   }

   /**
    * Restores the backup directory into the product home directory.
    * 
    * @throws InstallException
    */
   public void rollback() throws InstallException
   {
      try
      {
         // Copies over existing files with dates preserved; files extracted but absent from the
         // backup are left in place.
         // No backup directory exists when the product home held nothing to back up.
         if (backupDir.exists())
            FileUtils.copyDirectory(backupDir, productHomeDir, true);
      }
      catch (IOException e)
      {
         String msg = "Error rolling back: " + backupDir.getAbsolutePath() + " to: " + productHomeDir.getAbsolutePath();
         throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, msg, msg, e);
      }
   }

   public void postExecute() throws Exception
   {
   }
   
   private File getBackupDir() 
   {
	   File backupDir = null;
	   // The timestamp to the second names the subdirectory, for example
	   // "backup.2020-01-31-14.05.09"; two runs within the same second share one directory.
	   String DATE_FORMAT_NOW = "yyyy-MM-dd-HH.mm.ss";
       Date backupDate = Calendar.getInstance().getTime();
       String backupFormat = "'backup.'" + DATE_FORMAT_NOW;
	   SimpleDateFormat sdf = new SimpleDateFormat(backupFormat);
       String backupSubDir = sdf.format(backupDate);
       String overrideBackupDir = ((ExtractArchive)this.getData()).getBackupdir();
       // A null or empty backupdir falls back to the controller's backup root.
       if (overrideBackupDir != null && !overrideBackupDir.equals("")) {
           backupDir = new File(this.resolveProperty(overrideBackupDir), backupSubDir);
       }
       else {
    		backupDir = new File(getController().getBackupRootDirectory(), backupSubDir);
       }
       return backupDir;
	}

/**
 * Top-level directories other than "installs" and top-level plain files are copied into the
 * backup, so rollback can restore them.
 */
private void backupFiles() throws InstallException
   {
      log.info("Backing up files from: " + productHomeDir.getAbsolutePath() + " to: " + backupDir);
      try
      {
         File[] files = productHomeDir.listFiles();
         if (files != null) {
            for (int i=0;i<files.length;i++) {
            	if (files[i].isDirectory()) {
            		String dirname = files[i].getName();
            		// The "installs" directory, in any letter case, is neither backed up nor
            		// cleaned.
            		if (!dirname.equalsIgnoreCase("installs")) {
            			FileUtils.copyDirectory(files[i], new File(backupDir, dirname), true);	               
            		}
            	}
            	else {
            		// Plain files are copied into the backup with their dates preserved.
            		FileUtils.copyFileToDirectory(files[i], backupDir, true);
            	}
            }
         }
      }
      catch (IOException e)
      {
         String msg = "Error backing up: " + productHomeDir.getAbsolutePath() + " to: " + backupDir.getAbsolutePath();
         throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, msg, msg, e);
      }
   }

   private void cleanTargetDir() throws InstallException
   {
      log.info("Cleaning target directory: " + productHomeDir.getAbsolutePath());      
      try
      {
          // A null listing, as for a missing or unreadable home, leaves nothing to clean and
          // raises no error.
          File[] files = productHomeDir.listFiles();
          if (files != null) {
              for (int i=0;i<files.length;i++) {
                  if (files[i].isDirectory()) {
                      String dirname = files[i].getName();
                      if (!dirname.equalsIgnoreCase("installs")) {
                    	  Utils.deleteFolder(files[i]);	               
                      }
                  }
                  else {
                	  files[i].delete();
                  }
              }
           }
      }
      catch (Exception e)
      {
         String msg = "Error deleteing files and directories from: " + productHomeDir.getAbsolutePath();
         throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, msg, msg, e);
      }
   }   
}
