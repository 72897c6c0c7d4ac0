/*
 * Runs an external registration tool once per listed file, registering each when the task runs
 * forward and unregistering when it runs as undo. Entries arrive through install notifications:
 * Checked setup events for files flagged to register are copied by saveEntry into the task's
 * BatchRegistration data, which execute later walks. Beginning-action events during progress and
 * rollback unregister an existing flagged file. getExecCommand builds each command, registerAction
 * starts it in ProductHome, and a nonzero exit aborts a registration but only warns on an
 * unregistration.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.NotificationHandler;
import com.ralnoro.tools.installs.it.listener.InstallationProgressListener;
import com.ralnoro.tools.installs.it.listener.InstallationSetupListener;
import com.ralnoro.tools.installs.it.listener.RollbackProgressListener;
import com.ralnoro.tools.installs.it.schema.install.BatchRegistration;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.schema.metadata.gen.EntryType;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class BatchRegistrationTask extends InstallationTask implements
		InstallationProgressListener, RollbackProgressListener,
		InstallationSetupListener {
	public final static String REGISTER = "register";
	public final static String UNREGISTER = "unregister";
	
	private final static String EXE = ".exe";
	// files already unregistered, skipped on later unregister calls
	private static Set<String> _unregisteredFiles= new HashSet<String>();

	/**
	 * Subscribes this instance to the default NotificationHandler for progress, rollback and setup
	 * events, so building the task is enough to start collecting entries before execute runs.
	 */
	public BatchRegistrationTask() {
		NotificationHandler.defaultHandler().addProgressListener(this);
		NotificationHandler.defaultHandler().addRollbackProgressListener(this);
		NotificationHandler.defaultHandler().addSetupListener(this);
	}
	

	@Override
	public void preExecute() {
		notifySetup("Registering relevant installed files in the Windows Registry");
	}

	@Override
	public void postExecute() {
		notifyProgressComplete(getBundle().messageString(
				"BatchRegister.RegistrationComplete"));
	}

	public void registerAction(String action, EntryData entry) {
		registerAction(action, Arrays.asList(entry));
	}

	/**
	 * Handles entries strictly in list order and stops at the first exception, so files after a
	 * failed registration are left untouched. Each entry is filtered, its name resolved, its
	 * command built and run, then its exit code checked.
	 */
	public void registerAction(String action, List<? extends EntryType> list) {
		int returnCode = 0;
		for (EntryType entryData : list) {
			returnCode = 0; // reset return code
			String name = entryData.getName();
			if (name == null) {
				log.warn("File to register is a null value, skipping self-registration: " + name);
				continue;
				
			} else if ("9.4".equals(getController().getProperty("ProductVersion")) &&
					"base".equalsIgnoreCase(getController().getProperty("12ByteCode")) &&
					"0".equals(getController().getProperty("MaintVersion")) &&
					(getController().getProperty("host").equalsIgnoreCase("win") ||
					getController().getProperty("host").equalsIgnoreCase("wx6")) &&
					name.contains("sas.exe")) {
				// Remove this file from the register/unregister handling
				log.info(new StringBuilder().append("NOTE: Version: ").append(getController().getProperty("ProductVersion")).append(
						", Product: ").append(getController().getProperty("ProductName")).append(
						", Maintenance: ").append(getController().getProperty("MaintVersion")).append(
						", Host: ").append(getController().getProperty("host")).append(
						", OS_SUFFIX_WIN:").append("win").append(", OS_SUFFIX_WX6:").append("wx6").append(
						", Name: ").append(name).append(
						" has been removed from Batch Registration").toString());
				// Reached only when all five checks hold: ProductVersion 9.4, 12ByteCode base in
				// any case, MaintVersion 0, host win or wx6 in any case, and a name containing
				// sas.exe; that file is neither registered nor unregistered.
				continue;
			}
			String fileToRegister = resolveProperty(name);
			// Only in undo mode: the static set spans all instances, so a file unregistered
			// earlier by any task is not run again.
			if(isUndo() && _unregisteredFiles.contains(fileToRegister)){
				log.info(fileToRegister + " has already been unregistered, skipping.");
				continue;
			}
			ProcessBuilder pb = null;
			// Get the command to execute
			List<String> execCommand = getExecCommand(action,(EntryData) entryData);

			// Entries must be EntryData, since the cast above fails for a plain EntryType.
			pb = new ProcessBuilder(execCommand);
			// run the registration tool from the product home folder
			File dir = new File(getController().getProperty("ProductHome"));
			pb.directory(dir);
			// Merges stderr into stdout, so the stderr loop below sees an empty stream at once and
			// all tool output, printed to System.out, comes through the input loop.
			pb.redirectErrorStream(true);
			Process p = null;
			try {
				log.info("attempting to " + action + " " + fileToRegister
						+ " by executing " + execCommand);
				if (pb.directory() != null) {
					log.info("from " + pb.directory().getAbsolutePath());
				}
				p = pb.start();
				String line = null;
				BufferedReader error = new BufferedReader(new InputStreamReader(
						p.getErrorStream()));
				while ((line = error.readLine()) != null) {
					log.info("\tstderr:" + line);
				}
				error.close();

				BufferedReader input = new BufferedReader(new InputStreamReader(
						p.getInputStream()));
				while ((line = input.readLine()) != null) {
					System.out.println("\tstdout:  " + line);
				}
				input.close();
				// The output is drained before waiting, so a tool that fills the pipe cannot block
				// the wait.
				p.waitFor();
				returnCode = p.exitValue();
				log.info(action + " complete with exit value " + returnCode);
			} catch (Exception e) {
				// Any failure starting, reading or waiting on the process aborts both register and
				// unregister, unlike a nonzero exit code.
				throw new InstallException(
						InstallException.UNRECOVERABLE_TOOL_ISSUE,
						this,
						getBundle().messageString(
								"BatchRegister.RegistrationError", action),
						getEnBundle().messageString(
								"BatchRegister.RegistrationError", action), e);
			}
			// Example: exit 3 on register throws with code 3 and the path; exit 3 on unregister
			// logs a warning and moves on.
			if (returnCode != 0) {
				if(REGISTER.equalsIgnoreCase(action)){
					throw new InstallException(
							InstallException.UNRECOVERABLE_TOOL_ISSUE,
							this,
							getBundle()
									.messageString(
											"BatchRegister.NonZeroExitValueOnRegistration",
											returnCode, fileToRegister),
							getEnBundle()
									.messageString(
											"BatchRegister.NonZeroExitValueOnRegistration",
											returnCode, fileToRegister), null);
				} else {
					log.warn(getBundle()
									.messageString(
											"BatchRegister.NonZeroExitValueOnUnregistration",
											returnCode,fileToRegister));
				}
			}
			// Reached after a nonzero unregistration too, so that file is still marked as done.
			if(isUndo()){ 
				_unregisteredFiles.add(fileToRegister);
			}
		}
	}

	/**
	 * Copies only name, both parameter strings and the tool; the destination path is rewritten
	 * against a home folder, e.g. ProductHome C:\P and destination C:\P\a.dll store
	 * ${ProductHome}\a.dll.
	 */
	private void saveEntry(EntryData entryData) {

		EntryData uninstallEntryData = new EntryData();

		String path = entryData.getDestination().getAbsolutePath();
		String producthome = getController().getProperty("ProductHome");
		String sashome = getController().getProperty("SASHome");
		// ProductHome is tried first, so a path under both homes gets its placeholder;
		// String.replace substitutes every occurrence, not just the prefix.
		if (path.startsWith(producthome)) {
			path = path.replace(producthome, "${ProductHome}");
		} else if (path.startsWith(sashome)) {
			path = path.replace(sashome, "${SASHome}");
		}

		uninstallEntryData.setName(path);
		uninstallEntryData.setRegisterParams(entryData.getRegisterParams());
		uninstallEntryData.setUnregisterParams(entryData
				.getUnregisterParams());
		uninstallEntryData.setRegisterTool(entryData.getRegisterTool());

		getTaskEntryData().add(uninstallEntryData);
	}

	// convenient accessor to xml task entry data
	private List<EntryType> getTaskEntryData() {
		// The task data must be a BatchRegistration, or this cast fails.
		return ((BatchRegistration) getData()).getEntryData();

	}

	/**
	 * Builds the argument list: quoted resolved tool, then the action's parameters, then the
	 * quoted resolved file unless the name ends in .exe in any case. E.g. tool T, register
	 * parameters "/s /i" and name a.dll give ["T", /s, /i, "a.dll"].
	 */
	protected List<String> getExecCommand(String action, EntryData entryData) {
		String tool = entryData.getRegisterTool();
		String name = entryData.getName();
		// A null or empty tool aborts before any process starts.
		if (tool == null || tool.equalsIgnoreCase("")) {
			// no registration tool given
			throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, this,
					getBundle().messageString(
							"BatchRegister.RegistrationError", action),
					getEnBundle().messageString(
							"BatchRegister.RegistrationError", action), null);
		}
		tool = "\"" + resolveProperty(tool) + "\"";
		String execParams;
		// Any action other than exactly REGISTER selects the unregister parameters.
		if (action.equals(REGISTER)) {
			execParams = entryData.getRegisterParams();
		} else {
			execParams = entryData.getUnregisterParams();
		}
		execParams = resolveProperty(execParams);
		List<String> execCommand = new ArrayList<String>(Arrays.asList(tool));
		if (execParams != null) {
			// Splits on spaces only; runs of spaces give no empty tokens, and a parameter
			// containing a space cannot stay one argument.
			StringTokenizer tokens = new StringTokenizer(execParams, " ");
			while (tokens.hasMoreTokens()) {
				execCommand.add(tokens.nextToken());
			}
		}

		if (!name.toLowerCase().endsWith(EXE)) {
			// non-exe files get passed to the registration tool
			String path = resolveProperty(name);
			execCommand.add("\"" + path + "\"");
		}
		return execCommand;
	}

	/**
	 * Unregisters a flagged file during rollback only if its destination still exists; the action
	 * argument is not consulted.
	 */
	@Override
	public void rollbackProgressBeginningAction(String action,
			EntryData metaData) {
		// we need to unregister the file if installing and was registered
		File destinationFile = metaData.getDestination();
		if (destinationFile.exists() && metaData.isRegister()
				&& metaData.getDestination().exists()) {
			registerAction(UNREGISTER, metaData);
		}
	}

	/**
	 * Any action other than exactly Added on an existing flagged file unregisters the old copy
	 * first.
	 */
	@Override
	public void progressBeginningAction(String action, EntryData metaData) {
		// unregister the file if updating and was registered
		if (!action.equals("Added") && metaData.isRegister()
				&& metaData.getDestination().exists()) {
			registerAction(UNREGISTER, metaData);
		}
		// do NOT register here
	}

	@Override
	public void progressFailedAction(String action, EntryData metaData) {
	}

	/**
	 * Forwards to progressCompleteAction, which does nothing, so rollback completions have no
	 * effect.
	 */
	@Override
	public void rollbackProgressCompleteAction(String action,EntryData metaData) {
		progressCompleteAction(action, metaData);
	}

	@Override
	public void progressCompleteAction(String action, EntryData metaData) {
	}

	@Override
	public void progressBeginningAction(String description) {
	}

	@Override
	public void progressCompleteAction(String description) {
	}

	@Override
	public String descriptionForLog() {
		return "BatchRegister";
	}

	@Override
	public void rollbackBytesMoved(long numBytes) {
		// nothing to do here

	}

	@Override
	public void rollbackFailure(String description) {
		// nothing to do here

	}

	@Override
	public void rollbackProgressBeginningAction(String description) {
		// nothing to do here

	}

	@Override
	public void rollbackProgressCompleteAction(String description) {
		// nothing to do here

	}

	@Override
	public void retry() throws InstallException {
		// nothing to do here

	}

	@Override
	public void rollback() throws InstallException {
		// nothing to do here

	}

	@Override
	public void bytesMoved(long numBytes) {
		// nothing to do here

	}

	@Override
	public void allRollbackCompleteAction() {
		// nothing to do here

	}

	@Override
	public void execute() throws InstallException {
		if (!isUndo()) {
			// register the entries
			registerAction(REGISTER, getTaskEntryData());
		} else {
			// undo the registration
			registerAction(UNREGISTER, getTaskEntryData());
		}
	}

	@Override
	public void installStartedAction() {
		// nothing to do

	}

	@Override
	public void installCompletedAction() {
		// nothing to do here
	}

	@Override
	public void taskStartedAction(InstallationTask task) {
		// nothing to do here

	}

	@Override
	public UninstallTarget getUninstallTarget() {
		return UninstallTarget.PREINSTALL;
	}

	@Override
	public void setupAction(String description) {
		// nothing to do here
	}

	/**
	 * Keeps only events whose action is exactly Checked with non-null metadata flagged to
	 * register; nothing dedupes, so a repeated event saves a second copy of the entry.
	 */
	@Override
	public void setupAction(String action, EntryData metaData) {
		// we need to aggregate all the setup notifications for files that need to be registered
		if ("Checked".equals(action) && metaData != null
				&& metaData.isRegister()) {
			log.info("File to register: " + metaData.getDestination());
			this.saveEntry(metaData);
		}

	}

}
