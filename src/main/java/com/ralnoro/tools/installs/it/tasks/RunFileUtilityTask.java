/*
 * Performs one file-system action on the install target, chosen by the action string in the task's
 * RunFileUtility data. The actions are: rewrite listed files with text substitutions or line
 * removals, copy, move, delete a file, create directories, delete a folder, and copy without
 * 64-bit redirection on one platform. execute dispatches on the action ignoring case, and an
 * unknown action does nothing. Undo changes several actions: copy and move delete the destination
 * instead, make deletes existing paths, and missing files are skipped. Deleting a folder with file
 * notifications spans two calls. preExecute collects the files into allFilesToDelete and announces
 * them, then execute rescans into the same set, deletes the folder and reports each file. Changes
 * are reported through notifySetup and notifyProgressComplete with an EntryData for each path.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.install.gen.FileList;
import com.ralnoro.tools.installs.it.schema.install.gen.Removal;
import com.ralnoro.tools.installs.it.schema.install.gen.RunFileUtility;
import com.ralnoro.tools.installs.it.schema.install.gen.Substitution;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RunFileUtilityTask extends InstallationTask
{

	/**
	 * Holds the text of the file being rewritten. It is replaced with a new buffer at the start of
	 * each file so content never carries over between files.
	 */
	private StringBuffer _buffer = new StringBuffer();


	public static final String SUBSTITUTE = "substitute";
	public static final String COPY = "copy";
	public static final String MOVE = "move";
	public static final String DELETE = "delete";
	public static final String MAKE = "make";
	public static final String REMOVE = "remove";
	public static final String COPY64SYS32 = "copynoredirect";
	public static final String DELETE64SYS32 = "deletenoredirect";

	private static final String STARTS_WITH = "startsWith";
    private static final String ENDS_WITH = "endsWith";
    private static final String CONTAINS = "contains";
    private static final String DELETEFOLDER = "deletefolder";
	private static final String DELETEFOLDER_WITH_FILE_NOTIFICATIONS = "deleteFolderWithFileNotifications";
	/**
	 * Shared between preExecute and execute. Being a set, the rescan in execute adds only files
	 * not seen before. Iteration order, and so notification order, is not defined by HashSet.
	 */
	private Set<File> allFilesToDelete = new HashSet<File>();


    public String descriptionForLog() {
        return null;
    }

	public void preExecute() throws InstallException {
		// Only the folder-with-notifications action needs a pre-pass. For every other action
		// preExecute does nothing.
		if (DELETEFOLDER_WITH_FILE_NOTIFICATIONS.equalsIgnoreCase(getAction())) {
			boolean preexecute = true;
			performDeleteFolderWithFileNotifications(preexecute);
		}
	}


	public void execute() throws InstallException {
		if (!executeOnCurrentHost()) return;

        log.info("Executing RunFileUtility on hosts: " + ((RunFileUtility)this.getData()).getHostList());
		// A null or unrecognized action matches none of the branches, so the task completes
		// without touching any file.
		if(SUBSTITUTE.equalsIgnoreCase(getAction())){
			performSubstitution();
		}else if(REMOVE.equalsIgnoreCase(getAction())){
			performRemoval();
		}else if(COPY.equalsIgnoreCase(getAction())){
			performCopy();
		}else if(MOVE.equalsIgnoreCase(getAction())){
			performMove();
		}else if(DELETE.equalsIgnoreCase(getAction())){
			performDelete();
		}else if(MAKE.equalsIgnoreCase(getAction())){
			performMake();
		}else if(COPY64SYS32.equalsIgnoreCase(getAction())){
			performCopyNoRedirect();
		}else if(DELETEFOLDER.equalsIgnoreCase(getAction())){
			performDeleteFolder();
		}else if(DELETEFOLDER_WITH_FILE_NOTIFICATIONS.equalsIgnoreCase(getAction())){
			boolean preexecute = false;
			performDeleteFolderWithFileNotifications(preexecute);
		}
	}


	/**
	 * Each existing listed file is read line by line, and a line is kept only if no removal rule
	 * matches it. The kept lines are written back ending in "\n", and the file's modification time
	 * is then restored.
	 */
	private void performRemoval()
    {
        File  file = null;
    	try {
	    	List<String> fileList = getFilelist().getFile();
	    	for(String sFile : fileList){
	    		//reset the buffer
	    		_buffer = new StringBuffer();
                file = new File(resolveProperty(sFile));
                // The timestamp is taken before the rewrite so it can be put back afterwards.
                // File.lastModified returns 0 for a missing file, but that branch never writes.
                long lastModified = file.lastModified();

	    		log.debug("Removing lines on " + file.getAbsolutePath());
	    		if(file.exists()){
		    		BufferedReader in = new BufferedReader(new FileReader(file));
		    		String line = null;
		    		while((line = in.readLine()) != null){
		    			if(!processRemovalPatterns(line)){
		    				_buffer.append(line);
		    	        	_buffer.append("\n");
		    			}
		    		}
		    		in.close();
		    		log.debug(_buffer.toString());
                    File newFile = new File(resolveProperty(sFile));
		    		// FileWriter truncates the file immediately. If every line was removed, the
		    		// file ends up empty because nothing is written.
		    		FileWriter fw = new FileWriter(newFile);
                    EntryData enData = new EntryData(newFile);
                    notifySetup("Changed", enData, null);
		    		if (_buffer.length()>0)
		    			fw.write(_buffer.toString());
		    		fw.flush();
		    		fw.close();
                    newFile.setLastModified(lastModified);
                    notifyProgressComplete("Changed", enData);
    			}else{
    				// Outside undo a missing file is only warned about, and processing continues
    				// with the next entry.
    				if(isUndo()){ // if file does not exist during undo, we assume its successfully been removed and returns
    					log.info("File doesn't exist during uninstall, skipping removal: " + file);
    					continue;
    				}
    				log.warn("File not found.  Unable to remove lines from file: " + file);
		    	}
	    	}
    	} catch (IOException e) {
    		throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("RunFileUtility.SubstitutionFailed", file), getEnBundle().messageString("RunFileUtility.SubstitutionFailed", file),e);
    	}
    }

    /**
     * The whole file is joined into one string before substitution, so a pattern can span lines.
     * Every line gains "\n", so the rewritten file always ends with a newline.
     */
    private void performSubstitution()
    {
        File  file = null;
    	try {
	    	List<String> fileList = getFilelist().getFile();
	    	for(String sFile : fileList){
	    		//reset the buffer
	    		_buffer = new StringBuffer();
                file = new File(resolveProperty(sFile));
                long lastModified = file.lastModified();

	    		log.debug("Substituting on " + file.getAbsolutePath());
	    		if(file.exists()){
		    		BufferedReader in = new BufferedReader(new FileReader(file));
		    		String line = null;
		    		while((line = in.readLine()) != null){
		    			_buffer.append(line);
	    	        	_buffer.append("\n");
		    		}
		    		in.close();
		    		log.debug(_buffer.toString());
                    File newFile = new File(resolveProperty(sFile));
		    		FileWriter fw = new FileWriter(newFile);
                    EntryData enData = new EntryData(newFile);
                    notifySetup("Changed", enData, null);
		    		if (_buffer.length()>0)
		    			fw.write(processSubstitutionPatterns(_buffer.toString()));
		    		fw.flush();
		    		fw.close();
                    newFile.setLastModified(lastModified);
                    notifyProgressComplete("Changed", enData);
    			}else{
    				if(isUndo()){ // if file does not exist during undo, we assume its successfully been removed and returns
    					log.info("File doesn't exist during uninstall, skipping substitution: " + file);
    					continue;
    				}
    				log.warn("Unable to perform substitution. File \"" + file + "\" not found.");
		    	}
	    	}
    	} catch (IOException e) {
    		throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("RunFileUtility.SubstitutionFailed",file), getEnBundle().messageString("RunFileUtility.SubstitutionFailed",file),e);
    	}
    }
    private void performCopy()
    {
    	String from = getCopyFromFile();
    	String to = getCopyToFile();
    	File toFile = new File(to);
    	File fromFile = new File(from);

		//check pre-condition of copy task
		if(checkExists(fromFile, toFile)){
			return;
		}
        File parentDir = new File(toFile.getParent());
        // Missing parent directories of the destination are created before the copy.
        if (!parentDir.exists())
          parentDir.mkdirs();
        EntryData enData = new EntryData(toFile);
        notifySetup("Added", enData, "Adding copied file " + toFile);
		try {
			log.info("Attempting to copy " + from + " to " + to);
			getController().getFS().copyFile(from,to);
            notifyProgressComplete("Added", enData);
		} catch (IOException e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("InstallationTask.CopyFileError", from, to), getEnBundle().messageString("InstallationTask.CopyFileError", from, to), e);
		}
		log.info("Successfully copied " + from + " to " + to);

    }

    private void performCopyNoRedirect() {
    	String from = getCopyFromFile();
    	String to = getCopyToFile();
    	File toFile = new File(to);
    	File fromFile = new File(from);

    	// The copy runs only when TaskHelper's OS suffix is wx6. On any other platform the task
    	// logs a warning and returns without error.
    	if (!TaskHelper.getOS_Suffix().equals("wx6")) {
    		log.warn("CopyNoRedirect is not valid for this OS");
    		return;
    	}

	        // The native library must be loaded before any SASWinAPI call. Otherwise the task
	        // fails as unrecoverable, naming the missing library.
	        if(!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames)) {
	            String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
	            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, getBundle().messageString("Controller.MissingJNILib", missingLib), getEnBundle().messageString("Controller.MissingJNILib", missingLib), null);
	        }

