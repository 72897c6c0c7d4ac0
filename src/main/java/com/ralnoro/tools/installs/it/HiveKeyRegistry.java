package com.ralnoro.tools.installs.it;

import java.util.Set;

/**
 * Abstracts the storing of registry key/value pairs.
 */
public interface HiveKeyRegistry {
    /**
     * Tells the registry where to put the uninstall log.
     * @param scriptlessUninstallLogPath file system path to be used to store
     * the log
     * @param basename name of the uninstall log file, which will be prefixed
     * with an appropriate hive name and postfixed with the appropriate file
     * extension
     */
    void setUninstallLog(String scriptlessUninstallLogPath,
    		String basename);
    
    /**
     * tells the registry how many version of the registry to open.  Should be
     * the number of bits of the Java application (32 or 64)
     * @param bitmode number of bits to specify
     */
    void setBitMode(int bitmode);
    
    /**
     * specifies that the registry should look into the .NET redirected areas
     * @param is32Bit TRUE to use the .NET 32 key, FALSE to use the .NET 64 key
     */
    boolean setRegistryReflection(boolean is32Bit);
    /**
     * Logs the key tree at the given key.
     */
	boolean logKeyTree(int predefKey, String key);
	
	/**
	 * Deletes a key tree and logs it to an uninstall file
	 */
	boolean delKeyTree(int predefKey, String key);

	/**
     * Creates a new key in the registry
     * @param predefKey hive in which the key should be created; valid values
     * are LOCAL_MACHINE and CURRENT_USER
     * @param keyname name of the key to create
     * @return TRUE if the key was successfully created
     */
    boolean createKey(int predefKey, String keyname);
    
    /**
     * Creates a new key in the registry task for stateful contexts (such as
     * rollback). Logs in a way that the reverse order of this string will
     * delete the key properly
     * @param predefKey hive in which the key should be created: valid values
     * are LOCAL_MACHINE and CURRENT_USER
     * @param key keyname of the key to be created
     * @param allowedToLog whether the key should be logged for uninstall
     * @return TRUE if the key was successful created
     */
    boolean createKey(int predefKey, String key, boolean allowedToLog);
    
    /**
     * checks to see if key exists
     * @param predefKey hive in which the key should be checked: valid values
     * are LOCAL_MACHINE and CURRENT_USER
     * @param key keyname of the key to be created
     * @return TRUE if the key exists
     */
    boolean keyExists(int predefKey, String key);
    
    /**
     * checks to see if the key exists and deletes it
     * @param predefKey hive in which the key should be deleted: valid values
     * are LOCAL_MACHINE and CURRENT_USER
     * @param key keyname of the key to be deleted
     * @return TRUE if the key was successfully deleted
     */
    boolean deleteKey(int predefKey, String key);
    
    /**
     * checks to see if a key has children
     * @param predefKey hive in which the key should be checked: valid values
     * are LOCAL_MACHINE and CURRENT_USER
     * @param key keyname of the key to be checked
     * @return whether the key at the given path has subkeys
     */
    boolean childKeyExist(int predefKey, String key);
    
    /**
     * Samples the key and all its sub-keys and stores them in a collection.
     * @param predefKey hive in which the key is defined: valid values are
     * LOCAL_MACHINE and CURRENT_USER
     * @param key keyname given to the root whose values are to be returned
     * @return a collection of keys
     */
    Set<String> getKeyTree(int predefKey, String key);
    
    /**
     * Removes a single value from a given registry key.
     * @param predefKey hive in which this the key is defined: valid values
     * are LOCAL_MACHINE and CURRENT_USER
     * @param key keyname given to the parent of the value to be deleted
     * @param valueName name of the value to be deleted
     * @return TRUE if the value was successfully deleted
     */
    boolean deleteValue(int predefKey, String key, String valueName);
    
    /**
     * Sets string values in the registry
     * @param predefKey hive in which this key should exist
     * @param key keyname of the key in which the value is set
     * @param valueName name of the value whose data needs to be set
     * @param data what the value should be set to
     * @param valueType REG_EXPANDED_SZ, REG_DWORD, REG_SZ
     * @return TRUE if the value is successfully set
     */
    boolean setValue(int predefKey, String key, String valueName,
    		String data, int valueType);
    
    /**
     * Returns the string value of the data in a given registry key value.
     * @param predefKey hive in which this key is defined: valid values are
     * LOCAL_MACHINE and CURRENT_USER
     * @param key keyname of the key whose value is to be retrieved
     * @param valueName name of the value whose data needs to be returned
     * @return the value of the key value in string form
     */
    String getValue(int predefKey, String key, String valueName);
    
    /**
     * Returns the expanded string value type of an item in the registry
     * @param predefKey hive in which this key is defined: valid values are
     * LOCAL_MACHINE and CURRENT_USER
     * @param key keyname of the key to be checked
     * @param valueName name of the value whose type is to be returned
     * @return integer code indicating the type of value
     */
    int getValueType(int predefKey, String key, String valueName);
    
    /**
     * Returns an array of strings containing the names of the children of a
     * given key
     * @param predefKey hive in which this key is defined: valid values are
     * LOCAL_MACHINE, CLASSES_ROOT, USERS, CURRENT_USER
     * @param key keyname of the key whose children are to be enumerated.  Pass
     * an empty string for the root of the hive
     * @return the names of the children
     */
    String[] getChildrenForKey(int predefKey, String key);
    
    /**
     * Deletes the registry keys corresponding to this installation if the
     * uninstall record for this installation doesn't indicate that the key
     * previously existed.
     * 
     * This is intended for the uninstaller.
     */
	void uninstallRegistryKeys();
	
	/**
	 * this gets called in the rollback
	 */
	void rollbackRegistryKeys();
	
	/*
	 * run this method in order to flush out the uninstall tasks to a file
	 */
	void writeUninstallData();
	
}
