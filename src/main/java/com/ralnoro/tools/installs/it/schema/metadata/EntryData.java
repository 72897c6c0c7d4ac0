/*
 * Describes one installed file or directory and carries it through an install: deciding whether to
 * extract it, moving the existing destination to a backup, and restoring or removing it on undo or
 * rollback. The destination constructors fill name, size, type and timestamp from disk. Setting
 * the destination, compareby or backup flag reruns initializeBackupData, which marks the entry new
 * or existing and may attach a backup entry under the Controller's backup directory.
 * performBackupForTask moves the destination into that backup entry, and performRestoreForTask
 * moves it back or deletes what was added, pushing undeletable paths onto the Controller's
 * delete-on-exit stacks. runtimeActionRequired compares the installed file with a zip entry by
 * date, version or CRC32, and the lock and write checks synchronize on the interned absolute path.
 */
package com.ralnoro.tools.installs.it.schema.metadata;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.Utilities;
import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.metadata.gen.EntryType;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;

import org.apache.log4j.Logger;

public class EntryData extends EntryType implements Comparable<EntryData> {

	/**
	 * Logs under a tasks-package name rather than this class's own package, so log configuration
	 * has to target that name.
	 */
	protected static Logger log = Logger.getLogger ("com.ralnoro.tools.installs.it.tasks.EntryData");
	
	public static final String EQUATE    = "equate";
	public static final String VERSION   = "version";
	public static final String YES       = "true";
	public static final String NO        = "false";
	public static final String NA        = "na";
	/**
	 * FILE and DIRECTORY are the type strings the File constructor writes and isDirectory reads;
	 * they are not final, so reassigning either changes both sides for every instance.
	 */
	public static	 String	   FILE	 		= "file";
	public static	 String	   DIRECTORY 	= "directory";

	private static final long serialVersionUID = 11L;
	/**
	 * Free-form attributes filled by addParameter; the destination constructors create the map,
	 * addParameter creates it on demand otherwise, and here it is only read by toString.
	 */
	protected HashMap<String, String> _parameters;

	/**
	 * setDestination reruns initializeBackupData, so the new flag and the backup entry follow
	 * whatever path is stored here.
	 */
	protected File _destination;

	/**
	 * Entry for the copy in the backup directory, set by initializeBackupData; while it is null,
	 * performBackupForTask and notifyBackupForTask do nothing.
	 */
	protected EntryData _backupEntry;

	/**
	 * Held only through setOriginalEntryData and getOriginalEntryData; nothing in this class reads
	 * it otherwise.
	 */
	protected EntryData _originalEntry = null;

	protected ZipEntry _zipEntry = null;
	
	/**
	 * Localized bundle for user-facing InstallException text; _enBundle supplies the English text
	 * passed as the log message in some exceptions.
	 */
	protected static SSNResource _bundle;

	protected static SSNResource _enBundle;
	

	
	static {
		// Loaded once per class load, before any instance can raise an InstallException that needs
		// the bundles.
		setBundle(new SSNResource(EntryData.class));
		setEnBundle(SSNResource.EnglishResource(EntryData.class));
	}

	/**
	 * Leaves destination, type and compareby unset, so initializeBackupData returns early until
	 * they are set, and _parameters stays null until addParameter is called.
	 */
	public EntryData () {
		setBackupEntry(null);
	}

    
    /**
     * Matches DELETE case-insensitively, so "delete" also counts. Delete entries are never marked
     * new, are reported as Removed, and always pass runtimeActionRequired.
     */
    public boolean shouldDelete() {
    	return (getCompareby()!= null && CMP_DELETE.equalsIgnoreCase(getCompareby()));
    }

    public EntryData (String destination) {
		this(new File(destination), false);
	}

    public EntryData (File destination) {
		this(destination, false);
	}

	public EntryData (String destination, boolean initializeBackup) {
		this(new File(destination), initializeBackup);
	}

	/**
	 * A path that is neither a file nor a directory, for example one that does not exist, gets no
	 * size or type. lastModified is still copied, and File.lastModified reads 0 for a missing
	 * path.
	 */
	public EntryData (File destination, boolean initializeBackup) {
		_parameters = new HashMap<String, String>();
		setName(destination.getName());
		setDestination(destination);
		if (destination.isFile()) {
			setSize(destination.length());
			setType(FILE);
		}
		else if (destination.isDirectory()) {
			setSize(new Long(0));
			setType(DIRECTORY);
		}

		setLastModified(destination.lastModified());
		if (initializeBackup) {
			// check whether this is just a silent backup request
			// and disable all overwriting/compares
			setCompareby(CMP_NONE);
			setBackup(true);
		}
	}

	/**
	 * Returns null for an unset, empty or "default" owner and otherwise parses the string, so a
	 * non-numeric owner throws NumberFormatException. setOwnerID(null) stores "", which reads back
	 * as null.
	 */
	public Integer getOwnerID() {
		if (getOwner()==null || getOwner().equals("default"))
			return null;
		if (getOwner().length()==0)
			return null;
		return Integer.valueOf(getOwner());
	}

	public void setOwnerID(Integer id) {
		if (id == null)
			setOwner("");
		else
			setOwner(id.toString());
	}

