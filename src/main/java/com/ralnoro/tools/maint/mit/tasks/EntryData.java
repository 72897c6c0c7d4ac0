package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.Utilities;
import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;
import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.MITController;
import com.ralnoro.tools.maint.mit.SASController;
import com.ralnoro.tools.maint.mit.Utils;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;

import org.apache.log4j.Logger;

public class EntryData implements Comparable<EntryData> 
{
	protected static Logger log = Logger.getLogger("com.ralnoro.tools.maint.mit.tasks.EntryData");
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String COMPARE_BY = "compareby";
	public static final String EQUATE = "equate";
	public static final String ISNEW = "isnew";
	public static final String MODE = "mode";
	public static final String PERMISSIONS = "permissions";
	public static final String OWNER = "owner";
	public static final String GROUP = "group";
	public static final String BACKUP = "backup";
	public static final String REGISTER = "register";
	public static final String SHARED = "shared";
	public static final String REGISTRY_KEY = "registrykey";
	public static final String REGISTRY_VALUE = "registryval";
	public static final String REBOOT = "reboot";
	public static final String UNINSTALL = "uninstall";
	
	public static final String SIZE = "size";
	public static final String MD5 = "md5";
	public static final String MD5_MOD = "md5_mod";
	public static final String MD5_RELATIVEPATH = "md5_relativepath";
	public static final String MD5_ROOTFLAG = "md5_rootflag";
	public static final String MD5_REDIRECT = "md5_redirect";
	public static final String ALTDESTONLY = "altdestonly";
	public static final String ALTERNATE_COPY = "alternate_copy";
	public static final String REGISTER_TOOL = "register_tool";
	public static final String REGISTER_PARAMS = "register_params";
	public static final String UNREGISTER_PARAMS = "unregister_params";
	public static final String VERSION = "version";
	public static final String PATCH = "patch";
	public static final String PATCHVAL = "patchval";
	public static final String TKPATCH = "tkpatch";
	public static final String SETUID = "setuid";
	public static final String ALT_DESTINATIONS = "altDests";
	
	public static final String YES = "true";
	public static final String NO = "false";
	public static final String NA = "na";
	public static String FILE = "file";
	public static String DIRECTORY = "directory";
	
	private static final long serialVersionUID = 11L;
	
	protected HashMap<String, String> _parameters;
	protected File _destination;
	protected EntryData _backupEntry;
	protected EntryData _originalEntry = null;
	
	protected ZipEntry _zipEntry = null;

	protected SSNResource _bundle = new SSNResource(getClass());
	protected SSNResource _enBundle = SSNResource.EnglishResource(getClass());
	/*
	 * Values of the compareby attribute.  DELETE marks the entry for removal.
	 */
	public static final String CMP_NONE = "NONE";
	public static final String CMP_DATE = "DATE";
	public static final String CMP_VERSION = "VERSION";
	public static final String CMP_CHECKSUM = "CHECKSUM";
	public static final String CMP_DELETE = "DELETE";
	public boolean shouldDelete() {
		if(getValue(COMPARE_BY) != null && CMP_DELETE.equalsIgnoreCase(getValue(COMPARE_BY)))
			return true;
		return false;
	}
	
	public static final String EQUALS = "equals";
	public static final String LESS_THAN = "lessthan";
	public static final String LESS_THAN_EQUALS = "lessthanequals";
	public static final String GREATER_THAN = "greaterthan";
	public static final String GREATER_THAN_EQUALS = "greaterthanequals";
	
	public EntryData()
	{
		// Made explicit so every entry starts without a backup until initializeBackupData decides
		// otherwise.
		setBackupEntry(null);
	}
	
	public EntryData(String destination)
	{
		this(new File(destination));
	}
	
