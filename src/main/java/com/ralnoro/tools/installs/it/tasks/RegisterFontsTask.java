/*
 * Installs the font files listed in the task data and registers them. On Windows it copies each
 * font into the Windows Fonts folder, backing up any file it replaces. It then registers the font
 * through native calls and the HKLM Fonts registry key, and runs SAS batch jobs that register the
 * font directories. On Unix it copies fonts into the JRE lib/fonts folder. execute is empty:
 * preExecute validates paths and restores the saved SAS font set, and postExecute does the copying
 * and registration. The static registeredSAS set is saved to registerFonts.ser and read by
 * postProcessing, which runs directly or from the controller's post-processing queue.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.NotificationHandler;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.WindowsRegistry;
import com.ralnoro.tools.installs.it.listener.InstallationProgressListener;
import com.ralnoro.tools.installs.it.schema.install.gen.Font;
import com.ralnoro.tools.installs.it.schema.install.gen.RegisterFonts;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.resource.FileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as a progress listener so it can collect registry files reported by other tasks; only
 * the no-argument constructor attaches it to the default notification handler.
 */
public class RegisterFontsTask extends InstallationTask implements InstallationProgressListener {

    /**
     * Relative to ProductHome; replaced destination fonts are copied here before being
     * overwritten, and preExecute looks here for its marker file.
     */
    private static final String FONT_BACKUP_PATH = "SystemFonts/backup";

    /**
     * Passed to getSASBatchArgs for each SAS run and read back through getSASLog by
     * processSASOutput.
     */
    private static final String REGISTER_FONTS_LOG = "RegisterFonts.log";

    private final static String WINDOWS_KEY = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
    /**
     * Key under HKEY_LOCAL_MACHINE where registerSystemFont maps each face name to the font's file
     * name.
     */
    private final static String FONT_KEY = WINDOWS_KEY + "\\Fonts";
    private final static String TASK_NAME = "RegisterFonts";
    /**
     * SAS registry file whose change is tracked around the SAS run; progressCompleteAction also
     * matches reported entries by this name suffix.
     */
    private static final String REGISTRY_FILE = "regstry.sas7bitm";
    /**
     * Static, so the disk-space notice in preExecute is sent once per JVM rather than once per
     * task instance.
     */
    public static boolean diskSpaceMessaged = false;

    /* TODO convert these to Set<File> */
    private final Set<Font> installed = new HashSet<Font>();
    /**
     * Fonts for which SASWinAPI.registerFont reported success; unregisterSystemFont removes
     * entries and rollback walks a copy of it.
     */
    private final Set<Font> registeredSystem = new HashSet<Font>();
    /**
     * Fonts whose JRE destination file exists after registerJavaFont.
     */
    private final Set<Font> registeredJava = new HashSet<Font>();
    /**
     * Destinations that did not exist before this task copied into them; getFontEntryData marks
     * these as new.
     */
    private final Set<File> addedDestinations = new HashSet<File>();
    /**
     * Source font files waiting for SAS registration. It is static so several task instances feed
     * one postProcessing run, and unserializeFonts may replace it wholesale.
     */
    private static Set<File> registeredSAS = new HashSet<File>();
    /**
     * Registry files whose checksum must be refreshed after each SAS batch run; filled by
     * registerSASFonts and by progressCompleteAction.
     */
    private final Set<EntryData> registryEntryData = new HashSet<EntryData>();

    /*
     * Creates a <code>RegisterFontsTask</code> object and registers it as a
     * progress listener with the default notification handler.
     */
    public RegisterFontsTask() {
        // Of the listener callbacks below, only progressCompleteAction does any work.
        NotificationHandler.defaultHandler().addProgressListener(this);
    }

    /**
     * Unlike the no-argument constructor, this one does not add the task as a progress listener.
     */
    public RegisterFontsTask(Controller controller) {
        super(controller);
    }

    @Override
    public void preExecute() throws Exception {
        // Every font must carry a path, because getPath, getDestination and getJavaDestination all
        // derive from it; one missing path fails the task here, before any file is touched.
        for (Font f : getFonts()) {
            if (f.getPath() == null) {
                throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
                    getBundle().messageString("RegisterFonts.FontPathRequired", TASK_NAME),
                    getEnBundle().messageString("RegisterFonts.FontPathRequired", TASK_NAME), null);
            }
        }

