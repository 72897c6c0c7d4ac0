package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;
import com.ralnoro.tools.installs.it.schema.SchemaUtils;
import com.ralnoro.tools.installs.it.schema.uninstall.EditWindowsRegistry;
import com.ralnoro.tools.installs.it.schema.uninstall.Uninstallregistrydata;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import org.apache.log4j.Logger;

/**
 * Class to support installing keys to the windows registry. Its has an uninstall
 * log that meant to persist across multiple tasks and is created using the
 * HiveKeyRegistry interface.
 */

public class WindowsRegistry implements HiveKeyRegistry {

    /** SASController reference. */
    private SASController _sasController = null;

    // logger
    private final Logger log = Logger.getLogger(getClass().getName());

    /** This mode indicates the current bit mode */
    private int _mode = 0;

    public static final int mode32 = 32;
    public static final int mode64 = 64;

    // registry root keys.
    public static final int HKEY_CLASSES_ROOT = 1;
    public static final int HKEY_LOCAL_MACHINE = 8;
    public static final int HKEY_USERS = 16;
    public static final int HKEY_CURRENT_USER = 4;
    public static final int HKEY_CURRENT_CONFIG = 2;

    // registry value types
    public static final int REG_NONE = 107;
    public static final int REG_SZ = 109;
    public static final int REG_EXPAND_SZ = 104;
    public static final int REG_BINARY = 100;
    public static final int REG_DWORD = 101;
    public static final int REG_DWORD_LITTLE_ENDIAN = 102;
    public static final int REG_DWORD_BIG_ENDIAN = 103;
    public static final int REG_LINK = 105;
    public static final int REG_MULTI_SZ = 106;
    public static final int REG_RESOURCE_LIST = 108;

    /** These are the keys that need to be tracked for uninstallation. */
    private final Map<String, EditWindowsRegistry> _keysToUninstall = new LinkedHashMap<String, EditWindowsRegistry>();

    /** used for building the key trees */
    private final Set<String> _childKeys = new HashSet<String>();

    // mapping between registry types ("REG_SZ") and their int values.
    private static Map<String, Integer> _stringToType = null;

    // mapping between registry int vales and their string values ("REG_SZ")
    private static Map<Integer, String> _typeToString = null;

    /** used to store uninstall data */
    private File _uninstallLog = null;

    /** metadata directory for the current task */
    private String _metadataDirectory = null;

    // uninstall action names.
    public static final String ADD_KEY = "addKey";
    public static final String ADD_KEY32 = "addKey32";
    public static final String LOG_KEY_TREE = "logKeyTree";
    public static final String DEL_KEY_TREE = "delKeyTree";
    public static final String REMOVE_KEY = "removeKey";
    public static final String REMOVE_KEY32 = "removeKey32";
    public static final String SET_VALUE = "setValue";
    public static final String SET_VALUE32 = "setValue32";
    public static final String IMPORT = "import";
    public static final String REMOVE_VALUE = "removeValue";
    public static final String REMOVE_VALUE32 = "removeValue32";

