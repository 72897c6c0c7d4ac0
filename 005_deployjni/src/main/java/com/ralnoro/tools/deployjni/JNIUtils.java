/*
 * Finds and loads the native library that matches the running platform, and reports whether it is
 * available. libraryLoaded asks getJniLib for a file name, chosen from the caller's suffix-to-name
 * map using Utilities.getOS and the os.arch property. It joins that name to the load directory and
 * calls System.load. The outcome goes into the shared static loadedLibs map, so a later call for a
 * library already loaded returns true without loading it again.
 */
package com.ralnoro.tools.deployjni;

import java.util.HashMap;

public class JNIUtils {
	
	/**
	 * Keyed by library file name; a value is true only after System.load succeeded. It is created
	 * on the first libraryLoaded call.
	 */
	public static HashMap<String, Boolean> loadedLibs;

	public static boolean libraryLoaded(String loadPath, HashMap<String, String> platforms) {
		if (loadedLibs == null) {
				loadedLibs = new HashMap<String, Boolean>();
		}
		// Null when the OS is unmatched or the map has no entry for the chosen suffix.
		String libraryName = getJniLib(platforms);
		if (libraryName == null) {
			return false;  // unsupported platform
		}
		if (loadedLibs.get(libraryName) == null) {
			loadedLibs.put(libraryName, new Boolean(false));
		}
		// A false entry, whether new or left by an earlier failure, triggers a load attempt, so a
		// failed load is retried on every call.
		if (loadedLibs.get(libraryName).booleanValue() == false) {
			String jniLibrary = "";
			if (loadPath == null) {
				// A null loadPath falls back to the working directory.
				loadPath = System.getProperty("user.dir");
			}
			jniLibrary = Utilities.joinPath(loadPath, libraryName);
			String msg = "";
			if (jniLibrary == "") {
				loadedLibs.put(libraryName, new Boolean(false));	
			}
			else {
				try { 
					System.load(jniLibrary);
					loadedLibs.put(libraryName, new Boolean(true));
				} 
				catch (Throwable e) {
					loadedLibs.put(libraryName, new Boolean(false));
					msg = e.getLocalizedMessage();
				} 
			}
			// On failure the throwable's message goes to stderr and the entry stays false.
			if (loadedLibs.get(libraryName).booleanValue() == false) {
				System.err.println(msg);
				return false;
			}
		}
		return true;
	}

	public static String getJniLib(HashMap<String, String> platforms) {
		String osArch = System.getProperty("os.arch");
		// These are prefix tests, so an os.arch of "amd64" sets only x86_64, while "sparcv9"
		// leaves all three flags false.
		boolean itanium = (osArch.length() >= 4 && osArch.substring(0,4).equalsIgnoreCase("ia64"));
		boolean x86 = (osArch.length() >= 3 && osArch.substring(0,3).equalsIgnoreCase("x86"));
		boolean x86_64 = (osArch.length() >= 5 && osArch.substring(0,5).equalsIgnoreCase("amd64"));
		switch (Utilities.getOS()) {
		case Utilities.OS_WINDOWS:  // Windows
			if (itanium) {
				return (platforms.get(Utilities.OS_SUFFIX_W64));
			}
			else {
				if (x86_64) {
					return (platforms.get(Utilities.OS_SUFFIX_WX6));
				}
				else {
					return (platforms.get(Utilities.OS_SUFFIX_WIN));
				}
			}
		case Utilities.OS_LINUX:  // Linux
					if (itanium) {
						return (platforms.get(Utilities.OS_SUFFIX_LIX));  
					}
					else {
						if (x86_64) {
							return (platforms.get(Utilities.OS_SUFFIX_LAX));
						}
						else {
							return (platforms.get(Utilities.OS_SUFFIX_LNX));
						}
				}
		case Utilities.OS_SOLARIS:  // Solaris
			// On Solaris "x86" and "amd64" map to the SAX entry; every other arch maps to S64.
			if (x86 || x86_64) {
				return (platforms.get(Utilities.OS_SUFFIX_SAX));
			}
			else {
				return (platforms.get(Utilities.OS_SUFFIX_S64));
			}
		case Utilities.OS_HPUX:  // HP-UX
			if (itanium) {
				return (platforms.get(Utilities.OS_SUFFIX_H6I));
			}
			else {
				return (platforms.get(Utilities.OS_SUFFIX_H64));
			}
		case Utilities.OS_AIX:  // AIX
			return (platforms.get(Utilities.OS_SUFFIX_R64));
		// OpenVMS on any arch other than Itanium falls through to the BSD entry.
		case Utilities.OS_OPENVMS:  // OpenVMS
			if (itanium) {
				return (platforms.get(Utilities.OS_SUFFIX_VMI));
			}
			// else, drop through...
		case Utilities.OS_FREEBSD:  // FreeBSD
			return (platforms.get(Utilities.OS_SUFFIX_BSD));
		case Utilities.OS_ALX:  // Compaq's Digital UNIX (aka Tru64)
			return (platforms.get(Utilities.OS_SUFFIX_ALX));
		// An OS with no case here, such as Mac or MVS, reaches the final null.
		default:  // do nothing
		}
		return null;	// platform is not supported
	}
}
