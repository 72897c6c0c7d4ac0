/*
 * Edits one key of an INI file and keeps enough state to undo the edit. preExecute announces
 * whether the file will be changed or added. execute saves the file's bytes in _original, may copy
 * them to the backup root, and then does one of two things: on uninstall it restores that backup,
 * otherwise it rewrites the lines through updateKey. rollback acts only after an execute that
 * reached its write, which is the step that sets _done.
 */
package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.maint.mit.InstallException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The &lt;iniModify file="..." section="..." key="..." value="..."/&gt; task: sets key=value in
 * the [section] of an INI file, adding the section or the key when they are missing. The file
 * as it was is kept under the backup root, and the uninstall puts it back (without a backup it
 * removes the key). Rollback restores the file as it was before the task ran.
 */
public class IniModifyTask extends InstallationTask {
	protected String _file;
	protected String _section;
	protected String _key;
	protected String _value;
	/** The file's bytes before execute, null when it did not exist. */
	protected byte[] _original;
	protected boolean _done = false;

	@Override
	public String descriptionForLog() {
		return "IniModifyTask:\n\tfile:  " + getFile() + "\n\tsection:  " + getSection() + "\n\tkey:  " + getKey() + "\n\tvalue:  " + getValue();
	}

	@Override
	public void preExecute() throws Exception {
		super.preExecute();
		File file = new File(getFile());
		notifySetup(file.exists() ? CHANGED_FILE : ADDED_FILE, new EntryData(file), null);
	}

	@Override
	public void execute() throws InstallException {
		File file = new File(getFile());
		EntryData entry = new EntryData(file);
		String action = file.exists() ? CHANGED_FILE : ADDED_FILE;
		try {
			notifyProgressStart(action, entry);
			// Captured on every run, uninstall included, so rollback returns the file to its state
			// just before this run.
			_original = file.exists() ? Files.readAllBytes(file.toPath()) : null;
			File backup = getController().getProperty("BackupRoot") == null ? null
					: new File(getController().getBackupDestination(file.getAbsolutePath(), !isUndo()));
			// An uninstall with a saved backup puts the whole file back, discarding any later
			// edits. Without a backup it falls through and only removes the key.
			if (isUndo() && backup != null && backup.isFile()) {
				Files.copy(backup.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				// The backup is written only when none exists yet, so a retry or repeated install
				// keeps the first copy rather than already-edited content. A file that did not
				// exist gets no backup.
				if (!isUndo() && backup != null && _original != null && !backup.exists()) {
					Files.write(backup.toPath(), _original);
				}
				// Files reads and writes these lines as UTF-8, and Files.write ends each line with
				// the platform separator, so the original line endings are not kept.
				List<String> lines = _original == null ? new ArrayList<String>() : new ArrayList<String>(Files.readAllLines(file.toPath()));
				updateKey(lines, isUndo() ? null : getValue());
				if (file.getAbsoluteFile().getParentFile() != null) {
					file.getAbsoluteFile().getParentFile().mkdirs();
				}
				Files.write(file.toPath(), lines);
			}
			_done = true;
			notifyProgressComplete(action, entry, file.length());
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("IniModifyTask.Failure", getFile()),
					"Failure setting " + getKey() + " in [" + getSection() + "] of " + getFile(), e);
		}
	}

	/**
	 * Sets the key in the section to the value, or removes it when the value is null.
	 */
	protected void updateKey(List<String> lines, String value) {
		int section = -1;
		int end = lines.size();
		// The first header matching the section, ignoring case and surrounding spaces, is used.
		// end becomes the index of the next header or the list size, so a repeated section later
		// in the file is never searched.
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				if (section >= 0) {
					end = i;
					break;
				}
				if (line.substring(1, line.length() - 1).trim().equalsIgnoreCase(getSection())) {
					section = i;
				}
			}
		}
		if (section < 0) {
			if (value != null) {
				lines.add("[" + getSection() + "]");
				lines.add(getKey() + "=" + value);
			}
			return;
		}
		for (int i = section + 1; i < end; i++) {
			String line = lines.get(i);
			// A line matches when the text before its first '=' (not at index 0) trims to the key,
			// ignoring case. Only the first match is touched, and it is rewritten as key=value
			// without its old spacing or key case.
			if (line.indexOf('=') > 0 && line.substring(0, line.indexOf('=')).trim().equalsIgnoreCase(getKey())) {
				if (value == null) {
					lines.remove(i);
				} else {
					lines.set(i, getKey() + "=" + value);
				}
				return;
			}
		}
		if (value != null) {
			// Example: for ["[a]", "x=1", "", "[b]"] and section a, end starts at 3 and drops to 2
			// past the blank line. k=v is inserted at index 2, before the separating blank line.
			while (end > section + 1 && lines.get(end - 1).trim().length() == 0) {
				end--;
			}
			lines.add(end, getKey() + "=" + value);
		}
	}

	@Override
	public void retry() throws InstallException {
		execute();
	}

	@Override
	public void rollback() throws InstallException {
		if (!_done) {
			return;
		}
		File file = new File(getFile());
		try {
			// A file that did not exist before the run is deleted; otherwise its saved bytes are
			// written back, and the backup copy stays.
			if (_original == null) {
				Files.deleteIfExists(file.toPath());
			} else {
				Files.write(file.toPath(), _original);
			}
			_done = false;
			notifyRollbackProgressComplete(getFile());
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("IniModifyTask.Failure", getFile()),
					"Failure restoring " + getFile(), e);
		}
	}

	@Override
	public void postExecute() throws Exception {
	}

	public String getFile() {
		return _file;
	}

	public void setFile(String file) {
		_file = file;
	}

	public String getSection() {
		return _section;
	}

	public void setSection(String section) {
		_section = section;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}
}
