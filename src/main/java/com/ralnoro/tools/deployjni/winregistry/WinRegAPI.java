package com.ralnoro.tools.deployjni.winregistry;

import com.ralnoro.tools.deployjni.Utilities;

import java.util.HashMap;

/**
 * Windows registry access. The public static wrappers call the native registry functions of the
 * libSASWin*.dll libraries (the same ones SASWinAPI loads, see libNames) only on Windows, once the
 * caller has loaded the library with JNIUtils.libraryLoaded; elsewhere they return null, false or 0,
 * as a key or value that is not there.
 * <p>
 * Hives: 1 HKEY_CLASSES_ROOT, 2 HKEY_CURRENT_CONFIG, 4 HKEY_CURRENT_USER, 8 HKEY_LOCAL_MACHINE,
 * 16 HKEY_USERS. Value types written: 109 REG_SZ, 104 REG_EXPAND_SZ, 101 REG_DWORD. Value types read
 * back are the registry's own codes (0 REG_NONE ... 8 REG_RESOURCE_LIST).
 */
public class WinRegAPI
{
    /**
     * Libraries to load for each architecture
     */
    static public HashMap<String, String> libNames = new HashMap<String, String>();
    static
    {
      libNames.put("win" , "libSASWinW32.dll");
      libNames.put("w64", "libSASWinW64.dll");
      libNames.put("wx6", "libSASWinWX6.dll");
    }

    /** registry view: the process's own view, the 32 bit view, the 64 bit view */
    private static final int VIEW_DEFAULT = 0;
    private static final int VIEW_32 = 32;
    private static final int VIEW_64 = 64;

    private static boolean onWindows()
    {
        return Utilities.getOS() == Utilities.OS_WINDOWS;
    }

    // native registry functions; view is one of the VIEW_* values
    private static native String RegGetString(int hive, String key, String name, int view);
    private static native int RegGetDword(int hive, String key, String name, int view);
    private static native long RegGetType(int hive, String key, String name, int view);
    private static native boolean RegKeyExists(int hive, String key, int view);
    private static native String[] RegEnumKeys(int hive, String key, int view);
    private static native String[] RegEnumValues(int hive, String key, int view);
    private static native boolean RegSetString(int hive, String key, String name, String data, int type, int view);
    private static native boolean RegSetDword(int hive, String key, String name, int data, int type, int view);
    private static native boolean RegCreateKey(int hive, String key, int view);
    private static native boolean RegDeleteKey(int hive, String key, int view);
    private static native boolean RegDeleteValue(int hive, String key, String name, int view);
    private static native boolean RegDeleteTree(int hive, String key, int view);

    /**
     * @return the string data of the value, null if it is not there or not on Windows
     */
    public static String getWindowsRegistryValue(int hive, String key, String name)
    {
        return onWindows() ? RegGetString(hive, key, name, VIEW_DEFAULT) : null;
    }

    public static String getWinRegValue32(int hive, String key, String name)
    {
        return onWindows() ? RegGetString(hive, key, name, VIEW_32) : null;
    }

    /** reads the 64 bit view, also from a 32 bit process under WOW64 */
    public static String getWinRegValueWow64(int hive, String key, String name)
    {
        return onWindows() ? RegGetString(hive, key, name, VIEW_64) : null;
    }

    /**
     * @return the DWORD data of the value, 0 if not on Windows
     */
    public static int getWinRegDwordValue(int hive, String key, String name)
    {
        return onWindows() ? RegGetDword(hive, key, name, VIEW_DEFAULT) : 0;
    }

    public static int getWinRegDwordValue32(int hive, String key, String name)
    {
        return onWindows() ? RegGetDword(hive, key, name, VIEW_32) : 0;
    }

    /**
     * @return the registry type code of the value, null if it is not there or not on Windows
     */
    public static Long getWinRegType32(int hive, String key, String name)
    {
        return getWinRegType(hive, key, name, VIEW_32);
    }

