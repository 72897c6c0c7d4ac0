package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdOMRConnection;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.tools.webappconfig.util.Logger;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.mgmt.RepositoryUtil;
import java.io.File;
import java.rmi.RemoteException;

import org.apache.tools.ant.Project;
import org.omg.CORBA.StringHolder;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.DeployedDataPackage;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.util.Strings;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so values given through the setters or read from project properties stay
 * set across later runs of this task in the same JVM. The checks for null only fill in paths and
 * credentials that are still unset.
 */
public class MetadatasrvMigrate extends TaskImpl
{
   // Files of the metadata server configuration.
   //
   private static File adminUsersFile = null;
   private static File rposLocFile = null;
   private static File rposMgrFile = null;

   // MDFactory instance and the task's static variables and parameters.
   //
   private static MdFactory mdFactory;
   private static String adminUsersPath     = null;
   private static String processLogPath     = null;
   private static String rposMgrPath        = null;
   private static String rposLocPath        = null;
   private static String sasInstallPath     = null;
   private static String sourceMachineType  = null;
   private static String sourceSasVersion   = null;
   private static String targetMachineType  = null;
   private static String targetOsType       = null;
   private static String targetSasVersion   = null;
   private static String fileEncoding       = null;
   private static String sasEncoding        = null;
   private static Project project;

   private static Repository foundationRepository = null;
   private static Repository[] repositoryArray = null;

   private static String administratorGroupId = "";
   private static String administratorGroupName = "";
   private static String unrestrictedGroupId = "";
   private static String unrestrictedGroupName = "";
   private static String adminUserId = "";
   private static String demoUserId = "";
   private static String trustedUserId = "";
   private static String sasAccountId = "";
   private static String unrestrictedCharacter = "";

   private static String m_host = null;
   private static String m_port = null;
   private static String m_user = null;
   private static String m_password = null;
   private static String m_phase = null;
   private static final String MIGRATE_PHASE = "Migrate";

   // Metadata server connections.
   //
   private static IOMI omiConnection = null;
   private static MdOMRConnection metadataWorkspace = null;

   // Static constants for return code and process type.
   //
   private static final String LOCALHOST = "localhost";
   private static final int RETURN_CODE_SUCCESS = 0;
   private static final int RETURN_CODE_WARNING = 1;
   private static final int RETURN_CODE_ERROR = 2;
   private static final int JAVA_PROCESS = 1;
   private static final int SAS_PROCESS = 2;
   /**
    * This is static; doWork resets it, so each run's status is its own.
    */
   private static int returnCode = RETURN_CODE_SUCCESS;
   private static String errorMessage = null;
   private static String exceptionMessage = null;
   private static boolean sdwDebugMode = false;

   /*
    *  doWork method is the starting point for the Ant task. It's equivalent
    *  to the 'main' method in a standalone Java application.  This, the main
    *  method for this Ant task, is common to all phases.
    */
   @Override
   public boolean doWork() throws WebAppConfigException
   {
      int logLevel = 2;
      String logMessage = null;
      project = getProject();
      returnCode = RETURN_CODE_SUCCESS;
      errorMessage = null;
      // A missing debug property fails the task with its message, before any status property is
      // written.
      if (project.getProperty("wizard.debug.mode") == null)
         throw new WebAppConfigException(ErrorHandling.generateMissingParameterErrorMessage(this, "wizard.debug.mode"), null);
      sdwDebugMode = project.getProperty("wizard.debug.mode").
                             equalsIgnoreCase("true");
      sourceMachineType = project
                          .getProperty("config.migration.os.original.type");
      targetMachineType = project
                          .getProperty("os.localhost.machine.type");
      targetOsType = project.getProperty("os.localhost.type");
      sasInstallPath = project.getProperty("sasinstall.install.dir");
      sourceSasVersion = project
                         .getProperty("config.migration.sas.version");
      targetSasVersion = project.getProperty("sasinstall.version");
      fileEncoding = project.getProperty("file.encoding");
      sasEncoding = project.getProperty("zos.sasinputs.encoding");
      unrestrictedCharacter = project.getProperty(
         "iomsrv.metadatasrv.admin.unrestricted.char");

      //
      // Construct a File instance for the metadata repository manager,
      //
      if (rposMgrPath == null)
         rposMgrPath = project.getProperty("metadatasrv.rposmgr.dir");
      rposMgrFile = new File(rposMgrPath);
      // The completion status property is written before the early return as well, so build steps
      // that read it always find a value.
      if (!rposMgrFile.exists())
      {
         //
         // Abort the execution of this Ant task.
         //
         Logger.log(0,
                    MetadatasrvMigrate.this, ErrorHandling
                       .generateRposMgrPathErrorMessage(MetadatasrvMigrate.this));
         returnCode = RETURN_CODE_ERROR;
         project.setProperty("metadatasrv.migrate.completion.status",
                             (returnCode != RETURN_CODE_ERROR) ? 
                              "success" : "fail");
         return false;
      }

      //
      // Construct a File instance for the metadata repository location,
      //
      if (rposLocPath == null)
         rposLocPath = project.getProperty("metadatasrv.repository.root.dir");
      rposLocFile = new File(rposLocPath);
      if (!rposLocFile.exists())
      {
         //
         // Abort the execution of this Ant task.
         //
         Logger.log(0,
                    MetadatasrvMigrate.this,
                    ErrorHandling.generateRepositoryLocationErrorMessage(
                       MetadatasrvMigrate.this, rposLocPath));
         returnCode = RETURN_CODE_ERROR;
         project.setProperty("metadatasrv.migrate.completion.status",
                             (returnCode != RETURN_CODE_ERROR) ?
                              "success" : "fail");
         return false;
      }

      //
      // Get the metadata workspace connection.
      //
      try
      {
         // The workspace connection failure is only logged. The method goes on, and the next try
         // reports any resulting failure as a connection error.
         mdFactory = new MdFactoryImpl(false);
         mdFactory.setDebug(true);
         mdFactory.setLoggingEnabled(false);

         // Send the factory's output to the standard output stream.
         //
         mdFactory.getUtil().setOutputStream(System.out);

         // Get a connection from the factory.
         //
         metadataWorkspace = mdFactory.getConnection();

         logLevel = 3;
         logMessage =
            ErrorHandling.generateMetadataServerWorkspaceInfoMessage(this);
      }   
      catch (Exception e)
      {
         errorMessage = e.getLocalizedMessage();
         logLevel = 0;
         logMessage = (errorMessage != null) ?
                       errorMessage :
                       ErrorHandling.
                       generateMetadataServerWorkspaceErrorMessage(this);
         returnCode = RETURN_CODE_ERROR;
      }
      // This logs either the workspace info message or the workspace error.
      Logger.log(logLevel, this, logMessage);

      if (m_host == null)
         m_host = project.getProperty("iomsrv.metadatasrv.host");
      if (m_port == null)
         m_port = project.getProperty("iomsrv.metadatasrv.port");
      if (m_user == null)
         m_user = project
                  .getProperty("oma.person.bootstrap.login.userid");
      if (m_password == null)
         m_password = project
                  .getProperty("oma.person.bootstrap.login.passwd");

      // Connect to the metadata server and run the requested phase.
      try
      {
         omiConnection = metadataWorkspace.makeOMRConnection(m_host, m_port,
                                                            m_user, m_password);

         if (omiConnection != null)
         {
            Logger.log(3, this,
               ErrorHandling.generateMetadataServerConnectionInfoMessage(this,
                                                                         m_host,
                                                                         m_port,
                                                                         m_user));
            // Any phase other than "Migrate" runs the cleanup phase. A null phase throws here, and
            // the catch below reports it as a server connection error.
            returnCode =
               m_phase.equalsIgnoreCase(MIGRATE_PHASE) ?
               performServerMigration(this) : performServerCleanUp(this);
            // Only warning and error get their own message; success, or any other code, logs the
            // completion info message.
            switch (returnCode)
            {
            case (RETURN_CODE_WARNING) :
               logLevel = 1;
               logMessage = (errorMessage != null) ?
                             errorMessage :
                             ErrorHandling.
                             generateMetadataServerMigrationWarningMessage(this);
               break;
            case (RETURN_CODE_ERROR) :
               logLevel = 0;
               logMessage = (errorMessage != null) ?
                             errorMessage :
                             ErrorHandling.
                             generateMetadataServerMigrationErrorMessage(this);
               break;
            default :
               logLevel = 3;
               logMessage =
                  ErrorHandling.generateMetadataServerMigrationInfoMessage(this);
            }
         }
         else
         {
            logLevel = 0;
            logMessage =
               ErrorHandling.generateIOMServerConnectionErrorMessage(this);
            returnCode = RETURN_CODE_ERROR;
         }
      }
      catch (Exception e)
      {
         errorMessage = e.getLocalizedMessage();
         logLevel = 0;
         logMessage =
            ErrorHandling.generateOMRServerConnectionErrorMessage(this);
         // The exception text, when there is one, is appended after a colon; otherwise the message
         // ends with a period.
         logMessage += ((errorMessage != null) ? ": " + errorMessage : ".");
         returnCode = RETURN_CODE_ERROR;
      }
      Logger.log(logLevel, this, logMessage);

      // The connection is closed and the factory disposed whatever the phase outcome was. A close
      // failure only changes the message logged; the return code stays as it is.
      try
      {
         // Close the connection.
         //
         try
         {
            if (metadataWorkspace != null)
               metadataWorkspace.closeOMRConnection();
         }
         finally
         {
            if (mdFactory != null)
               mdFactory.dispose();
         }

         logLevel = 3;
         logMessage = ErrorHandling
                      .generateMetadataServerCloseConnectionInfoMessage(this);
      }
      catch (RemoteException re)
      {
         errorMessage = re.getLocalizedMessage();
         // The log level is not reset here, so the close failure is logged at whatever level the
         // phase result left.
         logMessage = (errorMessage != null) ?
                        errorMessage :
                        ErrorHandling
                        .generateMetadataServerConnectionErrorMessage(this);
      }
      Logger.log(logLevel, this, logMessage);

      project.setProperty("metadatasrv.migrate.completion.status",
                          (returnCode != RETURN_CODE_ERROR) ? 
                           "success" : "fail");
      // Warnings count as success both for the status property and for the value returned to Ant.
      return (returnCode != RETURN_CODE_ERROR);
   } // End doWork method.