	/**
	 * Same rules as getOwnerID applied to the group string; setGroupID(null) stores "", which
	 * reads back as null.
	 */
	public Integer getGroupID() {
		if (getGroup()==null || getGroup().equals("default"))
			return null;
		if (getGroup().length()==0)
			return null;
		return Integer.valueOf(getGroup());
	}

	public void setGroupID(Integer id) {
		if (id == null)
			setGroup("");
		else
			setGroup(id.toString());
	}

	/**
	 * A later value for the same attribute replaces the earlier one.
	 */
	public void addParameter(String attr, String val) {
		if(_parameters==null){
			_parameters  = new HashMap<String, String>(); 
		}
		_parameters.put(attr, val);
	}

	public void setOriginalEntryData(EntryData data) {
		_originalEntry = data;
	}

	public EntryData getOriginalEntryData() {
		return _originalEntry;
	}
	
	/**
	 * Reruns the backup setup so the new flag and the backup entry reflect the new comparison
	 * mode, for example a switch to DELETE.
	 */
	@Override
	public void setCompareby(String value) {
		super.setCompareby(value);
		initializeBackupData();
	}
	
	@Override
	public void setBackup(Boolean value) {
		super.setBackup(value);
		initializeBackupData();
	}

	/** Checks whether the destination file is locked. On Windows the check
	 *  is retried a few times before giving up.
	 * @return
	 */
	public boolean destinationLocked() {
		
		if (this.getDestination()==null)
			return false;
			
		// Every EntryData for the same absolute path synchronizes on the same interned String.
		// Lock and write checks on one path therefore never run concurrently across instances,
		// though they also contend with any other code that locks that interned string.
		synchronized (this.getDestination().getAbsolutePath().intern()) {
			File dest = getDestination();
			if (!dest.isFile())
				return false;
			
			/* Windows JNI boolean test */
			if (Utilities.getOS() == Utilities.OS_WINDOWS) {
				// Windows asks the native API directly. While the file stays locked it retries up
				// to three more times, running GC and sleeping 3 seconds before each retry, so a
				// persistent lock costs about 9 seconds.
				boolean retval=SASWinAPI.isFileLocked(dest.getAbsolutePath());
	
				if(retval!=false){
					log.warn("Win JNI returned that File is locked (could not establish a delete lock): " + dest.getAbsolutePath());
					int retries = 1;
					while (retval != false && retries < 4  ) {
						System.gc(); 
						try {
							Thread.sleep(3000 );
						} catch (InterruptedException e) {}
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd G hh:mm:ss");
				        Date now = new Date();
				        String dateString = formatter.format(now);
						log.warn(dateString
								+ "testing lock for " + dest + " failed, so retrying after garbage collection and " +
									"waiting three seconds (just in case).  " + retries + " retries");
						
						/* Windows JNI boolean test */
						retval=SASWinAPI.isFileLocked(dest.getAbsolutePath());
						retries++;
					}
						
				}
				
				return retval;
			}
			// Elsewhere "locked" means the lock probe in destinationChangeable failed.
			return !destinationChangeable();
		}
	}
	
	/**
	 * 
	 * @return If file can be written, return true, otherwise check to see if the mode 
	 * of the file can be changed by me in an attempt to gain file write permission.
	 */
	public boolean destinationChangeable(){
		File destination = getDestination();
    	RandomAccessFile raf = null; 
    	FileLock lock = null;
    	// bChangeable is an instance field reset on every call; the method's result is whatever
    	// value it holds at the end.
    	bChangeable = true;

    	// Read the mode of the file:
    	int origMode = DiskInfoAPI.GetFileMode(destination.getAbsolutePath());
    	int origModeinOctal = DiskInfoAPI.GetOctalFileMode(destination.getAbsolutePath());

        if(origMode!= -1){
        	// If the owner lacks read/write permission, temporarily open up the mode
        	// and check whether a lock on the file can be obtained:
        	if ( (origModeinOctal%1000) < 600 ){
        		
        		// Attempt to obtain a non-overlapping lock on the file.
        		// Recover any file permissions after releasing the lock
        		
        		// Temporarily set the mode to 755 so the file can be accessed:
        		if(DiskInfoAPI.SetFileMode(destination.getAbsolutePath(), 0755)==-1){
        			log.warn ("destinationChangeable - mode " + destination.getAbsolutePath() + " can not be set to 755.");
        			return false;
        		}
        		else{
        			// Tells the finally block to put origMode back once the probe is done.
        			fileModeChanged=true;
            		try {
            			
            			// Obtain a RandomAccessFile object and a corresponding FileChannel object for the file 
            			raf = new RandomAccessFile (destination, "rw");     
            			
            			// Obtain its FileChannel. 
            			lock = raf.getChannel().tryLock();
            			if (lock == null) {
            				log.warn ("destinationChangeable - A file lock was not created: " + destination.getAbsolutePath());
            				
            				int retries = 1;
    	    				// Up to three more attempts, 3 seconds apart, with GC before each
    	    				// attempt.
    	    				while (null == lock && retries < 4  ) {
    	    					System.gc(); 
    	    					try {
    	    						Thread.sleep(3000 );
    	    					} catch (InterruptedException e) {}
    	    					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd G hh:mm:ss");
    	    			        Date now = new Date();
    	    					log.warn("testing lock for " + destination + " failed, so retrying after garbage collection and " +
    	    								"waiting three seconds (just in case).  " + retries + " retries");
    	    	    			lock = raf.getChannel().tryLock();  
    	    	    			if (null != lock){
    	    	    				log.warn ("lock acquired!");
    	    	    			}
            					retries++;
    	    				}
    	    				
    	    				// now eliminate file from consideration if no lock could be obtained at first:
    	    				bChangeable = false;
            			}
            			else{   
            				// The lock is only a probe, so it is released as soon as it has been
            				// obtained.
            				lock.release();  
            			}
            		} catch (FileNotFoundException ex) {
            			// This may be because another non-install writeable stream is open
            			log.warn ("destinationChangeable - A file lock was not found: " + destination.getAbsoluteFile());
            			bChangeable = false;
            		} catch (IOException ex) {
            			log.warn ("destinationChangeable - I/O exception trying to establish a file lock: " + destination.getAbsoluteFile());
            			bChangeable = false;
            		} catch (OverlappingFileLockException ex) {
            			log.warn ("destinationChangeable - Ignoring that the file is locked by the install (OverlappingFileLockException): " + destination.getAbsoluteFile());
            			bChangeable = false;
            		}
            		finally {
            			// The original mode is restored before the file is closed, whichever
            			// branch or exception got here.
            			if (fileModeChanged) {
            				DiskInfoAPI.SetFileMode(destination.getAbsolutePath(), origMode);
            			}

            			// Closing the RandomAccessFile also closes its channel, which releases any
            			// lock still held on it.
            			if(null != raf){
            				try {
            					raf.close();
            					raf = null;
            				} catch (IOException ex) {
            					log.error("destinationChangeable - Error closing the lock file:  " + ex.toString());
            				}
            			}
            		}
        		}
        	}
        }
        else{
        	// The file's mode was not retrieved by the JNI call (-1):
        	log.warn("destinationChangeable - mode " + origModeinOctal + " found for " + destination.getAbsolutePath() +
        			" was invalid");
			// A mode of -1 from the native call counts as not changeable.
			bChangeable = false;
        }
        // Returns the instance field, which is reset at the start of each call.
        return(bChangeable);
	}

