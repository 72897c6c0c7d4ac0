package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

/**
 * Stand-in for the wizard host (com.installshield): the Windows system service ("win32Service").
 */
public interface Win32Service {

    /** The short (8.3) form of an existing path. */
    String getShortPath(String path) throws ServiceException;
}
