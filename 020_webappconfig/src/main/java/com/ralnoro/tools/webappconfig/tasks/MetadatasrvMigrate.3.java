package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.workspace.Repository;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.Project;

public class MetadatasrvMigrate extends TaskImpl {
	// Static variables
	private static MdFactory mdFactory ;
	private static Project project ;
	private static Repository foundationRepository = null ;
	private static String exceptionMessage = null ;
	private static boolean sdwDebugMode = false ;

	private static int migrateMetadataServerDefinition(MetadatasrvMigrate task) {
	    /* -----------------------------------------------------------
	     * Steps:
	     *  Migrate the metadata server definition from the previous
	     *  environment to the current environment:
	     *
	     *     (a) Obtain required metadata server information from project properties.
	     *
	     *     (b) Update the host name/port of the metadata server's TCP/IP
	     *         connection to match the current configuration environment.
	     *
	     *     (c) Update the machine associated with the server component.
	     *
	     *     (d) Add the server's SASClientConnection, or update its host and port.
	     *
	     *     (e) Upgrade the versions of the server component and its logical server.
	     *
	     *     (f) Add a Load Balancing Transformation to the logical server if none exists.
	     * -----------------------------------------------------------*/
	    int rc = 0 ;
	    // These parallel lists hold attribute names and their new values for a single update call.
	    // Each step clears them after it submits an update, so the next step starts empty. Steps
	    // that find nothing to change leave them empty.
	    List nameList = new ArrayList();
	    List valueList = new ArrayList();
	    List logicalList = null ;
	    List serverList = null ;

		/* ====================================================================
		 *   Are we migrating the metadata server definition?
		 *
		 * 		Only if the old server context is the same as the new
		 * 		server context.
		 * ==================================================================== */
        String sourceServerContext = project.getProperty("metadatasrv.migrated.servercontext.name");
        String targetServerContext = project.getProperty("iomsrv.metadatasrv.servercontext.name");
        // Migration runs only when the migrated server context name matches the target one,
        // ignoring case. Otherwise nothing is touched and 0 is returned. A null source context
        // property throws here rather than skipping.
        if (!(sourceServerContext.equalsIgnoreCase(targetServerContext))) {
            return rc;
        }

		String metadataServerHost = project.getProperty("iomsrv.metadatasrv.host") ;
		String metadataServerPort = project.getProperty("iomsrv.metadatasrv.port") ;
		String previousServerHost = project.getProperty("metadatasrv.migrated.metadata.prior.host");
		// Falls back to a second property when the first prior-host property is unset.
		if (previousServerHost == null) {
		    previousServerHost = project.getProperty("metadatasrv.migrated.object.configobj.prior.host");
		}
		String previousServerPort = project.getProperty("metadatasrv.migrated.object.configobj.prior.iomsrv.metadatasrv.port");

	    if (sdwDebugMode) {
			task.log("TRACE:  metadataServerHost = " + metadataServerHost);
			task.log("TRACE:  metadataServerPort = " + metadataServerPort);
			task.log("TRACE:  previousServerHost = " + previousServerHost);
			task.log("TRACE:  previousServerPort = " + previousServerPort);
        }

			/* ------------------------------------------------------------
			 * (a) Find the server components in the migrated server context
			 * ------------------------------------------------------------- */
		    String repositoryId = foundationRepository.getFQID() ;
			// The context name from the properties is placed inside single quotes in the search
			// expression. A name containing a quote would change the query.
			String xmlSelect = "<XMLSELECT search=\"ServerComponent[@ClassIdentifier='0217e202-b560-11db-ad91-001083ff6836']" +
					"[UsedByComponents/LogicalServer/UsedByComponents/ServerContext[@Name='" +
					project.getProperty("metadatasrv.migrated.servercontext.name") + "']]\"/>";
			String xmlTemplate = "<TEMPLATES><ServerComponent Id=\"\" Major=\"\" Minor=\"\" Name=\"\" SoftwareVersion=\"\"/></TEMPLATES>";
			String xmlOptions  = xmlSelect + xmlTemplate ;
			serverList = getMetadataAttributes(task, "ServerComponent", repositoryId, xmlOptions);

			// Each server component in the migrated context is handled independently. Values
			// fetched for one component are never reused for the next.
			for (int i=0; i < serverList.size(); i++) {
			    boolean migrateServerDefinition = false ;

				Map serverComponentMap = (Map) serverList.get(i) ;
				String  serverComponentId = (String)serverComponentMap.get("Id") ;
				String serverComponentName = (String)serverComponentMap.get("Name");
				/* ===================================================================================
				 * (b)  Update the TCP connection definition: search for
				 * 		TCPIPConnection metadata objects being sourced from the server component
				 *      object instance to generate the TCPIP connections list.
				 * =================================================================================== */
				xmlSelect = "<XMLSELECT search=\"TCPIPConnection[Source/ServerComponent[@Id='" +
				            serverComponentId + "']]\"/>";
				xmlTemplate = "<TEMPLATES><TCPIPConnection Id=\"\" HostName=\"\" Port=\"\"/></TEMPLATES>";
				xmlOptions  = xmlSelect + xmlTemplate;
				List tcpipList = getMetadataAttributes(task, "TCPIPConnection", repositoryId, xmlOptions);
				// Only a component with exactly one TCP/IP connection is migrated. With zero or
				// several, rc becomes 1 and migrateServerDefinition stays false, so steps (c)
				// through (f) are skipped for that component.
				if (tcpipList.size() == 1) {
					Map tcpipMap = (Map) tcpipList.get(0);
					String  tcpipConnectionObjectId = (String)tcpipMap.get("Id");
					String  tcpipConnectionHost = (String)tcpipMap.get("HostName");
					String  tcpipConnectionPort = (String)tcpipMap.get("Port");

					// Perform the following migration tasks on the TCPIP connection component only if the
					//  host of the connection is the pre-migrated host.

					if (areHostsEqual(tcpipConnectionHost, previousServerHost)) {
					    migrateServerDefinition = true ;
						if (!tcpipConnectionHost.equalsIgnoreCase(metadataServerHost)) {
							nameList.add("HostName");
							valueList.add(metadataServerHost);
						}
						// Update the port number assigned to the connection only when the
						//   pre-migrated port number was the value associated with the TCP connection.
						if (tcpipConnectionPort.equalsIgnoreCase(previousServerPort) &&
							!tcpipConnectionPort.equalsIgnoreCase(metadataServerPort)) {
							nameList.add("Port");
							valueList.add(metadataServerPort);
						}
						if (nameList.size() > 0) {
							// rc holds the outcome of the most recent update or add in this loop.
							// A later step that succeeds sets it back to 0, and the caller
							// receives whatever the last attempted step returned.
							rc = updateMetadataAttributes(task, "TCPIPConnection", tcpipConnectionObjectId, nameList, valueList);
							if (rc != 0) {
							    task.log(ErrorHandling.generateServerPortWarning(task,metadataServerPort,serverComponentName),Project.MSG_WARN);
								rc = 1 ;
							}
							else {
							    task.log(ErrorHandling.generateAssignedServerPort(task,metadataServerPort,serverComponentName),Project.MSG_INFO);
							}
							valueList.clear() ;
							nameList.clear() ;
						}
					} // end: if (areHostsEqual(...))
				} // end: if (tcpipList.size() == 1)
				else {
					rc = 1 ;
				}

				/* =================================================================
				 * (c) Update the machine -> server association if the machine
				 *      assigned to the server component does not match the
				 *      current metadata server host.
				 * ================================================================== */
				if (migrateServerDefinition) {
				    xmlSelect = "<XMLSELECT search=\"Machine[DeployedComponents/ServerComponent[@Id='" +
				            serverComponentId + "']]\"/>" ;
				    xmlTemplate = "<TEMPLATES><Machine Id=\"\" Name=\"\"/></TEMPLATES>" ;
				    xmlOptions = xmlSelect + xmlTemplate ;
				    List machineList = getMetadataAttributes(task, "Machine", repositoryId, xmlOptions) ;
				    // When no machine is deployed with the component, empty strings are passed as
				    // the machine id and name.
				    if (machineList.size() == 0) {
				        String missingMachine = "" ;
				        rc = updateMachineAssociation(task, serverComponentId, serverComponentName, missingMachine, missingMachine) ;
				        if (rc != 0) {
				            rc = 1 ;
				        }
				    }
				    else {
				        // Only the first machine returned is compared and updated, even if the
				        // component lists more than one.
				        Map machineMap = (Map) machineList.get(0) ;
				        String machineId = (String)machineMap.get("Id") ;
				        String machineName = (String)machineMap.get("Name") ;
				        // The association is updated if either the host comparison or the plain
				        // case-insensitive name comparison finds a difference.
				        if (!areHostsEqual(machineName, metadataServerHost) || !(machineName.equalsIgnoreCase(metadataServerHost))) {
				            task.log(ErrorHandling.generateMigrateServerDefinition(task),Project.MSG_INFO) ;
				            rc = updateMachineAssociation(task, serverComponentId, serverComponentName, machineId, machineName) ;
				            if (rc != 0) {
				                rc = 1 ;
				            }
				        }
				    }
				    // =================================================================
				    // (d) Add the 'SASClientConnection' object for this server, or update
				    //    it with the host and port values being used now.
				    // ================================================================= 
				    String sasClientConnectionName = project.getProperty("metadataserver.sasclientconnection.name");
				    xmlSelect = "<XMLSELECT search=\"SASClientConnection[@Name='" + sasClientConnectionName + 
				            "'][Source/ServerComponent[@Id='" + serverComponentId + "']]\"/>" ;
				    xmlTemplate = "<TEMPLATES><SASClientConnection Id=\"\" Port=\"\" RemoteAddress=\"\"/></TEMPLATES>" ;
				    xmlOptions = xmlSelect + xmlTemplate ;
				    List sasccList = getMetadataAttributes(task, "SASClientConnection", repositoryId, xmlOptions) ;
				    // With no client connection of the configured name, a new one is created from
				    // the current host and port. Otherwise only the differing port or address
				    // attributes are updated.
				    if (sasccList.size() == 0) {
				        StringBuffer addMetadataBuffer = new StringBuffer("<SASClientConnection Name=\"" + sasClientConnectionName  +
				                "\" ApplicationProtocol=\"SBIP\" AuthenticationType=\"user/password\" CommunicationProtocol=\"TCP\"" + 
				                " RemoteAddress=\"" + metadataServerHost + "\" Port=\"" + metadataServerPort + "\"><Source><ServerComponent ObjRef=\"" + serverComponentId + 
				                "\"/></Source></SASClientConnection>") ;
				        String addMetadataXML = addMetadataBuffer.toString() ;
				        rc = addMetadataObject(task, repositoryId, addMetadataXML) ;
				        if (rc != 0) {
				            task.log(ErrorHandling.generateClientConnectionWarning(task, sasClientConnectionName, serverComponentName),Project.MSG_WARN);
				            rc = 1 ;
				        }
				        else {
				            task.log(ErrorHandling.generateAssignedClientConnection(task, sasClientConnectionName, serverComponentName),Project.MSG_INFO);
				        }
				    } // end: if (sasccList.size() == 0) 
				    else {
				        Map sasClientConnectionMap = (Map) sasccList.get(0) ;
				        String sasClientConnectionObjectId = (String) sasClientConnectionMap.get("Id");
				        String sasClientConnectionHost = (String) sasClientConnectionMap.get("RemoteAddress");
				        String sasClientConnectionPort = (String) sasClientConnectionMap.get("Port");
				        // Port and RemoteAddress are queued in the same lists, so both go out in
				        // one update call.
				        if (!(sasClientConnectionPort.equalsIgnoreCase(metadataServerPort))) {
				            nameList.add("Port");
				            valueList.add(metadataServerPort);
				        }
				        if (!(sasClientConnectionHost.equalsIgnoreCase(metadataServerHost))) {
				            nameList.add("RemoteAddress");
				            valueList.add(metadataServerHost);
				        }
				        if (nameList.size() > 0) {
				            rc = updateMetadataAttributes(task, "SASClientConnection", sasClientConnectionObjectId, nameList, valueList);
				            if (rc != 0) {
				                task.log(ErrorHandling.generateConnectionPortWarning(task,metadataServerPort,sasClientConnectionName),Project.MSG_WARN);
				                rc = 1 ;
				            }
				            else {
				                task.log(ErrorHandling.generateAssignedConnectionPort(task, metadataServerPort, sasClientConnectionName),Project.MSG_INFO);
				            }
				            valueList.clear() ;
				            nameList.clear() ;
				        }  // end: if (nameList.size() > 0)
				    } // end: else
				    // ==============================================================================
				    // (e) Upgrade the server component and its logical server to the target
				    //     major, minor and software versions from the project properties.
				    // ============================================================================
	        		String targetComponentMajor = project.getProperty("oma.server.major.version");
	        		String targetComponentMinor = project.getProperty("oma.server.minor.version");
	        		String targetComponentVersion = project.getProperty("oma.server.softwareversion.version");
				    String serverComponentMajor = (String)serverComponentMap.get("Major") ;
				    String serverComponentMinor = (String)serverComponentMap.get("Minor") ;
				    String serverComponentVersion = (String)serverComponentMap.get("SoftwareVersion") ;
				    // Version values are compared as strings, ignoring case. For example, a stored
				    // "9" and a target "9.0" count as different and trigger an update.
				    if (!(serverComponentMajor.equalsIgnoreCase(targetComponentMajor))) {
				        nameList.add("Major");
				        valueList.add(targetComponentMajor);
				    }
				    if (!(serverComponentMinor.equalsIgnoreCase(targetComponentMinor))) {
				        nameList.add("Minor");
				        valueList.add(targetComponentMinor);
				    }
				    if (!(serverComponentVersion.equalsIgnoreCase(targetComponentVersion))) {
				        nameList.add("SoftwareVersion");
				        valueList.add(targetComponentVersion);
				    }

				    if (nameList.size() > 0) {
				        String serverComponentObjectId = (String)serverComponentMap.get("Id");
				        rc = updateMetadataAttributes(task, "ServerComponent", serverComponentObjectId, nameList, valueList);
				        if (rc != 0) {
				            task.log(ErrorHandling.generateServerDefinitionWarning(task, serverComponentName),Project.MSG_WARN);
				            rc = 1 ;
				        }
				        else {
				            task.log(ErrorHandling.generateUpgradedServerDefinition(task, serverComponentName),Project.MSG_INFO);
				        }
				        valueList.clear() ;
				        nameList.clear() ;
				    } // end: if (nameList.size() > 0)

				    // Finds the logical server that uses this component, filtered by the same
				    // class identifier as the component search.
				    xmlSelect = "<XMLSELECT search=\"LogicalServer[@ClassIdentifier='0217e202-b560-11db-ad91-001083ff6836']" +
				            "[UsingComponents/ServerComponent[@Id='" + serverComponentId + "']]\"/>";
				    xmlTemplate = "<TEMPLATES><LogicalServer Id=\"\" Major=\"\" Minor=\"\" Name=\"\" SoftwareVersion=\"\"/></TEMPLATES>";
				    xmlOptions = xmlSelect + xmlTemplate ;
				    logicalList = getMetadataAttributes(task, "LogicalServer", repositoryId, xmlOptions) ;
				    // The logical server is upgraded, and the transformation added, only when
				    // exactly one logical server matches. Zero or several matches skip both
				    // without changing rc.
				    if (logicalList.size() == 1) {
					    task.log(ErrorHandling.generateMigrateLogicalServer(task),Project.MSG_INFO) ;
				        Map logicalServerMap = (Map) logicalList.get(0) ;
				        String logicalServerId = (String)logicalServerMap.get("Id") ;
				        String logicalServerName = (String)logicalServerMap.get("Name") ;
				        String logicalServerMajor = (String)logicalServerMap.get("Major") ;
				        String logicalServerMinor = (String)logicalServerMap.get("Minor") ;
				        String logicalServerVersion = (String)logicalServerMap.get("SoftwareVersion") ;
				        if (!(logicalServerMajor.equalsIgnoreCase(targetComponentMajor))) {
				            nameList.add("Major");
				            valueList.add(targetComponentMajor);
				        }
				        if (!(logicalServerMinor.equalsIgnoreCase(targetComponentMinor))) {
				            nameList.add("Minor");
				            valueList.add(targetComponentMinor);
				        }
				        if (!(logicalServerVersion.equalsIgnoreCase(targetComponentVersion))) {
				            nameList.add("SoftwareVersion");
				            valueList.add(targetComponentVersion);
				        }
				        if (nameList.size() > 0) {
				            rc = updateMetadataAttributes(task, "LogicalServer", logicalServerId, nameList, valueList);
				            if (rc != 0) {
				                task.log(ErrorHandling.generateLogicalServerWarning(task, logicalServerName),Project.MSG_WARN);
				                rc = 1 ;
				            }
				            else {
				                task.log(ErrorHandling.generateUpgradedLogicalServer(task, logicalServerName),Project.MSG_INFO);
				            }
				            valueList.clear() ;
				            nameList.clear() ;
				        } // end: if (nameList.size() > 0)
				        /* ============================================================
				         * (f) Check for the existence of the 'Load Balancing Transformation', and
				         *  	add it to the metadata server logical server with the
				         *  	specified properties, if it does not already exist.
				         * ============================================================ */
				        String transformationName = "Load Balancing Transformation" ;
				        xmlSelect = "<XMLSELECT search=\"Transformation[@Name='" + transformationName +
			                              "'][DeployedComponents/LogicalServer[@Id='" + logicalServerId + "']]\"/>" ;
				        xmlTemplate = "<TEMPLATES><Transformation Id=\"\" Name=\"\"></Transformation></TEMPLATES>" ;
				        xmlOptions = xmlSelect + xmlTemplate;
				        List transformationList = getMetadataAttributes(task, "Transformation", repositoryId, xmlOptions) ;
				        // A list size of zero indicates that a load-balancing transformation does not exist for
				        //  the metadata server.  If this is the case, we add one.  An existing transformation
				        //   object is left unchanged.
				        if (transformationList.size() == 0) {
				             StringBuffer addMetadataBuffer = new StringBuffer("<Transformation Name=\"" + transformationName + "\" " +
				                     "TransformRole=\"Load Balancing\"><Properties><Property Name=\"Load.Balancing.Algorithm\" " +
				                     "DefaultValue=\"" + project.getProperty("metadatasrv.cluster.load.balance.algorithm") + "\" " +
				                     "PropertyName=\"BalancingAlgorithm\"/><Property Name=\"Load.Balancing.Peer.Object\" " +
				                     "DefaultValue=\"" + project.getProperty("metadatasrv.cluster.load.balance.peer") + "\" " + 
				                     "PropertyName=\"PeerObject\"/><Property Name=\"Load.Balancing.Cluster.Timeout\" " +
				                     "DefaultValue=\"" + project.getProperty("metadatasrv.cluster.load.balance.timeout") + "\" " + 
				                     "PropertyName=\"LBClusterTimeout\"/></Properties>" +
				                     "<DeployedComponents><LogicalServer ObjRef=\"" + logicalServerId + "\"/></DeployedComponents></Transformation>") ;
				             String addMetadataXML = addMetadataBuffer.toString() ;
				             rc = addMetadataObject(task, repositoryId, addMetadataXML) ;
				             if (rc != 0) {
				                 task.log(ErrorHandling.generateLbTransformationWarning(task, transformationName, logicalServerName), Project.MSG_WARN);   
				                 rc = 1 ;
				             }
				             else {
				                 task.log(ErrorHandling.generateAssignedLbTransformation(task, transformationName, logicalServerName),Project.MSG_INFO);
				             }
				        } // end: if (transformationList.size() == 0)
				    } // end: if (logicalList.size() == 1)
				} // end: if (migrateServerDefinition)
			} // for loop - over serverList

		return rc ;
	} ;

