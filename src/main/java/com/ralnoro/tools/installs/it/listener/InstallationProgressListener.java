/*
 * Callbacks for installation progress: overall start and finish, the start of each task, per-entry
 * begin, complete and failure events keyed by an action name and the entry's metadata,
 * description-only variants, and counts of bytes moved.
 */
package com.ralnoro.tools.installs.it.listener;

import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;

public interface InstallationProgressListener extends InstallListener {
	
	public void installStartedAction();
	public void installCompletedAction();
	public void taskStartedAction(InstallationTask task);
	public void progressBeginningAction(String action, EntryData metaData);
	public void progressBeginningAction(String description);
	public void progressCompleteAction(String action, EntryData metaData);
	public void progressFailedAction(String action, EntryData metaData);
	public void progressCompleteAction(String description);
	public void bytesMoved(long numBytes);
}
