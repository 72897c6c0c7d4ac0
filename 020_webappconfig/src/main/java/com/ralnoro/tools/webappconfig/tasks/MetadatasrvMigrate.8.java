package com.ralnoro.tools.webappconfig.tasks;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.workspace.Repository;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.Project;

/**
 * Task steps return 0 on success, 1 for a warning and 2 for an error. The static fields must be
 * set before any helper runs.
 */
public class MetadatasrvMigrate extends TaskImpl {

	// Required global variables 
	private static MdFactory mdFactory;
	private static Project project;
	// Detail variables
	private static Repository foundationRepository = null;
	private static String exceptionMessage = null;

	/**
	 * get person account docpart fragments
	 */
	private static int summarizeSasUserAccountLogins(MetadatasrvMigrate task, String userSubstring) {
		// Required local variables
		int rc = 0;
		String personObjectId = "";
		String loginObjectId = "";
		String extUserNm = "";
		String extDispNm = "";
		String extUserId = "";
		String docpartMessage = ""; 
		String loginAuthDomainMessage = "";
		// Detail variables
		String xmlOptions = "";
		String xmlSelect = "";
		String xmlTemplate = "";
		String userAccountType = project.getProperty("user.account.type");
		String localizedDocpartFragmentLogin = project.getProperty("instructions_metadatasrv_details_login.txt");
		String localizedDocpartFragmentDomain = project.getProperty("instructions_metadatasrv_details_auth_domain.txt");
		// Get foundation repository identifier
		String repositoryId = foundationRepository.getFQID();
		// Get the display name of the person from the configuration file
		String sdwDispNm = project.getProperty("oma.person." + userSubstring + ".person.display.name");
		if (sdwDispNm != null && sdwDispNm.length() > 0) {
			extDispNm = sdwDispNm;
		} else {
			// This falls back to the external or internal display-name property, chosen by
			// user.account.type, which must be set or this call throws.
			sdwDispNm = userAccountType.equalsIgnoreCase("external") ? ".person.display.name.external" : ".person.display.name.internal";
			extDispNm = project.getProperty("oma.person." + userSubstring + sdwDispNm);
		}
		// Get the name of the person from the configuration file
		String sdwUserNm = project.getProperty("oma.person." + userSubstring + ".person.name");
		if (sdwUserNm != null && sdwUserNm.length() > 0) {
			extUserNm = sdwUserNm;
		} else {
			// The external name is the only fallback for the person name; there is no internal
			// variant.
			extUserNm = project.getProperty("oma.person." + userSubstring + ".person.name.external");
		}
		// Get the userid for the login object from the configuration file
		String sdwUserId = project.getProperty("oma.person." + userSubstring + ".login.userid");
		// Get the authentication domain for the login object from the configuration file
		extUserId = sdwUserId;
		String defDomain = "";
		// A default authentication domain is used only for external accounts or the demo user.
		// Otherwise defDomain stays empty, and the login search below matches a domain named ''.
		if (userAccountType.equalsIgnoreCase("external") || userSubstring.equalsIgnoreCase("demo")) {
			defDomain = project.getProperty("iomsrv.metadatasrv.authdomain");
		}
		// Check if the person object exists
		xmlSelect = "<XMLSELECT search=\"Person[@Name='" + extUserNm + "']\"/>";
		xmlTemplate = "<TEMPLATES><Person Id=\"\" DisplayName=\"\" Name=\"\"/></TEMPLATES>";
		xmlOptions = xmlSelect + xmlTemplate;
		List personList = getMetadataAttributes(task, "Person", repositoryId, xmlOptions);
		// Summaries are produced only when exactly one Person has this name. With zero or several
		// matches, only the instruction properties below are set.
		if (personList.size() == 1) {
			Map personMap = (Map) personList.get(0);
			personObjectId = (String) personMap.get("Id");
			// Check if the login object for the person already exists
			xmlSelect = "<XMLSELECT search=\"Login[@UserID='" + extUserId + "'][AssociatedIdentity/Person[@Id='" + personObjectId + "']]"; 
			xmlSelect += "[Domain/AuthenticationDomain[@Name='" + defDomain + "']]\"/>";
			xmlTemplate = "<TEMPLATES><Login Id=\"\" UserID=\"\" Password=\"\"><Domain/></Login><AuthenticationDomain Id=\"\" Name=\"\"/></TEMPLATES>";
			xmlOptions = xmlSelect + xmlTemplate;
			List externList = getMetadataAttributes(task, "Login", repositoryId, xmlOptions);
			xmlSelect = "<XMLSELECT search=\"InternalLogin[ForIdentity/Person[@Id='" + personObjectId + "']]\"/>";
			xmlTemplate = "<TEMPLATES><InternalLogin Id=\"\" Name=\"\"/></TEMPLATES>";
			xmlOptions = xmlSelect + xmlTemplate;
			List internList = getMetadataAttributes(task, "InternalLogin", repositoryId, xmlOptions);
			if (externList.size() == 1 || internList.size() > 0) {
				if (userSubstring.equalsIgnoreCase("admin")) {
					task.log(ErrorHandling.generateAdminAccountSummary(task, extDispNm, extUserId, defDomain), Project.MSG_INFO);
				} else if (userSubstring.equalsIgnoreCase("demo")) {
					task.log(ErrorHandling.generateDemoAccountSummary(task, extDispNm, extUserId, defDomain), Project.MSG_INFO);
				} else {
					task.log(ErrorHandling.generateTrustedAccountSummary(task, extDispNm, extUserId, defDomain), Project.MSG_INFO);
				}
				// An exact single external login in the default domain takes precedence. Otherwise
				// the first internal login for the person is taken as the one already summarized.
				Map loginMap = externList.size() == 1 ? (Map) externList.get(0) : (Map) internList.get(0);
				loginObjectId = (String) loginMap.get("Id");
				// Search for all login objects associated with this person
				xmlSelect = "<XMLSELECT search=\"Login[AssociatedIdentity/Person[@Id='" + personObjectId + "']]\"/>";
				xmlTemplate = "<TEMPLATES><Login Id=\"\" UserID=\"\" Password=\"\"><Domain/></Login><AuthenticationDomain Id=\"\" Name=\"\"/></TEMPLATES>";
				xmlOptions = xmlSelect + xmlTemplate;
				List docpartList = getMetadataAttributes(task, "Login", repositoryId, xmlOptions);
				for (int i = 0; i < docpartList.size(); i++) {
					Map docpartMap = (Map) docpartList.get(i);
					String docpartLoginObjectId = (String) docpartMap.get("Id");
					// The login already shown in the account summary is skipped, so only the
					// person's other logins are listed.
					if (loginObjectId.length() > 0 && loginObjectId.equalsIgnoreCase(docpartLoginObjectId)) { continue; }
					String loginUserId = (String) docpartMap.get("UserID");
					List domainList = (List) docpartMap.get("Domain");
					String authDomainName = "";
					if (domainList != null && domainList.size() > 0) {
						Map domainMap = (Map) domainList.get(0);
						authDomainName = (String) domainMap.get("Name");
					}
					// The list header is logged once, before the first other login, and the
					// ordered list is opened at the same time.
					if (docpartMessage.length() == 0) { 
						docpartMessage = "<ol> ${line.separator}";
						task.log(ErrorHandling.generateAccountLoginListSummary(task), Project.MSG_INFO);
					}
					loginAuthDomainMessage = ErrorHandling.generateAccountDocpartFragmentLogin(task, localizedDocpartFragmentLogin, loginUserId);
					if (authDomainName.length() > 0 && !authDomainName.equalsIgnoreCase("")) {
						loginAuthDomainMessage += ErrorHandling.generateAccountDocpartFragmentAuthDomain(task, localizedDocpartFragmentDomain, authDomainName);	
					}
					docpartMessage += "<li>" + loginAuthDomainMessage + "</li> ${line.separator}"; 	
					loginAuthDomainMessage = ErrorHandling.generateAccountDocpartLoginList(task, loginUserId, authDomainName);
					task.log(loginAuthDomainMessage, Project.MSG_INFO);
				}
			}
		}
		// Every caller's userSubstring yields its own set of
		// metadatasrv.instructions.details.<substring>.* properties.
		String propertyName = "metadatasrv.instructions.details." + userSubstring + ".name"; 
		project.setProperty(propertyName, extDispNm);
		// The sdwlogin fragment is built from the configured userid and default domain, not from
		// the login found in metadata.
		loginAuthDomainMessage = ErrorHandling.generateAccountDocpartFragmentLogin(task, localizedDocpartFragmentLogin, sdwUserId);
		if (defDomain.length() > 0 && !defDomain.equalsIgnoreCase("")) {
			loginAuthDomainMessage += ErrorHandling.generateAccountDocpartFragmentAuthDomain(task, localizedDocpartFragmentDomain, defDomain);	
		}
		propertyName = "metadatasrv.instructions.details." + userSubstring + ".sdwlogin"; 
		project.setProperty(propertyName, loginAuthDomainMessage);
		// The closing tags are appended only when at least one other login was listed, so the
		// loginlist property stays empty when the person has no other logins.
		docpartMessage += docpartMessage.length() > 0 ? "</ol></li> ${line.separator}" : "";
		propertyName = "metadatasrv.instructions.details." + userSubstring + ".loginlist"; 
		project.setProperty(propertyName, docpartMessage);
		return rc;
	}

