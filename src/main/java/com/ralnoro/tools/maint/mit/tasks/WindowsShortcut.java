/*
 * Creates or deletes a Windows shortcut: install builds a PowerShell script that drives the
 * WScript.Shell COM object and checks the result, and undo deletes the file. execute sets
 * _created, and rollback reads it, so only a shortcut this run added is removed. retry just runs
 * execute again.
 */
package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.maint.mit.InstallException;

import java.io.File;

/**
 * The &lt;winshortcut shortcut="...\X.lnk" target="..." [args="..."] [dir="..."]/&gt; task
 * (Windows only; elsewhere it does nothing): creates the shortcut through the Windows Script
 * Host's shell object (run by PowerShell); on uninstall it removes it. Rollback removes a
 * shortcut it created.
 */
public class WindowsShortcut extends InstallationTask {
	protected String _shortcut;
	protected String _target;
	protected String _args;
	protected String _dir;
	/**
	 * True only when execute found no file at the shortcut path before running PowerShell.
	 */
	protected boolean _created = false;

	@Override
	public String descriptionForLog() {
		return "WindowsShortcut:\n\tshortcut:  " + getShortcut() + "\n\ttarget:  " + getTarget() + "\n\targs:  " + getArgs();
	}

	@Override
	public void execute() throws InstallException {
		if (TaskHelper.getOS() != TaskHelper.OS_WINDOWS) {
			log.debug("Skipping shortcut " + getShortcut() + " off Windows");
			return;
		}
		File shortcut = new File(getShortcut());
		if (isUndo()) {
			// On undo a missing shortcut is not an error; only a failed delete of an existing one
			// throws.
			if (shortcut.exists() && !shortcut.delete()) {
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("WindowsShortcut.Failure", getShortcut()),
						"Failure removing " + getShortcut(), null);
			}
			return;
		}
		// Values go inside PowerShell single quotes, so quote doubles each embedded quote, turning
		// O'Neil into 'O''Neil'; null args or dir leave their lines out.
		String script = "$s=(New-Object -ComObject WScript.Shell).CreateShortcut('" + quote(getShortcut()) + "');"
				+ "$s.TargetPath='" + quote(getTarget()) + "';"
				+ (getArgs() != null ? "$s.Arguments='" + quote(getArgs()) + "';" : "")
				+ (getDir() != null ? "$s.WorkingDirectory='" + quote(getDir()) + "';" : "") + "$s.Save()";
		try {
			// Taken before PowerShell runs, so rollback never deletes a shortcut that already
			// existed.
			_created = !shortcut.exists();
			shortcut.getAbsoluteFile().getParentFile().mkdirs();
			Process process = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive", "-Command", script).redirectErrorStream(true).start();
			// Closing stdin means PowerShell cannot wait for input, and the merged output is read
			// fully before waitFor so the pipe cannot fill and stall it.
			process.getOutputStream().close();
			log.debug(new String(process.getInputStream().readAllBytes()));
			// Success needs exit code 0 and the file present.
			if (process.waitFor() != 0 || !shortcut.exists()) {
				throw new Exception("the shortcut was not created");
			}
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("WindowsShortcut.Failure", getShortcut()),
					"Failure creating " + getShortcut(), e);
		}
	}

	private static String quote(String value) {
		return value.replace("'", "''");
	}

	@Override
	public void retry() throws InstallException {
		execute();
	}

	@Override
	public void rollback() throws InstallException {
		if (_created) {
			new File(getShortcut()).delete();
			_created = false;
		}
	}

	@Override
	public void postExecute() throws Exception {
	}

	public String getShortcut() {
		return _shortcut;
	}

	public void setShortcut(String shortcut) {
		_shortcut = shortcut;
	}

	public String getTarget() {
		return _target;
	}

	public void setTarget(String target) {
		_target = target;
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
