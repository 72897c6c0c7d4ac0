package com.ralnoro.tools.installs.it.vjr;

/**
 * This exception is thrown if a plugin that another one depends on
 * is found neither in the depot nor in the repository.
 * 
 */
public class PluginNotFoundException extends VJRException {

	/**
	 * Fixed serial version for stable serialization.
	 */
	private static final long serialVersionUID = -6209488374013266107L;

	public PluginNotFoundException(String message) {
		super(message);
	}
}
