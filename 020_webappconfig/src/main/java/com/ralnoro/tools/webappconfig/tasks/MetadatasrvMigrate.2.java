package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.mgmt.RepositoryUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.List;

import org.apache.tools.ant.Project;

public class MetadatasrvMigrate extends TaskImpl {

    //==================================================
    //                 class data
    //==================================================


    private static MdFactory mdFactory = null;
    private static String processLogPath = null;
    private static String sourceMachineType = null;
    private static String sourceSasVersion = null;
    private static String targetMachineType = null;
    private static String targetOsType = null;
    private static Project project = null;

    //Project Repos
    private static Repository[] repositoryArray = null;
    private static String errorMessage = null;
    private static String exceptionMessage = null;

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
              1);

      // A port result of 0 or 1 (success or non-fatal) lets the upgrade continue. Only a fatal 2
      // stops the run before sas-upgrade-metadata is started.
      if (rc >= 2) {
        return rc;
      }
    }

    String upgradeCommand = commandPath + "sas-upgrade-metadata" // $NON-NLS-1$
            + scriptSuffix + standardOptions;

    // The port's non-fatal result is not carried forward. The value returned here is the upgrade's
    // result alone.
    return executeRuntimeProcessString(upgradeCommand,
            1);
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

    int rc = 0;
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

      // Standard output is drained before waitFor only for process type 1. For type 2, nothing
      // reads output before the wait, so a child that fills its pipe could block.
      if (processType == 1) {
        // only read/write the streams for JAVA processes
        objectName = bir.toString();
        for (String standardOutputRecord = bir.readLine(); standardOutputRecord != null; standardOutputRecord = bir.readLine()) {
          log("[UpgradeMetadataServer] " + standardOutputRecord //$NON-NLS-1$
                + System.getProperty("line.separator"), Project.MSG_INFO); //$NON-NLS-1$
        }
      }

      // wait for the process to finish
      int processCode = process.waitFor();

      // check the return code and process the log
      switch (processType) {
        case 1:
          rc = javaPostProcess(this, processCode);
          if (rc == 2) {
            return 2;
          }
          break;
        case 2:
          rc = sasPostProcess(this, processCode, commandLine);
          if (rc == 2) {
            return 2;
          }
          break;
        default:
          // this should never happen
          return 2;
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
      return 2;
    } catch (InterruptedException ntx) {
      String logMessage = ntx.getLocalizedMessage();
      if (logMessage == null) {
        logMessage = ErrorHandling.generateRuntimeProcessInterruptXcptErrorMessage(this);
      }

      // log the InterruptException as an error
      log(logMessage, Project.MSG_ERR);
      return 2;
    } catch (Exception e) {
      String logMessage = e.getLocalizedMessage();
      if (logMessage == null) {
        logMessage = ErrorHandling.generateRuntimeProcessLogExceptionMessage(this);
      }

      // log any other exception as an error
      log(logMessage, Project.MSG_ERR);
      return 2;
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
    int rc = 0;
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
        rc = 0;
        break;
      }
      case 4: { // completed with warnings;
                // metadata properly upgraded
        task.log(ErrorHandling.generateUpgradeRepositoriesWarningMessage(task, processLogPath),
                Project.MSG_WARN);
        rc = 1;
        break;
      }
      case 8: { // completed with errors; metadata
                // not necessarily upgraded
        task.log(ErrorHandling.generateUpgradeRepositoriesErrorMessage(task, returnCodeValue, processLogPath),
                Project.MSG_ERR);
        rc = 1;
        break;
      }
      default: { // do not recover from fatal conditions
        // The fatal message is also kept in the static errorMessage field so that it is available
        // outside this call.
        errorMessage = ErrorHandling.generateUpgradeRepositoriesFatalMessage(task, returnCodeValue, processLogPath);
        task.log(errorMessage, Project.MSG_ERR);
        rc = 2;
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
      return 2;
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
      return 2;
    }
    return 0;
  }

  /**
   * This method reinitializes the project repositories that have a user as
   * owner and deletes the other project repositories.
   * 
   * @return the return code: 2 (fatal error), 0 (success)
   */
  private static int reinitializeProjectRepositories(MetadatasrvMigrate task) {
    int rc = 0;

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


      return 2;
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
            rc = 2;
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

            rc = 2;
            logMessage = ErrorHandling.generateProjectRepositoryUnlockMdXcpt(task,
                    repositoryName)
                    + "  " + exceptionMessage; // $NON-NLS-1$
            task.log(logMessage, Project.MSG_ERR);
          } catch (RemoteException rx) {
            exceptionMessage = rx.getLocalizedMessage();
            if (exceptionMessage == null) {
              exceptionMessage = ErrorHandling.generateMigrationExceptionDisclaimer(task);
            }

            rc = 2;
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

            rc = 2;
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
              rc = 2;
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
}