	public EntryData(File destination)
	{
		this();
		_parameters = new HashMap<String,String>();
		setValue(NAME, destination.getName());
		setDestination(destination);
		
		// A path that is neither a file nor a directory, such as one that does not exist yet, gets
		// no size or type. TYPE is read later in performRestoreForTask.
		if (destination.isFile())
		{
			setValue("size", String.valueOf(destination.length()));
			setValue(TYPE, FILE);
		}
		else if (destination.isDirectory())
		{
			setValue("size", "0");
			setValue(TYPE, DIRECTORY);
		}
	}
	
	public void addParameter(String attr, String val)
	{
		if(_parameters == null)
			_parameters = new HashMap<String, String>();
		
		_parameters.put(attr, val);
	}
	
	public void setValue(String attr, String value)
	{
		// Values are dropped silently when no map exists. The no-argument constructor leaves the
		// map null, so use addParameter there, which creates it.
		if(null != _parameters)
		{
			_parameters.put(attr, value);
			// Changing compareby or backup re-runs backup setup. That can recompute isnew and
			// replace the backup entry, so set these after the destination if the final state
			// matters.
			if (attr.equals(COMPARE_BY) || attr.equals(BACKUP))
				initializeBackupData();
		}
	}
	
	public void setOriginalEntryData(EntryData data) {
		_originalEntry = data;
	}
	
	public EntryData getOriginalEntryData() {
		return _originalEntry;
	}
	
	public String getValue(String attr)
	{
		if(null != _parameters)
		{
			if(_parameters.get(attr) == null)
				return null;
			
			return _parameters.get(attr);
		}
		
		return null;
	}
	
	/**
	 * Checks to see if the file needed to generate this EntryData object is locked by an
	 * external process.
	 */
	public boolean destinationLocked()
	{
		// If the destination is null, then obviously it isn't locked
		if(getDestination() == null)
			return false;
		// If the destination does not exist, then it also isn't locked (or there wouldn't
		// be an ability to lock it without an existing file). 
		if(!getDestination().exists())
			return false;
		
		// Otherwise, lets see if we can lock it
		RandomAccessFile raf = null;
		FileLock lock = null;
		
		try
		{
			/*
			 *  Open the file for reading and writing and try to lock it.  The file is
			 *  closed again right below, so it is only held for the briefest of moments.
			 */
			raf = new RandomAccessFile(getDestination(), "rw");
			// Lock it if we can
			lock = raf.getChannel().tryLock();
			/*
			 *  If tryLock() came back normally (not with an exception), but the lock was
			 *  not acquired (null returned), then the file is already locked.
			 */
			if(lock == null)
				return true;
			// Otherwise, since we *were* able to lock it we will go ahead and release the
			// lock on it.
			lock.release();
		}
		catch(FileNotFoundException ex)
		{
			/*
			 *  If the exception was thrown on the RandomAccessFile instance creation, it implies it
			 *  was never locked and/or the file no longer exists.  Either way, this is acceptable 
			 */
			return false;
		}
		catch(IOException ex)
		{
			/*
			 * Any other I/O error while opening or locking the file is treated as the file
			 * being locked.
			 */
			return true;
		}
		finally
		{
			if(raf != null)
			{
				try
				{
					/*
					 *  This close will release all locks that are still in place on the file.
					 */
					raf.close();
					raf = null;
				}
				catch(IOException ex)
				{
					log.error("Error closing file:  " + ex.toString());
				}
			}
		}
		
		/*
		 * If we made it here, the file is not locked.
		 */
		return false;
	}
	
	
	public String getName()
	{
		return getValue(NAME);
	}
	