	/**
	 * Add a login object in the default authentication domain
	 */
	private static int addLoginObject(MetadatasrvMigrate task, String displayName, String userId) { 
		// Required local variables
		int rc = 0;
		// Detail variables
		String xmlSelect = "";
		String xmlTemplate ="";
		String xmlOptions = "";
		String domainAttribute = "";
		// Get foundation repository identifier
		String repositoryId = foundationRepository.getFQID();
		// Get the authentication domain for the login object from the configuration file
		String defDomain = project.getProperty("iomsrv.metadatasrv.authdomain");
		// Check if the authentication domain for the login object exists
		xmlSelect = "<XMLSELECT search=\"AuthenticationDomain[@Name='" + defDomain + "']\"/>";
		xmlTemplate = "<TEMPLATES><AuthenticationDomain Id=\"\" Name=\"\"/></TEMPLATES>";
		xmlOptions = xmlSelect + xmlTemplate;
		List domainList = getMetadataAttributes(task, "AuthenticationDomain", repositoryId, xmlOptions);
		if (domainList.size() == 1) {
			Map domainMap = (Map) domainList.get(0);
			String domainObjectId = (String) domainMap.get("Id");
			// When exactly one domain matches, the login refers to it by ObjRef. With none or
			// several, it names the domain, which the server resolves or creates on the add.
			domainAttribute = "ObjRef='" + domainObjectId;
		} else {
			domainAttribute = "Name='" + defDomain;
		}
        // The domain attribute built above deliberately leaves its value quote open. The "'/>"
        // after it closes either "ObjRef='id" or "Name='domain".
        String addMetadataXML = "<Login Name='Login." + displayName +"' " +
                "UserId='" + userId + "'>" +
                "<Domain>" +
                "<AuthenticationDomain " + domainAttribute + "'/>" +
                "</Domain>" +
                "</Login>";
        rc = addMetadataObject(task, repositoryId, addMetadataXML);
		if (rc != 0) {
			task.log(ErrorHandling.generateLoginAddedError(task, displayName, userId), Project.MSG_ERR);
			// Any nonzero add result is normalized to 2, the error code.
			rc = 2;
		} else {
			task.log(ErrorHandling.generateLoginAddedInformation(task, displayName, userId), Project.MSG_INFO);
		}
		return rc;
	}

