package com.ralnoro.tools.armreader;

/**
 * A callback interface through which a long task reports progress and checks for cancellation.
 */
public interface IProgressMonitor {
	
	/**
	 * A totalWork value for when the amount of work cannot be estimated.
	 */
	int UNKNOWN = -1;
	
	/**
	 * Notifies that the main task is beginning.  This must only be called once
	 * on a given progress monitor instance.
	 */
	void beginTask(String name, int totalWork);

	/**
	 * Notifies that the work is done; that is, either the main task is completed 
	 * or the user canceled it. This method may be called more than once
	 * (implementations should be prepared to handle this case).
	 */
	void done();

	/**
	 * Internal method to handle scaling correctly.   This method
	 * must not be called by a monitor client.
	 * 
	 * @param work The amount of work done
	 */
	void internalWorked(double work);

	/**
	 * Returns whether cancelation of current operation has been requested.
	 * Long-running operations should poll to see if cancelation
	 * has been requested.
	 */
	boolean isCanceled();

	/**
	 * Sets the canceled state to the given value.
	 * 
	 * @param value <code>true</code> if cancelling, and <code>false</code> if not cancelling
	 */
	void setCanceled(boolean value);
	
	/**
	 * Sets the task name to the given value. This method is used to
	 * restore the task label after a nested operation was executed.
	 * Normally there is no need for clients to call this method.
	 * 
	 * @param name the name (or task) 
	 * @see IProgressMonitor#subTask
	 */
	public void setTaskName(String name);
	
	/**
	 * Notifies that a subtask of the main task is beginning.  Subtasks are optional; 
	 * the main task might not have subtasks. This method must only be called
	 *  when there is a current main task.
	 *
	 * @param name the name (or description) of the subtask
	 */
	public void subTask(String name);
	
	/** 
	 * Notifies that a given number of work units of the main task has been completed.
	 * Note that this amount represents an installment, as opposed to a cumulative
	 * amount of work done to date.
	 *
	 * @param work The amount of work done
	 */
	public void worked(int work);
	
}
