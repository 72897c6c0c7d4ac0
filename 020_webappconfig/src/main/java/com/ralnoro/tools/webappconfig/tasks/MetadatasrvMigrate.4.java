package com.ralnoro.tools.webappconfig.tasks;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.DeployedDataPackage;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.workspace.Repository;
import java.rmi.RemoteException;
import java.util.List;

import org.apache.tools.ant.Project;

public class MetadatasrvMigrate extends TaskImpl
{

    /**
     * Static shared state: every call uses the same factory, project and repository, so calls must
     * not overlap.
     */
    private static MdFactory mdFactory;
    private static Project project;

    private static Repository foundationRepository = null;

    private static String exceptionMessage = null;

    private static boolean sdwDebugMode = false;

    /**
     * Points metadata that still refers to old metadata server components at the component and
     * client connection matching the current host, port and server context. It returns 0 when it
     * succeeds or finds nothing to do, 2 on a metadata or remote error, and 1 when the store
     * cannot be disposed. project, mdFactory and foundationRepository must be set before the call.
     */
    private static int cleanupMetadataServerDefinitions(MetadatasrvMigrate task)
    {

        boolean foundNewServer = false;
        int rc = 0;

        List clientConnectionList = null;
        List serverComponentList = null;

        String metadataServerHost = project.getProperty("iomsrv.metadatasrv.host");
        String metadataServerPort = project.getProperty("iomsrv.metadatasrv.port");

        String repositoryId = foundationRepository.getFQID();

        int omiFlags = 0x184;
        String xmlSelect = "<XMLSELECT search=\"ServerComponent[@ClassIdentifier='0217E202-B560-11DB-AD91-001083FF6836']" +
                   		   "[UsedByComponents/LogicalServer/UsedByComponents/ServerContext[@Name='" + 
                   		                                      project.getProperty("iomsrv.metadatasrv.servercontext.name") + "']]" +
    	   	               "[SourceConnections/TCPIPConnection[(@HostName='" + metadataServerHost + "' and @Port='" + 
           	                                                                                          metadataServerPort + "')]]\"/>";

        String xmlTemplate = "<TEMPLATES><ServerComponent Id=\"\" Name=\"\"/></TEMPLATES>";

        String xmlOptions = xmlSelect + xmlTemplate;

        MdObjectStore serverComponentStore = null;

        String newClientConnectionId = null;
        String newClientConnectionName = null;

        String newServerComponentId = null;
        String newServerComponentName = null;

        SASClientConnection newClientConnection = null;
        ServerComponent newServerComponent = null;

        try
        {
            serverComponentStore = mdFactory.createObjectStore(null, "MdObjectStore::cleanupMetadataServerDefinitions");

            serverComponentList = mdFactory.getOMIUtil().getMetadataObjectsSubset(serverComponentStore, repositoryId, "ServerComponent", omiFlags, xmlOptions);

            // Exactly one match is needed. With zero or several, foundNewServer stays false and
            // the method returns 0 without changing anything.
            if(serverComponentList.size() == 1)
            {
                newServerComponent = (ServerComponent)serverComponentList.get(0);

                newServerComponentId = newServerComponent.getFQID();
                newServerComponentName = newServerComponent.getName();

                String sasClientConnectionName = project.getProperty("metadataserver.sasclientconnection.name");

                omiFlags = 0x184;
                xmlSelect = "<XMLSELECT search=\"SASClientConnection[@Name='" + sasClientConnectionName + "']" +
                                                                              "[Source/ServerComponent[@Id='" + newServerComponentId + "']]\"/>";

                xmlTemplate = "<TEMPLATES><SASClientConnection Id=\"\" Name=\"\"/></TEMPLATES>";

                xmlOptions = xmlSelect + xmlTemplate;

                clientConnectionList = mdFactory.getOMIUtil().getMetadataObjectsSubset(serverComponentStore, repositoryId, "SASClientConnection", omiFlags, xmlOptions);

                // A single client connection with the configured name must hang off the new
                // component; otherwise nothing is cleaned.
                if(clientConnectionList.size() == 1)
                {
                    newClientConnection = (SASClientConnection)clientConnectionList.get(0);

                    newClientConnectionId = newClientConnection.getFQID();
                    newClientConnectionName = newClientConnection.getName();

                    foundNewServer = true;
                }

            }

        }//try block
        catch(MdException mx)
        {
            // The localized message can be null, so a generic disclaimer stands in for it in the
            // log. exceptionMessage is static, so it holds the last error across calls.
            exceptionMessage = mx.getLocalizedMessage();

            if(exceptionMessage == null)
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);

            String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;

            task.log(logMessage, Project.MSG_ERR);

            // Errors in the lookup phase return at once, before any change is made.
            rc = 2;
            return rc;

        }//catch block
        catch(RemoteException rx)
        {
            exceptionMessage = rx.getLocalizedMessage();

            if(exceptionMessage == null)
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);

