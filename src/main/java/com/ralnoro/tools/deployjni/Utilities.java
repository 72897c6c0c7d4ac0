package com.ralnoro.tools.deployjni;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;

/**
 * Utility constants (type, path, etc) and functions used by the library.
 *
 */
public class Utilities {

   public static final boolean DEBUG = false;

   // Platform ids
   public static final int OS_UNDEFINED = 0;

   public static final int OS_WINDOWS = 1;

   public static final int OS_LINUX = 2;

   public static final int OS_SOLARIS = 3;

   public static final int OS_HPUX = 4;

   public static final int OS_AIX = 5;

   public static final int OS_OPENVMS = 6;

   public static final int OS_ALX = 7;

   public static final int OS_MVS = 8;

   public static final int OS_MAC = 9;

   // FreeBSD
   public static final int OS_FREEBSD = 10;

   // Key values for platform detection

   // Solaris on x64
   public static final String OS_SUFFIX_SAX = "sax";

   // Solaris on Sparc
   public static final String OS_SUFFIX_S64 = "s64";

   // Linux on Itanium (IA64)
   public static final String OS_SUFFIX_LIX = "lix";

   // Linux 64 bit
   public static final String OS_SUFFIX_LAX = "lax";

   // Linux 32 bit
   public static final String OS_SUFFIX_LNX = "lnx";

   // HP-UX on Itanium
   public static final String OS_SUFFIX_H6I = "h6i";

   // HP-UX on RISC
   public static final String OS_SUFFIX_H64 = "h64";

   // AIX
   public static final String OS_SUFFIX_R64 = "r64";

   // Compaq's Digital UNIX / OSF1
   public static final String OS_SUFFIX_ALX = "alx";

   // Windows on Itanium
   public static final String OS_SUFFIX_W64 = "w64";

   // Windows 64 bit on x64
   public static final String OS_SUFFIX_WX6 = "wx6";

   // Windows 32 bit
   public static final String OS_SUFFIX_WIN = "win";
   
   // z/OS
   public static final String OS_SUFFIX_MVS = "mvs";

   // Mac OSX
   public static final String OS_SUFFIX_MAC = "mac";

   // FreeBSD
   public static final String OS_SUFFIX_BSD = "bsd";

   // OpenVMS on Itanium
   public static final String OS_SUFFIX_VMI = "vmi";

   // Initialize the logger
   protected static org.apache.logging.log4j.core.Logger log = (org.apache.logging.log4j.core.Logger)LogManager.getLogger("com.ralnoro.tools.deployjni.Utilities");

   /**
    * Display names for the platform keys.
    */
   public static final HashMap<String, String> osDisplayStrings = new HashMap<>();

   static {

      osDisplayStrings.put(Utilities.OS_SUFFIX_H64, "HP/UX on RISC");
      osDisplayStrings.put(Utilities.OS_SUFFIX_H6I, "HP/UX on Itanium");
      osDisplayStrings.put(Utilities.OS_SUFFIX_LAX, "Linux (64 bit)");
      osDisplayStrings.put(Utilities.OS_SUFFIX_LNX, "Linux (32 bit)");
      osDisplayStrings.put(Utilities.OS_SUFFIX_MVS, "z/OS");
      osDisplayStrings.put(Utilities.OS_SUFFIX_R64, "AIX");
      osDisplayStrings.put(Utilities.OS_SUFFIX_S64, "Solaris on Sparc");
      osDisplayStrings.put(Utilities.OS_SUFFIX_SAX, "Solaris on x64");
      osDisplayStrings.put(Utilities.OS_SUFFIX_VMI, "VMS");
      osDisplayStrings.put(Utilities.OS_SUFFIX_W64, "Windows on Itanium");
      osDisplayStrings.put(Utilities.OS_SUFFIX_WIN, "Windows (32 bit)");
      osDisplayStrings.put(Utilities.OS_SUFFIX_WX6, "Windows (64 bit on x64)");

   }

   static int m_os = Utilities.OS_UNDEFINED;

   static String m_osSuffix = null;