   /*
    * Setter methods for passing attribute values in the Ant task
    * definition.
    */
   public void setHost(String host)
   {
      m_host = host;
   }

   public void setPort(String port)
   {
      m_port = port;
   }

   public void setUser(String user)
   {
      m_user = user;
   }

   public void setPassword(String password)
   {
      m_password = password;
   }

   /**
    * The value is compared case-insensitively with "Migrate"; any other value selects cleanup.
    */
   public void setPhase(String phase)
   {
      m_phase = phase;
   }

   /**
    * A value set here takes precedence over the "metadatasrv.rposmgr.dir" property.
    */
   public void setRpmgrdir(String rposMgrDir)
   {
      rposMgrPath = rposMgrDir;
   }

   /**
    * A value set here takes precedence over the "metadatasrv.repository.root.dir" property.
    */
   public void setReposdir(String reposDir)
   {
      rposLocPath = reposDir;
   }

   /*
    * Migrate phase:
    * 1. Upgrading the metadata repository manager when needed.
    * 2. Updating the metadata repository paths.
    * 3. Bringing the repository manager back online.
    * 4. Upgrading the metadata, server definition, users files and users.
    */
   private static int performServerMigration(MetadatasrvMigrate task)
   {
      // Every failure before the metadata upgrade returns directly, so rc is still success when
      // the step chain begins.
      int rc = RETURN_CODE_SUCCESS;
      int serverModelVersion = 0;
      int repositoryModelVersion = 0;

      // Check the server and repository manager model versions against each 
      // other, to see if it is necessary to upgrade the repository manager.
      //
      try
      {
         float floatModelVersion =
            Float.parseFloat(metadataWorkspace.getServerModelVersion());
         // The cast drops the fraction, so a reported "3.5" compares as 3, and two versions that
         // differ only after the point are treated as equal.
         serverModelVersion = (int) floatModelVersion;
         Logger.log(2, task, ErrorHandling
                                       .generateMetadataServerVersionInfoMessage(task,
                                          serverModelVersion));
         repositoryModelVersion =
            RepositoryUtil.getRepositoryFormatVersion(mdFactory,
                                                      "A0000001.A0000001");
         Logger.log(2, task,
                    ErrorHandling.
                    generateRepositoryManagerVersionInfoMessage(task,
                    repositoryModelVersion));
      }
      catch (RemoteException rx)
      {
         // A missing exception text is replaced by the generic disclaimer, so the error message
         // always has a tail.
         exceptionMessage = rx.getLocalizedMessage();
         exceptionMessage = ((exceptionMessage != null) ?
            exceptionMessage : ErrorHandling
            .generateMigrationExceptionDisclaimer(task));
         errorMessage = ErrorHandling
                        .generateServerControlRemoteXcptErrorMessage(task) +
                        "  " + exceptionMessage;
         return RETURN_CODE_ERROR;
      }
      catch (MdException mx)
      {
         exceptionMessage = mx.getLocalizedMessage();
         exceptionMessage = ((exceptionMessage != null) ?
            exceptionMessage : ErrorHandling
            .generateMigrationExceptionDisclaimer(task));
         errorMessage = ErrorHandling
                        .generateServerControlMdXcptErrorMessage(task) +
                        "  " + exceptionMessage;
         return RETURN_CODE_ERROR;
      }
      catch (Exception e)
      {
         exceptionMessage = e.getLocalizedMessage();
         exceptionMessage = ((exceptionMessage != null) ? exceptionMessage :
                             ErrorHandling.
                             generateMigrationExceptionDisclaimer(task));
         errorMessage = ErrorHandling. generateGenericErrorMessage(task) +
                        "  " + exceptionMessage;
         return RETURN_CODE_ERROR;
      }

      // The model versions decide only when both were read as nonzero; otherwise any difference
      // between source and target SAS version strings counts as a model change. For example, a
      // repository version of 2 against a server version of 3 forces an upgrade, while 3 against 3
      // does not.
      boolean modelChange =
         ((repositoryModelVersion != 0) &&
          (serverModelVersion != 0)) ?
            (repositoryModelVersion < serverModelVersion) :
            !sourceSasVersion.equalsIgnoreCase(targetSasVersion);

      // If the model versions differ, or the source machine architecture
      // does not match the target machine architecture, replicate the
      // metadata repository manager to upgrade it.
      //
      if (modelChange || !sourceMachineType.equalsIgnoreCase(targetMachineType))
      {
         try
         {
            // A different machine type asks for a forced upgrade; the same machine type asks for
            // an in-place one.
            String replicateMetadataOptions =
               (!sourceMachineType.equalsIgnoreCase(targetMachineType)) ?
                  "<FORCEUPGRADE/>" : "<INPLACEUPGRADE/>";
            String replicateRepositoryManagerXML =
               "<ReplicateMetadata>" +
               "<Metadata><RepositoryBase Name=\"rposmgr\" " +
               "ID=\"A0000001.A0000001\">" +
               "<CopyTarget><RepositoryBase Name=\"rposmgr\" " +
               "Path=\"rposmgr\" Options=\"\"/></CopyTarget>" +
               "</RepositoryBase></Metadata>" +
               "<Ns>REPOS</Ns>" + "<Flags>268435456</Flags>" +
               "<Options>" +
               replicateMetadataOptions + "</Options>" +
               "</ReplicateMetadata>";
            // On success only an info message is logged. Any other exception type from this
            // request is not caught here and propagates to doWork, where it is reported as a
            // connection error.
            mdFactory.getOMIUtil().DoRequest(replicateRepositoryManagerXML, false);
            Logger.log(3, task,
                       ErrorHandling.generateRepositoryManagerMigrationInfoMessage(task));
         }
         catch (RemoteException rx)
         {
            exceptionMessage = rx.getLocalizedMessage();
            exceptionMessage = ((exceptionMessage != null) ?
               exceptionMessage : ErrorHandling.
               generateMigrationExceptionDisclaimer(task));
            errorMessage = ErrorHandling.
               generateRposMgrMigrationRemoteXcptErrorMessage(task) +
               "  " + exceptionMessage;
            return RETURN_CODE_ERROR;
         }
         catch (MdException mx)
         {
            exceptionMessage = mx.getLocalizedMessage();
            exceptionMessage = ((exceptionMessage != null) ?
               exceptionMessage : ErrorHandling.
               generateMigrationExceptionDisclaimer(task));
            errorMessage = ErrorHandling.
               generateRposMgrMigrationMdXcptErrorMessage(task) +
               "  " + exceptionMessage;
            return RETURN_CODE_ERROR;
         }
      }

      // Update each repository object with the normalized metadata 
      // repository location.
      // 
      // Get a new repository list to reflect any changes made by the 
      // repository manager upgrade, and refresh the foundation repository.
      //
      repositoryArray = null;
      try
      {
         repositoryArray = Repository.getRepositories(mdFactory);
         if (repositoryArray != null)
         {
            for (int i = 0; i < repositoryArray.length; i++)
            {
               Repository repository = repositoryArray[i];
               String repositoryType = repository.getType();
               // If several repositories are of type FOUNDATION, the last one in the array wins.
               if (repositoryType.equalsIgnoreCase("FOUNDATION"))
                  foundationRepository = repository;
            }
         }
      }
      catch (Exception e)
      {
         // The exception's own text is used when present; the generic message only fills in for a
         // null text.
         errorMessage = e.getLocalizedMessage();
         if (errorMessage == null)
            errorMessage = ErrorHandling.
                           generateGetRepositoriesErrorMessage(task);
         return RETURN_CODE_ERROR;
      }

      String adhocBackupName =
         project.getProperty("metadatasrv.migrated.adhoc.backup.name");
      // Repository paths are rewritten only when no ad hoc backup name property is set. When it is
      // set, the loop is skipped entirely and the manager is still brought online.
      if ((repositoryArray != null) && (adhocBackupName == null))
      {
         int repcount = repositoryArray.length;
         String rposRelPath =
            project.getProperty("iomsrv.metadatasrv.repository.dir");

         Logger.log(2, task,
                    ErrorHandling.generateRepositoryLocationInfoMessage(task,
                                                                        rposLocPath));
         for (int i = 0; i < repcount; i++)
         {
            Repository repository = repositoryArray[i];
            String repositoryType = repository.getType();

            StringHolder outXML = new StringHolder();
            String repositoryName = repository.getName();
            String repositoryDirectory = detoxifyDirectory(task,
                                                           repositoryName);
            StringBuffer migratePathTagBuffer =
               new StringBuffer("<RepositoryBase ");
            // The new path is the relative repository directory, the platform separator and the
            // name returned by detoxifyDirectory. For example, "MetadataServer/rposdir" plus "/"
            // plus that name.
            migratePathTagBuffer.append(" ID=\"" + repository.getFQID() +
                                        "\" Path=\"" + rposRelPath +
                                        File.separator + repositoryDirectory +
                                        "\"/>");
            String migratePathTag = migratePathTagBuffer.toString();
            try
            {
               omiConnection.UpdateMetadata(migratePathTag, outXML,
                                            "REPOS",
                                            268435456, "");
               Logger.log(2, task,
                          ErrorHandling.generateRepositoryPathMigrationInfoMessage(task,
                                                                                   repositoryName,
                                                                                   rposRelPath +
                                                                                   File.separator +
                                                                                   repositoryDirectory));
            }
            catch (Exception ex1)
            {
               errorMessage =
                  ErrorHandling.generateRepositoryPathErrorMessage(task,
                                                                   repository.getName(),
                                                                   rposRelPath +
                                                                   File.separator +
                                                                   repository.getName());
               Logger.log(0, task, errorMessage);

               // Foundation repository or not?  If not, delete it and continue.
               if (repositoryType.equalsIgnoreCase("FOUNDATION"))
                  return RETURN_CODE_ERROR;

               String deleteCommand = "<RepositoryBase ID=\"" +
                  repository.getFQID() + "\"/>";
               try
               {
                  omiConnection.DeleteMetadata(deleteCommand, outXML,
                                               "REPOS",
                                               268435456, "");
                  Logger.log(3, task,
                             ErrorHandling.generateRepositoryDeleteInformMessage(task,
                                                                                 repository.getName()));
               }
               catch (Exception ex2)
               {
                  // A failed delete is only logged. The loop continues and the method's return
                  // code is not changed.
                  errorMessage = ex2.getLocalizedMessage();
                  if (errorMessage == null)
                     errorMessage =
                        ErrorHandling.generateRepositoryDeleteErrorMessage(task,
                                                                           repository.getName());
                  Logger.log(0, task, errorMessage);
               }
            }
         }
         Logger.log(3, task, ErrorHandling.
                     generateRepositoryPathsUpdatedInfoMessage(task));
      }

      // Bring the metadata repository manager back online.
      //
      try
      {
         // The repository manager is brought online even when the path updates were skipped, and
         // before any metadata upgrade step runs.
         IServer iserverConnection = metadataWorkspace.MakeIServerConnection();
         iserverConnection.Refresh("<RPOSMGR ACCESS=\"ONLINE\"/>");
         Logger.log(3, task,
                    ErrorHandling.generateRepositoryManagerOnlineInfoMessage(task));
      }
      catch (RemoteException rx)
      {
         exceptionMessage = rx.getLocalizedMessage();
         exceptionMessage = ((exceptionMessage != null) ?
            exceptionMessage : ErrorHandling.
            generateMigrationExceptionDisclaimer(task));
         errorMessage = ErrorHandling.
            generateServerControlRemoteXcptErrorMessage(task) +
            "  " + exceptionMessage;
         return RETURN_CODE_ERROR;
      }
      catch (MdException mx)
      {
         exceptionMessage = mx.getLocalizedMessage();
         exceptionMessage = ((exceptionMessage != null) ?
            exceptionMessage : ErrorHandling.
            generateMigrationExceptionDisclaimer(task));
         errorMessage = ErrorHandling.
            generateServerControlMdXcptErrorMessage(task) + "  " + exceptionMessage;
         return RETURN_CODE_ERROR;
      }
      catch (GenericError ge)
      {
         exceptionMessage = ge.getLocalizedMessage();
         exceptionMessage = ((exceptionMessage != null) ?
            exceptionMessage : ErrorHandling.
            generateMigrationExceptionDisclaimer(task));
         errorMessage = ErrorHandling.
            generateGenericErrorMessage(task) +
            "  " + exceptionMessage;
         return RETURN_CODE_ERROR;
      }

      // Upgrade the metadata.
      // 
      if (rc != RETURN_CODE_ERROR)
         rc = task.upgradeMetadata();

      // If migrating from SAS 9.1.3, reinitialize the project metadata repositories. 
      //
      if ((sourceSasVersion.startsWith("9.1.3")) &&
          (rc != RETURN_CODE_ERROR))
         rc = reinitializeProjectRepositories(task);

      // Migrate the metadata server definition.
      //
      if (rc != RETURN_CODE_ERROR)
         rc = migrateMetadataServerDefinition(task);

      // If migrating from SAS 9.1.3, correct the Administrators group membership. 
      //
      if ((sourceSasVersion.startsWith("9.1.3")) &&
          (rc != RETURN_CODE_ERROR))
         rc = assignAdminUsersMembership(task);

      // Upgrade the admin users file.
      //
      if (rc != RETURN_CODE_ERROR)
      {
         String adminUsersFileName =
            project.getProperty("iomsrv.metadatasrv.adminusers.file.name");
         // The admin users file and the trusted users file go through the same upgrade routine;
         // only the file name property differs.
         rc = upgradeAdminAndTrustedUsersFiles(task, adminUsersFileName);
      }

      // Upgrade the trusted users file.
      //
      if (rc != RETURN_CODE_ERROR)
      {
         String trustedUsersFileName =
            project.getProperty("iomsrv.metadatasrv.trustedusers.file.name");
         rc = upgradeAdminAndTrustedUsersFiles(task, trustedUsersFileName);
      }

      // Upgrade the admin user.
      //
      if (rc != RETURN_CODE_ERROR)
      {
         rc = upgradeUser(task, "admin");
         // The account id that upgradeUser leaves in sasAccountId is captured here. It is cleared
         // so the next user does not inherit it.
         adminUserId = sasAccountId;
         // Clear the account id for the next user.
         sasAccountId = "";
      }

      // Upgrade the trusted user.
      //
      if (rc != RETURN_CODE_ERROR)
      {
         rc = upgradeUser(task, "trustusr");
         trustedUserId = sasAccountId;
         sasAccountId = "";
      }

      // Upgrade the demo user only when the servers run as the demo user.
      //
      if (rc != RETURN_CODE_ERROR)
      {
         String runasDemoUser = project.getProperty("server.runas_demouser");
         // Only the exact value "true", in any case, upgrades the demo user; a missing property
         // skips it.
         if (runasDemoUser != null && runasDemoUser.equalsIgnoreCase("true"))
         {
            rc = upgradeUser(task, "demo");
            demoUserId = sasAccountId;
            sasAccountId = "";
         }
      }

      // Save the short name of the host in the migrated metadata server
      // definition.
      // 
      String priorHost =
         project.getProperty("metadatasrv.migrated.object.configobj.prior.host");
      // Only a dot after the first character shortens the host. "meta01.example.com" becomes
      // "meta01", while "meta01" or ".local" is kept whole. This runs on every path that reaches
      // it, including after an error return code.
      int hostIndex = priorHost.indexOf(".");
      String priorHostName = (hostIndex > 0) ? 
                              priorHost.substring(0, hostIndex) : priorHost; 
      project.setProperty("metadatasrv.prior.host.name", priorHostName);

      return rc;
   } // End performServerMigration method.

