package com.ralnoro.tools.deployjni.saswin;

/**
 * Native declarations behind SASWinAPI, implemented by the Windows libraries named in
 * SASWinAPI.libNames (libSASWin*.dll). SASWinAPI calls them only on Windows, once the caller has
 * loaded the library with JNIUtils.libraryLoaded.
 */
class SASWinAPIDef
{
    static native String GetWinVerStr();

    static native String GetSasWinVersion();

    static native boolean isWow64();

    static native String getSystemDirectory();

    static native String getSysDr();

    static native int GetCPUNumWin();

    static native int GetArchitectureWin();

    static native int GetCPULevelWin();

    static native int GetCPUModelWin();

    static native int GetCPUSteppingWin();

    static native boolean registerFont(String fontPath);

    static native boolean registerEnvironmentChange();

    static native boolean unregisterFont(String fontPath);

    static native boolean MoveFileEx(String source, String destination, int flags);

    static native boolean Copy64NoRedirect(String source, String destination);

    static native boolean Delete64NoRedirect(String target);

    static native String GetShortPath(String longPath);

    static native boolean SystemShutdown();

    static native boolean IsFileWriteLocked(String path);
}
