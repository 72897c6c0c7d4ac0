package com.ralnoro.tools.installs.hotfix.sdm;

import com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen.ArchiveFile;
import com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen.FileEntry;
import com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen.HotFix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Extract
 * 
 * 
 */
public class Extract {

    // Members
    private String sourceDir = null;
    /**
     * Gives the version for the backup root and the hot fixes and archives to process.
     */
    private SDMHotFixManifest manifest = null;
    /**
     * Collects backup and delete entries during this run; rollBack() replays them.
     */
    private Restore restore = new Restore();

    /**
     * Creates a new extract utility
     * 
     * @param sourceDir
     * @param manifest
     */
    public Extract(String sourceDir, SDMHotFixManifest manifest) {
        this.sourceDir = sourceDir;
        this.manifest = manifest;
    }

    /**
     * Extract the specified list of files to the target
     * directory from the package located at the sourceDir
     * 
     * This method processes all Archive tags in the package. If a file maps to
     * more than one location in the file system, it will be used/backup up in
     * multiple locations.
     * 
     * @throws ExtractException
     */
    public void performExtraction(boolean saveRestoreData) throws ExtractException {

        // Every archive is analysed before any file is backed up or changed, so a manifest error
        // leaves the target untouched.
        List<ProcessedArchive> processedArchives = new ArrayList<ProcessedArchive>();

        try {
            // Loop through all hot fixes
            for (HotFix hotFix : manifest.getContent().getHotFix()) {
                // Get the hot fix id
                String hotFixId = hotFix.getHotFixId();
                // Inform the user
                Controller.getLog().info("Applying hot fix: " + hotFixId + " for: " + hotFix.getProductCode());

                // Process the archive file(s)
                for (ArchiveFile archiveFile : hotFix.getArchiveFile()) {
                    // Process individual archive
                    processedArchives.add(processArchive(archiveFile));
                }
            }

            // Before making any changes, backup all files
            backupFiles(processedArchives);

            // If requested save the restore data
            if (saveRestoreData) {
                // The restore file lives in the root backup directory
                File restoreFile = new File(getRootProductBkupDir(), "restore.xml");
                // Save the restore data to the backup directory
                Controller.getLog().info("Creating restore file for rollback purposes: " + restoreFile.getAbsolutePath());
                // Written after all backups succeed and before any extraction, so a later failure
                // can still be rolled back from disk.
                restore.saveRestoreData(restoreFile);
            }

            // Process the hot fix.
            processExtractions(processedArchives);

        } catch (Exception e) {
            // Any failure is wrapped, so callers see only ExtractException.
            throw new ExtractException("An error occurred processing the package during file extraction", e);
        }

    }

    /**
     * processArchive
     * 
     * @param archiveFile
     * @throws ExtractException
     */
    private ProcessedArchive processArchive(ArchiveFile archiveFile) throws ExtractException {
        ProcessedArchive processedArchive = null;
        try {
            // Resolve the sku and substitute real values
            String targetDir = Controller.getSDMHotFixProps().resolve(archiveFile.getTargetDir());

            // Get the archive file
            File archive = new File(this.sourceDir, archiveFile.getArchiveFilename());

            // Get the processed archive
            processedArchive = new ProcessedArchive(archive, targetDir);

            // Walk through the file entries to determine if the hot fix needs
            // to process them
            for (FileEntry fileEntry : archiveFile.getFileList().getFileEntry()) {
                // Determine if the file needs to install this file
                if (installFileEntry(fileEntry, targetDir)) {
                    // Only files that are missing or whose checksum differs are kept, so the
                    // backup and extraction steps touch just these.
                    processedArchive.getFileEntries().add(fileEntry);
                }
            }
        } catch (Exception e) {
            throw new ExtractException("An error occurred while processing archive: " + archiveFile.getArchiveFilename(), e);
        }
        // Never null on return; any failure before this point throws.
        return processedArchive;
    }

