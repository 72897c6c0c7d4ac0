package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

/**
 * Stand-in for the wizard host (com.installshield): the Windows registry service
 * ("win32RegistryService"). Hives: 1 HKEY_CLASSES_ROOT, 2 HKEY_CURRENT_CONFIG, 3 HKEY_CURRENT_USER,
 * 4 HKEY_LOCAL_MACHINE, 5 HKEY_USERS. Key paths use backslashes.
 */
public interface Win32RegistryService {

    void createKey(int hive, String parentKey, String subKey) throws ServiceException;

    void setStringValue(int hive, String key, String name, boolean expandable, String value)
            throws ServiceException;

    String getStringValue(int hive, String key, String name, boolean expand) throws ServiceException;

    /** Deletes the key with all its values and subkeys. */
    void deleteKey(int hive, String parentKey, String subKey, boolean recurse) throws ServiceException;
}
