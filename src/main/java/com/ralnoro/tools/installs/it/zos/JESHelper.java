package com.ralnoro.tools.installs.it.zos;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.NotificationHandler;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * JESHelper implements the JobHelper interface to provide a means of submitting
 * a job via JES on z/OS
 *
 */
public class JESHelper implements JobHelper {

	protected static Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.zos.JESHelper");
	private static final String ARG_JOBID = "-j";
	private static final String JOBOUT = "/zos/jobout";
	private static final String JOBSTAT = "/zos/jobstat";
	private static final String JOBSUB = "/zos/jobsub";
	private static final String EBCDIC_CHARSET = "IBM-1047";
	private static final String NEWLINE = "\n";
	private static final String JOB = "JOB ";
	private static final String SUBMITTED = " SUBMITTED";
	private static final String SUBMIT_RESULT_PATTERN = "JOB .+\\([A-Z]*[0-9]+\\) SUBMITTED.*";
	private static final String JOBSTAT_ERROR_PREFIX = "jobstat: ";
	private static final String COMP = "Comp=";
	private static final String COMP_ENDED = "Ended";
	private static final String COMP_ENDED_NORMALLY = "Ended Normally";
	private static final String COMP_ENDED_WITH_ERROR = "Ended with Error";
	private static final String COMP_ABENDED = "Abended";
	private static final String COMP_CANCELED = "Canceled";
	private static final String COMP_JCLERROR = "JCL Error";
	private static final String COMP_CONVERTER = "Converter";
	private static final String COMP_SECURITY = "Security";
	private static final String COMP_FAILED = "Failed";
	private static final String COMP_IEFSSREQ = "IEFSSREQ";
	private static final String COMP_SUCCESS = "MaxCC=0";
	private static final String UNKNOWN_ERROR = "Unknown error";

	private static final SSNResource BUNDLE = new SSNResource(JESHelper.class);
	private static final SSNResource EN_BUNDLE = SSNResource
			.EnglishResource(JESHelper.class);

	private String cmdOutput;
	private String cmdStatus;
	private String cmdSubmit;

	/**
	 * Instantiates a new instance of the helper and sets the commands to use
	 * the helper scripts in the standalone installer
	 */
	public JESHelper(Controller controller) {
		String runLocation = controller.getInstallAppLocation();
		cmdOutput = runLocation.concat(JOBOUT);
		cmdStatus = runLocation.concat(JOBSTAT);
		cmdSubmit = runLocation.concat(JOBSUB);
	}

	/**
	 * Submits the data to JES as a job
	 *
	 * @param member
	 *            the name of the member
	 * @param jclString
	 *            the data to submit
	 * @throws Exception if the job cannot be submitted or its status checked
	 * @return true if the job completed successfully
	 */
	public boolean submitJob(String member, String jclString) throws Exception {
		boolean success = true;

		// The submit script takes the JCL on standard input rather than as an argument.
		String[] cmdArray = { getCmdSubmit() };
		StringReader sr = new StringReader(jclString);
		BufferedReader br = new BufferedReader(sr);
		log.info("Executing command: " + arrayAsString(cmdArray));
		String cmdResult = runCommand(cmdArray, br);

		String jobId = jobIdFromSubmitResult(cmdResult);
		if (null == jobId) {
			log.error("Failed to submit job: " + cmdResult);
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
					BUNDLE.messageString(
							"JESHelper.JobSubmissionFailed", cmdResult),
							EN_BUNDLE.messageString(
									"JESHelper.JobSubmissionFailed", cmdResult),
									null);
		}

