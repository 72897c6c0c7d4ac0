/*
 * Builds an argument list from the command and argument string, starts the program with output and
 * error merged, and waits for it to exit. execute does all the work: retry simply calls it again,
 * while rollback and postExecute do nothing.
 */
package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.maint.mit.InstallException;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * The &lt;execute command="..." args="..." dir="..."/&gt; task: runs a program with its
 * arguments (split at blanks outside double quotes), in dir when given, and fails when it exits
 * with another code than 0. What the program changes is its own affair: nothing is rolled back,
 * and the uninstall runs nothing.
 */
public class ExecuteExternalApplication extends InstallationTask {
	protected String _command;
	protected String _args;
	protected String _dir;

	@Override
	public String descriptionForLog() {
		return "ExecuteExternalApplication:\n\tcommand:  " + getCommand() + "\n\targs:  " + getArgs() + "\n\tdir:  " + getDir();
	}

	@Override
	public void execute() throws InstallException {
		if (isUndo()) {
			return;
		}
		Vector<String> command = new Vector<String>();
		command.add(getCommand());
		if (getArgs() != null && getArgs().trim().length() > 0) {
			// Splits only at blank runs followed by an even number of double quotes up to the end,
			// so -a "b c" d yields -a, "b c" and d. The next line strips one leading and one
			// trailing quote, giving b c.
			for (String arg : Arrays.asList(getArgs().trim().split("\\s+(?=(?:[^\"]*\"[^\"]*\")*(?![^\"]*\"))"))) {
				command.add(arg.replaceFirst("^\"", "").replaceFirst("\"$", ""));
			}
		}
		// Merging stderr into stdout lets one read drain both, and reading all of it before
		// waitFor keeps a full pipe from stalling the child.
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
		if (getDir() != null) {
			pb.directory(new File(getDir()));
		}
		log.debug("exec-ing process with the following params:  " + command);
		int rc;
		try {
			notifyProgressStart(getDescription() != null ? getDescription() : getCommand());
			Process process = pb.start();
			// Closing stdin means a program that reads input sees end of stream instead of
			// waiting.
			process.getOutputStream().close();
			String output = new String(process.getInputStream().readAllBytes());
			rc = process.waitFor();
			log.debug(getCommand() + " returned " + rc + ":\n" + output);
		} catch (Exception e) {
			// Any failure to start, read or wait, interruption included, becomes an unrecoverable
			// error.
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ExecuteExternalApplication.Failure", getCommand()),
					"Failure running " + command, e);
		}
		if (rc != 0) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("ExecuteExternalApplication.Failure", getCommand()),
					command + " returned " + rc, null);
		}
		notifyProgressComplete(getDescription() != null ? getDescription() : getCommand());
	}

	@Override
	public void retry() throws InstallException {
		execute();
	}

	@Override
	public void rollback() throws InstallException {
	}

	@Override
	public void postExecute() throws Exception {
	}

	public String getCommand() {
		return _command;
	}

	public void setCommand(String command) {
		_command = command;
	}

	public String getArgs() {
		return _args;
	}

	public void setArgs(String args) {
		_args = args;
	}

	public String getDir() {
		return _dir;
	}

	public void setDir(String dir) {
		_dir = dir;
	}
}
