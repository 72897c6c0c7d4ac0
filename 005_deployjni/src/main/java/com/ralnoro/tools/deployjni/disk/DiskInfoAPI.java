package com.ralnoro.tools.deployjni.disk;

import com.ralnoro.tools.deployjni.Utilities;

import java.io.File;
import java.util.HashMap;

/**
 * Java-side wrapper for native disk and file calls. libNames maps platform suffixes to the library
 * name for JNIUtils.libraryLoaded; no ALX entry exists, so that platform resolves to null.
 */
public class DiskInfoAPI {
	public static String JNI_LIBRARY_PATH = System.getProperty("user.dir");
	public static HashMap<String, String> libNames = new HashMap<String, String>();
	static {
		libNames.put(Utilities.OS_SUFFIX_WIN, "libFileInfoWinW32.dll");
		libNames.put(Utilities.OS_SUFFIX_W64, "libFileInfoWinW64.dll");
		libNames.put(Utilities.OS_SUFFIX_WX6, "libFileInfoWinWX6.dll");
		libNames.put(Utilities.OS_SUFFIX_LAX, "libFileInfoLAX.so");
		libNames.put(Utilities.OS_SUFFIX_LNX, "libFileInfoLNX.so");
		libNames.put(Utilities.OS_SUFFIX_S64, "libFileInfoUnixS64.so");
		libNames.put(Utilities.OS_SUFFIX_SAX, "libFileInfoUnixSAX.so");
		libNames.put(Utilities.OS_SUFFIX_H6I, "libFileInfoUnixH6I.so");
		libNames.put(Utilities.OS_SUFFIX_H64, "libFileInfoUnixH64.sl");
		libNames.put(Utilities.OS_SUFFIX_R64, "libFileInfoUnixR64.so");
		libNames.put(Utilities.OS_SUFFIX_VMI, "libvmisysinfo.exe"); // weird suffix is correct
		libNames.put(Utilities.OS_SUFFIX_BSD, "libFileInfoBSD.so");
	}

   /**
    * Gets the amount of free disk space (in bytes) for the specified path.
    * 
    * @param  filename The path whose partition should be queried for free space.
    * @return the amount of free disk space in bytes, as reported by the native library.
    */
    public static long getFreeDiskSpace(String filename){
	return DiskInfoAPIDef.GetFreeSpace(filename);
    }

   /**
    * Gets the size of the filesystem (in bytes) on which the specified filename resides.
    * 
    * @param  filename  String representing the filename or directory name to be checked
    * @return long representing the size of the filesystem in bytes, as reported by the native library.
    */
    public static long getTotalDiskSpace(String filename){
	return DiskInfoAPIDef.GetTotalSpace(filename);
    }
    /**
     * Returns the mode's octal digits read as a decimal int, so mode 0644 (420) becomes 644. It
     * returns 0 wherever GetFileMode does not call native code.
     */
    public static int GetOctalFileMode(String filepath)
	{
		String retval = Integer.toOctalString(GetFileMode(filepath));
		return new Integer(retval).intValue();
	}
	/**
	 * Parses the decimal digits of mode as octal, so 664 becomes 436. A digit 8 or 9 throws
	 * NumberFormatException.
	 */
	public static int SetOctalFileMode(String filepath,int mode) throws Exception
	{
		// NOTE: callers specify mode in "664" octal notation
		// This call needs that as an int, not as octal
		// So convert it to a String and read it as octal
		File f = new File(filepath);
		if(!f.exists())
		{
			throw new Exception("Missing file " + filepath + " when try to set " + " mode to " + mode);
		}
		String fileMode = String.valueOf(mode);
		return (SetFileMode(filepath, Integer.valueOf(fileMode, 8).intValue() ));
	}
	/**
	 * Calls native code only on the listed Unix-like systems and returns 0 elsewhere, including on
	 * Windows and Mac.
	 */
	public static int GetFileMode(String filepath)
	{
		int return_value=0;
		int osInfo = Utilities.getOS();
		
		// Does not work on the windows OS Family
		if( (osInfo == Utilities.OS_LINUX) ||
			(osInfo == Utilities.OS_SOLARIS) ||
			(osInfo == Utilities.OS_HPUX) ||
			(osInfo == Utilities.OS_AIX) ||
			(osInfo == Utilities.OS_ALX) ||
			(osInfo == Utilities.OS_OPENVMS) ||
			(osInfo == Utilities.OS_FREEBSD))
		{
			return_value = DiskInfoAPIDef.GetFileMode(filepath);
		}
		
		return	return_value;
		
	}
	/**
	 * This list omits FreeBSD, unlike GetFileMode, so on FreeBSD this returns 0 without calling
	 * native code.
	 */
	public static int SetFileMode(String filepath,int mode)
	{
		int return_value=0;
		int osInfo = Utilities.getOS();

		// Does not work on the windows OS Family
		if( (osInfo == Utilities.OS_LINUX) ||
			(osInfo == Utilities.OS_SOLARIS) ||
			(osInfo == Utilities.OS_HPUX) ||
			(osInfo == Utilities.OS_AIX) ||
			(osInfo == Utilities.OS_ALX) ||
			(osInfo == Utilities.OS_OPENVMS))
		{
			return_value = DiskInfoAPIDef.SetFileMode(filepath, mode);
		}
		
		return	return_value;
	}

