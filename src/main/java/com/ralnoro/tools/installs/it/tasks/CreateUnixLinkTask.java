/*
 * Creates Unix symbolic links during an install, either one link from a configured name to a
 * target, or a mirror of a source directory in which each file becomes a link at the same relative
 * place under a clone path. preExecute runs the same walk in notify-only mode, execute makes the
 * links with ln -s, and rollback sets undo and restores the recorded entries. Directories and
 * links made during execute are gathered in _modifiedEntries, and postExecute writes them into the
 * matching CreateUnixLink element so a later rollback can read them back. That element is found
 * again by comparing a field hash stored in setData.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deploy.util.SASRuntimeWrapper;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.schema.install.gen.CreateUnixLink;
import com.ralnoro.tools.installs.it.schema.install.gen.InstallType;
import com.ralnoro.tools.installs.it.schema.install.gen.Project;
import com.ralnoro.tools.installs.it.schema.install.gen.Target;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.schema.metadata.gen.EntryType;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

public class CreateUnixLinkTask extends InstallationTask
{
	/**
	 * Entries created by execute (missing parent directories and cloned file links); postExecute
	 * copies them into the task data only when the list is non-empty.
	 */
	protected List<EntryType> _modifiedEntries = new Vector<EntryType>();
	/**
	 * Hash of this task's own CreateUnixLink fields, set in setData and used by getCurrentTaskData
	 * to locate the same element in the project.
	 */
	protected int _dataHash;

	/**
	 * Replacing rather than appending means entries stored from an earlier run are dropped once
	 * new ones exist; with an empty list the stored entries are left untouched.
	 */
	@Override
	public void postExecute() throws Exception 
	{
		/**
		 * if entries in modified entries we need to serialize them - this is 
		 * for directory creation and link entries recorded for later restore/rollback
		 */
		if( getModifiedEntries().size() > 0 )
		{
			/* clear entries and add the ones that have been modified */
			getCurrentTaskData().getEntryData().clear(); 
			getCurrentTaskData().getEntryData().addAll(getModifiedEntries());
		}
	}
	
	/**
	 * Scans every target's tasks in project order and returns the first CreateUnixLink whose field
	 * hash equals this task's stored hash, or null when none matches; two elements with identical
	 * name, target and clone settings hash the same, so the earlier one is returned.
	 */
	public CreateUnixLink getCurrentTaskData()
	{
		Project project = this.getController().getCurrentContext().getProject();

		for( Target target : project.getTarget() )
		{
			for( Iterator iterator = target.getTasks().iterator(); iterator.hasNext(); )
			{
				InstallType task = (InstallType) iterator.next();

				if( task instanceof CreateUnixLink )
				{
					CreateUnixLink cul = (CreateUnixLink)task;
					
					if( calculateDataHash(cul) == this.getDataHash() )
					{
						return(cul);
					}
				}
			}
		}

		return(null);
	}

	/**
	 * In notify mode every entry only reports its restore; otherwise file entries are restored at
	 * once in list order and directory entries are held back until all files are done. Each stored
	 * entry is cast to EntryData, so the list must hold EntryData objects, as postExecute puts
	 * there.
	 */
	private void processRollbackData(boolean notifyOnly)
	{
		List<EntryType> rollbackEntries = getCurrentTaskData().getEntryData();
		
		if ( rollbackEntries != null && rollbackEntries.size() > 0 )
		{
			List<EntryData> directories = new Vector<EntryData>();

			for ( EntryType type : rollbackEntries )
			{
				EntryData entryData = (EntryData) type;
				
				if( notifyOnly )
				{
					// just notify of restore
					entryData.notifyRestoreForTask(this);
				}
				else if (type.getType().equals(EntryData.FILE))
				{
					/* Handle files and links */
					entryData.performRestoreForTask(this);
				}
				else
				{
					directories.add(entryData);
				}
			}

			// A reverse-ordered TreeMap puts longer paths sharing a prefix first, e.g. /opt/x/y
			// before /opt/x, so a directory is restored only after its children; two entries with
			// the same name keep only the last one put.
			TreeMap<String, EntryData> sortedMap = new TreeMap<String, EntryData>(Collections.reverseOrder());
			
			for (EntryData entryData : directories)
			{
				/* Handle directories in reverse name order so children come before their parents */
				sortedMap.put(entryData.getName(), entryData);
			}

			for( Iterator<String> iterator = sortedMap.keySet().iterator(); iterator.hasNext(); )
			{
				String key = iterator.next();
				EntryData entryData = sortedMap.get(key); 
				if(null != entryData)
				{
					entryData.performRestoreForTask(this);
				}
			}
		}		
	}
	
	@Override
	public void execute() throws InstallException 
	{
		// Clone mode needs both the source directory and the clone path; with either missing, the
		// single-link fields are used.
		if( this.getDirectoryToClone() != null && this.getCloneDirectoryPath() != null )
		{
			iterateAndClone(File.separator, false);
		} 
		else
		{
			createLink(new File(this.getLinkName()), new File(this.getLinkTarget()), false);
		}
	}

	/**
	 * Builds the destination relative to the link's directory by dropping the shared leading
	 * segments, adding one ".." per remaining link directory, then the rest of the destination.
	 * Example: link /opt/a/b/l and destination /opt/a/c/f split into "", opt, a, b, l and "", opt,
	 * a, c, f; the first mismatch is at index 3, one ".." is added for b, then c and f, giving
	 * ../c/f/ as the path text.
	 */
	private File calculatedRelativeDestination(File link, File linkDestination)
	{
		String[] linkSegments            = link.getAbsolutePath().split("/|\\\\");
		String[] linkDestinationSegments = linkDestination.getAbsolutePath().split("/|\\\\");

		int maxLength = (linkSegments.length < linkDestinationSegments.length) ? linkSegments.length : linkDestinationSegments.length;

		// attempt to find the common path segments
		int i = 0;
		// Indexing stops at the shorter array's length, so a path that is a full prefix of the
		// other ends the match at its own length.
		for (; i < maxLength; i++)
		{
			if (!linkSegments[i].equals(linkDestinationSegments[i]))
			{
				// found the convergence, time to break out and start the linking
				break;
			}
		}

		StringBuffer convertedDestinationPath = new StringBuffer();

		// The bound linkSegments.length - 1 leaves out the link's own name, since only its
		// directories need climbing.
		for (int j = i; j < linkSegments.length - 1; j++)
		{
			// add the ../ entries
			convertedDestinationPath.append(".."+File.separator);
		}

		for (int j=i; j< linkDestinationSegments.length; j++)
		{
			// append the remaining destination path segments
			convertedDestinationPath.append(linkDestinationSegments[j] + File.separator);
		}

		// build it as a relative link; a link to its own parent directory points to "."
		return(new File(convertedDestinationPath.length() == 0 ? "." : convertedDestinationPath.toString()));
	}
	
	/**
	 * Covers undo versus forward and notify versus real work; the sas_u8 and sas_dbcs checks read
	 * linkTo, the path as configured, because linkDestination may already have been rewritten to a
	 * relative one.
	 */
	private void createLink(File link, File linkDestination, boolean onlyNotify)
	{
		String linkTo = linkDestination.getPath();
		log.debug("createLink: link destination is: "+linkTo);

		if( ((CreateUnixLink)this.getData()).isLinkRelativeToTarget() )
		{
			linkDestination = calculatedRelativeDestination(link, linkDestination);
		}

		EntryData entryData = new EntryData(link, !onlyNotify && !isUndo());
		entryData.setType(EntryData.FILE);
		
		// Skipping the sas_u8 link creation if utf-8 is not selected
		if ( !isUndo() && linkTo.endsWith("sas_u8") )
		{
			if ( !forceU8() )
			{
				entryData.sendNotificationsForTask(this, "\nCreateUnixLink: Skipping symbolic link creation for " + link.getName()+ ". utf-8 was not selected.");
				return;
			}
			else
			{
				log.info("utf-8 flag detected - setting u8 as default");
			}	
		}
        else if( !isUndo() && linkDbcs(linkTo) )
        {
            log.info("Dbcs language for the selected locale is not installed. Using English for DBCS for default");
        }
		
		// On undo the link entry itself is restored first, then every entry recorded by
		// postExecute through processRollbackData.
		if (isUndo())
		{
			if( onlyNotify )
			{
				entryData.notifyRestoreForTask(this);
			}
			else
			{
				entryData.performRestoreForTask(this);
				processRollbackData(onlyNotify);
			}
		}
		else
		{
			if( onlyNotify )
			{
				entryData.sendNotificationsForTask(this);
				entryData.notifyBackupForTask(this);
			}
			else
			{
				// The backup of whatever sits at the link path is taken before any directory is
				// made or the link is created.
				entryData.performBackupForTask(this);

				// Recreate missing parent directories of the link, recording each one for undo
				File parent = link.getParentFile();
				if (!parent.exists())
				{
					// Walks up from the link's parent, recording each missing ancestor from the
					// deepest upward; for /opt/x/y/l with only /opt present it records /opt/x/y,
					// then /opt/x.
					while( !parent.exists() )
					{
						EntryType backupEntry = new EntryData();
						backupEntry.setName(parent.getAbsolutePath());
						backupEntry.setType(EntryData.DIRECTORY);

						// create missing path segment for undo purposes
						this.getModifiedEntries().add(backupEntry);

						// get next potential missing path segment
						parent =  parent.getParentFile();
					}
					 
					// Recreates the same parent directory
					boolean createdDirectory = link.getParentFile().mkdirs();
					
					if (!createdDirectory)
					{
						throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("CreateUnixLink.DirectoryCreationFailure", parent, link.getName()), "Failure creating directory (" + parent + ") to hold symbolic link named " + link.getName(), null);
					}
				}

				notifyProgressStart("Added", entryData);
				
				try
				{
					// ln takes the destination first and the link path second; a relative
					// destination is stored in the link as given and resolved against the link's
					// directory.
					String cmd = "ln";
					// A non-zero exit status of ln is reported as a system error.
					Process p = SASRuntimeWrapper.getRuntime().exec(new String[] { cmd, "-s", linkDestination.getPath(), link.getAbsolutePath() });
					if (p.waitFor() != 0)
					{
						throw new Exception("ln exited with status " + p.exitValue());
					}
				} catch (Exception e)
				{
					throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("CreateUnixLink.GenericSystemError", parent, link.getName()), "System error while creating symbolic link", e);
				}

				// The entry is marked as a link only after ln succeeds; a failure throws before
				// this and before the completion notice.
				entryData.setLink(true);
				
				notifyProgressComplete("Added", entryData);
			}
		}
	}

	/**
	 * Three results: a forced DBCS link always meets the constraint; otherwise an English product
	 * never does; for any other product language the two-letter code of the given locale must
	 * equal ProductLanguage, falling back to the JVM default locale when the given locale is
	 * shorter than two characters.
	 */
	@Override
	protected boolean isLocaleConstraintMet (String locale)
	{
		boolean isMet = false;  

		String langCode         = this.getController().getProperty("ProductLanguage");
		String localeLangCode   = EditSASConfigTask.localeToLang2(locale);

		log.debug("Product language code: " + langCode);
		log.debug("Selected locale: " + locale);
		log.debug("Selected locale language code: " + localeLangCode);
		log.debug("Link target: " + this.getLinkTarget());

		// a non-dbcs link for an English product never meets the constraint
		if( linkDbcs(this.getLinkTarget()) || !"en".equalsIgnoreCase(langCode))
		{
			// not a forced dbcs link - match the locale against the product language
			if( !linkDbcs(this.getLinkTarget()) )
			{
				log.info("Checking for match of " + locale + " and " + langCode);
				if( locale.length() >= 2 )
				{
					isMet = EditSASConfigTask.localeToLang2(locale).equalsIgnoreCase(langCode);
					log.debug("Using localeToLang2(), isMet = " + isMet);

				} 
				else
				{
					// For example, a default locale of zh_TW yields "zt", which matches only a
					// product language of zt.
					log.info("Checking system locale, " + Locale.getDefault() + "for match. localeTwoLangCode is " + localeTwoLangCode(Locale.getDefault()));
					isMet =	localeTwoLangCode(Locale.getDefault()).equalsIgnoreCase(langCode);
				}
				
				log.info("constraintMet is " + isMet);
				
				return(isMet);
			} 

			// forced dbcs link, so default to true
			isMet = true;
		}

		return(isMet);
	}

	/**
	 * Check if utf-8 was selected
	 * @return true if utf-8 was selected (for products that allow this selection)
	 */
	private boolean forceU8()
	{
		// True only when the install property sashome.encoding.name equals utf-8 in any letter
		// case; a missing property gives false.
		boolean forceU8 = false;
		if ( "utf-8".equalsIgnoreCase(Controller.installProperties.getProperty("sashome.encoding.name")) )
		{
			forceU8 = true;
		}

		return forceU8;
	}
	
    /**
     * Returns true only outside uninstall mode, for a non-null target ending in sas_dbcs, when the
     * selected locale's language is DBCS and that language code is not found in the
     * selected.languages property; contains is a substring test on that property string.
     */
    private boolean linkDbcs(String linkTgt)
    {
        boolean forceDbcs = false;
        if( Controller.uninstall_mode )
        {
            return(forceDbcs);
        }
        String langForLocale = EditSASConfigTask.localeToLang2(Controller.installProperties.getProperty("sashome.locale.name"));
        log.debug("linkDbcs: Link Target is: " + linkTgt);
        if( null == linkTgt )
        {
            return false;
        }
        if ( !linkTgt.endsWith("sas_dbcs"))
            {
                // Make sure that it is the sas_dbcs link being processed
                log.debug("linkDbcs: not processing sas_dbcs link");
                forceDbcs = false;
            }
            else if( !EditSASConfigTask.isDBCS(langForLocale)) 
            {
                log.debug("linkDbcs(): selected locale language " + langForLocale + " is not DBCS");
                forceDbcs = false;
            }
            else if(!Controller.installProperties.getProperty("selected.languages").contains(langForLocale))
            {
                log.debug("linkDbcs(): language for selected locale " + langForLocale + " is not installed");
                forceDbcs = true; 
            }
            return(forceDbcs);
    }
	
	/**
	 * Maps zh_CN to zh, zh_TW and zh_HK to zt and any other Chinese region to en; every other
	 * language is lower-cased under English rules so the caller's comparison is unaffected by
	 * case.
	 */
	private String localeTwoLangCode (Locale locale)
	{
		String language = locale.getLanguage();
		String region  = locale.getCountry();
		String twoLangCode = null;

		if( language.equalsIgnoreCase("zh") ) 
		{
			if( region.equalsIgnoreCase("CN") ) 
			{
				twoLangCode = "zh";
			}
			else if( region.equalsIgnoreCase("TW") ) 
			{
				twoLangCode = "zt";
			}
			else if ( region.equalsIgnoreCase("HK") )
			{
				twoLangCode = "zt";
			}
			else
			{
				// default
				twoLangCode = "en";
			}
		} 
		else
		{
			twoLangCode = language.toLowerCase(Locale.ENGLISH);
		}

		return twoLangCode;
	}

	/**
	 * Walks the source directory at directoryToClone plus relativePath, which starts as the
	 * separator and grows by one name and separator per level, e.g. / then /lib/. Each child maps
	 * to the same relative place under the clone path. On undo no walk happens; all recorded
	 * entries are restored in one pass instead.
	 */
	private void iterateAndClone(String relativePath, boolean onlyNotify)
	{
		if (isUndo())
		{
			processRollbackData(onlyNotify);
		}
		else
		{
			File cloneTarget              = new File(this.getDirectoryToClone() + relativePath);		
			// listFiles returns null when the source is missing or not a directory, which is
			// reported as an install error.
			File[] kidFiles               = cloneTarget.listFiles();
			if (kidFiles == null)
			{
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("CreateUnixLink.GenericSystemError", cloneTarget, this.getCloneDirectoryPath()), "Unable to list directory to clone (" + cloneTarget + ")", null);
			}
			List<File> kids               = Arrays.asList(kidFiles);

			for(File kid : kids)
			{
				EntryData entryData = new EntryData(new File(this.getController().getFS().append(this.getCloneDirectoryPath(), relativePath, kid.getName())), true);

				// Notify mode only reports what would be done and makes no links.
				if (onlyNotify)
				{
					if( kid.isFile() )
					{
						entryData.sendNotificationsForTask(this, "Adding symbolic link " + entryData.getDestination().getAbsolutePath() + " -> " + kid.getAbsolutePath());
					}
					else
					{
						entryData.sendNotificationsForTask(this);
					}
				}
				else
				{
					entryData.performBackupForTask(this);
					
					// A file entry is added to the list before its link is made and given its type
					// and name afterwards; the list holds the same object, so the later setters
					// still reach it. Subdirectories are not made here: createLink creates and
					// records any missing parent when a file inside is linked.
					EntryType backupEntry = new EntryData();
					
					if( kid.isFile() )
					{
						this.getModifiedEntries().add(backupEntry);

						createLink(entryData.getDestination(), kid, onlyNotify);
						
						backupEntry.setType(EntryData.FILE);
						backupEntry.setName(entryData.getDestination().getAbsolutePath());
					}
					else
					{
						backupEntry.setType(EntryData.DIRECTORY);
					}
				}

				// Recursion happens in both notify and real mode, only when clonedRecursively is
				// set.
				if (kid.isDirectory() && this.isClonedRecursively())
				{
					iterateAndClone(relativePath + kid.getName() + File.separator, onlyNotify);
				}
			}
		}
	}

	@Override
	public void preExecute() throws Exception
	{
		// if we are cloning a directory, first send notifications
		if( this.getDirectoryToClone() != null && this.getCloneDirectoryPath() != null )
		{
			// A missing source directory ends preExecute without notifications or an error;
			// execute then fails when listing it.
			File directoryToClone = new File(this.getDirectoryToClone());
			if (!directoryToClone.exists())
			{
				return; // nothing to preexecute - missing directory to clone
			}
			
			EntryData entryData = new EntryData();
			entryData.setDestination(new File(this.getCloneDirectoryPath()));

			entryData.sendNotificationsForTask(this); // notify that it will be created
			iterateAndClone(File.separator, true);
		} 
		else
		{
			// Single-link mode must have both name and target, checked here before execute and
			// rollback build File objects from them; the dry run sends the same notifications as
			// the real run.
			if( getLinkName() == null )
			{
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("CreateUnixLink.MissingNameParameter"), "Missing name parameter in symbolic link creation specification.", null);
			}
			
			if( getLinkTarget() == null )
			{
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("CreateUnixLink.MissingTargetParameter"), "Missing target parameter in symbolic link creation specification.", null);
			}
			// otherwise go through the motions of creating the entry data without actually creating the link
			createLink(new File(getLinkName()), new File(getLinkTarget()), true);
		}
	}

	@Override
	public void retry() throws InstallException
	{
		execute();
	}

	@Override
	public void rollback() throws InstallException
	{
		// Undo must be set before dispatching, because createLink and iterateAndClone choose
		// restore over creation by isUndo.
		setUndo(true);

		if( this.getDirectoryToClone() != null && this.getCloneDirectoryPath() != null )
		{
			iterateAndClone(File.separator, false);
		}
		else
		{
			createLink(new File(this.getLinkName()), new File(this.getLinkTarget()), false);
		}
	}

	@Override
	public void setData(InstallType data)
	{
		super.setData(data);

		// The hash is taken from the unresolved configured values, as getCurrentTaskData computes
		// it on project elements.
		setDataHash(this.calculateDataHash((CreateUnixLink)data));
	}

	/**
	 * Resolves properties in the configured value; a missing value stays null.
	 */
	private String getLinkTarget()
	{
		String target = ((CreateUnixLink)this.getData()).getTarget();

		if( target != null )
		{
			return(resolveProperty(target));
		}

		return(null);		
	}

	private String getLinkName()
	{
		String linkName = ((CreateUnixLink)this.getData()).getLinkname();

		if( linkName != null )
		{
			return(resolveProperty(linkName));
		}
		
		return(null);
	}
	
	private String getDirectoryToClone()
	{
		String directoryToClone = ((CreateUnixLink)this.getData()).getDirectoryToClone();

		if( directoryToClone != null )
		{
			return(resolveProperty(directoryToClone));
		}

		return(null);
	}

	private String getCloneDirectoryPath()
	{
		String cloneDirectoryPath = ((CreateUnixLink)this.getData()).getCloneDirectoryPath();
		
		if( cloneDirectoryPath != null )
		{
			return( resolveProperty(cloneDirectoryPath));
		}
		
		return(null);
	}

	/**
	 * Combines the five configuration fields like a standard hashCode, with 1231 and 1237 as
	 * Boolean.hashCode gives for true and false; a null recursion flag counts as false. With every
	 * string null and recursion off: 31, then 31*31+1237 = 2198, then 68138, 2112278 and 65480618.
	 */
	private int calculateDataHash(CreateUnixLink o)
	{
        final int prime  = 31;
        int       result = 1;
        
        result = prime * result + ((o.getCloneDirectoryPath() == null) ? 0 : o.getCloneDirectoryPath().hashCode());
        result = prime * result + (Boolean.TRUE.equals(o.isClonedRecursively()) ? 1231 : 1237);
        result = prime * result + ((o.getDirectoryToClone() == null) ? 0 : o.getDirectoryToClone().hashCode());
        result = prime * result + ((o.getLinkname() == null) ? 0 : o.getLinkname().hashCode());
        result = prime * result + ((o.getTarget() == null) ? 0 : o.getTarget().hashCode());
        
        return result;
	}
	
	private boolean isClonedRecursively()
	{
		// Boolean.TRUE.equals treats a null flag as not recursive.
		return(Boolean.TRUE.equals(((CreateUnixLink)this.getData()).isClonedRecursively())); 		
	}

	@Override
	public String descriptionForLog()
	{
		return "CreateUnixLink:\n" +
			   "\tlinkName:  " + this.getLinkName() + "\n" +
			   "\ttarget:  " + this.getLinkTarget() + "\n" +
			   "\tcloneDirectoryPath:  " + this.getCloneDirectoryPath() + "\n" +
			   "\tdirectoryToClone:  " + this.getDirectoryToClone() + "\n" +
			   "\tclonedRecursively:  " + this.isClonedRecursively() + "\n" +
			   "\tconstrainBy:  " + this.getConstrainBy();
	}

	private List<EntryType> getModifiedEntries()
	{
		return(_modifiedEntries);
	}

	private int getDataHash()
	{
		return _dataHash;
	}

	private void setDataHash(int dataHash)
	{
		_dataHash = dataHash;
	}
	
	
}
