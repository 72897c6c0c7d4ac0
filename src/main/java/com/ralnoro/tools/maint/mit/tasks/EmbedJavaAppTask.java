/*
 * Runs a configured main class from a jar in a child JVM, passing an argument string split like a
 * command line, and turns a non-zero exit or launch failure into an unrecoverable
 * InstallException. The java path comes from the controller's JAVAEXE property, while the jar,
 * main class and arguments are set through the setters before execute. preExecute only logs what
 * will run, retry reruns execute, and rollback does nothing.
 */
package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.maint.mit.InstallException;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

/**
 * Performs a post (un)install action on the installed product.
 */
public class EmbedJavaAppTask extends InstallationTask
{
	
	/**
	 * Jar path, fully qualified main class and one argument string; protected, so subclasses may
	 * set them directly.
	 */
	protected String _jar;
	protected String _mainClass;
	protected String _args;
	
	public void postExecute() throws Exception
	{
		//nothing here...not implemented yet.
	}
	
	public void preExecute() throws Exception
	{
		// Builds one log entry from English messages; the jar and argument lines appear only when
		// those values are set.
		StringBuffer logMessage = new StringBuffer(getEnBundle().messageString("EmbedJavaAppTask.PreExecuteBegin", getMainClass()) + "\n");
		
		if(getJar() != null){
			logMessage.append(getEnBundle().messageString("EmbedJavaAppTask.PreExecuteMiddle", getJar()) + "\n");
		}
		if(getArgs() != null){
			logMessage.append(getEnBundle().messageString("EmbedJavaAppTask.PreExecuteEnd") + ":\n" + getArgs());
		}
		log.debug(logMessage.toString());
	}
	
	public void retry() throws InstallException
	{
		log.debug("Attempting to retry EmbedJavaAppTask for\n" + getJar() + "\nclass:  " + getMainClass() + "\nargs:  " + getArgs());
		execute();
	}
	
	public void rollback() throws InstallException
	{
		//nothing here...not implemented yet.
	}

	public void execute() throws InstallException
	{
		String javaLoc = getController().getProperty("JAVAEXE");
	 
	  // A missing jar is not an error: the task logs and returns without running anything.
	  if( !new File(this.getJar()).exists() ) {
	  	log.debug("requested jar file does not exist.  Skipping execution of " + this.getJar());
	  	return;
	  }
		
	  // split on whitespace outside of double quotes
	  Vector<String> args = new Vector<String>();
	  if (getArgs() != null) {
	  	// The lookahead accepts a space only if an even number of quotes follows it; for -a "x y"
	  	// -b this yields -a, "x y" and -b.
	  	args.addAll(Arrays.asList(getArgs().split("\\s+(?=(?:[^\"]*\"[^\"]*\")*(?![^\"]*\"))")));
	  }
	  
	  Vector<String> command = new Vector<String>(Arrays.asList(javaLoc, "-cp", this.getJar(), this.getMainClass()));
	  
	  for(String arg:args){
	  	// Only one leading and one trailing quote are removed, so "x y" becomes x y while inner
	  	// quotes stay; each token becomes one argument and is not reparsed by a shell.
	  	arg = arg.replaceFirst("^\"","");
	  	arg = arg.replaceFirst("\"$","");
	  	command.add(arg);
	  }
	
		
		ProcessBuilder pb = new ProcessBuilder(command);
		log.debug("exec-ing process with the following params:  " + command);
		Process process = null;
		try {      		
			// The child's merged output is discarded, so a chatty program cannot fill the pipe
			// and block this wait.
			pb.redirectErrorStream(true);
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			process = pb.start();
			process.waitFor();

			// Any non-zero exit counts as failure; the message names only the jar.
			if(process.exitValue() != 0){
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
															this,
															getBundle().messageString("EmbedJavaAppTask.JarOperationFailed", getJar()),
															getEnBundle().messageString("EmbedJavaAppTask.JarOperationFailed", getJar()),
															null);
			}

		} catch(Exception e){
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
					this,
					getBundle().messageString("EmbedJavaAppTask.JarOperationFailed", getJar()),
					getEnBundle().messageString("EmbedJavaAppTask.JarOperationFailed", getJar()),
					e);
		} finally {
			// Closes the child's stdin quietly and ends the process on every path; destroy after a
			// normal exit has no effect.
			if (process != null) {
				IOUtils.closeQuietly(process.getOutputStream());
				process.destroy();
			}
		}
	}

	 class ExitHandlingSecurityManager extends SecurityManager 
	 { 
	     public void checkExit(int status) {
	   	   	 throw new SecurityException(String.valueOf(status)); 
	     } 
	     public void checkPermission(Permission perm) {
	    	 //allow anything
	     }
	 }
	
	public String getJar() {
		return _jar;
	}
	public void setJar(String jar) {
		this._jar = jar;
	}
	public String getMainClass() {
		return _mainClass;
	}
	public void setMainClass(String mainClass) {
		this._mainClass = mainClass;
	}
	public String getArgs() {
		return _args;
	}
	public void setArgs(String args) {
		this._args = args;
	}
	
	public String descriptionForLog() {
		return "EmbedJavaAppTask:\n" +
						"\tjar:  " + getJar() + "\n" +
						"\tMainClass:  " + getMainClass() + "\n" +
						"\tArgs:  " + getArgs();
	}
}
