package com.ralnoro.tools.webappconfig.tasks;

import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DynamicAttribute;
import org.apache.tools.ant.Task;

/**
 * Base of the web-app configuration Ant tasks. execute() runs doWork(); a WebAppConfigException,
 * or doWork() returning false, fails the build. Attributes without a setter are kept and read
 * through getValue/paramExists.
 */
public abstract class TaskImpl extends Task implements DynamicAttribute {

	private final Map<String, String> _attributes = new HashMap<String, String>();

	protected abstract boolean doWork() throws WebAppConfigException;

	@Override
	public void execute() throws BuildException {
		boolean done;
		try {
			done = doWork();
		} catch (WebAppConfigException e) {
			throw new BuildException(e.getMessage(), e, getLocation());
		}
		if (!done) {
			throw new BuildException(getTaskName() + " failed", getLocation());
		}
	}

	@Override
	public void setDynamicAttribute(String name, String value) {
		_attributes.put(name.toLowerCase(), value);
	}

	protected String getValue(String name) {
		return _attributes.get(name.toLowerCase());
	}

	protected boolean paramExists(String name) {
		return _attributes.containsKey(name.toLowerCase());
	}

	/** The project property of that name, or null when it is not set. */
	protected String getProperty(String name) {
		return getProject().getProperty(name);
	}
}
