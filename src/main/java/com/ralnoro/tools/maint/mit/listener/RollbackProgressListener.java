/*
 * Rollback callbacks: the beginning and completion of each step, given as an action with entry
 * metadata or as a description, plus bytes moved, a failure with its reason, and the end of all
 * rollback.
 */
package com.ralnoro.tools.maint.mit.listener;

import com.ralnoro.tools.installs.it.listener.InstallListener;
import com.ralnoro.tools.maint.mit.tasks.EntryData;

public interface RollbackProgressListener extends InstallListener {
	public void rollbackProgressBeginningAction(String action, EntryData metaData);
	public void rollbackProgressBeginningAction(String description);
	public void rollbackProgressCompleteAction(String action, EntryData metaData);
	public void rollbackProgressCompleteAction(String description);
	public void rollbackBytesMoved(long numBytes);
	public void rollbackFailure(String reason);
	public void allRollbackCompleteAction();
}
