package com.ralnoro.tools.install;

import com.installshield.product.ProductBuilderSupport;
import com.installshield.util.FileUtils;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.RunnableWizardBeanState;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/*
Returns Java Location - location to Java executable that matches JRE.
*/

public class JRESearcher extends AsynchronousWizardAction{
	private String[] searchDirectories = new String[0];
	private String file = "";
	private String description = "";
	private boolean recursiveSearch;
	private String JRE = "";
	private String absoluteFile = "";
	private String fullPathToJava = "";
	private Map dirList;

	public void execute(WizardBeanEvent evt){
		RunnableWizardBeanState state = getState();
		state.setStatusDescription(resolveString(description));
		state.setPercentComplete(0);
		int i;

		// A new map per run, so a directory seen in an earlier execute is searched again.
		dirList = new HashMap();
		absoluteFile = "";
	
		// Get user name, user home
		String uName = System.getProperty("user.name");
		String uHome = System.getProperty("user.home");
		logEvent(this, "dbg", "user.name is " + uName);
		logEvent(this, "dbg", "user.home is " + uHome);

		for(i = 0; i < searchDirectories.length; i++){
			String dir = resolveString(searchDirectories[i]);
			// When running as root, the search of the home directory is not recursive, and
			// recursiveSearch stays false for every later directory too, since the flag is never
			// set back.
			if(uName.equals("root") && (dir.equals(uHome))){
				this.setRecursiveSearch(false);
			}
			this.setAbsolutePath(dir,resolveString(file), recursiveSearch);
			if(absoluteFile.equals("")){
				continue;
			}
			else{
				logEvent(this, "dbg", "Java to verify: " + absoluteFile);
			}
			// Verify it only if it is not a directory.
			try{
				FileService fs = (FileService)getService("fileService");
				if(!fs.isDirectory(absoluteFile)){
					logEvent(this, "dbg", "This is not a directory: " + absoluteFile);
					// The first version match stops the search and leaves absoluteFile set; a miss
					// clears it and the loop goes on.
					if(verifyJREVersion(resolveString(JRE))){
						break;
					}
				}
				else{
					absoluteFile = "";
				}
			} catch(ServiceException s){
				if(verifyJREVersion(resolveString(JRE))){
					break;
				}
			}
		}

		if(!state.isCanceled()){
			state.setPercentComplete(100);
		}
	}

	/**
	 * Depth-first search for fileString under dir. It sets absoluteFile when the file is found,
	 * and canonical paths kept in dirList stop links from looping back.
	 */
	private void setAbsolutePath(String dir, String fileString,boolean recursive){
		// Now check if it's in this directory
		String file = "";
		File f = new File(dir);
		//Get canonical path
		try{
			file = f.getCanonicalPath();
		} catch(IOException ioe){
			return;
		}
		// Already been here, don't go again.
		if(dirList.containsKey(file))
			return;
		// Add to list of searched things.
		dirList.put(file, null);

		try{
			FileService fs = (FileService)getService("fileService");
			// Is it this file?
			String checkThis = FileUtils.appendSeparator(file) + fileString;
			logEvent(this,"dbg","Checking File: " + checkThis);
			if(fs.fileExists(checkThis)){
				absoluteFile = checkThis;
				logEvent(this,"dbg","Found File: " + absoluteFile);
			}
			else{
				// Get out if recursive is false
				if(!recursive){
					return;
				}	
				// Check if it is a directory, if recursive is set to true. If it isn't, get out.	
				if(!fs.isDirectory(file)){
					return;
				}
				else{
					// Get directory list
					String[] dirs = fs.getDirectoryList(file,FileService.DIRECTORIES);
					for(int i = 0; i < dirs.length; i++){
						// Search each entry of the directory list and verify any file found.
						setAbsolutePath(FileUtils.appendSeparator(file) + dirs[i],fileString,recursive);
						// absoluteFile is cleared again by a failed verify, so a non-empty value
						// here means a new hit from the call just made.
						if(!absoluteFile.equals("")){
							if(verifyJREVersion(resolveString(JRE))){
								return;
							}
						}
						else{
							// Still not found, keep looking.
							continue;
						}
					}
				}
			}
		} catch(ServiceException se){
			logEvent(this, "err", "Could not instantiate FileService");
			return;
		}
	}