            String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;

            task.log(logMessage, Project.MSG_ERR);

            rc = 2;
            return rc;

        }//catch block

        if(foundNewServer)
        {
            task.log(ErrorHandling.generateCleanupServerDefinitions(task), Project.MSG_INFO);
            task.log(ErrorHandling.generateTargetServerComponent(task, "ServerComponent", newServerComponentName, newServerComponentId), Project.MSG_INFO);

            String oldServerHost = project.getProperty("metadatasrv.migrated.object.configobj.prior.host");
            String oldServerPort = project.getProperty("metadatasrv.migrated.object.configobj.prior.iomsrv.metadatasrv.port");
            try
            {
                // omiFlags is reassigned before every query, because each query uses different
                // flags and branches below change the value.
                omiFlags = 0x2185;

                xmlSelect = "<XMLSELECT search=\"ServerComponent[@ClassIdentifier='0217E202-B560-11DB-AD91-001083FF6836']\"/>";

                xmlTemplate = "<TEMPLATES><ServerComponent Id=\"\" Name=\"\"><SourceConnections/></ServerComponent>" +
                                          "<SASClientConnection Id=\"\" Port=\"\" RemoteAddress=\"\"><Libraries/></SASClientConnection>" +
                                          "<SASLibrary Id=\"\" Name=\"\"><LibraryConnection/></SASLibrary>" +

                		                  "<TCPIPConnection Id=\"\" HostName=\"\" Port=\"\"/></TEMPLATES>";


                xmlOptions = xmlSelect + xmlTemplate;

                // This lists every component of this class identifier, with no host, port or
                // context filter, so the new server is in the result as well.
                List oldServerComponentList = mdFactory.getOMIUtil().getMetadataObjectsSubset(serverComponentStore, repositoryId, "ServerComponent", omiFlags, xmlOptions);

                Object[] oldServerComponentsArray = oldServerComponentList.toArray();

                for(int componentIndex = 0; componentIndex < oldServerComponentsArray.length; componentIndex++)
                {
                    boolean cleanupServerDefinition = false;

                    ServerComponent oldServerComponent = (ServerComponent)oldServerComponentsArray[componentIndex];

                    String oldServerComponentId = oldServerComponent.getFQID();
                    String oldServerComponentName = oldServerComponent.getName();

                    // The query at 159 also returns the new server component itself. Instead of
                    // being repointed, it has two sibling components, selected by class identifier
                    // under the same server context, passed to cleanupLogicalServerDefinitions.
                    if(newServerComponentId.equalsIgnoreCase(oldServerComponentId))
                    {
                        // Reset here because an earlier iteration may have left 0x194.
                        omiFlags = 0x184;

                        xmlSelect = "<XMLSELECT search=\"ServerComponent[@ClassIdentifier='e20e54b3-e5f4-47ed-b21d-03109bf9a4b8']" +
                             		                   "[UsedByComponents/LogicalServer/UsedByComponents/ServerContext[@Name='" + 
                                                         project.getProperty("iomsrv.metadatasrv.servercontext.name") + "']]\"/>";

                        xmlTemplate = "<TEMPLATES><ServerComponent Id=\"\" Name=\"\"/></TEMPLATES>";

                        xmlOptions = xmlSelect + xmlTemplate;

                        List dataStepServerList = mdFactory.getOMIUtil().getMetadataObjectsSubset(serverComponentStore, repositoryId, "ServerComponent", omiFlags, xmlOptions);

                        if(dataStepServerList.size() == 1)
                        {
                            ServerComponent dsServerComponent = (ServerComponent)dataStepServerList.get(0);

                            String dsServerComponentId = dsServerComponent.getFQID();
                            String dsServerComponentName = dsServerComponent.getName();

                            rc = cleanupLogicalServerDefinitions(task, serverComponentStore, dsServerComponentId, dsServerComponentName);

                            // A failed logical server cleanup ends the method at once, so later
                            // components are not processed and updatedMetadataAll is not reached.
                            if(rc == 2)
                              return rc;
                        }//dataStepServerList.size() == 1

                        // xmlTemplate and omiFlags are still the ones set at 174 and 180 for this
                        // query.
                        xmlSelect = "<XMLSELECT search=\"ServerComponent[@ClassIdentifier='440196D4-90F0-11D0-9F41-00A024BB830C']" +
             		                  "[UsedByComponents/LogicalServer/UsedByComponents/ServerContext[@Name='" + project.getProperty("iomsrv.metadatasrv.servercontext.name") + "']]\"/>";

                        xmlOptions = xmlSelect + xmlTemplate;

                        List replWkspServerList = mdFactory.getOMIUtil().getMetadataObjectsSubset(serverComponentStore, repositoryId, "ServerComponent", omiFlags, xmlOptions);

                        if(replWkspServerList.size() == 1)
                        {
                            ServerComponent rwServerComponent = (ServerComponent)replWkspServerList.get(0);

                            String rwServerComponentId = rwServerComponent.getFQID();
                            String rwServerComponentName = rwServerComponent.getName();

                            rc = cleanupLogicalServerDefinitions(task, serverComponentStore, rwServerComponentId, rwServerComponentName);

                            if(rc == 2)
                              return rc;
                        }//replWkspServerList.size() == 1

                    }//Old and new server component Ids match

                    else
                    {
                        if(sdwDebugMode)
                        {
                            task.log("TRACE:  oldServerComponentName = \"" + oldServerComponentName + "\" oldServerComponentId = " + oldServerComponentId);
                            task.log("TRACE:  cleanupServerDefinition = " + cleanupServerDefinition);
                        }

                        // Source connections of other types are skipped.
                        Object[] oldSourceConnectionsArray = oldServerComponent.getSourceConnections().toArray();

                        for(int j = 0; j < oldSourceConnectionsArray.length; j++)
                        {
                            CMetadata connectionObject = (CMetadata)oldSourceConnectionsArray[j];

                            if(connectionObject instanceof TCPIPConnection)
                            {
                                TCPIPConnection tcpipConnection = (TCPIPConnection)connectionObject;

                                String oldTcpipConnectionHost = tcpipConnection.getHostName();
                                String oldTcpipConnectionPort = Integer.toString(tcpipConnection.getPort());

                                if(sdwDebugMode)
                                  task.log("TRACE:  TCPIPConnection oldTcpipConnectionHost = \"" + oldTcpipConnectionHost + "\", oldTcpipConnectionPort = " + oldTcpipConnectionPort);

                                // The first TCPIP or SAS client connection marks this component
                                // for cleanup and logs the replacement once. Later connections of
                                // the same component do not log it again.
                                if(!cleanupServerDefinition)
                                {
                                    cleanupServerDefinition = true;

                                    if(sdwDebugMode)
                                      task.log("TRACE:  cleanupServerDefinition = " + cleanupServerDefinition);

                                    task.log(ErrorHandling.generateServerComponentReplacement(task, "ServerComponent", oldServerComponentName, oldServerComponentId, newServerComponentName), Project.MSG_INFO);

                                }

                                omiFlags = 0x194;

                                xmlSelect = "<XMLSELECT search=\"ServerComponent[@Id='" + oldServerComponentId + "']\"/>";

                                //Get old data packages
                                xmlTemplate = "<TEMPLATES><ServerComponent><DataPackages/></ServerComponent><DeployedDataPackage Id=\"\" Name=\"\"><DeployedComponents/></DeployedDataPackage></TEMPLATES>";

                                xmlOptions = xmlSelect + xmlTemplate;

                                //old server component and the data package(s) beneath it should live in the
                                //same repository ...
                                repositoryId = "A0000001." + oldServerComponentId.substring(0, oldServerComponentId.indexOf("."));

                                List thisServerComponentList = mdFactory.getOMIUtil().getMetadataObjectsSubset(serverComponentStore, repositoryId, "ServerComponent", omiFlags, xmlOptions);

                                // The lookup is by @Id, so it returns at most one component. If it
                                // returns none, no data packages are changed.
                                if(thisServerComponentList.size() == 1)
                                {
                                    ServerComponent serverComponent = (ServerComponent)thisServerComponentList.get(0);

                                    Object[] dataPackagesArray = serverComponent.getDataPackages().toArray();

                                    for(int k = 0; k < dataPackagesArray.length; k++)
                                    {
                                        DeployedDataPackage deployedDataPackage = (DeployedDataPackage)dataPackagesArray[k];

                                        String oldDeployedDataPackageId = deployedDataPackage.getFQID();
                                        String oldDeployedDataPackageName = deployedDataPackage.getName();

                                        String oldDeployedDataPackageType = deployedDataPackage.getCMetadataType();

                                        if(sdwDebugMode)
                                          task.log("TRACE:  " + oldDeployedDataPackageType + " oldDeployedDataPackageName = \"" + oldDeployedDataPackageName + "\" oldDeployedDataPackageId = " + oldDeployedDataPackageId);

                                        AssociationList deployedComponentsList = deployedDataPackage.getDeployedComponents();

                                        for(int l=0; l < deployedComponentsList.size(); l++)
                                        {
                                            CMetadata deployedComponent = (CMetadata)deployedComponentsList.get(l);

                                            if(deployedComponent instanceof ServerComponent)
                                            {
                                                ServerComponent associatedServerComponent = (ServerComponent)deployedComponent;

                                                if(associatedServerComponent.getFQID().equalsIgnoreCase(oldServerComponentId))
                                                {
                                                    // Only entries whose ID matches the old component
                                                    // are swapped; other deployed components keep their
                                                    // place in the list.
                                                    deployedComponentsList.set(l, newServerComponent);
                                                }

                                            }//deployedComponent instanceof ServerComponent

                                        }//for deployedComponents

                                        // The edited list is set back on the package so the store
                                        // sees the change.
                                        deployedDataPackage.setDeployedComponents(deployedComponentsList);

                                        task.log(ErrorHandling.generateParentObjectChanged(task, oldDeployedDataPackageType, oldDeployedDataPackageName, oldDeployedDataPackageId, newServerComponentName), Project.MSG_INFO);

                                    }//for dataPackages

                                }//thisServerComponentList.size() == 1

                            }//TCPIPConnection
                            else if(connectionObject instanceof SASClientConnection)
                            {
                                 SASClientConnection sasClientConnection = (SASClientConnection)connectionObject;

                                 String oldClientConnectionHost = sasClientConnection.getRemoteAddress();
                                 String oldClientConnectionPort = Integer.toString(sasClientConnection.getPort());

                                 if(sdwDebugMode)
                                   task.log("TRACE:  SASClientConnection oldClientConnectionHost = \"" + oldClientConnectionHost + "\" oldClientConnectionPort = " + oldClientConnectionPort);

                                 if(!cleanupServerDefinition)
                                 {
                                     cleanupServerDefinition = true;

                                     if(sdwDebugMode)
                                       task.log("TRACE:  cleanupServerDefinition = " + cleanupServerDefinition);

                                     task.log(ErrorHandling.generateServerComponentReplacement(task, "ServerComponent", oldServerComponentName, oldServerComponentId, newServerComponentName), Project.MSG_INFO);

                                 }

                                 SASClientConnection oldClientConnection = (SASClientConnection)connectionObject;

                                 String oldClientConnectionId = oldClientConnection.getFQID();
                                 String oldClientConnectionName = oldClientConnection.getName();

                                 Object[] libraryArray = oldClientConnection.getLibraries().toArray();

                                 for(int k = 0; k < libraryArray.length; k++)
                                 {

                                     SASLibrary sasLibrary = (SASLibrary)libraryArray[k];

                                     String oldSasLibraryId = sasLibrary.getFQID();
                                     String oldSasLibraryName = sasLibrary.getName();
                                     String oldSasLibraryType = sasLibrary.getCMetadataType();

                                     // A library with no connection skips the host and port filter
                                     // below.
                                     SASClientConnection sasLibraryConnection = sasLibrary.getLibraryConnection();

                                     if(sasLibraryConnection != null)
                                     {
                                         String saslibraryConnectionHost = sasLibraryConnection.getRemoteAddress();
                                         String saslibraryConnectionPort = Integer.toString(sasLibraryConnection.getPort());

                                         if(sdwDebugMode)
                                           task.log("TRACE:  SASClientConnection saslibraryConnectionHost = \"" + saslibraryConnectionHost + "\" saslibraryConnectionPort = " + saslibraryConnectionPort);

                                         // skip libraries bound to a connection other than the old server's
                                         if(!(oldServerPort.equalsIgnoreCase(saslibraryConnectionPort) &&
                                            (saslibraryConnectionHost.equalsIgnoreCase("localhost") || areHostsEqual(oldServerHost, saslibraryConnectionHost))) )
                                             continue;

                                     }//saslibraryConnection != null

                                     if(sdwDebugMode)
                                       task.log("TRACE:  " + oldSasLibraryType + " oldSasLibraryName = \"" + oldSasLibraryName + "\" oldSasLibraryId = " + oldSasLibraryId);

                                     // The library is bound to the client connection found for the
                                     // new server.
                                     sasLibrary.setLibraryConnection(newClientConnection);

                                     task.log(ErrorHandling.generateParentObjectChanged(task, oldSasLibraryType, oldSasLibraryName, oldSasLibraryId, newClientConnectionName), Project.MSG_INFO);

                                 }//for libraries

                            }//SASClientConnection

                        }//for SourceConnections

                        // Only components with at least one TCPIP or SAS client source connection
                        // get their logical server definitions cleaned. Components with neither
                        // are left as they are.
                        if(cleanupServerDefinition)
                        {
                            // The old component is handled only after its packages and libraries
                            // are repointed, so nothing depends on it during the cleanup.
                            rc = cleanupLogicalServerDefinitions(task, serverComponentStore, oldServerComponentId, oldServerComponentName);

                             if(rc == 2)
                               return rc;
                        }

                    }//old and new server component ids do not match

                }//for oldServerComponents

                //Finished cleaning up these server objects, update metadata ....
                serverComponentStore.updatedMetadataAll();

            }//try block
            catch(MdException mx)
            {
                exceptionMessage = mx.getLocalizedMessage();

                if(exceptionMessage == null)
                    exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);

                String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;

                task.log(logMessage, Project.MSG_ERR);

                // The method returns rc after the finally block, unless dispose fails and 1 is
                // returned instead.
                rc = 2;

            }//catch block
            catch(RemoteException rx)
            {
                exceptionMessage = rx.getLocalizedMessage();

                if(exceptionMessage == null)
                    exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);

                String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;

                task.log(logMessage, Project.MSG_ERR);

                rc = 2;
            }
            finally
            {
                try
                {
                    serverComponentStore.dispose();
                }
                catch(RemoteException rx)
                {
                    exceptionMessage = rx.getLocalizedMessage();

                    if(exceptionMessage == null)
                        exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);

                    String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;

                    task.log(logMessage, Project.MSG_ERR);

                    // A failed dispose returns 1 from the finally block, and that return replaces
                    // any rc already set above, including 2.
                    return 1;
                }

            }//finally block

        }//ServerComponent and ClientConnection found for new server install

        return rc;

    }

}