   /**
    * Map the os.name system property to one of the OS_* constants.
    * 
    * @return the matching OS_* value, or OS_UNDEFINED.
    */
   public static int getOS() {
      int rc = Utilities.OS_UNDEFINED;
      String osName = System.getProperty("os.name");
      // A prefix match accepts os.name values carrying a version, such as "Windows 10".
      if (osName.startsWith("Windows")) {
         rc = Utilities.OS_WINDOWS;
      } else if (osName.equalsIgnoreCase("Linux")) {
         rc = Utilities.OS_LINUX;
      } else if (osName.equalsIgnoreCase("Solaris")
               || osName.equalsIgnoreCase("SunOS")) {
         rc = Utilities.OS_SOLARIS;
      } else if (osName.equalsIgnoreCase("HP-UX")) {
         rc = Utilities.OS_HPUX;
      } else if (osName.equalsIgnoreCase("AIX")) {
         rc = Utilities.OS_AIX;
      } else if (osName.equalsIgnoreCase("OpenVMS")) {
         rc = Utilities.OS_OPENVMS;
      } else if (osName.equalsIgnoreCase("Compaq's Digital UNIX")
               || osName.equalsIgnoreCase("OSF1")) {
         rc = Utilities.OS_ALX;
      } else if (osName.equalsIgnoreCase("z/OS") || osName.equalsIgnoreCase("MVS")) {
         rc = Utilities.OS_MVS;
      } else if (osName.startsWith("Mac")) {
         rc = Utilities.OS_MAC;
      } else if (osName.startsWith("OpenVMS")) {
         // os.name may carry a version after OpenVMS
         rc = Utilities.OS_OPENVMS;
      } else if (osName.equalsIgnoreCase("FreeBSD")) {
         rc = Utilities.OS_FREEBSD;
      } 
      
      // Any unrecognised name returns OS_UNDEFINED, and getJniLibKey then leaves its key unset.
      return rc;
   }

   /**
    * Properly and safely join two pieces of a path into one path.
    * 
    * @param sPath1
    *           first part of the path
    * @param sPath2
    *           second part of the path
    * @return full, joined path
    */
   public static String joinPath(String sPath1, String sPath2) {
      String sPath = "";
      String sTemp1 = sPath1, sTemp2 = sPath2;
      // Every trailing separator on the first part and every leading separator on the second is
      // stripped, so exactly one separator joins them. For example "/opt/lib//" and "/libx.so"
      // give "/opt/lib/libx.so". An empty first part yields a path starting with the separator.
      while (sTemp1.endsWith(File.separator)) {
         sTemp1 = sTemp1.substring(0, sTemp1.length() - 1);
      }
      while (sTemp2.startsWith(File.separator)) {
         sTemp2 = sTemp2.substring(1, sTemp2.length());
      }
      sPath = sTemp1 + File.separator + sTemp2;
      return sPath;
   }

   /**
    * Properly and safely join three pieces of a path into one path.
    * 
    * @param sPath1
    *           first part of the path
    * @param sPath2
    *           second part of the path
    * @param sPath3
    *           third part of the path
    * @return full, joined path
    */
   public static String joinPath(String sPath1, String sPath2, String sPath3) {
      // Joins left to right, so separators are normalised at both junctions.
      return joinPath(joinPath(sPath1, sPath2), sPath3);
   }

   /**
    * Log the supplied stacktrace.
    * 
    * @param ex
    *           exception to dump to the log file.
    */
   public static void logStackTrace(Throwable ex) {

      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw, true);
      // The writer is flushed on each println because autoflush is true, so sw holds the full
      // trace before toString.
      ex.printStackTrace(pw);

      Utilities.log.error("An error occurred during processing:  ");
      if (ex.getMessage() != null) {
         Utilities.log.error(ex.getMessage());
      }
      Utilities.log.error(sw.toString());

      Throwable cause = ex.getCause();
      // Each cause is logged as a separate block, walking the chain until getCause returns null.
      while (cause != null) {
         sw = new StringWriter();
         pw = new PrintWriter(sw, true);
         cause.printStackTrace(pw);
         Utilities.log.error("Caused by:  ");
         if (cause.getMessage() != null) {
            Utilities.log.error(cause.getMessage());
         }
         Utilities.log.error(sw.toString());
         cause = cause.getCause();
      }

   }

   /**
    * Execute the command specified and return the output.
    * 
    */
   static String ExecuteCommand (String[] RunCmd, String[] envp)
   { 
      String buffer = "";
      try {
         // A null envp makes the child inherit this process's environment.
         Process p = Runtime.getRuntime().exec(RunCmd, envp);
         // stderr is drained on its own thread, so a command that writes much to it cannot block
         new Thread(() -> {
            try {
               p.getErrorStream().transferTo(OutputStream.nullOutputStream());
            } catch (IOException e) {
               // nothing more can be read from the command
            }
         }).start();
         BufferedReader in;
         String data;
         in = new BufferedReader(new InputStreamReader(p.getInputStream()));
         while ((data = in.readLine()) != null) {
            buffer += data + System.getProperty("line.separator");
         }
         // wait only after the output is read, so a full pipe cannot block the command
         p.waitFor();
       } catch (Exception e) {
         // Failures are printed and swallowed, so the caller receives whatever output was
         // gathered, possibly an empty string.
         e.printStackTrace(); 
      }

      return buffer;
   } 

}
