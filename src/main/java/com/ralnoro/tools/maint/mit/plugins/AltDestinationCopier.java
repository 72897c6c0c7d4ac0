package com.ralnoro.tools.maint.mit.plugins;

import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.listener.InstallationProgressListener;
import com.ralnoro.tools.maint.mit.listener.InstallationSetupListener;
import com.ralnoro.tools.maint.mit.listener.RollbackProgressListener;
import com.ralnoro.tools.maint.mit.tasks.EntryData;
import com.ralnoro.tools.maint.mit.tasks.InstallationTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/**
 * This class copies files listed in the "altDests" property to one or more
 * alternate destinations.
 *
 */
public class AltDestinationCopier extends InstallationPlugin implements
		InstallationProgressListener,
		InstallationSetupListener,
		RollbackProgressListener
{
	/* Keep track of last entry data we were notified about to avoid recursive back and forths between us and other listeners. */
    public static EntryData lastNotifyingEntryData = null;
    
	/** 
	 * For each item in "altDests" metadata, notify listeners of copy action.
	 */
	public void setupAction(String description, EntryData meta_data) {
		// Avoid notifying someone about a notification if the last entry data they sent us was for the same file.
		if(meta_data == AltDestinationCopier.lastNotifyingEntryData) {
		    // The static field is shared by every instance and thread, so this only catches the
		    // echo of the most recent entry sent by any copier.
		    return;
		}
		
		String alt_dests = meta_data.getValue("altDests");

		// An absent or empty property means no alternate copies; no entry data is created and no
		// listener is notified.
		if (alt_dests != null && alt_dests.length() > 0) {
			// Entries are not trimmed, so a space after a comma becomes part of the path; "a, b"
			// yields "a" and " b".
			String[] dest_list = alt_dests.split(",");
			if (dest_list.length > 0) {
				for (int i = 0; i < dest_list.length; i++) {
				    
					File copy_destination = new File(dest_list[i]);

					EntryData newEntryData = new EntryData(copy_destination);
					newEntryData.setValue("backup", meta_data.getValue("backup"));
					newEntryData.setValue("compareby", meta_data.getValue("compareby"));

					// The isnew flag is taken from the alternate path itself, not from the primary
					// destination, since each alternate may or may not already exist.
					if (copy_destination.exists()) {
						newEntryData.setValue("isnew", "false");
					} else {
						newEntryData.setValue("isnew", "true");
					}
					newEntryData.setValue("equate", meta_data.getValue("equate"));
					newEntryData.setValue("version", meta_data.getValue("version"));
	
					// Linking the original lets receivers trace the alternate copy back to the
					// entry that named it.
					newEntryData.setOriginalEntryData(meta_data);

					// Set this as the latest notification.
					AltDestinationCopier.lastNotifyingEntryData = newEntryData;
					
					// In undo mode listeners are told to restore rather than compare and install.
					if(this.isUndo()) {
					    newEntryData.notifyRestoreForTask(this);
					} else {
	                    ZipEntry ze = meta_data.getZipEntry();
	                    // Only the zip entry of the original is available, so the alternate is
	                    // compared against the same archive entry as the primary file.
	                    if (newEntryData.runtimeActionRequired(copy_destination, ze, this)) {
	                        newEntryData.sendNotificationsForTask(this);
	                    }
					}
				}
			} 
		}
	}

	
    /** 
    * For each item in "altDests" metadata, restore the alternate destination.
    */
   public void rollbackProgressCompleteAction(String description,
           EntryData meta_data) {
       // Avoid notifying someone about a notification if the last entry data they sent us was for the same file.
       if(meta_data == AltDestinationCopier.lastNotifyingEntryData) {
           return;
       }
       
       String alt_dests = meta_data.getValue("altDests");

       if (alt_dests != null && alt_dests.length() > 0) {
           String[] dest_list = alt_dests.split(",");
           if (dest_list.length > 0) {
               for (int i = 0; i < dest_list.length; i++) {
                   // Same field copying as in setupAction, but rollback always restores and never
                   // checks whether action is required.
                   EntryData newEntryData = new EntryData(new File(dest_list[i]));
                   
                   newEntryData.setValue("backup", meta_data.getValue("backup"));
                   newEntryData.setValue("compareby", meta_data.getValue("compareby"));
                   
                   File copy_destination = new File(dest_list[i]);
                   if (copy_destination.exists()) {
                       newEntryData.setValue("isnew", "false");
                   } else {
                       newEntryData.setValue("isnew", "true");
                   }
                   newEntryData.setValue("equate", meta_data.getValue("equate"));
                   newEntryData.setValue("version", meta_data.getValue("version"));
                   
                   
                   newEntryData.setOriginalEntryData(meta_data);

                   // Set this as the latest notification.
                   AltDestinationCopier.lastNotifyingEntryData = newEntryData;
                   
                   newEntryData.performRestoreForTask(this);  
               }
           } 
       }
   }
   
	/** 
	 * For each item in "altDests" metadata, copy file to the destination.
	 */
	public void progressCompleteAction(String description, EntryData meta_data) {
		// Avoid notifying someone about a notification if the last entry data they sent us was for the same file.
		if(meta_data == AltDestinationCopier.lastNotifyingEntryData) {
		    return;
		}
		
		String alt_dests = meta_data.getValue("altDests");

		if (alt_dests != null && alt_dests.length() > 0) {
			String[] dest_list = alt_dests.split(",");
			if (dest_list.length > 0) {
				for (int i = 0; i < dest_list.length; i++) {
					EntryData newEntryData = new EntryData(new File(dest_list[i]));
					newEntryData.setValue("backup", meta_data.getValue("backup"));
					newEntryData.setValue("compareby", meta_data.getValue("compareby"));
					
					File copy_destination = new File(dest_list[i]);
					if (copy_destination.exists()) {
						newEntryData.setValue("isnew", "false");
					} else {
						newEntryData.setValue("isnew", "true");
					}
					newEntryData.setValue("equate", meta_data.getValue("equate"));
					newEntryData.setValue("version", meta_data.getValue("version"));
					
					// Only this path marks the entry as an alternate copy; the setup and rollback
					// entries do not carry the flag.
					newEntryData.setOriginalEntryData(meta_data);
					
					// Mark this entry as an alternate copy.
					newEntryData.setValue("alternate_copy", "true");

					// Set this as the latest notification.
					AltDestinationCopier.lastNotifyingEntryData = newEntryData;
					
					if(this.isUndo()) {
					    newEntryData.performRestoreForTask(this);
					    continue;
					}
					
                    // Perform the action if needed.
                    ZipEntry ze = meta_data.getZipEntry();
					// The source is the already installed primary destination, not the zip, so the
					// primary file must be in place before this listener runs.
					if (newEntryData.runtimeActionRequired(copy_destination, ze, this)) {
					    InputStream is = null;
				        FileOutputStream os = null;
				        boolean copied = false;
				        try {
						File fileToCopy = meta_data.getDestination();
						
						
						is = new FileInputStream(fileToCopy);
						
						
						File parent = null;
						if (!copy_destination.exists()) {
							// The description passed in is replaced so the completion notice
							// reports Added or Changed for this alternate path.
							description = "Added";
						} else {
							description = "Changed";
						}
						parent = copy_destination.getParentFile();
						// A null parent means a bare file name relative to the working directory,
						// which needs no directory creation.
						if ((parent != null) && (!parent.isDirectory())) {
							if (!parent.mkdirs()) {
								throw new InstallException(
										InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
										this,
										this.getBundle().messageString(
												"AltDestinationCopier.DirectoryCreationError",
												parent.getAbsolutePath()),
										"Error creating directory:  "
												+ parent.getAbsolutePath(), // log message
										null);
							}
						}

						// Backup the file if needed
						newEntryData.performBackupForTask(this);

						
						// Execute the copy along with notifications
						os = new FileOutputStream(dest_list[i]);
						streamDataWithNotifications(is, os, false);
						File newfile = new File(dest_list[i]);
						// Matching the archive entry time keeps later timestamp comparisons
						// consistent with the primary copy.
						newfile.setLastModified(ze.getTime());
						copied = true;
					} catch (IOException e) {
									// The failure notice is sent and no completion notice follows
									// for the same entry.
									notifyProgressFailure(description, newEntryData);
									throw new InstallException(
											InstallException.REMEDIATION_POSSIBLE,
											this,
											this.getBundle()
													.messageString(
															"AltDestinationCopier.FileCopyFailure",
															meta_data.getDestination(),
															dest_list[i]),
											this.getEnBundle()
											.messageString(
													"AltDestinationCopier.FileCopyFailure",
													meta_data.getDestination(),
													dest_list[i])
													, e
											);
					} finally {
						// Completion is reported from here, only when the copy finished
						// and closing succeeds.
						try {
							if (os != null) {
								os.close();
							}
							if (is != null) {
								is.close();
							}
							if (copied) {
								log.debug("Copied "+meta_data.getDestination()+" to "+dest_list[i]);
								notifyProgressComplete(description, newEntryData,0L);
							}
						} catch (IOException e) {
							throw new InstallException(
									InstallException.REMEDIATION_POSSIBLE,
									this,
									this.getBundle()
											.messageString(
													"AltDestinationCopier.FileCopyFailure",
													meta_data.getDestination(),
													dest_list[i]),
									this.getEnBundle()
									.messageString(
											"AltDestinationCopier.FileCopyFailure",
											meta_data.getDestination(),
											dest_list[i])
											, e
									);
								}
							}
						}
					}
				}
			}
		}

    public String descriptionForLog() {
        return "InstallationPlugin";
    }
    
    
    
    /* 
     * We're notifying listeners of already performed actions so NO-OP.
     */
    public void execute() throws InstallException {
    	// NO-OP
    }

    /* 
     * We're notifying listeners of already performed actions so NO-OP.
     */
    public void postExecute() throws Exception {
    	// NO-OP
    }

    /* 
     * We're notifying listeners of already performed actions so NO-OP.
     */
    public void retry() throws InstallException {
    	// NO-OP
    }

    /* 
     * We're notifying listeners of already performed actions so NO-OP.
     */
    public void rollback() throws InstallException {
    	// NO-OP
    }

	public void bytesMoved(long bytesDelta) {
	}

	public void installStartedAction() {
	}

	public void progressBeginningAction(String description, EntryData meta_data) {
		
	}

	public void progressBeginningAction(String description) {
		
	}

	public void progressCompleteAction(String description) {
		
	}

	public void progressFailedAction(String description, EntryData meta_data) {
		
	}

	public void taskStartedAction(InstallationTask task) {
			
	}


	public void setupAction(String description) {
		
	}
	
    public void rollbackProgressBeginningAction(String description) {
        
    }

    public void rollbackProgressBeginningAction(String description,
            EntryData meta_data) {
        
        
    }

    public void rollbackProgressCompleteAction(String description) {
        
    }

    public void allRollbackCompleteAction() {
        
        
    }

    public void rollbackFailure(String description) {
        
    }
    
    public void rollbackBytesMoved(long bytesDelta) {
        
    }
}
