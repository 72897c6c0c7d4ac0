package com.ralnoro.tools.webappconfig.tasks;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.util.Strings;
import com.ralnoro.workspace.Repository;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.Project;

public class MetadatasrvMigrate extends TaskImpl 
{

	private static File adminUsersFile = null;

	private static MdFactory mdFactory;

	private static String adminUsersPath =  null;
	private static String sourceSasVersion =  null;
	private static String targetOsType =  null;
	private static String fileEncoding =  null;
	private static String sasEncoding =  null;

	private static Project project;

	private static Repository foundationRepository = null;
	private static String administratorGroupId = "";
	private static String administratorGroupName =  "";
	private static String unrestrictedGroupId =  "";
	private static String unrestrictedGroupName =  "";
	private static String unrestrictedCharacter =  "";

	private static String exceptionMessage = null;

	private static boolean sdwDebugMode = false;

	/**
	 * Deletes the ServerComponent, then deletes its LogicalServer only when that server has
	 * exactly one UsedBy server and one Using component, which is this one. A ServerContext left
	 * with a single component is only warned about, never deleted. Returns 0 on success, 2 on a
	 * metadata or remote failure, or the delete result.
	 */
	private static int cleanupLogicalServerDefinitions(MetadatasrvMigrate task, MdObjectStore serverComponentStore, String serverComponentId, String serverComponentName)
	{
		int rc = 0;

		int omiFlags = 4;

		List emptySimpleAttributeList = new ArrayList(0);
		List emptyComplexObjectList = new ArrayList(0);

		String xmlTemplate = "<TEMPLATES>"
								+ "<ServerComponent Id=\"\" Name=\"\">"
									+ "<UsedByComponents/>"
								+ "</ServerComponent>"
								+ "<LogicalServer Id=\"\" Name=\"\">"
									+ "<UsedByComponents/>"
									+ "<UsingComponents/>"
								+ "</LogicalServer>"
								+ "<ServerContext Id=\"\" Name=\"\">"
									+ "<UsingComponents/>"
								+ "</ServerContext>"
							+ "</TEMPLATES>";

		try
		{
			ServerComponent serverComponent = (ServerComponent) mdFactory.getOMIUtil().getMetadataAllDepths(serverComponentStore, "ServerComponent", serverComponentId, emptySimpleAttributeList, emptyComplexObjectList, xmlTemplate, omiFlags);
			// The list is read before the delete, because the component's associations cannot be
			// fetched afterwards.
			List logicalServerList = serverComponent.getUsedByComponents();

			rc = deleteMetadataObject(task, "ServerComponent", serverComponentId);
			if (rc == 0)
			{
				task.log( ErrorHandling.generateMetadataObjectDeleted(task, "ServerComponent", serverComponentName, serverComponentId), Project.MSG_INFO);

				if (logicalServerList.size() == 1)
				{
					LogicalServer logicalServer = (LogicalServer) logicalServerList.get(0);
					String oldLogicalServerId = logicalServer.getFQID();
					List usingComponentsList = logicalServer.getUsingComponents();

					if (usingComponentsList.size() == 1)
					{
						// The contexts are captured before the LogicalServer delete for the same
						// reason.
						List serverContextList = logicalServer.getUsedByComponents();

						rc = deleteMetadataObject(task, "LogicalServer", oldLogicalServerId);
						if (rc == 0)
						{
							String oldLogicalServerName = logicalServer.getName();
							task.log( ErrorHandling.generateMetadataObjectDeleted(task, "LogicalServer", oldLogicalServerName, oldLogicalServerId), Project.MSG_INFO);

							if (serverContextList.size() == 1)
							{
								ServerContext serverContext = (ServerContext) serverContextList.get(0);
								String oldServerContextId = serverContext.getFQID();
								usingComponentsList = serverContext.getUsingComponents();

								// The count was read before the LogicalServer was removed, so a
								// count of 1 means the context now has no component left.
								if (usingComponentsList.size() == 1)
								{
									String oldServerContextName = serverContext.getName();
									task.log( ErrorHandling.generateOrphanContextWarning(task, "ServerContext", oldServerContextName, oldServerContextId), Project.MSG_INFO);
								}
							}
						}
					}
				}
			}
		}
		catch(com.ralnoro.metadata.remote.MdException mx)
		{
			// Both failure paths store the message in the shared static field as well as logging
			// it, and fall back to a generic disclaimer when the exception has no message.
			exceptionMessage = mx.getLocalizedMessage();
			if (exceptionMessage == null)
			{
				exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
			}

			String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
			task.log(logMessage, Project.MSG_ERR);

			rc = 2;
		}
		catch(java.rmi.RemoteException rx)
		{
			exceptionMessage = rx.getLocalizedMessage();
			if (exceptionMessage == null)
			{
				exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
			}

			String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
			task.log(logMessage, Project.MSG_ERR);

			rc = 2;
		}

		return rc;
	}


