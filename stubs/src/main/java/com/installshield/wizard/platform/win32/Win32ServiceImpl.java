package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

import java.io.File;

/**
 * Stand-in for the wizard host (com.installshield): this machine's file system has no short (8.3)
 * names, so an existing path is its own short form; a missing path is a failure, as on Windows.
 */
public class Win32ServiceImpl implements Win32Service {

    public String getShortPath(String path) throws ServiceException {
        if (!new File(path).exists()) {
            throw new ServiceException("path not found: " + path);
        }
        return path;
    }
}