	public Integer getPermissionValue()
	{
		String permissions = getValue(PERMISSIONS);
		String mode = getValue(MODE);
		
		// PERMISSIONS takes priority over MODE. A value that is null, empty, "na" or the literal
		// text "null" counts as absent. Integer.valueOf reads the string as decimal, e.g. "644"
		// becomes 644, and throws on non-numeric text.
		if(permissions != null && !permissions.equals(NA) && permissions.length() > 0 && !permissions.equals("null"))
		{
			return Integer.valueOf(permissions);
		}
		else if(mode != null && !mode.equals(NA) && mode.length() > 0 && !mode.equals("null"))
		{
			return Integer.valueOf(mode);
		}
		
		return null;
	}
	/**
	 * Checks if the given path in the entry data is writeable.
	 *
	 */
	public boolean destinationWriteable()
	{
		if (getDestination() == null)
			return true;
			
		// If we were given a directory thats the only thing we can check
		File destination = getDestination();
		if(destination.isDirectory())
			return Utils.canWriteToPath(destination);
		
		// If we were given a file, then we need to find the highest level parent that does exist so that we can check that
		File parent = destination.getParentFile();
		// This climbs to the nearest existing ancestor, e.g. for /a/b/c.txt where only /a exists,
		// /a is checked. It assumes some ancestor exists, because getParentFile() returns null
		// past the root.
		while(!parent.exists())
			parent = parent.getParentFile();

		return Utils.canWriteToPath(parent);
	}
	
	public File getDestination()
	{
		return _destination;
	}

	public void setDestination(File destination)
	{
		this._destination = destination;
		/*
		 * Backup data is only set up once there is a compareBy and backup entry
		 */
		initializeBackupData();
	}

	public void initializeBackupData() {
		// Nothing is decided until compareby, backup and the destination are all present. That is
		// why setValue and setDestination both call this method, so the order in which they are
		// set does not matter.
		if (getValue("compareby") != null && getValue("backup") != null && getDestination() != null) {
			
			
			// An entry marked for deletion is never "new", even when its file is absent. This
			// keeps it out of the unconditional-install path in runtimeActionRequired.
			if(shouldDelete())
				setValue("isnew", "false");
			else if (getDestination().exists())
				setValue("isnew", "false");
			else
				setValue("isnew", "true");
			
			MITController controller = MITController.defaultController();
			// The controller property "uninstallProvided" is compared to "true" case-sensitively,
			// unlike the BACKUP check below.
			if ((controller.getProperty("uninstallProvided") != null && controller.getProperty("uninstallProvided").equals("true"))) {
				// When an uninstall is provided, no backup entry is set up here.
			}
			else if (getDestination().isFile() && "true".equalsIgnoreCase(getValue(BACKUP))) {
				// The backup only needs to be setup if we don't already have a copy OR if we are being removed and there is still a file on disk (no reason to have a backup if it was removed without a replacement). 
				if ((!getBackupLocation(false).exists() || shouldDelete()) && getDestination().exists())
					setBackupEntry(new EntryData(getBackupLocation(true)));
			}
			else if ("true".equalsIgnoreCase(getValue(ALTDESTONLY))) {
				setBackupEntry(new EntryData(getBackupLocation(true)));
			}
		}
	}
	
	public File getBackupLocation(boolean createBackupDirectory)
	{
		// getDestination() must be non-null here; the backup keeps the destination's file name
		// under the controller's backup folder for the parent directory. Passing true may create
		// that folder.
		return new File(MITController.defaultController().getBackupDestination(getDestination().getParent(), createBackupDirectory), getDestination().getName());
	}
	
	public void sendNotificationsForTask(InstallationTask task) {
		// The backup notice goes out first, followed by "Changed" or "Added" depending on whether
		// the destination is currently on disk.
		notifyBackupForTask(task);
		if (getDestination().exists())
			task.notifySetup("Changed", this, null);
		else
			task.notifySetup("Added", this, null);
	}
	
	public void notifyBackupForTask(InstallationTask task) {
		if (getBackupEntry() != null)
			task.notifySetup("Backed up", getBackupEntry(), null);
	}
	