    /**
     * backupFiles
     * 
     * @param processedArchives
     * @throws ExtractException
     */
    private void backupFiles(List<ProcessedArchive> processedArchives) throws ExtractException {

        // Runs for every kept entry in every archive; the first failure stops the whole backup.
        try {
            // Process each archive
            for (ProcessedArchive processedArchive : processedArchives) {
                // Get the target directory
                String targetDir = processedArchive.getTargetDir();

                // Setup the backup directory as:
                // <SDMHome>/backup/<version>/<target dir relative to SDMHome>

                // Get the backup directory for this archive
                String productBkupDir = processedArchive.getProductBkupDir();

                // Process each file
                for (FileEntry fileEntry : processedArchive.getFileEntries()) {
                    // Backup the files specified in the manifest
                    backupFile(targetDir, fileEntry, productBkupDir);
                }
            }
        } catch (Exception e) {
            throw new ExtractException("An error occurred while backing up files", e);
        }
    }

    /**
     * Returns the root directory where all backup files will be found.
     * 
     * @return the root backup directory
     */
    public String getRootProductBkupDir() {
        String SDMHomeDir = Controller.getSDMHotFixProps().getProperty("SDMHome");
        // Example: SDMHome /opt/sashome/SASDeploymentManager/9.2 with version 1.1 gives
        // /opt/sashome/SASDeploymentManager/9.2/backup/1.1.
        return SDMHomeDir + File.separator + "backup" + File.separator + manifest.getVersion();
    }

    /**
     * backupFile
     * 
     * @param targetDir
     *            The target installation folder
     * @param fileEntry
     *            A file from the manifest.xml
     * @param productBkupDir
     *            The deployment level backup folder
     * @throws ExtractException
     */
    private void backupFile(String targetDir, FileEntry fileEntry, String productBkupDir) throws ExtractException {

        try {

            // Get a File represenation of the file to backup
            File fileToBackup = new File(targetDir, fileEntry.getFileName());

            // Get the relative parent, if it exists
            String subDir = new File(fileEntry.getFileName()).getParent();

            // Get the filename
            String filename = new File(fileEntry.getFileName()).getName();

            // Create the directory; a file name without a directory part is backed up in the
            // product backup directory itself
            File backupDir = subDir == null ? new File(productBkupDir) : new File(productBkupDir, subDir);

            // If it does not exist create it
            if (!backupDir.exists()) {
                // Inform the user about the backup file
                Controller.getLog().info("Creating backup directory: " + backupDir.getAbsolutePath());

                // mkdirs returns false on failure, so this is the only signal that the directory
                // could not be created.
                if (!backupDir.mkdirs()) {
                    throw new ExtractException("Unable to create backup directory: " + backupDir.getAbsolutePath());
                }
            }

            // The entry's own subdirectory is kept under the backup directory, so files with the
            // same name do not collide.
            File backupFile = new File(backupDir.getAbsolutePath(), filename);

            // Only perform the backup if the file exists. If it does
            // not exist then no backup will be performed and the restore data
            // will trigger deleting the file
            if (fileToBackup.exists()) {

                // Inform the user about the backup file
                Controller.getLog().info("Backing up file: " + fileToBackup.getAbsolutePath() + " to: " + backupFile);

                try {
                    // Copy the file
                    Utils.copyFile(fileToBackup.getAbsolutePath(), backupFile.getAbsolutePath());

                    // Set the date on the backup file to match that of the
                    // target
                    File adjustedFileDate = new File(backupFile.getAbsolutePath());
                    // Keeps the original timestamp so a later restore puts it back too.
                    adjustedFileDate.setLastModified(new File(fileToBackup.getAbsolutePath()).lastModified());

                    // Get the checksum
                    String targetChecksum = Utils.getMd5(backupFile.getAbsolutePath());

                    // Record a restore entry for the backup file
                    restore.addRestoreEntry("restore", backupFile.getAbsolutePath(), fileToBackup.getAbsolutePath(), targetChecksum);
                } catch (Exception e) {
                    // A partial copy is removed so it cannot later be restored as if it were
                    // complete.
                    if (backupFile.exists()) {
                        backupFile.delete();
                    }
                    throw new ExtractException("An error occurred while backing up file: " + fileToBackup.getAbsolutePath(), e);
                }

            } else {
                // Restore the file by deleting it
                restore.addRestoreEntry("delete", fileToBackup.getAbsolutePath(), null, null);
            }

        } catch (Exception e) {
            throw new ExtractException("An error occurred backing up files.", e);
        }
    }

