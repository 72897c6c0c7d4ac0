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
		// Uses the JREHOME system property, not the controller, to locate bin/java.
		File javaExe = new File(System.getProperty("JREHOME"),"bin");
		javaExe = new File(javaExe, "java"); 
		String jreLoc = javaExe.getAbsolutePath();
	  
		// A missing jar is logged and skipped, not thrown, so the install continues.
		if( !new File(this.getJar()).exists() ) {
	  	log.debug(this.getEnBundle().messageString("ClearVJRCache.NoJar", this.getJar()));
	  	return;
	  }
		
	  List<String> command = new ArrayList<String>(Arrays.asList(jreLoc, "-cp", this.getJar(), CLEAR_VJR_CLASS, CLEAR_VJR_ARG));
		
		ProcessBuilder pb = new ProcessBuilder(command);
		log.debug("executing process with the following params:  " + command);
		try {      		
			Process conf = pb.start();
			conf.waitFor();

			// This exception is caught by the handler below and replaced with a general failure,
			// so the exit code text does not reach the caller.
			if(conf.exitValue() != 0){
				throw new InstallException(1,
															this,
															getBundle().messageString("ClearVJRCache.OperationFailedRC", conf.exitValue()),
															getEnBundle().messageString("ClearVJRCache.OperationFailedRC", conf.exitValue()),
															null);
			}

		} catch(Exception e){
			throw new InstallException(1,
														this,
														getBundle().messageString("ClearVJRCache.OperationFailed"),
														getEnBundle().messageString("ClearVJRCache.OperationFailed", this.getJar()),
														null);
			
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
	protected void setJar(String jar) {
		this.jar = jar;
	}
}
