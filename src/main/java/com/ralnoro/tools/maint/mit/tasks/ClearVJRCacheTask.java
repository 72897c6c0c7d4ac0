/*
 * Runs a Java class from a configured jar in a separate JVM with the -install argument, and fails
 * the install step if that JVM exits non-zero. The java executable comes from the bin directory
 * under the JREHOME system property, and setJar supplies the classpath. A missing jar is only
 * logged and the task returns. retry simply runs execute again.
 */
package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.maint.mit.InstallException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClearVJRCacheTask extends InstallationTask
{
	
	private static final String CLEAR_VJR_CLASS = "com.ralnoro.app.NonAPI";
	private static final String CLEAR_VJR_ARG = "-install";
	
	/**
	 * Path of the jar put on the child JVM's classpath; set through setJar before execute.
	 */
	private String jar;
	
         
	public void postExecute() throws Exception
	{
		//nothing here...not implemented yet.

	}
	
	public void preExecute()
	{

		
	}
	
	public void retry() throws InstallException
	{
		log.debug("Attempting to retry ClearVJRCacheTask");
		execute();

	}
	
	public void rollback() throws InstallException
	{
		//nothing here...not implemented yet.

	}

	public void execute() throws InstallException
	{
		// JREHOME is read as a JVM system property, not an environment variable; the result is
		// JREHOME/bin/java.
		File javaExe = new File(System.getProperty("JREHOME"),"bin");
		javaExe = new File(javaExe, "java"); 
		String jreLoc = javaExe.getAbsolutePath();
	  
		if( !new File(this.getJar()).exists() ) {
	  	log.debug(this.getEnBundle().messageString("ClearVJRCache.NoJar", this.getJar()));
	  	return;
	  }
		
	  List<String> command = new ArrayList<String>(Arrays.asList(jreLoc, "-cp", this.getJar(), CLEAR_VJR_CLASS, CLEAR_VJR_ARG));
		
		ProcessBuilder pb = new ProcessBuilder(command);
		// the child's output is discarded so it cannot block on a full pipe
		pb.redirectErrorStream(true);
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		log.debug("executing process with the following params:  " + command);
		Process process = null;
		try {      		
			process = pb.start();
			// The child gets no input; closing its stdin gives it end of stream at once.
			process.getOutputStream().close();
			process.waitFor();

			// This exception is passed through to the caller with the exit code text.
			if(process.exitValue() != 0){
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
															this,
															getBundle().messageString("ClearVJRCache.OperationFailedRC", process.exitValue()),
															getEnBundle().messageString("ClearVJRCache.OperationFailedRC", process.exitValue()),
															null);
			}

		} catch(InstallException e){
			throw e;
		} catch(Exception e){
			// Restores the interrupt flag so callers can still see that the thread was
			// interrupted.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
														this,
														getBundle().messageString("ClearVJRCache.OperationFailed"),
														getEnBundle().messageString("ClearVJRCache.OperationFailed", this.getJar()),
														e);
			
		} finally {
			if (process != null) {
				// Runs on every path, including the non-zero exit throw; after a normal exit
				// destroy has nothing left to stop.
				process.destroy();
			}
		}		
	}

	private String getJar() {
		return jar;
	}
	
	public String descriptionForLog() {
		Map<String, String> params = new HashMap<String, String>();
		return TaskHelper.getDescriptionForLog("ClearVJRCacheTask", params);
	}
	
	/**
	 * Set the value of the path for the jar to be executed.
	 * @param jar Jar to be set.
	 */
	public void setJar(String jar) {
		this.jar = jar;
	}
}