	/**
	 * Add a login for the user and associate it with the person
	 */
	private static int assignLoginToUser(MetadatasrvMigrate task, String userSubstring, String personObjectId, String displayName,String objectName) {
		// Required local variables
		int rc = 0;
		// Detail variables
		String xmlSelect = "";
		String xmlTemplate ="";
		String xmlOptions = "";
		// Get the userid for the login object from the configuration file
		String sdwUserId = project.getProperty("oma.person." + userSubstring + ".login.userid");
		// Create a login associated with the default authentication domain
		rc = addLoginObject(task, displayName, sdwUserId);
		if (rc == 0) {
			// Get foundation repository identifier
			String repositoryId = foundationRepository.getFQID();
			// Get the authentication domain for the login object from the configuration file
			String defDomain = project.getProperty("iomsrv.metadatasrv.authdomain");
			// Assign the login to the person
			xmlSelect = "<XMLSELECT search=\"Login[@UserID='" + sdwUserId + "']";
			xmlSelect += "[Domain/AuthenticationDomain[@Name='" + defDomain + "']]\"/>";
			xmlTemplate = "<TEMPLATES><Login Id=\"\" UserID=\"\" Password=\"\"><Domain/></Login><AuthenticationDomain Id=\"\" Name=\"\"/></TEMPLATES>";
			xmlOptions = xmlSelect + xmlTemplate;
	    		List loginList = getMetadataAttributes(task, "Login", repositoryId, xmlOptions);
			// If the lookup does not return exactly one login, no association is made and rc stays
			// 0 from the successful add.
			if (loginList.size() == 1) {
				Map loginMap = (Map) loginList.get(0);
				String loginObjectId = (String) loginMap.get("Id");
				String updateLoginXML = "<Login Id='" + loginObjectId + "'>" +
					"<AssociatedIdentity>" +
					"<Person " + (personObjectId != null && personObjectId.length() > 0 ? "ObjRef='" + personObjectId : "DisplayName='" + displayName + "' Name='" + objectName) + "'/>" +
					"</AssociatedIdentity>" + 
					"</Login>";
				rc = updateMetadataAssociations(task, updateLoginXML);
				// Messages are logged only when the person is described by name rather than by an
				// existing id.
				if (personObjectId == null || personObjectId.length() <= 0) {
					if (rc != 0) {
						task.log(ErrorHandling.generateLoginUpdatedError(task, displayName, sdwUserId), Project.MSG_ERR);
					} else {
						task.log(ErrorHandling.generateLoginUpdatedInformation(task, displayName, sdwUserId), Project.MSG_INFO);
					}
				}
				// Any nonzero result from the association update is reported to the caller as an
				// error (2).
				if (rc != 0) { rc = 2; }
			}
		} else {
			task.log(ErrorHandling.generateLoginAddedError(task, displayName, sdwUserId), Project.MSG_ERR);
			rc = 2;
		} 
		return rc;
	}