   /*
    * Cleanup phase:
    * 1. Summarizing the SAS logins of the admin, demo and trusted users.
    * 2. Deleting the duplicate backup and restore jobs.
    * 3. Deleting the old metadata server definitions.
    */
   private static int performServerCleanUp(MetadatasrvMigrate task)
   {
      int rc = RETURN_CODE_SUCCESS;
      // The migrate phase finds the foundation repository; a cleanup run of its own finds it here.
      if (foundationRepository == null)
      {
         try
         {
            Repository[] repositories = Repository.getRepositories(mdFactory);
            for (int i = 0; i < repositories.length; i++)
               if (repositories[i].getType().equalsIgnoreCase("FOUNDATION"))
                  foundationRepository = repositories[i];
         }
         catch (Exception e)
         {
            errorMessage = ErrorHandling.generateGetRepositoriesErrorMessage(task);
            return RETURN_CODE_ERROR;
         }
      }
      String runasDemoUser = project.getProperty("server.runas_demouser");

      // Summarize the admin user's SAS logins.
      // 
      rc = summarizeSasUserAccountLogins(task, "admin");

      // The demo account is optional; clear its properties when it is not used.
      // 
      if ((runasDemoUser == null) || (runasDemoUser.equalsIgnoreCase("false")))
      {
         project.setProperty("metadatasrv.instructions.details.demo.name", "");
         project.setProperty("metadatasrv.instructions.details.demo.sdwlogin", "");
         project.setProperty("metadatasrv.instructions.details.demo.loginlist", "");
      }
      else
         rc = summarizeSasUserAccountLogins(task, "demo");
      
      // Summarize the trusted user's SAS logins.
      // 
      rc = summarizeSasUserAccountLogins(task, "trustusr");

      // Delete the duplicate backup and restore jobs.
      //
      rc = cleanupBackupRestoreJobs(task);

      // Delete the old metadata server definitions and keep the worse
      // return code.
      //
      int methRc = cleanupMetadataServerDefinitions(task);
      // The codes are ordered success 0, warning 1, error 2, so the larger one is the worse one.
      if (methRc > rc)
         rc = methRc;

      return rc;
   } // End performServerCleanUp method.


/**
 * Metadata Upgrade
 */
    private int upgradeMetadata()
    {
        //get the location of process logs
        processLogPath = project.getProperty("config.lev.logs.configure.dir");

        //compose the sas script command prefix
        String commandPath = project.getProperty(
                "platfmltypes.install.dir") + File.separator + "tools" + File.separator + "admin" + File.separator;

        // if the target operating system is mvs, add the rexx extension to the
        // command path
        String scriptSuffix = (targetOsType.equalsIgnoreCase("mvs")      // $NON-NLS-1$
                || targetOsType.equalsIgnoreCase("zos"))                 // $NON-NLS-1$
                ? ".rexx"                                                // $NON-NLS-1$
                : "";                                                    // $NON-NLS-1$

        // build the standard options needed for running sas commands
        String standardOptions = " -log \""                                             // $NON-NLS-1$
                + project.getProperty("config.lev.logs.configure.dir")                  // $NON-NLS-1$
                + "\" -user "                                                           // $NON-NLS-1$
                + project.getProperty("oma.person.bootstrap.login.userid")              // $NON-NLS-1$
                + " -password "                                                         // $NON-NLS-1$
                + project.getProperty("oma.person.bootstrap.login.passwd")              // $NON-NLS-1$
                + " -host localhost -port "
                + project.getProperty("iomsrv.metadatasrv.port");                       // $NON-NLS-1$

    String sourceMachineType2 = sourceMachineType;
    String targetMachineType2 = targetMachineType;

    // Source releases other than 9.1 and 9.2 label Windows as "wx6", so "win" is normalized on
    // both sides. Without this, a same-OS migration would look like a cross-OS one and trigger an
    // unneeded port.
    if (!sourceSasVersion.startsWith("9.1") &&         // $NON-NLS-1$
                !sourceSasVersion.startsWith("9.2")) { // $NON-NLS-1$
                if (sourceMachineType.equalsIgnoreCase("win")) // $NON-NLS-1$
                    sourceMachineType2 = "wx6";

                if (targetMachineType.equalsIgnoreCase("win")) // $NON-NLS-1$
                    targetMachineType2 = "wx6";
            }

    // Porting is needed only when the machine types differ, compared without regard to case. For
    // example, "win" to "wx6" on a source release newer than 9.2 compares equal after
    // normalization, so no port runs.
    if (!sourceMachineType2.equalsIgnoreCase(targetMachineType2)) {
      // a different operating system
      // compose the SAS-PORT-METADATA command line
      String portCommand = commandPath + "sas-port-metadata" // $NON-NLS-1$
              + scriptSuffix + standardOptions;

      int rc = executeRuntimeProcessString(portCommand,
              JAVA_PROCESS);

      // A port result of 0 or 1 (success or non-fatal) lets the upgrade continue. Only a fatal 2
      // stops the run before sas-upgrade-metadata is started.
      if (rc >= RETURN_CODE_ERROR) {
        return rc;
      }
    }

    String upgradeCommand = commandPath + "sas-upgrade-metadata" // $NON-NLS-1$
            + scriptSuffix + standardOptions;

    // The port's non-fatal result is not carried forward. The value returned here is the upgrade's
    // result alone.
    return executeRuntimeProcessString(upgradeCommand,
            JAVA_PROCESS);
  }