		success = waitForJob(member, jobId);
		// Job output is fetched and logged whatever the result; failures there are only logged and
		// do not change the return value.
		retrieveJobOutput(jobId);
		return success;
	}

	/**
	 * Parses out the job id from the submit command result
	 *
	 * @return the job id, or null if the result does not report a submitted job
	 */
	private String jobIdFromSubmitResult(String submitResult) {
		// The pattern requires "JOB ", a name ending in parentheses holding optional capitals then
		// digits, and " SUBMITTED"; any other output, including empty output, yields null and the
		// caller treats that as a submit failure.
		Pattern p = Pattern.compile(SUBMIT_RESULT_PATTERN);
		Matcher m = p.matcher(submitResult.trim());
		if (!m.matches()) {
			return null;
		}
		// The pattern matched the trimmed text but the slice uses the untrimmed result, so leading
		// whitespace would shift the id; the id runs from just after "JOB " up to " SUBMITTED",
		// e.g. "JOB JOB01234 SUBMITTED" gives "JOB01234".
		int start = JOB.length();
		int end = submitResult.indexOf(SUBMITTED);
		return submitResult.substring(start, end);
	}

	/**
	 * Waits until a job has completed. A job will have completed when the
	 * jobstat command output reports a completion status
	 *
	 * @return true if the job ended with a maximum condition code of 0
	 * @throws Exception if the wait is interrupted or the status command fails
	 */
	private boolean waitForJob(String member, String jobId) throws Exception {
		// Every completion is searched as "Comp=" followed by the word, so "Ended" also matches
		// "Ended Normally" and "Ended with Error".
		String[] completions = { COMP_ENDED, COMP_ABENDED, COMP_CANCELED,
				COMP_JCLERROR, COMP_CONVERTER, COMP_SECURITY, COMP_FAILED,
				COMP_IEFSSREQ };
		boolean running = true;
		boolean result = false;
		String jobResult = null;
		String statusKey = null;
		String status = null;

		String desc = BUNDLE.messageString("JobHelper.WaitingForJob", member,
				jobId);
		NotificationHandler.defaultHandler().fireProgressBeginNotification(desc);
		while (running) {
			// Check if they clicked the cancel button
			if (MvsextractTask.checkInterrupt()){
				log.warn("User chose to cancel.  Abandoning job check");
				statusKey = "JobHelper.Unknown";
				jobResult = "";
				break;
			}
			// Status is polled every ten seconds with no upper bound, so a job that never reports
			// a completion keeps this loop running until the cancel check fires.
			Thread.sleep(10000);

			String[] cmdArray = { getCmdStatus(), ARG_JOBID, jobId };
			jobResult = runCommand(cmdArray);

			// An error from the status script ends the wait at once with false and records an
			// "unknown" status for the member.
			if (jobResult.startsWith(JOBSTAT_ERROR_PREFIX)) {
				log.error(jobResult);
				status = String.format(" -- %s: %s -- %s",
						BUNDLE.getString("JobHelper.Unknown"),
						jobId, jobResult);
				MvsextractTask.getJobStatus().put(member, status);
				desc = BUNDLE.messageString("JESHelper.JobStatusFailed", jobResult);
				NotificationHandler.defaultHandler().fireProgressCompleteNotification(desc);
				return false;
			}
			for (String completion : completions) {
				String searchFor = String.format("%s%s", COMP, completion);
				if (jobResult.contains(searchFor)) {
					running = false;
					// Any completion kind counts as success only if the output also holds
					// "MaxCC=0"; "Ended" covers both normal and error endings, so the condition
					// code decides.
					if (jobResult.contains(COMP_SUCCESS)) {
						result = true;
						log.info(jobResult);
						status = String.format(" -- %s: %s", 
								BUNDLE.getString("JobHelper.Successful"), 
								jobId);
						statusKey = "JobHelper.Succeeded";
					} else {
						log.error(jobResult);
						status = String.format(" -- %s: %s -- %s", 
								BUNDLE.getString("JobHelper.Failed"), 
								jobId, getJobStatus(jobResult));
						statusKey = "JobHelper.Failed";
					}
					MvsextractTask.getJobStatus().put(member, status);
					break;
				}
			}

		}
		desc = BUNDLE.messageString("JobHelper.JobCompleted", member, 
				BUNDLE.getString(statusKey), jobId, getJobStatus(jobResult));
		NotificationHandler.defaultHandler().fireProgressCompleteNotification(desc);
		return result;
	}

	/**
	 * Runs a command with no input from STDIN and returns the output of the
	 * command
	 *
	 * @throws InstallException if the command cannot be executed
	 */
	private String runCommand(String[] cmdArray) throws InstallException {
		return runCommand(cmdArray, null);
	}

	/**
	 * Runs the command and any input provided and returns the output of the
	 * command
	 *
	 * @throws InstallException if the command cannot be executed
	 */
	private String runCommand(String[] cmdArray, BufferedReader reader)
			throws InstallException {
		String result = "";
		String command = arrayAsString(cmdArray);
		ProcessBuilder pb = new ProcessBuilder(cmdArray);
		// Stderr is merged into stdout so error text from the script reaches the parser and the
		// log.
		pb.redirectErrorStream(true);
		Process p = null;
		BufferedWriter input = null;
		BufferedReader output = null;
		try {
			p = pb.start();

			// JCL is written to the submit script in EBCDIC (IBM-1047), while its output is read
			// in the platform default charset.
			input = new BufferedWriter(new OutputStreamWriter(
					p.getOutputStream(), EBCDIC_CHARSET));
			output = new BufferedReader(new InputStreamReader(p
					.getInputStream()));

			// Input is fully written and the stream closed before waiting, so the script sees end
			// of input and can finish.
			writeCommandInput(reader, input);

			// Output is read only after the process exits; output large enough to fill the pipe
			// buffer could stall the process before this returns.
			p.waitFor();
			result = readCommandOutput(output);
		} catch (IOException ioEx) {
			throwCommandFailure(command, ioEx);
		} catch (InterruptedException iEx) {
			throwCommandFailure(command, iEx);
		} finally {
			if (null != p) {
				p.destroy();
			}
		}
		return result;
	}

	private void writeCommandInput(BufferedReader reader, BufferedWriter input)
			throws IOException {
		if (null == reader) {
			return;
		}
		try {
			for (String jcl = reader.readLine(); jcl != null; jcl = reader
					.readLine()) {
				// Each line is re-terminated with "\n" whatever line ending the input had, and a
				// final newline is always added.
				jcl = jcl.concat(NEWLINE);
				input.write(jcl);
			}
		} finally {
			input.close();
			reader.close();
		}
	}

	private String readCommandOutput(BufferedReader output) throws IOException {

		StringBuffer result = new StringBuffer();
		try {
			String line;
			while ((line = output.readLine()) != null) {
				log.trace(line);
				result.append(line);
				result.append(NEWLINE);
			}
		} finally {
			output.close();
		}
		return result.toString();
	}

	/**
	 * Always throws; callers rely on this so the result string is never returned after a failure.
	 */
	private void throwCommandFailure(String command, Exception ex) {
		throw new InstallException(
				InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
				null,
				BUNDLE.messageString("JESHelper.CommandExecutionFailed",
						command),
						EN_BUNDLE.messageString("JESHelper.CommandExecutionFailed",
								command), ex);
	}

	/**
	 * Retrieves the job output for the job id
	 */
	private void retrieveJobOutput(String jobId) {
		String[] cmdArray = { getCmdOutput(), ARG_JOBID, jobId };
		Process p = null;
		try {
			log.info("Executing command: " + arrayAsString(cmdArray));
			ProcessBuilder pb = new ProcessBuilder(cmdArray);
			pb.redirectErrorStream(true);
			p = pb.start();

			logJobOutput(jobId, p);
			p.waitFor();
		} catch (IOException ioEx) {
			logOutputFailure(jobId, ioEx);
		} catch (InterruptedException iEx) {
			logOutputFailure(jobId, iEx);
		} finally {
			if (null != p) {
				p.destroy();
			}
		}
	}

	private void logJobOutput(String jobId, Process p) throws IOException {
		BufferedReader output = new BufferedReader(new InputStreamReader(p
				.getInputStream()));
		log.info("Output for job " + jobId);
		log
		.info("<============================ START OF JOB OUTPUT =============================>");
		try {
			String line;
			while ((line = output.readLine()) != null) {
				log.info(line);
			}
		} finally {
			output.close();
		}
		log
		.info("<============================= END OF JOB OUTPUT ==============================>");
	}

	private void logOutputFailure(String jobid, Exception ex) {
		log.warn(EN_BUNDLE.messageString("JESHelper.OutputRetrievalFailed",
				jobid), ex);
	}

	private String arrayAsString(String[] array) {
		StringBuffer result = new StringBuffer();
		for (String s : array) {
			result.append(s + " ");
		}
		return result.toString();
	}

	/**
	 * Retrieves the status from the job result
	 */
	private String getJobStatus(String jobResult) {
		int start = jobResult.indexOf(COMP);
		if (start == -1) {
			return UNKNOWN_ERROR;
		}
		// The status is everything after "Comp=" to the end of the output, trailing newline
		// included.
		String status = jobResult.substring(start + COMP.length());
		if (status.contains(COMP_SUCCESS)) {
			return status;
		}
		if (status.contains(COMP_ABENDED)) {
			return updateAbendCodes(status);
		}
		// A non-success status that reads "Ended Normally" is reworded, since without "MaxCC=0"
		// the job is reported as having failed.
		return status.replace(COMP_ENDED_NORMALLY, COMP_ENDED_WITH_ERROR);
	}

	/**
	 * Updates the error string for any abend codes that are returned with hex
	 * codes instead of decimal codes
	 */
	private String updateAbendCodes(String status) {
		// Matches only a status that is exactly "Abended(RC=S<hex> U<hex>)" after trimming;
		// anything else is returned unchanged.
		final String RESULT_PATTERN = "(Abended\\(RC=S[0-9A-F]+ )(U[0-9A-F]+)(\\))";
		final String FORMAT = "U%04d";
		Pattern p = Pattern.compile(RESULT_PATTERN);
		Matcher m = p.matcher(status.trim());
		if (!m.matches()) {
			return status;
		}
		String abendStringHex = m.group(2);
		String abendCodeHex = abendStringHex.substring(1);
		// The user abend code is read as hex and shown as four decimal digits, e.g. "U0FA0"
		// becomes "U4000".
		int value = Integer.parseInt(abendCodeHex, 16);
		String abendStringDecimal = String.format(FORMAT, value);
		// replace swaps every occurrence of the hex text, not only the one in the matched group.
		String updatedStatus = status.replace(abendStringHex, abendStringDecimal);
		return updatedStatus;
	}

	private String getCmdOutput() {
		return cmdOutput;
	}

	private String getCmdStatus() {
		return cmdStatus;
	}

	private String getCmdSubmit() {
		return cmdSubmit;
	}

}