	public boolean performRestoreForTask(InstallationTask task) {
		if (getDestination() == null)
			return false;
		MITController controller = MITController.defaultController();
		if ("false".equalsIgnoreCase(getValue(BACKUP)))
			return false;
		
		// If there is not destination we aren't going to do anything here.
		if (getDestination() == null)
			return false;
		
		// When an uninstall is provided, nothing is restored here.
		if ((controller.getProperty("uninstallProvided") != null && controller.getProperty("uninstallProvided").equals("true"))) {
			return false;
		}
		
		
		/*
		 * First, lets see if a backup for this file actually exists.
		 */
		if (!getBackupLocation(false).exists()) {
			/*
			 * If there isn't a backup for this file, it either means 1) it
			 * didn't exist (and hence wasn't removed due to an update) or 2)
			 * it was a new copy of the file and hence we need to remove the
			 * one that was just installed.  
			 */
			
			/**********************************************************
			 * (1) Did not exist prior to installation
			 **********************************************************
			 */
			/*
			 * If we got here, we know we were added as an additional
			 * file.  Since a backup would have been performed if this
			 * file did exist, as it doesn't appear to right now
			 * it can be assumed to not exist prior to installation, and hence
			 * removing it will put the system in the same position.
			 */
			if (getDestination().exists()) 
			{
				if (!getDestination().isDirectory()) {
					long fileSize = getDestination().length();
					// Notify that we are starting to remove the file
					if (task.isUndo())
						task.notifyProgressStart("Removed", this);
					else
						task.notifyRollbackProgressStart("Removed", this);
					
					if (getDestination().delete()) 
					{
						log.debug(getDestination().getAbsolutePath() + " removed successfully..");
						// Notify that we are complete (and the amount of bytes converted)
						if (task.isUndo())
							task.notifyProgressComplete("Removed", this, fileSize);
						else
							task.notifyRollbackProgressComplete("Removed", this, fileSize);
						
						
						return true;
					}
					log.warn(getDestination().getAbsolutePath() + " was unable to be removed.");
					/*
					 * Since we were unable to remove the file and it was
					 * not there before install, go ahead and request the VM
					 * (best effort) remove it when it exits
					 */
					getDestination().deleteOnExit();
					// Returns true even though deletion was only deferred to VM exit. The file
					// counts as handled once it is scheduled.
					return true;
				} else {
					/*
					 * We are also obviously not going to remove the directory
					 * if it still has items inside it (like those that might
					 * have come to exist during installation).
					 */
					String[] list = getDestination().list();
					
					// Notify that we are starting to remove the file
					if (task.isUndo())
						task.notifyProgressStart("Removed", this);
					else  
						task.notifyRollbackProgressStart("Removed", this);
					
					// list() returns null when the directory cannot be read. Only an empty,
					// readable directory is removed; otherwise removal is deferred to VM exit.
					if (null != list && list.length == 0) {
						if (getDestination().delete()) {
							log.debug(getDestination().getAbsolutePath() + " removed successfully..");
							if (task.isUndo()) 
								task.notifyProgressComplete("Removed", this, getDestination().length());
							else
								task.notifyRollbackProgressComplete("Removed", this, getDestination().length());
						} else
							log.warn(getDestination().getAbsolutePath() + " was unable to be removed.");
					} else {
						log.warn(getDestination().getName() + " was marked to be deleted but the directory was not empty.");
						/*
						 * Since we were unable to remove the directory and it was
						 * not there before install, go ahead and request the VM
						 * (best effort) remove it when it exits
						 */
						getDestination().deleteOnExit();
					}
				}
			}
		}
		else {
			/**********************************************************
			 * (2) Existed and was already on disk (Replacement or update)
			 **********************************************************
			 */
			/*
			 * If we get here, we know that a backup file existed.
			 */
			File backupDestination = getBackupLocation(false);

			// A deleted entry being restored brings its file back, so it is reported as "Added";
			// otherwise the restore is reported as a change.
			if (task.isUndo()) {
				if (shouldDelete())
					task.notifyProgressStart("Added", this);
				else
					task.notifyProgressStart("Changed", this);
			} else {
				if(shouldDelete())
					task.notifyRollbackProgressStart("Added", this);
				else
					task.notifyRollbackProgressStart("Changed", this);
			}
			
			if(getValue(TYPE).equals(DIRECTORY))
			{
				/*
				 * Directories are not moved back; outside of Windows their recorded
				 * permissions are set on them again.
				 */
				if(Utilities.getOS() != Utilities.OS_WINDOWS)
				{
					String permissionString = null;
					// Unlike getPermissionValue(), this check does not reject a "null"
					// value. Only null, "na" and the empty string fall through to MODE.
					if(getValue(PERMISSIONS) != null && !NA.equalsIgnoreCase(getValue(PERMISSIONS)) && !"".equals(getValue(PERMISSIONS)))
						permissionString = getValue(PERMISSIONS);
					else if(!NA.equalsIgnoreCase(getValue(MODE)) && !"".equals(getValue(MODE)))
						permissionString = getValue(MODE);
					
					// Only restore permissions when a value was recorded for the directory
					if(permissionString != null) {
						// We need to perform the permissions replacement manually
						if (!JNIUtils.libraryLoaded(SASController.JNI_LIB_BASE, DiskInfoAPI.libNames)) {
							String missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
							throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, task,
									getBundle().messageString("InstallationTask.MissingJNILib", missingLib),
									"Unable to load library:  " + missingLib, null);
						} 
						
						// Put the recorded permission string onto the installed directory to roll back the permissions
						try {
							// The recorded string is parsed as a decimal int, e.g. "755" becomes
							// 755, and passed as is; SetOctalFileMode is what gives it octal
							// meaning. A non-numeric value throws NumberFormatException, which the
							// catch below turns into an InstallException.
							int success = DiskInfoAPI.SetOctalFileMode(getDestination().getAbsolutePath(), Integer.parseInt(permissionString));
							if (success != 0)
							{
								throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, task,
										getBundle().messageString("ZipExtractor.FilePermissionRestorationFailure", permissionString, getDestination()),
										"Error restoring permissions to " + permissionString + " for file " + getDestination(), null);
							} 
						}catch (Exception e) {
							throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, task,
									getBundle().messageString("ZipExtractor.FilePermissionRestorationFailure", permissionString, getDestination()),
									"Error restoring permissions to " + permissionString + " for file " + getDestination(),
									e);
						}
					}
				}
			}
			else
			{
				File destination = getDestination();
				/*
				 * Remove any files existing at the destination to prevent a failure in
				 * moving the file out of the way
				 */
				if(destination.exists() && !destination.delete())
					throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, task, getBundle().
							messageString("ZipExtractor.FileRemovalError", destination), "UnableToRemove " + destination, null);
	
				/*
				 * Otherwise move the backup to the destination to perform the restore
				 */
				if (!Utils.moveFile(backupDestination, destination)) {
					throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, task, 
							getBundle().messageString("Shared.FileRestorationError", backupDestination, destination), 
							"Failure restoring " + backupDestination + " to " + destination, null);
				}
			}
			log.debug(getDestination().getAbsolutePath() + " restored successfully.");
			
			
			/*
			 * Directories only report completion outside of Windows when a permission value
			 * is defined, and not when their current mode already matches it.
			 */
			if(!getDestination().isDirectory() || Utilities.getOS() != Utilities.OS_WINDOWS && getPermissionValue() != null)
			{
				if(getDestination().isDirectory())
				{
					int filemode = DiskInfoAPI.GetOctalFileMode(getDestination().getAbsolutePath());
					// If the modes match, we are done here
					if(filemode == getPermissionValue().intValue())
						return true;
				}
				
				// Notify that we are complete (and the amount of bytes converted)
				if (task.isUndo()) {
					if (shouldDelete()) 
						task.notifyProgressComplete("Added", this, getDestination().length());
					else
						task.notifyProgressComplete("Changed", this, backupDestination.length());
				} else {
					if(shouldDelete())
						task.notifyRollbackProgressComplete("Added", this, getDestination().length());
					else
						task.notifyRollbackProgressComplete("Changed", this, backupDestination.length());
				}
			}
			
			// After a restore from backup this returns false, while removing a file that had no
			// backup returns true. Callers can use this to tell the two outcomes apart.
			return false;
		}
		return false;
	}
	
	public void notifyRestoreForTask(InstallationTask task) {
		MITController controller = MITController.defaultController();
		if ("false".equalsIgnoreCase(getValue(BACKUP)))
			return;
		
		// If there is not destination we aren't going to do anything here.
		if (getDestination() == null)
			return;
		
		// When an uninstall is provided, nothing is announced here.
		if ((controller.getProperty("uninstallProvided") != null && controller.getProperty("uninstallProvided").equals("true"))) {
			return;
		}
		
		
		// Announces the same outcome that performRestoreForTask will carry out: "Changed" when a
		// backup exists, "Removed" when the file exists without one, and "Added" when the
		// destination is missing.
		if (getDestination().exists()) {
			if (getBackupLocation(false).exists()) {
				/*
				 * If the backup still exists, we know that the destination
				 * was probably replaced.
				 */
				task.notifySetup("Changed", this, null);
			} else {
				/*
				 * Without a backup the destination was not there before, so it
				 * will be removed.
				 */
				task.notifySetup("Removed", this, null);
			}
		} else 
			task.notifySetup("Added", this, null);
	}
	
	public void performBackupForTask(InstallationTask task) {
		if (getBackupEntry() != null) {
			if (getDestination().exists()) {
				File backupDestination = getBackupEntry().getDestination();
				// mkdirs() is called only when the parent is missing. If both checks fail, the
				// directory could not be created and the backup is aborted before anything is
				// moved.
				if(!backupDestination.getParentFile().exists() && !backupDestination.getParentFile().mkdirs())
					throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, task, 
							getBundle().messageString("ZipExtractor.DirectoryCreationError", backupDestination.getParentFile().getAbsolutePath()), 
							"Error creating directory:  " + backupDestination.getParentFile().getAbsolutePath(), null);
				
				// The original is moved, not copied, so the destination is gone after this step
				// until the new file is installed. A deleted entry therefore is complete once this
				// move is done.
				if (!Utils.moveFile(getDestination(), backupDestination)) {
					throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, task,
							getBundle().messageString("InstallationTask.FileMoveError", getDestination(), backupDestination), 
							"Failure moving " + getDestination() + " to " + backupDestination + " for backup purposes", null);
				}
				log.debug("backed up " + getDestination().getAbsolutePath() + " to " + backupDestination.getAbsolutePath());
				task.notifyProgressComplete("Backed up", getBackupEntry(), backupDestination.length());
				
				// For a delete entry, the move to backup is itself the removal, so it reports zero
				// bytes processed.
				if(shouldDelete())
					task.notifyProgressComplete("Removed", this, 0L);
			} else
				log.debug("The file " + getDestination().getAbsolutePath() + " does not exist to backup");
		}
	}
	
	public int compareTo(EntryData o)
	{
		// A null argument sorts after this entry, and an entry without a name sorts after named
		// ones. Named entries order by String.compareTo, which is case-sensitive.
		if(o == null) return -1;
		
		if(getValue(NAME) == null)
			return (o.getValue(NAME) == null) ? 0 : 1;
		
		return this.getValue(NAME).compareTo(o.getValue(NAME));
	}

	public EntryData getBackupEntry() {
		return _backupEntry;
	}

	public void setBackupEntry(EntryData backupEntry) {
		this._backupEntry = backupEntry;
	}

	public SSNResource getBundle() {
		return _bundle;
	}

	public void setBundle(SSNResource bundle) {
		this._bundle = bundle;
	}

	public SSNResource getEnBundle() {
		return _enBundle;
	}

	public void setEnBundle(SSNResource enBundle) {
		this._enBundle = enBundle;
	}
	public void setZipEntry(ZipEntry zipEntry) {
		this._zipEntry = zipEntry;
	}
	public ZipEntry getZipEntry() {
		return _zipEntry;
	}
	public boolean runtimeActionRequired(File file, ZipEntry zipEntry, InstallationTask task) {
		boolean pass = false;
		
		if(shouldDelete())
			return true;
		
		// The alwaysOverwrite setting bypasses every comparison, including the isnew check.
		if (MITController.defaultController().alwaysOverwrite()) {
			log.debug("File check skipped for " + getDestination().getAbsolutePath());
			return true;
		}
		if (!file.isDirectory()) {
			// Only an existing, non-new file is compared. New files and directories pass
			// unconditionally in the branches further down.
			if ("false".equalsIgnoreCase(getValue(ISNEW))) {
				if (CMP_NONE.equalsIgnoreCase(getValue(COMPARE_BY))) {
					log.debug("No comparisons requested for " + file.getAbsolutePath());
					pass = true;
				} else if (CMP_DATE.equalsIgnoreCase(getValue(COMPARE_BY))) {
					long local = file.lastModified();
					long remote = zipEntry.getTime();
					pass = compareFiles(local, remote, getValue(EQUATE));
					
					String logEntry = "Date comparisons for " + file.getAbsolutePath() + ". " +
							" Installed file last modified:  " + local + "(" + new Date(local).toString() + ")" +
							", zip entry last modified:  " + remote + "(" + new Date(remote).toString() + ")";
					
					
					if (pass)
						logEntry += "  " + file.getAbsolutePath() + " will be installed";
					else
						logEntry += "  " + file.getAbsolutePath() + " will be skipped";
					
					log.debug(logEntry);
					
				} else if (CMP_VERSION.equalsIgnoreCase(getValue(COMPARE_BY))) {
					String logEntry = "Version comparisons for " + file.getAbsolutePath() + ".  ";
					if (!JNIUtils.libraryLoaded(SASController.JNI_LIB_BASE, DiskInfoAPI.libNames)) {
						String missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
						throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, task,
								getBundle().messageString("InstallationTask.MissingJNILib", missingLib),
								"Unable to load library:  " + missingLib, null);
					} else {
						try {
							logEntry += "Installed file version:  " + DiskInfoAPI.getFileVersion(file);
						} catch (Exception e) {
							throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, task,
									getBundle().messageString("ZipExtractor.VersionFailure", file),
									"Error determining version for file " + file, e);
						}
					}
					logEntry += ", zip entry version:  " + getValue(VERSION);
					int comparisonResult = 0;
					try {
						comparisonResult = DiskInfoAPI.compareFileVersionToString(file, getValue(VERSION));
					} catch (Exception e) {
						throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, task,
								getBundle().messageString("ZipExtractor.FileComparisonError"),
								getEnBundle().messageString("ZipExtractor.FileComparisonError"),
								null);
					}
					// compareFileVersionToString returning 0 is treated as "versions cannot
					// decide", not as "equal", so the date rule is applied instead. Only 1
					// installs outright, and any other value skips the file.
					if (comparisonResult == 0) {
						logEntry += "  File version unable to be used as method of comparison, so reverting to date/time check.\n\t\t";
						long local = file.lastModified();
						long remote = zipEntry.getTime();
						logEntry += "Date comparisons for " + file.getAbsolutePath() + ". " +
								" Installed file last modified:  " + local + "(" + new Date(local).toString() + ")" +
								", zip entry last modified:  " + remote + "(" + new Date(remote).toString() + ")";
						pass = compareFiles(local, remote, getValue(EQUATE));
						
						if (pass)
							logEntry += "  " + file.getAbsolutePath() + " will be installed";
						else
							logEntry += "  " + file.getAbsolutePath() + " will be skipped";
					} else if (comparisonResult == 1) {
						logEntry += "  " + file.getAbsolutePath() + " will be installed";
						pass = true;
					} else {
						logEntry += "  " + file.getAbsolutePath() + " will be skipped";
						pass = false;
					}
					
					log.debug(logEntry);
				}
				/*
				 * Checksum comparison of the installed file against the CRC of the zip entry.
				 */
				else if (CMP_CHECKSUM.equalsIgnoreCase(getValue(COMPARE_BY))) {
					CheckedInputStream cis = null;
					try {
						// Compute signature
						cis = new CheckedInputStream(new FileInputStream(file), new CRC32());
					      
					      byte[] tempBuf = new byte[128];
					      // Reading to the end of the file is the only work needed here, because
					      // CheckedInputStream updates the CRC32 with every byte it reads. The
					      // 128-byte buffer affects speed only, not the result.
					      while (cis.read(tempBuf) >= 0)
					      {
					    	  // Don't really do anything with this, as we are trying to find the checksum that we just skipped through.
					      }
					      
					} catch (Exception e) {
						throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, task,
								getBundle().messageString("ZipExtractor.ChecksumMatchingError"),
								getEnBundle().messageString("ZipExtractor.ChecksumMatchingError"),
								null);
					} finally {
						if (cis != null) {
							try {
								cis.close();
							} catch (IOException e) {
								log.error("Error closing file:  " + e.toString());
							}
						}
					}
					// The checksum is read after the stream is closed; the CRC32 object keeps its
					// value, so closing first does not lose it. When the file read fails an
					// exception is thrown above, so this point is reached only after the whole
					// file has been read.
					long local = cis.getChecksum().getValue();
					// ZipEntry.getCrc() returns -1 when the entry records no CRC. With an "equals"
					// equate, such an entry never matches a real checksum.
					long remote = zipEntry.getCrc();
					pass = compareFiles(local, remote, getValue(EntryData.EQUATE));
					String logEntry = "Checksum comparisons for " + file.getAbsolutePath() + ". " +
							" Installed file checksum:  " + local +
							", zip entry last modified:  " + remote;
					
					if (pass)
						logEntry += "  " + file.getAbsolutePath() + " will be installed";
					else
						logEntry += "  " + file.getAbsolutePath() + " will be skipped";
					
					log.debug(logEntry);
				}
			} else {
				pass = true;
				log.debug(file.getAbsolutePath() + " will be installed unconditionally because it is a new file");
				
			}
		} else {
			pass = true;
			log.debug(file.getAbsolutePath() + " will be installed unconditionally because it is a directory");
		}
		
		return pass;
	}
	/**
	 * An unknown or null equate matches no case and yields false, so the file is skipped. For
	 * example, with remote 200, local 100 and "greaterthan", the result is true.
	 */
	private boolean compareFiles(long local, long remote, String equate) {
		/*
		 * Returns true (install) when the remote value relates to the local
		 * value as requested by equate.
		 */
		/*
		 * First case:
		 * 	compareBy.remote >   compareBy.local         
		 *      AND 
		 *  equate = greaterthan
		 *      SO 
		 *  install
		 */
		if (GREATER_THAN.equalsIgnoreCase(equate)) {
			if (remote > local)
				return true;
		}
		/*
		 * Second Case:
		 * 	compareBy.remote >=   compareBy.local         
		 *      AND 
		 *  equate = greaterthanequals
		 *      SO 
		 *  install
		 */
		else if (GREATER_THAN_EQUALS.equalsIgnoreCase(equate)) {
			if (remote >= local)
				return true;
		}
		/*
		 * Third Case:
		 * 	compareBy.remote <   compareBy.local         
		 *      AND 
		 *  equate = lessthan
		 *      SO 
		 *  install
		 */
		else if (LESS_THAN.equalsIgnoreCase(equate)) {
			if (remote < local)
				return true;
		}
		/*
		 * Forth Case:
		 * 	compareBy.remote <=   compareBy.local         
		 *      AND 
		 *  equate = lessthanequals
		 *      SO 
		 *  install
		 */
		else if (LESS_THAN_EQUALS.equalsIgnoreCase(equate)) {
			if (remote <= local)
				return true;
		}
		/*
		 * Fifth Case:
		 * 	compareBy.remote ==   compareBy.local         
		 *      AND 
		 *  equate = equals
		 *      SO 
		 *  install
		 */
		else if (EQUALS.equalsIgnoreCase(equate)) {
			if (remote == local)
				return true;
		} 
		return false;
	}
}