	/**
	 * Checks whether the destination (or its nearest existing parent) can be written.
	 * @return
	 */
	public boolean destinationWriteable(){

		// With no destination there is nothing to block, so the check passes.
		if (this.getDestination()==null)
			return true;
		
		synchronized (this.getDestination().getAbsolutePath().intern()) {
		
			File destination = getDestination();
			// An existing file without write permission is writable only if the lock probe in
			// destinationChangeable succeeds.
			if (destination.exists() && !destination.canWrite()){
				if(destinationChangeable()){
					return true;
				}
	
				return false;
			}
			if (destination.isDirectory())
				return Utils.canWriteToPath(destination, true);
			File parent = destination.getParentFile();
			if (parent==null) {
				return Utils.canWriteToPath(destination, true);
			}
			// Walks up to the nearest existing ancestor. For example, /opt/a/b/c.txt with only
			// /opt present is judged by whether /opt can be written.
			while (parent != null && !parent.exists()) {
				parent = parent.getParentFile();
			}
			// If no ancestor exists at all, the destination path itself is checked.
			if (parent == null) {
				return Utils.canWriteToPath(destination, true);
			}
			
			return Utils.canWriteToPath(parent, true);
		}
	}

	public File getDestination () {
		return _destination;
	}

	public void setDestination(File destination) {
		_destination = destination;
		initializeBackupData();
	}

	/**
	 * These Boolean getters, through isUninstall, map an unset (null) attribute to false, so
	 * callers can unbox the result without a null check.
	 */
	@Override
	public Boolean isAltDestOnly() {
		if (super.isAltDestOnly() == null)
			return false;
		return super.isAltDestOnly();
	}

	@Override
	public Boolean isAlternateCopy() {
		if (super.isAlternateCopy() == null)
			return false;
		return super.isAlternateCopy();
	}

	@Override
	public Boolean isBackup() {
		if (super.isBackup() == null)
			return false;
		return super.isBackup();
	}

	@Override
	public Boolean isLink() {
		if (super.isLink() == null)
			return false;
		return super.isLink();
	}
	
	@Override
	public Boolean isNew() {
		if (super.isNew() == null)
			return false;
		return super.isNew();
	}

	@Override
	public Boolean isPatch() {
		if (super.isPatch() == null)
			return false;
		return super.isPatch();
	}

	@Override
	public Boolean isReboot() {
		if (super.isReboot() == null)
			return false;
		return super.isReboot();
	}

	@Override
	public Boolean isRegister() {
		if (super.isRegister() == null)
			return false;
		return super.isRegister();
	}

	@Override
	public Boolean isSetuid() {
		if (super.isSetuid() == null)
			return false;
		return super.isSetuid();
	}

	@Override
	public Boolean isShared() {
		if (super.isShared() == null)
			return false;
		return super.isShared();
	}

	@Override
	public Boolean isTkpatch() {
		if (super.isTkpatch() == null)
			return false;
		return super.isTkpatch();
	}

	@Override
	public Boolean isUninstall() {
		if (super.isUninstall() == null)
			return false;
		return super.isUninstall();
	}

