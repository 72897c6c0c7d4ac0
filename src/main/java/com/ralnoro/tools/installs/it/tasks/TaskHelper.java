package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deploy.util.SASRuntimeWrapper;
import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.installs.resource.InputStreamConsumer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Helper methods for installation tasks.
 *
 */

public class TaskHelper
{
	// Operating systems as defined in System Deploy
	// These should match what is in JNI for forwards/backwards compatibility.
	public static final int OS_UNDEFINED = 0;
	public static final int OS_WINDOWS   = 1;
	public static final int OS_LINUX     = 2;
	public static final int OS_SOLARIS   = 3;
	public static final int OS_HPUX      = 4;
	public static final int OS_AIX       = 5;
	public static final int OS_OPENVMS   = 6;
	public static final int OS_ALX       = 7;
	public static final int OS_MVS       = 8;
	public static final int OS_MAC       = 9;
	
	// OS SUFFIX
	public final static String OS_SUFFIX_SAX = "sax";
	public final static String OS_SUFFIX_S64 = "s64";
	public final static String OS_SUFFIX_LIX = "lix";			// linux on Itanium
	public final static String OS_SUFFIX_LAX = "lax";			// linux on Intel (AMD 64)
	public final static String OS_SUFFIX_LNX = "lnx";			// linux on Intel (32-bit)
	public final static String OS_SUFFIX_H6I = "h6i";			// HP-UX on Itanium
	public final static String OS_SUFFIX_H64 = "h64"; 			// HP-UX on HPPA
	public final static String OS_SUFFIX_R64 = "r64"; 			// AIX
	public final static String OS_SUFFIX_ALX = "alx";	        // Alpha Linux
    public final static String OS_SUFFIX_W64 = "w64";           //Windows Itanium
    public final static String OS_SUFFIX_WX6 = "wx6";          //64 bit WOW on Windows x64;
    public final static String OS_SUFFIX_WIN = "win";          //Windows x86
    public final static String OS_SUFFIX_MVS = "mvs";
    public final static String OS_SUFFIX_MAC = "mac";
    public final static String OS_SUFFIX_VMI = "vmi";


	
	// logger
    protected static Logger log = Logger.getLogger(TaskHelper.class);
	protected static int gc_count = 0;

	/**
	 * Static helper to return the OS_* constants, should this be allowed to return linux vs alx vs aix, or is there some reason for
	 * the OS module to just report UNIX?	
	 * @param realValue
	 * @return Int value that corresponds with an OS_* constant
	 */
	
	protected static int m_os = OS_UNDEFINED;
	protected static String m_osSuffix = null;
	private static SSNResource _bundle = new SSNResource(InstallationTask.class);
	
	/**
	 * With realValue true, maps the JVM's "os.name" to an OS_* code, ignoring the debug platform;
	 * unrecognised names give OS_UNDEFINED. With false, returns the cached or debug-aware value
	 * from getOS().
	 */
	public static int getOS(boolean realValue) 
	{
		int rc = OS_UNDEFINED;
		String osName = System.getProperty("os.name");
		
		if(realValue == false){
			rc = TaskHelper.getOS();
		} else if (osName.startsWith("Windows")) rc = OS_WINDOWS;
		else if (osName.equalsIgnoreCase("Linux")) rc = OS_LINUX;
		else if (osName.equalsIgnoreCase("Solaris") || osName.equalsIgnoreCase("SunOS")) rc = OS_SOLARIS;
		else if (osName.equalsIgnoreCase("HP-UX")) rc = OS_HPUX;
		else if (osName.equalsIgnoreCase("AIX")) rc = OS_AIX;
		else if (osName.equalsIgnoreCase("OpenVMS")) rc = OS_OPENVMS;
		else if (osName.equalsIgnoreCase("Compaq's Digital UNIX") || osName.equalsIgnoreCase("OSF1")) rc = OS_ALX;
		else if (osName.equalsIgnoreCase("z/OS")) rc = OS_MVS;
		else if (osName.startsWith("Mac")) rc = OS_MAC;
		else if (osName.startsWith("OpenVMS")) rc = OS_OPENVMS;
		
		return rc;		
	}
	protected static boolean m_isunix = false;
	/**
	 * Calls getOS() first so that m_isunix is filled in before it is read.
	 */
	public static boolean isUnix() {
		if (m_os != OS_UNDEFINED) return m_isunix;
		getOS();
		return m_isunix;
	}
	
