/*
 * Reads the vjrlist file from the package directory during construction and has the shared
 * VJRManager queue extract tasks for it. Each lifecycle phase (preExecute, execute, postExecute)
 * is then forwarded to every queued task in list order. In uninstall mode the list stays null, so
 * each phase does nothing. Failures are rethrown as unrecoverable InstallExceptions.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.vjr.VJRExtractTask;
import com.ralnoro.tools.installs.it.vjr.VJRList;
import com.ralnoro.tools.installs.it.vjr.VJRManager;

import java.io.File;
import java.util.List;

/**
 * Task used to process VJR content. This task runs the extract tasks queued
 * for the {@code vjrlist} file found within the controller's package directory.
 * 
 */
public class ExtractVJRContentTask extends InstallationTask
{
	
	/**
	 * Null until the constructor queues tasks; each phase method checks it first, so a null list
	 * skips all work.
	 */
	private List<VJRExtractTask>vjrExtractList = null;
	File vjrlistFile = null;
	 
	public ExtractVJRContentTask() {
	   if (Controller.uninstall_mode) {
	      log.info("Uninstall mode, no action to perform");
	   }
	   else {
		   // Reads from the static default controller; the later phase methods use getController()
		   // instead.
		   Controller controller = Controller.defaultController();
		   String packageDir = controller.getPackageDir();
	       vjrlistFile = new File(packageDir, "vjrlist");
		   log.info("Processing VJR list file for "  + controller.getAltSku() + ": " + vjrlistFile.getAbsolutePath());
		   
		   try {
			   if (!vjrlistFile.isFile()) {
				   String msg = "Vjrlist file  " + vjrlistFile.getAbsolutePath() + " is not found for  "  + controller.getAltSku();
				   throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, msg, msg, null);
			   }
			   VJRList vjrlist = VJRList.read(vjrlistFile);
			   // The startup location and SASHome come from controller properties, and the
			   // returned tasks are kept for the later phases.
			   vjrExtractList = VJRManager.getInstance().queueExtractTasksForVjrList(controller.getProperty("install_sas.startup.location"),controller.getProperty("SASHome"), vjrlist);
			   for (VJRExtractTask vjrExtractTask: vjrExtractList) {
				   // Adds each task's file count to the inherited counter, e.g. tasks reporting 3
				   // and 5 files add 8.
				   _fileCount+=vjrExtractTask.getFileCount();
			   }
		   }
		   catch (Exception e) {
			   String msg = "Error occurred processing vjr list file for "  + controller.getAltSku() + ": " + vjrlistFile.getAbsolutePath();
			   throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, msg, msg, e);
		   }
	   }
	}
   public String descriptionForLog()
   {
      return null;
   }

   /**
    * Perform any necessary pre-execute steps here
    */
   public void preExecute() throws InstallException
   {
	  if (vjrExtractList != null) {
		   // One try surrounds the whole loop, so the first failing preExecute skips the remaining
		   // tasks.
		   try {
			   for (VJRExtractTask vjrExtractTask: vjrExtractList) {
					   vjrExtractTask.preExecute();
			   }
		   }
		   catch (Exception e) {
			   String msg = "Error occurred performing preexecutes for "  + getController().getAltSku() + ": " + vjrlistFile.getAbsolutePath();
			   throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, msg, msg, e);
		   }
	  }
   }

   /**
    * Perform the task logic here.  Runs each queued VJR extract task.
    */
   public void execute() throws InstallException
   {
	   if (vjrExtractList != null) {
		   for (VJRExtractTask vjrExtractTask: vjrExtractList) {
			   // Tasks run in list order, and the throw ends the loop, so later tasks are not
			   // executed.
			   try {
				   vjrExtractTask.execute();
			   } 
			   catch (Exception e) {
				   String msg = "Error occurred while executing VJRExtractTask for: " + vjrExtractTask.getFilename();
				   throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, msg, msg, e);
			   }
		   }
	   }
   }

   public void retry() throws InstallException
   {
	   //nothing to do for this task
   }

   /**
    * Extracted VJR content is not restored here.
    */
   public void rollback() throws InstallException
   {
   }

   public void postExecute() throws Exception
   {
	   if (vjrExtractList != null) {
		   for (VJRExtractTask vjrExtractTask: vjrExtractList) {
			   try {
				   vjrExtractTask.postExecute();
			   } 
			   catch (Exception e) {
				   String msg = "Error occurred while performing VJRExtractTask post execute for: " + vjrExtractTask.getFilename();
				   throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, msg, msg, e);
			   }
		   }
	   }
   }
   /**
    * Clears the VJR extract task queue.
    */
   public static void reset(){
       VJRManager.getInstance().clearVJRExtractTasksQueue();
   }
}
