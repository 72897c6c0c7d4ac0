/*
 * Defers registration of the eguide and msofficeint executables until post-processing. Each
 * instance built outside undo mode queues the static runRegistrationAtEnd entry point under a key
 * made of the alternate SKU plus the class name. preExecute adds the current 12ByteCode property
 * to a list that all instances share. At the end of installation the last instance built walks
 * that list and runs each matching executable with /register. In undo mode, execute calls
 * rollback, which runs /unregister for the current 12ByteCode only.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * This custom task registers the eguide and msofficeint executables at the end of the installation
 * and unregisters them on rollback.
 */
public class RunRegistrationAtEndTask extends InstallationTask {

	/**
	 * Every constructor sets this, so it holds the last instance built; the static entry point
	 * delegates to it and needs at least one instance to exist first.
	 */
	private static RunRegistrationAtEndTask _runRegistrationAtEnd = null;
	// run Registration at the end
	private static ArrayList<String> _12bytesToRegister = new ArrayList<String>();
	
	public RunRegistrationAtEndTask() {
		_runRegistrationAtEnd = this;
		
		if(!isUndo() ) {
			// Instances for the same alternate SKU build the same key, while each of them still
			// appends a task to the queue.
			String key = Controller.defaultController().getAltSku().concat(getClass().getName());
			Controller.defaultController().getPostProcessingTasks().put(
					key,
			        new ProcessingTaskInfo(getClass().getName(), "runRegistrationAtEnd"));
			Controller.defaultController().getPostProcessingQueue().add(new ProcessingTask(getClass(), "runRegistrationAtEnd"));
		}
	}
	
	/* 
	 * Process with _12bytesToRegister at the end of installation.
	 */
	public static int runRegistrationAtEnd() throws Exception {
		// The constructor queues this method by its name string, so renaming it means changing
		// that string too.
		return _runRegistrationAtEnd.executeAtEnd();
	}

	@Override
	public String descriptionForLog() {
		return "Run Registration at the end";
	}

	public void preExecute() throws Exception {
		if (isUndo())
			return;
		
		notifySetup("Running Registration at the end");
		log.info("in RunRegistrationAtEnd preExecute");
		// This line is skipped in undo mode, so rollback never depends on this list; it reads the
		// 12ByteCode property directly.
		_12bytesToRegister.add(getController().getProperty("12ByteCode"));
	}
	
	public void execute() throws InstallException {
		if (isUndo()) {
			rollback();
			return;
		}

		log.info("Running Registration At End");
	}

	public int executeAtEnd() {
		log.info("POSTPROCESS: runRegistrationAtEndTask called");

		String pathToExe = "";
		String commandToExecute = "";
		// Entries are matched with contains. For example, a code of "eguide" runs two commands:
		// <eguideHome>\SEGuide.exe /register, then <eguideHome>\RegTasks.exe /register. An entry
		// containing both words takes only the eguide branch.
		for (int i = 0; i < _12bytesToRegister.size(); i++) {
			String twelvebyte = _12bytesToRegister.get(i);
			// eguide
			if (twelvebyte.contains("eguide")) {
				// register SEGuide.exe
				pathToExe = resolveProperty("${eguideHome}\\SEGuide.exe");
				commandToExecute = pathToExe.concat(" /register");
				log.info("POSTPROCESS: executing " + commandToExecute);
				TaskHelper.executeCommand(commandToExecute);
				// register RegTasks.exe
				pathToExe = resolveProperty("${eguideHome}\\RegTasks.exe");
				commandToExecute = pathToExe.concat(" /register");
				log.info("POSTPROCESS: executing " + commandToExecute);
				TaskHelper.executeCommand(commandToExecute);				
			}else if(twelvebyte.contains("msofficeint")) {
				// register RegTasks.exe
				pathToExe = resolveProperty("${msofficeintHome}\\RegTasks.exe");
				commandToExecute = pathToExe.concat(" /register");
				log.info("POSTPROCESS: executing " + commandToExecute);
				TaskHelper.executeCommand(commandToExecute);			
			}
		}
		
		
		log.info("POSTPROCESS: runRegistrationAtEndTask finished");
		
		// Always returns 0; the outcome of the executed commands does not affect it.
		return 0;
	}

	public void postExecute() throws Exception {
		log.debug("in RunRegistrationAtEnd postExecute");
	}

	public void retry() throws InstallException {
		log.debug("in RunRegistrationAtEnd retry");
	}

	public void rollback() throws InstallException {
		log.debug("in RunRegistrationAtEnd rollback");

		String pathToExe = "";
		String commandToExecute = "";
		
		// eguide
		if (getController().getProperty("12ByteCode").equalsIgnoreCase("eguide")) {
			// un-register RegTasks.exe
			pathToExe = resolveProperty("${eguideHome}\\RegTasks.exe");
			File aFile = new File(pathToExe);
			if (aFile.exists()) {
				commandToExecute = pathToExe.concat(" /unregister");
				TaskHelper.executeCommand(commandToExecute);
				log.info("POSTPROCESS: executing " + commandToExecute);
			}
			// un-register SEGuide.exe
			pathToExe = resolveProperty("${eguideHome}\\SEGuide.exe");
			aFile = new File(pathToExe);
			if (aFile.exists()) {
				commandToExecute = pathToExe.concat(" /unregister");
				TaskHelper.executeCommand(commandToExecute);				
				log.info("POSTPROCESS: executing " + commandToExecute);
			}
		}
		
		if (getController().getProperty("12ByteCode").equalsIgnoreCase("msofficeint")) {
			// un-register RegTasks.exe
			pathToExe = resolveProperty("${msofficeintHome}\\RegTasks.exe");
			File aFile = new File(pathToExe);
			if (aFile.exists()) {
				commandToExecute = pathToExe.concat(" /unregister");
				TaskHelper.executeCommand(commandToExecute);
				log.info("POSTPROCESS: executing " + commandToExecute);
			}
		}
		
	}

	@Override
	public UninstallTarget getUninstallTarget() {
		return UninstallTarget.PREINSTALL;
	}
	
	
}
