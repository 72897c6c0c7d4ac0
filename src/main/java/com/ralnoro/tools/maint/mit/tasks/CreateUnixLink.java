package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.maint.mit.InstallException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

/**
 * The &lt;unixLink link="..." target="..."/&gt; task (Unix only): makes link a symbolic link to
 * target, replacing a link that was there, which is kept under the backup root; on uninstall it
 * removes the link and puts the kept one back. Rollback puts back what was there before.
 */
public class CreateUnixLink extends InstallationTask {
	protected String _link;
	protected String _target;
	/** The target of the link that was replaced or removed, null when there was none. */
	protected Path _previousTarget;
	protected boolean _done = false;

	@Override
	public String descriptionForLog() {
		return "CreateUnixLink:\n\tlink:  " + getLink() + "\n\ttarget:  " + getTarget();
	}

	@Override
	public void preExecute() throws Exception {
		super.preExecute();
		if (TaskHelper.isUnix()) {
			File link = new File(getLink());
			notifySetup(isUndo() ? REMOVED_FILE : (Files.isSymbolicLink(link.toPath()) ? CHANGED_FILE : ADDED_FILE), new EntryData(link), null);
		}
	}

	@Override
	public void execute() throws InstallException {
		if (!TaskHelper.isUnix()) {
			return;
		}
		Path link = new File(getLink()).toPath();
		EntryData entry = new EntryData(link.toFile());
		try {
			_previousTarget = Files.isSymbolicLink(link) ? Files.readSymbolicLink(link) : null;
			if (isUndo()) {
				notifyProgressStart(REMOVED_FILE, entry);
				if (_previousTarget != null) {
					Files.delete(link);
				}
				Path backup = getBackup(false);
				if (backup != null && Files.isSymbolicLink(backup)) {
					Files.move(backup, link, LinkOption.NOFOLLOW_LINKS);
				}
				_done = true;
				notifyProgressComplete(REMOVED_FILE, entry, 0);
			} else {
				String action = _previousTarget != null ? CHANGED_FILE : ADDED_FILE;
				notifyProgressStart(action, entry);
				if (_previousTarget != null) {
					Path backup = getBackup(true);
					if (backup != null && !Files.isSymbolicLink(backup)) {
						Files.copy(link, backup, LinkOption.NOFOLLOW_LINKS);
					}
					Files.delete(link);
				}
				Files.createDirectories(link.toAbsolutePath().getParent());
				Files.createSymbolicLink(link, new File(getTarget()).toPath());
				_done = true;
				notifyProgressComplete(action, entry, 0);
			}
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("CreateUnixLink.Failure", getLink(), getTarget()),
					"Failure linking " + getLink() + " to " + getTarget(), e);
		}
	}

	/**
	 * Where the link that was replaced is kept: under the backup root, by the path of the link's
	 * folder (a link's own canonical path is its target's). Null without a backup root.
	 */
	protected Path getBackup(boolean createParents) {
		if (getController().getProperty("BackupRoot") == null) {
			return null;
		}
		File link = new File(getLink()).getAbsoluteFile();
		File folder = new File(getController().getBackupDestination(link.getParent(), createParents));
		if (createParents) {
			folder.mkdirs();
		}
		return new File(folder, link.getName()).toPath();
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
		Path link = new File(getLink()).toPath();
		try {
			if (!isUndo()) {
				Files.deleteIfExists(link);
			} else if (Files.isSymbolicLink(link)) {
				Path backup = getBackup(false);
				if (backup != null && !Files.isSymbolicLink(backup)) {
					Files.move(link, backup, LinkOption.NOFOLLOW_LINKS);
				}
			}
			if (_previousTarget != null && !Files.isSymbolicLink(link)) {
				Files.createSymbolicLink(link, _previousTarget);
			}
			_done = false;
			notifyRollbackProgressComplete(getLink());
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("CreateUnixLink.Failure", getLink(), getTarget()),
					"Failure restoring " + getLink(), e);
		}
	}

	@Override
	public void postExecute() throws Exception {
	}

	public String getLink() {
		return _link;
	}

	public void setLink(String link) {
		_link = link;
	}

	public String getTarget() {
		return _target;
	}

	public void setTarget(String target) {
		_target = target;
	}
}
