package com.ralnoro.tools.installs.it.zos;

import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.NotificationHandler;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.util.SasPasswordString;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.ParserInitializationException;
import org.apache.log4j.Logger;

/**
 * FTPHelper submits JCL to z/OS through the FTP JES interface
 * and waits for the job's output.
 */
public class FTPHelper implements JobHelper {

    protected static final Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.zos.FTPHelper");

    public FTPHelper(String server, String user, String password,
                     boolean isHotfix, SSNResource bundle,
                     SSNResource enBundle) {
        this.server = server;
        this.user = user;
        this.password = password;
        this.isHotfix = isHotfix;
        this.bundle = bundle;
        this.enBundle = enBundle;
    }

    /**
     * Used to get English messages for the
     * InstallExceptions thrown here
     */
    private SSNResource enBundle;

    /**
     * Used to get localized messages (via ResourceBundle)
     */
    private SSNResource bundle;
    /**
     * Name or IP address of the z/OS server on which FTP connection
     * can be established
     */
    private String server;
    /**
     * userid to be authenticated
     */
    private String user;
    /**
     * password to be authenticated
     */
    private String password;
    /**
     * is this hotfix or laxjar
     */
    private boolean isHotfix;

    /**
     * Retrieve the stored password value.  For hotfixes the
     * stored value is encoded.
     *
     * @return   String - the stored password
     **/
    private String getPassword()  {
        return password;
    }

    /**
     * @return {@link #server}
     */
    private String getServer() {
        return server;
    }

    /**
     * @return {@link #user}
     */
    private String getUser() {
        return user;
    }

    /**
     * @return {@link #isHotfix}
     */
    private boolean isHotfix() {
        return isHotfix;
    }

    /**
     * Submits the given JCL to JES over FTP and waits for the job
     * output to determine its result.
     *
     * @param member     member whose job status is recorded
     * @param jclString  String representation of a complete JCL job
     * @return true - if the supplied JCL completes normally
     *         false - if not
     * @throws Exception
     */
    @Override
    public boolean submitJob(String member, String jclString) throws Exception {
        BufferedInputStream jclStream = getJclStream(jclString);
        try {
            return submitJob(member, jclStream);
        } finally {
            jclStream.close();
        }
    }

