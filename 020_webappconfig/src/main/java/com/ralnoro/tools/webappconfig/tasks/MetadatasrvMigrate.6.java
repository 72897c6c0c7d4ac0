package com.ralnoro.tools.webappconfig.tasks;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.tools.ant.Project;

public class MetadatasrvMigrate extends TaskImpl {
	
	/*
	*****************************************************************************************
	*                      Global Variables section                                         *
	*****************************************************************************************
	*/

	/* The admin users file */
	private static File adminUsersFile = null;
	
	/* Target OS type (e.g. mvs, zos, win) */
	private static String targetOsType = null;
	
	/* File encoding */
	private static String fileEncoding = null;
	
	/* SAS session encoding */
	private static String sasEncoding = null;

	/* Ant Project object */
	private static Project project;
	
	/* The unrestricted user Id designator character*/
	private static String unrestrictedCharacter = "";

	/* Write trace messages? */
	private static boolean sdwDebugMode = false;
		
	/*
	*****************************************************************************************
	*                        Private section for common utility methods                     *
	*****************************************************************************************
	*/	
	
	/**
	 * Given a file name, upgrade/update the User Id's:
	 * 
	 *  Any user that is found in the file that matches the metadatasrv.old.admin.login.userid 
	 *  property value will be changed to oma.person.admin.login.userid.
	 *  
	 *  Also any user that is found to match the metadatasrv.old.trustusr.login.userid property 
	 *  value will be changed to oma.person.trustusr.login.userid.
	 *  
	 *  Also any user that is found to match the metadatasrv.old.demo.login.userid property 
	 *  value will be changed to oma.person.demo.login.userid.
	 *  
	 *  On Windows targets, domain qualified user IDs of the prior host domain are moved to 
	 *  the new host domain.
	 *  
	 *  Every user ID is kept only once within the file; duplicates are reported as warnings.
	 *  Comment lines (starting with ";") are kept.
	 *  
	 * @param task - the current <code>Task</code> object
	 * @param atFileName - the pathless file name to be upgraded
	 * @return rc - complete code (0/1)
	 */	
	private static int upgradeAdminAndTrustedUsersFiles(MetadatasrvMigrate task, String atFileName) {
		
		/* Return code */
		int rc = 0;
		
		/* Count the number of user lines read from the file */
		int recordCount = 0;
		
		/* Count the number of lines updated */
		int updateCount = 0;
		
		/* Need a counter for the comment section of the file  */
		/* The first comment in the file is stored as "comment1" */
		/* in the map */
		int commentCount = 1;
		
		/* ********************************************************************************	*/
		/* 					Get some values needed from the Ant property file				*/
		/* 																					*/		
		/* The property value for "metadatasrv.config.dir" */
		String atFilePath = project.getProperty("metadatasrv.config.dir");
				
		/* metadatasrv.old.admin.login.userid is the Old Administrator userid */
		String oldAdminUser = project.getProperty("metadatasrv.old.admin.login.userid");
		if (oldAdminUser == null) {
			oldAdminUser = "";
		}
				
		/* OMA Administrator userid */
		String newAdminUser = project.getProperty("oma.person.admin.login.userid");
				
		/* metadatasrv.old.trustusr.login.userid is the Old Trusted userid */
		String oldTrustedUser = project.getProperty("metadatasrv.old.trustusr.login.userid");
		if (oldTrustedUser == null) {
			oldTrustedUser = "";
		}		
				
		/* OMA Trusted userid */
		String newTrustedUser = project.getProperty("oma.person.trustusr.login.userid");
		
		/* metadatasrv.old.demo.login.userid is the Old Demo userid */
		String oldDemoUser = project.getProperty("metadatasrv.old.demo.login.userid");
		if (oldDemoUser == null) {
			oldDemoUser = "";
		}

		/* OMA Demo userid */
		String newDemoUser = project.getProperty("oma.person.demo.login.userid");
		if (newDemoUser == null) {
			newDemoUser = oldDemoUser;
		}
		
		/* ********************************************************************************	*/
		
		/* ********************************************************************************	*/
		/* The fully qualified file name for the users file            	*/
		String fqFileName = atFilePath + File.separator + atFileName;
			
		// Users are read into an ordered map and then written back over this same file. If
		// anything fails between opening the output stream and finishing the write, the file may
		// be left cut short.
		File adminTrustedUsersFile = new File(fqFileName);
		/* ********************************************************************************	*/
		
		if (adminTrustedUsersFile.exists()) {

			/* String that hold the user in the file just read in	*/
			String atUsersRecord="";
			/* String that can be used to hold output message information from task.log() */
			String logMessage = null;
			/* Use a LinkedHashMap to preserve the order of insertion */
			Map atUsersMap = new LinkedHashMap();				

			/* Main block for upgrading the user IDs in the file */
			try {
				
				/* Use unicode stream for managing input */
				BufferedInputStream atBufferedInputStream = new BufferedInputStream(new FileInputStream(adminTrustedUsersFile));
				// On "mvs" and "zos" targets the file is decoded with the SAS session encoding,
				// and on any other target with the platform default. The write further down picks
				// its charset by the same test, so the rewritten file keeps the encoding it was
				// read with.
				InputStreamReader atInputStreamReader = targetOsType.equalsIgnoreCase("mvs") || targetOsType.equalsIgnoreCase("zos") ? new InputStreamReader(atBufferedInputStream, sasEncoding) : new InputStreamReader(atBufferedInputStream);
				String getEncoding =  atInputStreamReader.getEncoding();
				
				/* Debug/Trace */
				if (sdwDebugMode) {
					task.log("TRACE:  File encoding = " + fileEncoding + ((targetOsType.equalsIgnoreCase("mvs") || targetOsType.equalsIgnoreCase("zos")) ? ".  SAS Session encoding = " + sasEncoding : "") + ".  getEncoding() = " + getEncoding);
				}
				BufferedReader atUsersReader = new BufferedReader(atInputStreamReader);

				/* Output a File Members Message */
				task.log(ErrorHandling.generateReadFileMembers(task, atFileName), Project.MSG_INFO);
				
				while ((atUsersRecord = atUsersReader.readLine()) != null) {
					
					/* Trim leading and trailing white space characters (space, tab) */
					atUsersRecord = atUsersRecord.trim();
					
					/* Now check for a comment line */
					if (!atUsersRecord.startsWith(";")) {

						/* Determine if the "unrestricted user flag" is turned On or Off */
						boolean unresUserFlag = atUsersRecord.startsWith(unrestrictedCharacter);
						
						/* Adjust the start, accordingly */
						String atUsersId = atUsersRecord.substring((unresUserFlag ? 1 : 0), atUsersRecord.length());
						
						// A line that held only the designator character leaves an empty ID. It is
						// dropped, so it is neither counted nor written back.
						if (atUsersId.length() > 0) {
							
							/* We'll only consider records that are not commented out */
							recordCount++;							
							
							// The old IDs default to "" when their property is unset. An empty ID
							// never reaches this test, so an unset old ID never matches.
							if (atUsersId.equalsIgnoreCase(oldAdminUser)) {
								/* Old Administrator Role */
								
								/* Update the map */
								if (isUniqueEntry(atUsersMap, newAdminUser)) {
									// The value stored for a user is either the designator or the
									// marker "restricted". Only the designator makes the write
									// loop put a prefix on the ID.
									atUsersMap.put(newAdminUser, (unresUserFlag ? unrestrictedCharacter : "restricted"));
									
									/* Case sensitive */
									if (!(atUsersId.equals(newAdminUser))) {
										// An update is logged and counted only when the
										// case-sensitive spelling changes. Mapping "Admin" to
										// "admin" therefore counts as an update.
										task.log(ErrorHandling.generateUpdateFileMember(task, atUsersId, newAdminUser, atFileName), Project.MSG_INFO);
										updateCount++;
									}
								} else {
									
									// A duplicate can promote an entry that is already stored to
									// unrestricted, but it never demotes one. So if the same user
									// appears as both restricted and unrestricted, in any order,
									// the user ends up unrestricted. A put on a key already
									// present keeps that key's position in the LinkedHashMap.
									if (unresUserFlag) {
										// put() looks up the exact string, while isUniqueEntry
										// ignores case. If the stored key differs only in case,
										// this adds a second key that differs only in case instead
										// of updating the one already stored.
										atUsersMap.put(newAdminUser, unrestrictedCharacter);
									}
									
									task.log(ErrorHandling.generateDuplicateMemberWarning(task, newAdminUser, atFileName), Project.MSG_WARN);									
								}
							} else if (atUsersId.equalsIgnoreCase(oldTrustedUser)) {
								/* Old Trusted Role */
								
								/* Update the map */
								if (isUniqueEntry(atUsersMap, newTrustedUser)) {
									atUsersMap.put(newTrustedUser, (unresUserFlag ? unrestrictedCharacter : "restricted"));
									/* Case sensitive */
									if (!(atUsersId.equals(newTrustedUser))) {
										task.log(ErrorHandling.generateUpdateFileMember(task, atUsersId, newTrustedUser, atFileName), Project.MSG_INFO);
										updateCount++;
									}										
								} else {
									
									if (unresUserFlag) {
										atUsersMap.put(newTrustedUser, unrestrictedCharacter);
									}
									
									task.log(ErrorHandling.generateDuplicateMemberWarning(task, newTrustedUser, atFileName), Project.MSG_WARN);	
								}
							} else if (atUsersId.equalsIgnoreCase(oldDemoUser)) {
								/* Old Demo Role */
								
								/* Update the map */
								if (isUniqueEntry(atUsersMap, newDemoUser)) {
									atUsersMap.put(newDemoUser, (unresUserFlag ? unrestrictedCharacter : "restricted"));
									/* Case sensitive */
									if (!(atUsersId.equals(newDemoUser))) {
										task.log(ErrorHandling.generateUpdateFileMember(task, atUsersId, newDemoUser, atFileName), Project.MSG_INFO);
										updateCount++;
									}	
								} else {
									
									if (unresUserFlag) {
										atUsersMap.put(newDemoUser, unrestrictedCharacter);
									}
									
									task.log(ErrorHandling.generateDuplicateMemberWarning(task, newDemoUser, atFileName), Project.MSG_WARN);
								}
							} else if (targetOsType.equalsIgnoreCase("win")) {
								/* First, we'll assess if the id change process is necessary  */
								String updatedUsersRecord = updateUserRecord(atUsersId);
								/* "Not null" means that a strong candidate for an update was identified */
								if (updatedUsersRecord != null) {
									/* Update the map */
									if (isUniqueEntry(atUsersMap, updatedUsersRecord)) {
										atUsersMap.put(updatedUsersRecord, (unresUserFlag ? unrestrictedCharacter : "restricted"));
										/* Not case sensitive */
										if (!(atUsersId.equalsIgnoreCase(updatedUsersRecord))) {
											task.log(ErrorHandling.generateUpdateFileMember(task, atUsersId, updatedUsersRecord, atFileName), Project.MSG_INFO);											
											updateCount++;
										}	
									} else {
										
										if (unresUserFlag) {
											atUsersMap.put(updatedUsersRecord, unrestrictedCharacter);
										}
										
										task.log(ErrorHandling.generateDuplicateMemberWarning(task, updatedUsersRecord, atFileName), Project.MSG_WARN);	
									}
								} else {
									// IDs without a domain, or whose domain is not the prior
									// host's domain, are kept as they are and only checked for
									// duplicates.
									if (isUniqueEntry(atUsersMap, atUsersId)) {
										atUsersMap.put(atUsersId, (unresUserFlag ? unrestrictedCharacter : "restricted"));
									} else {
										
										if (unresUserFlag) {
											atUsersMap.put(atUsersId, unrestrictedCharacter);
										}
										
										task.log(ErrorHandling.generateDuplicateMemberWarning(task, atUsersId, atFileName), Project.MSG_WARN);
									}
								}
							} else {
								/* Update the map */
								if (isUniqueEntry(atUsersMap, atUsersId)) {
									atUsersMap.put(atUsersId, (unresUserFlag ? unrestrictedCharacter : "restricted"));
								} else {
									
									if (unresUserFlag) {
										atUsersMap.put(atUsersId, unrestrictedCharacter);
									}
									
									task.log(ErrorHandling.generateDuplicateMemberWarning(task, atUsersId, atFileName), Project.MSG_WARN);
								}
							}
						}
					} else {
						/* Keep the comment line */
						String commentKey = "comment" + commentCount++;
						// Comments are stored under the keys "comment1", "comment2" and so on, so
						// they keep their place among the users. Any user ID that itself begins
						// with "comment" is later written out as if it were a comment value, which
						// outputs "restricted" or the designator instead of the ID.
						atUsersMap.put(commentKey, atUsersRecord);
					}
				}
				
				/* Close the reader */
				if (atUsersReader != null) {
					try {
						atUsersReader.close();
					} catch (IOException iox) {
						/* Absorb the Exception */
					}
				}
				
				/* Now rewrite the users file */
				
				/* Use unicode stream for managing output */
				BufferedOutputStream atBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(adminTrustedUsersFile));
				BufferedWriter atUsersWriter = new BufferedWriter((targetOsType.equalsIgnoreCase("mvs") || targetOsType.equalsIgnoreCase("zos")) ? new OutputStreamWriter(atBufferedOutputStream, sasEncoding) : new OutputStreamWriter(atBufferedOutputStream));
				/* Debug/Trace */
				if (sdwDebugMode) {
					task.log("TRACE:  File encoding = " + fileEncoding + ((targetOsType.equalsIgnoreCase("mvs") || targetOsType.equalsIgnoreCase("zos")) ? ".  SAS Session encoding = " + sasEncoding : ""));
				}

				/* Output a File Members Message */
				task.log(ErrorHandling.generateWriteFileMembers(task, atFileName), Project.MSG_INFO);
				// The update-count message appears only when at least one ID changed spelling.
				// recordCount counts every non-empty, non-comment line, duplicates included.
				if (updateCount > 0) {
					task.log(ErrorHandling.generateUpdateFileMemberCount(task, updateCount, recordCount, atFileName), Project.MSG_INFO);
				}
				
				Iterator iter = atUsersMap.keySet().iterator();
				while (iter.hasNext()) {
					String idKey = (String) iter.next();
					
					/* This will be the string to write out */
					String auEntry = null;
					
					if (idKey.startsWith("comment")) {
						/* Output a comment line */
						auEntry = (String) atUsersMap.get(idKey);						
					} else {
						/* Output a user id line */
						String unrestrictedValue = (String) atUsersMap.get(idKey);
						// Only entries marked with the designator are written with the prefix. For
						// example, designator "*" and key "admin" are written as "*admin".
						if (unrestrictedValue.equalsIgnoreCase(unrestrictedCharacter)) {
							auEntry = unrestrictedValue + idKey;
						} else {
							auEntry = idKey;
						}
					}
												
					/*Write the user to the users file */
					atUsersWriter.write(auEntry);
						
					/* Terminate the users record with a newline character */
					atUsersWriter.newLine();
				}

				/* Close the writer */
				if (atUsersWriter != null) {
					try {
						atUsersWriter.close();
					} catch (IOException iox) {
						/* Absorb the Exception */
					}
				}
																		
			} catch (FileNotFoundException fnfx) {
				// On any I/O failure the file may already have been truncated by the
				// FileOutputStream above. The method reports rc 1 and does not restore the file.
				logMessage = fnfx.getLocalizedMessage();
				
				if (logMessage == null) {
					logMessage = ErrorHandling.generateFileNotFoundMessage(task, adminTrustedUsersFile.getAbsolutePath());
				}
				task.log(logMessage, Project.MSG_WARN);
				rc = 1;											
			} catch (IOException iox) {
				logMessage = iox.getLocalizedMessage();
				
				if (logMessage == null) {
					logMessage = ErrorHandling.generateIOExceptionErrorMessage(task, adminTrustedUsersFile.getAbsolutePath());
				}
				task.log(logMessage, Project.MSG_WARN);
				rc = 1;	
			}
		}		
		