    public static Long getWinRegType64(int hive, String key, String name)
    {
        return getWinRegType(hive, key, name, VIEW_64);
    }

    private static Long getWinRegType(int hive, String key, String name, int view)
    {
        if (!onWindows()) {
            return null;
        }
        long type = RegGetType(hive, key, name, view);
        // the native side gives -1 for a value that is not there
        return type < 0 ? null : Long.valueOf(type);
    }

    public static boolean isWindowsRegistryKey32(int hive, String key)
    {
        return onWindows() && RegKeyExists(hive, key, VIEW_32);
    }

    public static boolean isWindowsRegistryKey64(int hive, String key)
    {
        return onWindows() && RegKeyExists(hive, key, VIEW_64);
    }

    /**
     * @return the names of the subkeys, null if the key is not there or not on Windows
     */
    public static String[] childrenForKey32(int hive, String key)
    {
        return onWindows() ? RegEnumKeys(hive, key, VIEW_32) : null;
    }

    public static String[] childrenForKey64(int hive, String key)
    {
        return onWindows() ? RegEnumKeys(hive, key, VIEW_64) : null;
    }

    /**
     * @param is64 true for the 64 bit view, false for the 32 bit view
     * @return the names of the key's values, null if the key is not there or not on Windows
     */
    public static String[] valuesForKey(int hive, String key, boolean is64)
    {
        return onWindows() ? RegEnumValues(hive, key, is64 ? VIEW_64 : VIEW_32) : null;
    }

    /**
     * Writes a REG_SZ (109) or REG_EXPAND_SZ (104) value, creating the key when needed.
     */
    public static boolean SetRegValue(int hive, String key, String name, String data, int type)
    {
        return onWindows() && RegSetString(hive, key, name, data, type, VIEW_DEFAULT);
    }

    public static boolean SetRegValue32(int hive, String key, String name, String data, int type)
    {
        return onWindows() && RegSetString(hive, key, name, data, type, VIEW_32);
    }

    /**
     * Writes a REG_DWORD (101) value, creating the key when needed.
     */
    public static boolean SetRegDwordValue(int hive, String key, String name, int data, int type)
    {
        return onWindows() && RegSetDword(hive, key, name, data, type, VIEW_DEFAULT);
    }

    public static boolean SetRegDwordValue32(int hive, String key, String name, int data, int type)
    {
        return onWindows() && RegSetDword(hive, key, name, data, type, VIEW_32);
    }

    public static boolean CreateRegKey(int hive, String key)
    {
        return onWindows() && RegCreateKey(hive, key, VIEW_DEFAULT);
    }

    public static boolean CreateRegKey32(int hive, String key)
    {
        return onWindows() && RegCreateKey(hive, key, VIEW_32);
    }

    /**
     * Deletes a key that has no subkeys.
     */
    public static boolean DelRegKey(int hive, String key)
    {
        return onWindows() && RegDeleteKey(hive, key, VIEW_DEFAULT);
    }

    /** deletes the key in the 32 bit view (Wow6432Node) */
    public static boolean DelRegKeyWow6432(int hive, String key)
    {
        return onWindows() && RegDeleteKey(hive, key, VIEW_32);
    }

    public static boolean DelRegKeyValue(int hive, String key, String name)
    {
        return onWindows() && RegDeleteValue(hive, key, name, VIEW_DEFAULT);
    }

    public static boolean DelRegKeyValue64(int hive, String key, String name)
    {
        return onWindows() && RegDeleteValue(hive, key, name, VIEW_64);
    }

    /**
     * Deletes a key with all its subkeys and values.
     */
    public static boolean DelRegTree(int hive, String key)
    {
        return onWindows() && RegDeleteTree(hive, key, VIEW_DEFAULT);
    }

    /**
     * @param is64 true for the 64 bit view, false for the 32 bit view
     */
    public static boolean DelRegTree(int hive, String key, boolean is64)
    {
        return onWindows() && RegDeleteTree(hive, key, is64 ? VIEW_64 : VIEW_32);
    }
}