    /**
     * Used to keep track of the zip file and the target dir for processing and
     * backing up.
     * 
     * 
     */
    private class ProcessedArchive {
        private File archiveFile = null;
        private String targetDir = null;
        private List<FileEntry> fileEntries = new ArrayList<FileEntry>();

        public ProcessedArchive(File archiveFile, String targetDir) {
            this.archiveFile = archiveFile;
            this.targetDir = targetDir;
        }

        public String getTargetDir() {
            return targetDir;
        }

        public List<FileEntry> getFileEntries() {
            return fileEntries;
        }

        public String getProductBkupDir() {
            String SDMHomeDir = Controller.getSDMHotFixProps().getProperty("SDMHome");
            // Removes the SDMHome prefix to get a relative part; e.g. <SDMHome>/deploywiz/x
            // becomes /deploywiz/x under the backup root. If targetDir is not under SDMHome, its
            // full path is appended.
            String relSkuDir = targetDir.replace(SDMHomeDir, "");
            return getRootProductBkupDir() + File.separator + relSkuDir;
        }

        public ZipFile getZipFile() throws ExtractException {
            ZipFile zipFile = null;
            try {
                // Opened per call and never closed here.
                zipFile = new ZipFile(archiveFile);
            } catch (Exception e) {
                throw new ExtractException("Error loading hot fix package file: " + archiveFile.getAbsolutePath(), e);
            }
            return zipFile;
        }
    }

    /**
     * processExtractions
     * 
     * @param processedArchives
     * @throws ExtractException
     */
    private void processExtractions(List<ProcessedArchive> processedArchives) throws ExtractException {

        try {

            // File In Question
            File targetFile = null;

            // Process each archive - looping over the target directories
            for (ProcessedArchive processedArchive : processedArchives) {
                // Get the target directory
                String targetDir = processedArchive.getTargetDir();
                // Get the zip file
                ZipFile zipFile = processedArchive.getZipFile();
                try {
                // For each target dir process the files to extract
                for (FileEntry fileEntry : processedArchive.getFileEntries()) {

                    // Filename
                    String filename = fileEntry.getFileName();

                    // Setup a File for just this file
                    File fileToExtract = new File(filename);

                    // Set the target file
                    targetFile = new File(targetDir, filename);

                    // Set the targetFile path
                    String targetFilePath = targetFile.getAbsolutePath();

                    // Get the checksum of the source file
                    String sourceChecksum = fileEntry.getChecksum();

                    // Inform the user
                    Controller.getLog().info("Extracting: " + filename + " to: " + targetDir);

                    // Extract the file from the zip
                    File outputFile = Utils.extractFileFromZip(zipFile, fileToExtract, targetDir);

                    // If the file was null log an error and fail the extraction
                    if (outputFile == null) {
                        Controller.getLog().error("There was an error extracting file: " + fileToExtract + " from zip: " + zipFile.getName() + " to: " + targetDir);
                        // A missing output file makes the whole extraction fail, which leads
                        // Controller to roll back.
                        throw new ExtractException("There was an error extracting file: " + fileToExtract + " from zip: " + zipFile.getName() + " to: " + targetDir);
                    }

                    // Get the checksum of the target install
                    String targetChecksum = Utils.getMd5(targetFilePath);

                    // Verify the target file's checksum matches the source
                    // file's checksum
                    if (!sourceChecksum.equals(targetChecksum)) {
                        // A checksum mismatch makes the whole extraction fail, which leads
                        // Controller to roll back.
                        throw new ExtractException("The file " + targetFile.getAbsolutePath() + " did not install correctly: the checksum of the source does not match the target");
                    }
                }
                } finally {
                    zipFile.close();
                }
            }
        } catch (Exception e) {
            throw new ExtractException("An error occurred extracting files", e);
        }
    }

