package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.NotificationHandler;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.listener.InstallationProgressListener;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.resource.FileSystem;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Installation task that rebuilds the SAS Registry file for English and for each NLS locale found
 * under the SAS Foundation root. It also listens for installation progress events, but every
 * listener callback is a no-op.
 */
public class BuildSASRegistryTask extends InstallationTask implements InstallationProgressListener {

    /**
     * The main task logger
     */
    protected Logger log = Logger.getLogger(this.getClass().getName());

    /**
     * Static, so it is shared by every instance in the JVM. Once one instance has queued
     * executeAtEnd, later instances skip queuing it. setPostProcessingInitialized can reset it.
     */
    private static boolean postProcessingInitialized = false;
    /*
     * Private fields used to indicate whether a rebuild is needed or not
     */
    private static boolean rebuildRequired = true;

    private static final String REGISTRY_FILE = "regstry.sas7bitm";

    private static final String SASXREG_EXT = "sasxreg";

    private static final String INST_REG_LOC = "install/registry";

    /**
     * This filter only checks the name suffix and existence. A directory whose name ends in
     * "sasxreg" would also pass.
     */
    private final FileFilter sasXRegFilter = new FileFilter() {
        public boolean accept(File f) {
            return (f.exists() && f.getName().endsWith(SASXREG_EXT));
        }
    };

    /**
     * Static and set at the start of executeAtEnd. Every path helper below reads it, so none of
     * them may run before executeAtEnd has set it.
     */
    private static String sasRoot = null;

    @Override
    public String descriptionForLog() {
        return null;
    }

    /**
     * Rebuilds the SAS Registry once per locale. Each locale gets a SAS job
     * that creates an empty Sasuser regstry file and then runs a PROC REGISTRY
     * IMPORT for every registry file, in the order given by the base registry
     * order file, followed by any remaining locale specific *.sasxreg files.
     * The resulting registry file replaces the installed one after a backup.
     */
    public int executeAtEnd() {

        log.info("POSTPROCESS: BuildSASRegistryTask called");

        // This must be set before createNLSJobs and getRegistryFile run, because both build their
        // paths from sasRoot.
        sasRoot = getSASFoundationRoot();

        try {
            if (rebuildRequired) {
                // Each locale gets one job. "en" always comes first, so its registry is built
                // before any NLS registry.
                Collection<JobFile> sasJobs = createNLSJobs();
                for (JobFile sasJobFile : sasJobs) {
                    File sasRegistryFile = sasJobFile.getRegistryFile();
                    EntryData metadata = new EntryData(sasRegistryFile);
                    // The notification reports "Changed" when the installed registry file already
                    // exists, and "Added" otherwise.
                    boolean regFileExists = sasRegistryFile.exists();
                    String action = regFileExists ? "Changed" : "Added";

                    notifySetup(action, metadata, null);
                    int rc = runRegistryBuild(sasJobFile.getSasJobName(), getSASConfigFile(sasJobFile.getLanguage()),
                        sasJobFile.getLanguage());

                    // Return codes 0 and 1 (success, or warnings only) install the rebuilt file.
                    // Codes 2 and above are reported as failures and the installed registry is
                    // left untouched.
                    if (rc == 0 || rc == 1) {
                        // The SAS job writes regstry.sas7bitm into the work area, because the
                        // job's LIBNAME points reglib at that directory.
                        File tmpRegFile = new File(getWorkArea(), REGISTRY_FILE);
                        String backupPath = getController().getBackupDestination(sasRegistryFile.getAbsolutePath(), true);
                        // The backup is taken before the move overwrites the installed registry.
                        // If the backup fails, an InstallException is thrown and the move never
                        // happens.
                        backupFile(sasRegistryFile, backupPath);
                        boolean moved = Utils.moveFile(tmpRegFile, sasRegistryFile);
                        if (moved) {
                            deleteAtUninstall(sasRegistryFile, getTarget());
                        }

                        // Ensure our destination is created,
                        // and if it is, flush the md5 map.
                        if (moved && metadata.getDestination().exists()) {
                            // The MD5 is flushed only once the move succeeded and the destination
                            // exists. A failed move therefore leaves no stale checksum behind.
                            metadata.flushMd5();
                            notifyProgressComplete(action, metadata);

                            // Remove the Job file just executed
                            sasJobFile.getSasJobName().delete();

                            // Cleanup the SAS Registry generated content
                            // in the installmisc folder.
                            File dir = new File(getInstallMisc().toString());
                            // File.list returns null if installmisc is missing or cannot be read,
                            // and the loop below does not guard against that.
                            String[] files = dir.list();
                            for (int i = 0; i < files.length; i++) {
                                // On Windows the job runs with -sasuser pointing at installmisc,
                                // so SAS leaves catalog and item-store files there. They are
                                // removed once per successful locale.
                                if (files[i].endsWith(".sas7bcat") || files[i].endsWith(".sas7bitm")) {

                                    String fileDelete = getInstallMisc().toString() + File.separator + files[i];

                                    File file = new File(fileDelete);
                                    if (file != null && file.exists())
                                        file.delete();
                                }
                            }

                        }
                    }
                    // Return codes of 2 and above are the failure path. A negative code falls
                    // through with no notification either way.
                    if (rc >= 2) {
                        notifyProgressFailure(action, metadata);
                    }
                }
            } else {
                log.info("No updated SAS Registry content detected. Registry rebuild NOT required.");
            }
        } catch (InstallException e) {
            Controller.logStackTrace(e);
            log.error("Unable to update the SAS Registry");
            return -1;
        }

        return 0;
    }

