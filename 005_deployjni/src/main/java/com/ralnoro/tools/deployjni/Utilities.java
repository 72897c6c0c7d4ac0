package com.ralnoro.tools.deployjni;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Static helpers for OS detection, path joining and running external commands. getOS rereads
 * os.name on each call; m_os and m_osSuffix are not used in this class.
 */
public class Utilities {
	public static final boolean DEBUG = false;
	// OS defines
	public static final int OS_UNDEFINED = 0;
	public static final int OS_WINDOWS	= 1;
	public static final int OS_LINUX	= 2;	
	public static final int OS_SOLARIS  = 3;
	public static final int OS_HPUX		= 4;
	public static final int OS_AIX		= 5;
	public static final int OS_OPENVMS	= 6;
	public static final int OS_ALX		= 7;
	public static final int OS_MVS		= 8;
	public static final int OS_MAC		= 9;
	public static final int OS_FREEBSD  = 10;
	// OS suffix defines
	public static final String OS_SUFFIX_SAX  = "sax";
	public static final String OS_SUFFIX_S64  = "s64";
	public static final String OS_SUFFIX_LIX  = "lix";
	public static final String OS_SUFFIX_LAX  = "lax";
	public static final String OS_SUFFIX_LNX  = "lnx";
	public static final String OS_SUFFIX_H6I  = "h6i";
	public static final String OS_SUFFIX_H64  = "h64";
	public static final String OS_SUFFIX_R64  = "r64";
	public static final String OS_SUFFIX_ALX  = "alx";
	public static final String OS_SUFFIX_W64  = "w64";
	public static final String OS_SUFFIX_WX6  = "wx6";
	public static final String OS_SUFFIX_WIN  = "win";
	public static final String OS_SUFFIX_MVS  = "mvs";
	public static final String OS_SUFFIX_MAC  = "mac";
	public static final String OS_SUFFIX_VMI  = "vmi";
	public static final String OS_SUFFIX_BSD  = "bsd";
	/**
	 * Display names exist only for the suffixes listed; BSD, ALX and MAC have none, so lookups for
	 * them return null.
	 */
	public static final HashMap<String, String> osDisplayStrings = new HashMap<String, String>();
	static {
	    // build a list of user-friendly OS names
		osDisplayStrings.put(OS_SUFFIX_H64, "HP/UX on RISC");
		osDisplayStrings.put(OS_SUFFIX_H6I, "HP/UX on Itanium");
		osDisplayStrings.put(OS_SUFFIX_LAX, "Linux (64 bit)");
		osDisplayStrings.put(OS_SUFFIX_LNX, "Linux (32 bit)");
		osDisplayStrings.put(OS_SUFFIX_MVS, "z/OS");
		osDisplayStrings.put(OS_SUFFIX_R64, "AIX");
		osDisplayStrings.put(OS_SUFFIX_S64, "Solaris on Sparc");
		osDisplayStrings.put(OS_SUFFIX_SAX, "Solaris on x64");
		osDisplayStrings.put(OS_SUFFIX_VMI, "VMS");
		osDisplayStrings.put(OS_SUFFIX_W64, "Windows on Itanium");
		osDisplayStrings.put(OS_SUFFIX_WIN, "Windows (32 bit)");
		osDisplayStrings.put(OS_SUFFIX_WX6, "Windows (64 bit on x64)");
	}
	static int m_os = OS_UNDEFINED;
	static String m_osSuffix = null;
	
	// Method getOS determines what operating system we are executing on,
	// based on the operating system name as reported by the JVM.
	// Method getOS returns the operating system (one of the defined OS_xxx values).
	public static int getOS() {
		int rc = OS_UNDEFINED;
		//
		// Retrieve the name of the operating system from the JVM
		//
		String osName = System.getProperty("os.name");
		//
		if (osName.startsWith("Windows"))
			rc = OS_WINDOWS;				// Windows
		else if (osName.equalsIgnoreCase("Linux"))	// Linux
			rc = OS_LINUX;
		else if (osName.equalsIgnoreCase("Solaris")) // Solaris
				rc = OS_SOLARIS;
		else if (osName.equalsIgnoreCase("SunOS"))	// Solaris
			rc = OS_SOLARIS;
		else if (osName.equalsIgnoreCase("HP-UX"))	// HP-UX
			rc = OS_HPUX;
		else if (osName.equalsIgnoreCase("AIX"))	// AIX
			rc = OS_AIX;
		else if (osName.equalsIgnoreCase("OpenVMS")) // OpenVMS
			rc = OS_OPENVMS;
		else if (osName.equalsIgnoreCase("Compaq's Digital UNIX")) // Digital UNIX	
			rc = OS_ALX;	
		else if (osName.equalsIgnoreCase("OSF1")) // Tru64 Unix	
			rc = OS_ALX;
		else if (osName.equalsIgnoreCase("MVS")) // MVS/OS390
			rc = OS_MVS;
		else if (osName.startsWith("Mac")) // Mac
			rc = OS_MAC;
		else if (osName.startsWith("OpenVMS"))
			rc = OS_OPENVMS; // other names starting with OpenVMS
		else if (osName.equalsIgnoreCase("FreeBSD"))
			rc = OS_FREEBSD;
		
		//
		// Return the operating system identifier
		//
		return rc;
	}
	
	// method joinPath: concatenates two directory paths, handling errant path separators
	public static String joinPath(String path1, String path2) {
		String sPath = "";
		String sTemp1 = path1;
		String sTemp2 = path2;
		while (sTemp1.endsWith(File.separator)) {
			sTemp1 = sTemp1.substring(0, sTemp1.length() - 1);
			}
		while (sTemp2.startsWith(File.separator)) {
			sTemp2 = sTemp2.substring(1, sTemp2.length());
			}
		sPath = sTemp1 + File.separator + sTemp2;
		return sPath;
	}
	
	// method joinPath: concatenates three directory paths
	public static String joinPath(String path1, String path2, String path3) {
		return joinPath(joinPath(path1, path2), path3);
	}
	
	//
	// method ExecuteCommand: executes an os command (using the optional environment) and returns the results
	// @param RunCmd - String array containing the command to be executed and any command parameters
	//                 the order of the elements in this array is:
	//                 [0] the executable to be run (complete path if needed)
	//                 [1..n] arguments to be passed to the executable (on the command line)
	// @param envp String array containing optional environment variable/value pairs in the form: variable=value
	//       if null, the current values of the environment variables is used.
	// @return String containing the stdout output from the executed command.
	//
	static String ExecuteCommand(String[] RunCmd, String[] envp)
	{
		String buffer = "";
		try
		{
			// execute the specified command
			Process p = Runtime.getRuntime().exec(RunCmd, envp);
			// stderr is drained on its own thread, so a command that writes much to it cannot block
			new Thread(() -> {
				try {
					p.getErrorStream().transferTo(OutputStream.nullOutputStream());
				} catch (IOException e) {
					// nothing more can be read from the command
				}
			}).start();
			// process the results of the execution - the output from the command
			BufferedReader in  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String data;
			while ((data = in.readLine()) != null)
			{
				// Collects stdout line by line, normalizing line endings to the platform
				// separator.
				buffer += data + System.getProperty("line.separator");
			}
			// Waits only after stdout reaches EOF. The exit code is ignored, and any failure
			// returns whatever was read so far, which may be "".
			p.waitFor();
		}
		catch(Exception e) 
		{ 
			e.printStackTrace();
		}
		return buffer;
	}
}
