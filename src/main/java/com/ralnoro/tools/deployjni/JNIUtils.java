package com.ralnoro.tools.deployjni;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Utility functions used to load a platform-specific JNI shared library.
 *
 */
public class JNIUtils {

  // the map of libraries we've loaded, and whether we loaded them successfully or not
  // this is a static map, which means that for each JVM (process) we keep track of
  // what we've loaded.
  public static HashMap<String, Boolean> loadedLibs;

  protected static Logger log = (org.apache.logging.log4j.core.Logger) LogManager
      .getLogger("com.ralnoro.tools.deployjni.JNIUtils");
  public static String jniLibKey = null;

  // Retrieve the base path of the directory where shared libraries are stored.
  // By default, shared libraries are expected to be in the classPath directory.
  // If a system property called "sharedLibs" is available, however, this directory
  // will be used instead.
  public static String JNI_LIB_BASE = null;

  static {
    // A non-null "sharedLibs" system property always overrides the directory derived from the code
    // source.
    if (System.getProperty("sharedLibs") != null) {
      JNI_LIB_BASE = System.getProperty("sharedLibs");
    } else {
      try {
        // The code source location is a URL path, so escapes such as %20 for a space must be
        // decoded before it is used as a file path. The parent of the jar or classes directory
        // becomes the base.
        JNI_LIB_BASE = new File(
            URLDecoder.decode(
                JNIUtils.class.getProtectionDomain().getCodeSource().getLocation().getFile()
                    .replace("+", "%2B"), "UTF-8"))
                    .getParentFile().getAbsolutePath();
      } catch (UnsupportedEncodingException ee) {
        // fall back to decoding with the platform default charset
        JNI_LIB_BASE = new File(
            URLDecoder.decode(JNIUtils.class.getProtectionDomain().getCodeSource().getLocation().getFile()))
                .getParentFile().getAbsolutePath();
      }
    }
  }

  /**
   * Based on the platform key and jniLib names supplied, load the appropriate library.
   * 
   * @param path - the directory containing the library to load.
   * @param platforms - a map of platform keys and the corresponding library name that should
   *        be loaded.
   * @return true if the library was successfully loaded, false otherwise.
   */
  public static boolean libraryLoaded(String path, HashMap<String, String> platforms) {

    // keep track of what libraries have been loaded
    if (loadedLibs == null) {
      loadedLibs = new HashMap<String, Boolean>();
    }

    String jniLib = null;

    // determine the jni library to load based on the platform key.
    jniLib = getJniLib(platforms);
    // No entry for this platform's key means there is nothing to load: off Windows that counts
    // as loaded, since the wrappers call native code only on Windows.
    if (jniLib == null) {
      return Utilities.getOS() != Utilities.OS_WINDOWS;
    }
    // Record a first sighting as false so that the get below never unboxes null.
    if (loadedLibs.get(jniLib) == null) {
      loadedLibs.put(jniLib, false);
    }
    // A library already marked true is not loaded again. One marked false is retried on each call.
    if (!loadedLibs.get(jniLib)) {
      // if the path wasn't supplied, try current directory
      if (path == null) {
        // A null path falls back to the working directory of the JVM, not to JNI_LIB_BASE.
        path = System.getProperty("user.dir");
      }
      String sharedLib = Utilities.joinPath(path, jniLib);
      String errmsg = "";
      // if we don't have a library to load, we can't load the library
      if (sharedLib == "") {
        loadedLibs.put(jniLib, false);
      } else {

        try {
          // Throwable is caught because load failures such as UnsatisfiedLinkError are Errors, not
          // Exceptions.
          System.load(sharedLib);
          loadedLibs.put(jniLib, true);
        } catch (Throwable e) {
          // put the value false in our hash table
          // this allows for a check to see if the library was successfully loaded
          // or not
          loadedLibs.put(jniLib, false);
          errmsg = e.getLocalizedMessage();
        }
      }

      if (!loadedLibs.get(jniLib)) {
        // errmsg is still empty when no load was attempted, so a blank line is printed.
        System.err.println(errmsg);
        return false;
      }
    }

    return true;

  }

