package com.ralnoro.tools.webappconfig.logging;

/**
 * Transforms are chained, so each one must return the whole message, unchanged when nothing
 * matches.
 */
public interface ITransform {

	/**
	 * Transforms the message text by returning tweaked text that is returned.
	 * 
	 * @param message
	 * @return New message.
	 */
	public String transform(String message);

}
