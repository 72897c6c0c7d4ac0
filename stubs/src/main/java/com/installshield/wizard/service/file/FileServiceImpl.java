package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wizard host (com.installshield): the file service on the local file system.
 */
public class FileServiceImpl implements FileService {

    public boolean fileExists(String name) {
        return new File(name).exists();
    }

    public boolean isDirectory(String name) {
        return new File(name).isDirectory();
    }

    public String[] getDirectoryList(String directory, int type) throws ServiceException {
        File[] entries = new File(directory).listFiles();
        if (entries == null) {
            throw new ServiceException("not a directory: " + directory);
        }
        List<String> names = new ArrayList<>();
        for (File entry : entries) {
            if (type != DIRECTORIES || entry.isDirectory()) {
                names.add(entry.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    public void validateFileName(String name) throws ServiceException {
        try {
            if (name.trim().isEmpty()) {
                throw new InvalidPathException(name, "empty name");
            }
            Paths.get(name);
        } catch (InvalidPathException e) {
            throw new ServiceException("invalid file name: " + e.getMessage());
        }
    }

    public boolean isDirectoryWritable(String directory) {
        return Files.isDirectory(Paths.get(directory)) && Files.isWritable(Paths.get(directory));
    }

    public String getParent(String name) {
        return new File(name).getAbsoluteFile().getParent();
    }

    public void createDirectory(String directory) throws ServiceException {
        File dir = new File(directory);
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new ServiceException("cannot create directory " + directory);
        }
    }

    public void deleteDirectory(String directory) throws ServiceException {
        deleteDirectory(directory, true, false);
    }

    public void deleteDirectory(String directory, boolean onlyIfEmpty, boolean recursive)
            throws ServiceException {
        File dir = new File(directory);
        File[] entries = dir.listFiles();
        if (entries == null) {
            throw new ServiceException("not a directory: " + directory);
        }
        if (onlyIfEmpty && entries.length > 0) {
            throw new ServiceException("directory not empty: " + directory);
        }
        for (File entry : entries) {
            if (!entry.isDirectory()) {
                deleteFile(entry.getPath());
            } else if (recursive) {
                deleteDirectory(entry.getPath(), false, true);
            }
        }
        if (!dir.delete()) {
            throw new ServiceException("cannot delete directory " + directory);
        }
    }

    public void deleteFile(String name) throws ServiceException {
        if (!new File(name).delete()) {
            throw new ServiceException("cannot delete file " + name);
        }
    }

    public void copyFile(String source, String destination, boolean overwrite) throws ServiceException {
        try {
            Path target = Paths.get(destination).toAbsolutePath();
            Files.createDirectories(target.getParent());
            if (overwrite) {
                Files.copy(Paths.get(source), target, StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(Paths.get(source), target);
            }
        } catch (IOException e) {
            throw new ServiceException("cannot copy " + source + " to " + destination + ": " + e, e);
        }
    }

    public void copyDirectory(String source, String destination, boolean recursive, boolean keepDates)
            throws ServiceException {
        File from = new File(source);
        File[] entries = from.listFiles();
        if (entries == null) {
            throw new ServiceException("not a directory: " + source);
        }
        createDirectory(destination);
        for (File entry : entries) {
            String target = new File(destination, entry.getName()).getPath();
            if (!entry.isDirectory()) {
                copyFile(entry.getPath(), target, true);
                if (keepDates) {
                    new File(target).setLastModified(entry.lastModified());
                }
            } else if (recursive) {
                copyDirectory(entry.getPath(), target, true, keepDates);
            }
        }
        if (keepDates) {
            new File(destination).setLastModified(from.lastModified());
        }
    }
}
