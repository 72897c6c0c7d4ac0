package com.ralnoro.tools.deployjni.saswin;

import com.ralnoro.tools.deployjni.Utilities;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

public class SASWinAPI
{

	/** 
	 * Path to load the DLL from
	 */	
    static public String JNI_LIBRARY_PATH = System.getProperty("user.dir");
    
    /** 
	 * Libraries to load for each architecture
	 */	
    static public HashMap<String, String> libNames = new HashMap<String, String>();
    static
    {
      libNames.put("win" , "libSASWinW32.dll");
      libNames.put("w64", "libSASWinW64.dll");
      libNames.put("wx6", "libSASWinWX6.dll");
	  // The logger is named after WinRegAPI, not this class, so its output appears under that
	  // category.
	  log = (Logger) LogManager.getLogger(WinRegAPI.class);
    }

    /** 
	 * MoveFileEx flag: an existing destination file may be replaced
	 */	
	public static final int MOVEFILE_REPLACE_EXISTING = 0x00000001;

	/** 
	 * MoveFileEx flag: the file may be copied if it can't be moved
	 */	
	public static final int MOVEFILE_COPY_ALLOWED = 0x00000002;
	
	/** 
	 * MoveFileEx flag: the move is delayed until the next reboot
	 */	
	public static final int MOVEFILE_DELAY_UNTIL_REBOOT = 0x00000004;
	
	/** 
	 * MoveFileEx flag: the function does not return until the file has
	 * been flushed to the disk
	 */	
	public static final int MOVEFILE_WRITE_THROUGH = 0x00000008;
	
	/** 
	 * MoveFileEx flag: create a hard link
	 */	
	public static final int MOVEFILE_CREATE_HARDLINK = 0x00000010;
	
	/** 
	 * MoveFileEx flag: fail if the file cannot be tracked after the move
	 */	
	public static final int MOVEFILE_FAIL_IF_NOT_TRACKABLE = 0x00000020;
	
	/** Static Logger */
	protected static Logger log;


	/**
	 * Get the Windows version string
	 * 
	 * @return the Windows version string 
	 */
	public static String GetWinVerStr()  
	{
		String return_value = null;

    	// Every wrapper here calls the native side only on Windows (OS_WINDOWS) and otherwise
    	// returns null, 0 or false, so callers must treat those values as "not available" and not
    	// as a native result.
    	if(Utilities.getOS() == Utilities.OS_WINDOWS)
    	{  
			return_value = SASWinAPIDef.GetWinVerStr();

		}
		return  return_value;
	}

	public static String GetSasWinVersion()
	{
		String return_value = null;

    	if(Utilities.getOS() == Utilities.OS_WINDOWS)
    	{  
			return_value = SASWinAPIDef.GetSasWinVersion();

		}
		return  return_value;
	}

        /**
	 * Determines if the current process is running under WOW64
	 * 
	 * @return <b>true</b> if the current process is a 32-bit architecture running on a 64-bit Windows OS
	 * 		<b>false</b> a 32-bit or  64-bit architecture running on a 32- or 64-bit Windows OS respectively.
	 * 		<b>false</b> if the OS is not Windows.
	 */
        public static boolean isWow64()
        {
          boolean return_value = false;

          if(Utilities.getOS() == Utilities.OS_WINDOWS)
          {
            return_value = SASWinAPIDef.isWow64();
          }

          return(return_value);
        }

	/** 
	 * @return Computer's System directory
	 */	
	public static String getSystemDirectory()  
	{
		String return_value = null;

    	if(Utilities.getOS() == Utilities.OS_WINDOWS)
    	{  
			return_value = SASWinAPIDef.getSystemDirectory();

		}
		return  return_value;
	}

	/** 
	 * @return value of the native getSysDr call, null if not on Windows
	 */	
	public static String getSysDr()  
	{
		String return_value = null;

    	if(Utilities.getOS() == Utilities.OS_WINDOWS)
    	{  
			return_value = SASWinAPIDef.getSysDr();

		}
		return  return_value;
	}

	/**
	 * Get the processor name
	 * @return string 
	 */
    public static String GetProcessorName()
    {
		String processorName = null;
		
    	if(Utilities.getOS() == Utilities.OS_WINDOWS)
    	{  
    		// The root key is given as 8; the ProcessorNameString value is tried first, then
    		// Identifier.
    		processorName = WinRegAPI.getWindowsRegistryValue( 8, "HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0", "ProcessorNameString");
    		
    		if(processorName == null) //retry using a different registry entry
    		{ //registry string not found
    			processorName = WinRegAPI.getWindowsRegistryValue( 8, "HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0", "Identifier");
    			
    			if(processorName == null) 
            {
              //Use the GetSystemInfo information
              processorName ="Architecture " + SASWinAPI.GetArchitectureWin() + "  Family " + SASWinAPI.GetCPULevelWin()+ "  Model" + SASWinAPI.GetCPUModelWin() + "  " + "Stepping" + SASWinAPI.GetCPUSteppingWin();
    			}
    		}

	    	return processorName;
    	}
    	
    	return processorName;
    }
	
    /**
     * Gets the number of processors.
     * 
     * @return  number of processors, 0 if not on Windows.
     */
     public static int GetCPUNumWin()
     {
		  // 0 means not on Windows; a native count should not be 0 on a running system.
		  int return_value = 0;

		  if(Utilities.getOS() == Utilities.OS_WINDOWS)
		  {
				return_value = SASWinAPIDef.GetCPUNumWin();
		  }

		  return(return_value);
	 }    
	

