/*
 * Carries an install failure with a severity code, the task that raised it and a separate log
 * message. logString() turns these into a log text whose headline depends on the severity. As an
 * unchecked exception it can pass through task code without throws clauses.
 */
package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.tasks.InstallationTask;

public class InstallException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public static final int REMEDIATION_POSSIBLE = 0;
	public static final int UNRECOVERABLE_SYSTEM_ISSUE = 1;
	public static final int UNRECOVERABLE_PACKAGE_ISSUE = 2;
	public static final int UNRECOVERABLE_TOOL_ISSUE = 3;
	public static final int USER_CANCELLED = 4;
	
	/**
	 * Default when the two-argument constructor is used; the no-argument constructor overrides it
	 * to REMEDIATION_POSSIBLE.
	 */
	private int _severity = UNRECOVERABLE_TOOL_ISSUE;
	private InstallationTask _source;
	private String _logMessage;
	
	public InstallException() {
		setSeverity(REMEDIATION_POSSIBLE);
	}

	public InstallException(String message, Throwable originalException) {
		super(message, originalException);
	}
	
	public InstallException(int severity, InstallationTask source, 
			String message, String logMessage, Throwable originalException) {
		super(message, originalException);
		setSeverity(severity);
		setSource(source);
		setLogMessage(logMessage);
	}
	
	public String logString() {
		StringBuffer retval = new StringBuffer();
		
		// A severity outside 0 to 4 adds no headline, so the result is just the task details, or
		// an empty string when there is no source; a null log message is appended as the text
		// null.
		if (getSeverity() == REMEDIATION_POSSIBLE) {
			retval.append("There is a problem with the package being "
					+ "installed.  User remediation may be possible:\n" 
					+ getLogMessage());
		} else if (getSeverity() == UNRECOVERABLE_PACKAGE_ISSUE) {
			retval.append("There is a problem with the package being "
					+ "installed:  " + getLogMessage());
		} else if (getSeverity() == UNRECOVERABLE_SYSTEM_ISSUE) {
			retval.append("There is a problem that seems to be related to the "
					+ "system running the install:  " + getLogMessage());
		} else if (getSeverity() == UNRECOVERABLE_TOOL_ISSUE) {
			retval.append("There is a problem that seems to be an issue with "
					+ "the installer:  " + getLogMessage());
		} else if (getSeverity() == USER_CANCELLED) {
			retval.append("The user cancelled installation.  " 
					+ getLogMessage());
		}
		
		// Task details are added only when a source is set and its descriptionForLog() returns
		// non-null.
		if (getSource() != null) {
			String taskInfo = getSource().descriptionForLog();
			if (taskInfo != null) {
				retval.append("\nAdditional information about the task which "
						+ "threw the exception is shown below:\n" + taskInfo);
			}
		}
		
		return retval.toString();
	}
	
	public int getSeverity() {
		return _severity;
	}

	public void setSeverity(int severity) {
		_severity = severity;
	}

	public InstallationTask getSource() {
		return _source;
	}

	public void setSource(InstallationTask source) {
		_source = source;
	}

	public String getLogMessage() {
		return _logMessage;
	}

	public void setLogMessage(String logMessage) {
		_logMessage = logMessage;
	}

}