    /**
     * Determine if the specified fileEntry should be installed
     * 
     * @param fileEntry
     *            The fileEntry tag in the xml
     * @param targetDir
     *            The installation targetDir, where the file will be placed
     * @return true if the file should be installed
     * @throws ExtractException
     */
    private boolean installFileEntry(FileEntry fileEntry, String targetDir) throws ExtractException {

        boolean processFile = true;

        // The filename
        String filename = fileEntry.getFileName();

        // The target file
        File targetFile = new File(targetDir, filename);

        // The target file path
        String targetFilePath = targetFile.getAbsolutePath();

        Controller.getLog().info("Target file: " + targetFilePath);

        try {

            // Get the source file checksum
            String sourceChecksum = fileEntry.getChecksum();
            // Stays empty when the target file is missing.
            String targetChecksum = "";

            Controller.getLog().info("Checksum of source file to install " + filename + ": " + sourceChecksum);

            // If the target file already exists compare the checksums
            // to see if it it needs to be installed
            if (targetFile.exists()) {

                // Get the checksum of the installed file
                targetChecksum = Utils.getMd5(targetFilePath);

                Controller.getLog().info("Checksum of installed target file " + targetFilePath + ": " + targetChecksum);

                // The source checksum comes from the manifest; a null value would throw here and
                // become an ExtractException.
                if (sourceChecksum.equals(targetChecksum)) {
                    Controller.getLog().info("Skipping " + targetFilePath + " as the file is already installed");
                    processFile = false;
                }

            } else {
                // Default to install
                Controller.getLog().info(targetFilePath + " is a new file");
            }

        } catch (Exception e) {
            throw new ExtractException("An error occurred while determing if " + targetFilePath + " should be installed", e);
        }

        // True unless the installed file already matches the manifest checksum.
        return processFile;

    }

    /**
     * rollBack
     * 
     * @throws ExtractException
     */
    public void rollBack() throws ExtractException {
        // Replays only the entries recorded by backupFile in this instance.
        rollBack(restore);
    }

    /**
     * Rolls back files based upoon the restore data
     * 
     * @param restore
     * @throws ExtractException
     */
    public void rollBack(Restore restore) throws ExtractException {

        Controller.getLog().info("Restoring files");

        try {

            // Entries are processed in the order they were recorded; the first failure stops any
            // further restores.
            for (com.ralnoro.tools.installs.hotfix.sdm.restore.schema.gen.FileEntry fileEntry : restore.getRestoreEntries()) {

                // Only "restore" and "delete" actions are handled; any other action is silently
                // skipped.
                if (fileEntry.getAction().equals("restore")) {

                    // Become the backup file
                    String sourceFile = fileEntry.getSource();

                    // Become the target file
                    String targetFile = fileEntry.getTarget();

                    Controller.getLog().info("Restoring: " + sourceFile + " to: " + targetFile);

                    // Copy the backup file to its destination
                    Utils.copyFile(sourceFile, targetFile);

                    // Set the date on the target file to match that of the
                    // backup
                    File adjustedFileDate = new File(targetFile);
                    // Gives the restored file back the timestamp saved with the backup copy.
                    adjustedFileDate.setLastModified(new File(sourceFile).lastModified());

                } else if (fileEntry.getAction().equals("delete")) {

                    String sourceFile = fileEntry.getSource();
                    File fileToDel = new File(sourceFile);

                    if (fileToDel.exists()) {
                        Controller.getLog().info("Deleting the file: " + sourceFile);
                        // The result of delete is not checked, so a failed delete is not reported.
                        fileToDel.delete();
                    } else {
                        Controller.getLog().info("Skipping file delete action as the file does not exist: " + sourceFile);
                    }
                }
            }
        } catch (Exception e) {
            throw new ExtractException("Error restoring a file.", e);
        }
    }
}