	/**
	 * Runs absoluteFile with -version and takes the text between the first pair of quotes on a
	 * line that starts with "java version". It compares that text to JRE ignoring case, and on a
	 * miss it moves absoluteFile into fullPathToJava and clears it.
	 */
	private boolean verifyJREVersion(String JRE){
		String FoundJRE = "";
		String[] command = null;
		String scriptName = "";
		File script = null;

		// Create a script file if this is AIX.
		if(System.getProperty("os.name").equalsIgnoreCase("AIX")){
			try{
				logEvent(this,"dbg","Creating script");
				script = File.createTempFile(".sascheckjava-", "", new File(System.getProperty("java.io.tmpdir")));
				scriptName = script.getAbsolutePath();
				logEvent(this,"dbg","Script file - " + scriptName);
				PrintStream out = new PrintStream(new FileOutputStream(script));
				out.println("#!/bin/sh");
				out.println("if [ $LDR_CNTRL ]; then ");
				out.println("  export LDR_CNTRL= ");
				out.println("fi");
				out.println("\"" + absoluteFile + "\" -version");
				out.close();
				out = null;
	
				logEvent(this,"dbg","Making script executable");	
				Process makeItExec = Runtime.getRuntime().exec("chmod 755 " + scriptName);
				makeItExec.waitFor();
				makeItExec = null;
	
				command = new String[] {"/bin/sh", "-c", scriptName};
			} catch(IOException ioe){
				logEvent(this,"dbg","Could not exec() script to find java");
				return false;
			} catch(InterruptedException ie){
				logEvent(this,"dbg","Could not exec() script to find java");
				return false;
			}
		}
		else{
			// It's not AIX - just exec java -version
			command = new String[] {absoluteFile, "-version"};
		}

		//Check to see if we have the right JRE version.
		try{
			logEvent(this,"dbg","Executing: " + String.join(" ", command));
			// Exec the thing.
			Process p = Runtime.getRuntime().exec(command);
                	InputStream pout = p.getInputStream();
                	InputStream perr = p.getErrorStream();

			int c = 0;

                	// read from output buffer and only print out it's java version #
			while(c == 0){
				try{
					p.exitValue();
					c = 1;
				} catch(java.lang.IllegalThreadStateException ite){
					// Do nothing
				}

				int avail = pout.available();
                    	    	if(avail > 0){
                                	byte[] buf = new byte[avail];
                                	pout.read(buf);
                                	String str = new String(buf);
                                	// A chunk is parsed only if it starts with the version line.
                                	// Text split across reads, or with a quote missing, gives no
                                	// match.
                                	if(str.startsWith("java version")){
                                        	int start = str.indexOf("\"");
                                        	int end = str.indexOf("\"", start+1);
                                        	if(end > start){
                                        		FoundJRE = str.substring(start+1, end);
                                        	}
                                	}
                                	System.out.flush();
                    		}
				// read from error
	                    	avail = perr.available();
                    		if (avail > 0) {
                                	byte[] buf = new byte[avail];
                                	perr.read(buf);
                                	String str = new String(buf);
                                	// Java usually writes its -version text to stderr, so this
                                	// branch is the one that most often matches.
                                	if(str.startsWith("java version")){
                                        	int start = str.indexOf("\"");
                                        	int end = str.indexOf("\"", start+1);
                                        	if(end > start){
                                        		FoundJRE = str.substring(start+1, end);
                                        	}
                                	}
                                	System.err.flush();
                    		}
				try{
					Thread.sleep(10);
				} catch(InterruptedException ie){
					// Do nothing
				}
			}
			pout.close();
			perr.close();
			p.getOutputStream().close();
		} catch(IOException ioe){
			logEvent(this, "err", "Could not exec() java");
			if(script != null){
				script.delete();
			}
			return false;
		}

		logEvent(this,"dbg","Deleting script file");
		// The script is removed here, or in the catch above when running it throws an
		// IOException.
		if((script != null) && (script.exists())){
			script.delete();
		}
		script = null;
			
		logEvent(this,"dbg","Version is: " + FoundJRE);
		// Needs an exact string match, so "1.4.2_05" does not match a JRE value of "1.4.2".
		if(!FoundJRE.equalsIgnoreCase(JRE)){
			logEvent(this, "dbg", "No match.");
			logEvent(this, "dbg", "absoluteFile is: " + absoluteFile);
			fullPathToJava = absoluteFile;
			logEvent(this, "dbg", "fullPathToJava is: " + fullPathToJava);
			absoluteFile = "";
			return false;
		}
		else{
			return true;
		}
	}

	public void build(ProductBuilderSupport support){
		support.putRequiredService("fileService");
	}

	public String getFile(){
		return this.file;
	}
	public void setFile(String file){
		this.file = file;
	}
	public String getAbsoluteFile(){
		return this.absoluteFile;
	}
	public void setAbsoluteFile(String file){
		this.absoluteFile = file;
	}
	public String getFullPathToJava(){
		return this.fullPathToJava;
	}
	public void setFullPathToJava(String file){
		this.fullPathToJava = file;
	}
	public String[] getSearchDirectories(){
		return this.searchDirectories;
	}
	public void setSearchDirectories(String[] dirs){
		this.searchDirectories = dirs;
	}
	public boolean getRecursiveSearch(){
		return this.recursiveSearch;
	}
	public void setRecursiveSearch(boolean rec){
		this.recursiveSearch = rec;
	}
	public String getJRE(){
		return this.JRE;
	}
	public void setJRE(String ver){
		this.JRE = ver;
	}
	public String getDescription(){
		return this.description;
	}
	public void setDescription(String desc){
		this.description = desc;
	}
}