	/**
	 * Hosts match if the names are equal ignoring case or they resolve to the same IP address. If
	 * either name does not resolve, the unqualified parts are compared unless both names are fully
	 * qualified, so "web1" matches "WEB1.corp" but "web1.a" does not match "web1.b". Null on
	 * either side gives false.
	 */
	private static boolean areHostsEqual(String host1, String host2)
	{
		boolean result = false;
		if(host1 != null && host2 != null) 
		{
			if(host1.equalsIgnoreCase(host2)) {
				return true;
			}
			else 
			{ // try to resolve to an IP address
				String ipHostAddress1 = convertToIPAddress(host1);
				String ipHostAddress2 = convertToIPAddress(host2);

				if(ipHostAddress1 != null && ipHostAddress2 != null) {
					result = ipHostAddress1.equals(ipHostAddress2);
				}
				else
				{
					int i1 = host1.indexOf(".");
					int i2 = host2.indexOf(".");
					if(i1 >= 0 && i2 >= 0) {
						result = host1.equalsIgnoreCase(host2); 
					}
					else {
						String shortHost1 = i1 >= 0? host1.substring(0, i1) : host1;
						String shortHost2 = i2 >= 0? host2.substring(0, i2) : host2;
						result = shortHost1.equalsIgnoreCase(shortHost2);
					}
				}
			}
		}
		return result;
	}

	private static String convertToIPAddress(String host)
	{
		String ipHostAddress = null;
		try
		{
			if(!isEmpty(host))
			{
				boolean islocalHost = Strings.equal(host, "localhost", false, true);
				String name = host;
				java.net.InetAddress address;
				if (islocalHost) {
					address = java.net.InetAddress.getLocalHost();
				}
				else
				{
					address = java.net.InetAddress.getByName(name);
					if (address.isLoopbackAddress()) // a loopback address stands for the local host
					{
						address = java.net.InetAddress.getLocalHost();
					}
				}
				ipHostAddress = address.getHostAddress();
			}
		}
		catch (java.net.UnknownHostException e) {
			// unresolved hosts give null
		}
		return ipHostAddress;
	}

	/**
	 * Null and zero length count as empty; a string of blanks does not.
	 */
	public static boolean isEmpty(String str) {
		boolean isEmpty = false;
		if (str == null){
			isEmpty = true;
		} else if (str.length() <= 0){
			isEmpty = true;
		}
			return isEmpty;
		}


