package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.InstallException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Task to call into VJR and clear the native cache.
 * 
 */
public class ClearVjrCacheTask extends InstallationTask {

	private static final String CLEAR_VJR_CLASS = "com.ralnoro.app.NonAPI";
	private static final String CLEAR_VJR_ARG = "-install";
	private String jar;

	/**
	 * Only has work to do in <code>execute()</code>
	 */
	public void postExecute() throws Exception {
		// nothing to do
	}

	/**
	 * Only has work to do in <code>execute()</code>
	 */
	public void preExecute() {
		// nothing to do
	}

	/**
	 * Retry simply runs execute again; the task keeps no state between attempts.
	 */
	public void retry() throws InstallException {
		log.info("Attempting to retry ClearVJRCacheTask");
		execute();
	}

	public void rollback() throws InstallException {
		// nothing to undo
	}

	public void execute() throws InstallException {
		// build list of arguments for the process to execute
		File javaExe = new File(System.getProperty("JREHOME"), "bin");
		javaExe = new File(javaExe, "java");
		String jreLoc = javaExe.getAbsolutePath();
		
		
		// check if the VJR jar exists
		if(!new File(getJar()).exists())
		{
			log.info(getEnBundle().messageString("ClearVJRCache.NoJar", new Object[] {getJar()}));
			return;
		}

		// The JVM is launched from the JREHOME system property's bin directory, not from the PATH,
		// and the jar is passed with -cp so only the named class runs with the fixed -install
		// argument.
		List<String> command = new ArrayList<String>(Arrays.asList(new String[] { jreLoc, "-cp", getJar(), CLEAR_VJR_CLASS, CLEAR_VJR_ARG }));
		ProcessBuilder pb = new ProcessBuilder(command);
		// the combined output is not used: it is discarded so the child never blocks on a full pipe
		pb.redirectErrorStream(true);
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);

		log.info("executing process with the following params:  " + command);
		
		try {
			// call process
			Process process = pb.start();
			try {
				// waitFor blocks until the child exits; the exit value is only read afterwards, and
				// any nonzero code becomes an InstallException.
				process.waitFor();
				
				// examine exit value
				if (process.exitValue() != 0) {
					throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
							getBundle().messageString("ClearVJRCache.OperationFailedRC", process.exitValue()),
							getEnBundle().messageString("ClearVJRCache.OperationFailedRC", process.exitValue()), null);
				}
			} finally {
				IOUtils.closeQuietly(process.getOutputStream());
			}
		} catch (InstallException e) {
			// Rethrown as is so the nonzero exit message is not replaced by the generic failure
			// below.
			throw e;
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ClearVJRCache.OperationFailed"), getEnBundle()
					.messageString("ClearVJRCache.OperationFailed", getJar()), null);
		}
	}

	private String getJar() {
		// an install.xml task sets no jar: it runs the launcher of the VJR, as the extract task's cache step does
		if (jar == null)
			jar = System.getProperty("VJRHome") + "/eclipse/plugins/sas.launcher.jar";
		return jar;
	}

	/**
	 * This method returns a string that describes the main function this task performs.
	 * 
	 * @return string that user can log so that the user knows what this function is performing.
	 */
	public String descriptionForLog() {
		Map<String, String> params = new HashMap<String, String>();
		return TaskHelper.getDescriptionForLog("ClearVJRCacheTask", params);
	}

	protected void setJar(String jar) {
		this.jar = jar;
	}
}
