/*
 * Builds a self-extracting bundle for one Command. execute checks that the platform is defined;
 * buildSFX then zips every file under the source directory into <target>/<name>_<platform>.zip,
 * placing each entry under the real destination directory. It stores an autorun line naming the
 * launch script as the zip comment, then runs a script from the data directory that turns the zip
 * into the final file using the platform's stub and extension. The file list lives in _entry,
 * which buildSFX fills before generatePackage reads it.
 */
package com.ralnoro.tools.installs.builder.sfx;

import com.ralnoro.tools.installs.resource.InputStreamConsumer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class SFXBuilder {
	private Command command;
	/**
	 * Paths of the files to archive; generatePackage cuts each one after the source directory
	 * string, so every path must contain that string.
	 */
	private List<String> _entry = new ArrayList<String>();
	static Logger logger = Logger.getLogger(SFXBuilder.class);
	private String _bundleName="";
	private static String EOL = System.getProperty("line.separator");
	
	public SFXBuilder(){
		
	}
	
	public SFXBuilder(Command c){
		command = c;
	}
	

	/**
	 * Writes each regular file in _entry to the zip and returns the total bytes written, or -1 on
	 * the first error; directories and missing paths are skipped. Each entry name is the part of
	 * the path after relativePath, with any leading separator dropped and backslashes turned into
	 * slashes, prefixed by realDestDir and "/".
	 */
	private long generatePackage(ZipOutputStream out, String relativePath, String realDestDir){
		byte[] buf = new byte[4096];
		long size=0;
		int len;
		try {
			logger.info("generatePackage() - loading " + _entry.size() + " entries......");
		    for(int i=0; i < _entry.size(); i++) {
		    	 String relative = _entry.get(i);
	
		    	File f = new File(relative);
		    	if (f.isFile()){
			    	FileInputStream in = new FileInputStream(relative);
	
			    	// cannot use the absolute path with the zip format it seems to be problematic.
			    	// a relaive path is required.
			    	relative = relative.substring(relative.indexOf(relativePath) +  relativePath.length(),relative.length());
			    	if (relative.startsWith(File.separator)){
			    		relative = relative.substring(1,relative.length());
			    	}
			    	relative = relative.replaceAll("\\\\", "/");
			    	// A null realDestDir throws here; the exception is caught below, so the method
			    	// returns -1.
			    	String unixRealDestDir = realDestDir.replaceAll("\\\\", "/");
	
			    	ZipEntry thisZipEntry = new ZipEntry(unixRealDestDir + "/" + relative);
			    	out.putNextEntry(thisZipEntry);
	
			    	// shell scripts are stored as executable
			    	if (relative.endsWith(".sh")){
			    		// Octal 0755 gives the owner read, write and execute, and everyone else
			    		// read and execute.
			    		thisZipEntry.setUnixMode(0755);
			    	}
	
			    	while ((len = in.read(buf)) > 0) {
		    	           out.write(buf, 0, len);
	    	           size+=len;
			    	}
			    	out.closeEntry();
			    	in.close();
		    	}
		    }  
		    return size;
		} catch (Exception e){
			e.printStackTrace();
			logger.error("generatePackage() - failed due to " + e.getMessage());
			return -1;
		}
	}	
	
	
	
	/**
	 * Builds the zip comment "$AUTORUN$> <realDestDir><sep><executeScript>", with slashes for
	 * platform names that do not start with "w" and backslashes for names that do. For example,
	 * realDestDir "opt/app", script "run.sh" and platform "linux" give "$AUTORUN$>
	 * opt/app/run.sh".
	 */
	private String getLauncherCommand(Command command, String launchCodePath){
		
		String launchLocation = null;
		String launcherString = null;
		
		String launchCode = command.getExecuteScript();
		File f = new File(launchCode);
		
		if (!command.getPlatform().startsWith("w")){
			launchLocation = command.getRealDestDir() + "/" + launchCode;
			launchLocation = launchLocation.replace("\\", "/");
		} else {
			launchLocation = command.getRealDestDir() + "\\" + launchCode;
			launchLocation = launchLocation.replace("/", "\\");			
		}
		
		launcherString = "$AUTORUN$> " +  launchLocation; 
		
		logger.info("getLauncherCommand() - launcher string = "+ launcherString);

		return launcherString;

		
	}

	/**
	 * Copies the execute script into the source directory under its own file name unless a file of
	 * that name is already there, which puts it in the tree that buildSFX archives; failures are
	 * only logged.
	 */
	private void getLauncher(Command command){
		
		String launchCode = command.getExecuteScript();
		File f = new File(launchCode);
		if (f.exists()){
			try {
				File check = new File(command.getSourceDirectory() + File.separator + f.getName());
				if (!check.exists()){
					Util.copyFile(f, new File(command.getSourceDirectory() + File.separator + f.getName()));
				} else {
					logger.info("BundleBuilder - launcher script was found in source directory. Using the existing one.");
				}
				
			} catch (IOException e) {
				logger.error("BundleBuilder - failed to copy launch script " + launchCode +  " reason - " + e.getMessage());
						
				e.printStackTrace();
			}
		} else {
			logger.error("BundleBuilder -  could not find launcher specified by " + launchCode);
		}

	}
	
	/**
	 * Returns the space-separated command "sh -x <data>/sfx_command <data> <data>/<sfx>
	 * <filename>.zip <filename><extension> ". For example, data "d", sfx "stub", filename
	 * "out/app_linux" and extension ".bin" give "sh -x d/sfx_command d d/stub out/app_linux.zip
	 * out/app_linux.bin ".
	 */
	private String getExtractionCommand(String data_dir, String platform, String filename){
		logger.info("BundleBuilder.getExtractionCommand() for platform = " + platform);
		// this will return the delimited string for the extraction command.
		String sfx = Controller.getSFX(platform);
		String extension = Controller.getSFXExtension(platform);

		String sfxCommandFilePath = data_dir;
		// UNIX/LINUX platform.
		if ("".equals(sfxCommandFilePath) ){
			logger.error("getExtractionCommand() - unable to find the sfx_command script to run - defaulting to 'data'");
			sfxCommandFilePath = data_dir;
		}
		
		String extractionString 	  = 
			"sh -x " +
			sfxCommandFilePath + File.separator  + 			
			"sfx_command" +
			" " + 
			data_dir +
			" " +
			sfxCommandFilePath + File.separator + 
			sfx +
			" " +
			filename +
			".zip" +
			" " +
			filename + extension +
			" ";


		logger.info("BundleBuilder :extraction string = " + extractionString);
		
		return extractionString;
		
	}

	/**
	 * Passes the same five values as the Unix form, but runs sfx_win_command.bat directly, wraps
	 * each value in double quotes and leaves no trailing space.
	 */
	private String getWinOSExtractionCommand(String data_dir, String platform, String filename){
		
		// this will return the delimited string for the extraction command.
		String sfx = Controller.getSFX(platform);
		String extension = Controller.getSFXExtension(platform);

		String sfxCommandFilePath = data_dir;
		if ("".equals(sfxCommandFilePath) ){
			logger.error("getWinOSExtractionCommand() - unable to find the sfx_command script to run - defaulting to 'data'");
			sfxCommandFilePath = data_dir;
		}
		
		String extractionString = 
			"\"" +sfxCommandFilePath + File.separator  + "sfx_win_command.bat" + "\" " +
			"\"" +data_dir +	"\" " + 
			"\"" +sfxCommandFilePath + File.separator + sfx +	"\" " +
			"\"" +filename + ".zip\" " +
			"\"" +filename + extension +"\"";

		logger.info("BundleBuilder :Windows OS extraction string = " + extractionString);
		
		return extractionString;
		
	}
	
	/**
	 * Runs <data>/make.sh with the data, source and target directories, the name, the platform and
	 * the file name of the execute script as arguments. It logs the script's standard output at
	 * debug level and returns its exit code, or -1 if starting or waiting fails.
	 */
	public int buildForUnix(Command command){
		int success = -1;
		String repositoryLocation = command.getSourceDirectory();
		
		// create the archive for the sfx package for the platform
		// create the zipped object.
		// the zipped object is a collection of files contained in the sfx archive.
		String script = new File(command.getDataDirectory() + File.separator + "make.sh").getAbsolutePath();
		String executeScript = new File(command.getExecuteScript()).getName();
		String archiveCmd = script + " " + 
							command.getDataDirectory() + " " + 
							repositoryLocation + " " + 
							command.getTargetDirectory() + " " +  
							command.getName() + " " + 
							command.getPlatform() + " " + 
							executeScript;
		
		logger.debug("buildForUnix() - exec " + archiveCmd);

		Runtime rt = java.lang.Runtime.getRuntime();

		try {
            //process to build
        	 Process proc = rt.exec(archiveCmd);
            
             BufferedReader input 
             = new BufferedReader(new InputStreamReader(proc.getInputStream()));

             String line;
             // Reading standard output to its end before waitFor keeps the child from blocking on
             // a full output pipe.
             while ((line = input.readLine()) != null) {
                 logger.debug("buildForUnix() - line: " + line);
             }
             input.close();

             logger.info("Waiting for process to signal done.");
             int rc = proc.waitFor();
             logger.info("execution complete with exit value " + rc);
             return proc.exitValue();

		} catch(Exception e){
			logger.error(e);
			success = -1;
			return success;
		}
	}

	/**
	 * The zip is named <target>/<name>_<platform>.zip. The return value is the byte count from
	 * generatePackage, or 0 when a later step fails. A -1 from generatePackage is returned at
	 * once, without making the self-extracting file.
	 */
	public long buildSFX(Command command) throws IOException{
		String outFilename = null;
		long success = 0;
		ZipOutputStream outputStream = null;
		String relativePath = null;
		String realDestDir = null;
		_entry = Util.loadDirectoryListIgnoreRoot(new File(command.getSourceDirectory()));
		String data_dir = command.getDataDirectory();
		String platform = command.getPlatform();

		// entries are currently passed through without any platform filtering
		List<String> filteredEntries = new ArrayList<String>();
		
		for ( String entry : _entry){
			filteredEntries.add(entry);
		}
		_entry = filteredEntries;

		if (outputStream == null ){
			// set the output filename.
			outFilename = command.getTargetDirectory();
			// mkdirs has no effect when the target already exists; the zip path is then
			// target/name_platform.zip, e.g. "out/app_linux.zip".
			new File(outFilename).mkdirs();

			outFilename = outFilename + File.separator + command.getName() + "_" + platform;
			outputStream = new ZipOutputStream(new FileOutputStream(outFilename + ".zip"));
		} 

		_bundleName = command.getName();
		logger.info("buildSFX() - Bundle name = " + _bundleName) ;		

		relativePath = command.getSourceDirectory();
		realDestDir=command.getRealDestDir();

		// success starts at 0, so it equals the byte count; a -1 closes the partial zip and is
		// returned, and run turns it into exit status 1.
		success += generatePackage(outputStream, relativePath, realDestDir);
		if (success < 0) {
			outputStream.close();
			return success;
		}

		try {
			logger.info("buildSFX() - Adding the launcher codes now for " + outFilename);
			// The comment must be set before close, because it is written with the end record when
			// the archive is finished.
			outputStream.setComment(getLauncherCommand(command, platform));
			outputStream.close();
			logger.info("buildSFX() - running the archive command for " + platform);
			String os = System.getProperty("os.name" );

			String execString;
			// The choice follows the host OS name, not the target platform, so a Windows host runs
			// the batch script for every platform.
			if (os.contains("Windows")){
				execString = getWinOSExtractionCommand(data_dir, platform, outFilename);
				;
			} else {
				execString = getExtractionCommand(data_dir, platform, outFilename);
			}
			
			logger.debug("buildSFX() - running command :" + execString);
			Runtime rt = java.lang.Runtime.getRuntime();
	    	Process proc = rt.exec(execString);
	    	// both streams are drained, so the trace of sh -x cannot fill a pipe and block the command
	    	new InputStreamConsumer(proc.getInputStream(), Writer.nullWriter()).start();
	    	new InputStreamConsumer(proc.getErrorStream(), Writer.nullWriter()).start();
	    	try {
	    	    // A nonzero exit from the extraction script discards the byte count and returns 0,
	    	    // so the run counts as failed.
	    	    if (proc.waitFor() != 0) {
	    	    	logger.error("buildSFX() - the archive command failed with exit code " + proc.exitValue());
	    	    	success = 0;
	    	    }
	    	} catch ( InterruptedException e ) {
	    		logger.error(e);
	    		success = 0;
	    	}
	
		}  catch (Exception e){
			e.printStackTrace();
			logger.error("buildSFX() - bundling failed to to exception " + e.getMessage() );
			success=0;
		}
		return success;
	}

	/**
	 * Builds only when the platform is an exact key in the controller's map; otherwise it logs and
	 * returns 0. Both branches of the "w" check call buildSFX in the same way, and an IOException
	 * from it also leaves 0. The elapsed time is logged in milliseconds either way.
	 */
	public Long execute() {
		// start time
		long start = System.currentTimeMillis();
		long success = 0;
		
		if (Controller.getPlatform(command.getPlatform()) != null){
		// build the self executing preference.
			if (command.getPlatform().startsWith("w")) {
				try {
					success = buildSFX(command);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					success = buildSFX(command);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			logger.error("Unable to find the platform " + command.getPlatform() + " - no bundling performed");
		}
		// end time
		logger.info("Finishing " + command.getName() + " :elapsed time: " + (System.currentTimeMillis() - start) );
		return new Long(success);

	}
}