  /**
   * Executes the sas migration.
   * 
   * @param sasCommand
   *            the command to execute
   * @param processType
   *            the type of process: 1 (JAVA) or 2 (SAS)
   * 
   * @return the return code; the largest error level expected is 2.
   */
  private int executeRuntimeProcessString(String sasCommand,
          int processType) {

    int rc = RETURN_CODE_SUCCESS;
    BufferedInputStream bis = null;
    BufferedInputStream bes = null;
    BufferedReader bir = null;
    BufferedReader ber = null;
    InputStreamReader bisr = null;
    InputStreamReader besr = null;
    String objectName = "";  // $NON-NLS-1$

    // hide the password before the command line is logged
    String commandLine = sasCommand.replaceAll("-password \\S+", "-password ********"); // $NON-NLS-1$
    log(ErrorHandling.generateExecutingRuntimeProcessInfoMessage(
            this, commandLine), Project.MSG_INFO);

    try {
      // request a Runtime process and execute the command
      Runtime runtime = Runtime.getRuntime();
      Process process = runtime.exec(sasCommand);

      // set up the standard output reader
      bis = new BufferedInputStream(process.getInputStream());

      // On mvs or zos the child process writes EBCDIC, so its output is decoded as IBM-1047. Other
      // systems use the platform default charset.
      bisr = (targetOsType.equalsIgnoreCase("mvs")     // $NON-NLS-1$
      || targetOsType.equalsIgnoreCase("zos")) ? new InputStreamReader(bis,
              "IBM-1047") : new InputStreamReader(bis); // $NON-NLS-1$

      bir = new BufferedReader(bisr);

      // set up the standard error reader
      bes = new BufferedInputStream(process.getErrorStream());
      besr = (targetOsType.equalsIgnoreCase("mvs")         // $NON-NLS-1$
      || targetOsType.equalsIgnoreCase("zos")) ? new InputStreamReader(bes,
              "IBM-1047") : new InputStreamReader(bes); // $NON-NLS-1$
      ber = new BufferedReader(besr);

      // Standard output is drained before waitFor only for JAVA_PROCESS. For SAS_PROCESS, nothing
      // reads output before the wait, so a child that fills its pipe could block.
      if (processType == JAVA_PROCESS) {
        // only read/write the streams for JAVA processes
        // the error stream is read on its own thread so that neither pipe fills up
        final BufferedReader errorReader = ber;
        final StringBuffer errorBuffer = new StringBuffer();
        Thread errorReaderThread = new Thread() {
          public void run() {
            try {
              for (int inchar = errorReader.read(); inchar != -1; inchar = errorReader.read()) {
                errorBuffer.append((char) (inchar));
              }
            } catch (IOException iox) {
            }
          }
        };
        errorReaderThread.start();
        objectName = bir.toString();
        for (String standardOutputRecord = bir.readLine(); standardOutputRecord != null; standardOutputRecord = bir.readLine()) {
          log("[UpgradeMetadataServer] " + standardOutputRecord //$NON-NLS-1$
                + System.getProperty("line.separator"), Project.MSG_INFO); //$NON-NLS-1$
        }
        errorReaderThread.join();
        if (errorBuffer.length() > 0) {
          log(errorBuffer.toString(), (targetOsType.equalsIgnoreCase("mvs") // $NON-NLS-1$
                || targetOsType.equalsIgnoreCase("zos")) ? Project.MSG_WARN : Project.MSG_ERR); // $NON-NLS-1$
        }
      }

      // wait for the process to finish
      int processCode = process.waitFor();

      // check the return code and process the log
      switch (processType) {
        case JAVA_PROCESS:
          rc = javaPostProcess(this, processCode);
          if (rc == RETURN_CODE_ERROR) {
            return RETURN_CODE_ERROR;
          }
          break;
        case SAS_PROCESS:
          rc = sasPostProcess(this, processCode, commandLine);
          if (rc == RETURN_CODE_ERROR) {
            return RETURN_CODE_ERROR;
          }
          break;
        default:
          // this should never happen
          return RETURN_CODE_ERROR;
      }

      // echo the captured output to the log
      if (bis.available() > 0) {
        StringBuffer outbuffer = new StringBuffer();

        objectName = bir.toString();
        for (int inchar = bir.read(); inchar != -1; inchar = bir.read()) {
          outbuffer.append((char) (inchar));
        }

        log(outbuffer.toString(), Project.MSG_INFO);
      }

      // echo the captured error messages to the log
      if (bes.available() > 0) {
        StringBuffer outbuffer = new StringBuffer();

        objectName = ber.toString();
        for (int inchar = ber.read(); inchar != -1; inchar = ber.read()) {
          outbuffer.append((char) (inchar));
        }

        // if the target operating system is mvs, log the error output as
        // WARNING; otherwise as ERROR
        int msgLevel = ((targetOsType.equalsIgnoreCase("mvs")) // $NON-NLS-1$
        || targetOsType.equalsIgnoreCase("zos") ? Project.MSG_WARN // $NON-NLS-1$
                : Project.MSG_ERR);

        log(outbuffer.toString(), msgLevel);
      }
    }catch (IOException iox) {
      String logMessage = iox.getLocalizedMessage();
      if (logMessage == null) {
        logMessage = ErrorHandling.generateIOExceptionErrorMessage(this, objectName);
      }

      // log the IOException as an error
      log(logMessage, Project.MSG_ERR);
      // Every failure inside the process run maps to the fatal code 2.
      return RETURN_CODE_ERROR;
    } catch (InterruptedException ntx) {
      String logMessage = ntx.getLocalizedMessage();
      if (logMessage == null) {
        logMessage = ErrorHandling.generateRuntimeProcessInterruptXcptErrorMessage(this);
      }

      // log the InterruptException as an error
      log(logMessage, Project.MSG_ERR);
      return RETURN_CODE_ERROR;
    } catch (Exception e) {
      String logMessage = e.getLocalizedMessage();
      if (logMessage == null) {
        logMessage = ErrorHandling.generateRuntimeProcessLogExceptionMessage(this);
      }

      // log any other exception as an error
      log(logMessage, Project.MSG_ERR);
      return RETURN_CODE_ERROR;
    } finally {
      // close the standard error reader
      if (ber != null) {
        try {
          ber.close();
        } catch (IOException e) {
        }
      }

      // close the standard output reader
      if (bir != null) {
        try {
          bir.close();
        } catch (IOException e) {
        }
      }
    }
    return rc;
  }

  //--------------------------------------------------
  //                 static methods
  //--------------------------------------------------

  /**
   * Evaluates the return code from running a JAVA process and locates the
   * upgrade log file in the process log directory.
   * 
   * @param returnCodeValue
   *            the return code of the command to execute
   * @return an error code: 2 (fatal), 1 (non-fatal) or 0 (success)
   */
  private static int javaPostProcess(MetadatasrvMigrate task, int returnCodeValue) {
    int rc = RETURN_CODE_SUCCESS;
    // processLogPath starts as the log directory. If a file whose lowercased name begins with
    // "upgrademetadata" is found, the path is overwritten with that file. Because the field is
    // static, later calls begin from that file path rather than the directory.
    File processLogFile = new File(processLogPath);

    if (processLogFile.exists() && processLogFile.isDirectory()) {
      File[] logFiles = processLogFile.listFiles();
      // Only the first matching file in listFiles order is used, and that order is not guaranteed.
      for (int i = 0; i < logFiles.length; i++) {
        String fileName = logFiles[i].getName().toLowerCase();
        if (fileName.startsWith("upgrademetadata")) { // $NON-NLS-1$
          processLogPath = logFiles[i].getAbsolutePath();
          break;
        }
      }
    }

    // Mapping of the return code: 0 becomes 0, 4 (warnings) becomes 1, 8 (errors) becomes 1, and
    // any other value becomes 2. For example, a return code of 12 is fatal.
    switch (returnCodeValue) {
      case 0: { // completed with no errors
        task.log(ErrorHandling.generateUpgradeRepositoriesCompleteMessage(task), Project.MSG_INFO);
        rc = RETURN_CODE_SUCCESS;
        break;
      }
      case 4: { // completed with warnings;
                // metadata properly upgraded
        task.log(ErrorHandling.generateUpgradeRepositoriesWarningMessage(task, processLogPath),
                Project.MSG_WARN);
        rc = RETURN_CODE_WARNING;
        break;
      }
      case 8: { // completed with errors; metadata
                // not necessarily upgraded
        task.log(ErrorHandling.generateUpgradeRepositoriesErrorMessage(task, returnCodeValue, processLogPath),
                Project.MSG_ERR);
        rc = RETURN_CODE_WARNING;
        break;
      }
      default: { // do not recover from fatal conditions
        // The fatal message is also kept in the static errorMessage field so that it is available
        // outside this call.
        errorMessage = ErrorHandling.generateUpgradeRepositoriesFatalMessage(task, returnCodeValue, processLogPath);
        task.log(errorMessage, Project.MSG_ERR);
        rc = RETURN_CODE_ERROR;
        break;
      }
    }

    return rc;
  }