    @Override
    public void execute() {

        // add the task as a listener for installComplete actions
        NotificationHandler.defaultHandler().addProgressListener(this);

        // When sdm.postinstall is "FALSE", the rebuild is deferred to the end of the install and
        // queued only once. Any other value, or an absent property, rebuilds immediately.
        if ("FALSE".equals(Controller.installProperties.getProperty("sdm.postinstall"))) {
            if (!postProcessingInitialized) {
                // The key combines the alternate SKU with the class name, which keeps this entry
                // separate per SKU.
                String key = Controller.defaultController().getAltSku().concat(this.getClass().getName());
                Controller.defaultController().getPostProcessingTasks()
                    .put(key, new ProcessingTaskInfo(true, this.getClass().getName(), "executeAtEnd"));
                Controller.defaultController().getPostProcessingQueue()
                    .add(new ProcessingTask(this, this.getClass(), "executeAtEnd"));
                postProcessingInitialized = true;
            }
            return;
        } else
            executeAtEnd();
    }

    /**
     * Builds one SAS job file per locale. Each job points SASUSER at a temporary library, then
     * imports the registry files in a fixed order. Later imports overwrite keys set by earlier
     * ones.
     */
    private Collection<JobFile> createNLSJobs() {
        Collection<JobFile> sasJobs = new ArrayList<JobFile>();

        File tempArea = createWorkArea();
        // ACCESS=TEMP together with SETSASUSER sends the imports into reglib.regstry in the work
        // area, not into the user's own registry.
        String sasJobSetup = new StringBuilder().append("LIBNAME reglib \"").append(tempArea).append("\"")
            .append(" ACCESS=TEMP;\n").append("PROC REGISTRY SETSASUSER='reglib.regstry'; RUN;\n\n").toString();

        // Creating an ordered set of registry files for common English
        // dependencies ordered by
        // a) order defined by system registry order file
        // b) registry files without entry in system registry order file
        // NB the same order will be applied to registry files for nls
        // dependencies.
        // The first file's preferred over the second when there's a name
        // conflict.
        Map<String, File> commonRegistryFiles = findCommonRegistryFiles();
        // Names from the order file come first, in its iteration order. Common files not listed
        // there follow, sorted by the TreeMap. Names from the order file are matched against
        // file names exactly as written.
        Set<String> commonRegistryNames = new LinkedHashSet<String>(readBaseRegistryOrder());
        commonRegistryNames.addAll(commonRegistryFiles.keySet());

        // Creating an ordered set of all registry files

        // Adding the en locale registry files, then
        // adding all previously unseen registry files from nls locales

        Map<String, File[]> allLangsRegistryFiles = new LinkedHashMap<String, File[]>();
        // "en" is given an empty array, so only the common files are imported for English. It is
        // inserted first so that its job runs first.
        allLangsRegistryFiles.put("en", new File[] {});
        // findAllNlsRegistryFiles uses a HashMap, so NLS locales follow in no fixed order. A
        // locale whose directory listing failed maps to null, and the loops below do not guard
        // against that.
        allLangsRegistryFiles.putAll(findAllNlsRegistryFiles());

        // Creating a SAS Job per locale
        for (String lang : allLangsRegistryFiles.keySet()) {
            // Importing all registry files, in the order of
            // commonRegistryNames
            // These importations are cumulative: they begin when the previous
            // sets of
            // importations are complete
            // For a given file name, pick up the latest definition
            // as defined by the order of nls registry files found in
            // allLangsRegistryFiles map

            // Nls registry files
            Map<String, File> langRegistryFiles = new HashMap<String, File>();
            for (File nlsFile : allLangsRegistryFiles.get(lang)) {
                langRegistryFiles.put(nlsFile.getName(), nlsFile);
            }

            Set<File> importedFiles = new HashSet<File>();
            List<String> importStatements = new ArrayList<String>();

            importStatements.add(sasJobSetup);

            for (String commonFileName : commonRegistryNames) {
                // A locale file with the same name replaces the common file at the same position
                // in the import order. For example, for "a.sasxreg" the NLS copy is imported in
                // place of the English one.
                File overriddenFile = langRegistryFiles.get(commonFileName);
                File commonFile = commonRegistryFiles.get(commonFileName);

                if (overriddenFile != null && overriddenFile.exists()) {
                    importedFiles.add(overriddenFile);
                    importStatements.add("proc registry import=\"" + overriddenFile + "\"; run;");
                } else if (commonFile != null && commonFile.exists()) {
                    importedFiles.add(commonFile);
                    importStatements.add("proc registry import=\"" + commonFile + "\"; run;");
                }
            }

            // Importing all other (unseen) nls registry files
            // in the natural order the system gives
            // as defined in allLangsRegistryFiles map
            for (File nlsRegistry : allLangsRegistryFiles.get(lang)) {
                // This catches locale files with no common counterpart. They are appended after
                // all the ordered imports.
                if (!importedFiles.contains(nlsRegistry)) {
                    importedFiles.add(nlsRegistry);
                    importStatements.add("proc registry import=\"" + nlsRegistry + "\"; run;");
                }
            }
            sasJobs.add(new JobFile(createJobFile(lang, importStatements), lang));
        }

        return sasJobs;
    }

