package com.ralnoro.tools.installs.it;

/**
 * Receives the progress of an ExecutionThread: the start of the install or rollback of the
 * alt-sku at an index, the end of all rollbacks, and the end of the run.
 */
public interface ExecutionProgressInterface {
	public void beginInstallAtIndex(int index);

	public void beginRollbackAtIndex(int index);

	public void allRollbackComplete();

	public void buildFinished();
}