  /**
   * This method checks the return code for the SAS process. If the return code
   * is not zero, it reports an unreasonable return code error. If it cannot
   * copy the process log to the task log, this method captures the IOException
   * and reports it as a failure. If the return code is zero and there are no
   * problems copying the process log file, then the method succeeds.
   * 
   * @param returnCodeValue
   *            the return code value for the SAS process
   * @param command
   *            the command string
   * @return the return code: 2 (fatal error), 0 (success)
   */
  private static int sasPostProcess(MetadatasrvMigrate task,
          int returnCodeValue, String command) {
    // check the return code
    if (returnCodeValue != 0) {
      task.log(ErrorHandling.generateRuntimeProcessExecutionErrorMessage(task, command),
              Project.MSG_ERR);
      return RETURN_CODE_ERROR;
    }

    // attempt to open the process log file
    try {
      FileReader processLogReader = null;
      // This expects processLogPath to name a readable file. If it is a directory or missing, the
      // FileReader fails and the method returns 2.
      File processLogFile = new File(processLogPath);
      processLogReader = new FileReader(processLogFile);
      StringBuffer buffer = new StringBuffer();

      // copy the characters from the file to the log buffer
      for (int inchar = processLogReader.read(); inchar != -1; inchar = processLogReader.read()) {
        buffer.append((char) (inchar));

        // log one line at each newline character
        if ((char) (inchar) == '\n') {
          task.log(buffer.toString(), Project.MSG_DEBUG);
          buffer.setLength(0);
        }
      }
    } catch (IOException iox) {
      String logMessage = iox.getLocalizedMessage();
      if (logMessage == null) {
        logMessage = ErrorHandling.generateIOExceptionErrorMessage(task, processLogPath);
      }

      // log the IOException as an error
      task.log(logMessage, Project.MSG_ERR);
      return RETURN_CODE_ERROR;
    }
    return RETURN_CODE_SUCCESS;
  }

