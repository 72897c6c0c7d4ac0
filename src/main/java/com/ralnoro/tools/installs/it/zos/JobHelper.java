package com.ralnoro.tools.installs.it.zos;

/**
 * JobHelper is an interface for job helpers that need to provide a means of
 * submitting a job when performing install tasks on z/OS
 * 
 */
public interface JobHelper {
	/**
	 * Submits the data as a job
	 * 
	 * @param member
	 *            the name of the member
	 * @param data
	 *            the data to submit
	 * @throws Exception if the job cannot be submitted or its status checked
	 * @return true if the job completed successfully
	 */
	public boolean submitJob(String member, String data) throws Exception;
}