	/**
	 * Determines the version of a Windows executable.
	 * @param file - the binary file to be checked
	 * @return a string in the format "major.minor.build" where each of major, minor, and build are integers.
	 * Returns null when not running on Windows.
	 * e.g. version 12.00.1554 would be represented by the String "12.00.1554"
	 */
	public static String GetWinFileVersion(File file) {
		return GetWinFileVersion(file.getAbsolutePath());
	}

	public static String GetWinFileVersion(String filepath)
	{
		String retval = null;
		int osInfo = Utilities.getOS();
		
		// Only works on the windows OS Family
		if(osInfo == Utilities.OS_WINDOWS)
		{
			retval = DiskInfoAPIDef.GetWinFileVersion(filepath);
		}
		
		return	retval;
	}

	/**
	 * Returns -1 when file1 is newer or has the higher version, so the ordering is descending.
	 * Modification times are compared only when neither file yields a version, which means always
	 * off Windows. lastModified is 0 for missing files.
	 */
	public static int compareFiles(final File file1, final File file2) {
		if ( null == DiskInfoAPI.GetWinFileVersion(file1) && null == DiskInfoAPI.GetWinFileVersion(file2)) {
			// file date comparison
			final long file1Modified = file1.lastModified();
			final long file2Modified = file2.lastModified();

			if (file1Modified > file2Modified) {
				return -1;
			} else if ( file2Modified > file1Modified  ) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return compareFileVersions(file1, file2);
		}
	}

	public static int compareFileVersions(final File file1, final File file2) {
		final String file1Version = DiskInfoAPI.GetWinFileVersion(file1);
		final String file2Version = DiskInfoAPI.GetWinFileVersion(file2);
		return compareFileVersionStrings(file1Version, file2Version);
	}

	public static int compareFileVersionToString(final File file1, final String file2Version) {
		final String file1Version = DiskInfoAPI.GetWinFileVersion(file1);
		return compareFileVersionStrings(file1Version, file2Version);
	}

	public static boolean isStringBlank(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * Returns -1 when file1Version is the higher version, 1 when file2Version is, and 0 when they
	 * are equal. A blank version ranks below any non-blank one. Each dot-separated part must parse
	 * as a decimal int, or NumberFormatException is thrown.
	 */
	public static int compareFileVersionStrings(final String file1Version, final String file2Version) {
		int smallestLength = 0;

		if (isStringBlank(file1Version) && isStringBlank(file2Version)) {
			return 0;
		} else if (isStringBlank(file1Version) && !isStringBlank(file2Version)) {
			return 1;
		} else if (isStringBlank(file2Version) && !isStringBlank(file1Version)) {
			return -1;
		}

		if (file1Version.equals(file2Version)) {
			return 0;
		}
		
		// check the version number sections
		final String[] file1VersionNumbers = file1Version.split("\\.");
		final String[] file2VersionNumbers = file2Version.split("\\.");

		// Equivalent to taking the minimum of the two lengths.
		smallestLength = file1VersionNumbers.length;
		if (file1VersionNumbers.length != file2VersionNumbers.length) {
			if (file1VersionNumbers.length > file2VersionNumbers.length) {
				smallestLength = file2VersionNumbers.length;
			} else {
				smallestLength = file1VersionNumbers.length;
			}
		}

		for (int i = 0; i < smallestLength; ++i) {
			final Integer file1VersionPart = new Integer(file1VersionNumbers[i]);
			final Integer file2VersionPart = new Integer(file2VersionNumbers[i]);

			if (file1VersionPart.intValue() > file2VersionPart.intValue()) {
				return -1;
			} else if (file2VersionPart.intValue() > file1VersionPart.intValue()) {
				return 1;
			}
		}

		// same number of sections with equal values (e.g. differing leading zeros)
		if ( file1VersionNumbers.length == file2VersionNumbers.length ) {
			return 0;
		}

		// versions are the same, and one just has a few more . numbers than the other does
		if ( file1VersionNumbers.length > file2VersionNumbers.length ) {
			return -1;
		} else {
			return 1;
		}
	}
}