  /**
   * Determines if we are on a 32bit or 64bit platform.
   * 
   */
  public static String getWindowsPlatform() {
    String platform = "";
    // This checks only the OS bitness. A 32-bit JVM on 64-bit Windows still gets the 64-bit key,
    // unlike getJniLibKey.
    if (isWindows64OS()) {
      platform = Utilities.OS_SUFFIX_WX6;
    } else {
      platform = Utilities.OS_SUFFIX_WIN;
    }
    return platform;
  }

  /**
   * Are we on a 64 bit Windows OS?
   * 
   * @return Are we on a 64 bit Windows OS?
   */
  private static boolean isWindows64OS() {
    // This variable is defined only on 64-bit Windows, whatever the JVM's own bitness.
    if (System.getenv("ProgramFiles(x86)") != null) {
      return true;
    }
    return false;
  }

  /**
   * Are we on a 64 bit Windows and Java 32 bit?
   * 
   * @return Are we on a 64 bit Windows and Java 32 bit?
   */
  private static boolean is32bJavaOn64bWin() {
    boolean isWin64OS = isWindows64OS();
    String osArch = System.getProperty("os.arch");
    // A 32-bit JVM reports os.arch as "x86" (or a value starting with it), while a 64-bit JVM
    // reports "amd64", so a prefix match distinguishes them.
    boolean isX86 = (osArch.length() >= 3) ? osArch.substring(0, 3).equalsIgnoreCase("x86") : false;
    if (isWin64OS && isX86) {
      return true;
    }
    return false;
  }

  /**
   * Are we on a 64 bit Windows and Java 64 bit?
   * 
   * @return Are we on a 64 bit Windows and Java 64 bit?
   */
  private static boolean is64bJavaOn64bWin() {
    boolean isWin64OS = isWindows64OS();
    String osArch = System.getProperty("os.arch");
    boolean isX86 = (osArch.length() >= 3) ? osArch.substring(0, 3).equalsIgnoreCase("x86") : false;
    if (isWin64OS && !isX86) {
      return true;
    }
    return false;
  }