        // batang.ttc in the backup folder serves as the marker checked below.
        File keyFile = new File(Utils.joinPath(getController().getProperty("ProductHome"), FONT_BACKUP_PATH),
            "batang.ttc");

        // If the marker is absent, an EntryData with a fixed size is reported as Added and Checked
        // so the disk-space check counts it. The flag is set either way, so later instances skip
        // this block.
        if (diskSpaceMessaged == false) {
            if (!keyFile.exists()) {
                EntryData data = new EntryData(keyFile.getAbsolutePath());
                data.setSize(410000000L);

                notifySetup("Added", data, null);
                notifySetup("Checked", data, null);
            }
            diskSpaceMessaged = true;
        }

        // Restoring the saved SAS font set is best effort: a missing or unreadable
        // registerFonts.ser only logs a warning, and registeredSAS keeps its current contents.
        try {
            unserializeFonts();
        } catch (Exception e) {
            log.warn("An error occurred while unserializing registerFonts.ser file");
        }

        // Runs last, after path validation and the state restore.
        super.preExecute();
    }

    /**
     * Empty; all copying and registration happens in postExecute.
     */
    @Override
    public void execute() {

    }

    /**
     * Works in install mode only; when isUndo() is true every font is skipped and no SAS step
     * runs.
     */
    @Override
    public void postExecute() {
        for (Font f : getFonts()) {
            if (!isUndo()) {
                File sourceFont = getPath(f);
                // A missing source is logged and skipped rather than failing the task.
                if (sourceFont.exists()) {
                    // Different processing depending on OS
                    if (TaskHelper.isWindows()) {
                        // Backs up and copies only when checksums differ. A rerun with identical
                        // files skips both, but still re-registers the font and queues it for SAS.
                        if(!Utils.getMd5sum(sourceFont.getPath()).equals(Utils.getMd5sum(getDestination(f).getPath())))
                            copy(f, getDestination(f)); // Copy Font from installWeb and create/copy-to-backup
                        registerSystemFont(f);
                        // A deferred postProcessing is queued only once per run, when the first font
                        // reaches this point; later fonts just join registeredSAS, which
                        // postProcessing reads when it runs. The add on the next lines must stay
                        // after this check, or the set is never empty here and SAS registration is
                        // never scheduled.
                        if (registeredSAS.size() == 0) {
                            // With sdm.postinstall set to FALSE the SAS step is deferred to the
                            // controller queue under a key of alt SKU plus class name, so each SKU
                            // keeps one entry; any other value runs it directly once this task's
                            // fonts have been added to registeredSAS.
                            if ("FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall"))) {
                                String key = getController().getAltSku().concat(getClass().getName());
                                getController().getPostProcessingTasks().put(key, new ProcessingTaskInfo(true, getClass().getName(), "postProcessing"));
                                // Both the ProcessingTaskInfo and the queued ProcessingTask name
                                // this class and its postProcessing method.
                                getController().getPostProcessingQueue().add(new ProcessingTask(this, this.getClass(), "postProcessing"));
                            }
                        }
                        // Holds the source path, not the Windows Fonts path; registerSASFonts
                        // later uses the parent directories of these files.
                        registeredSAS.add(sourceFont);
                        try {
                            // Saved after each font so a resumed run with sdw.resume.chain TRUE
                            // can reload the set in preExecute.
                            serializeFonts();
                        } catch(Exception e) {
                            log.warn("An error occurred while serializing registerFonts.ser file");
                        }
                    } else if (TaskHelper.isUnix()) {
                        // Copy from installWeb and create/copy-to-backup and register in one function
                        registerJavaFont(f, getJavaDestination(f));
                    } else {
                        log.info("No font registration performed on " + TaskHelper.getOS_Suffix());
                    }
                } else {
                    log.warn("Font file is missing therefore font will not be registered: " + sourceFont);
                }
            }
        }
        // The direct SAS step runs once, after the loop, so all of this task's fonts are already
        // in registeredSAS. With sdm.postinstall FALSE, the queued call from the loop is used
        // instead.
        if (!isUndo() && TaskHelper.isWindows()
                && !"FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall"))) {
            postProcessing(); // Call postProcessing function directly
        }
    }

    /**
     * Redoes only the steps the tracking sets show as missing, so fonts already installed or
     * registered are not copied or registered again. It calls installFont without backupFont and
     * never calls postProcessing itself.
     */
    @Override
    public void retry() {
        for (Font f : getFonts()) {
            if (TaskHelper.isWindows()) {
                if (!installed.contains(f))
                    installFont(f, getDestination(f));
                if (!registeredSystem.contains(f))
                    registerSystemFont(f);
                File path = getPath(f);
                if (!registeredSystem.contains(path))
                    registeredSAS.add(path);
            } else if (TaskHelper.isUnix()) {
                if (!registeredJava.contains(f))
                    registerJavaFont(f, getJavaDestination(f));
            }
        }
    }

    /**
     * Iterates over copies because unregisterSystemFont removes from registeredSystem and
     * registerSystemFont adds back, which would break iteration over the live set.
     */
    @Override
    public void rollback() {
        for (Font f : new HashSet<Font>(registeredSystem)) {
            // The order matters: the font is unregistered before its file is restored from the
            // backup, then registered again against the restored file.
            unregisterSystemFont(f);
            EntryData fontEntryData = getFontEntryData(getDestination(f));
            fontEntryData.notifyRestoreForTask(this);
            fontEntryData.performRestoreForTask(this); // Replace Font from SystemFonts backup directory
            registerSystemFont(f); // ReRegister Font
        }
        for (Font f : new HashSet<Font>(registeredJava)) {
            EntryData fontEntryData = getFontEntryData(getJavaDestination(f));
            fontEntryData.notifyRestoreForTask(this);
            fontEntryData.performRestoreForTask(this);
        }
        // Emptying the static set makes a later postProcessing call return 0 without registering
        // rolled-back fonts with SAS.
        registeredSAS.clear(); 
    }

    @Override
    public String descriptionForLog() {

        // Keys carry the font index. For example, two fonts give "font path 0", "font face 0",
        // "font path 1" and "font face 1", and the LinkedHashMap keeps that order in the log text.
        Map<String, String> params = new LinkedHashMap<String, String>();

        for (int i = 0; i < getFonts().size(); i++) {
            Font f = getFonts().get(i);
            params.put("font path " + i, f.getPath());
            params.put("font face " + i, f.getFace());
        }

        return TaskHelper.getDescriptionForLog(TASK_NAME, params);
    }

    public static String getTaskName() {
        return TASK_NAME;
    }

    /*
     * This is called for each source font to install. This ensures that a backup
     * of the existing Font has been made and then copies the previously installed
     * font file to the destination.
     */
    protected void copy(Font f, File destinationFont) {
        // The backup must come first, because installFont overwrites the very file that backupFont
        // copies.
        backupFont(f, destinationFont);
        installFont(f, destinationFont);
    }

    /* Get FontEntryData from destinationFont.
     * If destinationFont does not exist, save entry to state log.
     * Otherwise, unless it is a .fon font, back up the existing version
     * and record the change in the state log. */
    private void backupFont(Font f, File destinationFont) {
        // Built before the existence check. A destination that is missing, or that this task added
        // earlier, is therefore marked new.
        EntryData fontEntryData = getFontEntryData(destinationFont);

        if (!destinationFont.exists()) {
            // A missing face is only logged here; registerSystemFont later fails the task if the
            // face is still unknown.
            if (getFace(f) == null) {
                log.info(getEnBundle().messageString("RegisterFonts.FontFaceRequired", TASK_NAME));
                log.info("The font will work for this session, but may not work after reboot");
            }
            // Remembered so a later getFontEntryData for the same path, made once the copied file
            // exists, still marks it new.
            addedDestinations.add(destinationFont);
            notifySetup("Added", fontEntryData, null);
        } else if (!destinationFont.getName().endsWith(".fon")) {
            // Backup the existing version by copy
            // .fon fonts are not backed up
            File backupDir = new File(getController().getProperty("ProductHome"), FONT_BACKUP_PATH);
            File backupFont = new File(backupDir, destinationFont.getName());
            // TODO don't overwrite backup if it already exists, to support multiple installs
            copyFile(destinationFont, backupFont);
            // Reported as Changed because an existing file is being replaced; its EntryData is not
            // marked new unless this task added it.
            notifySetup("Changed", fontEntryData, null);

        }
    }

    private File getPath(Font f) {
        // Resolves properties in the path from the task data, then normalizes slashes; the result
        // names the source font.
        return new File(Utils.fixPathSlashes(resolveProperty(f.getPath())));
    }

    /**
     * The returned face becomes the value name under FONT_KEY; null means the face could not be
     * determined.
     */
    protected String getFace(Font f) {
        /* TODO advertise face a sas-task-generator property? */
        String face = null;

        String path = getPath(f).getAbsolutePath();
        try {
            // For .fon files the face comes from the file name: sas1252.fon gives "Sasfont 1252
            // Character Set" and sas1250.fon gives "Sasfont Codepage 1250". A .fon name that does
            // not match the pattern leaves face null.
            if (path.endsWith(".fon")) {
                Pattern p = Pattern.compile("sas([^.]+)\\.fon$");
                Matcher m = p.matcher(path);
                if (m.find()) {
                    String codepage = m.group(1);
                    if ("1252".equals(codepage)) {
                        face = "Sasfont 1252 Character Set";
                    } else {
                        face = "Sasfont" + " Codepage " + codepage;
                    }
                }
            } else {
                File file = new File(path);

                // Other files are read as TrueType with java.awt.Font. Any read failure is logged
                // and null is returned.
                java.awt.Font font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, file);
                face = font.getFontName();
            }
        } catch (Exception e) {
            log.error("Could not read " + path + " to determine font face name", e);
        }
        return face;
    }

    private void installFont(Font f, File destinationFont) {
        boolean lockedFont = false;
        File sourceFont = getPath(f);
        // An existing font is unregistered before its file is replaced.
        if (destinationFont.exists()) {
            unregisterSystemFont(f); // Need to Unregister and replace Font file if exists
        }
        try {
            log.info("Attempting to copy " + sourceFont + " to " + destinationFont);
            getFS().copyFile(sourceFont, destinationFont); // Copy Font file to new location
            log.info("The font file was successfully copied");
            installed.add(f);
        } catch (IOException e) {
            lockedFont = true;
            log.info(destinationFont + " is locked: " + e.getMessage());
        }

        if (lockedFont && TaskHelper.isWindows()) {
            // Copy to a temp file and call MoveFileEx

            // Make a temp name by appending the current date and time
            String DATE_FORMAT_NOW = "yyyy-MM-dd-HH.mm.ss";
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
            // The temp file sits beside the destination, named after it plus the formatted current
            // time and .tmp, so the move below stays within one folder.
            File destFont = new File(destinationFont.getParentFile(),
                    destinationFont.getName() + "-" + sdf.format(cal.getTime()) + ".tmp");
            try {
                log.info("Attempting to copy " + sourceFont + " to temporary file " + destFont);
                getFS().copyFile(sourceFont, destFont);
                log.info("The font file was successfully copied to a temporary file");
                // The font counts as installed once the temp copy exists, even though the swap
                // into place waits for a reboot.
                installed.add(f);
            } catch (IOException e) {
                log.info("Failed to copy to temporary file", e);
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
                    getBundle().messageString("RegisterFonts.CanNotCopyFile", sourceFont, destFont),
                    getEnBundle().messageString("RegisterFonts.CanNotCopyFile", sourceFont, destFont), e);
            }
            // use MoveFileEx(., ., MOVEFILE_DELAY_UNTIL_REBOOT|MOVEFILE_REPLACE_EXISTING)
            // to move the temp to the real name
            if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames)) {
                String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
                    getBundle().messageString("Controller.MissingJNILib", missingLib),
                    getEnBundle().messageString("Controller.MissingJNILib", missingLib), null);
            }

            // If MoveFileEx fails the install continues; only a log message tells where the source
            // font is for manual installation.
            if (SASWinAPI.MoveFileEx(destFont.getAbsolutePath(), destinationFont.getAbsolutePath(),
                    SASWinAPI.MOVEFILE_DELAY_UNTIL_REBOOT | SASWinAPI.MOVEFILE_REPLACE_EXISTING)) {
                log.info("The font file " + destinationFont.getAbsolutePath()
                    + " is locked and the new font will be replaced when the system is rebooted");
            } else {
                log.info("The font file " + destinationFont.getAbsolutePath()
                    + " is locked and the new font will have to be installed manually." + " The font to install"
                    + " is located at " + sourceFont.getAbsolutePath());
            }
        }
    }

    /*
     * Registers the installed font with Windows and records its face name
     * in the Windows fonts registry key.
     */
    private void registerSystemFont(Font f) {
        if (!TaskHelper.isWindows()) {
            return;
        }

        if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames)) {
            String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
                getBundle().messageString("Controller.MissingJNILib", missingLib),
                getEnBundle().messageString("Controller.MissingJNILib", missingLib), null);
        }

        // Register Install Fonts
        String sysPath = getDestination(f).getAbsolutePath();
        // Success adds the font to registeredSystem. Failure is only logged, and processing
        // continues with the registry write.
        boolean rc = SASWinAPI.registerFont(sysPath);
        log.info("registerFont returned " + rc);
        if (rc)
            registeredSystem.add(f);

        // Register Font with Microsoft Windows using a Regestry Key
        String face = getFace(f);
        // The registry value name is the face and its data is the bare file name. A null face
        // fails the task even when native registration succeeded.
        if (face != null) {
            try {
                WinRegAPI.SetRegValue(WindowsRegistry.HKEY_LOCAL_MACHINE, FONT_KEY, face, getDestination(f).getName(), WindowsRegistry.REG_SZ);
                log.info("register font face returned " + rc);
            } catch (Exception e) {
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
                    getBundle().messageString("RegisterFonts.CanNotRegisterFace", face, sysPath),
                    getEnBundle().messageString("RegisterFonts.CanNotRegisterFace", face, sysPath), e);
            }
        } else {
            throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this,
                getBundle().messageString("RegisterFonts.CanNotDetermineFace", sysPath),
                getEnBundle().messageString("RegisterFonts.CanNotDetermineFace", sysPath), null);
        }
    }

    private void unregisterSystemFont(Font f) {
        if (!TaskHelper.isWindows()) {
            return;
        }

        if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames)) {
            String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
                getBundle().messageString("Controller.MissingJNILib", missingLib),
                getEnBundle().messageString("Controller.MissingJNILib", missingLib), null);
        }

        boolean rc = SASWinAPI.unregisterFont(getDestination(f).getAbsolutePath());
        // Only a successful unregister drops the font from registeredSystem; after a failure it
        // stays there for rollback.
        if (rc)
            registeredSystem.remove(f);
        log.info("unregisterFont returned " + rc);
    }

    protected void registerJavaFont(Font f, File destinationFont) {
        String libFonts = getJRELibFonts();

        // When lib/fonts is not writable nothing is copied and the font is not added to
        // registeredJava, so rollback skips it.
        if (Utils.canWriteToPath(libFonts)) {
            // Goes through copy, so the existing JRE font is backed up before it is overwritten.
            // The locked-file fallback in installFont applies only on Windows.
            if (!Utils.getMd5sum(getPath(f)).equals(Utils.getMd5sum(getJavaDestination(f).getPath()))) {
                copy(f, destinationFont);
            }
            // The destination's existence decides tracking, so a file that was already identical
            // counts as registered.
            if (destinationFont.exists())
                registeredJava.add(f);
        } else {
            log.error("Can not write to " + libFonts + ", so can not copy Java fonts");
        }
    }

    /*
     * Post processing operation to be performed at the end of the install.
     */
    public int postProcessing() {
        int returnCode = 0;
        if (registeredSAS.size() > 0) {
            returnCode = registerSASFonts();
        }
        return returnCode;
    }

    private int registerSASFonts() {
        int returnCode = 0;

        // The TreeSet removes duplicates and sorts, so two fonts in one folder yield a single
        // fontpath entry. .fon files are left out of the script.
        Set<File> fontPaths = new TreeSet<File>();
        for (File path : registeredSAS) {
            if (!path.getName().endsWith(".fon")) {
                fontPaths.add(path.getParentFile());
            }
        }

        File fontsScript = null;
        try {
            // If the script cannot be written the method returns -1, before any SAS run.
            fontsScript = writeFontScript(fontPaths);
        } catch (FileNotFoundException e) {
            log.error(getEnBundle().messageString("RegisterFonts.ScriptWriteFailure", fontsScript), e);
            return -1;
        }

        // Runs one SAS batch job per language folder found under nls, each with that language's
        // config file. With no languages the loop does nothing.
        for (String lang : getSASConfigLanguages()) {
            ProcessBuilder pb = null;
            // pb stays null when not on Windows or when the SAS executable is missing, so that
            // language only gets the manual-run instructions in the log.
            if (TaskHelper.isWindows() && getSASExe().exists()) {
                List<String> args = getSASBatchArgs(fontsScript, REGISTER_FONTS_LOG);

                args.add("-config");
                args.add(getSASConfigFile(lang).getPath());
                pb = new ProcessBuilder(args);

                /* If sas will be run, track the existing regstry.sas7bitm file so its change is recorded */
                File registryFile = getRegistryFile(lang);
                if (registryFile.isFile()) {
                    registryEntryData.add(new EntryData(registryFile));
                }
            }

            if (pb != null) {
                log.info("Starting registration of fonts with SAS for " + lang);
                int rc = 0;
                try {
                    rc = InstallationTask.executeProcess(pb, log);
                    // Any nonzero exit code replaces returnCode, so the last failing language's
                    // code is returned.
                    if (rc != 0) {
                        returnCode = rc;
                    }

                    // Need to recalculate the cksum for the registry file for the new cksum to be saved in statestore
                    for (EntryData data : registryEntryData) {
                        data.flushMd5();
                        notifySetup("Changed", data, null);
                        notifyProgressComplete("Changed", data);
                    }

                } catch (Exception e) {
                    log.error(getEnBundle().messageString("InstallationTask.OperationFailedEx", pb.command()), e);
                    returnCode = -1;
                }
                processSASOutput(rc, getSASLog(REGISTER_FONTS_LOG));
            } else {
                log.info("Could not invoke SAS to register fonts.");
                log.info("Manual registration can be accomplised by running " + fontsScript + " in SAS");
            }
        }
        // Cleanup happens only when SAS exists and every run returned 0: the script is deleted
        // along with the .sas7bcat and .sas7bitm files in InstallMisc. Otherwise the script stays
        // for a manual run.
        if (getSASExe().exists()) {
            if (returnCode == 0) {
                fontsScript.delete();
                File dir = new File(getInstallMisc().toString());
                String[] files = dir.list();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].endsWith(".sas7bcat") || files[i].endsWith(".sas7bitm")) {
                        String fileDelete = getInstallMisc().toString() + File.separator + files[i];
                        File file = new File(fileDelete);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }
        return returnCode;
    }

    private File writeFontScript(Set<File> fontPaths) throws FileNotFoundException {
        // The script goes to SASHome/InstallMisc and is overwritten on each call.
        File installMisc = new File(getSASHome(), "InstallMisc");
        File fontsScript = new File(installMisc, "RegisterFonts.sas");

        String proc_fontreg = "proc fontreg mode=all usesashelp msglevel=normal;";
        // MessageFormat replaces {0} with the directory path, which ends up inside double quotes.
        String fontpath = "fontpath \"{0}\";";
        String run = "run;";

        PrintWriter pw = new PrintWriter(fontsScript);
        pw.println(proc_fontreg);
        // The Windows Fonts folder always gets the first proc fontreg block, followed by one block
        // per directory. For example, one font directory yields six lines in total.
        pw.println(MessageFormat.format(fontpath, getSystemFontDirectory()));
        pw.println(run);

        for (File originalPath : fontPaths) {
            pw.println(proc_fontreg);
            pw.println(MessageFormat.format(fontpath, originalPath));
            pw.println(run);
        }
        pw.close();

        return fontsScript;
    }

    /**
     * Each subfolder of nls except u8 and dbcs counts as a language. A missing nls folder gives an
     * empty set, so registerSASFonts runs no SAS job.
     */
    private Set<String> getSASConfigLanguages() {
        Set<String> langs = new HashSet<String>();
        String sasRoot = getSASFoundationRoot();
        File nlsFolder = new File(getFS().append(sasRoot, "nls"));
        if (nlsFolder.isDirectory()) {
            for (File langDir : nlsFolder.listFiles()) {
                if (langDir.isDirectory()) {
                    String lang = langDir.getName();
                    // TODO move this knowledge elsewhere
                    if (!"u8".equals(lang) && !"dbcs".equals(lang)) {
                        langs.add(lang);
                    }
                }
            }
        }
        return langs;
    }

    private File getRegistryFile(String language) {
        File registryFile = null;
        String sasRoot = getSASFoundationRoot();

        // On Windows, en uses core/sashelp and other languages use nls/<lang>/sashelp. On Unix the
        // file is under nls/<lang>/sascfg, and on any other system the result is null.
        if (TaskHelper.isWindows()) {
            if ("en".equals(language)) {
                registryFile = new File(getFS().append(sasRoot, "core", "sashelp", REGISTRY_FILE));
            } else {
                registryFile = new File(getFS().append(sasRoot, "nls", language, "sashelp", REGISTRY_FILE));
            }
        } else if (TaskHelper.isUnix()) {
            registryFile = new File(getFS().append(sasRoot, "nls", language, "sascfg", REGISTRY_FILE));
        }
        return registryFile;
    }

    private File getDestination(Font f) {
        // The destination keeps the source's file name inside the Windows Fonts folder.
        return new File(getSystemFontDirectory(), getPath(f).getName());
    }

    private File getJavaDestination(Font f) {
        return new File(getJRELibFonts(), getPath(f).getName());
    }

    // Create EntryData and return
    private EntryData getFontEntryData(File destinationFont) {
        EntryData fontEntryData = new EntryData(destinationFont);
        // A destination that does not exist yet, or that this task added, is marked new so
        // restoring it removes the file instead of replacing it.
        fontEntryData.setNew(!destinationFont.exists() || addedDestinations.contains(destinationFont));
        return fontEntryData;
    }

    // Return the RegisterFont list with fonts
    private List<Font> getFonts() {
        // The task data must be a RegisterFonts element, or this cast fails.
        return ((RegisterFonts) getData()).getFonts().getFont();
    }

    // Append'\\Fonts' directory onto Windows Path.
    private File getSystemDirectory() {
        // The Windows folder is taken from the WINDIR controller property.
        return new File(getController().getProperty("WINDIR"));
    }

    // The Fonts folder of the Windows folder
    private File getSystemFontDirectory() {
        return new File(getSystemDirectory(), "Fonts");
    }

    /*
     * The lib/fonts directory of the JRE given by the JREHOME property.
     */
    private String getJRELibFonts() {
        return (new File(getController().getProperty("JREHOME"), "lib/fonts")).getAbsolutePath();
    }

    private FileSystem getFS() {
        return getController().getFS();
    }

    /**
     * The empty callbacks here and below mean this task reacts only to progressCompleteAction with
     * an EntryData.
     */
    @Override
    public void bytesMoved(long numBytes) {

    }

    @Override
    public void installCompletedAction() {

    }

    @Override
    public void installStartedAction() {

    }

    @Override
    public void progressBeginningAction(String action, EntryData metaData) {

    }

    @Override
    public void progressBeginningAction(String description) {

    }

    @Override
    public void progressCompleteAction(String action, EntryData metaData) {
        // Collects registry files that other tasks report as Added or Changed, so registerSASFonts
        // refreshes their checksums too.
        if (("Added".equals(action) || "Changed".equals(action)) && metaData.getName().endsWith(REGISTRY_FILE)) {
            registryEntryData.add(metaData);
        }
    }

    @Override
    public void progressCompleteAction(String description) {

    }

    @Override
    public void progressFailedAction(String action, EntryData metaData) {

    }

    @Override
    public void taskStartedAction(InstallationTask task) {

    }

    private void unserializeFonts() throws IOException, ClassNotFoundException  {
        // The file is read only on a resume chain. The loaded set replaces the static
        // registeredSAS, dropping any entries this JVM had already added.
        if ("TRUE".equals(Controller.installProperties.getProperty("sdw.resume.chain"))) {
            FileInputStream fileInput = new FileInputStream(Utils.joinPath(Controller.installProperties.getProperty("sdw.log.path"), "registerFonts.ser"));
            try {
                ObjectInputStream in = new ObjectInputStream(fileInput);
                registeredSAS = (Set<File>) in.readObject();
                in.close();
            } finally {
                fileInput.close();
            }
        }
    }

    private void serializeFonts() throws IOException {
            // Writes to sdw.log.path/registerFonts.ser, the same file unserializeFonts reads,
            // replacing its contents on every call.
            FileOutputStream fileOutput = new FileOutputStream(Utils.joinPath(Controller.installProperties.getProperty("sdw.log.path"), "registerFonts.ser"));
            try {
                ObjectOutputStream out = new ObjectOutputStream(fileOutput);
                out.writeObject(registeredSAS); 
                out.close();
            } finally {
                fileOutput.close();
            }
    }
}