	/**
	 * Returns 0 when every delete succeeds or there is nothing to delete. A delete failure returns
	 * the rc from the last delete attempted. A metadata or remote exception while querying returns
	 * 2. A failure to dispose the object store returns 1, replacing any earlier code.
	 */
	private static int cleanupBackupRestoreJobs(MetadatasrvMigrate task) {
	    /* ---------------------------------------------------------------
	     * Purpose:  Delete the backup and restore jobs in the
	     *   Administration tree under the System tree, if they exist.
	     *   If they do not exist, no action is taken.
	     * ---------------------------------------------------------------*/
	    int rc = 0 ;
	    int omiFlags = 8581 ;
	    MdObjectStore backupRestoreJobStore = null ;

	    String repositoryId = foundationRepository.getFQID() ;
	    String xmlSelect = "<XMLSELECT search=\"Job[@TransformRole='Backup' OR @TransformRole='Restore']" +
	            "[Trees/Tree[@Name='Administration']/ParentTree/Tree[@Name='System']]\"/>";
	    String xmlTemplate = "<TEMPLATES><Job Id=\"\" Name=\"\" TransformRole=\"\">" +
	            "<ComputeLocations/><Trees/></Job>" +
	            "<Tree Id=\"\" Name=\"\"><ParentTree/><SoftwareComponents/></Tree>" +
	            "<ServerContext Id=\"\" Name=\"\"/>" +
	            "<SoftwareComponent Id=\"\" Name=\"\"/></TEMPLATES>";
	    String xmlOptions = xmlSelect + xmlTemplate;
	    task.log(ErrorHandling.generateBackupRestoreCleanUp(task),Project.MSG_INFO);
	    try {
	        // The store holds the fetched Job objects and is released in the finally block on both
	        // success and error paths.
	        backupRestoreJobStore = mdFactory.createObjectStore(null,"MdObjectStore::cleanupBackupRestoreJobs");
	        // Get the backup/restore job objects
	        List oldBackupRestoreJobList = mdFactory.getOMIUtil().getMetadataObjectsSubset(backupRestoreJobStore, repositoryId, "Job", omiFlags, xmlOptions) ;
	        int oldBackupRestoreJobListSize = oldBackupRestoreJobList.size() ;
	        if (oldBackupRestoreJobListSize > 0) {
	            // Each delete is attempted even if an earlier one failed. Only successful deletes
	            // are logged.
	            for (int i = 0 ; i < oldBackupRestoreJobListSize ; i++) {
	                Job oldBackupRestoreJob = (Job) oldBackupRestoreJobList.get(i) ;
	                String oldBackupRestoreJobId = oldBackupRestoreJob.getFQID() ;
	                // The job's name is read only after a successful delete, for the log message.
	                rc = deleteMetadataObject(task, "Job", oldBackupRestoreJobId) ;
	                if (rc == 0) {
	                    String oldBackupRestoreJobName = oldBackupRestoreJob.getName() ;
	                    task.log(ErrorHandling.generateMetadataObjectDeleted(task, "Job", oldBackupRestoreJobName, oldBackupRestoreJobId),Project.MSG_INFO) ;
	                }
	            }  // end="for (int i = 0...)"
	        } // end="if (oldBackupRestoreJobListSize > 0)"
	    } // end="try"
	    catch(MdException mx) {
            // Some exceptions carry no localized message, so a generic disclaimer text is logged
            // in its place.
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage ;
            task.log(logMessage,Project.MSG_ERR);           
	        // The value 2 separates a query failure from a failed individual delete.
	        rc = 2 ;
	    }
	    catch(RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage ;
            task.log(logMessage,Project.MSG_ERR);           
	        rc = 2 ;
	    }
	    finally {
	        try {
	            if (backupRestoreJobStore != null) { backupRestoreJobStore.dispose() ; }
	        } catch(RemoteException rx) {
	            exceptionMessage = rx.getLocalizedMessage();
	            if (exceptionMessage == null) {
	                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
	            }
	            String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage ;
	            task.log(logMessage,Project.MSG_ERR);           
	            // Returning from within finally discards the rc from the try or catch blocks.
	            return 1 ;
	        }
	    }
		return rc ;
	} ;

}