    private File createJobFile(String lang, List<String> importStatements) {
        // This always returns a non-null File, so the null check below never fails. The old job is
        // removed so that writeFile starts from an empty file.
        File nlsJob = getNlsJob(lang);
        log.info("SAS Registry job: " + nlsJob.getAbsolutePath());

        if (nlsJob != null) {
            if (nlsJob.exists()) {
                Utils.removeFile(nlsJob);
            }
        }
        writeFile(nlsJob, importStatements);
        return nlsJob;
    }

    /**
     * Returns the full path of the sas job created by this task per language
     * 
     * @param lang
     *                Language of the job
     * @return the full path of the sas job created
     */
    private File getNlsJob(String lang) {

        // For example, lang "fr" gives sasregbld_fr.sas in the work area.
        return new File(getWorkArea(), "sasregbld_" + lang + ".sas");

    }

    private void writeFile(File sasFile, List<String> statement) {
        try {
            // The writer is closed even if a write fails. The IOException is wrapped as
            // InstallException code 1.
            FileWriter writer = new FileWriter(sasFile);
            try {
                for (String importStatement : statement) {
                    writer.write(importStatement + '\n');
                }
                writer.write("\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                                       this,
                                       getBundle().messageString("BuildSASRegistry.WriteJob", sasFile),
                                       getEnBundle().messageString("BuildSASRegistry.WriteJob", sasFile),
                                       e);
        }
    }

    class JobFile {
        private final File sasJobName;
        private final String language;

        public JobFile(File sasJobName, String language) {
            this.sasJobName = sasJobName;
            this.language = language;
        }

        public String getLanguage() {
            return language;
        }

        public File getSasJobName() {
            return sasJobName;
        }

        /**
         * On Windows, English lives under core/sashelp and other locales under nls/<lang>/sashelp.
         * On Unix every locale, including "en", is under nls/<lang>/sascfg. On any other OS this
         * returns null, and executeAtEnd would then fail on it.
         */
        public File getRegistryFile() {
            File registryFile = null;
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

    }

    @Override
    public void postExecute() throws Exception {
    }

    @Override
    public void retry() throws InstallException {
    }

    @Override
    public void rollback() throws InstallException {
    }

    @Override
    public void preExecute() throws Exception {
    }

    private Map<String, File> findCommonRegistryFiles() {
        Map<String, File> common = new TreeMap<String, File>();
        File commonDir = null;

        if (TaskHelper.isWindows()) {
            commonDir = new File(getFS().append(sasRoot, "core", "sasinst", "registry"));
        } else if (TaskHelper.isUnix()) {
            commonDir = new File(getFS().append(sasRoot, "install", "registry", "en"));
        }

        // will only find registry files in top level of directory
        if (commonDir != null) {
            // listFiles returns null if the directory is missing, which would throw a
            // NullPointerException here.
            for (File f : commonDir.listFiles(sasXRegFilter)) {
                common.put(f.getName(), f);
            }
        }
        return common;
    }

    private Map<String, File[]> findAllNlsRegistryFiles() {
        Map<String, File[]> nlsRegistryFiles = new HashMap<String, File[]>();

        if (TaskHelper.isWindows()) {
            // Seeing all the auxiliary directories under NLS
            File nlsFolder = new File(getFS().append(sasRoot, "nls"));
            if (nlsFolder.isDirectory()) {
                for (File langDir : nlsFolder.listFiles()) {
                    if (langDir.isDirectory()) {
                        // looking for locale specific registry files by
                        // browsing the sasinst\registry folder
                        // filtering on the .sasxreg extension to ensure the
                        // inclusion
                        // of registry files only
                        // will only find registry files in top level of
                        // directory
                        File langRegistryDir = new File(langDir, "sasinst\\registry");
                        if (langRegistryDir.isDirectory()) {
                            File[] registryFiles = langRegistryDir.listFiles(sasXRegFilter);

                            nlsRegistryFiles.put(langDir.getName(), registryFiles);
                        }
                    }
                }
            }
        } else if (TaskHelper.isUnix()) {
            // Seeing all the auxiliary directories under NLS
            File regDir = new File(getFS().append(sasRoot, INST_REG_LOC));
            if (regDir.isDirectory()) {
                for (File langDir : regDir.listFiles()) {
                    if (langDir.isDirectory()) {

                        // this is not a language directory (excluding 'en'),
                        // need to exclude it
                        if (langDir.getName().equals("en") || langDir.getName().equals("tmp")) {
                            continue;
                        }

                        File[] registryFiles = langDir.listFiles(sasXRegFilter);

                        nlsRegistryFiles.put(langDir.getName(), registryFiles);
                    }
                }
            }
        }

        return nlsRegistryFiles;
    }

    @Override
    public void bytesMoved(long numBytes) {

    }

    @Override
    public void installStartedAction() {

    }

    @Override
    public void installCompletedAction() {

    }

    @Override
    public void progressBeginningAction(String action, EntryData metaData) {

    }

    @Override
    public void progressBeginningAction(String description) {

    }

    @Override
    public void progressCompleteAction(String action, EntryData metaData) {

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

    private File getWorkArea() {
        if (TaskHelper.isWindows()) {
            return new File(getFS().append(sasRoot, "core", "sasinst", "registry"));
        } else if (TaskHelper.isUnix()) {
            return new File(getFS().append(sasRoot, "install", "registry"));
        }
        // This is reached only on an OS that is neither Windows nor Unix.
        throw new IllegalStateException("No work area defined for " + TaskHelper.getOS_Suffix());
    }

    private File createWorkArea() {
        File tempWorkDir = getWorkArea();

        if (!tempWorkDir.isDirectory()) {
            tempWorkDir.mkdir();
        }

        return tempWorkDir;
    }

    private Set<String> readBaseRegistryOrder() {
        // The LinkedHashSet keeps the element order inside the order file. The result is an
        // ordered set of the names.
        Set<String> sasregordNames = new LinkedHashSet<String>();
        File sasregordDir = null;

        if (TaskHelper.isWindows()) {
            sasregordDir = new File(getFS().append(sasRoot, "core", "sasinst", "sasregord"));
        } else if (TaskHelper.isUnix()) {
            sasregordDir = new File(getFS().append(sasRoot, "install", "sasregord"));
        }
        // Only the en order file is considered
        File sasregord = new File(sasregordDir, "base_en.sasregord");
        if (sasregord.isFile()) {
            Element root;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External entities are disabled while parsing the installed order file.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setExpandEntityReferences(false);
                root = factory
                    .newDocumentBuilder()
                    .parse(sasregord)
                    .getDocumentElement();
            } catch (Exception e) {
                throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE,
                                           this,
                                           getBundle().messageString("BuildSASRegistry.SasregordParse", sasregord),
                                           getEnBundle().messageString("BuildSASRegistry.SasregordParse", sasregord),
                                           e);
            }
            NodeList files = root.getChildNodes();
            Element file = null;

            if (files.getLength() > 0) {
                for (int i = 0; i < files.getLength(); i++) {
                    if (files.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        file = (Element) files.item(i);
                        // Names are matched against file names as written.
                        sasregordNames.add(file.getAttribute("name"));
                    }
                }
            }
        } else {
            log.warn("Cannot find registry order file " + sasregord);
        }

        // Returns an empty set when the file is missing, with a warning logged. A parse failure
        // instead throws InstallException code 3.
        return Collections.unmodifiableSet(sasregordNames);
    }

    /**
     * Method to get all the command line arguments required to build the
     * registry
     * 
     * @return a list of SAS command arguments, empty if the OS is neither Unix
     *         nor Windows
     */
    private List<String> getArgs(File sasFile, File cfgFile, String lang) {
        List<String> args = new ArrayList<String>();

        if (TaskHelper.isUnix()) {
            // On Unix a locale-specific launcher sas_<lang> is used, and cfgFile is ignored. Both
            // SASUSER and WORK point at the work area, so the job's output stays next to the job
            // file.
            args.add(sasRoot + "/bin/sas_" + lang);

            args.add("-nodms");
            args.add("-noterminal");
            args.add("-set");
            args.add("sasroot");
            args.add(sasRoot);
            args.add("-sasuser");
            args.add(getWorkArea().getPath());
            args.add("-msg");
            args.add(sasRoot + "/sasmsg");
            args.add("-work");
            args.add(getWorkArea().getPath());
            args.add("-log");
            args.add(getLog());
            args.add("-filelocks");
            args.add("none");
            args.add("-nonews");
            args.add("-nonotes");
            args.add("-nodate");
            args.add("-nostimer");
            args.add("-ls");
            args.add("78");
            args.add("-filesync");
            args.add("host");
            args.add("-ps");
            args.add("60");
            args.add("-setinit");
            args.add("-noautoexec");
            args.add(sasFile.toString());
        } else if (TaskHelper.isWindows()) {

            args.add(getFS().append(sasRoot, "sas.exe"));
            // On Windows, paths are quoted because they may contain spaces. Locale selection comes
            // from the config file, and SASUSER is installmisc.
            args.add("\"" + sasFile.toString() + "\"");
            args.add("-setinit");
            args.add("-config");
            args.add("\"" + cfgFile + "\"");
            args.add("-print");
            args.add(new StringBuilder().append("\"").append(getWorkArea()).append(File.separator)
                .append("rebuildSASReg.lst").append("\"").toString());
            args.add("-log");
            args.add("\"" + getLog() + "\"");
            args.add("-sasuser");
            args.add("\"" + getInstallMisc() + "\"");
            args.add("-icon");
            args.add("-nosplash");
            args.add("-nonotes");
            args.add("-noprngetlist");
            args.add("-unbuflog");
            args.add("-noautoexec");
            args.add("-noterminal");
            args.add("-filesync");
            args.add("HOST");
        }

        return args;
    }

    /**
     * @return the sas log generated by this task
     */
    protected String getLog() {
        // Both branches return the same path. A single log is shared by every locale and is
        // rewritten on each run.
        if (TaskHelper.isUnix()) {
            return getWorkArea() + File.separator + "rebuildSASReg.log";

        } else {
            return getWorkArea() + File.separator + "rebuildSASReg.log";

        }
    }

    /**
     * Method that will actually perform the work of running the given SAS job
     * 
     * @return the return code of the process if successful
     */
    private int runRegistryBuild(File sasFile, File cfgFile, String lang) {

        // If the OS is neither Unix nor Windows, no process runs and 0 is returned, which
        // executeAtEnd treats as success.
        int rc = 0;
        ProcessBuilder pb = null;

        if (TaskHelper.isUnix() || TaskHelper.isWindows()) {
            pb = new ProcessBuilder(getArgs(sasFile, cfgFile, lang));
            log.info("Starting application of building registry.");
            try {
                rc = InstallationTask.executeProcess(pb, log);
            } catch (Exception e) {
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                                           this,
                                           getBundle().messageString("InstallationTask.OperationFailedEx", pb.command()),
                                           getEnBundle().messageString("InstallationTask.OperationFailedEx",
                                                                       pb.command()),
                                           e);
            }

            // The log is processed before the return code is interpreted, so its content appears
            // ahead of the summary message.
            processSASOutput(rc, getLog());
            if (rc == 1) {
                log.info("There were warning(s) in the SAS log while building the SAS Registry,  please see the SAS log content above for more details");
            } else if (rc == 2) {
                log.error("There were error(s) in the SAS log while building the SAS Registry, please see the SAS log content above for more details");
            }
        }
        return rc;
    }

    /**
     * Backup method that copies the file backupFname to backupPath, if it
     * exists.
     * 
     * @param backupFname
     *                full file description of the location of the file to be
     *                backed up
     * @param backupPath
     *                full file description to the location the file is to be
     *                backed up to
     */
    protected void backupFile(File backupFname, String backupPath) {
        File backupFileE = new File(backupPath);
        // A missing source is not an error, because a first install has nothing to back up.
        if (backupFname != null && backupFname.exists()) {
            try {
                getFS().copyFile(backupFname, backupFileE);
            } catch (IOException e) {
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                                           this,
                                           getBundle().messageString("InstallationTask.FileMoveError",
                                                                     backupFname,
                                                                     backupFileE),
                                           "Failure moving " + backupFname + " to " + backupFileE
                                                   + " for backup purposes",
                                           e);
            }
        } else {
            log.info("File Not Found:" + backupFname + " so no backup performed.");
        }
    }

    private FileSystem getFS() {
        return getController().getFS();
    }

    public static void setPostProcessingInitialized(boolean postProcessingInitialized) {
        BuildSASRegistryTask.postProcessingInitialized = postProcessingInitialized;
    }
}
