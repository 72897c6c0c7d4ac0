package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.maint.mit.InstallException;

/**
 * The &lt;hello/&gt; task: the smallest task a package can hold. It changes nothing and reports
 * its message (default "Hello, World") to the log and the progress listeners, which makes it a
 * check that a package and the tool run.
 */
public class HelloWorldTask extends InstallationTask {
	protected String _message = "Hello, World";

	@Override
	public String descriptionForLog() {
		return "HelloWorldTask:\n\tmessage:  " + getMessage();
	}

	@Override
	public void execute() throws InstallException {
		notifyProgressStart(getMessage());
		log.info(getMessage());
		notifyProgressComplete(getMessage());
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

	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		_message = message;
	}
}