    /**
     * Submits the given JCL (in the form of the {@link java.io.BufferedInputStream}
     * parameter <code>jclStream</code>) to JES over FTP, polls the JES
     * listing until the job output is available, and reads that output
     * to determine the job's result.
     * <p>
     * This method throws exceptions that match the native (english) locale.
     *
     * @param member    member whose job status is recorded
     * @param jclStream {@link java.io.BufferedInputStream} containing
     *                      the JCL which should be submitted to z/OS
     * @return true     - if the supplied JCL completes normally
     *         false    - if not
     * @throws InstallException
     * @throws java.lang.Exception
     * @see com.ralnoro.tools.installs.it.zos.JESFTPEntryParser
     */
    private boolean submitJob(String member, BufferedInputStream jclStream) throws Exception {

        FTPClient ftp = new FTPClient();

        // Decode the password if needed.
        String pw = getPassword();
        if (isHotfix()) {
            if (null != pw) {
                // Hotfix passwords are passed encoded.
                pw = SasPasswordString.decode(pw);
            }
        }

        String jobId = null;
        InputStream jesOutputIS = null;

        boolean retval = false;

        try {
            //get connected and parse replies
            log.error("Signon to server " + server + ", user " + user);
            ftp.connect(getServer());
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                log.error("FTP connection failed: " + ftp.getReplyString());
                setStatus(member, jobId, bundle.getString("MvsextractTask.MVSGeneralSubmitError"));
                return false;
            }
            log.info("connect succeeded");
            log.error(ftp.getReplyString());
            // pw will be a clear text string
            // (previously decoded above)
            ftp.login(getUser(), pw);
            log.info("login succeeded");
            log.error(ftp.getReplyString());
            ftp.site("sbdataconn=(ibm-1047,iso8859-1)");
            log.error(ftp.getReplyString());
            ftp.site("filetype=jes"); //needed for work with MVS subsystem
            log.error(ftp.getReplyString());
            jclStream.mark(Integer.MAX_VALUE);
            ftp.storeFile(server, jclStream);
            //used to get MVS jobid to monitor and get RC
            String replyText = ftp.getReplyString();
            if (replyText.startsWith("530 ") || replyText.startsWith("530-")) {
                log.error("replyText:  " + replyText);
                log.error("ERROR: Invalid password entered for id " + user);
                setStatus(member, jobId, bundle.getString("MvsextractTask.MVSGeneralSubmitError"));
                return false;
            }
            log.error("replyText:  " + replyText);
            int jobNumOffset = replyText.indexOf("JES as ");
            if (jobNumOffset < 0) {
                log.error("Job submission failed: no job id in reply");
                setStatus(member, jobId, bundle.getString("MvsextractTask.MVSGeneralSubmitError"));
                return false;
            }
            jobNumOffset += 7;
            jobId = replyText.substring(jobNumOffset, Math.min(jobNumOffset+8, replyText.length())).trim();
            log.error("jobid:  " + jobId);

            boolean jobcomplete = false;
            boolean jobfound = false;

            // Poll interval and maximum wait, in seconds
            int displayWaitInterval = 15;
            int waitInterval        = displayWaitInterval;
            int maxWaitTime = 12600; // Three and a half hours
            int waitTime     = maxWaitTime;
            if (jobId.equalsIgnoreCase("*UNKNOWN")) {
                log.error("Job submission failed: verify JOB card");
                setStatus(member, jobId, bundle.getString("MvsextractTask.MVSGeneralSubmitError"));
                return false;
            }
            else {
                // prepare to get jes output
                if (isHotfix()) {
                    String message = bundle.messageString("MvsextractTask.JobSubmitted", jobId);
                    log.info(message);
                    NotificationHandler.defaultHandler().fireProgressCompleteNotification(message);
                }
                while ((waitTime > 0)) { //dsn only seen after job completes
                    if (!ftp.isConnected()) {
                        // FTP server on z/OS may be idle and have
                        // terminated the connection due to inactivity.
                        // Log back on.
                        log.error("Signon to server " + server + ", user " + user);
                        ftp.connect(server);
                        log.error(ftp.getReplyString());
                        ftp.login(user, pw);
                        log.error(ftp.getReplyString());
                        ftp.site("filetype=jes");
                        log.error(ftp.getReplyString());
                    }
                    FTPListParseEngine engine = ftp.initiateListParsing("com.ralnoro.tools.installs.it.zos.JESFTPEntryParser", ".");
                    FTPFile files[] = engine.getFiles();
                    jobfound = false;
                    log.info(files.length + " files");
                    for (int i = 0; i < files.length; i++) {
                        if (files[i] != null && files[i].getName() != null) {
                            if (files[i].getName().equalsIgnoreCase(jobId)) {
                                log.info("job found");
                                jobfound = true;
                                if ((files[i].getGroup() != null) && files[i].getGroup().equalsIgnoreCase("OUTPUT")) {
                                    log.info("retrieving stream " + jobId);
                                    jesOutputIS = ftp.retrieveFileStream(jobId);

                                    // the job is complete only if an output stream was returned
                                    jobcomplete = (jesOutputIS != null) ? true : false;
                                    String reply = ftp.getReplyString();
                                    log.error("reply:  " + reply);
                                    jobfound = !(reply.indexOf("cannot find output") >= 0);
                                }
                                break;
                            }
                        }
                    }
                    if (jobcomplete) {
                        break;
                    } else {
                        if (MvsextractTask.checkInterrupt()) {
                            log.debug("User chose to cancel.  Abandoning job check");
                            setStatus(member, jobId, bundle.getString("MvsextractTask.Unknown"));
                            return false;
                        }
                    }
                    log.info(bundle.messageString("AssembleMVSJobcode.JobWait", jobId, Integer.valueOf(displayWaitInterval)));
                    NotificationHandler.defaultHandler().fireProgressCompleteNotification(bundle.messageString("AssembleMVSJobcode.JobWait", jobId, Integer.valueOf(displayWaitInterval)));
                    log.error("Job still running, wait " + waitInterval + " seconds");
                    Thread.sleep(waitInterval * 1000);
                    waitTime -= displayWaitInterval;
                }
                if (!jobfound) {
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                                               null,
                                               bundle.messageString("AssembleMVSJobcode.MVSJobNotFound",jobId),
                                               enBundle.messageString("AssembleMVSJobcode.MVSJobNotFound",jobId),
                                               null);
                }
                if (!jobcomplete) {
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                                               null,
                                               bundle.messageString("AssembleMVSJobcode.MVSIncompleteJob",jobId),
                                               enBundle.messageString("AssembleMVSJobcode.MVSIncompleteJob",jobId),
                                               null);
                }
                StringBuffer jesLogBuffer = null;
                try {
                    jesLogBuffer = contentFromFTPStream(jesOutputIS);
                } catch (IOException e) {
                    throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                                               null,
                                               bundle.messageString("AssembleMVSJobcode.MVSGeneralSubmitError"),
                                               enBundle.messageString("AssembleMVSJobcode.MVSGeneralSubmitError"),
                                               e);
                }
                finally {
                    jesOutputIS.close();
                    if (!ftp.completePendingCommand()) {
                        ftp.logout();
                        ftp.disconnect();
                        log.error("File transfer failed.");
                    }
                }
                String jesLog = jesLogBuffer.toString();
                retval = jobSuccessFromLog(jesLog);
                if (retval) { setStatus(member, jobId, bundle.getString("MvsextractTask.JobCompleted")); }
                else { setStatus(member, jobId, bundle.getString("MvsextractTask.JobFailed")); }

                log.info("JES output:  " + jesLog);
                if (ftp.isConnected()) {
                    ftp.quit();
                    log.info(ftp.getReplyString());
                }
            }
        } catch (ParserInitializationException f) {
            throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
                                       null,
                                       bundle.messageString("AssembleMVSJobcode.MVSParserInitializationError"),
                                       enBundle.messageString("AssembleMVSJobcode.MVSParserInitializationError"),
                                       f.getRootCause());
        } finally {
            if (ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException e) {
                    log.error("FTP disconnect failed: " + e.getMessage());
                }
            }
        }

        return retval;
    }


    /**
     * Search job's jes log for an indicator of job completion status
     *
     * @param jesLog - String containing the jes log of the job
     * @return true - if the job completed successfully,
     *         false - if not.
     * @throws Exception
     */
    private boolean jobSuccessFromLog(String jesLog) throws Exception {
        boolean retval = false;

        if (!jesLog.contains("IEF403I ")) {
            log.info("job did not run");
        }
        else if (jesLog.contains("JOB NOT RUN")) {
            log.info("job did not run");
        }
        else if (jesLog.contains("JOB FAILED")) {
            log.info("job failed");
        }
        else if (jesLog.contains("Job not found")) {
            log.info("job was not found");
        }
        else if (jesLog.contains("Job did not complete")) {
            log.info("job did not complete");
        }
        else {

            String[] lineArray = jesLog.split("\n");

            Vector<String> lines = new Vector<String>(Arrays.asList(lineArray));

            Pattern conditionCodePattern = Pattern.compile(".*COND CODE\\s*(\\S*)$");
            Pattern returnCodePattern = Pattern.compile(".*RETURN CODE( IS)* (\\S*)$");
            boolean failure = false;
            for (String line : lines) {
                Matcher m = conditionCodePattern.matcher(line);
                if (m.matches()){
                    try {
                        if (!(new Integer(m.group(1)).equals(0))) {
                            log.info("non-zero COND CODE, so marking job as failed:  " + line);
                            failure = true;
                            break;
                        }
                    }
                    catch (Exception e) {
                        log.info("non-zero COND CODE, so marking job as failed:  " + line);
                        failure = true;
                        break;
                    }
                }
                m = returnCodePattern.matcher(line);
                if (m.matches()){
                    try {
                        if (!(new Integer(m.group(2)).equals(0))) {
                            log.info("non-zero RETURN CODE, so marking job as failed:  " + line);
                            failure = true;
                            break;
                        }
                    }
                    catch (Exception e) {
                        log.info("non-zero RETURN CODE, so marking job as failed:  " + line);
                        failure = true;
                        break;
                    }
                }
                if (failure){
                    break;
                }
            }
            if (!failure)
                retval = true;
        }

        return retval;
    }

    /**
     * Take a JCL string and return a {@link java.io.BufferedInputStream}
     * representation of that string using the 8859_1 character set.
     * @param jclString {@link java.lang.String} containing the JCL to
     *        be returned as a {@link java.io.BufferedInputStream}
     * @return {@link java.io.BufferedInputStream} rep of <code>jclString</code>
     */
    private BufferedInputStream getJclStream(String jclString) throws Exception {
        InputStream is = new ByteArrayInputStream(jclString.getBytes("ISO-8859-1"));
        return new BufferedInputStream(is);

    }

    /**
     * Read a (JCL) input stream from an FTP reader stream pulling
     * content in the <code>ISO-8859-1</code> charset and reformatting any
     * 0x15 EBCDIC newline representations to a native Java newline.
     *
     * @param is   {@link java.io.InputStream} to be translated to a {@link java.lang.StringBuffer}
     * @return {@link java.lang.StringBuffer} representation of <code>is</code>
     * @throws IOException
     * @see com.ralnoro.tools.installs.it.zos.JESFTPEntryParser
     */
    private StringBuffer contentFromFTPStream(InputStream is) throws IOException {
        StringBuffer retval = new StringBuffer();

        // Build a reader object to cache the stream content and reformat
        // any 0x15 (EBCDIC newline) to a native Java newline
        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"ISO-8859-1"));
        int ch;
        while ((ch = reader.read()) > -1){
            if (ch == 0x15){
                ch = '\n';
            }
            retval.append((char)ch);
        }
        reader.close();
        return retval;
    }
    
    private void setStatus(String member, String jobId, String message) {
        String status = String.format(" -- %s: %s",message,jobId == null ? "" : jobId);
        MvsextractTask.getJobStatus().put(member, status);
    }
}