	/**
	 * @return Returns true if the current machine is running Microsoft Windows.
	 */
	public static boolean isWindows()
	{
      return getOS() == OS_WINDOWS;
	}
	
	
	/**
	 * Standard SWN function to return operating system, delegate to either the real OS or the debug obtion
	 * @return
	 */
	public static int getOS() 
	{
		// The result is cached in m_os after the first call; resetMOS clears that cache. m_isunix
		// is set only for Linux, Solaris, HP-UX, AIX and ALX, so Mac, MVS and OpenVMS report false
		// from isUnix.
		int			rc = OS_UNDEFINED;
		
		if(m_os != OS_UNDEFINED)
			rc = m_os;
		else
		{
			// A debug platform suffix overrides the real OS. An unrecognised suffix leaves rc as
			// OS_UNDEFINED, and that value is not cached because m_os stays undefined.
			if (Globals.g_debugPlatform != null)
			{
				if( Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_SAX) ||
					Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_S64)
				  )
				{
					// Solaris
					rc = OS_SOLARIS;
				}
				else if( Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_LIX) ||
						 Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_LAX) ||
						 Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_LNX)
					   )
				{
					// Linux
					rc = OS_LINUX;
				}
				else if( Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_H6I) ||
						 Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_H64)
					)
				{
					// HP-UX
					rc = OS_HPUX;
				}
				else if(Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_R64))
				{
					rc = OS_AIX;
				}
				else if(Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_VMI))
				{
					rc = OS_OPENVMS;
				}
				else if(Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_ALX))
				{
					// Alpha Linux
					rc = OS_ALX;
				}
				else if(Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_W64) ||
						Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_WX6) ||
						Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_WIN)
				)
				{
					// Windows
					rc = OS_WINDOWS;
				}
				else if(Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_MVS))
				{
					// OS/390
					rc = OS_MVS;
				}
				else if(Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_MAC))
				{
					// MAC OS X
					rc = OS_MAC;
				}
				else if(Globals.g_debugPlatform.equalsIgnoreCase(OS_SUFFIX_VMI))
				{
					// OpenVMS Itanium
					rc = OS_OPENVMS;
				}	
			}
			else
			{
				rc = getOS(true);
			}
			
			m_os = rc;
			if (rc == OS_LINUX || rc == OS_SOLARIS||rc==OS_HPUX || rc== OS_AIX || rc== OS_ALX) m_isunix = true;
		}
		return rc;
    }
	
	/**
	 * Returns the platform suffix (one of the OS_SUFFIX_* constants) for the platform we are running on.
	 * The debug platform, if set, is returned instead of the real value.
	 * 
	 * @return
	 */
	public static String getOS_Suffix() {
		
		// The suffix is cached in m_osSuffix, and resetMOS does not clear it. When the debug
		// platform is set, its text is returned as is, even if it is not one of the OS_SUFFIX_*
		// constants.
		String		suffix = "";
		
		if (m_osSuffix != null)
			suffix = m_osSuffix;
		else
		{
	    	// If the debugOS is on, return this rather than the real value.
	    	
	    	if(Globals.g_debugPlatform != null)
	    	{
	    		suffix = Globals.g_debugPlatform;
	    	}
	    	else 
	    	{		
	    		String osArch = System.getProperty("os.arch");
	    		// Architecture is judged by prefix, so "x86_64" counts as x86 while "amd64" sets
	    		// only x86_64.
	    		boolean itanium = (osArch.length() >= 4 && osArch.substring(0, 4).equalsIgnoreCase("ia64") ? true : false);
	    		boolean x86 =  (osArch.length() >= 3 && osArch.substring(0, 3).equalsIgnoreCase("x86") ? true : false);
	    		boolean x86_64 =  (osArch.length() >= 5 && osArch.substring(0, 5).equalsIgnoreCase("amd64") ? true : false);
	    		
	    		switch (getOS())
	    		{
	    			case TaskHelper.OS_AIX:
		                suffix = TaskHelper.OS_SUFFIX_R64;
		                break;
		                
		            case TaskHelper.OS_ALX:
		            	suffix = TaskHelper.OS_SUFFIX_ALX;
		                break;
		                
		            case TaskHelper.OS_LINUX:
		            	if( !x86_64 )
		            	{
			            	// The JVM version might be 32-bit.  Check the actual kernel to see if we're 64 bit.
			            	
			            	try
			            	{
			            		String[]			cmd = { "uname", "-m" };
			            		Process				p = Runtime.getRuntime().exec(cmd);
			            		BufferedInputStream	in = new BufferedInputStream(p.getInputStream() );
			            		// Reads at most six bytes and compares them to "x86_64". Any other
			            		// output, or a failure to run uname, leaves the 32-bit suffix. The
			            		// process and stream are not closed.
			            		byte[]				output = new byte[6];
			            		
			            		in.read(output, 0, 6);
			            		
			            		if( new String(output).equals("x86_64") )
			            			x86_64 = true;
			
			            	}
			            	catch (Exception e)
			            	{
			            	}
		            	}
		            	
		            	if( itanium )
		                	suffix = TaskHelper.OS_SUFFIX_LIX;
		            	else if( x86_64 )
		            		suffix = TaskHelper.OS_SUFFIX_LAX;
		            	else
		                	suffix = TaskHelper.OS_SUFFIX_LNX;
		
		                break;
		                
		            case TaskHelper.OS_OPENVMS:
	            		suffix = TaskHelper.OS_SUFFIX_VMI;
	            		break;
		            	
		            case TaskHelper.OS_SOLARIS:
		            	// Both 32- and 64-bit x86 Solaris map to "sax". Any other architecture
		            	// maps to "s64".
		            	if( x86 )
		            		suffix = TaskHelper.OS_SUFFIX_SAX;
		            	else if( x86_64 )
		            		suffix = TaskHelper.OS_SUFFIX_SAX;
		            	else
		            		suffix = TaskHelper.OS_SUFFIX_S64;
		                
		                break;
		                
		            case TaskHelper.OS_HPUX:
		            	if( itanium )
		            		suffix = TaskHelper.OS_SUFFIX_H6I;
		            	else
		            		suffix = TaskHelper.OS_SUFFIX_H64;
		            		
		            	break;
		            	
		            case TaskHelper.OS_MVS:
		            	suffix = TaskHelper.OS_SUFFIX_MVS;
		            	break;
		            	
		            case TaskHelper.OS_MAC:
		            	suffix = TaskHelper.OS_SUFFIX_MAC;
		            	break;
		            	
	            	case TaskHelper.OS_WINDOWS:
	                	// Windows needs the native library for the WOW64 check, so a missing
	                	// library raises an InstallException instead of guessing a suffix.
	                	if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames))
	                	{
	                		String  missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
	                		
	                		throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, _bundle.messageString("Shared.MissingJNILib", missingLib), "Unable to load library:  " + missingLib, null );
	                	}
	                	
	                	if (itanium)
	                		suffix = TaskHelper.OS_SUFFIX_W64;
	                	else if( SASWinAPI.isWow64() )
	                		suffix = TaskHelper.OS_SUFFIX_WX6;
	                	else
	                		suffix = TaskHelper.OS_SUFFIX_WIN;
	                	
	                	break;
	    		}
	    		
	    	}
	    	
			m_osSuffix = suffix;
		}
        
        return suffix;
    }
	
	/**
	 * Execute a shell command.  On Windows the command is run directly.  On other systems except OpenVMS
	 * a /bin/sh script is generated that runs the command and writes its exit code to the rcLog file,
	 * which is then read back.  On OpenVMS nothing is run and -1 is returned.
	 *
	 * @param command - The command to run.
	 * @param script - The script to generate.
	 * @param rcLog - The RC Log to create.
	 * @return int.
	 * @throws InterruptedException 
	 * @throws IOException 
	 */
	public static int executeProcess(String command, String script, String rcLog) throws IOException, InterruptedException
	{
		// Stays -1 on OpenVMS, where nothing is run, and whenever no exit code could be read back.
		int 								returnCode = -1;
		
		if (TaskHelper.getOS() == OS_WINDOWS)
	    {
		    Process p = SASRuntimeWrapper.getRuntime().exec(command);
		    new InputStreamConsumer(p.getInputStream(), new LogLineWriter(log, Level.INFO, "info: ")).start();
		    new InputStreamConsumer(p.getErrorStream(), new LogLineWriter(log, Level.ERROR, "error: ")).start();
		    p.waitFor();
		    returnCode = p.exitValue();
	    }
	    else if (TaskHelper.getOS() != OS_OPENVMS)
	    {
	    	PrintStream	out = null;
		    
		    // Rejects a blank command before any file is written. This check applies only on the
		    // script path, not on Windows. A null command throws NullPointerException here.
		    if (command.trim().length() == 0)
		    	throw new IllegalArgumentException();
		    
		    File scriptFile = new File(script);
		    File rcFile = new File(rcLog);
	    	
		    out = new PrintStream(new FileOutputStream(scriptFile));
		    
		    out.println("#!/bin/sh");
		    out.println("if [ -x /usr/bin/echo ]; then ");
		    out.println("  echo=/usr/bin/echo");
		    out.println("elif [ -x /bin/echo ] ; then ");
		    out.println("  echo=/bin/echo");
		    out.println("fi");

		    // The script deletes any earlier rc file before running the command. Without this, a
		    // leftover rc file could be read as the result of this run.
		    out.println("if [ -f \"" + rcFile.getAbsolutePath() + "\" ]; then ");
		    out.println("  rm -f \"" + rcFile.getAbsolutePath() + "\"");
		    out.println("fi");
		    
		    out.println(command);
		    
		    // Writes the command's exit status to the rc file. This is the only way the status
		    // reaches Java, because the /bin/sh process's own exit value is not read.
		    out.println("$echo $? >\"" + rcFile.getAbsolutePath() + "\"");
		    
		    out.close();
		    
		    try
		    {
		    	if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, DiskInfoAPI.libNames))
		    	{
		    		String  missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
		    		
		    		throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, _bundle.messageString("Shared.MissingJNILib", missingLib), "Unable to load library:  " + missingLib, null );
		    	}
		    	
			    DiskInfoAPI.SetFileMode(scriptFile.getAbsolutePath(), 0755);
			    
			    // Runs the script by the path as given, not scriptFile's absolute path. A relative
			    // script path therefore resolves against this process's working directory.
			    String[]		cmd = { "/bin/sh", script };
		    	Process 		p = Runtime.getRuntime().exec(cmd);
		    	new InputStreamConsumer(p.getInputStream(), new LogLineWriter(log, Level.INFO, "info: ")).start();
		    	new InputStreamConsumer(p.getErrorStream(), new LogLineWriter(log, Level.ERROR, "error: ")).start();
		    	p.waitFor();
		    }
		    finally
		    {
			    // Delete the script.
			    
			    if (scriptFile.isFile() && !Globals.g_debug)
			    	scriptFile.delete();
			    
			    // Read in the rc log.
			    
			    if (rcFile.isFile())
			    {
			    	BufferedReader		in = null;
			    	
			    	try
			    	{
				    	in = new BufferedReader(new FileReader(rcFile));
				    	// If the rc file is empty or not numeric, the parse fails silently and
				    	// returnCode stays -1, as it does when no rc file exists.
				    	returnCode = Integer.parseInt(in.readLine());
				    	in.close();
				    	in = null;
			    	}
			    	catch (Exception e)
			    	{
			    		// Don't report the error.
			    	}
			    	finally
			    	{
			    		if (in != null)
			    		{
			    			try
			    			{
			    				in.close();
			    			}
			    			catch (IOException e)
			    			{
			    			}
			    		}
			    	}
			    	
				    if (!Globals.g_debug)
				    	rcFile.delete();
			    }
		    }
	    }
	    
	    return(returnCode);
	}
	
	/**
	 * Execute a command and wait for it to finish.
	 * @param command - command to run.
	 * @return String.
	 */
	public static String executeCommand(String command) {
		return executeCommand(command, true);
	}

	/**
	 * Execute a command and wait for it to finish.
	 * @param command - the command to run.
	 * @param wait - not used; the command is always waited for.
	 * @return resut of the command.
	 */
	public static String executeCommand(String command, boolean wait) {
		// The wait flag has no effect; the call always blocks until the process exits. Output is
		// drained on separate threads so the process does not stall on full pipes. Any exception
		// is logged and yields an empty string.
		int exitCode=-1;
		String results = "";
		LogLineWriter stdOutWriter = new LogLineWriter(log, Level.INFO, "info: ");
		LogLineWriter stdErrWriter = new LogLineWriter(log, Level.ERROR, "error: ");
	
		try {
			Process process = SASRuntimeWrapper.getRuntime().exec(command);
			InputStreamConsumer stdoutConsumer = new InputStreamConsumer(process.getInputStream(), stdOutWriter);
			InputStreamConsumer stderrConsumer = new InputStreamConsumer(process.getErrorStream(), stdErrWriter);
			stdoutConsumer.start();
			stderrConsumer.start();
	
			exitCode = process.waitFor();
	
			if(exitCode==0)
				results = command+" was done successfully.";
			else
				results = command+" failed";
		}
		catch (Exception e){
			log.error("Could not run "+command+"\n"+e);
		}
		
		return results;
	}

	
	public static class FileMode 	
	{
	   /**
	   * File permission constants
	   */

		/** To and from owner, read write and exeucte  */
		public final static int OWNERRWX  = 00700;
		/** To and from owner, read */
		public final static int OWNERR    = 00400;
		/** To and from owner, write */
		public final static int OWNERW    = 00200;
		/** To and from owner, execute */
		public final static int OWNERX    = 00100;
		/** To and from group, read write and execute */
		public final static int GROUPRWX  = 00070;
		/** To and from group, read */
		public final static int GROUPR    = 00040;
		/** To and from group, write */
		public final static int GROUPW    = 00020;
		/** To and from group, execute */
		public final static int GROUPX    = 00010;
		/** To and from other, read write and execute */
		public final static int OTHERRWX  = 00007;
		/** To and from other, read */
		public final static int OTHERR    = 00004;
		/** To and from other, write */
		public final static int OTHERW    = 00002;
		/** To and from other, execute */
		public final static int OTHERX    = 00001;
		
		//To contain the file name
		private String filename;
		//To contain the file permissions as an int
		private int mode = -1;
		
		/**
		 * Create a file permissions object representing filepath.
		 * @param filepath - The File objects representing the file to change permissions at.
		 * @throws NullPointerException - If filepath is NULL.
		 * @throws FileNotFoundException - If filepath does not exist.
		 */
		public FileMode(File filepath) throws NullPointerException, FileNotFoundException
		{
        	// The native library is required even on systems where the file mode is never read, so
        	// this constructor throws there as well.
        	if (!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, DiskInfoAPI.libNames))
        	{
        		String  missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
        		
        		throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, _bundle.messageString("Shared.MissingJNILib", missingLib), "Unable to load library:  " + missingLib, null );
        	}
			
			if (filepath == null) throw new NullPointerException();
			if (!filepath.exists()) throw new FileNotFoundException();
		
			filename = filepath.getAbsolutePath();
		
			// File modes are not read on Windows, OpenVMS and z/OS.
			if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS || 
					TaskHelper.getOS() == TaskHelper.OS_OPENVMS ||
					TaskHelper.getOS() == TaskHelper.OS_MVS)
			{
				// On Windows, OpenVMS and z/OS the mode starts at 0 and commit() is a no-op
				// returning 0. Flag changes are kept only in memory.
				mode = 0;
			}
			else
			{
				mode = DiskInfoAPI.GetFileMode(filename);
			}
		
		}
		
		/**
		 * Create a file permissions object representing the file at filepath.
		 * @param filepath - The file path of the file to change permissions at.
		 * @throws NullPointerException - If filepath is NULL.
		 * @throws FileNotFoundException - If filepath does not exist.
		 */
		public FileMode(String filepath) throws NullPointerException, FileNotFoundException
		{
			this(new File(filepath));
		}
		
		/**
		 * <p>getPerm</p>
		 * @return An int representing all of the files permissions.
		 */
		public int getPerm() { return mode; }
		
		/**
		 * <p>checkPerm</p>
		 * @param flag FilePerm flag to check against
		 * @return true/false depending on whether or not the flag is set.
		 */
		public boolean checkPerm(int flag) 
		{
			// True if any bit of flag is set. With a combined flag such as OWNERRWX, owner read
			// alone is enough.
			int result = (mode & flag);
			if (result == 0) return false;
			else return true;
		}
		
		/**
		 * <p>addPerm</p>
		 * @param flag FilePerm flag to enable
		 */
		public void addPerm(int flag) { mode |= flag; }
		
		/**
		 * <p>remPerm</p>
		 * @param flag FilePerm flag to disable
		 */
		public void remPerm(int flag) {
			mode &= ~flag;
		}
		
		/**
		 * <p>setPerm</p>
		 * @param permission permission to set the file to.
		 */
		public void setPerm(int permission) { mode = permission; }
		
		/**
		 * <p>commit</p>
		 * @return 0 if successful, file deploy error code on failure
		 */
		public int commit() 
		{ 
			if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS || 
					TaskHelper.getOS() == TaskHelper.OS_OPENVMS ||
					TaskHelper.getOS() == TaskHelper.OS_MVS)
			{
				return 0;
			}
			else
			{
				return DiskInfoAPI.SetFileMode(filename , mode);
			}
		}		
		
	}
	
    /**
     * Given a base class,  this helper function attempts to locate a named
     * resource and return the input stream used to read its contents.
     *
     * @param cl - resource base class
     * @param resourcePath the resource to return
     *
     * @return the InputStream associated with the path.  Caller is responsible
     * for closing the stream.
     */
	
	public static InputStream getResourceInputStream(Class<?> cl, String resourcePath)
	{
       // Resolves through the class loader, so resourcePath is absolute with no leading "/".
       // Returns null when the resource is absent.
       InputStream		is = cl.getClassLoader().getResourceAsStream(resourcePath);
       
       return(is);
	}
	
    /**
     * Given a base class,  this helper function attempts to locate a named
     * resource and return its contents.
     *
     * @param cl - resource base class
     * @param resourcePath the resource to return
     *
     * @return the contents of the requested resource path.
     *
     * @throws IOException for any type of IO failure
     */
	
	public static String getResourceString(Class<?> cl, String resourcePath) throws IOException
	{
		// A missing resource makes the reader throw NullPointerException rather than IOException.
		// Each line is returned with "\n" endings and the stream is closed before returning.
		InputStream		is = getResourceInputStream(cl, resourcePath);
		BufferedReader	br = new BufferedReader( new InputStreamReader(is) );
		StringBuffer	resourceBuffer = new StringBuffer();
		String			line = null;
		
		try
		{
			while( (line = br.readLine()) != null)
			{
				resourceBuffer.append(line);
				resourceBuffer.append("\n");
			}
		}
		finally
		{
			br.close();
		}
		
		return( resourceBuffer.toString() );
	}
	
    /** 
     * Given a base class,  this helper function attempts to locate a named
     * resource and return its contents to a destination file.
     *
     * @param cl - resource base class
     * @param resourcePath the resource to return
     * @param destFile the destination for the contents of the resoruce
     *
     * @throws IOException for any type of IO failure
     */
	
	public static void getResourceFile(Class<?> cl, String resourcePath, File destFile) throws IOException
	{
		// Both streams are closed even if the copy throws.
		InputStream		is = getResourceInputStream(cl, resourcePath);
    	FileOutputStream fos = new FileOutputStream( destFile );
    	final int		max = 65536;
    	int				offset = 0;
		byte[]			buffer = new byte[max];
		int				len = 0;
		
		try
		{
			while( (len = is.read(buffer, 0, max)) > 0)
				fos.write(buffer, 0, len);
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();
			}
			finally
			{
				fos.close();
			}
		}
	}
	
    /** 
     * Given a task name and set of task arguments, return a formatted
     * string for use in logging task executions
     *
     * @param taskName - the business report task name
     * @param args - the list of arguments used to invoke the task
     *
     * @return formatted string.
     */
	
	public static String getDescriptionForLog(String taskName, Map<String, String> args)
	{
		StringBuffer		description = new StringBuffer();
		
    	description.append(taskName);
    	description.append("\n");
    	description.append("\t");
    	
    	for (String key : args.keySet())
    	{
    		String val = args.get(key);
    		description.append(key);
    		description.append(": ");
    		description.append(val);
    		description.append("\n");
    		description.append("\t");
    	}
    	
    	// Drops the trailing tab only, so the text ends with "\n". With no args, the result is
    	// taskName followed by "\n".
    	description.setLength( description.length() - 1);
		
		return( description.toString() );
	}
	
	public static void resetMOS()
	{
		m_os = OS_UNDEFINED;
		m_isunix = false;
	}

	/**
	 * Join elements of a collection together into a string delimited by some delimiter
	 * @param parts
	 *            parts to join. If null, empty list reported instead of null pointer exception.
	 * @param delimiter
	 *            string to delimit parts by. If null, no delimiters added.
	 * @return
	 */
	public static String join(Collection<?> parts, String delimiter)
	{
		if (parts == null) 
			parts = Collections.EMPTY_LIST;
		
		if (delimiter == null)
			delimiter = "";
		
		StringBuilder sb = new StringBuilder();
		for (Object part : parts)
		{
			sb.append(part != null ? part.toString() : "");
			sb.append(delimiter);
		}
		// Removes the trailing delimiter. For example, [a,b] with "," builds "a,b," and then
		// becomes "a,b". A list of only empty parts with an empty delimiter leaves nothing to
		// trim.
		if (sb.length()>0) // if we actually added parts, they'll have had delimiters after them, so undo the delimiters next
			sb.setLength(sb.length() - delimiter.length());

		return sb.toString();
	}

	
	/**
	 * This method extracts an InstallPackage taz file into the specified destination directory
	 * by generating and running a /bin/sh script that uses zcat and tar.
	 *
	 * @param tazFile The InstallPackage taz filename
	 * @param destDir The destination where the extract will happen
	 *
	 * @throws InstallException Thrown if the extraction fails.
	 */
	public static void extractTaz(String tazFile, String destDir) throws InstallException
	{
		int rc = -1;
		
		
		
		try
		{
			// Create log and script files
		    String DATE_FORMAT_NOW = "yyyy-MM-dd-HH.mm.ss"; 
			
			Date					backupDate = Calendar.getInstance().getTime();
			// Quoted text in the pattern is literal. A run at 2020-01-02 03:04:05 gives
			// "tazscript_2020-01-02-03.04.05.log", so each run gets its own tar log.
			String 					tazLogFilenameFormat = "'tazscript_'"+DATE_FORMAT_NOW+"'.log'";
			SimpleDateFormat		sdf = new SimpleDateFormat(tazLogFilenameFormat);
			String 					tazLogFile = sdf.format(backupDate);

			File destDirFile = new File( destDir );
			
			if(!destDirFile.exists())
				destDirFile.mkdirs();
				
			File				logDir = com.ralnoro.tools.installs.it.Controller.defaultController().getLogPath(); 	
			// The script always has the same name, so each call overwrites the previous script. It
			// is left in the log directory after running.
			File 				scriptFile = new File(logDir, "tazscript");
		    PrintStream			out = new PrintStream(new FileOutputStream(scriptFile));
		    
		    // Build the script file

		    out.println("#!/bin/sh");
		    out.println("if [ -x /usr/bin/echo ]; then ");
		    out.println("  echo=/usr/bin/echo");
		    out.println("elif [ -x /bin/echo ] ; then ");
		    out.println("  echo=/bin/echo");
		    out.println("else ");
		    out.println("  echo=echo");
		    out.println("fi");
		    
		    // Changes into the destination first, because tar extracts relative to the current
		    // directory. Both paths are quoted so spaces and shell characters reach the script
		    // unchanged.
		    out.println("cd " + shellQuote(destDir) );
	    		    
		    // Unpack the taz into the current directory, logging tar output to the log directory
		    
		    out.println("zcat <" + shellQuote(tazFile) + " | tar xvf - 1>" + shellQuote(logDir.getAbsolutePath() + "/" + tazLogFile) + " 2>&1" );
			    
		    out.close();
		    
		    // Set scriptFile permissions to 755
		    String[] cmd = {"chmod", "755", scriptFile.getAbsolutePath()};
		    Process scriptProc = Runtime.getRuntime().exec(cmd);
	    	
	    	scriptProc.waitFor();
	    	
	    	scriptProc = null;
	    	
	    	// run the taz unpack script
		    String[] command = {
		    		 		"/bin/sh", scriptFile.getAbsolutePath() 
		    			};
		    
		    Process runCmd = Runtime.getRuntime().exec(command);
		    rc = runCmd.waitFor();
		    		    
		}
		catch (Exception e)
		{
			String msg = "Error extracting: " + tazFile;
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, msg, msg, e );
		}
		
		// throw an error if the extract did not return success
		if( rc != 0 ){
			String msg = "Extracting " + tazFile + " failed with the following return code: " + rc;
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, msg, msg, null );
		}
	}

	/**
	 * Quotes a value as a single-quoted /bin/sh word.
	 */
	private static String shellQuote(String value)
	{
		// Wraps the value in single quotes and turns each embedded quote into '\'' (close the
		// quote, escaped quote, reopen). For example, it's becomes 'it'\''s'. String.valueOf turns
		// null into the word "null".
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	
	/**
	 * Extracts an InstallPackage zip file into the specified destination directory.
	 * 
	 * @param sourceFile The InstallPackage zip file
	 * @param targetDir The destination where the zip extract will happen
	 * 
	 * @throws InstallException
	 */
	public static void extractZip(File sourceFile, String targetDir) throws InstallException
	{
		ZipFile zipFile = null;
		
		try
		{
			zipFile = new ZipFile(sourceFile);
			List<File> filesToExtract = getFilesToExtract(zipFile);
			extractFilesFromZip(zipFile, filesToExtract, targetDir);
			
		}
		catch (Exception e)
		{
			String msg = "Error extracting: " + sourceFile.getAbsolutePath();
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, msg, msg, e );
		}
		finally
		{
			if (zipFile != null)
			{
				try
				{
					zipFile.close();
				}
				catch (Exception e)
				{
					log.warn("Cannot close zip file " + sourceFile.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * Collects only file entries. Directories are skipped because extractFileFromZip creates each
	 * file's parent folders on demand. The result keeps the zip's entry order.
	 */
	private static List<File> getFilesToExtract(ZipFile zipFile) throws InstallException
	{
		List<File> filesToExtract = new ArrayList<File>();
		
		try
		{
			Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
			while (zipEntries.hasMoreElements())
			{
				ZipEntry zipEntry = zipEntries.nextElement();
				if (!zipEntry.isDirectory())
				{
					filesToExtract.add(new File(zipEntry.getName()));
				}
			}
			return filesToExtract;
		}
		catch (Exception e)
		{
			String msg = "Error determining list of files to extract from: " + zipFile.getName();
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, msg, msg, e );
		}
	}
	
	private static void extractFilesFromZip(ZipFile zipFile, List<File> filesToExtract, String extractLocation) throws InstallException
	{
		try
		{
			for(File fileToExtract : filesToExtract)
			{
				extractFileFromZip(zipFile, fileToExtract, extractLocation);
			}
		}
		catch (Exception e)
		{
			String msg = "Error extracting files from: " + zipFile.getName();
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, msg, msg, e );
		}
	}
	
	private static void extractFileFromZip(ZipFile zipFile, File fileToExtract, String extractLocation) throws InstallException
	{
		// Build the relative zip file name from the fileToInstall, converting platform
		// delimiters to "/" as required by java.util.zip
		String key = join( Arrays.asList( fileToExtract.getPath().split("\\\\") ), "/");
		
		// getEntry returns null when no entry has this key. getInputStream is then called with
		// that null.
		ZipEntry zipEntry = zipFile.getEntry(key);
		
		InputStream zipEntryStream = null;

		try
		{
			zipEntryStream = zipFile.getInputStream(zipEntry);
		}
		catch (IOException e)
		{
			String msg = "Error reading file " + fileToExtract.getPath() + " from " + zipFile.getName();
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, msg, msg, e );
		}
		
		FileOutputStream fileOutputStream = null;
		
		File outputFile = new File(extractLocation, fileToExtract.getPath());
		
		boolean insideTarget = false;
		try
		{
			// The base is given as "extractLocation/." so that its canonical form is the directory
			// itself. Any entry whose resolved path leaves that directory stops the whole
			// extraction with an InstallException before a byte is written.
			insideTarget = isWithinDirectory(new File(extractLocation, "."), outputFile);
		}
		catch (IOException e)
		{
			String msg = "Error resolving target file during extraction: " + outputFile.getAbsolutePath();
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, msg, msg, e );
		}
		
		if (!insideTarget)
		{
			String msg = "Zip entry " + fileToExtract.getPath() + " in " + zipFile.getName() + " resolves outside of the extraction directory";
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, msg, msg, null );
		}
		
		File outputFileDir = new File(outputFile.getParent());
		if (!outputFileDir.exists())
		{
			if (!outputFileDir.mkdirs())
			{
				String msg = "Error creating a directory for file extraction: " + outputFileDir.getAbsolutePath();
				throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, msg, msg, null );
			}
		}
		
		try{
			fileOutputStream = new FileOutputStream(outputFile);
		}
		catch(Exception e)
		{
			String msg = "Error opening target file during extraction: " + outputFile.getAbsolutePath();
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, msg, msg, e );
		}
		
		try
		{
			streamData(zipEntryStream, fileOutputStream);
		}
		catch(Exception e)
		{
			try
			{
				fileOutputStream.close();
			}
			catch (IOException ce)
			{
			}
			String msg = "Error writing target file during extraction: " + outputFile.getAbsolutePath();
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, null, msg, msg, e );
		}
		
		try
		{
			zipEntryStream.close();
		} catch (IOException e)
		{
			log.warn("Error closing package file: " + zipFile.getName());
		}
		
		try
		{
			fileOutputStream.close();
		}
		catch (IOException e)
		{
			log.warn("Error closing target file: " + outputFile.getAbsolutePath());
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
	 * A plain string prefix would let a sibling such as "/opt/app2" match the base "/opt/app",
	 * which is why the base gets a trailing separator first. Equality with the base itself also
	 * counts as inside.
	 */
	private static boolean isWithinDirectory(File baseDir, File file) throws IOException
	{
		String base = baseDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	/**
	 * Copies the rest of the input stream to the output stream using a 64 KiB buffer. Neither
	 * stream is closed here; the caller owns both.
	 */
	private static void streamData(InputStream is, OutputStream os) throws IOException {
		int n;
		int bufferSize = 65536;
		byte[] buf = new byte[bufferSize];
		
		// Loops until read returns -1. A zero-length read just writes nothing and continues.
		while ((n = is.read(buf)) > -1)
			os.write(buf, 0, n);
	}

}