	private static int assignAdminUsersMembership(MetadatasrvMigrate task)
	{
		int rc = 0;

		// The file name is joined from two project properties; an unset property becomes the text
		// "null" in the path, so the file is then not found and the method returns 0.
		adminUsersPath =  project.getProperty("metadatasrv.config.dir") + File.separator + project.getProperty("iomsrv.metadatasrv.adminusers.file.name");
		adminUsersFile = new File(adminUsersPath);
		if (adminUsersFile.exists())
		{
			// Retrieve some key metadata object attributes
			List objectList = null;
			String adminUsersRecord = "";
			String logMessage = null;

			String repositoryId = foundationRepository.getFQID();

			String xmlSelect = "<XMLSELECT search=\"IdentityGroup[@Name='" + "META: Unrestricted Users Role" + "' OR @Name='" + "SASAdministrators" + "']\"/>";
			String xmlTemplate = "<TEMPLATES>"
									+ "<IdentityGroup DisplayName=\"\" Id=\"\" Name=\"\"/>"
								+ "</TEMPLATES>";
			String xmlOptions = xmlSelect + xmlTemplate;

			objectList = getMetadataAttributes(task, "IdentityGroup", repositoryId, xmlOptions);
			// Every other group returned is taken as the unrestricted role; if a group is missing,
			// its id and name keep their previous values, which start as empty strings.
			for (int i=0; i<objectList.size(); i++)
			{
				Map identityGroupMap = (Map) objectList.get(i);

				String identityGroupName = (String) identityGroupMap.get("Name");
				// A null Name in the returned map would throw here.
				if (identityGroupName.equals("SASAdministrators"))
				{
					administratorGroupId = (String) identityGroupMap.get("Id");
					administratorGroupName = (String) identityGroupMap.get("DisplayName");
				}
				else
				{
					unrestrictedGroupId = (String) identityGroupMap.get("Id");
					unrestrictedGroupName = (String) identityGroupMap.get("DisplayName");
				}
			}

			try
			{
				//----------------
				//Start handling file encoding
				//----------------
				BufferedInputStream adminBufferedInputStream = new BufferedInputStream(new FileInputStream(adminUsersFile));

				// On mvs or zos the file is decoded with the SAS session encoding; on other
				// systems the platform default charset is used.
				java.io.InputStreamReader adminInputStreamReader = (targetOsType.equalsIgnoreCase("mvs") || targetOsType.equalsIgnoreCase("zos"))? new java.io.InputStreamReader(adminBufferedInputStream, sasEncoding) : new java.io.InputStreamReader(adminBufferedInputStream);
				String adminEncoding = adminInputStreamReader.getEncoding();

				if (sdwDebugMode) task.log("TRACE:  File encoding = "+fileEncoding+((targetOsType.equalsIgnoreCase("mvs") || targetOsType.equalsIgnoreCase("zos"))? ".  SAS Session encoding = "+sasEncoding : "")+".  getEncoding() = "+adminEncoding);

				BufferedReader adminUsersReader = new BufferedReader(adminInputStreamReader);
				//----------------
				//End file encoding
				//----------------

				String administratorUserId = "";
				boolean unrestrictedUserFlag = false;

				task.log( ErrorHandling.generateGroupMemberAssignment(task) , Project.MSG_INFO);
				while ((adminUsersRecord = adminUsersReader.readLine()) != null)
				{
					// Trimming comes before the comment and marker checks, so leading blanks do
					// not hide a ";" or the unrestricted marker.
					adminUsersRecord = adminUsersRecord.trim();

					// Ignore comments
					if (!adminUsersRecord.startsWith(";"))
					{
						// An empty unrestrictedCharacter makes startsWith return true for every
						// line, so every listed user would be flagged unrestricted and its first
						// character dropped.
						unrestrictedUserFlag = adminUsersRecord.startsWith(unrestrictedCharacter);

						administratorUserId = adminUsersRecord.substring(unrestrictedUserFlag? 1 : 0, adminUsersRecord.length());

						if (administratorUserId.length() <= 0) continue; // ignore empty lines and lines holding only the marker

						// rc keeps only the result of the last listed user; an earlier failed
						// assignment is overwritten by a later success.
						rc = assignAdminUserRoles(task, administratorUserId, unrestrictedUserFlag);
					}
				}

				// The reader is closed only when reading finishes normally; an IOException thrown
				// while reading skips this close.
				if (adminUsersReader != null)
				{
					try
					{
						adminUsersReader.close();
					}
					catch (IOException iox) { }
				}
			}
			catch(FileNotFoundException fnfx)
			{
				logMessage = fnfx.getLocalizedMessage();
				if (logMessage == null)
				{
					logMessage = ErrorHandling.generateFileNotFoundMessage(task, adminUsersFile.getAbsolutePath());
				}
				task.log( logMessage, Project.MSG_WARN);
				rc = 1;
			}
			catch(IOException iox)
			{
				logMessage = iox.getLocalizedMessage();
				if (logMessage == null)
				{
					logMessage = ErrorHandling.generateIOExceptionErrorMessage(task, adminUsersFile.getAbsolutePath());
				}
				task.log( logMessage, Project.MSG_WARN);
				rc = 1;
			}
		}

		return rc;
	}

