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
    * This is static and never reset in doWork, so a code left by an earlier run in the same JVM
    * also decides the status written on the early exits below.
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
      // A missing debug property throws here, before any status property is written.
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
         metadataWorkspace.closeOMRConnection();
         mdFactory.dispose();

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

}
