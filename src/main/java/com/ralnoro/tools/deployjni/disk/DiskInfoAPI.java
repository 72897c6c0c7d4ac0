package com.ralnoro.tools.deployjni.disk;

import com.ralnoro.tools.deployjni.Utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class DiskInfoAPI
{
    static public String JNI_LIBRARY_PATH = System.getProperty("user.dir");
    static public HashMap<String, String> libNames = new HashMap<String, String>();
   
    static
    {
      libNames.put("win" , "libFileInfoWinW32.dll");
      libNames.put("w64", "libFileInfoWinW64.dll");
      libNames.put("wx6", "libFileInfoWinWX6.dll");
    }
    
    public DiskInfoAPI()
    {
    }
    
   /**
    ** Get free disk space at specified directory.
    ** @param path - directory to check
    ** @return Free space in bytes
    **/
    public static long getFreeDiskSpace(String path) {
        File file = new File(path);
        long space = file.getUsableSpace();

        return space;        
    }
    
    /**
    ** Get total disk space at specified directory.
    ** @param path - directory to check.
    ** @return Total space in bytes
    **/
    public static long getTotalDiskSpace(String path) {
        File file = new File(path);
        long space = file.getTotalSpace();

        return space;
    }
    
    
    /**
    * Compute a file permission bits in an octal value on Unix system
    * 
    * @param  filepath Name of a file in the file system
    * @return the permission bits written as octal digits (at most the last 9 digits)
    *         0 on the Windows platform
    *         -1, the file is not present or cannot be read
    */
    public static int GetOctalFileMode(String filepath)
    {
      // The mode is rendered as octal text so each digit is one rwx triple; 0755 becomes the
      // string "755", which then parses back as the decimal int 755.
      int mode = GetFileMode(filepath);
      if (mode < 0) {
        return -1;
      }
      String retval = Integer.toOctalString(mode);
    	
      int length = retval.length();
      // GetFileMode already masks to 9 bits, so at most three octal digits remain; this trim only
      // guards wider input. A -1 from GetFileMode is returned as -1 above.
      if (length > 9) {
      	retval = retval.substring((length - 9),length); 
      }
      // The result is decimal digits that read like octal, such as 644, never the numeric mode
      // 420.
      return (Integer.parseInt(retval));
    } 
    
    /**
     * Set a file permission bits in an octal value on UNIX Platform
     * 
     * @param  filepath Name of a file in the file system
     * @param mode an octal value to set file permission to
     * @return result of {@link #SetFileMode(String, int)}
     * @throws Exception if the file does not exist
    */
    public static int SetOctalFileMode(String filepath,int mode) throws Exception
    {
    	if(!(new File(filepath).exists())) {
    		throw new Exception("Missing file " + filepath + " when try to set  mode to " + mode);
    	}
    	
        // The caller passes octal-looking decimal digits, for example 755; re-reading that text in
        // base 8 gives 493, the real mode bits. A digit 8 or 9 throws NumberFormatException.
        String fileMode = String.valueOf(mode);
        return SetFileMode(filepath,Integer.valueOf(fileMode,8));
      
    }    
    
    /**
	 * Get the file owner in the file system
	 * 
	 * @param filepath
	 *            Name of a file in the file system
	 * @return >= 0, the uid of the owner of the file
	 *         -1, on Windows, when the file is not present or on an error 
	 *         
	 */
    public static int GetFileOwner(String filepath)
    {
      // Stays -1 on Windows, for a missing file or on IOException, so callers can tell a failed
      // lookup from uid 0.
      int retval = -1;
   	 	Integer fileOwner;
      	int osInfo = Utilities.getOS();
      	File filename = new File(filepath);
      	
      	// Utilities.getOS() returning OS_WINDOWS marks Windows in every method here; other platforms use
      	// the NIO "unix" attribute view.
      	if(osInfo != Utilities.OS_WINDOWS)
   	    {  
   	    	if (filename.exists()){
   	    		try {		
  		    	    // The "unix" view is not available on every file system; if it is missing, NIO
  		    	    // throws an unchecked exception that this catch does not cover.
  		    	    Map<String, Object> mapFileAttrs = Files.readAttributes(filename.toPath(), "unix:uid");
  		    	    fileOwner = (Integer)mapFileAttrs.get("uid");
  		    	    retval = fileOwner.intValue(); 	   	     
   	    		}
   	    		catch(IOException exception) {
   	    			//TODO Handle error
   	    		}
   	    	}
   	    }
   	    else 
   	    {
   	     //Using NIO Find way to get owner Not implemented on Windows	
   	    }

   	    return retval;
    }
    
    
    /**
	 * Get the file group in the file system
	 * 
	 * @param filepath
	 *            Name of a file in the file system
	 * @return >= 0, the gid of the group of the file
	 *         -1, on Windows, when the file is not present or on an error 
	 */
    public static int GetFileGroup(String filepath)
    {
      // Stays -1 on Windows, for a missing file or on IOException, so gids 0 and up are the only
      // real results.
      int retval = -1;
   	  Integer fileGroup;
      int osInfo = Utilities.getOS();
      File filename = new File(filepath);
      
   	  if(osInfo != Utilities.OS_WINDOWS)
   	  {       
   	    if (filename.exists()){
	    	try {
	    		Map<String, Object> mapFileAttrs = Files.readAttributes(filename.toPath(), "unix:gid");
	            fileGroup = (Integer)mapFileAttrs.get("gid");
   	    	    retval = fileGroup.intValue();     	        		
   	    	}
   	    	catch(IOException exception) {
   	    		//TODO Handle error
   	    	}
   	    }		
	  } 
	  else {
   		//Can be done but Not Implemented for Windows
   	  }

   	  return retval;
    }
    
    /**
	 * Set owner and group of file
	 * 
	 * @param filepath
	 *            Name of a file in the file system
	 * @param owner
	 *            Id of the user that will be the new owner of the file
	 * @param group
	 *            Id of the group that will be the new group of the file
	 * @return always 0; errors are ignored
	 */
    public static int SetFileOwnerGroup(String filepath, int owner, int group)
    {
    	// Never changed, so callers cannot learn from the return value whether the change
    	// happened.
    	int retval = 0;
      	int osInfo = Utilities.getOS();
      	File filename = new File(filepath);
      	
      
      	if(osInfo != Utilities.OS_WINDOWS)
   	    {
   	    	if (filename.exists()){
   	    	  try {	
   	    		// The uid is set before the gid, so if the second call fails the file keeps its
   	    		// new owner with the old group.
   	    		Files.setAttribute(filename.toPath(), "unix:uid", owner);
   	    		Files.setAttribute(filename.toPath(), "unix:gid", group);
   	    	  }
   	    	  catch(IOException exception) {
   	    		//TODO Handle error
   	    	  }		
   	    	}
   	    }
   	    else 
   	    {
   	     //Using NIO Find way to Set permission Not implemented on Windows	
   	    }

   	    return retval;
    }
    
    /**
     * Compute the  file permission bits on Unix system
     * 
     * @param  filepath Name of a file in the file system
     * @return >= 0, the permission bits
     *         0 on the Windows platform
     *         -1, the file is not present or cannot be read
     */
     public static int GetFileMode(String filepath)
     {
    	 // Windows leaves this at 0, which also reads as a real "no permissions" mode; only a
    	 // missing file or IOException gives -1.
    	 int return_value = 0;
       	 int osInfo = Utilities.getOS();
       	 File filename = new File(filepath);
       	
       	 if(osInfo != Utilities.OS_WINDOWS)
    	 {
    	     if (filename.exists())
    	     {
    	    	try {
    	    		 Map<String, Object> mapFileAttrs = Files.readAttributes(filename.toPath(), "unix:mode");
    	    	     return_value = ((Integer)mapFileAttrs.get("mode")).intValue();
                     // Keeps only the nine rwx bits; file type, setuid, setgid and sticky bits are
                     // dropped, so 0100755 becomes 0755.
                     return_value &= 0x01FF;
    	    	     
    	    	}
    	    	catch(IOException exception) {
    	    		return_value = -1;
    	    		//TODO Handle error
    	    	}
    	     }
    	     else
    	     {
    		
    		     return_value = -1;
    	     } 
    	  }
       	  return return_value;
         }     
         
       /**
        * Set the  file permission bits on Unix system
        * 
        * @param  filepath Name of a file in the file system
        * @param mode mode the  value to set file permission to
        * @return 0, success, file not present or Windows platform
        *         -1, failure
        */
        public static int SetFileMode(String filepath,int mode )
        {
       	 // A missing file also returns 0 without setting anything, just like success.
       	 int return_value = 0;
       	 int osInfo = Utilities.getOS();
       	 File filename = new File(filepath);
       	 if(osInfo != Utilities.OS_WINDOWS)
         {
       		 if (filename.exists())
       		 {
      	    	try {
                   Files.setAttribute(filename.toPath(), "unix:mode", mode);
    	    	}
    	    	catch(IOException exception) {
    	    		return_value = -1;
    	    		//TODO Handle error
    	    	}		
       	 	 }
       	  }
       	 return return_value;
        }
        /**
    	 * Return file version of a file in a system
    	 * 
    	 * @param file file object
    	 * @return null if cannot locate the version
    	 *         null if cannot find infomation
    	 *         version as a string when it exists     	 
    	 */
    	public static String GetWinFileVersion(File file){ 
    		return GetWinFileVersion(file.getAbsolutePath());
    	}
    	
       	/**
    	 * Return file version of a file in a Windows system
    	 * 
    	 * @param filepath string fully qualified folder name
    	 * @return null if cannot locate the version
    	 *         null if cannot find infomation
    	 *         version as a string when it exists
    	 */
        	
            public static String GetWinFileVersion(String filepath)
            {
               int osInfo = Utilities.getOS();
               String retval = null;
      
               // The native lookup is only called on Windows; elsewhere every file reports no
               // version.
               if(osInfo == Utilities.OS_WINDOWS) {
               	  retval = DiskInfoAPIDef.GetWinFileVersion(filepath); 
               }
               return retval;
            }     
        
    	/** 
    	* Compare two files
    	* 
    	* @param file1 file to compare
    	* @param file2 file to compare to
    	* @return -1 file1 is newer
    	* @return 0 the same
    	* @return 1 file2 is newer
    	**/    	
    	public static int compareFiles(File file1, File file2) throws Exception{
    		//jars, or at least one file has a version
    		if((file1.getName().toLowerCase().endsWith(".jar")) ||
    		   (file2.getName().toLowerCase().endsWith(".jar")) ||
    			(GetWinFileVersion(file1) != null || GetWinFileVersion(file2) != null)	){	
    			
    			return compareFileVersions(file1,file2);
    		}
    		else{
    			//Neither have versions so use date modified
    			long file1Modified = file1.lastModified();
    			long file2Modified = file2.lastModified();
    			// A newer modification time counts as newer and gives -1, matching the version
    			// ordering. A missing file reports 0 and so looks oldest.
    			if(file1Modified > file2Modified)
    				return -1;
    			else if(file2Modified > file1Modified)
    				return 1;
    			return 0;//same date
    		}
    	}    		
    	
        /**
         * Compare two file versions
          * 
          * @param file1 file to compare
          * @param file2 file to compare to
          * @return -1 when file1 is newer,
          * <br> 0 when the same,
          * <br> 1 when file2 is newer
         */    	
    	public static int compareFileVersions(File file1, File file2) throws Exception
    	{
    		String file1Version = null;
    		String file2Version = null;
    		
    		// If either file is a jar, both are read as jars; a non-jar here makes JarFile throw.
    		if(file1.getName().toLowerCase().endsWith(".jar") || file2.getName().toLowerCase().endsWith(".jar")){
    			file1Version = getJarFileVersion(file1);
    			file2Version = getJarFileVersion(file2);
    		}
    		else{
    			file1Version = GetWinFileVersion(file1);
    			file2Version = GetWinFileVersion(file2);    			
    		}
    		
    		return compareFileVersionStrings(file1Version, file2Version);
    	}
    	
    	
    	  /**
    	   * Get the file version
           * 
           * @param file handle to the file
           * @return null if no file version is found
           * <br> null, no jar file manifest or implementation version
           * <br>  file version string, if successful
    	   * @throws Exception if unable to read the jar file or its manifest.
    	   */ 
        public static String getFileVersion(File file) throws Exception 
        {  	
     	   if(file.getName().toLowerCase().endsWith(".jar")){
     		   return getJarFileVersion(file);
     	   }
     	   else{
     		   return GetWinFileVersion(file);
     	   }    	   
      }  
      
    	/**
        * Get the JAR file version from a JAR file
        * 
        * @param file  
        * @return null, no jar file manifest or implementation version
        * <br>  file version string, if successful
        */
           public static String getJarFileVersion(File file) throws Exception 
           {	  	
        	   // Locks on the interned path string so threads reading the same jar path run one at
        	   // a time; other code that locks the same interned string shares this lock.
        	   synchronized(file.getAbsolutePath().intern()){
        		   String version = null;
        		   JarFile jar = new JarFile(file); 

        		   if(jar != null) {
        			   Manifest manifest;
        			   // The jar is closed before the manifest is used; the Manifest is already
        			   // read into memory. The close also runs when getManifest throws.
        			   try {
        				   manifest = jar.getManifest();
        			   } finally {
        				   jar.close();
        			   }
        			   if(manifest != null){
        				   Attributes attributes = manifest.getMainAttributes();
        				   if(attributes != null){
        					   version = attributes.getValue("Implementation-Version");
        				   }
        			   }
        		   }
        		   return version;
        	   }
          }
        

        /**
         * Compare the file version to a string
          * 
         * @param file1 file
         * @param file2Version string in the format X.X.X.X
         * @return -1, when file1 is newer
         * <br> 0 when the same,
         * <br> 1 when file2Version is newer
         */
        public static int compareFileVersionToString(File file1, String file2Version) throws Exception
        {
            String file1Version = null;

          	if(file1.getName().toLowerCase().endsWith(".jar")){
         		   file1Version =  getJarFileVersion(file1);
         	   }
         	   else{
         		   file1Version = GetWinFileVersion(file1);
         	   }    	   
           
     	   return compareFileVersionStrings(file1Version, file2Version);
        }
        
        public static boolean isStringBlank(String string)
        {
          return (string == null || string.length() == 0);
        }        
        
        /**
    	 * Compare two versions in the format X.X.X.X
         * 
    	 * @param file1Version
    	 * @param file2Version
    	 * @return -1 when file1Version is newer
    	 * <br> 0 when the same   
         * <br> 1 when file2Version is newer
    	 */
        public static int compareFileVersionStrings(String file1Version, String file2Version)
        {
      	    String[] file1VersionNumbers;
      	    String[] file2VersionNumbers;
      	    int smallestLength = 0;

      	    // A blank or null version counts as oldest: blank against "1.0" returns 1, two blanks
      	    // return 0.
      	    if(isStringBlank(file1Version) && isStringBlank(file2Version)) {
      	    	return 0;
      	    }
      	    else if(isStringBlank(file1Version) && !isStringBlank(file2Version)){
      	    	return 1;
      	    }
      	    else if(isStringBlank(file2Version) && !isStringBlank(file1Version)){
      	    	return -1;
      		 }
      	    else if(file1Version.equals(file2Version)){
      	    	return 0;
      		 }
      		 else {
      	      //convert strings to arrays  
                 file1VersionNumbers = file1Version.split("\\.");
                 file2VersionNumbers = file2Version.split("\\.");

              // Only the shared leading parts are compared; "1.2" against "1.2.0" checks two parts
              // and then decides by length.
              smallestLength = file1VersionNumbers.length;

              if(file1VersionNumbers.length != file2VersionNumbers.length){
               if(file1VersionNumbers.length > file2VersionNumbers.length){
                	smallestLength = file2VersionNumbers.length;
                }
                else {
              	smallestLength = file1VersionNumbers.length;
                }
              }

              for(int i = 0; i < smallestLength; i++){
          	    Integer file1VersionPart;
                	Integer file2VersionPart;
              try {
                	// Parts compare numerically where possible, so "10" is newer than "9".
                	file1VersionPart = new Integer(file1VersionNumbers[i]);
                	file2VersionPart = new Integer(file2VersionNumbers[i]);

                	if(file1VersionPart > file2VersionPart){
                		return -1;
                	}
              	else if(file2VersionPart > file1VersionPart){
              		return 1;
                		}
              }
              catch(NumberFormatException nfe){
                	//We have an exception where one of the strings does not parse to an integer,
                	//so compare with compareTo
                	if(file1VersionNumbers[i].compareTo(file2VersionNumbers[i]) > 0){
                		return -1;
                	}
                	else if(file1VersionNumbers[i].compareTo(file2VersionNumbers[i]) < 0){
              		 return 1;
              		 }
              }
              }

              // same number of sections with equal values (e.g. "9.04" and "9.4")
              if(file1VersionNumbers.length == file2VersionNumbers.length){
              	 return 0;
              }

              //If we make it here then our file versions so far are the same but one of them may be longer.
              //In this case the longer one is the newer one.
              if(file1VersionNumbers.length > file2VersionNumbers.length){
              	 return -1;
              }
              else{
              	 return 1;
              }
      		 }
        }
    
}
