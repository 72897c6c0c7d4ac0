/*
 * Runs the product's elsconf utility and fails the install if it exits non-zero. preExecute only
 * posts a start notice naming the command, and the actual launch happens in postExecute, which
 * starts the process with no arguments, waits for it, and wraps progress notifications around the
 * wait.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;

import java.util.Vector;

public class CheckStreamsEnabledTask extends InstallationTask {

	protected String _args;
	protected boolean _postOutputAsProgress = true;

	// Application to execute
	private static final String APPLICATION = "/utilities/bin/elsconf";

	@Override
	public void execute() throws InstallException {

	}

	@Override
	public void preExecute() throws Exception {
		log.info("CheckStreamsEnabledTask");
		StringBuffer logString = new StringBuffer(
				getEnBundle().messageString("ExecuteExternalApplication.PreExecuteBegin", getApplication()));

		StringBuffer notification = new StringBuffer(
				getBundle().messageString("ExecuteExternalApplication.PreExecuteBegin", getApplication()));

		notifySetup(notification.toString(), logString.toString());

	}

	@Override
	public void retry() throws InstallException {
		execute();
	}

	@Override
	public void rollback() throws InstallException {
	}

	@Override
	public void postExecute() throws InstallException {
		// Undo runs skip the utility entirely.
		if (isUndo()) {
			return;
		}

		Vector<String> args = new Vector<String>();
		args.add(getApplication());

		// start up the process
		ProcessBuilder pb = new ProcessBuilder(args);
		Process process = null;
		try {
			process = pb.start();
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, null,
					"Could not execute " + getApplication(), e);
		}

		// The -1 never reaches the check below, because the loop only ends once waitFor has
		// returned the real exit code.
		int returnCode = -1;
		notifyProgressStart("Executing " + getApplication());

		// wait for process to complete
		boolean childFinished = false;
		// An interrupt does not abandon the child process; the loop simply waits again until it
		// exits.
		while (!childFinished) {
			try {
				returnCode = process.waitFor();
				childFinished = true;
			} catch (InterruptedException e) {
			}
		}
		// waitFor gives the exit code itself, which fails the task unless it is 0
		if (returnCode != 0) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, null,
					getApplication() + " exited with non-zero return code: " + returnCode, null);
		}

		notifyProgressComplete("Successfully Executed " + getApplication());

	}

	public String getApplication() {
		// APPLICATION supplies the leading slash, so a ProductHome of "/opt/p" gives
		// "/opt/p/utilities/bin/elsconf".
		return Controller.defaultController().getProperty("ProductHome") + APPLICATION;
	}

	@Override
	public String descriptionForLog() {
		return null;
	}

}