	public void initializeBackupData() {
		// Needs compareby and destination. The default and File constructors leave compareby
		// unset, so until it is set this leaves the new flag and the backup entry untouched.
		if (getCompareby() == null || (isBackup())==null || getDestination() == null)
			return;
        // Delete entries are never new; otherwise the entry is new only if the destination is
        // missing at the moment this runs.
        if(shouldDelete()){
            setNew(false);
        }
        else{
            if(getDestination().exists()){
                setNew(false);
            }
            else{
                setNew(true);
            }
        }
		Controller controller = Controller.defaultController();

		// Backup entries are made only when the uninstallProvided property is not exactly "true".
		if ((controller.getProperty("uninstallProvided")==null) ||
				(!controller.getProperty("uninstallProvided").equals("true"))) {
			if (getDestination().isFile() && isBackup()) {
				// The existence test passes false so that no backup directory is created just to
				// check. A delete entry gets a backup entry even when a backup file is already
				// there.
				if (!getBackupLocation(false).exists() || this.shouldDelete()) {
					if ( getDestination().exists()) {
						setBackupEntry(new EntryData(getBackupLocation(true)));
					}
				}
			} else if (isAltDestOnly()) {
				// altDestOnly entries get a backup entry whether or not the destination exists or
				// is a file.
				setBackupEntry(new EntryData(getBackupLocation(true)));
			}
		}
	}
	
	public File getBackupLocation (boolean createBackupDirectory) {
		// The backup keeps the destination's file name, placed in the Controller's backup
		// directory for the destination's parent path.
		return new File(
			Controller.defaultController().getBackupDestination(getDestination().getParent(), createBackupDirectory),
			getDestination().getName());
	}
	
	public void sendNotificationsForTask (InstallationTask task) {
		sendNotificationsForTask(task, null);
	}
	
	/**
	 * Progress methods for EntryData are sent when the file is modified/added.
	 * 
	 * @param task
	 * @param additionalMessage
	 */
	public void sendNotificationsForTask (InstallationTask task, String additionalMessage) {
		// The backup notification goes out first, then one of Removed, Changed or Added.
		notifyBackupForTask(task);
        
        if(shouldDelete()){
            task.notifySetup("Removed", this, additionalMessage);
        }
        else{
        	// Existence is checked at call time. Called before extraction, a missing file reports
        	// Added; called after, it reports Changed.
        	if (getDestination().exists()) {
				task.notifySetup("Changed", this, additionalMessage);
            }
            else {
				task.notifySetup("Added", this, additionalMessage);
            }
        }
	}
	
	public void notifyBackupForTask (InstallationTask task ) {
		// A CreateBackupLoc property of "false", in any case, turns off backup notifications here
		// and the move in performBackupForTask.
		if("false".equalsIgnoreCase(Controller.defaultController().getProperty("CreateBackupLoc")))
			return;
		if(null != getBackupEntry()){
			task.notifySetup ("Backed up", getBackupEntry(), null);
		}
	}
	
	/**
	 * Restores the destination from its backup location, or removes it
	 * when no backup exists.
	 * 
	 * @param task
	 */
	public boolean performRestoreForTask (InstallationTask task) {
		// try to restore what's in the metadata file to the actual file system
		File sharedFilesLoc = null;
		File sharedFilesLoc32 = null;
		if(null == getDestination()){
			return(false); // nothing to restore
		}
		Controller controller = Controller.defaultController();

		// Same gating as initializeBackupData: only backed-up entries are restored, and only when
		// uninstallProvided is not "true".
		if (isBackup() && (getDestination() != null) && ((controller.getProperty("uninstallProvided")==null) ||
				(!controller.getProperty("uninstallProvided").equals("true")))) {
			// The backup location exists and we know the destination; directories are never backed
			// up (initializeBackupData), so they take the removal path below
			if (getBackupLocation(false).exists() && !isDirectory()) {
				File backupDestination = getBackupLocation(false);
				// Undo and rollback use separate progress notifiers. A delete entry reports Added,
				// since restoring puts the removed file back; other entries report Changed.
				if (task.isUndo())
					if(shouldDelete()) {
						task.notifyProgressStart("Added", this);
                    }
					else{
						task.notifyProgressStart("Changed", this);
                    }
				else
					if(shouldDelete()) {
						task.notifyRollbackProgressStart("Added", this);
                    }
					else{
						task.notifyRollbackProgressStart("Changed", this);
                    }
				
				if (isDirectory()){
					if (Utilities.getOS() != Utilities.OS_WINDOWS && getMode() != null) {
						// directory modes - use the JNI file mode lib for this one
						if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, DiskInfoAPI.libNames)) {
							String missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
							throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE,
									task,
									getBundle().messageString("InstallationTask.MissingJNILib", missingLib),
									"Unable to load library:  " + missingLib,
									null);
						}
						try {
							int success = DiskInfoAPI.SetOctalFileMode(getDestination().getAbsolutePath(),getMode());
							if (success != 0) // failure
							{
								throw new InstallException(
										InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
										task,
										getBundle().messageString(
												"ZipExtractor.FilePermissionRestorationFailure",
												getMode(), getDestination()),
										"Error restoring permissions to "
												+ getMode()
												+ " for file "
												+ getDestination(),
										null);
							}
						} catch (Exception e) {
							throw new InstallException(
									InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
									task,
									getBundle().messageString(
											"ZipExtractor.FilePermissionRestorationFailure",
											getMode(), getDestination()),
									"Error restoring permissions to "
											+ getMode()
											+ " for file "
											+ getDestination(), e);
						}
					}
				}
				else{
                    // Replaces the current file: deletes it, recreates missing parent directories,
                    // then moves the backup copy back. A failed delete or move aborts with
                    // InstallException.
                    File destination = getDestination();
                    if (destination.exists()) {
                        if (!destination.delete()) {
                            throw new InstallException(
                                    InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                                    task,
                                    getBundle().messageString(
                                            "ZipExtractor.FileRemovalError",
                                            destination),
                                    "UnableToRemove " + destination, null);
                        }
                    }
                    File directory = new File (destination.getParent());
                    if (!directory.exists()) {
                        log.info("PerformRestoreForTask: Creating directory: " + directory.toString());
                        directory.mkdirs();
                    }
                    log.info ("PerformRestoreForTask: Moving " + backupDestination.toString() + " To " + destination.toString());
                    if (!Utils.moveFile(backupDestination, destination)) {
                        throw new InstallException(
                                InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                                task,
                                getBundle().messageString(
                                        "Shared.FileRestorationError",
                                        backupDestination, destination),
                                "Failure restoring " + backupDestination + " to " + destination,
                                null);
                    }
                }
                log.warn(getDestination().getAbsolutePath()+" restored successfully.");