	private static int assignAdminUserRoles(MetadatasrvMigrate task, String adminUser, boolean unrestrictedUserFlag)
	{
		int rc = 0;

		String idDomain = null;
		String idUserId = null;
		int idseparator = adminUser.indexOf(File.separatorChar);
		int idseparator2 = adminUser.indexOf('@');
		if (idseparator != -1)
		{
			idDomain = adminUser.substring(0, idseparator);
			idUserId = adminUser.substring(idseparator + 1, adminUser.length());
		}
		else if (idseparator2 != -1)
		{
			idDomain = adminUser.substring(idseparator2 + 1, adminUser.length());
			idUserId = adminUser.substring(0, idseparator2);
		}
		else
		{
			idDomain = null;
			idUserId = adminUser;
		}

		String repositoryId = foundationRepository.getFQID();

		// Both login spellings are searched so that "dom\bob" and "bob@dom" find the same Person;
		// with no domain only the raw entry is matched.
		String xmlSelect = "<XMLSELECT search=\"Person[Logins/Login[" + (idDomain == null ? "@UserID='"+adminUser+"'"  : "@UserID='"+idDomain+File.separatorChar+idUserId+"' OR @UserID='"+idUserId+'@'+idDomain+"'") + "]]\"/>";
		String xmlTemplate = "<TEMPLATES>"
								+ "<Person DisplayName=\"\" Id=\"\" Name=\"\">"
									+ "<Logins/>"
								+ "</Person>"
								+ "<Login UserID=\"\"/>"
							+ "</TEMPLATES>";
		String xmlOptions = xmlSelect + xmlTemplate;

		List externList = getMetadataAttributes(task, "Person", repositoryId, xmlOptions);

		xmlSelect = "<XMLSELECT search=\"Person[InternalLoginInfo/InternalLogin]\"/>";
		xmlTemplate = "<TEMPLATES>"
						+ "<Person DisplayName=\"\" Id=\"\" Name=\"\"/>"
					+ "</TEMPLATES>";
		xmlOptions = xmlSelect + xmlTemplate;

		List internList = getMetadataAttributes(task, "Person", repositoryId, xmlOptions);

		// If there is no single login match, the first Person with an internal login is used, even
		// though that query ignores the user name entirely.
		if (externList.size() != 1 && internList.size() <= 0)
		{
			task.log( ErrorHandling.generateAdminUserNotInMetadata(task, adminUser) , Project.MSG_INFO);
		}
		else
		{
			// An exact single external match wins; when several Persons share the login, the first
			// internal-login Person is taken instead.
			Map personMap = (externList.size() == 1) ? (Map) externList.get(0) : (Map) internList.get(0);
			String adminPersonId = (String) personMap.get("Id");
			// Sources whose version starts with "9.1.3" log the Name attribute, and all others log
			// DisplayName.
			String adminPersonName = (sourceSasVersion.startsWith("9.1.3") ? (String) personMap.get("Name") : (String) personMap.get("DisplayName"));

			xmlSelect = "<XMLSELECT search=\"Person[@Id='"+adminPersonId+"'][IdentityGroups/IdentityGroup[@Id='"+administratorGroupId+"']]\"/>";
			xmlTemplate = "<TEMPLATES>"
							+ "<Person Id=\"\">"
								+ "<IdentityGroups/>"
							+ "</Person>"
							+ "<IdentityGroup Id=\"\"/>"
						+ "</TEMPLATES>";
			xmlOptions = xmlSelect + xmlTemplate;

			List testList = getMetadataAttributes(task, "Person", repositoryId, xmlOptions);

			String updateIdentityGroupsXML = "";
			// Membership is added only when the Person is not yet in the group, so rerunning the
			// migration does not add a duplicate association.
			if (testList.size() == 0)
			{
				updateIdentityGroupsXML = "<Person Id='"+adminPersonId+"'><IdentityGroups><IdentityGroup ObjRef='"+administratorGroupId+"'/></IdentityGroups></Person>";
				rc = updateMetadataAssociations(task, updateIdentityGroupsXML);
				if (rc == 0)
				{
					task.log( ErrorHandling.generateAssignedGroupMember(task, adminPersonName, administratorGroupName) , Project.MSG_INFO);
				}
				else
				{
					task.log( ErrorHandling.generateGroupMemberWarning(task, adminPersonName, administratorGroupName) , Project.MSG_INFO);
				}
			}
			else
			{
				task.log( ErrorHandling.generateExistingGroupMember(task, adminPersonName, administratorGroupName) , Project.MSG_INFO);
			}


			if (unrestrictedUserFlag)
			{
				xmlSelect = "<XMLSELECT search=\"Person[@Id='"+adminPersonId+"'][IdentityGroups/IdentityGroup[@Id='"+unrestrictedGroupId+"']]\"/>";
				// This reuses the membership template built above, so only the group id in the
				// search changes.
				xmlOptions = xmlSelect + xmlTemplate;

				testList = getMetadataAttributes(task, "Person", repositoryId, xmlOptions);

				if (testList.size() == 0)
				{

					updateIdentityGroupsXML = "<Person Id='"+adminPersonId+"'><IdentityGroups><IdentityGroup ObjRef='"+unrestrictedGroupId+"'/></IdentityGroups></Person>";
					rc = updateMetadataAssociations(task, updateIdentityGroupsXML);
					if (rc == 0)
					{
						task.log( ErrorHandling.generateAssignedGroupMember(task, adminPersonName, unrestrictedGroupName) , Project.MSG_INFO);
					}
					else
					{
						task.log( ErrorHandling.generateGroupMemberWarning(task, adminPersonName, unrestrictedGroupName) , Project.MSG_INFO);
					}
				}
				else
				{
					task.log( ErrorHandling.generateExistingGroupMember(task, adminPersonName, unrestrictedGroupName) , Project.MSG_INFO);
				}
			}
			else
			{
				task.log( ErrorHandling.generateAdminUserNotUnrestricted(task, adminPersonName) , Project.MSG_INFO);
			}
		}

		return rc;
	}

}