  /**
   * Returns the jniLibKey associated with the underlying platform we are running on
   * 
   * @return String representation of the jniLibKey, or null if the platform is not supported
   */
  public static String getJniLibKey() {

    // The key is computed once and cached in a static field. On an unsupported platform it stays
    // null, so detection runs again on every call.
    if (jniLibKey == null) {

      String osArch = System.getProperty("os.arch");
      boolean isItanium = (osArch.length() >= 4) ? osArch.substring(0, 4).equalsIgnoreCase("ia64")
          : false;
      boolean isX86 = (osArch.length() >= 3) ? osArch.substring(0, 3).equalsIgnoreCase("x86")
          : false;
      boolean isX86_64 = (osArch.length() >= 5) ? osArch.substring(0, 5).equalsIgnoreCase("amd64")
          : false;

      switch (Utilities.getOS()) {
        case Utilities.OS_WINDOWS:
          // Itanium is tested first because the bitness checks below would otherwise classify it
          // as x64.
          if (isItanium) {
            jniLibKey = Utilities.OS_SUFFIX_W64;
          } else {
            if (is32bJavaOn64bWin())
               jniLibKey = Utilities.OS_SUFFIX_WIN;
            else if (is64bJavaOn64bWin())
               jniLibKey = Utilities.OS_SUFFIX_WX6;
            // not a 64 bit Windows OS, so assume 32 bit Windows
            else
               jniLibKey = Utilities.OS_SUFFIX_WIN;
          }
          break;

        case Utilities.OS_LINUX:
          if (!isX86_64) {

            // if a user has installed a 32 bit jre on a 64 bit linux we would not be able to
            // detect it by checking for os.arch of amd64.
            // uname -m returns x86_64 on a 64 bit linux OS, even if the jre installed is 32 bit,
            // so we shell out to uname to double check.

            Process p = null;
            int exitCode = -1;

            try {

              // The shell exits with 1 when uname reports x86_64 and with 0 otherwise, so exit
              // code 1 means 64-bit here, the reverse of the usual success convention.
              p = Runtime.getRuntime().exec(new String[] { "sh", "-c",
                  "if [ `uname -m` = \"x86_64\" ] ; then exit 1 ; else exit 0 ; fi" });
              exitCode = p.waitFor();

              // If exec or waitFor throws, this assignment is skipped and isX86_64 stays false, so
              // the key falls back to the 32-bit Linux value.
              isX86_64 = (exitCode == 1) ? true : false;

            } catch (Exception e) {

              Utilities.logStackTrace(e);

              e.printStackTrace();
              System.out.println(
                  "Error running sh -c 'if [ `uname -m` = \"x86_64\" ] ; then exit 1 ; else exit 0 ; fi'");
              log.error(
                  "Error running sh -c 'if [ `uname -m` = \"x86_64\" ] ; then exit 1 ; else exit 0 ; fi'");
              BufferedReader in = null;
              // p is null when exec itself failed, so there is no error stream to drain.
              if (p != null) {
                in = new BufferedReader(new InputStreamReader(p.getErrorStream()));
                String data;
                try {
                  while ((data = in.readLine()) != null) {
                    System.out.println(data + System.getProperty("line.separator"));
                    log.error(data + System.getProperty("line.separator"));
                  }
                } catch (IOException ioException) {
                  System.out.println("e1:  " + ioException);
                }
              }
            } finally {
              if (p != null) {
                try {
                  p.getOutputStream().close();
                  p.getInputStream().close();
                  p.getErrorStream().close();
                } catch (IOException closeException) {
                  // nothing more can be done with the process streams
                }
                p.destroy();
              }
            }

          }

          if (isItanium) {
            jniLibKey = Utilities.OS_SUFFIX_LIX;
          } else {
            if (isX86_64) {
              jniLibKey = Utilities.OS_SUFFIX_LAX;
            } else {
              jniLibKey = Utilities.OS_SUFFIX_LNX;
            }
          }
          break;

        case Utilities.OS_SOLARIS:
          // 32-bit and 64-bit x86 Solaris share the same library key.
          if (isX86) {
            jniLibKey = Utilities.OS_SUFFIX_SAX;
          } else if (isX86_64) {
            jniLibKey = Utilities.OS_SUFFIX_SAX;
          } else {
            // If an os is identified as solaris, and if it is not x86 or x86_64 it must be sparc64
            jniLibKey = Utilities.OS_SUFFIX_S64;
          }
          break;

        case Utilities.OS_HPUX:
          if (isItanium) {
            jniLibKey = Utilities.OS_SUFFIX_H6I;
          } else {
            jniLibKey = Utilities.OS_SUFFIX_H64;
          }
          break;

        case Utilities.OS_AIX:
          jniLibKey = Utilities.OS_SUFFIX_R64;
          break;

        case Utilities.OS_ALX:
          jniLibKey = Utilities.OS_SUFFIX_ALX;
          break;

        case Utilities.OS_MVS:
          // z/OS
          jniLibKey = Utilities.OS_SUFFIX_MVS;
          break;

        case Utilities.OS_OPENVMS:
          // OpenVMS on Itanium
          if (isItanium) {
            jniLibKey = Utilities.OS_SUFFIX_VMI;
          }
          break;

        case Utilities.OS_FREEBSD:
          // FreeBSD uses the bsd native libnames
          jniLibKey = Utilities.OS_SUFFIX_BSD;
          break;

        default:
          // unsupported platform: leave the key unset
          break;

      }
    }
    return jniLibKey;
  }

  /**
   * Get the jniLib that corresponds to the current platform key.
   * 
   * @param platforms - a map of platform keys and the corresponding library names.
   * @return the jniLib that corresponds to the current platform key.
   */
  public static String getJniLib(HashMap<String, String> platforms) {
    // This returns null when the platform key is null or has no entry in the map.
    return platforms.get(getJniLibKey());
  }

}