//	      Copy file
		if (!isUndo()) {
			log.debug("Copy64NoRedirect: copy " + from + " to " + to);
			// before we copy... test if input file exists and if so
			// use exe to copy it
			try {
				if (new File(from).exists()) {
					// A false result from the native copy is only logged, and the task still
					// completes normally. A missing source is skipped silently.
					if (!SASWinAPI.Copy64NoRedirect(from, to)) {
						log.error("Call to SASWinAPI.Copy64NoRedirect failed");
					}
				}
			} catch (Exception e) {
				log.error("Unable to copy " + fromFile + " to " + toFile);
				log.error(e.getMessage());
				return;
			}
		} else {
			// Undo removes the destination through the native call, and the returned result is not
			// checked.
			log.info("Removing: " + to);
//			Attempt to remove destination file.
			SASWinAPI.Delete64NoRedirect(to);
		}

}

    /**
     * Returns whether the copy or move should be skipped, and handles undo itself. Example: source
     * missing outside undo throws. Source present and target present outside undo returns true
     * with no copy. In undo an existing target is deleted and true is always returned.
     */
    private boolean checkExists(File from, File to) {
    	boolean fromExists = from.exists();
    	boolean toExists = to.exists();

    	if(!fromExists){ // a missing source fails the task, except during undo where it is only logged
    		if(!isUndo()){
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("InstallationTask.CopyFileError", from, to), getEnBundle().messageString("InstallationTask.CopyFileError", from, to), null);
            }
            log.info("From file doesn't exist during uninstall, skipping copy: " + from);
    	}

		if(isUndo()){
			if (toExists){
				log.info("To file exists during uninstall, deleting: " + to);
				to.delete();
			}

			toExists = true; // since we are undo'ing a copy, it doesn't matter if 'to' exists or not, we still return true to prevent copy from happening
		}
		return toExists;
	}

	/**
	 * The move is a copy followed by deleting the source, not a rename. Undo and an existing
	 * destination are handled by checkExists, as for copy.
	 */
	private void performMove(){
        File toFile = new File(getMoveToFile());
        File fromFile = new File(getMoveFromFile());

        EntryData enData = new EntryData(toFile);
        EntryData oldEnData = new EntryData(fromFile);

		//check pre-condition of move task
		if(checkExists(fromFile, toFile)){
			return;
		}
        File parentDir = new File(toFile.getParent());
        if (!parentDir.exists())
          parentDir.mkdirs();

        try {
            notifySetup("Changed", enData, "Moving file to new location.");
            log.info("Attempting to move " + getMoveFromFile() + " to " + getMoveToFile());
            getController().getFS().copyFile(getMoveFromFile(),getMoveToFile());
            // The source is deleted only after copyFile returns without an exception.
            fromFile.delete();
            log.info("The file " + getMoveFromFile() + " was successfully moved");
        } catch (IOException e) {
	    	throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("InstallationTask.MoveFileError", fromFile, toFile), getEnBundle().messageString("InstallationTask.MoveFileError", fromFile, toFile), e);
        } finally {
            // Both completion notices are sent from finally, so they are issued even when the copy
            // throws.
            notifyProgressComplete("Removed", oldEnData);
            notifyProgressComplete("Changed", enData);
        }
	}

	private boolean isExceptedFile(File file) {
		// A file is excepted only when all of these hold: 12ByteCode is base, the host is Unix,
		// ProductVersion is 9.4, MaintVersion is 3 or 4, and the path ends with one of the three
		// listed suffixes.
		if(getController().getProperty("12ByteCode").equals("base") && TaskHelper.isUnix()
		&& getController().getProperty("ProductVersion").equals("9.4")
		&& (getController().getProperty("MaintVersion").equals("3") || getController().getProperty("MaintVersion").equals("4"))
		&& (file.toString().endsWith("SASFoundation/9.4/bin/sasenv_local")
		|| file.toString().endsWith("SASFoundation/9.4/bin/sasenv_local.csh")
		|| file.toString().endsWith("SASFoundation/9.4/bin/sasenv_local.ksh"))) {
			log.info(String.format("Skipping file: '%s'. Existing user config already detected on system.", file.toString()));
			return true;
		}
		return false;
	}

	/**
	 * A missing or excepted file is skipped without any notification. A failed delete is reported
	 * through notifyProgressFailure rather than an exception.
	 */
	private void performDelete(){
        File file = new File(getDeleteFile());
        EntryData enData = new EntryData(file);
        if (file.exists() && !isExceptedFile(file)) {
            notifySetup("Removed", enData, "Deleting file.");
            if (file.delete()) {
                notifyProgressComplete("Removed", enData);
                log.info(getDeleteFile() + " was removed");
            }
            else {
                notifyProgressFailure("Removed", enData);
                log.info(getDeleteFile() + " was not removed");
            }
        }
	}

	private void performDeleteFolder(){
        File folder = new File(getDeleteFolderPath());
		boolean deleteAtExit = false;
        EntryData enData = new EntryData(folder);
		processDeleteFolder(folder, deleteAtExit, enData);
	}



	/**
	 * A folder that does not exist is skipped before any notification. Otherwise setup is
	 * announced first, and then success or failure is reported.
	 */
	private void processDeleteFolder(File folder, boolean deleteAtExit, EntryData enData) {
		if (!folder.exists()) return;

		notifySetup("Removed", enData, "Deleting folder");

		//check the path.  We aren't going to just delete anywhere
		if(!folder.getPath().contains(getController().getProperty("ProductHome")) && !folder.getPath().contains(getController().getProperty("VJRHome"))){
            notifyProgressFailure("Removed", enData);
            log.info(folder + " was not removed");
			return;
		}
		else{
			log.info("Attempting to remove folder " + folder);
		    if (Utils.deleteFolder(folder, deleteAtExit)) {
		        notifyProgressComplete("Removed", enData);
		        log.info(folder + " was removed");
		    }
		    else {
		        notifyProgressFailure("Removed", enData);
		        log.info(folder + " was not removed");
		    }

		}
	}

	/**
	 * This method will recursively scan a directory and build a list of files contained under the given directory, then
	 * perform delete file logging or file removal based on the phase of RunFileUtility this method is executed for.
	 *  preexecute will be set to true or false during the different phases.
	 *
	 * @param preexecute  true if we are executing the file node, false if we are performing the actual removal  This
	 * 	will cause a pass 1)  to iterate through the tree once and not remove any files, but build up a list of files
	 * 	contained under the specified location.  Then pass  2) will actually remove the folder at the specified path;
	 * 	and will notify the user about the files being removed in the order represented by the tree.
	 */
	private void performDeleteFolderWithFileNotifications(boolean preexecute) {
		String folderPath = ((RunFileUtility)getData()).getDeleteFolderWithFileNotifications().getPath();
		if (folderPath != null) {
			String resolvedFolderPath = resolveProperty(folderPath);
			File folder = new File(resolvedFolderPath);
			// A path that is missing or is not a directory only logs a warning. No files are
			// collected or notified.
			if (folder.isDirectory()) {
				if (preexecute) {
					String msg = String.format("Scanning folder %s for files to delete.", resolvedFolderPath);
					log.info(msg);
					// The pre-pass only collects files. Nothing is deleted here.
					Utils.getRecursiveListOfFilesFromFolder(folder, allFilesToDelete);
				} else {
					// scan the folder to build up the latest list of files under the Install Location.
					Utils.getRecursiveListOfFilesFromFolder(folder, allFilesToDelete);
					boolean deleteAtExit = false;
					EntryData enData = new EntryData(folder);
					processDeleteFolder(folder, deleteAtExit, enData);
				}
				// The same set is reported in both phases: as setup during preExecute, and as
				// completed after processDeleteFolder returns during execute.
				sendFileDeleteNotifications(allFilesToDelete, preexecute);
			} else {
				String msg = String.format("Warning,  directory %s not found", folder.getAbsolutePath());
				log.warn(msg);
			}
		}

	}

	/**
	 * Iterates through the list of files and log any file deletions so that the manifest
	 * in the Deploy Log will reflect the location of each file scanned under the provided root deleteFolder.
	 *
	 * @param preexecute true if we are executing the file node, false if we are performing the actual removal.
	 *  See {@link #performDeleteFolderWithFileNotifications}
	 *
	 */
	private void sendFileDeleteNotifications(Set<File> files, boolean preexecute) {
		for (File file : files) {
			EntryData entry = new EntryData(file);
			String action = "Removed";
			if (preexecute) {
				notifySetup(action, entry, null);
			} else {
				notifyProgressComplete(action, entry);
			}
		}
	}


	/**
	 * Each listed path is created with all missing parents. In undo, an existing path is deleted
	 * with File.delete, which removes only a file or an empty directory.
	 */
	private void performMake(){
		File  file = null;
		List<String> fileList = getFilelist().getFile();
		for(String sFile : fileList){
            file = new File(resolveProperty(sFile));
            log.debug("Performing mkdir on " + file.getAbsolutePath());
            if(!file.exists()){
            	file.mkdirs();
    		}
            else{
            	if(isUndo()){
            		file.delete();
            	}
			}
		}
	}

	/**
	 * Substitutions are applied in list order, each replacing every literal occurrence of its
	 * pattern (String.replace, not a regex). A later substitution therefore sees the output of
	 * earlier ones. resolveShortPaths runs once on the final text.
	 */
	private String processSubstitutionPatterns(String val){
		for(Substitution s : getSubstitutions()){
			String resolvedVal  = resolveProperty(s.getValue().getValue());
			switch(s.getValue().getSlashes()) {
		    	case PLATFORM:
		    		resolvedVal = Utils.fixPathSlashes(resolvedVal);
		    		break;
		    	case UNIX:
		    		resolvedVal = resolvedVal.replace('\\', '/');
		    		break;
		    	case WINDOWS:
		    		// Example: "C:/app/bin" becomes "C:\app\bin".
		    		resolvedVal = resolvedVal.replace('/', '\\');
		    		break;

				case DOUBLEWINDOWS:

		    		// Each backslash is doubled, so "C:\app" becomes "C:\\app".
		    		resolvedVal = resolvedVal.replace("\\", "\\\\");
					break;

		    	default:
		    		break;
			}

		    val = val.replace(s.getPattern(), resolvedVal);
		}
		return resolveShortPaths(val);
	}

	/**
	 * Returns true if any rule matches the line. The location names are compared ignoring case,
	 * but the pattern match is case-sensitive. A rule with an unknown location never matches.
	 */
	private boolean processRemovalPatterns(String val){
		boolean remove = false;
		for(Removal r : getRemovals()){
			if(r.getLocation().equalsIgnoreCase(STARTS_WITH)){
				if(val.startsWith(r.getPattern()))
					remove = true;
			}else if(r.getLocation().equalsIgnoreCase(ENDS_WITH)){
				if(val.endsWith(r.getPattern()))
					remove = true;
			}else if(r.getLocation().equalsIgnoreCase(CONTAINS)){
				if(val.contains(r.getPattern()))
					remove = true;
			}
		}
		return remove;
	}


	public void postExecute() throws Exception {
	}

	/**
	 * A retry reruns the whole action. For a copy or move whose destination now exists,
	 * checkExists makes the rerun a no-op.
	 */
	public void retry() throws InstallException {
		execute();
	}

	public void rollback() throws InstallException {
	}

    public List<Substitution> getSubstitutions(){
    	return ((RunFileUtility)getData()).getSubstitution();
    }

    public List<Removal> getRemovals(){
    	return ((RunFileUtility)getData()).getRemoval();
    }

    public String getAction(){
		return ((RunFileUtility)getData()).getAction();
    }

    /**
     * File-list entries are returned unresolved. Each caller resolves every entry with
     * resolveProperty when it is used.
     */
    public FileList getFilelist(){
		return ((RunFileUtility)getData()).getFileList();
    }

    /**
     * Source and destination paths have property placeholders resolved on every call, so each read
     * reflects the current property values.
     */
    public String getCopyToFile(){
		return resolveProperty(((RunFileUtility)getData()).getCopy().getTo());
    }

    public String getCopyFromFile(){
		return resolveProperty(((RunFileUtility)getData()).getCopy().getFrom());
    }

    public String getMoveToFile(){
		return resolveProperty(((RunFileUtility)getData()).getMove().getTo());
    }

    public String getMoveFromFile(){
		return resolveProperty(((RunFileUtility)getData()).getMove().getFrom());
    }

	public String getDeleteFile(){
		return resolveProperty(((RunFileUtility)getData()).getDelete().getFile());
	}

	public String getDeleteFolderPath() {
		return resolveProperty(((RunFileUtility)getData()).getDeleteFolder().getPath());
	}
}
