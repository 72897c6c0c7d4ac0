package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

/**
 * Stand-in for the wizard host (com.installshield): the file service ("fileService").
 */
public interface FileService {

    /** getDirectoryList type: the subdirectories only. */
    int DIRECTORIES = 1;

    boolean fileExists(String name) throws ServiceException;

    boolean isDirectory(String name) throws ServiceException;

    /** Names (not paths) of the entries of a directory; type DIRECTORIES gives subdirectories only. */
    String[] getDirectoryList(String directory, int type) throws ServiceException;

    void validateFileName(String name) throws ServiceException;

    boolean isDirectoryWritable(String directory) throws ServiceException;

    /** The parent directory, or null at the root. */
    String getParent(String name) throws ServiceException;

    /** Creates the directory and any missing parents. */
    void createDirectory(String directory) throws ServiceException;

    /** Deletes an empty directory. */
    void deleteDirectory(String directory) throws ServiceException;

    /**
     * Deletes a directory. With onlyIfEmpty a directory that has entries is kept (a failure);
     * otherwise its files go, and its subdirectories too when recursive.
     */
    void deleteDirectory(String directory, boolean onlyIfEmpty, boolean recursive) throws ServiceException;

    void deleteFile(String name) throws ServiceException;

    void copyFile(String source, String destination, boolean overwrite) throws ServiceException;

    void copyDirectory(String source, String destination, boolean recursive, boolean keepDates)
            throws ServiceException;
}