	/**
	 * Update the user id of a login object
	 */
	private static int updateLoginObject(MetadatasrvMigrate task, boolean setPasswordFlag, String userId, String password, String displayName, String loginObjectId) {
		// Required local variables
		int rc = 0;
		List nameList = new ArrayList();
		List valueList = new ArrayList();
		String logMessage = null;
		// Detail variables
		nameList.add("UserID");
		valueList.add(userId);
		// update the login object user id
		rc = updateMetadataAttributes(task, "Login", loginObjectId, nameList, valueList);
		if (rc != 0) {
			task.log(ErrorHandling.generateLoginUpdatedError(task, displayName, userId), Project.MSG_ERR);
			rc = 2;
		} else {
			task.log(ErrorHandling.generateLoginUpdatedInformation(task, displayName, userId), Project.MSG_INFO);
		}
		return rc;
	}

	/**
	 * Associate the server component with the metadata server machine and
	 * delete the source machine when nothing is left on it
	 */
	private static int updateMachineAssociation(MetadatasrvMigrate task, String serverComponentId, String serverComponentName, String sourceMachineId, String sourceMachineName) {
		// Required local variables
		int rc = 0;
		// Detail variables
		String xmlOptions = "";
		String xmlSelect = "";
		String xmlTemplate = "";
		// Get foundation repository identifier
		String repositoryId = foundationRepository.getFQID();
		// Get the host name of the metadata server
		String metadataServerHost = project.getProperty("iomsrv.metadatasrv.host");
		// Find the machine associated to the metadata server
		xmlSelect = "<XMLSELECT search=\"Machine[@Name='" + metadataServerHost + "']\"/>";
		xmlTemplate = "<TEMPLATES><Machine Id=\"\" Name=\"\"/></TEMPLATES>";
		xmlOptions = xmlSelect + xmlTemplate;
		List machineList = getMetadataAttributes(task, "Machine", repositoryId, xmlOptions);
		// There are three cases. With no source machine, a new Machine named after the metadata
		// server host is added, holding the component. With a source machine but no host machine
		// found, the association is replaced by name. Otherwise the found host machine is linked
		// by ObjRef below.
		if (machineList.size() == 0 || sourceMachineId.equalsIgnoreCase("")) {
			if (sourceMachineId.equalsIgnoreCase("")) {
				StringBuffer addMetadataBuffer = new StringBuffer("<Machine Name=\"" + metadataServerHost + "\">");
				addMetadataBuffer.append("<DeployedComponents>");
				addMetadataBuffer.append("<ServerComponent ObjRef=\"" + serverComponentId + "\"/>");
				addMetadataBuffer.append("</DeployedComponents>");
				addMetadataBuffer.append("</Machine>");
				String addMetadataXML = addMetadataBuffer.toString();
				rc = addMetadataObject(task, repositoryId, addMetadataXML);
			} else {
				String updateAssociatedMachineXML = "<ServerComponent Id='" + serverComponentId + "'>" +
						"<AssociatedMachine function='Replace'>" +
						"<Machine Name='" + metadataServerHost + "'/>" +
						"</AssociatedMachine>" +
						"</ServerComponent>";
				rc = updateMetadataAssociations(task, updateAssociatedMachineXML);
			} 
			if (rc != 0) {
				task.log(ErrorHandling.generateServerHostWarning(task, metadataServerHost, serverComponentName), Project.MSG_WARN);
				// Failure to place the component on the host is a warning (1), not an error, so
				// migration can continue.
				rc = 1;
			} else {
				task.log(ErrorHandling.generateAssignedServerHost(task, metadataServerHost, serverComponentName), Project.MSG_INFO);
			} 
 		} else {
			Map machineMap = (Map) machineList.get(0);
			String machineId = (String) machineMap.get("Id");
			String machineName = (String) machineMap.get("Name");
			String updateAssociatedMachineXML = "<ServerComponent Id='" + serverComponentId + "'>" +
					"<AssociatedMachine function='Replace'>" +
					"<Machine ObjRef='" + machineId + "'/>" +
					"</AssociatedMachine>" +
					"</ServerComponent>";
			rc = updateMetadataAssociations(task, updateAssociatedMachineXML);
			if (rc != 0) {
				task.log(ErrorHandling.generateServerHostWarning(task, metadataServerHost, serverComponentName), Project.MSG_WARN);
				rc = 1;
			} else {
				task.log(ErrorHandling.generateAssignedServerHost(task, metadataServerHost, serverComponentName), Project.MSG_INFO);
			} 
 		}
		// Delete the old machine when it has no deployed components and is not in a machine group
		if (!sourceMachineId.equalsIgnoreCase("")) {
			MdObjectStore machineStore = null;
			try {
				// Instantiate object type object store
				machineStore = mdFactory.createObjectStore(null, "MdObjectStore::updateMachineAssociation");
				// Empty lists for the simple attribute and complex object arguments
				List emptySimpleAttributeList = new ArrayList(0);
				List emptyComplexObjectList = new ArrayList(0);
				// Create an in-line XML template for getting the machine with its deployed components and trees
				xmlTemplate = "<TEMPLATES>";
				xmlTemplate += "<Machine Id=\"\" Name=\"\">";
				xmlTemplate += "<DeployedComponents/>";
				xmlTemplate += "<Trees/>";
				xmlTemplate += "</Machine>";
				xmlTemplate += "<Tree Id=\"\" Name=\"\"/>";
				xmlTemplate += "</TEMPLATES>";
				// OMI request flags
				int omiFlags = 4;
				Machine machine = (Machine) mdFactory.getOMIUtil().getMetadataAllDepths(machineStore, "Machine", sourceMachineId, emptySimpleAttributeList, 
						emptyComplexObjectList, xmlTemplate, omiFlags);
				boolean deleteMachine = true;
				List treesList = machine.getTrees();
				int treesListSize = treesList.size();
				if (treesListSize > 0) {
					for (int treeIndex = 0; treeIndex < treesList.size(); treeIndex++) {
						Tree tree = (Tree) treesList.get(treeIndex);
						if (tree.getName().equalsIgnoreCase("MachineGroup")) { 
							deleteMachine = false; 
							break; 
						}
					}
				}
				List deployedComponentsList = machine.getDeployedComponents();
				int deployedComponentsListSize = deployedComponentsList.size();
				// Deletion needs both conditions: no deployed components and no MachineGroup tree.
				if (deployedComponentsListSize == 0 && deleteMachine) {
					rc = deleteMetadataObject(task, "Machine", sourceMachineId); 
					// A failed delete keeps its nonzero rc, which is returned to the caller
					// without a log message here.
					if (rc == 0) {
						task.log(ErrorHandling.generateMetadataObjectDeleted(task, "Machine", sourceMachineName, sourceMachineId), Project.MSG_INFO);
					}
				}
			} catch (MdException mx) {
				// When the exception carries no message, a localized disclaimer is logged in its
				// place.
				exceptionMessage = mx.getLocalizedMessage();
				if (exceptionMessage == null) { exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task); }	
				String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
				// Fatal exception
				task.log(logMessage, Project.MSG_ERR);
				return 2;
			} catch (RemoteException rx) {
				exceptionMessage = rx.getLocalizedMessage();
				if (exceptionMessage == null) { exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task); }	
				String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
				// Fatal exception
				task.log(logMessage, Project.MSG_ERR);
				return 2;
			} finally {
				try {
					// Dispose of the object store
					if (machineStore != null) machineStore.dispose();
				} catch (RemoteException rx) {
					exceptionMessage = rx.getLocalizedMessage();
					if (exceptionMessage == null) { exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task); }	
					String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
					// Fatal exception
					task.log(logMessage, Project.MSG_ERR);
					// A failure while disposing returns 1 from the finally block, which replaces
					// any value already returned from the try or catch blocks, including 2.
					return 1;
				}
			}
		}
		return rc;
	}

}
