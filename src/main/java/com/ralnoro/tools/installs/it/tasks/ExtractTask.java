/*
 * Installs the files and directories listed in a package metadata XML by extracting them from the
 * matching zip, and reverses such an install using uninstall metadata written during an earlier
 * run. setData unmarshals the metadata. preExecute sorts its entries into install, delete and
 * directory maps, then walks them in PRE_EXECUTE mode, which only tallies sizes and sends setup
 * notifications. execute walks the same maps in EXECUTE mode with the zip open, writing files,
 * taking backups and applying permissions, while generateRestore builds _uninstallMap for
 * postExecute to marshal and rollback to replay. In undo mode the walk calls handleRestoration
 * instead of handleExtraction, and since only preExecute fills the maps, execute, retry and
 * rollback depend on it having run first.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.Utilities;
import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.NotificationHandler;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.SchemaUtils;
import com.ralnoro.tools.installs.it.schema.install.EmbedJava;
import com.ralnoro.tools.installs.it.schema.install.gen.ArgList;
import com.ralnoro.tools.installs.it.schema.install.gen.ConstrainBy;
import com.ralnoro.tools.installs.it.schema.install.gen.Extract;
import com.ralnoro.tools.installs.it.schema.install.gen.FileExistConstraint;
import com.ralnoro.tools.installs.it.schema.install.gen.FileExistTest;
import com.ralnoro.tools.installs.it.schema.install.gen.HostList;
import com.ralnoro.tools.installs.it.schema.install.gen.InstallType;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.schema.metadata.gen.ContentsType;
import com.ralnoro.tools.installs.it.schema.metadata.gen.EntryType;
import com.ralnoro.tools.installs.it.schema.metadata.gen.Zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import org.apache.log4j.Logger;

@SuppressWarnings("deprecation")
public class ExtractTask extends InstallationTask {
    private static final long serialVersionUID = 1L;
    
    /**
     * Values of an entry's compareby attribute, matched ignoring case in runtimeActionRequired and
     * doRestoreComparisons; for an existing file that is not new, a compareby matching none of
     * them leaves the check false, so the entry is neither installed nor restored.
     */
    public static final String NONE = "NONE";
    public static final String DATE = "DATE";
    public static final String VERSION = "VERSION";
    public static final String CHECKSUM = "CHECKSUM";
    public static final String DELETE = "DELETE";
    /**
     * Values of an entry's equate attribute, naming the relation compareFiles tests between its
     * remote and local arguments; any other string, including DEFAULT, makes every compareFiles
     * overload return false.
     */
    public static final String EQUALS = "equals";
    public static final String LESS_THAN = "lessthan";
    public static final String LESS_THAN_EQUALS = "lessthanequals";
    public static final String GREATER_THAN = "greaterthan";
    public static final String GREATER_THAN_EQUALS = "greaterthanequals";
    public static final String DEFAULT = "default";
    
    /**
     * PRE_EXECUTE walks entries only to tally files and notify the UI; EXECUTE writes to disk. The
     * helpers below check _mode rather than taking a flag, so whichever of preExecute or execute
     * ran last decides what retry and rollback do.
     */
    public static final int PRE_EXECUTE = 0;
    public static final int EXECUTE = 1;
    
    private int _mode = EXECUTE;
    
    /**
     * Int form of the RETRY/ROLLBACK choice exchanged as strings through getAction and setAction.
     */
    public static final int RETRY = 0;
    public static final int ROLLBACK = 1;
    private int _action = RETRY;

    protected String _backupDestination;
    protected String _sourceFile;
    /**
     * These three maps are keyed by entry name and filled by addToMap: FILE entries to write, FILE
     * entries whose shouldDelete is true, and every non-FILE entry; loadMetaData replaces all
     * three with empty maps.
     */
    protected HashMap<String, EntryData> _installMap;
    protected HashMap<String, EntryData> _deleteMap;
    protected HashMap<String, EntryData> _directoryMap;
    /**
     * Created on first use by generateRestore in EXECUTE mode; it stays null when no extracted
     * entry was flagged for backup, and postExecute and rollback then do nothing with it.
     */
    protected HashMap<String, EntryData> _uninstallMap;
    protected String _filename;
    /**
     * Name of the zip entry currently being extracted; continueProcessing resumes from the key
     * with this name.
     */
    protected String _lastEntry = null;
    /**
     * Open only between openZipFile and closeZipFile, that is during execute and retry, and not
     * opened in undo mode; closeZipFile closes it but leaves the reference set.
     */
    protected ZipFile _zip = null;
    /**
     * Parsed metadata from loadMetaData, or an empty contents list when undoing without a metadata
     * file.
     */
    protected Zip _jaxbZip = null;
    
    private String sku;

    protected String _home = "";
    
    /**
     * Metadata XML path from getFilename; postExecute deletes this file when the controller is in
     * uninstall mode.
     */
    protected File _zipDataFile;
    protected File _zipFile;
    /**
     * Per-file decisions and progress go to this separately named logger, general messages to the
     * inherited log.
     */
    protected Logger fileLog = Logger.getLogger("FileLog");
    
    /**
     * Registers clearVJRCache to run after installation at low priority, in both the controller's
     * post-processing map and its queue. The map key is the alt sku followed by this class name,
     * so every ExtractTask built for one sku writes the same map entry.
     */
    public ExtractTask() {
        sku = Controller.defaultController().getAltSku(); // Lump this task by sku
        String key = sku.concat(this.getClass().getName());
        Controller.defaultController().getPostProcessingTasks().put(key, new ProcessingTaskInfo(this.getClass().getName(), "clearVJRCache", ProcessingTaskInfo.Priority.LOW));
        Controller.defaultController().getPostProcessingQueue().add(new ProcessingTask(this.getClass(), "clearVJRCache", ProcessingTask.Priority.LOW));
    }

    /**
     * Builds an EmbedJavaTask that runs the launcher jar under the VJRHome system property with
     * the given main class and an -install argument. Constraints require both that jar and the
     * controller's JAVAEXE path to exist; when either is missing it only logs. The method returns
     * 0 whether or not the task ran.
     */
    public static int clearVJRCache() {
        int returnCode = 0;
        Logger logger = Logger.getLogger(ExtractTask.class);

        EmbedJavaTask javaTask = new EmbedJavaTask();
        EmbedJava taskData = new EmbedJava();
        String jarPath = System.getProperty("VJRHome") + "/eclipse/plugins/sas.launcher.jar"; 
        taskData.setJar(jarPath);
        taskData.setMainClass("com.ralnoro.app.NonAPI");
        ArgList arglist = new ArgList();
        arglist.getArg().add("-install");
        taskData.setArgList(arglist);
        ConstrainBy constrainBy = new ConstrainBy();
        
        FileExistConstraint jarExist = new FileExistConstraint();
        jarExist.setPath(jarPath);
        jarExist.setTest(FileExistTest.EXIST);
        constrainBy.getFileExist().add(jarExist);
        
        FileExistConstraint jreExist = new FileExistConstraint();
        jreExist.setPath(Controller.defaultController().getProperty("JAVAEXE"));
        jreExist.setTest(FileExistTest.EXIST);
        constrainBy.getFileExist().add(jreExist);

        taskData.setConstrainBy(constrainBy);
        javaTask.setData(taskData);
        javaTask.setController(Controller.defaultController());
        // isConstraintMet evaluates both file-existence constraints added above.
        if (javaTask.isConstraintMet()){
	        logger.info("Regenerating the VJR Cache");
	        javaTask.execute();
	        logger.info("VJR Cache regeneration Complete");
        } else {
        	logger.info("Can't regenerate VJR Cache");
        }
        
        return returnCode;
    }

    @Override
    public String getSubType() {
        return getSource();
    }

    @Override
    public void setData(InstallType data) {
        super.setData(data);
        HostList hostList = getData().getHostList();
        if (hostList != null) {
            log.info("Host list: " + hostList);
        }
        // Loading here means getFilename runs, and caches its result, at setData time, so the undo
        // flag at that moment decides whether the metadata is read from the package directory or
        // from the metadata backup directory.
        loadMetaData(getFilename());
    }
    
    protected void loadMetaData(String metaFile) {
        // Resets the three entry maps, so a second load discards earlier entries; they stay empty
        // until preExecute fills them from the parsed metadata.
        _installMap = new HashMap<String, EntryData>();
        _directoryMap = new HashMap<String, EntryData>();
        _deleteMap = new HashMap<String, EntryData>();

        _zipDataFile = new File(metaFile);
        Zip zipData = null;
        // An undo with no metadata on disk means nothing from this package was installed here, so
        // an empty Zip lets every later loop run zero times instead of failing; _fileCount is left
        // unchanged on this path.
        if (isUndo() && !_zipDataFile.exists()) {
            log.info("uninstall: metdata not installed for this platform, skipping: " + metaFile);
            Zip emptyZipData = new Zip();
            ContentsType contentsType = new ContentsType();
            emptyZipData.setContents(contentsType);
            setJaxbZip(emptyZipData);
            return;
        }
        try {
            log.debug("unmarshalling metadata:  " + metaFile);
            // A parse failure becomes an unrecoverable package issue with the metadata path in
            // both the localized and the log message.
            zipData = SchemaUtils.unmarshal(_zipDataFile, Zip.class);
        } catch (JAXBException e) {
            throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.MetadataFileReadError", metaFile), "Error reading the " + metaFile
                    + " package data file", e);
        }
        setJaxbZip(zipData);
        // Adds every listed entry, directories included, to the inherited file count used for
        // progress.
        _fileCount += getJaxbZip().getContents().getEntry().size();
    }

    @Override
    public void notifySetup(String action, EntryData metaData, String message) {
        if(message != null) {
            fileLog.info(message);
        }
        NotificationHandler.defaultHandler().fireSetupNotification(action, metaData, message);
    }

    private void addToMap(EntryData entry) {
        // The destination is the home joined with the entry name; a later entry with the same name
        // replaces the earlier one in its map.
        entry.setDestination(new File(Utils.joinPath(getHome(), entry.getName())));
        // Only FILE entries can land in the delete map; a non-FILE entry goes to _directoryMap
        // even when it is marked for deletion.
        if (EntryData.FILE.equals(entry.getType())) {
            if (entry.shouldDelete()) {
                _deleteMap.put(entry.getName(), entry);
            } else {
                _installMap.put(entry.getName(), entry);
            }
        } else {
            _directoryMap.put(entry.getName(), entry);
        }
    }

    protected void openZipFile() {
        // Don't open the zip file if this is an uninstall, as no files are ever processed from a zip
        // file then.
        if (!isUndo()) {
            try {
                // Any failure, including a missing zip, becomes an unrecoverable package issue
                // whose message names the metadata file rather than the zip.
                _zip = new ZipFile(getZipFile());
            } catch (Exception e) {
                throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.ErrorOpeningZip", getFilename()), "Error opening zip " + getFilename(), e);
            }
        }
    }

    protected void closeZipFile() {
        try {
            if (_zip != null)
                _zip.close();
        } catch (Exception e) {
            throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.ErrorClosingZip", getFilename()), "Error closing zip " + getFilename(), e);
        }
    }

    /**
     * determine which files will be installed or overwritten and which simply require permission and owner changes.
     */
    @Override
    public void preExecute() throws Exception {
        // Runs in PRE_EXECUTE mode: entries are sorted into maps, walked once to fill the
        // inherited tallies, then summarized as setup notifications. The entry loop stops at the
        // first null entry it meets. A cancelled install returns before any notification is sent.
        super.preExecute();
        
        _mode = PRE_EXECUTE;
        for (EntryType entryType : getJaxbZip().getContents().getEntry()) {
            if (entryType == null)
                break;
            else
                addToMap((EntryData) entryType);
        }
        handleEntryData();

        if (getController().isInstallCancelled())
            return;

        preExecuteSummary();
    }
    
    /**
     * Turns the tallies into setup notifications in this order: Checked for install entries not
     * being removed, Added, Removed, then directory states, then Changed.
     */
    private void preExecuteSummary() {
        EntryData entry = null;

        if (getFilesToCheck().size() > 0) {
            // MK if there is a file on the disk with the same filename as a directory entry in the zip
            // this will be null
            for (String key : getFilesToCheck().keySet()) {
                // Directory keys and files being removed are left out; the remaining keys are
                // looked up in _installMap, since handleExtraction records every walked entry in
                // this tally.
                if (!_directoryMap.containsKey(key) && !getFilesToRemove().containsKey(key)) {
                    entry = _installMap.get(key);
                    // The size shown is the package size recorded during the walk.
                    entry.setSize(getFilesToCheck().get(key));
                    notifySetup("Checked", entry, null);
                }
            }
        }

        if (getFilesToAdd().size() > 0) {
            for (String key : getFilesToAdd().keySet()) {
                entry = _installMap.get(key);
                entry.setSize(getFilesToAdd().get(key));
                notifySetup("Added", entry, null);
            }
        }

        if (getFilesToRemove().size() > 0) {
            for (String key : getFilesToRemove().keySet()) {
                // Sizes here are the on-disk lengths of the files to be deleted, not package
                // sizes.
                entry = _deleteMap.get(key);
                entry.setSize(getFilesToRemove().get(key));
                notifySetup("Removed", entry, null);
            }
        }
        
		// The directory mode checks below call DiskInfoAPI, so the native library must be loaded;
		// a missing one fails the task with its full path in the log message.
		if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, DiskInfoAPI.libNames)) {
			String missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
			File fullLibPath = new File(JNIUtils.JNI_LIB_BASE, missingLib);
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("InstallationTask.MissingJNILib", missingLib), "Unable to load library:  " + fullLibPath.getAbsolutePath(), null);
		}

        // Now check directory entries that are already processed:
        for (String key : _directoryMap.keySet()) {
            EntryData entryData = _directoryMap.get(key);
            // MK if entry exists on disk and modes do no match then notify the UI
            if (!entryData.getDestination().exists()) {
                notifySetup("Added", entryData, null); 
                continue;
            } else if (Utilities.getOS() != Utilities.OS_WINDOWS && entryData.getMode() != null) {
                // make sure the existing Modes match the Zip file
                int filemode = DiskInfoAPI.GetOctalFileMode(entryData.getDestination().getAbsolutePath());
                // Both modes are cut to their lowest four decimal digits before comparing, e.g.
                // 40755 and 755 both become 755 and match.
                filemode = filemode % 10000;
                int entrymode = (entryData.getMode());
                entrymode = entrymode % 10000;
                
                if (filemode == entrymode) {
                	continue; // check next entry
                }
                
                notifySetup("Changed", entryData, null);
            }
        }

        // check for changes AFTER directories (DIRECTORY scan, FILE scan, Compare) The preset state of the directtory
        // is important
        for (String key : getFilesToChange().keySet()) {
            // Keys without an install entry are skipped, and the size goes in as a parameter
            // rather than through setSize.
            entry = _installMap.get(key);
            Long length = getFilesToChange().get(key);
            if (entry != null) {
                entry.addParameter("size", String.valueOf(length));
                notifySetup("Changed", entry, null);
            }
        }
    }
    
    /**
     * decompress the middleware files from the package.
     * 
     * @throws InstallException
     *             for recoverable errors
     */
    @Override
    public void execute() throws InstallException {
        // Reruns the same walk as preExecute, now writing to disk; the zip is closed in finally,
        // so an exception thrown mid-walk still releases it.
        _mode = EXECUTE;
        
        openZipFile();
        try {
            handleEntryData();
        } finally {
            closeZipFile();
        }
    }

    /**
     * deletes the zip data metadata file on uninstall, otherwise writes out the uninstall metadata.
     */
    @Override
    public void postExecute() {
        // Cancellation skips both branches. In the controller's static uninstall mode the metadata
        // file is deleted; otherwise uninstall metadata is written when _uninstallMap exists and
        // the uninstallProvided property is not exactly "true".
        if(getController().isInstallCancelled())
            return;
        if (Controller.uninstall_mode) {
            _zipDataFile.delete();
        } else if (_uninstallMap != null  && (getController().getProperty("uninstallProvided") == null || !(getController().getProperty("uninstallProvided")).equals("true"))) {
            generateUninstall();
        }
    }
    
    // MK should be in util...
    public boolean checkInterrupt() {
        // Blocks on the controller's monitor while it reports an interrupt, waking when another
        // thread notifies that monitor, then reports whether the install was cancelled. An
        // InterruptedException ends the wait and falls through to the cancel check. Callers return
        // at once on true, leaving the remaining entries unprocessed.
        synchronized (getController()) {
            try {
                while (getController().isInterrupt()) {
                    log.info("Pausing to wait for user verification with regard to cancellation");
                    getController().wait();
                }
            } catch (InterruptedException e) {
            }
            
            if(getController().isInstallCancelled())
                return true;
            else
                return false;
        }
    }

    /**
     * generic handler for processing file entries within the zip metadata.
     */
    private void handleEntryData() {
        // The forward order is directories, then files, then deletes, so parent directories exist
        // before files are written into them. The directory pass does not check for interruption,
        // while the file and delete passes check before each entry. Every exception in the forward
        // path, including InstallExceptions raised further down, is rewrapped as a zip file error
        // naming the zip.
        if (!isUndo()) {
            try {
                // Sort the directory paths with the default locale collator
                TreeMap<String, EntryData> sortedMap = new TreeMap<String, EntryData>(Collator.getInstance());
                // A path sorts before any longer path it prefixes, so bin is created before
                // bin/lib.
                sortedMap.putAll(_directoryMap);
                Iterator<String> iterator = sortedMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    EntryData entryData = _directoryMap.get(key);
                    if (null != entryData) {
                        if (PRE_EXECUTE == _mode) {
                            handleExtraction(entryData, null);
                        } else {
                            // A directory entry may have no zip entry; that null is passed on, and
                            // extractEntry creates directories without reading from the zip.
                            ZipEntry entry = _zip.getEntry(key);
                            entryData.setZipEntry(entry);
                            handleExtraction(entryData, entry);
                        }
                    }
                }

                for (String key : _installMap.keySet()) {
                    if (checkInterrupt())
                        return;
                    EntryData entryData = _installMap.get(key);
                    if (null != entryData) {
                        if (PRE_EXECUTE == _mode) {
                            handleExtraction(entryData, null);
                        } else {
                            // A FILE listed in the metadata but absent from the zip stops the
                            // install as inconsistent package data.
                            ZipEntry entry = _zip.getEntry(key);
                            entryData.setZipEntry(entry);
                            if (null != entry) {
                                handleExtraction(entryData, entry);
                            } else {
                                throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.MetadataInconsistency", _zip.getName()),
                                        "Metadata is inconsistent with zip file data. Zip file: " + _zip.getName() + " Key: " + key, null);
                            }
                        }
                    }
                }

                // handle deletes
                for (String key : _deleteMap.keySet()) {
                    if (checkInterrupt())
                        return;
                    EntryData entryData = _deleteMap.get(key);
                    if (null != entryData) {
                        // Deletes pass a null zip entry; handleExtraction never extracts an entry
                        // whose shouldDelete is true.
                        fileLog.info("Deleting " + entryData.getDestination());
                        handleExtraction(entryData, null);
                    }
                }
            } catch (Exception e) {
                throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.ZipFileError", getZipFile().getName()),
                        "Error extracting content from zip file " + getZipFile().getName(), e);
            }
        } else { //Handle Undo
            // Undo restores files, then deleted files, then directories, without opening the zip;
            // unlike the forward path, exceptions here are not rewrapped.
            for (String key : _installMap.keySet()) {
                if (checkInterrupt())
                    return;
                EntryData entryData = _installMap.get(key);
                if (null != entryData) {
                    handleRestoration(entryData, key);
                }
            }

            // handle deletes
            for (String key : _deleteMap.keySet()) {
                if (checkInterrupt())
                    return;
                EntryData entryData = _deleteMap.get(key);
                if (null != entryData) {
                    handleRestoration(entryData, key);
                }
            }
            
            // Reverse natural String order puts bin/lib before bin, so child directories are
            // restored or removed before their parents; this is plain String ordering, not the
            // collator of the forward pass.
            TreeMap<String, EntryData> sortedMap = new TreeMap<String, EntryData>(Collections.reverseOrder());
            sortedMap.putAll(_directoryMap);
            Iterator<String> iterator = sortedMap.keySet().iterator();
            while (iterator.hasNext()) {
                if (checkInterrupt())
                    return;
                String key = iterator.next();
                EntryData entryData = sortedMap.get(key);
                if (null != entryData) {
                    handleRestoration(entryData, entryData.getName());
                }
            }
        }
    }

    private void handleExtraction(EntryData entryData, ZipEntry zipEntry) throws InstallException {
        // Chooses the label sent with progress notifications: Removed for deletions, Added when
        // the destination is missing, Changed otherwise.
        File file = entryData.getDestination();
        String action = "Changed";
        if (entryData.shouldDelete()) {
            action = "Removed";
        } else if (!file.exists()) {
            action = "Added";
        }

        // In PRE_EXECUTE every walked entry is recorded here with its package size, whether or not
        // it needs action.
        if (PRE_EXECUTE == _mode)
            getFilesToCheck().put(entryData.getName(), entryData.getSize());

        // MK compare existing file and MD5 and date, then decide if extraction should occur
        if (runtimeActionRequired(entryData, file)) {
            if (EXECUTE == _mode)
                notifyProgressStart(action, entryData);

            try {
                // Order matters: generateRestore reads the destination's current mode, owner and
                // group before extraction replaces the file, and doBackup runs before extractEntry
                // overwrites it. extractEntry returns true whenever it does not throw, so
                // permissions follow each non-delete entry.
                generateRestore(entryData, file);
                gatherFileChanges(entryData, file);
                doBackup(entryData, file);

                if (!entryData.shouldDelete() && extractEntry(file, zipEntry, entryData)) {
                    doPermissions(entryData);
                }
            } catch (Exception e) {
                throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.ZipContentError", entryData.getName()), "Error extracting file entry "
                        + entryData.getName() + " from zip", e);
            }
        } else if (EXECUTE == _mode) {
            // An entry that needs no action still advances byte progress by its package size.
            notifyBytesMoved(entryData.getSize());
        }
    }

    private void handleRestoration(EntryData data, String filename) {
        // Restoration acts only in EXECUTE mode; in PRE_EXECUTE doRestoreComparisons just fills
        // the tallies. Permissions are reapplied only when performRestoreForTask reports true.
        if (doRestoreComparisons(data, filename)) {
            if (EXECUTE == _mode) {
                if (data.performRestoreForTask(this)) {
                    doPermissions(data);
                }
            }
        }
    }

    /**
     * Returns whether the entry needs work on disk. Deletions and the controller's
     * always-overwrite setting pass outright; otherwise an existing file is judged by its
     * compareby attribute, a missing file is installed except for the one path handled below, and
     * a directory is processed unconditionally.
     */
    protected boolean runtimeActionRequired(EntryData data, File file) {
        boolean pass = false;
        // MK delete no matter what
        if (data.shouldDelete()) {
            return true;
        }
        // check for overwrite.
        if (getController().alwaysOverwrite()) {
            fileLog.info("File check skipped for " + data.getName());
            return true;
        }

        if (!file.isDirectory()) {
            if (file.exists()) {
                // NONE installs over the existing file without any comparison.
                if (NONE.equalsIgnoreCase(data.getCompareby())) {
                    fileLog.info("No comparisons requested for " + data.getName());
                    pass = true;
                } else if (DATE.equalsIgnoreCase(data.getCompareby())) {
                    Long local = file.lastModified();
                    Long remote = data.getLastModified();
                    // File times are compared with a 2000 ms tolerance. With equate greaterthan,
                    // an installed time of 10000 and a package time of 11500 differ by 1500, so
                    // they count as equal and the file is skipped; a package time of 13000
                    // installs it.
                    pass = compareFiles(local, remote, data.getEquate(), 2000);
                    String logEntry = "Date comparison for " + data.getName() + ".  Installed file last modified:  " + local + "(" + new Date(local).toString() + "), zip entry last modified:  "
                                    + remote + "(" + new Date(remote).toString() + ")";
                    if (pass)
                        logEntry += "  " + data.getName() + " will be installed";
                    else
                        logEntry += "  " + data.getName() + " will be skipped";
                    fileLog.info(logEntry);
                } else if (VERSION.equalsIgnoreCase(data.getCompareby())) {
                	
    				// Reading file versions needs the native DiskInfoAPI library, so a missing
    				// library fails the task here.
    				if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, DiskInfoAPI.libNames)) {
    					String missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
    					throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("InstallationTask.MissingJNILib", missingLib), "Unable to load library:  " + missingLib, null);
    				}
                    String localVersion = new String();
                    try {
                        localVersion = DiskInfoAPI.getFileVersion(file);
                    } catch (Exception e1) {
                    	Controller.logStackTrace(e1);
                        // A version read failure is unrecoverable; the second message comes from
                        // the English bundle for the log.
                        throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.FileComparisonError", file.getAbsolutePath()), getEnBundle().messageString(
                                "ZipExtractor.FileComparisonError", file.getAbsolutePath()), null);
                    }
                    String logEntry = "Version comparison for " + data.getName() + ".  Installed file version  " + localVersion + ", file to install version:  " + data.getVersion();
                    int comparisonResult = 0;
                    // A result of 0 means equal versions and 1 installs the file; any other result
                    // skips it.
                    comparisonResult = DiskInfoAPI.compareFileVersionStrings(localVersion, data.getVersion());
                    if ( comparisonResult == 0 ) {
                    	// Equal versions: skip when the MD5 matches, otherwise fall back to a date check.
                    	pass = true;
                    	// Equal versions with a matching MD5 are skipped; a missing, empty or
                    	// different MD5 falls through to the date check.
                    	String installedMd5 = Utils.getMd5sum(file);
                    	if (data.getMd5() == null || data.getMd5().equals("") || !data.getMd5().equals(installedMd5)) {
                    		// the md5 are different so we DO want to force an update
                    	} else {
                    		//MD5 is the same, so we don't need to force an update
                    		pass = false;
                    	}
                    	if (pass) {
                    		logEntry +=  "\n\t\tFile version unable to be used as method of comparison, so reverting to date/time check.";
                            long local = file.lastModified();
                            long remote = data.getLastModified();
                            logEntry += "\n\t\tDate comparisons for " + data.getName() + ".  Installed file last modified:  " + local + "(" + new Date(local).toString() + "), zip entry last modified:  " + remote + "(" + new Date(remote).toString() + ")";
                            // This fallback uses the overload without tolerance and greaterthan
                            // regardless of the entry's equate: a package time of 10001 against an
                            // installed 10000 installs, and equal times skip.
                            pass = compareFiles(local, remote, GREATER_THAN);
                    	}
                            
                        if (pass)
                            logEntry += "  " + data.getName() + " will be installed";
                        else
                            logEntry += "  " + data.getName() + " will be skipped";
                        
                    }
                    else  
                    	if (comparisonResult == 1) { //we are newer
	                        logEntry += "  " + data.getName() + " will be installed";
	                        pass = true;
	                    } else {
	                        logEntry += "  " + data.getName() + " will be skipped";
	                        pass = false;
	                    }
                    fileLog.info(logEntry);
                } else if (CHECKSUM.equalsIgnoreCase(data.getCompareby())) {
                    // Installs when equate's relation holds between the package and installed MD5
                    // strings under the string overload of compareFiles.
                    String local = Utils.getMd5sum(file);
                    String remote = data.getMd5();
                    pass = compareFiles(local, remote, data.getEquate());
                    String logEntry = "Checksum comparisons for " + data.getName() + ".  Installed file checksum:  " + local + ", zip entry last modified:  " + remote;
                    if (pass)
                        logEntry += "  " + data.getName() + " will be installed";
                    else
                        logEntry += "  " + data.getName() + " will be skipped";
                    fileLog.info(logEntry);
                }
            } else {
            	// Since we are installing unconditionally, we will skip certain files unconditionally.
            	// sasexe/sasdatek is never overwritten for SAS HPF layers
            	String sasHpfSkipFileName = "sasexe/sasdatek";
            	// For alt skus with the prefix shown, the one path named above is left alone even
            	// when it does not exist yet; every other missing file is installed.
            	if (_altsku.startsWith("sashpf__") && data.getName().equals(sasHpfSkipFileName)) {
            		fileLog.info(data.getName() + " will be skipped");
            		pass = false;
            	} else {
                    pass = true;
                    fileLog.info(data.getName() + " will be installed unconditionally because it is a new file");
            	}
            }
        } else {
            pass = true;
            fileLog.info(data.getName() + " will be installed unconditionally because it is a directory");
        }
        return pass;
    }

    /**
     * Decides, for undo and rollback, whether an entry is restored, and in PRE_EXECUTE records
     * tallies. Entries not flagged for uninstall are never restored. New entries pass
     * unconditionally, and existing ones are compared with their backup copy. Uninstall metadata
     * written through generateRestore carries compareby NONE, so its existing entries pass.
     */
    private boolean doRestoreComparisons(EntryData data, String filename) {
        if (!data.isUninstall()) {
            return false;
        }
        boolean pass = false;

        File installed = data.getDestination();
        if (data.isNew()) {
            if (PRE_EXECUTE == _mode && EntryData.FILE.equals(data.getType()) && installed.exists()) {
                // Only existing FILE entries are tallied for removal, with their current on-disk
                // size.
                getFilesToRemove().put(filename, installed.length());
            }
            pass = true;
        } else {
            // The backup copy lives under the controller's backup destination for this home, at
            // the entry's relative name.
            File file = new File(getController().getBackupDestination(getHome(), false), filename);
            if (NONE.equalsIgnoreCase(data.getCompareby())) {
                pass = true;
            } else if (DATE.equalsIgnoreCase(data.getCompareby())) {
                long local = file.lastModified();
                long remote = installed.lastModified();
                // Here local is the backup's time and remote the installed file's, compared
                // without tolerance.
                pass = compareFiles(local, remote, data.getEquate());
            } else if (VERSION.equalsIgnoreCase(data.getCompareby())) {
                boolean versionsCompared = false;
                if (!versionsCompared) {
                    long local = file.lastModified();
                    long remote = installed.lastModified();
                    pass = compareFiles(local, remote, data.getEquate());
                }
            } else if (CHECKSUM.equalsIgnoreCase(data.getCompareby())) {
                long local, remote;
                try {
                    // This pass reads the backup file and the next one reads the installed file,
                    // so local and remote come from different bytes.
                    CheckedInputStream cis = new CheckedInputStream(new FileInputStream(file), new CRC32());
                    byte[] tempBuf = new byte[128];
                    // read returns -1 at end of stream, so the loop feeds every byte through the
                    // CRC32 before the value is taken.
                    while (cis.read(tempBuf) >= 0)
                        ;
                    local = cis.getChecksum().getValue();
                    cis.close();
                    cis = new CheckedInputStream(new FileInputStream(installed), new CRC32());
                    tempBuf = new byte[128];
                    while (cis.read(tempBuf) >= 0)
                        ;
                    remote = cis.getChecksum().getValue();
                    cis.close();
                } catch (Exception e) {
                    throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.FileChecksumError", file.getAbsolutePath()),
                            "An error was encountered while validating checksum data for file " + file.getAbsolutePath(), e);
                }
                pass = compareFiles(local, remote, data.getEquate());
            } else if (DELETE.equalsIgnoreCase(data.getCompareby())) {
                //MK Put file back in directory if it was deleted in the forward, so that the reverse direction
                // will delete the file.
                if (PRE_EXECUTE == _mode)
                    getFilesToAdd().put(filename, file.length());
                // DELETE entries return before the Changed tally; in PRE_EXECUTE they are tallied
                // as Added with the backup's size, since restoring puts them back.
                return true;
            }
            // Passing entries in PRE_EXECUTE are tallied as Changed using the backup's length.
            if (pass && PRE_EXECUTE == _mode) {
                getFilesToChange().put(filename, file.length());
            }
        }
        return pass;
    }

    /**
     * Backups apply only to FILE entries of a hotfix install: PRE_EXECUTE just announces them, and
     * EXECUTE performs them.
     */
    protected void doBackup(EntryData data, File file) throws InstallException {
        if (Controller.defaultController().isHotfix() && EntryData.FILE.equals(data.getType())) {
            if (PRE_EXECUTE == _mode) {
                data.notifyBackupForTask(this);
            } else if (EXECUTE == _mode) {
                data.performBackupForTask(this);
            }
        }
    }
    
    /**
     * Forward-walk tallies for FILE entries that need action: deletes count their current on-disk
     * length, new and changed files their package size.
     */
    private void gatherFileChanges(EntryData data, File file) {
        if(PRE_EXECUTE == _mode && EntryData.FILE.equals(data.getType())) {
            if(data.shouldDelete()) {
                getFilesToRemove().put(data.getName(), file.length());
            } else if (data.isNew()) {
                getFilesToAdd().put(data.getName(), data.getSize());
            } else {
                getFilesToChange().put(data.getName(), data.getSize());
            }
        }
    }

    /**
     * Applies mode, owner and group from the entry after extraction or restore, only in EXECUTE
     * mode on non-Windows systems and for entries not being deleted. Each step runs only when the
     * entry carries that value.
     */
    private void doPermissions(EntryData data) {
        if(EXECUTE == _mode) {
            // change file permissions if needed...
            if (Utilities.getOS() != Utilities.OS_WINDOWS && !data.shouldDelete()) {
                if (data.getMode() != null) {
                	if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, DiskInfoAPI.libNames)) {
    					String missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
    					throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("InstallationTask.MissingJNILib", missingLib), "Unable to load library:  " + missingLib, null);
                    }

                    try {
                        // A non-zero status throws; that exception is caught just below and
                        // rethrown with itself as the cause.
                        int success = DiskInfoAPI.SetOctalFileMode(data.getDestination().getAbsolutePath(), (data.getMode()).intValue());
                        if (success != 0) {
                            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.FilePermissionChangeFailure", data.getMode(), data.getDestination()), "Error setting permissions to " + data.getMode() + " for file "
                                    + data.getDestination(), null);
                        }
                    } catch (Exception e) {
                        throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.FilePermissionChangeFailure", data.getMode(), data.getDestination()), "Error setting permissions to " + data.getMode() + " for file "
                                + data.getDestination(), e);
                    }
                }
                if (data.getOwner() != null || data.getGroup() != null) {
                    // Owner and group are numeric IDs parsed with Integer.valueOf, so a
                    // non-numeric value fails with NumberFormatException, reported through the
                    // catch below. With owner 1001 and no group, the file's current group is read,
                    // say 100, and the call sets 1001/100. Until an ID is resolved its string is
                    // na, which is what the failure message then shows.
                    int owner;
                    int group;
                    String ownerString = "na";
                    String groupString = "na";
                    try {
                        // keep the current owner/group of the file where none is given
                        if(data.getOwner() == null)
                            owner = DiskInfoAPI.GetFileOwner(data.getDestination().getAbsolutePath());
                        else 
                            owner = Integer.valueOf(data.getOwner());
                        ownerString = String.valueOf(owner);
                        if(data.getGroup() == null)
                            group = DiskInfoAPI.GetFileGroup(data.getDestination().getAbsolutePath());
                        else 
                            group = Integer.valueOf(data.getGroup());
                        groupString = String.valueOf(group);
                        DiskInfoAPI.SetFileOwnerGroup(data.getDestination().getAbsolutePath(), owner, group);
                        fileLog.info("Changing owner/group of " + data.getDestination().getAbsolutePath() + " to " + owner + "/" + group);
                    } catch (Exception e) {
                        throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.OwnerGroupChangeFailure", ownerString, groupString, data.getDestination()),
                                "Failure changing owner/group to " + ownerString + "/" + groupString + " for file " + data.getDestination(), e);
                    }
                }
            }
        }
    }

    /**
     * this section will set up the metadata file used to guide uninstallation. This file is based on the original install
     * package metadata, but customized to only the specific install.
     */
    protected void generateRestore(EntryData data, File file) {
        // Records, before extraction and only in EXECUTE mode, what undo will need for entries
        // flagged for backup. The copy sets compareby NONE and equate na, so doRestoreComparisons
        // restores it without comparing.
        if(EXECUTE == _mode) {
            EntryData localFileData = null;
            if (data.isBackup()) {
                // save uninstall info
                localFileData = new EntryData();
                localFileData.setName(data.getName());
                localFileData.setType(data.getType());
                localFileData.setAltDests(data.getAltDests());
                localFileData.setPatch(data.isPatch());
                localFileData.setPatchval(data.getPatchval());
                localFileData.setTkpatch(data.isTkpatch());
                localFileData.setCompareby("NONE");
                localFileData.setEquate("na");
                localFileData.setBackup(data.isBackup());
                localFileData.setDestination(data.getDestination());
                localFileData.setNew(data.isNew());
                // For an existing file on a system other than Windows, OpenVMS or MVS, the current
                // mode, owner and group are saved before extraction replaces them.
                if (!data.isNew() && Utilities.getOS() != Utilities.OS_WINDOWS && Utilities.getOS() != Utilities.OS_OPENVMS && Utilities.getOS() != Utilities.OS_MVS ) {
                	if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, DiskInfoAPI.libNames)) {
    					String missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
    					throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("InstallationTask.MissingJNILib", missingLib), "Unable to load library:  " + missingLib, null);
                    }

                    int filemode = DiskInfoAPI.GetOctalFileMode(data.getDestination().getAbsolutePath());
                    localFileData.setMode(filemode);
                    localFileData.setOwnerID(DiskInfoAPI.GetFileOwner(data.getDestination().getAbsolutePath()));
                    localFileData.setGroupID(DiskInfoAPI.GetFileGroup(data.getDestination().getAbsolutePath()));
                }
                localFileData.setReboot(false);
                
                // When this task's home contains the VJR property's value and the destination does
                // not contain the MVA_VJRPicklistDir value, the entry is marked not to uninstall,
                // and doRestoreComparisons then never restores it.
                if (getHome().contains(getController().getProperty("VJR")) && !(data.getDestination().getAbsolutePath().contains(getController().getProperty("MVA_VJRPicklistDir")))) {
                    fileLog.info(data.getName() + " will not be flagged for removal from " + getController().getProperty("VJR") + " during a rollback or uninstall");
                    localFileData.setUninstall(false);
                } else {
                    localFileData.setUninstall(true);
                }
                
                if (null == _uninstallMap) {
                    _uninstallMap = new HashMap<String, EntryData>();
                }
                // Keyed by entry name, so a repeat of the same name keeps only the latest record.
                _uninstallMap.put(data.getName(), localFileData);
            }
        }
    }

    /**
     * retrieves the specified file from the installation package, and decompresses it into the correct home directory.
     */
    private boolean extractEntry(File file, ZipEntry entry, EntryData data) throws IOException {
        // Writes one entry in EXECUTE mode and returns true on every path that does not throw,
        // including PRE_EXECUTE and entries of other types. A FILE is streamed from the zip,
        // checked against its MD5 and stamped with the package time; a DIRECTORY is created.
        if(EXECUTE == _mode) {
            if (EntryData.FILE.equals(data.getType())) {
                String action = "Changed";
                if (data.isNew()) {
                    action = "Added";
                }
                try {
                    // ensure the parent directory exists
                    File parent;
                    // A missing parent is created; an existing parent, or a path with no parent,
                    // is left alone.
                    if ((parent = file.getParentFile()) != null && !parent.isDirectory()) {
                        if (!parent.mkdirs()) {
                            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.DirectoryCreationError", parent.getAbsolutePath()),
                                    "Error creating directory:  " + parent.getAbsolutePath(), null);
                        }
                    }
                    // Set before copying, so retry resumes from this entry if the copy fails.
                    _lastEntry = entry.getName();
                    // Make sure to set any u-/g-write flags long enough that this file can be copied
                    int origMode = -1;
                    boolean changedMode = false;
                    // A mode of -1 is taken as no mode available and skips the adjustment.
                    origMode = DiskInfoAPI.GetFileMode(file.getAbsolutePath());
                    fileLog.info("file " + file.getAbsolutePath() + " has fmode of " + origMode);
                    // Only the lowest three decimal digits of the mode are checked: 444 is below
                    // 600, so the file is opened to 0755 for the copy, while 644 is left as is.
                    // 0755 is a Java octal literal, passed to the same call that later restores
                    // origMode.
                    if (origMode != -1 && (DiskInfoAPI.GetOctalFileMode(file.getAbsolutePath()) % 1000) < 600) {
                        fileLog.info("Changing mode of " + file.getAbsolutePath() + " so that we can extract it.");
                        DiskInfoAPI.SetFileMode(file.getAbsolutePath(), 0755); // because ugo+rx should be more than sufficient
                        changedMode = true;
                    }
                    try (InputStream is = _zip.getInputStream(entry);
                            FileOutputStream os = new FileOutputStream(file)) {
                        streamDataWithNotifications(is, os, false);
                    }
    				// md5 validation
    				String installedMd5 = Utils.getMd5sum(file);
    				// Validation runs only when both the expected and the computed MD5 are
    				// non-empty; otherwise a warning is logged and the check is skipped.
    				if (data.getMd5() != null && !data.getMd5().equals("") && installedMd5 != null && !installedMd5.equals("") ) {
    					if (!data.getMd5().equals(installedMd5)) {
    		                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.BadChecksum", file.getAbsolutePath()),
    		                        "There is a problem installing the file " + file.getAbsolutePath() + ".\n The checksum of the installed file does not match the expected checksum value.\n" +
    		                        "Expected checksum value: " + data.getMd5() + "\n" +
    		                        "Actual checksum value: " + installedMd5 + "\n"
    		                        , null);    						
    					}
    				} else {
                        // warn and skip validation because the data is unavailable
                        log.warn("Skipping checksum validation for file " + file.getAbsolutePath() + " due to insufficient data: expected checksum=" + data.getMd5() +  "  actual checksum=" + installedMd5);
    				}
                    // Stamping the package time means a later DATE comparison sees the package's
                    // time rather than the extraction time.
                    file.setLastModified(data.getLastModified());

                    // Change back any u-/g-write flags
                    if (changedMode) {
                        fileLog.info("Changing mode of " + file.getAbsolutePath() + " back to " + origMode);
                        // Puts back the mode read before the temporary change.
                        DiskInfoAPI.SetFileMode(file.getAbsolutePath(), origMode);
                    }

                    fileLog.info("extracted " + file.getAbsolutePath());
                    notifyProgressComplete(action, data);
                } catch (IOException e) {
                    // Only IOException triggers the failure notification here; other exceptions
                    // pass straight up to handleExtraction's wrapper.
                    notifyProgressFailure(action, data);
                    log.error("Error extracting " + entry.getName() + e);
                    throw e;
                }
            } else if (EntryData.DIRECTORY.equals(data.getType())) {
                // An existing directory returns at once with no log line; a failed mkdirs is
                // unrecoverable.
                File dir = fixDirectory(file);
                if (dir.isDirectory()) {
                    return true;
                }
                if (!dir.mkdirs()) {
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.DirectoryCreationError", dir.getAbsolutePath()),
                            "Error creating directory:  " + dir.getAbsolutePath(), null);
                }
                fileLog.info("created directory: " + dir.getAbsolutePath());
            }
        }
        return true;
    }
    
    /**
     * Drops one trailing dot from the absolute path, e.g. /opt/app/bin/. becomes /opt/app/bin/;
     * other paths are returned unchanged.
     */
    private File fixDirectory(File directory) {
        // Strip a trailing '.' from directory entries
        String dir = directory.getAbsolutePath();
        if (dir.endsWith(".")) {
            String modDir = dir.substring(0, dir.length() - 1);
            log.info("Trailing '.' removed from directory entry: " + modDir);
            File fixedDirectory = new File(modDir);
            return fixedDirectory;
        }
        return directory;
    }

    @Override
    public void retry() {
        // Resumes after a failure by reopening the zip and continuing the install map, then the
        // delete map, from _lastEntry. Directories are not revisited, and the zip is closed even
        // if resuming fails.
        openZipFile();
        try {
            continueProcessing(_installMap);
            continueProcessing(_deleteMap);
        } finally {
            closeZipFile();
        }
    }

    /**
     * Skips keys until one equals _lastEntry ignoring case, then handles that key again and every
     * key after it in the map's iteration order, so it depends on the map iterating in the same
     * order as the first pass. With _lastEntry null no key matches and nothing is handled.
     */
    protected void continueProcessing(HashMap<String, EntryData> map) {
        // Resumes processing from the last extracted entry, or restores entries on undo
        boolean continueProcessing = false;
        for (String key : map.keySet()) {
            EntryData entryData = map.get(key);
            if (!continueProcessing) {
                if (key.equalsIgnoreCase(_lastEntry)) {
                    continueProcessing = true;
                }
            }
            if (continueProcessing && null != entryData) {
                if (!isUndo()) {
                    try {
                        ZipEntry entry = _zip.getEntry(key);
                        handleExtraction(entryData, entry);
                    } catch (Exception e) {
                        throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("ZipExtractor.ZipFileError", _zip.getName()),
                                "Error extracting content from zip file " + _zip.getName(), e);
                    }
                } else {
                    // we should do an undo
                    handleRestoration(entryData, key);
                }
            }
        }
    }

    @Override
    public void rollback() {
        // only do a rollback if the undo installmap was generated
        // otherwise .. don't even try
        if (null != _uninstallMap) {
            try {
                HashMap<String, EntryData> uninstallDirectories = new HashMap<String, EntryData>();
                for (String key : _uninstallMap.keySet()) {
                    EntryData entryData = _uninstallMap.get(key);
                    
                    if (entryData.getType().equals(EntryData.DIRECTORY)) {
                        uninstallDirectories.put(entryData.getName(), entryData);
                        continue;
                    } else if (null != entryData) {
                        handleRestoration(entryData, key);
                    }
                }
                
                TreeMap<String, EntryData> sortedMap = new TreeMap<String, EntryData>(Collections.reverseOrder());
                sortedMap.putAll(uninstallDirectories);
                Iterator<String> iterator = sortedMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    EntryData entryData = sortedMap.get(key);
                    handleRestoration(entryData, key);
                }
            } catch (Exception e) {
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("Shared.GenericRollbackFailure"), "Error restoring files", e);
            }
        }
    }

    protected void generateUninstall() {
        // Writing uninstall data is skipped when CreateBackupLoc is false, ignoring case, and in
        // undo mode.
        if ("false".equalsIgnoreCase(getController().getProperty("CreateBackupLoc"))) {
            log.info("skipping uninstall data generation because backups are disabled");
            return;
        }
        if (!isUndo()) {
            File uninstallData = null;
            try {
                // Builds the output name from the metadata path without its extension:
                // /pkg/dir/abc.xml gives /pkg/dir/abc, cutting at the last separator gives /abc,
                // and the file becomes abc.xml in the metadata backup directory.
                String filename = getBase(getFilename());
                int lastDirBoundary = filename.lastIndexOf(File.separator);
                if(lastDirBoundary > 0)
                    filename = filename.substring(lastDirBoundary, filename.length());
                uninstallData = new File(getController().metadataBackupDirectory(), filename + ".xml");

                // If quick checking was not performed and this is the uninstall metadata already exists, then that means
                // that the original was not overwritten by design, and this file represents the metadata of a newer version
                
                if (getController().isMaintenanceVersionCheckingSkipped() && uninstallData.exists()) {
                    fileLog.info("Maintenance version checking skipped (forced re-install) and file metadata, " + uninstallData.getAbsolutePath() + " already exists, file metadata will not be overwritten");
                } else {
                    Zip zip = new Zip();
                    ContentsType contents = new ContentsType();
                    zip.setContents(contents);
                    List<EntryType> entryList = contents.getEntry();
                    
                    for (String key : _uninstallMap.keySet()) {
                        EntryData data = _uninstallMap.get(key);
                        
                        // unconditionally place files first in the list, directories after them
                        if (EntryData.FILE.equals(data.getType())) {
                            // Files are inserted at the front, so every file precedes every
                            // directory in the written list, and the files end up in reverse
                            // iteration order.
                            entryList.add(0, data);
                        } else {
                            entryList.add(data);
                        }
                    }
                    
                    // The context is built by name from the generated metadata package, loaded
                    // through this class's class loader.
                    JAXBContext jc = JAXBContext.newInstance("com.ralnoro.tools.installs.it.schema.metadata.gen", getClass().getClassLoader());
                    Marshaller m = jc.createMarshaller();
                    m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                    try (FileOutputStream fos = new FileOutputStream(uninstallData)) {
                        m.marshal(zip, fos);
                    }
                    log.info("Created uninstall zip metadata at " + uninstallData.getAbsolutePath());
                }
            } catch (Exception e) {
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ZipExtractor.UninstallGenerationError", uninstallData.getAbsolutePath()),
                        "Unable to write out uninstall instructions at " + uninstallData.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Strips everything from the last dot: abc.xml gives abc. A null name, or one without any dot,
     * gives an empty string rather than the name.
     */
    private String getBase(String name) {
        String base = "";
        if (null != name) {
            int index = name.lastIndexOf('.');
            if (index >= 0) {
                base = name.substring(0, index);
            }
        }
        return base;
    }
    
	/**
	 * Tests remote against local, e.g. greaterthan with local 5 and remote 7 is true; equal values
	 * pass only equals and the inclusive relations. An unrecognized equate returns false.
	 */
	private boolean compareFiles(long local, long remote, String equate) {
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

	// used only for checksum
    private boolean compareFiles(String local, String remote, String equate) {
        // The relations run the other way from the long overload: greaterthan passes when remote
        // sorts before local in String.compareTo order, so local b and remote a give true.
        if (GREATER_THAN.equalsIgnoreCase(equate)) {
            if (remote.compareTo(local) < 0)
                return true;
        } else if (GREATER_THAN_EQUALS.equalsIgnoreCase(equate)) {
            if (remote.compareTo(local) <= 0)
                return true;
        } else if (LESS_THAN.equalsIgnoreCase(equate)) {
            if (remote.compareTo(local) > 0)
                return true;
        } else if (LESS_THAN_EQUALS.equalsIgnoreCase(equate)) {
            if (remote.compareTo(local) >= 0)
                return true;
        } else if (EQUALS.equalsIgnoreCase(equate)) {
            if (remote.equals(local))
                return true;    
        }    
        return false;
    }
    
    // used for date comparisons with a tolerance
    private boolean compareFiles(long local, long remote, String equate, long milliseconds) {
        // Like the plain long overload, but values within the tolerance of each other count as
        // equal: with 2000 ms, 10000 and 12000 are equal, so the strict relations fail while
        // equals and the inclusive ones pass.
        if (GREATER_THAN.equalsIgnoreCase(equate)) {
            if (remote > local && !equalWithinMilliseconds(local, remote, milliseconds))
                return true;
        } else if (GREATER_THAN_EQUALS.equalsIgnoreCase(equate)) {
            if (remote >= local || equalWithinMilliseconds(local, remote, milliseconds))
                return true;
        } else if (LESS_THAN.equalsIgnoreCase(equate)) {
            if (remote < local && !equalWithinMilliseconds(local, remote, milliseconds))
                return true;
        } else if (LESS_THAN_EQUALS.equalsIgnoreCase(equate)) {
            if (remote <= local || equalWithinMilliseconds(local, remote, milliseconds))
                return true;
        } else if (EQUALS.equalsIgnoreCase(equate)) {
            if (remote == local || equalWithinMilliseconds(local, remote, milliseconds))
                return true;    
        }    
        return false;
    }
    
/*
 * Used for date comparison only
 */
    private boolean equalWithinMilliseconds(long epoch1, long epoch2, long milliseconds) {
        // Some systems do not support high date resolution, so a lenient time limit can be enforced.
        if(Math.abs(epoch1-epoch2) <= milliseconds)
            return true;
        return false;
    }
    
    /**
     * Points _sourceFile at the named file in the metadata backup directory, which is where
     * generateUninstall writes its output.
     */
    public void updateFilenameForUndo(String name) {
       _sourceFile =  new File(getController().metadataBackupDirectory(), name).getAbsolutePath();
    }
    
    @Override
    public void setUndo(boolean undo) {
        // Updates _sourceFile only when _filename is set; the value getFilename has already cached
        // is not changed here.
        super.setUndo(undo);
        if(undo && _filename != null)
            updateFilenameForUndo(_filename);
    }
    
    @Deprecated
    public String getEvent() {
        return "";
    }
    
    @Deprecated
    public void setEvent(String event) {
    }
    
    public String getAction() {
        // Any stored value other than ROLLBACK reports RETRY.
        if (_action == RETRY)
            return "RETRY";
        else if (_action == ROLLBACK)
            return "ROLLBACK";
        else
            return "RETRY"; // default is to continue
    }

    public void setAction(String action) {
        // Unrecognized strings, including null, leave the action unchanged.
        if ("RETRY".equalsIgnoreCase(action)) {
            _action = RETRY;
        } else if ("ROLLBACK".equalsIgnoreCase(action)) {
            _action = ROLLBACK;
        }
    }

    public String getDownloadLocation() {
        return getHome() + "/downloads\\";
    }

    public String getHome() {
        // Cached in dataProperties on first call: a non-empty home attribute with its properties
        // resolved, otherwise the system property read below.
        if (dataProperties.get("home") == null) {
            String home = ((Extract) getData()).getHome();
            if (home != null && home.length() != 0) {
                dataProperties.put("home", resolveProperty(home));
            } else {
                dataProperties.put("home", System.getProperty("SASHome"));
            }
        }
        return dataProperties.get("home");
    }

    public String getFilename() {
        // Cached on first call; the undo flag at that moment picks either the metadata backup
        // directory or the package directory.
        if (dataProperties.get("filename") == null) {
            String name = ((Extract) getData()).getFilename();
            if (isUndo())
                updateFilenameForUndo(name);
            else
                _sourceFile = new File(getController().getPackageDir(), name).getAbsolutePath();
            dataProperties.put("filename", _sourceFile);
        }

        return dataProperties.get("filename");
    }

    public String getSource() {
        return ((Extract) getData()).getSource();
    }

    @Override
    public String descriptionForLog() {
        return "Extract task:  file=>" + getFilename() + ", source=>" + getSource();
    }

    public Zip getJaxbZip() {
        return _jaxbZip;
    }

    public void setJaxbZip(Zip jaxbZip) {
        this._jaxbZip = jaxbZip;
    }
    
    protected File getZipFile() {
        // Looks first for the metadata file's name without extension plus .zip in the current
        // context's payload directory, then beside the metadata: for /pkg/abc.xml, payload/abc.zip
        // if that is a regular file, else /pkg/abc.zip. Returns null before setData.
        if(getData() == null)
            return null;
        String basename = getBase(new File(getFilename()).getName());
        File zip = new File(getController().getCurrentContext().getPayloadDir(), basename + ".zip");
        if(zip.exists() && zip.isFile())
            return zip;
        
        String metaFile = getFilename();
        return new File(getBase(metaFile) + ".zip");  // zip files are expected to have same basename as the metadata xml.
    }

}