    /**
     * Creates the registry helper; fails if the registry JNI library is not loaded.
     */
    public WindowsRegistry()
    {
        _sasController = Controller._defaultController.getSASController();

        if(!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, WinRegAPI.libNames)) {
            String missingLib = JNIUtils.getJniLib(WinRegAPI.libNames);
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null, _sasController.getBundle().messageString("Controller.MissingJNILib", missingLib),
                    "Unable to load library:  " + missingLib, null);
        }

        setDefaultBitMode();
    }

    protected void setDefaultBitMode() {
        // 32-bit on "win", 64-bit otherwise.
        if(TaskHelper.getOS_Suffix().equals("win")) {
            _mode = mode32;
        } else {
            _mode = mode64;
        }
    }

    /**
     * Sets the file where the uninstall data is logged for the current task. TaskName is used to name the metadata file.
     *
     * @param metadataDirectory  -- Path to metadata directory for the current mtask.
     * @param taskName -- name of current task.
     */
    @Override
    public void setUninstallLog(String metadataDirectory, String taskName) {
        _uninstallLog = new File(Utils.joinPath(metadataDirectory, "win_registry_" + taskName + ".xml"));
        _metadataDirectory = metadataDirectory;

        log.info("Windows Registry uninstall log: " + _uninstallLog.getAbsolutePath());

        // If a prior file is there, read it in.
        loadUninstallData();
    }

    /**
     * Retrieves the File object which represents the log file used for
     * uninstalling the Windows Registry.
     *
     * @return the default log file object.
     */
    protected File getUninstallLog() { return _uninstallLog; }

    /**
     * Retrieves the directory for saving metadata for the current task.
     *
     * @return the metadata directory for the current tasks.
     */
    protected String getMetadataDirectory() { return _metadataDirectory; }

    /**
     * This method will change the target for future registry operations.
     *
     * @param mode                               -- either mode32 or mode64.
     */
    @Override
    public void setBitMode(int mode) {
        // Always 32-bit on "win"; otherwise the requested mode.
        if(TaskHelper.getOS_Suffix().equals("win")) {
            _mode = mode32;
        } else {
            _mode = mode;
        }

        log.info("bit mode set to: " + _mode);
    }

    /**
     *  This method either enables or disables registry reflection
     *
     * @param state            -- true to enable reflection
     */
    @Override
    public boolean setRegistryReflection(boolean state) {
        // Always reports failure and changes nothing.
        log.warn("registry reflection API has not been implemented");
        return false;
    }

    /**
     * If this key does not exist yet, log it so that its tree is deleted on uninstall.
     *
     * @param hive                                       -- hive to interrogate.
     * @param key                                        -- key of interest.
     */
    @Override
    public boolean logKeyTree(int hive, String key) {
        // Only a key that is new to this install is logged, so a tree that was there before is
        // never deleted on uninstall.
        if(!keyExists(hive, key)) {
            logKey(hive, key, DEL_KEY_TREE);
        }
        return true;
    }

    /**
     * Delete this key (tree) from the register for the current bit level.
     *
     * @param hive                                       -- hive to interrogate.
     * @param key                                        -- key of interest.
     */
    @Override
    public boolean delKeyTree(int hive, String key) {
        boolean result = true;

        // A missing tree counts as success.
        if(true == keyExists(hive, key))
        {
            result = WinRegAPI.DelRegTree(hive, key);
        }

        if(result)
        {
            log.info("registry key tree does not exist or was successfully deleted: " + determineKeyWithHive(hive, key));
        }
        else
        {
            log.warn("could not delete registry key tree: " + determineKeyWithHive(hive, key));
        }

        return result;
    }

    @Override
    public boolean createKey(int hive, String key) {
        return createKey(hive, key, true);
    }

    /**
     * Create this key (tree) in the registry.
     *
     * @param hive                                       -- hive to interrogate.
     * @param key                                        -- key of interest.
     */
    @Override
    public boolean createKey(int hive, String key, boolean writeToLog) {
        String parentKey = "";

        if(!validateRegistryArgs(hive, key)) {
            log.warn("arguments for createKey are not valid: hive: "  + hive + " key: " + key);
            return false;
        }

        boolean result = false;

        // create each segment in turn, starting from the top.
        if(key.contains("\\")) {
            String[] keysToCreate = key.split("\\\\");
            for(int i=0; i<keysToCreate.length; i++) {
                if(!keysToCreate[i].equals("")) {
                    if(parentKey.equals(""))
                    {
                        parentKey = keysToCreate[i];
                    }
                    else
                    {
                        parentKey = Utils.joinPath(parentKey, keysToCreate[i]);
                    }
                    result = createEachKey(hive, parentKey, writeToLog);
                    // Stops at the first segment that fails, leaving the earlier segments in
                    // place.
                    if(!result) { return result; } // break out if any segment fails.
                }
            }

        } else {
            result = createEachKey(hive, key, writeToLog);
        }

        return result;
    }

    /**
     * Used for processing key segments
     */
    protected boolean createEachKey(int hive, String key, boolean writeToLog) {
        // key did not previously exist, so create it and register it.
        boolean result = false;
        String uninstallAction = "";

        if(!keyExists(hive, key))
        {
            // "win" or 64-bit mode uses the default registry view; only 32-bit mode on other
            // platforms uses the 32-bit calls, and their undo action carries the "32" suffix.
            if(TaskHelper.getOS_Suffix().equals("win") || _mode == mode64) {
                result = WinRegAPI.CreateRegKey(hive, key);
                uninstallAction = REMOVE_KEY;
            } else {
                result = WinRegAPI.CreateRegKey32(hive, key);
                uninstallAction = REMOVE_KEY32;
            }

            if(result && writeToLog) {
                logKey(hive, key, uninstallAction);
            }

            if(result) {
                log.info("registry key successfully created: " + determineKeyWithHive(hive, key));
            } else {
                log.warn("could not create registry key: " + determineKeyWithHive(hive, key));
            }
        } else {
            // A key that already exists counts as success and is not logged, so uninstall never
            // removes keys that were there before.
            result = true;
        }

        return result;
    }

    /**
     * Test for the existence of the specified key in the specified hive.
     *
     * @param hive  -- hive id
     * @param key   -- registry key to validate
     * @return true if Registry key exists, false if it does not exist.
     */
    @Override
    public boolean keyExists(int hive, String key) {
        if(!validateRegistryArgs(hive, key)) {
            log.warn("arguments for keyExists are not valid: hive: "  + hive + " key: " + key);
            return false;
        }

        if(_mode == mode32) {
            return WinRegAPI.isWindowsRegistryKey32(hive, key);
        } else {
            return WinRegAPI.isWindowsRegistryKey64(hive, key);
        }
    }

    @Override
    public boolean deleteKey(int hive, String key) {
        return deleteKey(hive, key, true);
    }

    /**
     * Deletes this hive's key for the current mode.
     *
     * @param hive                                       -- hive to interrogate.
     * @param key        -- Name of key to delete
     */
    protected boolean deleteKey(int hive, String key, boolean writeToLog) {
        if(!validateRegistryArgs(hive, key)) {
            log.warn("arguments for deleteKey are not valid: hive: "  + hive + " key: " + key);
            return false;
        }

        boolean result = false;
        String uninstallAction = "";

        if(true == keyExists(hive, key)) {

            // The undo action re-creates the deleted key. Only the key is logged, not its values.
            if(TaskHelper.getOS_Suffix().equals("win") || _mode == mode64) {
                uninstallAction = ADD_KEY;
                result = WinRegAPI.DelRegKey(hive, key);
            } else {
                uninstallAction = ADD_KEY32;
                result = WinRegAPI.DelRegKeyWow6432(hive, key);
            }

            if(result && writeToLog) {
                logKey(hive, key, uninstallAction);
            }

        } else {
            // A key that is already missing counts as a successful delete.
            result = true;
        }

        if(result)
        {
            log.info("registry key does not exist or successfully deleted: " + determineKeyWithHive(hive, key));
        }
        else
        {
            log.warn("could not delete registry key: " + determineKeyWithHive(hive, key));
        }

        return result;
    }

    /**
     * Check for child keys.
     *
     * @param hive  -- hive id
     * @param key the parent key to check children of.
     *
     * @return true if child key exists false if child key does not exist.
     */
    @Override
    public boolean childKeyExist(int hive, String key) {
        if(!validateRegistryArgs(hive, key)) {
            log.warn("arguments for childKeyExist are not valid: hive: "  + hive + " key: " + key);
            return false;
        }

        String[] keys = getChildrenForKey(hive, key);
        if(keys.length>0) {
            return true;
        }
        return false;
    }

    /**
     * recursively build out key tree.
     */
    protected void buildKeyTree(int hive, String parentKey) {
        if(keyExists(hive, parentKey)) {
            String[] keys = getChildrenForKey(hive, parentKey);

            for(String childKey:keys) {
                // Entries are full paths that start with the hive name, while the recursion passes
                // paths without the hive.
                _childKeys.add(hiveToString(hive) + "\\" + parentKey + "\\" + childKey);
                buildKeyTree(hive, Utils.joinPath(parentKey, childKey));
            }
        }
    }

    /**
     * Used to clear out the key tree for a fresh iteration
     */
    protected void clearKeyTree() {
        _childKeys.clear();
    }

    /**
     * Gets the entire key tree for this hive/key combo
     */
    @Override
    public Set<String> getKeyTree(int hive, String key) {
        if(!validateRegistryArgs(hive, key)) {
            log.warn("arguments for getKeyTree are not valid: hive: "  + hive + " key: " + key);
            // Returns null, not an empty set, when the arguments are invalid.
            return null;
        }
        // The set is a shared field that is cleared on each call, so a set returned earlier is
        // emptied and refilled by the next call.
        clearKeyTree();
        buildKeyTree(hive, key);
        return _childKeys;
    }

    @Override
    public boolean deleteValue(int hive, String key, String name) {
        return deleteValue(hive, key, name, true);
    }

    /**
     * Delete the value with the name parameter for this key in the specified
     * hive
     *
     * @param hive  -- hive id
     * @param key       -- registry key to parse out value.
     * @param name -- name of value to delete.
     *
     * returns true if key does not exist or value is deleted, false otherwise.
     */
    protected boolean deleteValue(int hive, String key, String name, boolean writeToLog) {
        if(!validateRegistryArgs(hive, key, name)) {
            log.warn("arguments for deleteValue are not valid: hive: "  + hive + " key: " + key + " name: "    + name);
            return false;
        }

        boolean result = false;
        String uninstallAction = "";

        if(true == keyExists(hive, key)) {
            String value;
            int type;
            value = getValue(hive, key, name);
            type = getValueType(hive, key, name);

            // A missing value is treated as nothing to delete, and result stays false, so
            // this logs a failure warning.
            if(value != null) {
                // This check uses mode 32, while the other methods use mode 64, to pick the
                // default-view call.
                if(TaskHelper.getOS_Suffix().equals("win") || _mode == mode32) {
                    uninstallAction = SET_VALUE32;
                    result = WinRegAPI.DelRegKeyValue(hive, key, name);
                } else {
                    uninstallAction = SET_VALUE;
                    result = WinRegAPI.DelRegKeyValue64(hive, key, name);
                }

                if(result && writeToLog) {
                    logKey(hive, key, name, value, type, uninstallAction);
                }
            }

        } else {
            result = true;
        }

        if(result) {
            log.info("registry data does not exist or successfully deleted: " + determineKeyWithHive(hive, key) + "\\" + name);
        } else {
            log.warn("could not delete registry data: " + determineKeyWithHive(hive, key) + "\\" + name);
        }

        return result;
    }

    @Override
    public boolean setValue(int hive, String key, String name, String data, int type) {
        return setValue(hive, key, name, data, type, true);
    }

    /**
     * Sets the value of this hive for the key and value name parameter
     *
     * @param hive                                       -- hive to interrogate.
     * @param key                                        -- registry key to parse out value.
     * @param name                                       -- name of value to add to the registry.
     * @param data                                       -- data to put into the registry
     * @param type                                       -- the type of Registry Data to set (see default static classes above)
     */
    protected boolean setValue(int hive, String key, String name, String data, int type, boolean writeToLog) {
        if(!validateRegistryArgs(hive, key, name, data, type)) {
            log.warn("arguments for setValue are not valid: hive: "  + hive + " key: " + key + " name: "    + name + " data: " + data + " type: " + type);
            return false;
        }

        String existingData = null;
        int existingType = -1;
        boolean result = false;
        String uninstallSetAction = "";
        String uninstallRemoveAction = "";

        // Missing parent keys are created first and logged for removal, so uninstall drops them as
        // well.
        if(!keyExists(hive, key)) {
            createKey(hive, key);
        }

        // at this point the key should exist, double check to be sure.
        if(keyExists(hive, key)) {
            int intValue = -1;

            // -1 is the failure marker from convertToInteger, so a DWORD of -1 or "0xFFFFFFFF" is
            // checked against the data text before it is written.
            if (type == REG_DWORD) {
                intValue = convertToInteger(data);
            }

            // we check if a value previously existed before we write out new data so that we can save that data for for uninstall purposes.
            existingData = getValue(hive, key, name);
            existingType = getValueType(hive, key, name);

            try {
                if(TaskHelper.getOS_Suffix().equals("win") || _mode == mode64) {
                    uninstallSetAction = "setValue";
                    uninstallRemoveAction = "removeValue";

                    // Only REG_SZ, REG_EXPAND_SZ and REG_DWORD are written. Other types leave
                    // result false.
                    if (type == REG_SZ || type == REG_EXPAND_SZ) {
                        result = WinRegAPI.SetRegValue(hive, key, name, data, type);
                    } else if (type == REG_DWORD) {
                        result = false;
                        // A DWORD is written only when the data parsed; otherwise the set fails.
                        if(intValue != -1 || isDwordData(data)) {
                            result = WinRegAPI.SetRegDwordValue(hive, key, name, intValue, type);
                        }
                    } else {
                        log.warn("Registry data type not supported: " + type);
                    }
                } else {
                    uninstallSetAction = "setValue32";
                    uninstallRemoveAction = "removeValue32";

                    if (type == REG_SZ || type == REG_EXPAND_SZ) {
                        result = WinRegAPI.SetRegValue32(hive, key, name, data, type);
                    } else if (type == REG_DWORD) {
                        result = false;
                        if(intValue != -1 || isDwordData(data)) {
                            result = WinRegAPI.SetRegDwordValue32(hive, key, name, intValue, type);
                        }
                    } else {
                        log.warn("Registry data type not supported: " + type);
                    }
                }

                if(writeToLog && result) {
                    String logName = name;

                    // An empty value name stands for the key's default value. It is written as "@"
                    // so the log entry has a non-empty name, and loadUninstallData then reads it
                    // back as a value entry rather than a key entry.
                    if("".equals(logName)) {
                        logName = "@";
                    }

                    // No earlier value means uninstall should remove the new one; otherwise
                    // uninstall restores the earlier data and type.
                    if(existingData == null) {
                        logKey(hive, key, logName, data, type, uninstallRemoveAction);
                    } else {
                        logKey(hive, key, logName, existingData, existingType, uninstallSetAction);
                    }
                }

            } catch (Exception e) {
                log.error("exception occurred setting registry value for: " + determineKeyWithHive(hive, key) + "\\" + name + " data: " + data + " type: " + typeToString(type));
                log.error(e.getMessage());
                // On an exception the result found so far is returned without writing an undo
                // entry.
                return result;
            }
        } else {
            result = false;
        }

        if(result) {
            log.info("registry data set for: " + determineKeyWithHive(hive, key) + "\\" + name + " data: " + data + " type: " + typeToString(type));
        } else {
            log.warn("could not set registry data for: " + determineKeyWithHive(hive, key) + "\\" + name + " data: " + data + " type: " + typeToString(type));
        }

        return result;
    }

    /**
     * This return the value string from this hive for the key and value name parameter
     *
     * @param hive                                       -- hive to interrogate.
     * @param key                                        -- registry key to parse out value.
     * @param name                                       -- name of value to interrogate,
     * @return data  -- string data that was found in the registry key location
     */
    @Override
    public String getValue(int hive, String key, String name) {
        if(!validateRegistryArgs(hive, key, name)) {
            log.warn("arguments for getValue are not valid: hive: "  + hive + " key: " + key + " name: " + name);
            // Invalid arguments give "" here but null for a missing value. setValue treats "" as
            // existing data.
            return "";
        }

        int type = getValueType(hive, key, name);

        // REG_NONE also covers a missing key or value and any type code outside the map, so
        // callers get null for "not present".
        if (type == REG_NONE) {
            return null;
        }

        // The read must use the same registry view as the write, or the wrong copy is read.
        if(TaskHelper.getOS_Suffix().equals("win") || _mode == mode64) {
            if (type == REG_SZ
                    || type == REG_EXPAND_SZ) {
                // TODO: Handle REG_EXPAND_SZ differently since we will expand the environment variable into it's full expanded equivalent.  We may not want to do that.
                return WinRegAPI.getWindowsRegistryValue(hive, key, name);
            } else if (type == REG_DWORD) {
                // A DWORD comes back as decimal text, for example 31 gives "31", and setValue
                // accepts that form back.
                return Integer.toString(WinRegAPI.getWinRegDwordValue(hive, key, name));
            } else {
                log.warn("Registry data type not supported: " + type);
            }
        } else {
            if (type == REG_SZ
                    || type == REG_EXPAND_SZ) {
                // TODO: Handle REG_EXPAND_SZ differently since we will expand the environment variable into it's full expanded equivalent.  We may not want to do that.
                return WinRegAPI.getWinRegValue32(hive, key, name);
            } else if (type == REG_DWORD) {
                return Integer.toString(WinRegAPI.getWinRegDwordValue32(hive, key, name));
            } else {
                log.warn("Registry data type not supported: " + type);
            }
        }
        return null;
    }

    /**
     * This returns the type from this hive and key and value name parameter for
     * the current (32 or 64 bit architecture)
     *
     * @param hive   -- hive id
     * @param key	   -- registry key
     * @param name   -- name of value to interrogate.
     * @return type of registry key value (set of java constants)
     */
    @Override
    public int getValueType(int hive, String key, String name) {
        if(!validateRegistryArgs(hive, key, name)) {
            log.warn("arguments for getValueType are not valid: hive: "  + hive + " key: " + key + " name: " + name);
            // -1 marks invalid arguments and is kept apart from REG_NONE.
            return -1;
        }

        if (!keyExists(hive, key)) {
            return REG_NONE;
        }
        Long type = null;
        Map<Long, Integer> valueTypes = new HashMap<Long, Integer>();

        // These keys are the native registry type codes, mapped to this class's constants. Native
        // code 4 is REG_DWORD.
        valueTypes.put(0L, REG_NONE);
        valueTypes.put(1L, REG_SZ);
        valueTypes.put(2L, REG_EXPAND_SZ);
        valueTypes.put(3L, REG_BINARY);
        valueTypes.put(4L, REG_DWORD);
        valueTypes.put(5L, REG_DWORD_BIG_ENDIAN);
        valueTypes.put(6L, REG_LINK);
        valueTypes.put(7L, REG_MULTI_SZ);
        valueTypes.put(8L, REG_RESOURCE_LIST);

        if (_mode == mode32) {
            type = WinRegAPI.getWinRegType32(hive, key, name);
        } else {
            type = WinRegAPI.getWinRegType64(hive, key, name);
        }

        if (type != null && valueTypes.containsKey(type)) {
            return valueTypes.get(type).intValue();
        } else {
            return REG_NONE;
        }
    }

    /**
     * Retrieves an array of keys for the hive and key supplied.
     *
     * @param hive    -- hive id
     * @param key 	  -- parent key
     * @return children keys -- a complete array of all registry key children for this parent key.
     */
    @Override
    public String[] getChildrenForKey(int hive, String key) {

        String[] children = null;
        // Invalid arguments are only logged, and the native call still runs.
        if(!validateRegistryArgs(hive, key)) {
            log.warn("arguments for getChildrenForKey are not valid: hive: "  + hive + " key: " + key);
        }

        if(_mode == mode32) {
            children = WinRegAPI.childrenForKey32(hive, key);
        } else {
            children = WinRegAPI.childrenForKey64(hive, key);
        }

        // Never returns null, so callers can read length directly.
        if (children == null) {
            log.info("No children found for " + hive + "\\" + key);
            children = new String[]{};
        }

        return children;
    }

    @Override
    public void uninstallRegistryKeys() {
        log.info("processing registry uninstall log: " + getUninstallLog().getAbsolutePath());
        rollbackRegistryKeys();

        // The log file is deleted after rollback even if some entries failed.
        log.info("removing registry uninstall log: " + getUninstallLog().delete());
    }

    /**
     * Read this uninstall data file into memory.
     */
    protected void loadUninstallData() {

        if (getUninstallLog().exists()) {

            try {
                Uninstallregistrydata uninstallData = SchemaUtils.unmarshal(getUninstallLog(), Uninstallregistrydata.class);

                List<EditWindowsRegistry> registryEdits = uninstallData.getEditWindowsRegistry();

                for (EditWindowsRegistry registryEdit:registryEdits) {
                    // Entries without a name were logged by the three-argument logKey and are
                    // replayed as key actions; entries with a name are replayed as value actions.
                    if(registryEdit.getName() == null || registryEdit.getName().equals("")) {
                        logKey(stringToHive(registryEdit.getHive()), registryEdit.getKey(), registryEdit.getAction());
                    } else {
                        logKey(stringToHive(registryEdit.getHive()), registryEdit.getKey(), registryEdit.getName(),
                                registryEdit.getData(), stringToType(registryEdit.getType()), registryEdit.getAction());
                    }
                }
            } catch (JAXBException e) {
                throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
                        _sasController.getBundle().messageString("WindowsRegistry.JAXBReadError", getUninstallLog()),
                        "exception occurred while loading Windows Registry uninstall data file " + getUninstallLog(), e);
            }
        }
    }

    /**
     * Work our way in reverse through the undo hashmap and undo action against given hive tree.
     * TODO: need to keep an eye on this for 32/64 bit values. Can we request current 32/64 bit value from function?
     */
    @Override
    public void rollbackRegistryKeys() {
        boolean writeToLog = false;
        boolean result = false;
        EditWindowsRegistry keyInfo = new EditWindowsRegistry();

        // Remove hive keys in reverse order.  This way we can delete the child keys before the parent keys.
        // also reverses our (keyset'd) hash map
        Comparator<String> reverse = Collections.reverseOrder();
        // Keys are uninstall keys of the form action + hive path + name, so reverse string order
        // puts a child path ahead of its parent within the same action, letting child keys be
        // removed before their parents. It does not follow insertion order across different
        // actions.
        TreeSet<String> ss = new TreeSet<String>(reverse);
        ss.addAll(_keysToUninstall.keySet());
        Iterator<String> iterKeys = ss.iterator();

        while(iterKeys.hasNext())
        {
            // always set the default just in case the 32/64 bit status is at work.
            setDefaultBitMode();
            String uninstallKey = iterKeys.next();
            keyInfo = _keysToUninstall.get(uninstallKey);

            if(keyInfo == null)
            {
                log.warn("uninstall: key is null for " + uninstallKey);
                continue;
            }

            String action = keyInfo.getAction();
            String hive   = keyInfo.getHive();
            String key    = keyInfo.getKey();
            String name   = keyInfo.getName();
            String data   = keyInfo.getData();
            String type   = keyInfo.getType();

            // The log stores the default (unnamed) value under "@", as written by setValue, so it
            // is mapped back to the empty name before the registry call.
            if("@".equals(name)) {
                name = "";
            }

            if(ADD_KEY.equals(action) || REMOVE_KEY.equals(action) || DEL_KEY_TREE.equals(action)) {
                log.info("uninstall action: " + action + ": " + hive + "\\" + key);
            } else {
                log.info("uninstall action: " + action + ": " + hive + "\\" + key + "\\" + name + " data: " + data + " type: " + type);
            }

            if(ADD_KEY.equals(action)) {
                result = createKey(stringToHive(hive), key, writeToLog);
            } else if(ADD_KEY32.equals(action)) {
                setBitMode(mode32);
                result = createKey(stringToHive(hive), key, writeToLog);
            } else if(REMOVE_KEY.equals(action)) {
                result = deleteKey(stringToHive(hive), key, writeToLog);
            } else if(REMOVE_KEY32.equals(action)) {
                setBitMode(mode32);
                result = deleteKey(stringToHive(hive), key, writeToLog);
            } else if(SET_VALUE.equals(action)) {
                result = setValue(stringToHive(hive), key, name, data, stringToType(type), writeToLog);
            } else if(SET_VALUE32.equals(action)) {
                setBitMode(mode32);
                result = setValue(stringToHive(hive), key, name, data, stringToType(type), writeToLog);
            } else if(REMOVE_VALUE.equals(action)) {
                result = deleteValue(stringToHive(hive), key, name, writeToLog);
            } else if(REMOVE_VALUE32.equals(action)) {
                setBitMode(mode32);
                result = deleteValue(stringToHive(hive), key, name, writeToLog);
            } else if(DEL_KEY_TREE.equals(action)) {
                result = delKeyTree(stringToHive(hive), key);
            }

            if(!result) { log.warn("warnings occurred while rolling back registry keys"); }

        }
    }

    /**
     * Wrapper for logKey recieving a single 'key' item that requires no additional info.
     */
    protected void logKey(int hive, String key, String action) {
        logKey(hive, key, "", "", -1, action);
    }

    /**
     * Properly log a key/name combo for this hive, namespace and action.
     */
    protected void logKey(int hive, String key, String name, String data, int type, String action) {
        // The map key joins the action with hive, key and name, so the same key logged under two
        // different actions keeps both entries, while a repeat of the same action keeps only the
        // first entry. For a value, that first entry holds the data that was there before any
        // change.
        String uninstallKey = action.concat(determineKeyWithHiveAndName(hive, key, name));
        EditWindowsRegistry keyInfo = null;

        // Nothing is recorded until setUninstallLog has been called; before that, registry edits
        // are made but cannot be undone.
        if(getUninstallLog() != null) {
            if(!_keysToUninstall.containsKey(uninstallKey)) {
                keyInfo = new EditWindowsRegistry();
                keyInfo.setHive(hiveToString(hive));
                keyInfo.setKey(key);
                keyInfo.setName(name);
                keyInfo.setData(data);
                keyInfo.setType(typeToString(type));
                keyInfo.setAction(action);
                _keysToUninstall.put(uninstallKey, keyInfo);
            }
        }
    }

    /**
     * Determine the key within appropriate hive namespace.
     */
    public static String determineKeyWithHive(int hive, String key) {
        return Utils.joinPath(hiveToString(hive), key);
    }

    /**
     * Determine a key within namespace.
     */
    protected static String determineKeyWithHiveAndName(int hive, String key, String name) {
        return Utils.joinPath(hiveToString(hive), key, name);
    }

    /**
     * Strips the hive from a key.
     */
    public static String determineKey(String keyWithHive) {
        // Everything up to and including the first backslash is removed, for example
        // "HKEY_USERS\\a\\b" gives "a\\b". Text without a backslash comes back whole.
        return keyWithHive.substring(keyWithHive.indexOf("\\") + 1);
    }

    /**
     * Helper method to take a string representation of the hive and find its associate enum
     * @param keyWithHive  example: "HKEY_CURRENT_USER\\foobar" result: returns enum value of HKEY_CURRENT_USER
     * @return  returns the enum value of the hive object
     */
    public static int stringToHive(String keyWithHive)
    {
        // 0 means no known hive and fails validation later.
        int hive = 0;

        // Matching is by prefix, so either a bare hive name or a full path works.
        if(keyWithHive.indexOf("HKEY_CLASSES_ROOT") == 0)
        {
            hive = HKEY_CLASSES_ROOT;
        }
        else if(keyWithHive.indexOf("HKEY_LOCAL_MACHINE") == 0)
        {
            hive = HKEY_LOCAL_MACHINE;
        }
        else if(keyWithHive.indexOf("HKEY_USERS") == 0)
        {
            hive = HKEY_USERS;
        }
        else if(keyWithHive.indexOf("HKEY_CURRENT_USER") == 0)
        {
            hive = HKEY_CURRENT_USER;
        }
        else if(keyWithHive.indexOf("HKEY_CURRENT_CONFIG") == 0)
        {
            hive = HKEY_CURRENT_CONFIG;
        }
        return hive;
    }

    /**
     * Helper method to take an int representation of a hive and find its string equivalent.
     * @param hive  example: 8    result: returns "HKEY_LOCAL_MACHINE"
     * @return  returns the name of the hive, or "" if unknown
     */
    public static String hiveToString(int hive)
    {
        if(hive == HKEY_CLASSES_ROOT)
        {
            return "HKEY_CLASSES_ROOT";
        }
        else if(hive == HKEY_LOCAL_MACHINE)
        {
            return "HKEY_LOCAL_MACHINE";
        }
        else if(hive == HKEY_USERS)
        {
            return "HKEY_USERS";
        }
        else if(hive == HKEY_CURRENT_USER)
        {
            return "HKEY_CURRENT_USER";
        }
        else if(hive == HKEY_CURRENT_CONFIG)
        {
            return "HKEY_CURRENT_CONFIG";
        }
        else
        {
            return "";
        }
    }

    /**
     * Sets the registry types map for string -> int and visa versa.
     */
    private static void setTypes()
    {
        _stringToType = new HashMap<String, Integer>();
        _typeToString = new HashMap<Integer, String>();

        _stringToType.put("REG_BINARY",               REG_BINARY);
        _stringToType.put("REG_DWORD",                REG_DWORD);
        _stringToType.put("REG_DWORD_LITTLE_ENDIAN",  REG_DWORD_LITTLE_ENDIAN);
        _stringToType.put("REG_DWORD_BIG_ENDIAN",     REG_DWORD_BIG_ENDIAN);
        _stringToType.put("REG_EXPAND_SZ",            REG_EXPAND_SZ);
        _stringToType.put("REG_LINK",                 REG_LINK);
        _stringToType.put("REG_NONE",                 REG_NONE);
        _stringToType.put("REG_RESOURCE_LIST",        REG_RESOURCE_LIST);
        _stringToType.put("REG_SZ",                   REG_SZ);

        _typeToString.put(REG_BINARY,               "REG_BINARY");
        _typeToString.put(REG_DWORD,                "REG_DWORD");
        _typeToString.put(REG_DWORD_LITTLE_ENDIAN,  "REG_DWORD_LITTLE_ENDIAN");
        _typeToString.put(REG_DWORD_BIG_ENDIAN,     "REG_DWORD_BIG_ENDIAN");
        _typeToString.put(REG_EXPAND_SZ,          "REG_EXPAND_SZ");
        _typeToString.put(REG_LINK,                 "REG_LINK");
        _typeToString.put(REG_NONE,                 "REG_NONE");
        _typeToString.put(REG_RESOURCE_LIST,        "REG_RESOURCE_LIST");
        _typeToString.put(REG_SZ,                   "REG_SZ");
    }

    /**
     * This methods returns the appropriate integer value for the
     * passed in String
     *
     * @param type                                       -- the string representation of the registry type
     * @return integer value of the correct registry type
     */
    public static int stringToType(String type)
    {
        // The maps are rebuilt on every call, so both lookups always see the full table.
        setTypes();
        int result = -1;

        if(type != null && !type.equals(""))
        {
            // Throws NullPointerException for a non-empty name that is not in the map, such as
            // "REG_MULTI_SZ", because its entry is missing from setTypes.
            result = _stringToType.get(type).intValue();
        }
        return result;
    }

    /**
     * This methods returns the appropriate string value for the
     * passed in integer.
     *
     * @param type                                       -- the integer representation of the registry type
     * @return string value of the correct registry type
     */

    public static String typeToString(int type)
    {
        setTypes();
        String result = _typeToString.get(type);

        // Unknown codes, including -1, map to "". validateRegistryArgs treats that as an invalid
        // type.
        if(result == null)
        {
            result = "";
        }

        return result;
    }

    /**
     * Write out the registry keys that have been collected so that the uninstaller can find
     * them.
     */
    @Override
    public void writeUninstallData()
    {
        String uninstallKey = null;
        EditWindowsRegistry keyInfo = null;

        try {

            JAXBContext jc = JAXBContext.newInstance("com.ralnoro.tools.installs.it.schema.uninstall", getClass().getClassLoader());
            Uninstallregistrydata uninstallData = new Uninstallregistrydata();
            // Entries are written in the order they were first logged, because the map is a
            // LinkedHashMap.
            Iterator<String> iterKeys = _keysToUninstall.keySet().iterator();

            while (iterKeys.hasNext()) {
                uninstallKey = iterKeys.next();
                keyInfo = _keysToUninstall.get(uninstallKey);

                if(keyInfo == null) {
                    log.warn("uninstall: key is null for " + uninstallKey);
                    continue;
                }

                uninstallData.getEditWindowsRegistry().add(keyInfo);
            }

            Marshaller m = jc.createMarshaller();
            m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

            // marshall
            try (FileOutputStream out = new FileOutputStream(getUninstallLog().getAbsolutePath())) {
                m.marshal(uninstallData, out);
            }

        } catch (JAXBException e) {
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
                    _sasController.getBundle().messageString("WindowsRegistry.JAXBWriteError", getUninstallLog()),
                    "exception occurred while writing Windows Registry uninstall data file " + getUninstallLog(), e);
        } catch (IOException e) {
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
                    _sasController.getBundle().messageString("WindowsRegistry.JAXBWriteError", getUninstallLog()),
                    "exception occurred while writing Windows Registry uninstall data file " + getUninstallLog(), e);
        }
    }

    /**
     * Will replace text in String with accepted XML char
     *
     * @param line                                       -- string to convert
     * @return converted string
     */
    protected String handleSpecialChars(String line)
    {
        // Only the ampersand is escaped.
        line = line.replace("&", "&amp;");

        return line;
    }

    /**
     * Validate fore key.
     */
    protected boolean validateRegistryArgs(int hive, String key) {
        // Placeholder name and data with REG_NONE let the full validator check only the hive and
        // the key.
        return validateRegistryArgs(hive, key, "name", "data", REG_NONE);
    }

    /**
     * Validate for key/name.
     */
    protected boolean validateRegistryArgs(int hive, String key, String name) {
        return validateRegistryArgs(hive, key, name, "data", REG_NONE);
    }

    /**
     * More robust validation on all parameters.
     */
    protected boolean validateRegistryArgs(int hive, String key, String name, String data,
            int type) {
        // Any hive number other than the five root-key constants gives "" and fails validation.
        if("".equals(hiveToString(hive))) {
            log.warn("invalid value for hive: " + hive);
            return false;
        }
        if(key == null || "".equals(key)) {
            log.warn("invalid value for key: " + key);
            return false;
        }
        if(name == null) {
            log.warn("invalid value for name: " + name);
            return false;
        }
        // Only types listed in setTypes pass. REG_MULTI_SZ (106) has no entry, so values of that
        // type are always rejected here.
        if("".equals(typeToString(type))) {
            log.warn("invalid value for type: " + type);
            return false;
        }

        return true;
    }

    /**
     * Convert DWORD String data into its Integer representation
     */
    protected int convertToInteger(String data) {
        int value = -1;

        try {
            // Only a lowercase "0x" prefix is read as hex, for example "0x1F" gives 31. Text that
            // does not parse gives -1.
            if (data.startsWith("0x")) {
                value = Integer.parseUnsignedInt(data.substring(data.indexOf("x") + 1), 16);
            } else {
                value = Integer.parseInt(data);
            }
        } catch (Exception e) {
            value = -1;
        }
        return value;
    }

    /**
     * Tells whether the DWORD String data parses the same way convertToInteger reads it.
     */
    private boolean isDwordData(String data) {
        try {
            if (data.startsWith("0x")) {
                Integer.parseUnsignedInt(data.substring(data.indexOf("x") + 1), 16);
            } else {
                Integer.parseInt(data);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
