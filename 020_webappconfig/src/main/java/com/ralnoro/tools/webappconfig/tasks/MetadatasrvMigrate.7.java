package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.workspace.Repository;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.Project;

public class MetadatasrvMigrate extends TaskImpl {
	/* Holds the version of the source SAS install */
	private static String sourceSasVersion = null;
	private static Project project;
	private static Repository foundationRepository = null;
	private static String adminUserId = "";
	private static String demoUserId = "";
	private static String trustedUserId = "";
	private static String sasAccountId = "";
	private static MdOMRConnection metadataWorkspace = null;
	private static String errorMessage = null;
	private static String exceptionMessage = null;
/**
 * Migrates one account, whose property names are built from userSubstring (for example
 * "oma.person.admin.person.name"). It returns 0 on success and 2 on any failure. It reads the
 * static project, foundationRepository, sourceSasVersion and metadataWorkspace, so these must be
 * set before it is called.
 */
private static int upgradeUser (MetadatasrvMigrate task, String userSubstring) {
	/*
	 * Use userSubstring as the base of the properties to retrieve.
	 */
	int personListSize = 0;
	int rc = 0;
	List loginList = null;
	List personList = null;
	String xmlOptions = "";
	String xmlSelect  = "";
	String xmlTemplate = "";
	String repositoryId = foundationRepository.getFQID();
	
	String sdwDispNm = project.getProperty("oma.person."+userSubstring+".person.display.name");
	String sdwUserNm = project.getProperty("oma.person."+userSubstring+".person.name");
	String sdwUserId = project.getProperty("oma.person."+userSubstring+".login.userid");
	String sdwPasswd = project.getProperty("oma.person."+userSubstring+".login.passwd");

	// If the old DisplayName property is set, the person is looked up by the
	// new DisplayName or Name; otherwise by a single name only.
	String smuDispNm = project.getProperty("metadatasrv.old."+userSubstring+".person.display.name");

	// Get the account type.
	// If accountType="internal" then this means that the user will log on
	// with an id that is different from the primary identity. In this
	// case we must set up metadata in the associated identity to point
	// to the InternalLogin object, which in turn points to a managed login.
	// If accountType="external" then we don't care what their login is,
	// it is known to the OMA configuration. In this case the associated
	// identity must tie to an externalLogin object.
	
	String usrAcctTp = project.getProperty("user.account.type");
	
	if (smuDispNm != null && smuDispNm.length() > 0) {
		/*
		 * We have different source and destination 
		 * DisplayName and Name, so we need to update metadata.
		 */
		
		/*
		 * Get person object for this user
		 */
		xmlSelect = "<XMLSELECT search=\"Person[@Name=\'"+sdwDispNm+"\' OR @Name=\'"+sdwUserNm+"\']\"/>";
		xmlTemplate = "<TEMPLATES><Person Id=\"\" DisplayName=\"\" Name=\"\"/></TEMPLATES>";
		xmlOptions = xmlSelect+xmlTemplate;
		personList = getMetadataAttributes(task, "Person",repositoryId,xmlOptions);
		personListSize = personList.size();
		if (personListSize == 1) {
			/*
			 * This is the expected code path. If the person is currently identical
			 * to one of the three account users, we don't update it -- we would be
			 * putting metadata in the system that is the same as these other users.
			 */
 			Map personMap = (Map)personList.get(0);
			String personObjectId = (String)personMap.get("Id");
			boolean dupAccount = adminUserId.equalsIgnoreCase(personObjectId) || 
							     demoUserId.equalsIgnoreCase(personObjectId) ||
							     trustedUserId.equalsIgnoreCase(personObjectId);
			// This is recorded before the dupAccount check, so sasAccountId holds this person's Id
			// even when the method returns early.
			sasAccountId = personObjectId;
 			String personObjectName = (String)personMap.get("Name");
			String personObjectDispName = (String)personMap.get("DisplayName");
			// dupAccount forces entry into this block even when the names already match, so the
			// early return below always runs for such a person. In that case no login,
			// InternalLogin or membership work is done.
			if (dupAccount || (personObjectName.compareTo(sdwUserNm) != 0 || personObjectDispName.compareTo(sdwDispNm) != 0)) {
				/*
				 * Now we need to update the DisplayName -- unless this is one of the three account users. Then we
				 * will just stop here.
				 */
				if (dupAccount) {
					task.log(ErrorHandling.generatePersonAlreadyUpdated(task, sdwDispNm), Project.MSG_INFO);
					// Returning 0 treats a reserved account as already migrated rather than as an
					// error.
					return 0;
				}
				rc = updatePersonObject(task, sdwDispNm,sdwUserNm,personObjectId);
				if (rc != 0) {
					/*
					 * We had issues, so we stop now.
					 */
					return 2;
				}
			} else {
				task.log(ErrorHandling.generatePersonUpdateUnnecessary(task, sdwDispNm), Project.MSG_INFO);
			}
			String smuUserId = project.getProperty("metadatasrv.old."+userSubstring+".login.userid");
			/*
			 * We will always retrieve the externalLogin relating to this user,
			 * if it exists.
			 */
			xmlSelect = "<XMLSELECT search=\"Login[@UserID=\'"+smuUserId+"\'][AssociatedIdentity/Person[@Id=\'"+personObjectId+"\']]\"/>";
			xmlTemplate = "<TEMPLATES><Login Id=\"\" UserID=\"\" Password=\"\"/></TEMPLATES>";
			xmlOptions = xmlSelect+xmlTemplate;
			List externList = getMetadataAttributes(task, "Login",repositoryId,xmlOptions);
			
			/*
			 * We will always attempt to retrieve the internalLogin relating to this user,
			 * if it exists.
			 */
			xmlSelect = "<XMLSELECT search=\"InternalLogin[ForIdentity/Person[@Id=\'"+personObjectId+"\']]\"/>";
			xmlTemplate = "<TEMPLATES><InternalLogin Id=\"\" Name=\"\"/></TEMPLATES>";
			xmlOptions = xmlSelect+xmlTemplate;
			List internList = getMetadataAttributes(task, "InternalLogin", repositoryId, xmlOptions);

			// Check if this person has an InternalLogin attached to them. If so, delete it-
			// we don't know that the account matches the person and would be unwise to edit it,
			// plus we don't know which objects it touches, so it is safer to remove it.
			
			if (internList.size() > 0) {
				// The InternalLogin is removed by the new user name, not by the person Id found
				// above.
				rc = deleteInternalAccount(task, sdwDispNm, sdwUserNm);
				if (rc != 0) {
					return 2;
				}
			}
			
			/*
			 * If accttype=internal, we need to ensure an InternalLogin
			 * exists and ties to the Person.
			 * If accttype=external, we need to ensure an external Login
			 * exists and ties to the Person.
			 * The "demo" user always takes the external path.
			 */
			if (usrAcctTp.equalsIgnoreCase("internal") && !userSubstring.equalsIgnoreCase("demo")) {
				
				// Only the first external Login in the list is deleted; any others stay attached
				// to the person.
				if (externList.size() > 0) {
					/*
					 * This user has an external login assigned to them. Delete it.
					 */
					Map loginMap = (Map)externList.get(0);
					String loginObjectId = (String)loginMap.get("Id");
					String loginUserId = (String)loginMap.get("UserID");
					rc = deleteMetadataObject(task,"Login", loginObjectId);
					if (rc != 0) {
						task.log(ErrorHandling.generateLoginDeletedError(task, sdwDispNm, loginUserId), Project.MSG_ERR);
						rc = 2;
					} else {
						task.log(ErrorHandling.generateLoginDeletedInformation(task, sdwDispNm, loginUserId), Project.MSG_INFO);
					}
				}
				rc = createInternalAccount(task, sdwDispNm, sdwUserNm, sdwPasswd);
				if (rc != 0) {
					rc = 2;
				}
			} else {
				/*
				 * Looks like this user has an internal login assigned to them, or no
				 * login at all. Either way, we need to locate an external login for
				 * the user. If not locatable, create one associated to the user.
				 */
				rc = locateUserLogin(task, userSubstring, personObjectId, smuUserId);
				if (rc != 0) {
					rc = 2;
				}
			}
		} else {
			// This branch covers both zero and several matching persons, so a missing person also
			// gets the multiple-person message and result 2.
			task.log(ErrorHandling.generateMultiplePersonError(task, sdwDispNm), Project.MSG_ERR);
			rc = 2;
		}
	} else {
		/*
		 * We will assign the DisplayName from the project file
		 * to the Name to match what is generated in a new
		 * instance if the source version is 9.1.3.  Otherwise, look for the Name.
		 */
		String objUserNm = "";
		// Any version string that begins with "9.1.3" takes this path. A null sourceSasVersion
		// would throw here.
		if(sourceSasVersion.startsWith("9.1.3")){
			objUserNm = sdwDispNm;
		} else {
			objUserNm = sdwUserNm;
		}
		
		xmlSelect = "<XMLSELECT search=\"Person[@Name=\'"+objUserNm+"\']\"/>";
		xmlTemplate = "<TEMPLATES><Person Id=\"\" DisplayName=\"\" Name=\"\"/></TEMPLATES>";
		xmlOptions = xmlSelect + xmlTemplate;
		personList = getMetadataAttributes(task, "Person",repositoryId,xmlOptions);
		personListSize = personList.size();
		// Nothing matched, so the person or login is created from scratch rather than updated.
		if (personListSize < 1) {
			/*
			 * No person with this name exists. Create a new person object or
			 * assign a login, depending on the account type.
			 */
			if (usrAcctTp.equalsIgnoreCase("external") || userSubstring.equalsIgnoreCase("demo")) {
				/*
				 * In our external-login or demo case, look for a login with this
				 * user id in the default authentication domain. If there isn't
				 * one, we assign one; otherwise it is a duplicate.
				 */
				String defDomain = project.getProperty("iomsrv.metadatasrv.authdomain");
				xmlSelect = "<XMLSELECT search=\"Login[@UserID=\'"+sdwUserId+"\'][Domain/AuthenticationDomain[@Name=\'"+
							defDomain+"\']]\"/>";
				xmlTemplate = "<TEMPLATES><Login Id=\"\" UserID=\"\" Password=\"\"><Domain/></Login><AuthenticationDomain Id=\"\" Name=\"\"/></TEMPLATES>";
				xmlOptions = xmlSelect+xmlTemplate;
				loginList = getMetadataAttributes(task, "Login",repositoryId,xmlOptions);
				int loginListSize = loginList.size();
				if (loginListSize < 1) {
					// An empty person Id is passed because no Person object exists yet.
					rc = assignLoginToUser(task, userSubstring, "", sdwDispNm, sdwUserNm);
					if (rc == 0) {
						task.log(ErrorHandling.generateUserAddedInformation(task, sdwDispNm), Project.MSG_INFO);
					} else {
						task.log(ErrorHandling.generateUserAddedError(task, sdwDispNm), Project.MSG_ERR);
						rc = 2;
					}
				} else {
					// A Login with this user id already exists in the default domain but is not
					// tied to a Person of this name, so nothing is created.
					task.log(ErrorHandling.generateDuplicateLoginError(task, sdwDispNm, sdwUserId), Project.MSG_ERR);
					rc = 2;
				}
			} else {
				/*
				 * Here we must create stand-alone users with DisplayName information only,
				 * and then create their internal account.
				 */
				
				StringBuffer addMetadataBuffer = new StringBuffer("<Person DisplayName=\""+sdwDispNm+"\" Name=\""+sdwUserNm+"\"></Person>");
				String addMetadataXML = addMetadataBuffer.toString();
				
				// The Person is created first, because createInternalAccount works by user name
				// and needs the Person to exist.
				rc = addMetadataObject(task, repositoryId, addMetadataXML);
				if (rc == 0) {
					task.log(ErrorHandling.generateUserAddedInformation(task, sdwDispNm), Project.MSG_INFO);
					rc = createInternalAccount(task, sdwDispNm, sdwUserNm, sdwPasswd);
					if (rc != 0) {
						rc = 2;
					}
				} else {
					task.log(ErrorHandling.generateUserAddedError(task, sdwDispNm), Project.MSG_ERR);
					rc = 2;
				}
			}
			// Admin group membership and the users files are handled only on this path and the
			// single-match path. They are not handled when the old DisplayName property is set.
			if (userSubstring.equalsIgnoreCase("admin")) {
				rc = assignAdminUsersMembership(task);
				if (rc != 0) {
					rc = 2;
				}
			}
			// The demo account never goes into the admin and trusted users files.
			if (!userSubstring.equalsIgnoreCase("demo")) {
				rc = appendToAdminAndTrustedUsersFiles(task, userSubstring, sdwUserId);
				if (rc != 0) {
					rc = 2;
				}
			}
			
		} else if (personListSize == 1) {
			/*
			 * We don't know whether the metadata was updated before, so we
			 * redo the person object and the logins as well.
			 */
			
 			Map personMap = (Map)personList.get(0);
			String personObjectId = (String)personMap.get("Id");
			boolean dupAccount = adminUserId.equalsIgnoreCase(personObjectId) || 
			     				 demoUserId.equalsIgnoreCase(personObjectId) ||
			     				 trustedUserId.equalsIgnoreCase(personObjectId);
			sasAccountId = personObjectId;
 			String personObjectName = (String)personMap.get("Name");
			String personObjectDispName = (String)personMap.get("DisplayName");
			if (dupAccount || (personObjectName.compareTo(sdwUserNm) != 0 || personObjectDispName.compareTo(sdwDispNm) != 0)) {
				/*
				 * Now we need to update the DisplayName -- unless this is one of the three account users. Then we
				 * will just stop here.
				 */
				if (dupAccount) {
					task.log(ErrorHandling.generatePersonAlreadyUpdated(task, sdwDispNm), Project.MSG_INFO);
					return 0;
				}
				rc = updatePersonObject(task, sdwDispNm,sdwUserNm,personObjectId);
				if (rc != 0) {
					/*
					 * We had issues, so we stop now.
					 */
					return 2;
				}
			} else {
				task.log(ErrorHandling.generatePersonUpdateUnnecessary(task, sdwDispNm), Project.MSG_INFO);
			}
			/*
			 * We will always retrieve the externalLogin relating to this user,
			 * if it exists.
			 */
			xmlSelect = "<XMLSELECT search=\"Login[AssociatedIdentity/Person[@Id=\'"+personObjectId+"\']]\"/>";
			xmlTemplate = "<TEMPLATES><Login Id=\"\" UserID=\"\" Password=\"\"/></TEMPLATES>";
			xmlOptions = xmlSelect+xmlTemplate;
			List externList = getMetadataAttributes(task, "Login",repositoryId,xmlOptions);
			
			/*
			 * We will always attempt to retrieve the internalLogin relating to this user,
			 * if it exists.
			 */
			xmlSelect = "<XMLSELECT search=\"InternalLogin[ForIdentity/Person[@Id=\'"+personObjectId+"\']]\"/>";
			xmlTemplate = "<TEMPLATES><InternalLogin Id=\"\" Name=\"\"/></TEMPLATES>";
			xmlOptions = xmlSelect+xmlTemplate;
			List internList = getMetadataAttributes(task, "InternalLogin", repositoryId, xmlOptions);

			// Check if this person has an InternalLogin attached to them. If so, delete it-
			// we don't know that the account matches the person and would be unwise to edit it,
			// plus we don't know which objects it touches, so it is safer to remove it.
			
			if (internList.size() > 0) {
				rc = deleteInternalAccount(task, sdwDispNm, sdwUserNm);
				if (rc != 0) {
					return 2;
				}
			}
			if (usrAcctTp.equalsIgnoreCase("internal") && !userSubstring.equalsIgnoreCase("demo")) {
				
				if (externList.size() > 0) {
					/*
					 * This user has an external login assigned to them. Delete it.
					 */
					Map loginMap = (Map)externList.get(0);
					String loginObjectId = (String)loginMap.get("Id");
					String loginUserId = (String)loginMap.get("UserID");
					rc = deleteMetadataObject(task,"Login", loginObjectId);
					if (rc != 0) {
						task.log(ErrorHandling.generateLoginDeletedError(task, sdwDispNm, loginUserId), Project.MSG_ERR);
						rc = 2;
					} else {
						task.log(ErrorHandling.generateLoginDeletedInformation(task, sdwDispNm, loginUserId), Project.MSG_INFO);
					}
				}
				rc = createInternalAccount(task, sdwDispNm, sdwUserNm, sdwPasswd);
				if (rc != 0) {
					rc = 2;
				}
			} else {
				/*
				 * Looks like this user has an internal login assigned to them, or no
				 * login at all, or this is the "demo" account. Either way, we need to
				 * locate an external login for the user. If not locatable, create one
				 * associated to the user.
				 */
				rc = locateUserLogin(task, userSubstring, personObjectId, sdwUserId);
				if (rc != 0) {
					rc = 2;
				}
			}
			if (userSubstring.equalsIgnoreCase("admin")) {
				rc = assignAdminUsersMembership(task);
				if (rc != 0) {
					rc = 2;
				}
			}
			if (!userSubstring.equalsIgnoreCase("demo")) {
				rc = appendToAdminAndTrustedUsersFiles(task, userSubstring, sdwUserId);
				if (rc != 0) {
					rc = 2;
				}
			}
			
		} else {
			// Several Persons share this Name and none can be picked. The result is 2, although
			// the message is logged as a warning.
			task.log(ErrorHandling.generateCandidatePersonError(task,sdwDispNm,sdwUserNm), Project.MSG_WARN);
			rc =  2;
		}
	}	
	return rc;
}
/**
 * Sets the internal password for userName, then its InternalLogin options. It returns 0 on success
 * and 2 when any of the three caught exceptions occurs; each exception is logged.
 */
private static int createInternalAccount(MetadatasrvMigrate task, String displayName, String userName, String password) {
	int rc = 0;
	String logMessage = null;
	try {		
		ISecurity_1_1 isecurityConnection = metadataWorkspace.MakeISecurityConnection();
		isecurityConnection.SetInternalPassword(userName, password);
		isecurityConnection.SetInternalLoginUserOptions(userName, false, false, true, true, 0, true, false, false, 0L);				
		task.log(ErrorHandling.generateInternalAccountCreatedInformation(task, displayName), Project.MSG_INFO);
	} catch(GenericError ge) {
		logMessage = ge.getLocalizedMessage();
		task.log(logMessage, Project.MSG_ERR);
		rc = 2;
	} catch(MdException mx) {
		// exceptionMessage is a static shared by every method here, so it holds only the most
		// recent failure.
		exceptionMessage = mx.getLocalizedMessage();
		if (exceptionMessage == null) {
			exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
		}
		logMessage = ErrorHandling.generateMigrationMdException(task) + "  " +
					   exceptionMessage;
		task.log(logMessage, Project.MSG_ERR);
		rc = 2;
	} catch(RemoteException rx) {
		exceptionMessage = rx.getLocalizedMessage();
		if (exceptionMessage == null) {
			exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
		}
		logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " +
					   exceptionMessage;
		task.log(logMessage, Project.MSG_ERR);
		rc = 2;
	} 
	return rc;
	
}
/**
 * Deletes the InternalLogin keyed by userName; displayName is used only in the log messages. It
 * returns 0 on success and 2 on failure.
 */
private static int deleteInternalAccount(MetadatasrvMigrate task, String displayName, String userName) {

	int rc = 0;
	String logMessage = null;

	try {		
		ISecurity_1_1 isecurityConnection = metadataWorkspace.MakeISecurityConnection();
		isecurityConnection.DeleteInternalLogin(userName);
		task.log(ErrorHandling.generateInternalAccountDeletedInformation(task, displayName), Project.MSG_INFO);
	} catch(GenericError ge) {
		exceptionMessage = ge.getLocalizedMessage();
		if (exceptionMessage == null) {
			exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
		}
		// errorMessage is static and is overwritten on each GenericError.
		errorMessage = ErrorHandling.generateGenericErrorMessage(task) + "  " +
					   exceptionMessage;
		task.log(errorMessage, Project.MSG_ERR);
		rc = 2;
	} catch(MdException mx) {
		exceptionMessage = mx.getLocalizedMessage();
		if (exceptionMessage == null) {
			exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
		}
		logMessage = ErrorHandling.generateMigrationMdException(task) + "  " +
					   exceptionMessage;
		task.log(logMessage, Project.MSG_ERR);
		rc = 2;
	} catch(RemoteException rx) {
		exceptionMessage = rx.getLocalizedMessage();
		if (exceptionMessage == null) {
			exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
		}
		logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " +
					   exceptionMessage;
		task.log(logMessage, Project.MSG_ERR);
		rc = 2;
	} 
	return rc;
}
/**
 * Returns 0 on success and 2 when the update of an existing Login fails. When a new login is
 * assigned, the result of assignLoginToUser is returned unchanged.
 */
private static int locateUserLogin(MetadatasrvMigrate task, String userSubstring, String personObjectId, String theUserId) {
	/*
	 * Look for a Login associated with the person (and with theUserId, if
	 * given) in the default authentication domain. If exactly one exists,
	 * update it; otherwise assign a new login to the user.
	 */
	int rc = 0;
	String xmlOptions = "";
	String xmlSelect  = "";
	String xmlTemplate = "";
	String repositoryId = foundationRepository.getFQID();
	String theDispNm = project.getProperty("oma.person."+userSubstring+".person.display.name");		/* blank if Person.DisplayName isn't set */
	String theUserNm = project.getProperty("oma.person."+userSubstring+".person.name");
	String sdwUserId = project.getProperty("oma.person."+userSubstring+".login.userid");
	String defDomain = project.getProperty("iomsrv.metadatasrv.authdomain");
	// When no display name is configured, it is taken from the stored Person so that the Login
	// update still has a name.
	if (theDispNm == null || theDispNm.length() <= 0) {
		/* 
		 * Find out what the Person fields are so that they can be put
		 * into the update to the Login.
		 */
		xmlSelect = "<XMLSELECT search=\"Person[@Id=\'"+personObjectId+"\']\"/>";
		xmlTemplate = "<TEMPLATES><Person DisplayName=\"\" Id=\"\" Name=\"\"/></TEMPLATES>";
		xmlOptions = xmlSelect+xmlTemplate;
		List personList = getMetadataAttributes(task, "Person",repositoryId,xmlOptions);
		// If the Person lookup does not return exactly one object, theDispNm and theUserNm keep
		// their property values, which may be null or empty.
		if (personList.size() == 1) {
 			Map personMap = (Map)personList.get(0);
 			// For a 9.1.3 source the stored Name plays the display-name role. The user name then
 			// comes from the fixed name for admin, demo or any other substring, not from metadata.
 			theDispNm = sourceSasVersion.startsWith("9.1.3") ? (String)personMap.get("Name") : 
				(String)personMap.get("DisplayName");
			theUserNm = sourceSasVersion.startsWith("9.1.3") ? 
					userSubstring.equalsIgnoreCase("admin") ? "sasadm" :
					userSubstring.equalsIgnoreCase("demo") ? "sasdemo" : "sastrust"
					: (String)personMap.get("Name");
		}
	}
	// An empty theUserId drops the UserID filter, so any Login of the person in the default domain
	// matches.
	xmlSelect = "<XMLSELECT search=\"Login"+
				(!theUserId.contentEquals("") ? "[@UserID=\'"+theUserId+"\']" : "")+
				"[AssociatedIdentity/Person[@Id=\'"+personObjectId+"\']][Domain/AuthenticationDomain[@Name=\'"+
			    defDomain+"\']]\"/>";
	xmlTemplate = "<TEMPLATES><Login Id=\"\" UserID=\"\" Password=\"\"><Domain/></Login><AuthenticationDomain Id=\"\" Name=\"\"/></TEMPLATES>";
	xmlOptions = xmlSelect+xmlTemplate;
	List loginList = getMetadataAttributes(task, "Login",repositoryId,xmlOptions);
	String loginObjectId = "";
	// Exactly one Login is updated in place. Zero or several lead to a new login being assigned
	// instead.
	if (loginList.size() == 1) {
 		Map loginMap = (Map)loginList.get(0);
 		loginObjectId = (String)loginMap.get("Id");
 		// The flag is false only for the demo account.
 		rc = updateLoginObject(task,(!userSubstring.equalsIgnoreCase("demo") ? true : false),sdwUserId,"",theDispNm,loginObjectId);
 		if (rc != 0) {
 			rc = 2;
 		}
	} else {
		rc = assignLoginToUser(task, userSubstring, personObjectId, theDispNm, theUserNm);
	}
	return rc;
}
}