				if (!getDestination().isDirectory() || (Utilities.getOS() != Utilities.OS_WINDOWS && getMode() != null))
				{
					if (getDestination().isDirectory()) {
						int filemode = DiskInfoAPI.GetOctalFileMode(getDestination().getAbsolutePath());
						if (filemode == getMode().intValue()) {
							return true;
						}
					}
					// Completion mirrors the start notification: undo reports without a size,
					// rollback passes a length.
					if (task.isUndo())
						if(shouldDelete()) {
							task.notifyProgressComplete("Added", this);
                        }
						else{
							task.notifyProgressComplete("Changed", this);
                        }
					else
						if(shouldDelete()) {
							task.notifyRollbackProgressComplete("Added", this, getDestination().length());
                        }
						else{
							task.notifyRollbackProgressComplete("Changed", this, backupDestination.length());
                        }
					
				}

			} else {
				// The backup location doesn't exist, so remove what was added
				if (getDestination().exists() || Utils.isLink(getDestination())) {

					if (getDestination().isDirectory()) {
						String[] list = getDestination().list();
						if (task.isUndo())
							task.notifyProgressStart("Removed", this);
						else
							task.notifyRollbackProgressStart("Removed", this);
						// Only an empty directory is deleted now. A non-empty one, or one whose
						// listing returned null, goes to the delete-on-exit path.
						if (null != list && list.length == 0) {
							if (getDestination().delete()) {
								log.warn(getDestination().getAbsolutePath()+" removed successfully..");
								if (task.isUndo())
									task.notifyProgressComplete("Removed", this);
								else
									task.notifyRollbackProgressComplete("Removed", this, getDestination().length());
							} else {
								log.warn(getDestination().getAbsolutePath()+" was empty but unable to be removed.");
							}
						} else {
							log.warn(getDestination().getAbsolutePath() + " was marked to be deleted but the directory was not empty.");

							String sasHome = controller.getProperty ("SASHome");
							
							if (Utilities.getOS() == Utilities.OS_WINDOWS) {
								if(null == controller.getProperty("SHAREDFILES")) {
									log.info("performRestoreForTask: SHAREDFILES property is not set.");
								}
								else{	
									sharedFilesLoc = new File(controller.getProperty("SHAREDFILES"));
								}
								if(null == controller.getProperty("SHAREDFILES32")) {
									log.info("performRestoreForTask: SHAREDFILES32 property is not set.");
								}
								else{	
									sharedFilesLoc32 = new File(controller.getProperty("SHAREDFILES32"));
								}			
							} 

							String prodDirName = new File(controller.getProperty ("ProductHome")).getName();
							String destination = "";
							// A path ending in "." is replaced by its parent so that the
							// product-directory name test sees the real directory name.
							if (getDestination().getPath().endsWith(".")) {
								destination = getDestination().getParent();
							}
							else {
								destination = getDestination().getPath();
							}
							String baseLoc = null;
							
							// Picks the base to stop at: SASHome first, then, on Windows only,
							// SHAREDFILES and then SHAREDFILES32.
							if (Utils.isChildOf(destination, sasHome) ) {
								baseLoc = sasHome;
							}
							else if (sharedFilesLoc != null && Utilities.getOS() == Utilities.OS_WINDOWS
									&& Utils.isChildOf(destination, sharedFilesLoc.getPath())) {
								baseLoc = sharedFilesLoc.getPath();
							}
							else if (sharedFilesLoc32 != null && Utilities.getOS() == Utilities.OS_WINDOWS
									&& Utils.isChildOf(destination, sharedFilesLoc32.getPath())) {
								baseLoc = sharedFilesLoc32.getPath();
							}
							
							//Now we know the initial base location, add the path components leading up to
							// the destination to the delete on exit stack.
							if (baseLoc  != null) {
								if (new File(baseLoc).exists()) { // the base location does exist
									// For a product directory, each existing ancestor below
									// baseLoc is pushed. For example, with destination /h/app/prod
									// and baseLoc /h, the loop pushes /h/app, then the destination
									// /h/app/prod is pushed after it.
									if(destination.endsWith(prodDirName)){
									    // the destination is the product directory
										File tmpPath = new File (getDestination().getParent());
										// baseLoc is compared as an exact path string, so a
										// differently spelled base path is not recognized, and the
										// walk ends at the filesystem root.
										while (tmpPath != null && !baseLoc.equals(tmpPath.getPath()) && tmpPath.exists()) {
											Controller.getDirDeleteOnExit().push(tmpPath );
											tmpPath = tmpPath.getParentFile();
										}
									}
								}
							}
							// Now, finally, add the destination to the delete-on-exit stack:
							Controller.getDirDeleteOnExit().push(getDestination());
						}
					} else {
						// The size is captured before the delete, because File.length reads 0 once
						// the file is gone.
						long fileSize = getDestination().length();
						if (task.isUndo())
							task.notifyProgressStart("Removed", this);
						else
							task.notifyRollbackProgressStart("Removed", this);
						if (getDestination().delete()) {							
							log.warn(getDestination().getAbsolutePath()+" removed successfully..");
							
							if (task.isUndo())
								task.notifyProgressComplete("Removed", this);
							else
								task.notifyRollbackProgressComplete("Removed", this, fileSize);
						} else {
							log.warn(getDestination().getAbsolutePath()+" was unable to be removed.");
							// A file that cannot be deleted now is queued for deletion when the
							// install exits.
							Controller.getFileDeleteOnExit().push(getDestination());
						}
					}
				}
			}
		}
		else{
            return(false);
		}
		return(false);
	}	
	
	private boolean isDirectory () {
		// Uses the recorded type, not the disk, so an entry built from a missing path is never
		// treated as a directory.
		return DIRECTORY.equals(getType());
	}
	
	
	/**
	 * Progress methods for EntryData are sent when the file is actually restored.
	 * 
	 * @param task
	 */
	public void notifyRestoreForTask (InstallationTask task ) {
		
		Controller controller = Controller.defaultController();

		// Reports what a restore will do, judged at call time: an existing file with a backup is
		// Changed, one without a backup is Removed, and a missing one is Added.
		if (isBackup() && (getDestination() != null) && ((controller.getProperty("uninstallProvided")==null) ||
				(!controller.getProperty("uninstallProvided").equals("true")))) {
			if (getDestination().exists()) {
				if (getBackupLocation(false).exists()) {
					task.notifySetup ("Changed", this, null);
				}
				else {
					task.notifySetup ("Removed", this, null);
				}
			}
			else {
				task.notifySetup ("Added", this, null);
			}
		}
	}
	


	/**
	 * Progress methods for BackupEntry are sent when the file is actually moved/created.
	 * 
	 * @param task
	 */
	public void performBackupForTask (InstallationTask task ) {
		// Precondition: when a backup entry is set, the destination must be non-null. The parent
		// directories of the backup path are created first, and a failed create or move aborts
		// with InstallException.
		if("false".equalsIgnoreCase(Controller.defaultController().getProperty("CreateBackupLoc")))
			return;
		if (getBackupEntry() != null) {
			if (getDestination().exists()) {
				File backupDestination = getBackupEntry().getDestination();
				if (!backupDestination.getParentFile().exists()) {
					if (!backupDestination.getParentFile().mkdirs()) {
						throw new InstallException(
								InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
								task,
								getBundle().messageString(
										"ZipExtractor.DirectoryCreationError",
										backupDestination.getParentFile()
												.getAbsolutePath()),
								"Error creating directory:  "
										+ backupDestination.getParentFile()
												.getAbsolutePath(), null);
					}
				}
				// now move the file out 
				if (!Utils.moveFile(getDestination(), backupDestination)) {
					throw new InstallException(
							InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
							task,
							getBundle().messageString(
									"InstallationTask.FileMoveError",
									getDestination(), backupDestination),
							"Failure moving " + getDestination() + " to "
									+ backupDestination
									+ " for backup purposes", null);
				}
				log.warn("backed up "+getDestination().getAbsolutePath() + " to " + backupDestination.getAbsolutePath());
				task.notifyProgressComplete("Backed up", getBackupEntry());
                // For a delete entry, moving the file out to the backup is itself the removal, so
                // Removed is reported here too.
                if(shouldDelete()){
                    task.notifyProgressComplete("Removed", this);
                }
			}else{
				// A destination that is already gone is only logged; no notification is sent.
				log.warn("The file " + getDestination().getAbsolutePath()+ " does not exist to backup");
			}
		}
	}

	@Override
	public int compareTo(EntryData o) {
		// A null argument sorts after this entry.
		if (o == null) {
			return -1;
		}
		return nullSafeCompare(this.getName(), o.getName());
	}

	private int nullSafeCompare(String one, String two) {
		// Null names sort last. For example, ("a", null) gives -1 and (null, "a") gives 1;
		// non-null names use String order, which is case-sensitive.
		if(one == null) { return (two == null) ? 0 : 1; }
		if(two == null) { return -1; }
		return one.compareTo(two);
	}

	public EntryData getBackupEntry() {
		return _backupEntry;
	}

	private void setBackupEntry(EntryData backupEntry) {
		// The backup entry takes this entry's name when it already has a non-null name, so backup
		// notifications show the same name as the original.
		_backupEntry = backupEntry;
		if(_backupEntry != null && _backupEntry.getName() != null){
			_backupEntry.setName(getName());
		}
	}
	
	/**
	 * Values of compareby, always matched case-insensitively.
	 */
	public static final String CMP_NONE = "NONE";
	public static final String CMP_DATE = "DATE";
	public static final String CMP_VERSION = "VERSION";
	public static final String CMP_CHECKSUM = "CHECKSUM";
	public static final String CMP_DELETE = "DELETE";
	/**
	 * Values of equate used by compareFiles; any other value makes compareFiles return false.
	 */
	public static final String EQUALS = "equals";
	public static final String LESS_THAN = "lessthan";
	public static final String LESS_THAN_EQUALS = "lessthanequals";
	public static final String GREATER_THAN = "greaterthan";
	public static final String GREATER_THAN_EQUALS = "greaterthanequals";

	/**
	 * Written by destinationChangeable. destinationLocked and destinationWriteable call it under
	 * the path monitor, but a direct call does not take that monitor.
	 */
	private boolean fileModeChanged = false;
	private boolean bChangeable = true;


	private static SSNResource getBundle() {
		return _bundle;
	}

	private static void setBundle(SSNResource bundle) {
		_bundle = bundle;
	}



	private static SSNResource getEnBundle() {
		return _enBundle;
	}



	private static void setEnBundle(SSNResource enBundle) {
		_enBundle = enBundle;
	}

	public void setZipEntry (ZipEntry zipEntry) {
		_zipEntry = zipEntry;
	}

	public ZipEntry getZipEntry () {
		return _zipEntry;
	}

	public boolean runtimeActionRequired (File file, ZipEntry zipEntry, InstallationTask task) { 
		// Checks run in order: delete entry, Controller alwaysOverwrite, directory, new file, then
		// compareby. A non-new file whose compareby is null or unrecognized leaves pass false and
		// is skipped.
		boolean pass = false;
			// <entry destination="/bin/ipchk" fileSize="30072"
			// compressedSize="8065" checksum="3279596434" version="" />
			// we should check if we can skip the extraction if our version is
			// newer or equal
        if(shouldDelete()){
            // we should delete the file
            return true;
        }
		if (Controller.defaultController().alwaysOverwrite()){
			log.warn("File check skipped for "+ getDestination().getAbsolutePath());
			return true;
		}
		if (file.isDirectory() == false) {
			if(!isNew()) {
				// DATE, CHECKSUM, VERSION, etc comparisons are requested:
				if (CMP_NONE.equalsIgnoreCase(this.getCompareby())) {
					log.warn("No comparisons requested for " + file.getAbsolutePath());
					pass = true;
				} else if (CMP_DATE.equalsIgnoreCase(this.getCompareby())) {
					// The installed file's timestamp is local and the zip entry's is remote. With
					// equate greaterthan, a remote of 2000 against a local of 1000 passes and the
					// file is installed.
					long local = file.lastModified();
					long remote = zipEntry.getTime();
					pass = compareFiles(local, remote, this.getEquate());
					String logEntry = "Date comparisons for "
						+ file.getAbsolutePath()
						+ ".  Installed file last modified:  " + local + "(" +  (new Date(local)).toString()
						+ "), zip entry last modified:  "
						+ remote + "(" +  (new Date(remote)).toString() + ")";
					if (pass)
						logEntry += "  " + file.getAbsolutePath()
								+ " will be installed";
					else
						logEntry += "  " + file.getAbsolutePath()
								+ " will be skipped";
					log.warn(logEntry);
				} else if (CMP_VERSION.equalsIgnoreCase(this.getCompareby())) {
					String logEntry = "Version comparisons for "
						+ file.getAbsolutePath() + ".  ";
					// Version reading needs the native disk library, so a missing library aborts
					// before any comparison.
					if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, DiskInfoAPI.libNames)) {
						String missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
						throw new InstallException(
								InstallException.UNRECOVERABLE_PACKAGE_ISSUE,
								task,
								getBundle().messageString("InstallationTask.MissingJNILib", missingLib),
								"Unable to load library:  " + missingLib,
								null);
					}
					try {
						logEntry += "Installed file version:  "
								+ DiskInfoAPI.getFileVersion(file);
					} catch (Exception e) {
						throw new InstallException(
								InstallException.UNRECOVERABLE_PACKAGE_ISSUE,
								task,
								getBundle().messageString(
										"ZipExtractor.VersionFailure", file),
								"Error determining version for file " + file,
								e);
					}
					logEntry += ", zip entry version:  " + this.getVersion();
					int comparisonResult = 0;
					try {
						comparisonResult = DiskInfoAPI.compareFileVersionToString(
								file, getVersion());
					} catch (Exception e) {
						throw new InstallException(
								InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
								task,
								getBundle().messageString(
										"ZipExtractor.FileComparisonError"),
								getEnBundle().messageString(
										"ZipExtractor.FileComparisonError"),
								null);
					}
					// Only 1 installs and every value other than 0 or 1 skips; 0 falls back to the
					// same date comparison used for DATE.
					if (comparisonResult == 0) {
						logEntry += "  File version unable to be used as method of comparison, "
								+ "so reverting to date/time check.\n\t\t";
						long local = file.lastModified();
						long remote = zipEntry.getTime();
						logEntry += "Date comparisons for "
								+ file.getAbsolutePath()
								+ ".  Installed file last modified:  "
								+ local
								+ "("
								+ (new Date(local)).toString()
								+ "), zip entry last modified:  "
								+ remote
								+ "("
								+ (new Date(remote)).toString()
								+ ")";
						pass = compareFiles(local, remote, this.getEquate());
						if (pass)
							logEntry += "  "
									+ file.getAbsolutePath()
									+ " will be installed";
						else
							logEntry += "  "
									+ file.getAbsolutePath()
									+ " will be skipped";
					} else if (comparisonResult == 1) {
						logEntry += "  " + file.getAbsolutePath()
								+ " will be installed";
						pass = true;
					} else {
						logEntry += "  " + file.getAbsolutePath()
								+ " will be skipped";
						pass = false;
					}
					log.warn(logEntry);
				} else if (CMP_CHECKSUM.equalsIgnoreCase(this.getCompareby())) {
                    CheckedInputStream cis = null;
					// calculate the checksum
					try {
						cis = new CheckedInputStream(
								new FileInputStream(file), new CRC32());
						byte[] tempBuf = new byte[128];
						// Reading through the CheckedInputStream feeds every byte of the file into
						// the CRC32; the data itself is discarded.
						while (cis.read(tempBuf) >= 0) {
						}
					} catch (Exception e) {
						throw new InstallException(
								InstallException.UNRECOVERABLE_PACKAGE_ISSUE,
								task,
								getBundle().messageString(
										"ZipExtractor.ChecksumMatchingError"),
								getEnBundle().messageString(
										"ZipExtractor.ChecksumMatchingError"),
								null);
					} finally {
						if (cis != null) {
							try {
								cis.close();
							} catch (IOException e) {}
						}
					}

					long local = cis.getChecksum().getValue();
					// ZipEntry.getCrc returns -1 when the CRC is unknown, and a CRC32 value is
					// never negative, so equals then fails.
					long remote = zipEntry.getCrc();
					pass = compareFiles(local, remote, this.getEquate());
					String logEntry = "Checksum comparisons for "
						+ file.getAbsolutePath() + ".  Installed file checksum:  "
						+ local + ", zip entry last modified:  "
						+ remote;
					if (pass)
						logEntry += "  " + file.getAbsolutePath()
								+ " will be installed";
					else
						logEntry += "  " + file.getAbsolutePath()
								+ " will be skipped";
					log.warn(logEntry);
				}
			} else {
				pass = true;
				log.warn(file.getAbsolutePath()
						+ " will be installed unconditionally because it is a new file");
			}
		}
		else // a directory
		{
			// always create the directory
			pass = true;
			log.warn(file.getAbsolutePath()
					+ " will be installed unconditionally because it is a directory");
		}
		return pass;
	}
	
	private boolean compareFiles(long local, long remote, String equate) {
		// Tests remote OP local, with the zip-side value on the left. For example, lessthan with
		// remote 5 and local 7 returns true; a null or unknown equate returns false.
		if (GREATER_THAN.equalsIgnoreCase(equate)) {
			if (remote > local)
				return true;
		} else if (GREATER_THAN_EQUALS.equalsIgnoreCase(equate)) {
			if (remote >= local)
				return true;
		} else if (LESS_THAN.equalsIgnoreCase(equate)) {
			if (remote < local)
				return true;
		} else if (LESS_THAN_EQUALS.equalsIgnoreCase(equate)) {
			if (remote <= local)
				return true;
		} else if (EQUALS.equalsIgnoreCase(equate)) {
			if (remote == local)
				return true;
		}
		return false;
	}

	
	@Override
	public String getMd5()
	{
		String md5 = null;
		
		// Computing and storing under the instance monitor keeps two threads from hashing the same
		// file at once. The checksum is computed only when the stored value is null or empty.
		synchronized(this)
		{
			md5 = super.getMd5();
			
			if( md5 == null || md5.isEmpty() )
			{
				md5 = Utils.getMd5sum(getDestination());
				
				super.setMd5(md5);
			}
		}
		
		return this.md5;
	}
	
	public void flushMd5()
	{
		// Clearing under the same monitor makes the next getMd5 call recompute from the file as it
		// is then on disk.
		synchronized(this)
		{
			setMd5(null);
		}
	}
	
	@Override
	public String toString()
	{
		// Produces, for example, EntryData[{}, destination=/opt/x]; the destination prints as an
		// absolute path, or "(not set)" when it is null.
		StringWriter sw = new StringWriter();
		
		sw.append("EntryData[");
		// _parameters is set by the destination constructors and by addParameter; an instance made
		// with the no-argument constructor and no parameters added prints null here.
		sw.append(String.valueOf(_parameters));
		sw.append(", destination=");
		sw.append( (_destination != null) ? _destination.getAbsolutePath() : "(not set)");
		sw.append("]");
		
		return sw.toString();
	}
	
}
