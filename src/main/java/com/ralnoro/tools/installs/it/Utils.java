package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.tasks.MergePicklistTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Utils
{
  /** Init Log4j */
  protected static Logger log = Logger.getLogger(Utils.class);

	static char quote = '"';
  
  /**
   * Ensures that there is only one separator character between the second part
   * of a path and the first.  This gets rid of there being zero separators or
   * two or more.
   *
   * @param path1 <code>String</code> base part of the path name.
   * @param path2 <code>String</code> second part of the path name.
   * @return <code>String</code> with the joined path.
   */
  public static String joinPath(String path1, String path2)
  {
    String sPath = "";
    String sTemp1 = path1;
    String sTemp2 = path2;
    while (sTemp1.endsWith(File.separator) )
    {
      sTemp1 = sTemp1.substring(0, sTemp1.length() - 1);
    }
    while (sTemp2.startsWith(File.separator) )
    {
      sTemp2 = sTemp2.substring(1, sTemp2.length());
    }
    
    sPath = sTemp1 + File.separator + sTemp2;
    
    return sPath;
  }

  
  public static String replaceProperty(String text, Map<String, String> keyRef, String openDelim, String closeDelim)
  {
  	// The delimiters go into the regex unescaped, so regex metacharacters in them keep their
  	// meaning. The closing delimiter also sits inside a character class, so only its characters
  	// are excluded from the key. For example, "${" and "}" give the key "HOME" from ${HOME}.
  	Pattern p = Pattern.compile(openDelim+"([^"+closeDelim+"]*)"+closeDelim);
    Matcher m = p.matcher(text);
  	StringBuffer resolvedValue = new StringBuffer();
  	boolean symbolFound = false;
  	while (m.find()) {
  		symbolFound = true;
  		String symbolValue = m.group(1);
  		String value = keyRef.get(symbolValue);
  		// A key that is missing from the map, or that maps to an empty value, is dropped together
  		// with its delimiters rather than left in place.
  		if (value == null || value.length() == 0) {
  				m.appendReplacement(resolvedValue, "");
  				log.info("value is null or empty for the following line: " + text);
  		} else {
  			log.info("text:  " + text + ", processing *" + symbolValue + "*");
  			// appendReplacement treats backslash and '$' in the replacement as escape and
  			// group-reference characters, so both are escaped first to insert the value literally.
  			// For example, a value of C:\x$1 is passed as C:\\x\$1.
  			m.appendReplacement(resolvedValue, value.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$"));
  		}
  	}		
  	
  	// appendTail only copies the text after the last match. When nothing matched, the input is
  	// returned unchanged.
  	if (symbolFound) {
  		m.appendTail(resolvedValue);
  	} else {
  		resolvedValue.append(text);
  	}

    return resolvedValue.toString();
  }

  // is symlink
  public static boolean isLink(File possibleLink) {
    try {
      File parent = possibleLink.getAbsoluteFile().getParentFile();
      String name = possibleLink.getName();
      File toTest = new File(parent.getCanonicalPath(), name);
      // Only the parent is canonicalized, so a difference between the absolute and canonical forms
      // can come only from the last name being a link.
      return !toTest.getAbsolutePath().equals(toTest.getCanonicalPath());
    } catch(IOException e) {
      // return false so we wouldn't deal with null references further on
      return false;
    }
  }

  public static boolean removeFile(File destination) {
      boolean isSuccess = true;
      int retries = 1;

      // A destination that is null or already absent counts as successfully removed.
      if (destination != null && destination.exists()) {
        isSuccess = destination.delete();
  
        // The first delete is followed by up to three retries, with garbage collection and a
        // three-second wait before each. Collection can release file handles held by unreachable
        // streams.
        while (!isSuccess && retries < 4) {
          System.gc();
          try {
            Thread.sleep(3000);
          } catch (InterruptedException e) {}
  
          SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd G hh:mm:ss");
          Date now = new Date();
          String dateString = formatter.format(now);
          
          log.info(dateString + "removing " + destination + " failed, so retrying after garbage collection and waiting three seconds.  " + retries + " retries");
          
          isSuccess = destination.delete();
          retries++;
        }
      }
    return isSuccess;
  }

  public static boolean moveFile(File source, File destination) {
    // make sure the directory exists for the destination
    String sPath = destination.getAbsolutePath();
    File sPathFile = new File(sPath);
    if (!sPathFile.exists()) {
      sPathFile.mkdirs();
    }
    // Any existing destination must be removed first, or the rename or copy could fail or merge
    // with stale content. If removal fails, the move is abandoned.
    boolean isSuccess = removeFile(destination);
    int retries = 1;

    // retry a few times in case garbage collection needs to occur
    if (!isSuccess) {
     return isSuccess;
    }
    retries = 1;

    // On Windows the file is copied and the source deleted instead of renamed.
    if (isWindows()) {
      isSuccess = copyAndDeleteSourceFile(source, destination);
    } else {
      isSuccess = source.renameTo(destination);
    }

    // This is the same retry policy as removeFile: at most three extra attempts, about nine
    // seconds in total.
    while (!isSuccess && retries < 4) {
      System.gc();
      try {
        Thread.sleep(3000);
      } catch (InterruptedException e) {}

      SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd G hh:mm:ss");
      Date now = new Date();
      String dateString = formatter.format(now);
      
      log.info(dateString + "moving " + source + " to " + destination + " failed, so retrying after garbage collection and waiting three seconds.  " + retries + " retries");

      if (isWindows()) {
        isSuccess = copyAndDeleteSourceFile(source, destination);
      } else {
        isSuccess = source.renameTo(destination);
      }
      retries++;
    }
    return isSuccess;
  }

  /**
   * Gets an attribute value for a given XPath expression
   * @param document -- XML Document
   * @param attributeName - String for attribute you want to find
   * @param xpathExpression - XPath expression
   * @return attribute value
   * @throws XPathExpressionException 
   */
  public static String attributeValueForXPath(Document document, String attributeName, String xpathExpression) throws XPathExpressionException {
      XPath xpath = XPathFactory.newInstance().newXPath();
      Object result = xpath.evaluate(xpathExpression, 
              document, XPathConstants.NODESET);
            
      NodeList nodes = (NodeList) result;
      
      // Only the first matching node is read. getAttribute returns an empty string when that
      // element lacks the attribute.
      return ((Element) nodes.item(0)).getAttribute(attributeName);
      
  }
  
  /**
   * Goes through the whole string provided and replaces things that need to be replaced
   * @param search
   * @param find
   * @param replace
   * @return
   */
  public static String stringReplaceAll(String search, String find, String replace) {
    if( replace == null) {
      throw new NullPointerException();
    }
    if( find.length() > 0 ) {
      int searchIndex = search.indexOf(find);
      if( searchIndex >= 0 ) {
        // This recurses on the remainder after each match, so replaced text is never searched
        // again. An empty find string returns the input unchanged. A null replacement throws
        // before any work is done.
        search = search.substring(0,searchIndex) + replace + stringReplaceAll(search.substring(searchIndex+find.length()),find,replace);
      }
    }
    return search;
  }
  
  /**
   * Reverses slashes if need be.
   *
   * @param pathToFix <code>String</code> with path to reverse slashes on.
   * @return <code>String</code> with fixed path.
   */
  public static String fixPathSlashes(String pathToFix) {
	  if (TaskHelper.getOS() == TaskHelper.OS_WINDOWS) {
		  // This applies when TaskHelper.getOS() returns 1. Runs of slashes collapse to one
		  // separator, so "a//b" becomes "a\b" here and "a\\b" becomes "a/b" otherwise.
		  return pathToFix.replaceAll("/+", "\\\\");
	  }
	  return pathToFix.replaceAll("\\\\+", "/");
  }
  
  /**
   * Resolves "." and ".." segments in a path.
   *
   * @param path <code>String</code> with path to canonicalize.
   * @return <code>String</code> with final path.
   */
public static String canonicalizePath(String path) {
	
	try {
		path = fixPathSlashes(path);
		// Paths without a "." segment are only slash-normalized and skip the rebuild.
		if (path.contains("/.") || path.contains("\\.")) {
			String[] partArray = path.split("/");
			String newPath = "";
			boolean useBackslash = false;
			// fixPathSlashes has already picked one separator style, so a path with no forward
			// slash is treated as backslash-separated.
			if (partArray.length == 1) { // no "/" path. Lets see if "\" works
				partArray = path.split("\\\\"); // I escaped twice this regex will find "\"
				useBackslash = true;
			}
			for (int i=0; i<partArray.length; i++) {
				if (!".".equals(partArray[i])) {
					if ("..".equals(partArray[i])) {
						if (useBackslash) {
							// A ".." with no earlier segment left to drop makes lastIndexOf return
							// -1, so substring throws. That is reported below as an invalid path.
							newPath = newPath.substring(0,newPath.lastIndexOf("\\"));
						} else {
							newPath = newPath.substring(0,newPath.lastIndexOf("/"));
						}
					} else {
						if (useBackslash) {
							newPath = newPath + "\\" + partArray[i];
						} else {
							newPath = newPath + "/" + partArray[i];		
						}
					}
						
				}
			}
			// The loop prefixes every segment with a separator, so the leading one is removed
			// here. For example, "/a/b/../c" splits into "", "a", "b", "..", "c", builds "//a/c",
			// and returns "/a/c".
			path = newPath.substring(1);
		}
	} catch (StringIndexOutOfBoundsException e) {
		throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, "Invalid path", "Encountered Invalid Path", e);
	}
	return path;
  }

    /**
   * Creates md5 checksum string for a given file
   * @param file
   * @return
   */
  public static String getMd5sum(File file)
  {
	String md5 = null;
    if ((file != null) && (file.exists()))
    {
      try
      {
        // Errors here are logged rather than thrown, so a null result means the file is missing or
        // could not be read.
        md5 = getMd5sum(new FileInputStream(file));
      }
      catch (Exception e) { Controller.logStackTrace(e); }
    }
    return md5;
  }

  /**
   * Creates md5 checksum for a given path.
   * @param fileName
   * @return
   */
  public static String getMd5sum(String fileName)
  {
    return getMd5sum(new File(fileName));
  }

  
  /**
   * getMd5sum
   * @param is - input stream
   * @return the md5 checksum as a hex string
   */

  public static String getMd5sum(InputStream is) {
  
    MessageDigest digester = null;
    
    try {
      digester = MessageDigest.getInstance("MD5");
  
      DigestInputStream dis = new DigestInputStream(is, digester);
      
      byte[] bytes = new byte[8192];
      int count = dis.read(bytes);
  
      // read through the whole stream so the digest sees every byte
      while (count != -1 && count <= 8192) 
        count = dis.read(bytes);
  
      // Every byte has already passed through the digester, so closing the streams does not change
      // the checksum. The caller's stream is always closed here on success.
      dis.close();
      is.close();
  
    } catch (Exception e) 
    {
      // Any failure, including an unavailable MD5 algorithm or a read error, is rethrown as an
      // InstallException.
      throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, new SSNResource(Utils.class).messageString("Utils.ChecksumError"), "Error calculating checksum", e);
    }
  
    
    return md5sumToString(digester);
  }
  
  /**
   * md5sumToString
   * @param digester
   * @return
   */
  public static String md5sumToString(MessageDigest digester) {
    // print md5 as hex
    byte[] chk = digester.digest();
    
    String hexvalue = "";
    String hexvaluestring;
    int bytevalue;
    
    for(int i=0; i < chk.length; i++) {
      if(chk[i] >= 0) {
        bytevalue = (int) chk[i];
      } else {
        // Java bytes are signed, so negative values are shifted into the range 0..255 before hex
        // conversion. For example, -1 becomes 255, which gives "ff".
        bytevalue = 256 + (int) chk[i];
      }
  
      hexvaluestring = Integer.toHexString(bytevalue);
  
      // Values below 16 give a single hex digit, so each byte is padded to two. For example, 0x0a
      // gives "0a" and the digest always yields 32 characters.
      if(hexvaluestring.length() == 1) { 
        hexvaluestring = "0" + hexvaluestring;
      }
  
      hexvalue = hexvalue + hexvaluestring;
    }
  
    return hexvalue;
    
  }

  /**
   * Combines 3 path components.
   *
   * @param path1 <code>String</code> that represents the first part of the path.
   * @param path2 <code>String</code> that represents the second part of the path.
   * @param path3 <code>String</code> that represents the third part of the path.
   * @return <code>String</code> that represents the combined third parts.
   */
  public static String joinPath(String path1, String path2, String path3) {
    return joinPath(joinPath(path1,path2),path3);
  }
  
  /**
   * Convert a file path to a file url.
   *
   * @param path <code>String</code> to be converted.
   * @return <code>String</code> file url.
   */
  public static String pathToURL(String path) {
    String prefix = "";
    String osName = System.getProperty("os.name");

    if (osName.startsWith("Windows")) {
      // A UNC path such as \\host\share gets four slashes after "file:", while a drive path gets
      // three.
      if (path.startsWith("\\\\")) {
        prefix = "file:////";
      } else {
        prefix = "file:///";
      }
    } else {
      prefix = "file://";
    }

    return prefix + path;
  }
  /**
   * get the user's windows domain (non-windows users will return empty string)
   * @return the windows domain that the current user is logged into
   */
  public static String getUserDomain(){
    String domain = "";
    if(isWindows()){
        try{
        // load NTSystem via reflection
         Class<?> c = Class.forName("com.sun.security.auth.module.NTSystem");
         Method m = c.getMethod("getDomain", (java.lang.Class[])null);
         domain = (String)m.invoke(c.newInstance(), (java.lang.Object[])null);
        }catch(Exception e){
            log.error("Error retrieving domain name: "+e.getMessage());
        }
    }
    return domain;
  }

  public static Set<File> writablePaths = Collections.synchronizedSet(new HashSet<File>());

  /**
   * Tries to determine if a file exists and is writeable by creating a temporary file.
   * @param path - the path to check
   * @return whether or not the path is writable
   */
  public static boolean canWriteToPath(File path) {
	  return canWriteToPath(path, false);
  }
  
  /**
   * Tries to determine if a file exists and is writeable by creating a temporary file.
   * @param path - the path to check
   * @param useCachedResult - use cached result or not
   * @return whether or not the path is writable
   */
  public static boolean canWriteToPath(File path, boolean useCachedResult) {
    boolean valid = false;
    // Only positive results are cached. A failed check is always retried.
    if (useCachedResult && writablePaths.contains(path)) {
      valid = true;
    }
    else {
      // Need to ensure that any new directories created in order to get
      // to a certain path are cleared out.
      File newPath = null;
      if (!path.exists()) {
        newPath = path;
        File parent = path.getParentFile();
        while (parent != null && !parent.exists()) {
          newPath = parent;
          parent = parent.getParentFile();
        }
      }
      
      // A cached result for that top missing ancestor also counts as writable. When the path
      // already exists, newPath is null.
      valid = useCachedResult && writablePaths.contains(newPath);

      if (!valid) {
        if (path.isDirectory() || path.mkdirs()) {
          try {
            // Ensure that File.createTempFile does not throw exception due to
            // the name of the file conflicting with existing file
            int count = 0;
            String newName = "temp" + Integer.toString(count);
            File newFile = new File(path, newName + ".tmp");
            // This looks for a free "tempN" prefix, trying at most 999 names, so the probe file
            // name does not clash with an existing one.
            for (int i=0; i<999 && newFile.exists(); i++) {
              count++;
              newName = "temp" + Integer.toString(count);
              newFile = new File(path, newName + ".tmp");
            }

            // The probe file is deleted at once. Only the ability to create it decides the result.
            File.createTempFile(newName, null, path).delete();
            valid = true;
          } catch (IOException e) {
            // Do nothing
          }
        }
        
        // delete any directories created above in order to try and
        // write to the path
        if (newPath != null) {
          deleteFolder(newPath);
        }
      }

      if (!valid) {
        log.warn("Path " + path + " is not writeable");
      } else {
        // Both the path and its top created ancestor are cached, so later cached checks under the
        // same new tree skip the probe. newPath may be null here.
        writablePaths.add(path);
        if (newPath != null) {
          writablePaths.add(newPath);
        }
      }
    }
    return valid;
  }

  /**
   * Tries to determine if a file exists and is writeable by creating a temporary file.
   * @param path - the path to check
   * @return whether or not the path is writable
   */
  public static boolean canWriteToPath(String path) {
    return canWriteToPath(new File(path));
  }

  public static boolean deleteFolder(File folder) {
	  return deleteFolder(folder, false);
  }
  
  /**
   * @param folder File to delete
   * @param deleteOnExit - defer the delete to jvm exit time.
   * @return Whether or not files were deleted successfully
   */
  public static boolean deleteFolder(File folder, boolean deleteOnExit) {
    boolean bValid = true;
    if (deleteOnExit) {
      folder.deleteOnExit();
    }
    
    File[] files = folder.listFiles();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        try {
          // Subdirectories are emptied and removed recursively before this folder's own delete.
          if (files[i].isDirectory()) {
            deleteFolder(files[i], deleteOnExit);
          } else { 
        	  if(deleteOnExit) {
        		  files[i].deleteOnExit();
        	  } else if (!files[i].delete()) {
                  log.info("Error deleting file (" + files[i] + ")");
        	  }
          }
        }
        catch (Exception e) {
          bValid = false;
          log.info("Error deleting file (" + files[i] + ")");
        }
      }
    }
    // A deferred delete only registers the folder for removal at JVM exit, so true is returned
    // without anything being deleted yet.
    if(deleteOnExit) {
		log.info("deleting " + folder + " on exit");
		folder.deleteOnExit();
	} else {
	    // The return value reflects the folder's own delete, so it is false whenever any child
	    // remained.
	    bValid = folder.delete();
	    if (!bValid) {
	    	log.info("Error deleting folder (" + folder + ")");
	    }
	} 
    
    return bValid;
  }

  /**
   * Generates a recursive list of files from a directory and all sub-directories
   * @param folder - root folder
   * @param allFiles - [OUTPUT] recursive list of files
   */
  public static void getRecursiveListOfFilesFromFolder(File folder, Set<File> allFiles) {
    File[] files = folder.listFiles();
    if( files == null ) { // folder listing may be null if you can't read directory
    	String msg = String.format("Warning, unable to read directroy %s.", folder.getAbsolutePath());
    	log.warn(msg);
    	return;
    }
    // Only regular files are collected. Directories are descended into but never added to the set.
    for (int i = 0; i < files.length; i++) { if (files[i].isDirectory()) { getRecursiveListOfFilesFromFolder(files[i], allFiles); } else { File file = files[i]; allFiles.add(file); } } }

  /**
   * isWindows:  This method is just a wrapper to check to see if this is
   * a windows box.
   */
  public static boolean isWindows() {
    String osName = System.getProperty("os.name");
    return osName.startsWith("Windows");
  }
  
  public static String localeTwoLangCode(Locale locale){
    String language = locale.getLanguage();
    String region = locale.getCountry();
    String twoLangCode = null;
    // Chinese is mapped by region: zh_CN gives "zh", zh_TW gives "zt", and any other region falls
    // back to "en". All other languages give their lower-case language code.
    if(language.equalsIgnoreCase("zh")){
      if(region.equalsIgnoreCase("CN"))
      {
        twoLangCode = "zh";
      }
      else if(region.equalsIgnoreCase("TW"))
      {
        twoLangCode = "zt";
      }
      else{
        twoLangCode = "en";//For zh,HK, we use the default language en
      }
    }
    else
    {
      twoLangCode = language.toLowerCase(Locale.ENGLISH);
    }   
    
    return twoLangCode;
  }
  
  
  public static String GetJarVersion(String file) {

        String version = null;
        File setupFile = new File(file);

        if (setupFile.isFile()) {
            JarFile jf = null;
            try {
                jf = new JarFile(setupFile);
                // The result is null when the file is not a regular file, has no manifest or lacks
                // Implementation-Version. Those failures are logged, not thrown.
                version = jf.getManifest().getMainAttributes().getValue("Implementation-Version").trim();
            } catch (Exception e) {
                log.error("Error checking manifest for jar: " + setupFile, e);
            } finally {
                if (jf != null) {
                    try {
                        jf.close();
                    } catch (IOException e) {
                        log.error("Error closing jar: " + setupFile, e);
                    }
                }
            }
        }

        return version;
        
    }

  
  /**
   * Splits a path File into its individual dir/file components
   * @param path 
   * @returns List<String>
   */
  public static List<String> splitPath(File path) {
          
      List<String> splitPath = new ArrayList<String>();
      
          while (path != null) {
          // Names are inserted at the front, so the list runs from root to leaf. For example,
          // "/a/b" gives "", "a", "b", because the root's name is empty.
          splitPath.add(0, path.getName());
          path = path.getParentFile();
      }
      return splitPath;
  }

  /**
   * Determines if a path is a child of parent specified
   * @param child - path 
   * @param parent - possible parent
   * @return whether the specified path is a child of the specified parent
   */
  public static boolean isChildOf(String child, String parent) {

          File childPath = new File(child);
          File parentDir = new File(parent);
          
          // regenerate the paths so that the path is in it's absolute form
          childPath = childPath.getAbsoluteFile();
          parentDir = parentDir.getAbsoluteFile();
          
          // Only try and determine if the childPath is underneath the parent 
          // if parentDir exists and is in fact a directory and ONLY if the absolute
      // length of the parent path is less than the child
          if (!parentDir.isDirectory() || !childPath.exists() || parentDir.getAbsolutePath().length() >= childPath.getAbsolutePath().length()) {
                  return false;
          }

          boolean bResult = false;
          // This walks up the child's ancestors and compares each with the parent, so a match
          // needs whole path components. "/ab" is not a child of "/a".
          while(childPath.getParentFile() != null) {
                  childPath = new File(childPath.getParent());
                  if (parentDir.equals(childPath)) {
                          bResult = true;
                          break;
                  }
          }
          return bResult;
  }

  /**
   * getFormattedLogMsg
   * @param e - Throwable
   * @return String
   */
  public static String getFormattedLogMsg(Throwable e) {
	  String logMsg = e.toString();
	  StackTraceElement[] stackTrace = e.getStackTrace();
	  // Each stack frame goes on its own line after the exception's toString.
	  for(int i=0; i<stackTrace.length; i++)
		  logMsg = logMsg + "\n" + stackTrace[i].toString();
	  
	  return logMsg;
  }
  
  public static void copyFile(File sourceFile, File destFile) throws IOException {
	  copyFile(sourceFile, destFile, new byte[1024]);
  }
    
  /**
   * copyFile
   */
  public static void copyFile(File sourceFile, File destFile, byte[] buffer) throws IOException {
	  
	  InputStream inStream = null;
	  OutputStream outStream = null;
	  
	  try {
		  inStream = new FileInputStream(sourceFile);
		  outStream = new FileOutputStream(destFile);
		  
		  int length;
		 
		 //copy the file to destination
		 while((length = inStream.read(buffer)) > 0)
		 {
		     outStream.write(buffer, 0, length);
		 }
	  }
	  finally {
		  if(inStream != null)
			  inStream.close();
		  if(outStream != null)
			  outStream.close();
	  }
  }
  
  public static  boolean copyAndDeleteSourceFile(File sourceFile, File destFile){
		InputStream inStream = null;
	    OutputStream outStream = null;
		boolean bResult = true;
		  try {
			  inStream = new FileInputStream(sourceFile);
			  outStream = new FileOutputStream(destFile);
			  
			  byte[] buffer = new byte[1024];
			  int length;
			 
			 //copy the file to destination
			 while ((length = inStream.read(buffer)) > 0)
			 {
			     outStream.write(buffer, 0, length);
			 }
		 
			 inStream.close();
			 outStream.close();
			 System.gc();
			 //delete the original file
			 isFileClosed(sourceFile);
			 // While MergePicklistTask.bPickListInUse is set, the copy is kept but the source is
			 // left in place, and the method still returns true.
			 if(!MergePicklistTask.bPickListInUse) {
			   if(!sourceFile.delete()) {
				log.info("Error in deleting file "+sourceFile+".");
				bResult = false;
			   }
			   else {
					log.info("File "+sourceFile+" is copied and moved successfully.");
				}
	  		 }
		  }
		  catch (IOException e) {
			  Controller.logStackTrace(e);
			  bResult = false;
		  }
		  finally {
			  closeQuietly(inStream);
			  closeQuietly(outStream);
		  }
		  return bResult;
	  }
  
  
  private static void closeQuietly(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException e) {
        Controller.logStackTrace(e);
      }
    }
  }

  private static boolean isFileClosed( File file )
  {
      boolean closed = true;
      FileChannel channel = null;
      try
      {
          channel = new RandomAccessFile( file, "rw" ).getChannel();
        log.info("File "+file+" is closed successfully.");
      }
      catch ( FileNotFoundException ex )
      {
          closed = false;
        log.info("File "+file+" is not closed.");
      }
      finally
      {
          if ( channel != null )
          {
              try
              {
                  channel.close();
              }
              catch ( IOException ex )
              {
            	  Controller.logStackTrace(ex);
              }
          }
      }
      return closed;
  }
      
  /**
   * Waits until no process with the given name is running.
   * 
   * @param sProcessName
   * @return true if process name does not exist.
   */
  public static boolean waitForProcessToStop(String sProcessName)
  {
	  boolean stopped = false;
	  int numberOfRuns = 0;
	  try {
		      String sTaskListExe= System.getenv("windir") + "\\system32\\" + "tasklist.exe";
			  File sTaskListExeFile = new File(sTaskListExe);
			  if(!sTaskListExeFile.exists())
				  throw new Exception();
			  
			  log.info(" Running "+sTaskListExe +" to check if "+  sProcessName + " is running.");
			  // tasklist is polled once a second until the name no longer appears in its output.
			  // The match is a plain substring over all lines joined together.
			  while (!stopped)
			  {
		          Process p =  Runtime.getRuntime().exec(sTaskListExe);
		          BufferedReader input =  new BufferedReader(new InputStreamReader(p.getInputStream()));
		          String line;
		          String pidInfo ="";

		          // After 40 polls, roughly 40 seconds, this gives up by throwing. The exception
		          // is logged and false is returned, so false means the wait timed out or tasklist
		          // was unavailable.
		          if (numberOfRuns > 39)
		          {
		        	  throw new Exception();
		          }
		          while ((line = input.readLine()) != null)
		          {
		        	  pidInfo+=line; 
		          }
		          
		          input.close();

		          if (pidInfo.contains(sProcessName))
		          {
		        	  stopped = false;
		          }
		          else
		          {
		        	  stopped = true;
		          }
		          
		          //sleep for 1000 milliseconds.
		          Thread.sleep(1000);
		          numberOfRuns++;
			  }
	  		} catch(Exception err)
	  		{
	  			Controller.logStackTrace(err);
	  	}
	  
	  return stopped;
  }
  /*
   * Return true if RegAsm.exe is running and returns false otherwise.
   */
  public static boolean isRegAsmRunning() {
	  boolean running = false;
	  try	{
		      String sTaskListExe= System.getenv("windir") + "\\system32\\" + "tasklist.exe";
			  File sTaskListExeFile = new File(sTaskListExe);
			  if(!sTaskListExeFile.exists()) {
				  throw new Exception();
			  } else {
			    Process p =  Runtime.getRuntime().exec(sTaskListExe);
			    BufferedReader input =  new BufferedReader(new InputStreamReader(p.getInputStream()));
			    String line;
			    String pidInfo ="";
			    while ((line = input.readLine()) != null) {
			        pidInfo+=line; 
			    }          
			    input.close();
			    // The match is a substring test over the whole tasklist output. A missing
			    // tasklist.exe or a failed run is logged and reported as not running.
			    if (pidInfo.contains("RegAsm.exe")) {
			    		running = true; 
			    } 
			  }
	  	} catch(Exception e) {
	  			Controller.logStackTrace(e);
	  	}
	  return running;
  }
}
