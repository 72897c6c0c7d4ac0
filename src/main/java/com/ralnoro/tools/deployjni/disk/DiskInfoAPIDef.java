package com.ralnoro.tools.deployjni.disk;

/**
 * Native declarations behind DiskInfoAPI, implemented by the Windows libraries named in
 * DiskInfoAPI.libNames (libFileInfoWin*.dll). DiskInfoAPI calls them only on Windows, once the
 * caller has loaded the library with JNIUtils.libraryLoaded.
 */
class DiskInfoAPIDef
{
    /**
     * @param filepath fully qualified file name
     * @return the file's version resource as "major.minor.build...", null if it has none
     */
    static native String GetWinFileVersion(String filepath);
}
