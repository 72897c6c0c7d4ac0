/*
 * Collects compiled-macro directories during installation and, once installation is complete, runs
 * a bundled SAS program over each of them. execute resolves the paths from the task data and
 * stores them in a static map keyed by the controller's 12ByteCode property. The first time that
 * map gains an entry, the task queues itself for post processing under the postInstall method.
 * Each change to the map is written to concatenateCmacro.ser in the sdw.log.path directory so that
 * preExecute can restore it when a chain resumes. postInstall extracts the SAS program and runs
 * one batch SAS process per path, counting the paths that fail.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.install.gen.ConcatenateCmacros;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConcatenateCmacrosTask extends InstallationTask {

	private static final int LIBNAME_LENGTH_MAX = 8;
	private static final String TASK_NAME = "ConcatenateCmacros";
	private static final String CMACROS_LOG = "cmacros.log";
	/**
	 * Shared by every instance, so one postInstall call covers all products; each key maps to that
	 * product's resolved paths.
	 */
	private static Map<String, List<File>> cmacroPaths = new HashMap<String, List<File>>();
	
	//Config file will be used in SAS program for cmacro concatenation
	private static final String CONFIG_FILE_NAME = "sasv9.cfg";

	@Override
	public void preExecute() {
		log.info("Compiled macros will be concatenated once installation is complete.");
		//restore the paths saved by a previous run when resuming
		try {
			// Must run before execute, because the map restored here decides whether execute
			// queues postInstall again.
			unserializeCmacros();
		} catch (Exception e1) {
			log.warn("An error occurred while unserializing concatenateCmacro.ser file");
		}
	}

	@Override
	public void execute() {
		List<File> paths = getCmacroPaths();
		if (paths.size() > 0) {
			// Only the first product to add paths queues postInstall, since one call walks the
			// whole map; a non-empty map restored in preExecute also skips this.
			if (cmacroPaths.size() == 0) {
				//save the task so it can be called during post processing
				String key = getController().getAltSku().concat(this.getClass().getName());
				getController().getPostProcessingTasks().put(key, 
						new ProcessingTaskInfo(true, this.getClass().getName(), "postInstall"));
				getController().getPostProcessingQueue().add(
						new ProcessingTask(this, this.getClass(), "postInstall"));
			}
			// A second execute with the same 12ByteCode replaces that product's earlier list.
			cmacroPaths.put(getController().getProperty("12ByteCode"), paths);
			//serialize HashMap to concatenateCmacro.ser file
			try {
				// A failure here is only logged, so a later resume would not see these paths.
				serializeCmacros();
			} catch (Exception e) {
				log.warn("An error occurred while serializing concatenateCmacro.ser file");
			}
		}
		else
			log.info("No compiled macro paths were specified.");
	}

	@Override
	public void postExecute() {
		// nothing to do
	}

	@Override
	public void retry() {
		// nothing to do
	}

	@Override
	public void rollback() {
		// nothing to do
	}

	/* Called by name during post processing; returns the number of failed paths */
	public int postInstall() {
		// A set, so a path that fails for two products counts once in the returned total.
		Set<File> failedPaths = new HashSet<File>();
		if (cmacroPaths.size() > 0) {
			log.info("Starting extraction of compiled macro concatenator");
			File concatenator = null;
			try {
				concatenator = extractConcatenator();
			} catch (IOException e2) {
				log.error("Can't extract cmacro concatenator program", e2);
			}
			// If extraction failed, nothing runs and 0 is returned.
			if (concatenator != null) {
				for (String product : cmacroPaths.keySet()) {
					List<File> paths = cmacroPaths.get(product);
					log.info("Starting concatenation of cmacros for " + product);
					for (File path : paths) {
						try {
							postInstallExecute(concatenator, product, path);
						} catch (InstallException e) {
							// Cmacro catenation failures are not fatal.
							log.error("Concatenation of cmacros in " + path + " failed: " + e.getMessage());
							failedPaths.add(path);
						}
					}
				}
			}
		}
		return failedPaths.size();
	}

	private void postInstallExecute(File cmacroConcatenator, String product, File path) {	
		assert (product != null) : "getProperty(TWELVE_BYTE_CODE) can't realistically return null";

		ProcessBuilder pb = null;
		// On any other platform nothing runs and the path is not counted as failed.
		if (TaskHelper.isUnix() || TaskHelper.isWindows()) {
			String cfgFilePath = getController().getProperty("ProductHome");
			if (TaskHelper.isWindows()) {
				// On Windows the config file is read from ProductHome\nls\en rather than
				// ProductHome itself.
				cfgFilePath = Utils.joinPath(cfgFilePath, "nls\\en");
			}
			String cfgFileName = Utils.joinPath(cfgFilePath, CONFIG_FILE_NAME);
				
			log.info("ConcatenateCmacrosTask - cfgFileName is " + cfgFileName);
			List<String> batchArgs = getSASBatchArgs(cmacroConcatenator, CMACROS_LOG);
			// The library name is the product code cut to 8 characters, e.g. "ABCDEFGHIJKL"
			// becomes "ABCDEFGH"; shorter codes are kept whole.
			String libname = product.substring(0, Math.min(product.length(),
					LIBNAME_LENGTH_MAX));
			batchArgs.add("-config");
			batchArgs.add(cfgFileName);
			batchArgs.add("-debug");
			batchArgs.add("NOMSASHELP");
			batchArgs.add("-sysparm");
			// The SAS program receives libname, path and SASHELP path as one comma-separated
			// sysparm string, e.g. "ABCDEFGH,<path>,<sashelp>".
			batchArgs.add(libname + "," + path + "," + getSASHelp().getPath());
			pb = new ProcessBuilder(batchArgs);
			// Execute process..
			int rc = 0;
			try {
				rc = executeProcess(pb, log);
			} catch (Exception e) {
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString(
						"InstallationTask.OperationFailedEx", pb.command()), getEnBundle().messageString(
						"InstallationTask.OperationFailedEx", pb.command()), e);
			}
			// Launch failures are wrapped above as InstallException, which postInstall catches per
			// path; the exit code and cmacros.log go to processSASOutput.
			processSASOutput(rc, getSASLog(CMACROS_LOG));
		}
	}

	public File extractConcatenator() throws IOException {
		String packageName = "com/ralnoro/tools/installs/it/tasks/";
		String programName = "ConcatenateCmacros.sas";
		File program = new File(getInstallMisc(), "ConcatenateCmacros.sas");
		// Copies the bundled script from the classpath into the install misc directory so SAS can
		// run it from a file.
		TaskHelper.getResourceFile(getClass(), packageName + programName, program);
		return program;
	}
	
	private List<File> getCmacroPaths() {
		List<File> paths = new ArrayList<File>();
		for (String path : ((ConcatenateCmacros) getData()).getPaths().getPath())
			paths.add(new File(Utils.fixPathSlashes(resolveProperty(path))));
		return paths;
	}

	/**
	 * This method returns a string that describes the main function this task performs.
	 * 
	 * @return string that user can log so that the user knows what this function is performing.
	 */
	public String descriptionForLog() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("12ByteCode", getController().getProperty("12ByteCode"));
		return TaskHelper.getDescriptionForLog(TASK_NAME, params);
	}
	
	/**
	 * get the task name
	 * 
	 * @return task name
	 */
	public static String getTaskName() {
		return TASK_NAME;
	}
	
	//read the serialized cmacroPaths from .ser file
	@SuppressWarnings("unchecked")
	private void unserializeCmacros() throws IOException, ClassNotFoundException{
		// Reads only on resume; a missing or unreadable file throws, and preExecute logs it and
		// keeps the current map.
		if("TRUE".equals(Controller.installProperties.getProperty("sdw.resume.chain"))){
	    	FileInputStream fileInput = new FileInputStream(
	    			Utils.joinPath(Controller.installProperties.getProperty("sdw.log.path"), "concatenateCmacro.ser"));
	    	try {
	    		ObjectInputStream in = new ObjectInputStream(fileInput);
	    		// Replaces the whole static map, including entries added before this call.
	    		cmacroPaths = (Map<String, List<File>>)in.readObject();
	    		in.close();
	    	} finally {
	    		fileInput.close();
	    	}
	    }
	}
	
	//serialize the cmacroPaths to .ser file
	private void serializeCmacros() throws IOException{
    	// Rewrites the file each time with the full map across all products.
    	FileOutputStream fileOutput = new FileOutputStream(
    			Utils.joinPath(Controller.installProperties.getProperty("sdw.log.path"), "concatenateCmacro.ser"));
    	try {
    		ObjectOutputStream out = new ObjectOutputStream(fileOutput);
    		out.writeObject(cmacroPaths);
    		out.close();
    	} finally {
    		fileOutput.close();
    	}
	}
}