		// The return value is 0 when the file does not exist, because a missing file is skipped
		// without being treated as an error.
		return rc;
	}
	
	/**
	 * When the given user does not exist in the admin users file or the trusted users file,
	 * add the user to the end of the file.  For the admin users file the user is written with
	 * the unrestricted user designator character as prefix.
	 * 
	 *  The required input are: 
	 *    * The substring ("admin" selects the admin users file, anything else the trusted 
	 *      users file).
	 *    * The user ID to be added.
	 *  
	 * @param task - the current <code>Task</code> object
	 * @param userSubstring - abbreviated content substring, "admin" for the admin users file
	 * @param sdwUserId - fully qualified user Id to add
	 * @return rc - complete code (0/1)
	 */
	@SuppressWarnings("resource")
	private static int appendToAdminAndTrustedUsersFiles(MetadatasrvMigrate task, String userSubstring, String sdwUserId) {
		
		/* Return code */
		int rc = 0;
		
		/* Declare and initialize a string object to hold output messages */
		String logMessage = null;
		
		/* Outer try */
		try {
			/* Get the correct file name */
			String userFileName = project.getProperty("iomsrv.metadatasrv." + (userSubstring.equalsIgnoreCase("admin") ? "adminusers" : "trustedusers") + ".file.name");
			
			/* Add a "new." prefix to the file name */
			String newFileName = "new." + userFileName;
					
			/* Distill the files path */
			String usersPath = project.getProperty("metadatasrv.config.dir") + File.separator + userFileName;
			
			/* Create a String object to hold file records */
			String usersRecord = "";
			
			/* Original users file */
			File usersFile = new File(usersPath);
					
			/* Did we find an original users file? */
			if (usersFile.exists()) {
				
				/* Keep this simple and keep track of the necessity of appending the userId to the file */
				boolean appendNecessary = true;
				
				/* Provide a location for a new users file */
				String newUsersPath = project.getProperty("metadatasrv.config.dir") + File.separator + newFileName;
				// The copy is first written to "new.<name>" in the same directory. After that the
				// original is deleted and the copy is renamed over it, so readers never see a
				// partly written file under the original name.
				File newUsersFile = new File(newUsersPath);
				
				/* Create a Unicode InputStream Reader for the file */
				BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(usersFile));
				InputStreamReader inputStreamReader = targetOsType.equalsIgnoreCase("mvs") || targetOsType.equalsIgnoreCase("zos") ? new InputStreamReader(bufferedInputStream, sasEncoding) : new InputStreamReader(bufferedInputStream);
				String getEncoding = inputStreamReader.getEncoding();
				/* Debug/Trace */
				if (sdwDebugMode) {
					task.log("TRACE:  File encoding = " + fileEncoding + ((targetOsType.equalsIgnoreCase("mvs") || targetOsType.equalsIgnoreCase("zos")) ? ".  SAS Session encoding = " + sasEncoding : "") + ".  getEncoding() = " + getEncoding);
				}
				/* Fire up the BufferedReader */						
				BufferedReader usersBufferedReader = new BufferedReader(inputStreamReader);
				
				/* Now for the output File stream */
				BufferedOutputStream newBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newUsersFile));
				BufferedWriter usersBufferedWriter = new BufferedWriter((targetOsType.equalsIgnoreCase("mvs") || targetOsType.equalsIgnoreCase("zos")) ? new OutputStreamWriter(newBufferedOutputStream, sasEncoding) : new OutputStreamWriter(newBufferedOutputStream));
				
				/* Debug/Trace */
				if (sdwDebugMode) {
					task.log("TRACE:  File encoding = " + fileEncoding + ((targetOsType.equalsIgnoreCase("mvs") || targetOsType.equalsIgnoreCase("zos")) ? ".  SAS Session encoding = " + sasEncoding : ""));
				}
				/* Row by row rewrite the user file that existed previously. */
				while ((usersRecord = usersBufferedReader.readLine()) != null) {
					
					if (appendNecessary) {
						// Once a match is found, the flag stays false for the rest of the file.
						// For the admin file the match needs the designator prefix, so an existing
						// unprefixed admin line does not prevent the prefixed line from being
						// appended.
						appendNecessary = (userSubstring.equalsIgnoreCase("admin") ? (!usersRecord.equalsIgnoreCase(unrestrictedCharacter + sdwUserId)) : (!usersRecord.equalsIgnoreCase(sdwUserId)));
					}
					
					/* Add this user to the new users file */
					usersBufferedWriter.write(usersRecord);
					
					/* Terminate the users record with a newline character */
					usersBufferedWriter.newLine();
				}
				
				/* Add the user to the file, if such an addition is required */
				if (appendNecessary) {
					if (userSubstring.equalsIgnoreCase("admin")) {
						// No newline is written after the appended user, so the file ends without
						// a line terminator. Every copied line did get a newline, so the appended
						// entry still starts on its own line.
						usersBufferedWriter.append(unrestrictedCharacter + sdwUserId);
					} else {
						usersBufferedWriter.append(sdwUserId);
					}
				}
				
				/* Close the BufferedReader */
				if (usersBufferedReader != null) {
					try {
						usersBufferedReader.close();
					} catch (IOException iox) {
						/* Absorb the Exception */
					}
				}
				
				/* Close the BufferedWriter */
				if (usersBufferedWriter != null) {
					try {
						usersBufferedWriter.close();
					} catch (IOException iox) {
						/* Absorb the Exception */
					}
				}
				
				/* Delete the original users file */
				usersFile.delete();
				
				/* Rename the new file to what was the original file name */
				newUsersFile.renameTo(usersFile);					
			}
		} catch (FileNotFoundException fnfx) {
			logMessage = fnfx.getLocalizedMessage();
			
			if (logMessage == null) {
				// The error message names adminUsersFile even when the trusted users file was
				// being processed. That message is only used when the exception carries no message
				// of its own.
				logMessage = ErrorHandling.generateFileNotFoundMessage(task, adminUsersFile.getAbsolutePath());
			}
			task.log(logMessage, Project.MSG_WARN);
			rc = 1;											
		} catch (IOException iox) {
			logMessage = iox.getLocalizedMessage();
			
			if (logMessage == null) {
				logMessage = ErrorHandling.generateIOExceptionErrorMessage(task, adminUsersFile.getAbsolutePath());
			}
			task.log(logMessage, Project.MSG_WARN);
			rc = 1;	
		} catch (Exception ex) {
			logMessage = ex.getLocalizedMessage();
			if (logMessage == null) {
				logMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
			}
			logMessage = ErrorHandling.generateMigrationGenericException(task) + "  " + logMessage;
				
			task.log(logMessage,Project.MSG_WARN);
		} 
				
		return rc;
	}
	
	/**
	 * Determine if the userEntry is unique within the entryMap.  If userEntry is
	 * unique then that value isn't present (ignoring case) as a key within the 
	 * Map object.
	 * 
	 * @param entryMap
	 * @param userEntry
	 * @return true if userEntry is not a key of entryMap
	 */
	private static boolean isUniqueEntry(Map entryMap, String userEntry) {
		
		/* An empty Map object should *always* return true */
		if (entryMap.isEmpty()) {
			// With an empty map there is nothing to compare, so the entry counts as unique
			// straight away.
			return true;
		}
		
		Iterator iter = entryMap.keySet().iterator();
		while (iter.hasNext()) {
			String idKey = (String) iter.next();
			
			// Comment keys such as "comment1" are also compared here, so a user ID spelled
			// "comment1", in any case, would be reported as a duplicate.
			if (userEntry.equalsIgnoreCase(idKey)) {
				return false;
			}
		}
		
		return true;
	}
			
	/**
	 * Replace path separators and characters that are not allowed in file names 
	 * (\, /, ", ', [, ], *, ?, <, >, : and |) with an underscore ("_") character.
	 * 
	 * @param task - the current <code>Task</code> object
	 * @param directory - the id to detoxify
	 * 
	 * @return String the detoxified id
	 *  
	 */	
	@SuppressWarnings("unused")
	private static String detoxifyDirectory(MetadatasrvMigrate task, String directory) {
			
		/* Prime the return value */
		String repositoryDirectory = directory;
				
		// Each listed character is replaced by "_" independently of the others. For example,
		// "a:b/c" becomes "a_b_c".
		repositoryDirectory = repositoryDirectory.replace('\\','_');
		repositoryDirectory = repositoryDirectory.replace('/','_');
		repositoryDirectory = repositoryDirectory.replace('"','_');
		repositoryDirectory = repositoryDirectory.replace('\'','_');
		repositoryDirectory = repositoryDirectory.replace('[','_');
		repositoryDirectory = repositoryDirectory.replace(']','_');
		repositoryDirectory = repositoryDirectory.replace('*','_');
		repositoryDirectory = repositoryDirectory.replace('?','_');
		repositoryDirectory = repositoryDirectory.replace('<','_');
		repositoryDirectory = repositoryDirectory.replace('>','_');
		repositoryDirectory = repositoryDirectory.replace(':','_');
		repositoryDirectory = repositoryDirectory.replace('|','_');
		
		return repositoryDirectory;
	}
	
	/**
	 * This method will take in a userId from an adminusers or trustedusers 
	 * file and compare the users domain (ignoring case) with the domain of the prior 
	 * metadata server host name.  
	 * 
	 * If a match exists then return the user record using the domain of the new 
	 * host name, otherwise return null and do not make any attempt to change the 
	 * users domain.
	 * 
	 * Example users file:
	 * atu0001
	 * atu0002
	 * DOMAINA\atu0003
	 * aaatu@domaina
	 * 
	 * Prior host = DOMAINA, new host = DOMAINB gives DOMAINB\atu0003 and aaatu@DOMAINB.
	 * 
	 * The java.io.File.separatorChar is being used as the domain separator of the
	 * user record paths.
	 * 
	 * @param userId
	 * @return updatedUsersRecord
	 */
	
	private static String updateUserRecord(String userId) {
		
		/* Retrieve the host name based domain values */
		/* The prior host name value */
		String priorHost = project.getProperty("metadatasrv.migrated.object.configobj.prior.host");
		// Only the text before the first dot counts as the domain. For example,
		// "hosta.example.com" gives "hosta". A host name with no dot, or one that starts with a
		// dot, is used whole.
		int domainIndex = priorHost.indexOf(".");
		String priorDomain = domainIndex > 0 ? priorHost.substring(0, domainIndex) : priorHost;
		
		/* The new host name value */
		String host = project.getProperty("metadatasrv.migrated.object.configobj.host");
		domainIndex = host.indexOf(".");
		String domain = domainIndex > 0 ? host.substring(0, domainIndex) : host;
		
		/* Prime the domain and user id parts */
		String idDomain = null;
		String idUserId = null;
		
		/* Identify the separators */
		int idseparator = userId.indexOf(java.io.File.separatorChar);
		int idseparator2 = userId.indexOf((int)'@');
		
		if (idseparator != -1) {
			/* If we found a valid separator then distill the domain and the userId */
			idDomain = userId.substring(0, idseparator);
			idUserId = userId.substring((idseparator + 1), userId.length());
		} else if (idseparator2 != -1) {
			/* If we found a valid separator then distill the domain and the userId */
			idDomain = userId.substring((idseparator2 + 1), userId.length());
			idUserId = userId.substring(0, idseparator2);			
		} else {
		/* If a separator is not found then assume that the domain is not being specified and return null */
			return null;
		}

		if (idDomain.equalsIgnoreCase(priorDomain)) {
			StringBuffer updatedUsersRecordBuffer = new StringBuffer();
			if (idseparator != -1) {
				updatedUsersRecordBuffer.append(domain);
				updatedUsersRecordBuffer.append(java.io.File.separator);
				updatedUsersRecordBuffer.append(idUserId);
				String updatedUsersRecord = updatedUsersRecordBuffer.toString();
				return updatedUsersRecord;
			} else if (idseparator2 != -1) { 
				updatedUsersRecordBuffer.append(idUserId);
				updatedUsersRecordBuffer.append("@"); 
				updatedUsersRecordBuffer.append(domain);
				String updatedUsersRecord = updatedUsersRecordBuffer.toString();
				return updatedUsersRecord;
			} else {
				return null;
			}			
		} else {
			return null;
		}
	}
}