  /**
   * This method reinitializes the project repositories that have a user as
   * owner and deletes the other project repositories.
   * 
   * @return the return code: 2 (fatal error), 0 (success)
   */
  private static int reinitializeProjectRepositories(MetadatasrvMigrate task) {
    int rc = RETURN_CODE_SUCCESS;

    // initialize for the new repository get request
    repositoryArray = null;

    try {
      repositoryArray = Repository.getRepositories(mdFactory);
    } catch (Exception e) {
      // On a lookup failure, the message is stored in errorMessage instead of being logged, and
      // the method returns 2 without touching any repository.
      errorMessage = e.getLocalizedMessage();
      if (errorMessage == null) {
    errorMessage = ErrorHandling.generateGetRepositoriesErrorMessage(task);
      }


      return RETURN_CODE_ERROR;
    }

    if (repositoryArray != null) {
      int repcount = repositoryArray.length;

      for (int i = 0; i < repcount; i++) {
        Repository repository = repositoryArray[i];
        // Only repositories whose type is PROJECT, ignoring case, are processed. All other types
        // are left untouched.
        if (repository.getType().equalsIgnoreCase("PROJECT")) { // $NON-NLS-1$
          boolean invalidOwner = false;

          boolean nonexistentOwner = false;
          Identity ownerIdentity = null;
          List extensionList = null;
          String logMessage = null;

          // This request carries the repository's FQID with Flags 1. It is built for every project
          // repository but sent only when the owner is a single user.
          StringBuffer inXMLBuffer = new StringBuffer(
                  "<UndoCheckoutLogical>"); // $NON-NLS-1$
          inXMLBuffer.append("  <Metadata/>"); // $NON-NLS-1$
          inXMLBuffer.append("  <ProjectReposId>"                    // $NON-NLS-1$
                  + repository.getFQID() + "</ProjectReposId>"); // $NON-NLS-1$
          inXMLBuffer.append("  <Ns>SAS</Ns>"); // $NON-NLS-1$
          inXMLBuffer.append("  <Flags>1</Flags>"); // $NON-NLS-1$
          inXMLBuffer.append("  <Options/>"); // $NON-NLS-1$
          inXMLBuffer.append("</UndoCheckoutLogical>"); // $NON-NLS-1$

          // save off the repository state so that it can be restored
          // after these transactions
          boolean changeManaged = repository.getIsChangeManaged();
          int accessMode = repository.getExtendedAccess();
          String repositoryId = repository.getFQID();
          String repositoryName = repository.getName();

          try {
            extensionList = RepositoryUtil.findProjectRepositoryExtensions(
                    mdFactory, repositoryId);

            if (extensionList != null && extensionList.size() > 0) {
              ownerIdentity = RepositoryUtil.determineProjectOwner(mdFactory,
                      repositoryId, extensionList);
              // A group owner is treated like no owner at all: the repository is deleted rather
              // than reinitialized. Only an Identity that is not an IdentityGroup keeps the
              // repository.
              invalidOwner = (ownerIdentity instanceof IdentityGroup);
              logMessage = (invalidOwner)
                      ? ErrorHandling.generateProjectRepositoryGroup(task, repositoryName,
                              ownerIdentity.getName())
                      : ErrorHandling.generateProjectRepositoryOwner(task, repositoryName,
                              ownerIdentity.getName());
              task.log(logMessage, Project.MSG_INFO);
            } else {
              // Project repository is not associated with a user
              task.log(ErrorHandling.generateProjectRepositoryNoOwner(task,
                      repositoryName), Project.MSG_INFO);
              nonexistentOwner = true;
            }
          } catch (Exception ex) {
            logMessage = ex.getLocalizedMessage();
            if (logMessage == null) {
              logMessage = ErrorHandling.generateProjectRepositoryOwnerXcpt(task,
                      repositoryName);
            }

            // An error here does not stop processing. The flags keep their defaults (both false),
            // so a repository whose owner lookup failed is still unlocked and reinitialized with a
            // null ownerIdentity. rc is set to 2 so the caller sees the failure.
            rc = RETURN_CODE_ERROR;
            task.log(logMessage, Project.MSG_ERR);
          }

          try {
            // The unlock request is sent only for repositories with a single-user owner, the same
            // condition that guards the reinitialize and upgrade steps. Repositories without an
            // owner, or owned by a group, skip the unlock and go straight to deletion.
            if (!nonexistentOwner && !invalidOwner) {
              task.log(ErrorHandling.generateProjectRepositoryUnlock(task,
                      repositoryName), Project.MSG_INFO);
              mdFactory.getOMIUtil().DoRequest(inXMLBuffer.toString());
            }
          } catch (MdException mx) {
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
              exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }

            rc = RETURN_CODE_ERROR;
            logMessage = ErrorHandling.generateProjectRepositoryUnlockMdXcpt(task,
                    repositoryName)
                    + "  " + exceptionMessage; // $NON-NLS-1$
            task.log(logMessage, Project.MSG_ERR);
          } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
              exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }

            rc = RETURN_CODE_ERROR;
            logMessage = ErrorHandling.generateProjectRepositoryUnlockRmXcpt(task,
                    repositoryName)
                    + "  " + exceptionMessage; // $NON-NLS-1$
            task.log(logMessage, Project.MSG_ERR);
          }

          try {
            // reinitialize the project repositories that have a user as
            // owner; physically delete the others
            if (!nonexistentOwner && !invalidOwner) {
              // valid owner; reinitialize the project repository
              task.log(ErrorHandling.generateProjectRepositoryReinit(task,
                      repositoryName), Project.MSG_INFO);
              // Both branches go through deleteRepository; only the flag value picks the outcome.
              // This branch passes 2097152 for an owner that is a single user, and the other
              // branch passes 32 when there is no owner or the owner is a group. The two values
              // must stay matched to their branches, because the steps after this one assume the
              // repository still exists.
              repository.deleteRepository(repositoryName, repositoryId,                       2097152);
            } else {
              // no owner, or the owner is a group
              // delete the project repository
              task.log(ErrorHandling.generateProjectRepositoryDelete(task,
                      repositoryName), Project.MSG_INFO);
              repository.deleteRepository(repositoryName, repositoryId,
                      32);
            }
          } catch (Exception ex) {
            logMessage = ex.getLocalizedMessage();
            if (logMessage == null) {
              logMessage = (!nonexistentOwner && !invalidOwner)
                      ? ErrorHandling.generateProjectRepositoryReinitExcept(task,
                      repositoryName)
                      : ErrorHandling.generateProjectRepositoryDeleteExcept(task,
                      repositoryName);
            }

            rc = RETURN_CODE_ERROR;
            task.log(logMessage, Project.MSG_ERR);
          }

          // only attempt to upgrade the repository if it was just
          // reinitialized
          if (!nonexistentOwner && !invalidOwner) {
            // re-associate the repository with its owner
            try {
              task.log(ErrorHandling.generateProjectRepositoryUpgrade(task,
                      repositoryName), Project.MSG_INFO);
              // These upgrade steps run in sequence. If any one throws, the remaining steps are
              // skipped for this repository, but the saved state is still restored below.
              RepositoryUtil.createRepositoryACTs(mdFactory, repository);
              RepositoryUtil.applyAdminACT(mdFactory, repository);
              String upgradeRelease = RepositoryUtil.getUpgradeReleaseBasedonServerVersion(
                      mdFactory, repositoryId);
              String upgradeFixPack = RepositoryUtil.getUpgradeFixpackBasedonServerVersion(
                      mdFactory, repositoryId);
              RepositoryUtil.createUpdateRecord(mdFactory, repository,
                      upgradeRelease, upgradeFixPack);
              RepositoryUtil.removeConnectedIdentityFromRepositoryACT(
                      mdFactory, repositoryId);
              RepositoryUtil.associateIdentityToProjectRepos(mdFactory,
                      repositoryId, ownerIdentity);

              // only delete the ext if it is present
              if (extensionList != null && extensionList.size() > 0) {
                RepositoryUtil.deleteProjectRepositoryExtensions(mdFactory,
                        extensionList);
              }
            } catch (Exception ex) {
              exceptionMessage = ex.getLocalizedMessage();
              if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
              }

              logMessage = ErrorHandling.generateProjectRepositoryUpgradeXcpt(task,
                      repositoryName)
                      + "  " + exceptionMessage; // $NON-NLS-1$

              // log the error message
              rc = RETURN_CODE_ERROR;
              task.log(logMessage, Project.MSG_ERR);
            }

            // restore the saved state of the project repository
            repository.setIsChangeManaged(changeManaged);
            repository.setExtendedAccess(accessMode);
          } // end if for upgrade
        } // end if for project repositories
      } // end for loop for repository array
    } // end if for the repository array

    // The result is 2 if any step failed for any repository, even when later repositories
    // succeeded. Otherwise it is 0.
    return rc;
  }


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
	    int rc = RETURN_CODE_SUCCESS ;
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
							if (rc != RETURN_CODE_SUCCESS) {
							    task.log(ErrorHandling.generateServerPortWarning(task,metadataServerPort,serverComponentName),Project.MSG_WARN);
								rc = RETURN_CODE_WARNING ;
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
					rc = RETURN_CODE_WARNING ;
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
				        if (rc != RETURN_CODE_SUCCESS) {
				            rc = RETURN_CODE_WARNING ;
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
				            if (rc != RETURN_CODE_SUCCESS) {
				                rc = RETURN_CODE_WARNING ;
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
				        if (rc != RETURN_CODE_SUCCESS) {
				            task.log(ErrorHandling.generateClientConnectionWarning(task, sasClientConnectionName, serverComponentName),Project.MSG_WARN);
				            rc = RETURN_CODE_WARNING ;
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
				            if (rc != RETURN_CODE_SUCCESS) {
				                task.log(ErrorHandling.generateConnectionPortWarning(task,metadataServerPort,sasClientConnectionName),Project.MSG_WARN);
				                rc = RETURN_CODE_WARNING ;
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
				        if (rc != RETURN_CODE_SUCCESS) {
				            task.log(ErrorHandling.generateServerDefinitionWarning(task, serverComponentName),Project.MSG_WARN);
				            rc = RETURN_CODE_WARNING ;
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
				            if (rc != RETURN_CODE_SUCCESS) {
				                task.log(ErrorHandling.generateLogicalServerWarning(task, logicalServerName),Project.MSG_WARN);
				                rc = RETURN_CODE_WARNING ;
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
				             if (rc != RETURN_CODE_SUCCESS) {
				                 task.log(ErrorHandling.generateLbTransformationWarning(task, transformationName, logicalServerName), Project.MSG_WARN);   
				                 rc = RETURN_CODE_WARNING ;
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
	    int rc = RETURN_CODE_SUCCESS ;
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
	                if (rc == RETURN_CODE_SUCCESS) {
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
	        rc = RETURN_CODE_ERROR ;
	    }
	    catch(RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage ;
            task.log(logMessage,Project.MSG_ERR);           
	        rc = RETURN_CODE_ERROR ;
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
	            return RETURN_CODE_WARNING ;
	        }
	    }
		return rc ;
	} ;


    /**
     * Points metadata that still refers to old metadata server components at the component and
     * client connection matching the current host, port and server context. It returns 0 when it
     * succeeds or finds nothing to do, 2 on a metadata or remote error, and 1 when the store
     * cannot be disposed. project, mdFactory and foundationRepository must be set before the call.
     */
    private static int cleanupMetadataServerDefinitions(MetadatasrvMigrate task)
    {

        boolean foundNewServer = false;
        int rc = RETURN_CODE_SUCCESS;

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
            rc = RETURN_CODE_ERROR;
            return rc;

        }//catch block
        catch(RemoteException rx)
        {
            exceptionMessage = rx.getLocalizedMessage();

            if(exceptionMessage == null)
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);

            String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;

            task.log(logMessage, Project.MSG_ERR);

            rc = RETURN_CODE_ERROR;
            return rc;

        }//catch block

        finally
        {
            // Without a new server the store is not used again, so it is released here.
            if(!foundNewServer && serverComponentStore != null)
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

                    task.log(ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage, Project.MSG_ERR);

                    rc = RETURN_CODE_WARNING;
                }
            }
        }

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
                            if(rc == RETURN_CODE_ERROR)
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

                            if(rc == RETURN_CODE_ERROR)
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
                                String oldRepositoryId = "A0000001." + oldServerComponentId.substring(0, oldServerComponentId.indexOf("."));

                                List thisServerComponentList = mdFactory.getOMIUtil().getMetadataObjectsSubset(serverComponentStore, oldRepositoryId, "ServerComponent", omiFlags, xmlOptions);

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

                             if(rc == RETURN_CODE_ERROR)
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
                rc = RETURN_CODE_ERROR;

            }//catch block
            catch(RemoteException rx)
            {
                exceptionMessage = rx.getLocalizedMessage();

                if(exceptionMessage == null)
                    exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);

                String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;

                task.log(logMessage, Project.MSG_ERR);

                rc = RETURN_CODE_ERROR;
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
                    return RETURN_CODE_WARNING;
                }

            }//finally block

        }//ServerComponent and ClientConnection found for new server install

        return rc;

    }


	/**
	 * Deletes the ServerComponent, then deletes its LogicalServer only when that server has
	 * exactly one UsedBy server and one Using component, which is this one. A ServerContext left
	 * with a single component is only warned about, never deleted. Returns 0 on success, 2 on a
	 * metadata or remote failure, or the delete result.
	 */
	private static int cleanupLogicalServerDefinitions(MetadatasrvMigrate task, MdObjectStore serverComponentStore, String serverComponentId, String serverComponentName)
	{
		int rc = RETURN_CODE_SUCCESS;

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
			if (rc == RETURN_CODE_SUCCESS)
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
						if (rc == RETURN_CODE_SUCCESS)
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

			rc = RETURN_CODE_ERROR;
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

			rc = RETURN_CODE_ERROR;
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
		int rc = RETURN_CODE_SUCCESS;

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
				try
				{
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

				}
				finally
				{
				// The reader is closed here, also when an IOException is thrown while reading.
				if (adminUsersReader != null)
				{
					try
					{
						adminUsersReader.close();
					}
					catch (IOException iox) { }
				}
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
				rc = RETURN_CODE_WARNING;
			}
			catch(IOException iox)
			{
				logMessage = iox.getLocalizedMessage();
				if (logMessage == null)
				{
					logMessage = ErrorHandling.generateIOExceptionErrorMessage(task, adminUsersFile.getAbsolutePath());
				}
				task.log( logMessage, Project.MSG_WARN);
				rc = RETURN_CODE_WARNING;
			}
		}

		return rc;
	}

	private static int assignAdminUserRoles(MetadatasrvMigrate task, String adminUser, boolean unrestrictedUserFlag)
	{
		int rc = RETURN_CODE_SUCCESS;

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

		xmlSelect = "<XMLSELECT search=\"Person[@Name='"+idUserId+"'][InternalLoginInfo/InternalLogin]\"/>";
		xmlTemplate = "<TEMPLATES>"
						+ "<Person DisplayName=\"\" Id=\"\" Name=\"\"/>"
					+ "</TEMPLATES>";
		xmlOptions = xmlSelect + xmlTemplate;

		List internList = getMetadataAttributes(task, "Person", repositoryId, xmlOptions);

		// If there is no single login match, the first Person of that name with an internal login
		// is used.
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
				if (rc == RETURN_CODE_SUCCESS)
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
					if (rc == RETURN_CODE_SUCCESS)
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
		int rc = RETURN_CODE_SUCCESS;
		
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
				
				try {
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
										atUsersMap.put(storedKey(atUsersMap, newAdminUser), unrestrictedCharacter);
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
										atUsersMap.put(storedKey(atUsersMap, newTrustedUser), unrestrictedCharacter);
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
										atUsersMap.put(storedKey(atUsersMap, newDemoUser), unrestrictedCharacter);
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
											atUsersMap.put(storedKey(atUsersMap, updatedUsersRecord), unrestrictedCharacter);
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
											atUsersMap.put(storedKey(atUsersMap, atUsersId), unrestrictedCharacter);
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
										atUsersMap.put(storedKey(atUsersMap, atUsersId), unrestrictedCharacter);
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
				
				} finally {
				/* Close the reader */
				if (atUsersReader != null) {
					try {
						atUsersReader.close();
					} catch (IOException iox) {
						/* Absorb the Exception */
					}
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
				
				try {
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

				} finally {
				/* Close the writer */
				if (atUsersWriter != null) {
					try {
						atUsersWriter.close();
					} catch (IOException iox) {
						/* Absorb the Exception */
					}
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
				rc = RETURN_CODE_WARNING;											
			} catch (IOException iox) {
				logMessage = iox.getLocalizedMessage();
				
				if (logMessage == null) {
					logMessage = ErrorHandling.generateIOExceptionErrorMessage(task, adminTrustedUsersFile.getAbsolutePath());
				}
				task.log(logMessage, Project.MSG_WARN);
				rc = RETURN_CODE_WARNING;	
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
		int rc = RETURN_CODE_SUCCESS;
		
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
				try {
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
				
				} finally {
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
				
				}
				
				/* Delete the original users file */
				if (!usersFile.delete()) {
					throw new IOException(ErrorHandling.generateIOExceptionErrorMessage(task, usersFile.getAbsolutePath()));
				}
				
				/* Rename the new file to what was the original file name */
				newUsersFile.renameTo(usersFile);					
				/* Check that the new file now carries the original file name */
				if (newUsersFile.exists() || !usersFile.exists()) {
					throw new IOException(ErrorHandling.generateIOExceptionErrorMessage(task, newUsersFile.getAbsolutePath()));
				}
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
			rc = RETURN_CODE_WARNING;											
		} catch (IOException iox) {
			logMessage = iox.getLocalizedMessage();
			
			if (logMessage == null) {
				logMessage = ErrorHandling.generateIOExceptionErrorMessage(task, adminUsersFile.getAbsolutePath());
			}
			task.log(logMessage, Project.MSG_WARN);
			rc = RETURN_CODE_WARNING;	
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
	 * Returns the key of entryMap that equals userEntry ignoring case, or userEntry when there is none.
	 */
	private static String storedKey(Map entryMap, String userEntry) {
		Iterator iter = entryMap.keySet().iterator();
		while (iter.hasNext()) {
			String idKey = (String) iter.next();
			if (userEntry.equalsIgnoreCase(idKey)) {
				return idKey;
			}
		}
		return userEntry;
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
	int rc = RETURN_CODE_SUCCESS;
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
					return RETURN_CODE_SUCCESS;
				}
				rc = updatePersonObject(task, sdwDispNm,sdwUserNm,personObjectId);
				if (rc != RETURN_CODE_SUCCESS) {
					/*
					 * We had issues, so we stop now.
					 */
					return RETURN_CODE_ERROR;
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
				if (rc != RETURN_CODE_SUCCESS) {
					return RETURN_CODE_ERROR;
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
					if (rc != RETURN_CODE_SUCCESS) {
						task.log(ErrorHandling.generateLoginDeletedError(task, sdwDispNm, loginUserId), Project.MSG_ERR);
						rc = RETURN_CODE_ERROR;
					} else {
						task.log(ErrorHandling.generateLoginDeletedInformation(task, sdwDispNm, loginUserId), Project.MSG_INFO);
					}
				}
				rc = createInternalAccount(task, sdwDispNm, sdwUserNm, sdwPasswd);
				if (rc != RETURN_CODE_SUCCESS) {
					rc = RETURN_CODE_ERROR;
				}
			} else {
				/*
				 * Looks like this user has an internal login assigned to them, or no
				 * login at all. Either way, we need to locate an external login for
				 * the user. If not locatable, create one associated to the user.
				 */
				rc = locateUserLogin(task, userSubstring, personObjectId, smuUserId);
				if (rc != RETURN_CODE_SUCCESS) {
					rc = RETURN_CODE_ERROR;
				}
			}
		} else {
			// This branch covers both zero and several matching persons, so a missing person also
			// gets the multiple-person message and result 2.
			task.log(ErrorHandling.generateMultiplePersonError(task, sdwDispNm), Project.MSG_ERR);
			rc = RETURN_CODE_ERROR;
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
					if (rc == RETURN_CODE_SUCCESS) {
						task.log(ErrorHandling.generateUserAddedInformation(task, sdwDispNm), Project.MSG_INFO);
					} else {
						task.log(ErrorHandling.generateUserAddedError(task, sdwDispNm), Project.MSG_ERR);
						rc = RETURN_CODE_ERROR;
					}
				} else {
					// A Login with this user id already exists in the default domain but is not
					// tied to a Person of this name, so nothing is created.
					task.log(ErrorHandling.generateDuplicateLoginError(task, sdwDispNm, sdwUserId), Project.MSG_ERR);
					rc = RETURN_CODE_ERROR;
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
				if (rc == RETURN_CODE_SUCCESS) {
					task.log(ErrorHandling.generateUserAddedInformation(task, sdwDispNm), Project.MSG_INFO);
					rc = createInternalAccount(task, sdwDispNm, sdwUserNm, sdwPasswd);
					if (rc != RETURN_CODE_SUCCESS) {
						rc = RETURN_CODE_ERROR;
					}
				} else {
					task.log(ErrorHandling.generateUserAddedError(task, sdwDispNm), Project.MSG_ERR);
					rc = RETURN_CODE_ERROR;
				}
			}
			// Admin group membership and the users files are handled only on this path and the
			// single-match path. They are not handled when the old DisplayName property is set.
			if (userSubstring.equalsIgnoreCase("admin")) {
				rc = assignAdminUsersMembership(task);
				if (rc != RETURN_CODE_SUCCESS) {
					rc = RETURN_CODE_ERROR;
				}
			}
			// The demo account never goes into the admin and trusted users files.
			if (!userSubstring.equalsIgnoreCase("demo")) {
				rc = appendToAdminAndTrustedUsersFiles(task, userSubstring, sdwUserId);
				if (rc != RETURN_CODE_SUCCESS) {
					rc = RETURN_CODE_ERROR;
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
					return RETURN_CODE_SUCCESS;
				}
				rc = updatePersonObject(task, sdwDispNm,sdwUserNm,personObjectId);
				if (rc != RETURN_CODE_SUCCESS) {
					/*
					 * We had issues, so we stop now.
					 */
					return RETURN_CODE_ERROR;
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
				if (rc != RETURN_CODE_SUCCESS) {
					return RETURN_CODE_ERROR;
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
					if (rc != RETURN_CODE_SUCCESS) {
						task.log(ErrorHandling.generateLoginDeletedError(task, sdwDispNm, loginUserId), Project.MSG_ERR);
						rc = RETURN_CODE_ERROR;
					} else {
						task.log(ErrorHandling.generateLoginDeletedInformation(task, sdwDispNm, loginUserId), Project.MSG_INFO);
					}
				}
				rc = createInternalAccount(task, sdwDispNm, sdwUserNm, sdwPasswd);
				if (rc != RETURN_CODE_SUCCESS) {
					rc = RETURN_CODE_ERROR;
				}
			} else {
				/*
				 * Looks like this user has an internal login assigned to them, or no
				 * login at all, or this is the "demo" account. Either way, we need to
				 * locate an external login for the user. If not locatable, create one
				 * associated to the user.
				 */
				rc = locateUserLogin(task, userSubstring, personObjectId, sdwUserId);
				if (rc != RETURN_CODE_SUCCESS) {
					rc = RETURN_CODE_ERROR;
				}
			}
			if (userSubstring.equalsIgnoreCase("admin")) {
				rc = assignAdminUsersMembership(task);
				if (rc != RETURN_CODE_SUCCESS) {
					rc = RETURN_CODE_ERROR;
				}
			}
			if (!userSubstring.equalsIgnoreCase("demo")) {
				rc = appendToAdminAndTrustedUsersFiles(task, userSubstring, sdwUserId);
				if (rc != RETURN_CODE_SUCCESS) {
					rc = RETURN_CODE_ERROR;
				}
			}
			
		} else {
			// Several Persons share this Name and none can be picked. The result is 2, although
			// the message is logged as a warning.
			task.log(ErrorHandling.generateCandidatePersonError(task,sdwDispNm,sdwUserNm), Project.MSG_WARN);
			rc =  RETURN_CODE_ERROR;
		}
	}	
	return rc;
}
/**
 * Sets the internal password for userName, then its InternalLogin options. It returns 0 on success
 * and 2 when any of the three caught exceptions occurs; each exception is logged.
 */
private static int createInternalAccount(MetadatasrvMigrate task, String displayName, String userName, String password) {
	int rc = RETURN_CODE_SUCCESS;
	String logMessage = null;
	try {		
		ISecurity_1_1 isecurityConnection = metadataWorkspace.MakeISecurityConnection();
		isecurityConnection.SetInternalPassword(userName, password);
		isecurityConnection.SetInternalLoginUserOptions(userName, false, false, true, true, 0, true, false, false, 0L);				
		task.log(ErrorHandling.generateInternalAccountCreatedInformation(task, displayName), Project.MSG_INFO);
	} catch(GenericError ge) {
		logMessage = ge.getLocalizedMessage();
		task.log(logMessage, Project.MSG_ERR);
		rc = RETURN_CODE_ERROR;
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
		rc = RETURN_CODE_ERROR;
	} catch(RemoteException rx) {
		exceptionMessage = rx.getLocalizedMessage();
		if (exceptionMessage == null) {
			exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
		}
		logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " +
					   exceptionMessage;
		task.log(logMessage, Project.MSG_ERR);
		rc = RETURN_CODE_ERROR;
	} 
	return rc;
	
}
/**
 * Deletes the InternalLogin keyed by userName; displayName is used only in the log messages. It
 * returns 0 on success and 2 on failure.
 */
private static int deleteInternalAccount(MetadatasrvMigrate task, String displayName, String userName) {

	int rc = RETURN_CODE_SUCCESS;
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
		rc = RETURN_CODE_ERROR;
	} catch(MdException mx) {
		exceptionMessage = mx.getLocalizedMessage();
		if (exceptionMessage == null) {
			exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
		}
		logMessage = ErrorHandling.generateMigrationMdException(task) + "  " +
					   exceptionMessage;
		task.log(logMessage, Project.MSG_ERR);
		rc = RETURN_CODE_ERROR;
	} catch(RemoteException rx) {
		exceptionMessage = rx.getLocalizedMessage();
		if (exceptionMessage == null) {
			exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
		}
		logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " +
					   exceptionMessage;
		task.log(logMessage, Project.MSG_ERR);
		rc = RETURN_CODE_ERROR;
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
	int rc = RETURN_CODE_SUCCESS;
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
 		if (rc != RETURN_CODE_SUCCESS) {
 			rc = RETURN_CODE_ERROR;
 		}
	} else {
		rc = assignLoginToUser(task, userSubstring, personObjectId, theDispNm, theUserNm);
	}
	return rc;
}


	/**
	 * get person account docpart fragments
	 */
	private static int summarizeSasUserAccountLogins(MetadatasrvMigrate task, String userSubstring) {
		// Required local variables
		int rc = RETURN_CODE_SUCCESS;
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
		int rc = RETURN_CODE_SUCCESS;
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
		if (rc != RETURN_CODE_SUCCESS) {
			task.log(ErrorHandling.generateLoginAddedError(task, displayName, userId), Project.MSG_ERR);
			// Any nonzero add result is normalized to 2, the error code.
			rc = RETURN_CODE_ERROR;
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
		int rc = RETURN_CODE_SUCCESS;
		// Detail variables
		String xmlSelect = "";
		String xmlTemplate ="";
		String xmlOptions = "";
		// Get the userid for the login object from the configuration file
		String sdwUserId = project.getProperty("oma.person." + userSubstring + ".login.userid");
		// Create a login associated with the default authentication domain
		rc = addLoginObject(task, displayName, sdwUserId);
		if (rc == RETURN_CODE_SUCCESS) {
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
					if (rc != RETURN_CODE_SUCCESS) {
						task.log(ErrorHandling.generateLoginUpdatedError(task, displayName, sdwUserId), Project.MSG_ERR);
					} else {
						task.log(ErrorHandling.generateLoginUpdatedInformation(task, displayName, sdwUserId), Project.MSG_INFO);
					}
				}
				// Any nonzero result from the association update is reported to the caller as an
				// error (2).
				if (rc != RETURN_CODE_SUCCESS) { rc = RETURN_CODE_ERROR; }
			}
		} else {
			task.log(ErrorHandling.generateLoginAddedError(task, displayName, sdwUserId), Project.MSG_ERR);
			rc = RETURN_CODE_ERROR;
		} 
		return rc;
	}

	/**
	 * Update the user id of a login object
	 */
	private static int updateLoginObject(MetadatasrvMigrate task, boolean setPasswordFlag, String userId, String password, String displayName, String loginObjectId) {
		// Required local variables
		int rc = RETURN_CODE_SUCCESS;
		List nameList = new ArrayList();
		List valueList = new ArrayList();
		String logMessage = null;
		// Detail variables
		nameList.add("UserID");
		valueList.add(userId);
		// update the login object user id
		rc = updateMetadataAttributes(task, "Login", loginObjectId, nameList, valueList);
		if (rc != RETURN_CODE_SUCCESS) {
			task.log(ErrorHandling.generateLoginUpdatedError(task, displayName, userId), Project.MSG_ERR);
			rc = RETURN_CODE_ERROR;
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
		int rc = RETURN_CODE_SUCCESS;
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
			if (rc != RETURN_CODE_SUCCESS) {
				task.log(ErrorHandling.generateServerHostWarning(task, metadataServerHost, serverComponentName), Project.MSG_WARN);
				// Failure to place the component on the host is a warning (1), not an error, so
				// migration can continue.
				rc = RETURN_CODE_WARNING;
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
			if (rc != RETURN_CODE_SUCCESS) {
				task.log(ErrorHandling.generateServerHostWarning(task, metadataServerHost, serverComponentName), Project.MSG_WARN);
				rc = RETURN_CODE_WARNING;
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
					if (rc == RETURN_CODE_SUCCESS) {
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
				return RETURN_CODE_ERROR;
			} catch (RemoteException rx) {
				exceptionMessage = rx.getLocalizedMessage();
				if (exceptionMessage == null) { exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task); }	
				String logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
				// Fatal exception
				task.log(logMessage, Project.MSG_ERR);
				return RETURN_CODE_ERROR;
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
					return RETURN_CODE_WARNING;
				}
			}
		}
		return rc;
	}


    /**
     * Sets DisplayName and Name on one Person object and logs the outcome under the display name.
     * Returns 0 on success or 2 on any failure.
     */
    private static int updatePersonObject(MetadatasrvMigrate task, String displayName, String objectName,
            String personObjectId) {
        int rc = RETURN_CODE_SUCCESS;
        // The two lists are paired by position, so each attribute name must be added in the same
        // step as its value.
        List nameList = new ArrayList();
        List valueList = new ArrayList();
        nameList.add("DisplayName");
        valueList.add(displayName);

        nameList.add("Name");
        valueList.add(objectName);

        rc = updateMetadataAttributes(task, "Person", personObjectId, nameList, valueList);
        // Any nonzero code from the update is turned into 2, so callers see only 0 or 2.
        if (rc != RETURN_CODE_SUCCESS) {
            task.log(ErrorHandling.generatePersonUpdatedError(task, displayName), Project.MSG_ERR);
            rc = RETURN_CODE_ERROR;
        } else {
            task.log(ErrorHandling.generatePersonUpdatedInformation(task, displayName), Project.MSG_INFO);
        }
        return rc;
    }

    /**
     * Adds the objects described by inXML to the repository. The server's return code is passed
     * through unless an exception occurs, in which case 2 is returned.
     */
    private static int addMetadataObject(MetadatasrvMigrate task, String repositoryId, String inXML) {
        int omiFlags = 268435456;
        int rc = RETURN_CODE_SUCCESS;
        String logMessage = null;
        StringHolder outXML = new StringHolder();

        // Only the text after the first dot is sent, so "A1.B2" becomes "B2" and "A1.B2.C3"
        // becomes "B2.C3". An id with no dot, or one that starts with a dot, is passed unchanged.
        int repositoryIndex = repositoryId.indexOf(".");
        String shortRepositoryId = repositoryIndex > 0 ? repositoryId.substring(repositoryIndex + 1,
                repositoryId.length()) : repositoryId;

        try {
            // The XML the server returns in outXML is not used.
            rc = mdFactory.getOMIUtil().addMetadata(inXML, shortRepositoryId, outXML, omiFlags);
        } catch (MdException mx) {
            // exceptionMessage is a static field, so each failure overwrites the text of the
            // previous one. A null localized message is replaced by the disclaimer text, so the
            // log line never ends in "null".
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationMdException(task) + "  " + exceptionMessage;
            task.log(logMessage, Project.MSG_ERR);
            rc = RETURN_CODE_ERROR;
        } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
            task.log(logMessage, Project.MSG_ERR);
            rc = RETURN_CODE_ERROR;
        }
        return rc;
    }

    /**
     * Returns 0 on success or 2 after logging an MdException or RemoteException.
     */
    private static int deleteMetadataObject(MetadatasrvMigrate task, String metadataType, String objectId) {
        int rc = RETURN_CODE_SUCCESS;
        String logMessage = null;
        try {
            mdFactory.getOMIUtil().deleteMetadataObject(metadataType, objectId);
        } catch (MdException mx) {
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationMdException(task) + "  " + exceptionMessage;
            task.log(logMessage, Project.MSG_ERR);
            rc = RETURN_CODE_ERROR;
        } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
            task.log(logMessage, Project.MSG_ERR);
            rc = RETURN_CODE_ERROR;
        }
        return rc;
    }

    /**
     * Sends the fixed flag value 388 to the uncached query. Returns null if the query failed.
     */
    private static List getMetadataAttributes(MetadatasrvMigrate task, String metadataType, String repositoryId,
            String xmlOptions) {
        int omiFlags = 388;

        List objectList = getMetadataObjectsUncached(task, metadataType, repositoryId, xmlOptions, omiFlags);
        return objectList;
    }

    /**
     * Returns null, not an empty list, when any exception occurs, so callers must check for null.
     * Query failures are logged at level 1, while update, add and delete failures are logged at
     * level 0.
     */
    private static List getMetadataObjectsUncached(MetadatasrvMigrate task, String metadataType, String repositoryId,
            String xmlOptions, int omiFlags) {
        List objectList = null;
        String logMessage = null;
        // Bit 0x10 is added only for the "Root" type, matched case-insensitively. Every other type
        // uses the caller's flags unchanged.
        int localFlags = metadataType.equalsIgnoreCase("Root") ? omiFlags | 0x10 : omiFlags;

        try {
            objectList = mdFactory.getOMIUtil().getMetadataObjectsNoCache(metadataType, repositoryId, xmlOptions,
                    localFlags);
        } catch (MdException mx) {
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationMdException(task) + "  " + exceptionMessage;
            task.log(logMessage, Project.MSG_WARN);
        } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
            task.log(logMessage, Project.MSG_WARN);
        } catch (Exception ex) {
            exceptionMessage = ex.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationQueryException(task) + "  " + exceptionMessage;
            task.log(logMessage, Project.MSG_WARN);
        }
        return objectList;
    }

    /**
     * attributes and values are parallel lists passed straight to updateMetadataSimple. Returns 0
     * or 2.
     */
    private static int updateMetadataAttributes(MetadatasrvMigrate task, String metadataType, String objectId,
            List attributes, List values) {
        int rc = RETURN_CODE_SUCCESS;
        String logMessage = null;

        try {
            mdFactory.getOMIUtil().updateMetadataSimple(metadataType, objectId, attributes, values);
        } catch (MdException mx) {
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationMdException(task) + "  " + exceptionMessage;
            task.log(logMessage, Project.MSG_ERR);
            rc = RETURN_CODE_ERROR;
        } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
            task.log(logMessage, Project.MSG_ERR);
            rc = RETURN_CODE_ERROR;
        }
        return rc;
    }

    /**
     * Updates the metadata described by inXML with flags 0. As in addMetadataObject, the server's
     * return code is kept and only an exception forces 2.
     */
    private static int updateMetadataAssociations(MetadatasrvMigrate task, String inXML) {
        int iFlags = 0;
        int rc = RETURN_CODE_SUCCESS;
        String logMessage = null;
        StringHolder outXML = new StringHolder();
        try {
            rc = mdFactory.getOMIUtil().updateMetadata(inXML, outXML, iFlags);
        } catch (MdException mx) {
            exceptionMessage = mx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationMdException(task) + "  " + exceptionMessage;
            task.log(logMessage, Project.MSG_ERR);
            rc = RETURN_CODE_ERROR;
        } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
                exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }
            logMessage = ErrorHandling.generateMigrationRemoteException(task) + "  " + exceptionMessage;
            task.log(logMessage, Project.MSG_ERR);
            rc = RETURN_CODE_ERROR;
        }
        return rc;
    }
}