	/**
	 * Get the Architecture rev
	 * @return int based on windows API GetSystemInfo
	 */
	public static int  GetArchitectureWin()
    {
		int return_value = 0;

		if(Utilities.getOS() == Utilities.OS_WINDOWS)
		{
			return_value = SASWinAPIDef.GetArchitectureWin();
		}
	
		return return_value;
	}
	
	/**
	 * Get the CPULevel
	 * @return int based on windows API GetSystemInfo
	 */
	public static int  GetCPULevelWin()
    {
		int return_value = 0;

		if(Utilities.getOS() == Utilities.OS_WINDOWS)
		{
			return_value = SASWinAPIDef.GetCPULevelWin();
		}
	
		return return_value;
	}
	
	/**
	 * Get the CPU Model
	 * @return int based on windows API GetSystemInfo
	 */
	public static int  GetCPUModelWin()
    {
		int return_value = 0;

		if(Utilities.getOS() == Utilities.OS_WINDOWS)
		{
			return_value = SASWinAPIDef.GetCPUModelWin();
		}
	
		return return_value;
	}
	
	/**
	 * Get the CPU Stepping
	 * @return int based on windows API GetSystemInfo
	 */
	public static int  GetCPUSteppingWin()
    {
		int return_value = 0;

		if(Utilities.getOS() == Utilities.OS_WINDOWS)
		{
			return_value = SASWinAPIDef.GetCPUSteppingWin();
		}
	
		return return_value;
	}
   	
	/**
	 * Register input font into system
	 * @param fontPath path to the font file to register to the system
	 */

	public static boolean registerFont(String fontPath)
	{
		boolean return_value = false;

		if(Utilities.getOS() == Utilities.OS_WINDOWS)
		{
			return_value = SASWinAPIDef.registerFont(fontPath);
		}
		
		return return_value;
	}

    /**
	 * Notify the system of a change, e.g. after updating fonts
    */
   public static boolean registerEnvironmentChange()
   {
		boolean return_value = false;

		if(Utilities.getOS() == Utilities.OS_WINDOWS)
		{
			return_value = SASWinAPIDef.registerEnvironmentChange();
		}

		return return_value;
   }


   public static boolean unregisterFont(String fontPath)
   {
		boolean return_value = false;
 
		if(Utilities.getOS() == Utilities.OS_WINDOWS)
		{
			return_value = SASWinAPIDef.unregisterFont(fontPath);
		}
	 
		return return_value;
   }

	/**
	 * Windows MoveFileEx without redirect change for accessing 64bit folder on Wow64 OS.
	 * @param source source file
	 * @param destination destination
	 * @param flags MOVEFILE_* flags
	 * 
	 */

    public static boolean MoveFileEx(String source, String destination, int flags) {
        if (Utilities.getOS() == Utilities.OS_WINDOWS) {
            return SASWinAPIDef.MoveFileEx(source, destination,flags);
        }
        else return false;
    }

	/**
	 * Windows function to copy files without WOW redirect change
	 * 
	 * @param source source file to copy
	 * @param destination directory or destination filename
	 * @return result of the native copy, false if not on Windows
	 */

	public static boolean Copy64NoRedirect(String source,String destination) {
		if (Utilities.getOS() == Utilities.OS_WINDOWS) {
			return SASWinAPIDef.Copy64NoRedirect(source,destination);
		}
		else return false;
	}
	
	/**
	 * Windows function to delete file without WOW redirect change
	 * 
	 * @param target file to delete
	 * @return result of the native delete, false if not on Windows
	 */

	public static boolean Delete64NoRedirect(String target) {
		if (Utilities.getOS() == Utilities.OS_WINDOWS) {
			return SASWinAPIDef.Delete64NoRedirect(target);
		}
		else return false;
	}
    
	/**
	 * Windows function to return 8.3 path
	 * 
	 * @param longPath path to shorten
	 * @return 8.3 path value, null if not on Windows or the path is null
	 */
	public static String GetShortPath(String longPath) {
		if (Utilities.getOS() == Utilities.OS_WINDOWS && longPath != null) {
			/* strip any quotes around path */
			if (longPath.startsWith("\"") && longPath.endsWith("\"")) {
				longPath = longPath.substring(1,longPath.length()-1);
			}
								
			return SASWinAPIDef.GetShortPath(longPath);
		}
		else return null;
	}

    
   /**
	 * Windows shutdown function
	 * 
	 */
    public static boolean SystemShutdown()
    {
		boolean return_value = false;
		
		// Off Windows no shutdown is attempted and false is returned.
		if(Utilities.getOS() == Utilities.OS_WINDOWS)
		{
			return_value = SASWinAPIDef.SystemShutdown();
        }
        return return_value;
	}
	
	/**
	 * isFileLocked 
	 * Determine if file at path is write locked by another process
	 */
	public static boolean isFileLocked( String path )
	{
		boolean return_value = false;
		// False off Windows means "not known to be locked", not that the file was checked.
		if(Utilities.getOS() == Utilities.OS_WINDOWS)
		{
			return_value = SASWinAPIDef.IsFileWriteLocked(path);
        }
        return return_value;
	}
}
